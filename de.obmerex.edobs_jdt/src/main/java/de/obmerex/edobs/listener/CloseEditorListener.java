/*
 * Watches thread suspensions for a stop on the launcher breakpoint's line in its type. On such a
 * stop the VM's diagram is fetched or made and set as current, and a part listener is installed
 * that closes the next source-not-found editor whose title starts with editorName. The breakpoint
 * and the title prefix are fixed at construction.
 */
package de.obmerex.edobs.listener;

import de.obmerex.edobs.Dobs;
import de.obmerex.edobs.EDobsPlugin;
import de.obmerex.edobs.features.DobsModelContext;
import de.obmerex.edobs.model.DobsDiagram;
import de.upb.tools.sdm.JavaSDM;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.IDebugEventSetListener;
import org.eclipse.debug.ui.sourcelookup.CommonSourceNotFoundEditor;
import org.eclipse.jdt.debug.core.IJavaBreakpoint;
import org.eclipse.jdt.debug.core.IJavaDebugTarget;
import org.eclipse.jdt.debug.core.IJavaLineBreakpoint;
import org.eclipse.jdt.debug.core.IJavaStackFrame;
import org.eclipse.jdt.debug.core.IJavaThread;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

/**A jumptolineBreakpoint should be placed in the same line as the launcherBreakpoint.
 * This listener triggers when a breakpoint in the same line as the launcherbreakpoint hits.
 * 
 *
 */
public final class CloseEditorListener implements IDebugEventSetListener {
	
	/**
	 * Only its line number and type name are used; the cast in handleDebugEvents needs it to be an
	 * IJavaLineBreakpoint.
	 */
	private final IJavaBreakpoint launcherBreakpoint;
	/**
	 * Matched with startsWith, so any editor title beginning with this text counts.
	 */
	private String editorName;
	
	
	
	public CloseEditorListener(final IJavaBreakpoint launcherBreakpoint, final String editorName) {
		this.launcherBreakpoint = launcherBreakpoint;
		this.editorName = editorName;
	}

	public void handleDebugEvents(DebugEvent[] events) {
		for(int i = 0; i < events.length; i++) {
			DebugEvent event = events[i];
			Object obj = event.getSource();
					
			// Only suspensions of threads are checked; every other event is passed over.
			if(event.getKind() == DebugEvent.SUSPEND && obj instanceof IJavaThread) {
				IJavaThread thread = (IJavaThread) obj;
				try {
					IJavaStackFrame frame = (IJavaStackFrame) thread.getTopStackFrame();
					if(frame != null) {
						int lineNumber = frame.getLineNumber();
						String identifier = frame.getReferenceType().getName();
						// Both the line and the type name must match before the editor is closed.
						if((lineNumber == ((IJavaLineBreakpoint) launcherBreakpoint).getLineNumber()) &&
								JavaSDM.stringEquals(launcherBreakpoint.getTypeName(), identifier)) {
							closeEditor(thread);
						}
					} else {
						// A thread without frames is skipped; the events after it are still handled.
						continue;
					}
				} catch (CoreException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private void closeEditor(IJavaThread thread) {
		IJavaDebugTarget target = (IJavaDebugTarget) thread.getDebugTarget();
		Dobs dobs = EDobsPlugin.getDefault().getDobs();
		DobsModelContext modelContext = EDobsPlugin.getDefaultContextManager().getModelContext(target);
		
		try {
			// Looks up the class handler for the value of the first top-frame variable; a failure
			// is printed and the diagram is still set up.
			modelContext.getFeatureAccessModule().getClassHandler(thread.getTopStackFrame().getVariables()[0].getValue());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Reuses the diagram already made for this context or makes a new one, then makes it the
		// current diagram.
		DobsDiagram diag = dobs.getOrNewFromDiagrams(modelContext);
		dobs.setDobsDiagram(diag);
		
		// Closes the next source-not-found editor opened for the launcher
		EDobsPlugin.getStandardDisplay().asyncExec(new Runnable() {
			// Deferred to the display thread, where the active page and its part listeners are
			// accessed.
			public void run() {
				final IWorkbenchPage activePage = EDobsPlugin.getActivePage();
				activePage.addPartListener(new IPartListener() {
					
					public void partActivated(IWorkbenchPart part) {}

					public void partBroughtToTop(IWorkbenchPart part) {}

					public void partClosed(IWorkbenchPart part) {}

					public void partDeactivated(IWorkbenchPart part) {}
					
					// Only a source-not-found editor with a matching title is closed; other parts
					// opened meanwhile leave the listener in place.
					public void partOpened(final IWorkbenchPart part) {
						if(part instanceof CommonSourceNotFoundEditor) {
							if(part.getTitle().startsWith(editorName)) {
								final CommonSourceNotFoundEditor editor = (CommonSourceNotFoundEditor) part;
								final IPartListener partListener = this;
								// Closing is posted as a further task rather than done while the
								// open notification runs, and the listener removes itself then so
								// only one editor is closed.
								EDobsPlugin.getStandardDisplay().asyncExec(new Runnable() {
									public void run() {
										// false closes the editor without asking to save.
										activePage.closeEditor(editor, false);
										activePage.removePartListener(partListener);
									}
								});
							}
						}
					}
					
				});
			}
		});
	}
}
