/*
 * Stops a flipbook-launched test when the watched breakpoint is hit and opens the object diagram
 * for the test that caused it. breakpointHit finds the nearest FlipbookTestCase instance below the
 * top frame and hides its diagram node. Inside the debuggee it calls getRepository on that
 * instance and then the static FlipbookHelper.storeRepository, and registers the stored copy for
 * the diagram. getLocalVariable supplies name lookups here and in CoobraBreakpointListener. UI
 * work is queued to show the perspective and view, expand the test object, hide the original
 * repository and show any failure message, after which a step-return from the top frame lets the
 * thread continue.
 */
package de.obmerex.edobs.flipbook.listener;

import de.obmerex.coobra.Repository;
import de.obmerex.edobs.Dobs;
import de.obmerex.edobs.EDobsPlugin;
import de.obmerex.edobs.flipbook.FlipbookJDTActivator;
import de.obmerex.edobs.launcher.AbstractEDobsJavaBreakpointListener;
import de.obmerex.edobs.model.DobsDiagram;
import de.obmerex.edobs.model.DobsJavaObject;
import de.obmerex.edobs.model.DobsObject;
import de.obmerex.edobs.views.EDobsDiagramView;
import de.obmerex.features.ClassHandler;
import de.obmerex.features.MethodHandler;

import java.util.Set;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.commands.IStepReturnHandler;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.debug.internal.core.commands.DebugCommandRequest;
import org.eclipse.jdt.debug.core.IJavaBreakpoint;
import org.eclipse.jdt.debug.core.IJavaBreakpointListener;
import org.eclipse.jdt.debug.core.IJavaClassType;
import org.eclipse.jdt.debug.core.IJavaObject;
import org.eclipse.jdt.debug.core.IJavaStackFrame;
import org.eclipse.jdt.debug.core.IJavaThread;
import org.eclipse.jface.action.IStatusLineManager;

public class FlipbookBreakpointListener extends AbstractEDobsJavaBreakpointListener {

	/**
	 * Linear search returning the first variable with an exactly equal name, or null when none
	 * matches or the array is empty.
	 */
	public static IVariable getLocalVariable(IVariable vars[], String name) throws DebugException {
		for (IVariable var : vars) {
			if (var.getName().equals(name)) {
				return var;
			}
		}
		return null;
	}	
	
	/**
	 * Walks the superclass chain recursively; it ends with false once getSuperclass yields null,
	 * so Object and unrelated classes are rejected.
	 */
	private static boolean isFlipbookTestCase(IJavaClassType type) throws DebugException {
		return type != null && ("de.obmerex.edobs.flipbook.test.FlipbookTestCase".equals(type.getName()) || isFlipbookTestCase(type.getSuperclass()));
	}

	@Override
	public int breakpointHit(IJavaThread thread, IJavaBreakpoint breakpoint) {
		if (getBreakpoint().equals(breakpoint)) {
			try {
				// check if we are called from within a flipbook launch:
				String launchConfigKind = thread.getLaunch().getLaunchConfiguration().getType().getIdentifier();
				if (!"de.obmerex.edobs.flipbook.launcher.FlipbookLaunchDelegate".equals(launchConfigKind)) {
					return IJavaBreakpointListener.DONT_SUSPEND;
				}
				
				IJavaStackFrame frame = ((IJavaStackFrame)thread.getTopStackFrame());
				// we use the calling test: the nearest object from frame 1 on that is a FlipbookTestCase
				// (assertions reach the constructor through static Assert frames)
				IJavaObject caller = null;
				IStackFrame[] frames = thread.getStackFrames();
				// Frame 0 is skipped; static frames give a null this and are passed over, and the
				// loop stops at the first match.
				for (int i = 1; caller == null && i < frames.length; i++) {
					IJavaObject self = ((IJavaStackFrame)frames[i]).getThis();
					caller = self != null && isFlipbookTestCase((IJavaClassType) self.getJavaType()) ? self : null;
				}
				
				if (caller == null) {
					return IJavaBreakpointListener.DONT_SUSPEND;					
				}
				Dobs dobs = EDobsPlugin.getDefault().getDobs();
				Set<DobsObject> objects = dobs.browseObject(caller);
				// Only the first browsed representation is used; it is hidden here and its diagram
				// is the one shown later.
				final DobsJavaObject javaObject = (DobsJavaObject)objects.iterator().next();
				javaObject.setDisplayed(false);
				final DobsDiagram diagram = javaObject.getDobsDiagram();
				
				// the class handler of the object is used for invoking methods in the debugged program
				final ClassHandler testClassHandler = javaObject.getObjectClass(); 
				// getRepository runs inside the debugged program through the class handler, with
				// no arguments.
				MethodHandler method = testClassHandler.getMethod("getRepository", new String[0]);
				final Object origRepository = method.invoke(caller, new Object[0]); // store the origin repository!

				if (origRepository == null)
					return IJavaBreakpointListener.DONT_SUSPEND;
				
				// now call the static method "storeRepository" in FlipbookHelper
				ClassHandler helperClassHandler = testClassHandler.getFeatureAccessModule().getClassHandler("de.obmerex.edobs.flipbook.test.FlipbookHelper");
				method = helperClassHandler.getMethod("storeRepository", new String[] {Repository.class.getName(), String.class.getName()});
				// storeRepository takes the repository and the test class's simple name; its
				// return value, not the original, is registered for the diagram.
				Object repository = method.invoke(null, new Object[] {origRepository, testClassHandler.getSimpleName()});
				
				// memorize the stored repository for the diagram
				FlipbookJDTActivator.getDefault().putRepositoryInfo(dobs.getDobsDiagram(), repository, true);
				
				IVariable messageVar = getLocalVariable(frame.getVariables(), "message");
				// The top frame may lack a message local; then no status text is set.
				String message = (messageVar != null ? messageVar.getValue().getValueString() : null);
				
				EDobsPlugin.getStandardDisplay().asyncExec(new Runnable() {	
					public void run() {						
						EDobsPlugin plugin = EDobsPlugin.getDefault();						
						plugin.showPerspective(diagram);
						EDobsDiagramView view = plugin.showEDobsView(false);
						if (view != null) {
							javaObject.expand();
							// hide the representative of the original repository
							DobsObject repObject = diagram.getFromDisObjects(origRepository);
							if (repObject != null) {
								repObject.setDisplayed(false);
							}
							view.update();
							if (message != null) {
								IStatusLineManager statusLine = view.getViewSite().getActionBars().getStatusLineManager();
								statusLine.setMessage("Failure message: " + message);
							}
						}
						// The step-return is issued even when no view opened, so the thread does
						// not stay suspended.
						IStepReturnHandler command = frame.getAdapter(IStepReturnHandler.class);
						command.execute(new DebugCommandRequest(new Object[] {frame}));
					}				
				});
				
				return IJavaBreakpointListener.SUSPEND;
				
			} catch (Exception e) {
				e.printStackTrace();
			}				
			return IJavaBreakpointListener.DONT_SUSPEND;
		}
		
		return IJavaBreakpointListener.DONT_CARE;
	}

}
