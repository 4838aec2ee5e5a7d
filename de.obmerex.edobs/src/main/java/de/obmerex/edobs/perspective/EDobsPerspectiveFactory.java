package de.obmerex.edobs.perspective;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * The object browser perspective: the attribute view left of the editor area and the diagram
 * below it. Subclasses arrange their own views in {@link #defineLayout(IPageLayout)}.
 */
public class EDobsPerspectiveFactory implements IPerspectiveFactory {

	public void createInitialLayout(IPageLayout layout) {
		defineLayout(layout);
	}

	protected void defineLayout(IPageLayout layout) {
		String editorArea = layout.getEditorArea();
		layout.addView("de.obmerex.edobs.views.EDobsAttributeView", IPageLayout.LEFT, 0.25f, editorArea);
		layout.addView("de.obmerex.edobs.views.EDobsDiagramView", IPageLayout.BOTTOM, 0.4f, editorArea);
	}
}
