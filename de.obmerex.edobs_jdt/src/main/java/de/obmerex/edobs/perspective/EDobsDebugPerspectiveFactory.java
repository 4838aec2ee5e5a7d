/*
 * Arranges the debugging perspective by splitting the page around the editor area into folders to
 * the left, right and below it. It then stacks the EDobs views with the console, display,
 * expression, debug, test result, properties, variables, breakpoints and log views as tabs in
 * those folders.
 */
package de.obmerex.edobs.perspective;

import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.jdt.debug.ui.IJavaDebugUIConstants;
import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.console.IConsoleConstants;

public class EDobsDebugPerspectiveFactory extends EDobsPerspectiveFactory {
     protected void defineLayout(IPageLayout layout) {
          String editorArea = layout.getEditorArea();
          
          // The new left folder gets 20% of the width. The folders "leftTop", "leftBottom" and
          // "rightBottom" are placed relative to "left" and "right", so those two must be created
          // first.
          IFolderLayout left = layout.createFolder("left", IPageLayout.LEFT, 0.2f, editorArea);
          IFolderLayout leftTop = layout.createFolder("leftTop", IPageLayout.TOP, 0.25f, "left");
          IFolderLayout leftBottom = layout.createFolder("leftBottom", IPageLayout.BOTTOM, 0.5f, "left"); 
          // For a RIGHT split the editor keeps 75% of its remaining width and this folder takes
          // the other 25%. For the later BOTTOM split the editor keeps the top 40% and
          // middleBottom takes 60%.
          IFolderLayout right = layout.createFolder("right", IPageLayout.RIGHT, 0.75f, editorArea);
          IFolderLayout middleBottom = layout.createFolder("middleBottom", IPageLayout.BOTTOM, 0.4f, editorArea);
          IFolderLayout rightBottom = layout.createFolder("rightBottom", IPageLayout.BOTTOM, 0.5f, "right");
          
          leftTop.addView("de.obmerex.edobs.views.EDobsTreeView");
          left.addView("de.obmerex.edobs.views.EDobsAttributeView");
          left.addView("de.obmerex.edobs.views.EDobsRoleView");
          leftBottom.addView("de.obmerex.edobs.views.EDobsMethodView");
          
          middleBottom.addView("de.obmerex.edobs.views.EDobsDiagramView");
          middleBottom.addView(IConsoleConstants.ID_CONSOLE_VIEW);
          middleBottom.addView(IJavaDebugUIConstants.ID_DISPLAY_VIEW);
          middleBottom.addView(IDebugUIConstants.ID_EXPRESSION_VIEW);
          
          right.addView("de.obmerex.edobs.views.EDobsOutline");
          right.addView("org.eclipse.debug.ui.DebugView");
          right.addView("org.eclipse.jdt.junit.ResultView");
          rightBottom.addView(IPageLayout.ID_PROP_SHEET);
          rightBottom.addView("de.obmerex.edobs.views.EDobsHierarchyViewer");
          rightBottom.addView(IDebugUIConstants.ID_VARIABLE_VIEW);
          rightBottom.addView(IDebugUIConstants.ID_BREAKPOINT_VIEW);
          
          // Added last, so the log view becomes the final tab after the diagram, console, display
          // and expression views.
          middleBottom.addView("org.eclipse.pde.runtime.LogView");
     }
}
