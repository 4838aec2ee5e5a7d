/*
 * Ties one debugged VM to the model layer that shows its objects. The constructor plugs a JDI
 * class handler factory into a fresh feature access module. The values of that VM are then
 * resolved by JDI, and everything else by the module's other factories. The name, project and
 * class chooser are all taken from the debug target and the JDT plug-in.
 */
package de.obmerex.features.jdi.eclipse;

import de.obmerex.edobs.EDobsJDTPlugin;
import de.obmerex.edobs.dialogs.JDIClassChooser;
import de.obmerex.edobs.features.ClassChooser;
import de.obmerex.edobs.features.DobsModelContext;
import de.obmerex.features.FeatureAccessModule;

import org.eclipse.core.resources.IProject;
import org.eclipse.debug.core.DebugException;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.debug.core.IJavaDebugTarget;

/**
 * The objects of one debugged VM: its values are reached through JDI class handlers, local
 * values (strings, primitives) by reflection.
 */
public class JDIModelContext implements DobsModelContext {

	/**
	 * Returned by getPerspectiveID as the perspective to show for this context.
	 */
	public static final String PERSPECTIVE_ID = "de.obmerex.edobs.perspective.EDobsDebugPerspective"; //$NON-NLS-1$

	private final IJavaDebugTarget debugTarget;

	private final FeatureAccessModule featureAccessModule = new FeatureAccessModule();

	public JDIModelContext(IJavaDebugTarget debugTarget) {
		this.debugTarget = debugTarget;
		// The factory gets this same module back, so names it does not handle, such as primitive
		// type names, resolve through the module's other factories.
		featureAccessModule.getFactoryModules().add(new JDIClassHandlerFactory(debugTarget, featureAccessModule));
	}

	public IJavaDebugTarget getDebugTarget() {
		return debugTarget;
	}

	public FeatureAccessModule getFeatureAccessModule() {
		return featureAccessModule;
	}

	public ClassChooser getClassChooser() {
		// The same chooser is returned for every context, whatever target this one has.
		return JDIClassChooser.get();
	}

	public String getName() {
		try {
			return debugTarget.getName();
		} catch (DebugException e) {
			// A DebugException becomes the unchecked exception used throughout the JDI handlers.
			throw new JDIInternalException(e);
		}
	}

	public String getPerspectiveID() {
		return PERSPECTIVE_ID;
	}

	public IProject getProject() {
		// The plug-in may find no Java project for the target, in which case null is returned
		// instead of failing.
		IJavaProject project = EDobsJDTPlugin.getDefault().getJavaProject(debugTarget);
		return project == null ? null : project.getProject();
	}
}
