package de.obmerex.edobs;

import de.obmerex.edobs.features.DobsModelContextFactory;
import de.obmerex.edobs.features.IVariableTranslator;
import de.obmerex.edobs.listener.AliasUpdater;
import de.obmerex.edobs.listener.CloseDiagramListener;
import de.obmerex.edobs.model.DobsDiagram;
import de.obmerex.features.jdi.eclipse.JDIModelContext;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.IDebugElement;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.debug.core.IJavaDebugTarget;
import org.eclipse.jdt.debug.core.IJavaLineBreakpoint;
import org.eclipse.jdt.debug.core.IJavaStackFrame;
import org.eclipse.jdt.debug.core.JDIDebugModel;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the Java debugger plug-in. It is also the model context factory that gives
 * every element of a debugged VM (target, thread, frame, variable, value) the one JDIModelContext
 * of that VM.
 */
public class EDobsJDTPlugin extends AbstractUIPlugin implements DobsModelContextFactory {

	private static EDobsJDTPlugin plugin;

	private final Map<IDebugTarget, JDIModelContext> contexts = new HashMap<IDebugTarget, JDIModelContext>();

	private IJavaStackFrame currentFrame;

	public EDobsJDTPlugin() {
		plugin = this;
	}

	public static EDobsJDTPlugin getDefault() {
		return plugin;
	}

	/**
	 * Registers the listeners and translators that make the debugger's objects browsable.
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		EDobsPlugin.getDefaultContextManager().getContextFactories().add(this);
		Dobs.get().getObjectTranslators().add(new IVariableTranslator());
		DebugPlugin.getDefault().addDebugEventListener(new CloseDiagramListener());
		final AliasUpdater aliasUpdater = new AliasUpdater();
		Dobs.get().addPropertyChangeListener(Dobs.PROPERTY_DOBS_DIAGRAM, aliasUpdater);
		DebugUITools.getDebugContextManager().addDebugContextListener(aliasUpdater);
		EDobsPlugin.getStandardDisplay().asyncExec(new Runnable() {
			public void run() {
				IWorkbenchPage page = EDobsPlugin.getActivePage();
				if (page != null) {
					page.addSelectionListener(IDebugUIConstants.ID_VARIABLE_VIEW, aliasUpdater);
				}
			}
		});
	}

	public JDIModelContext getModelContext(Object object) {
		if (!(object instanceof IDebugElement) || !(((IDebugElement) object).getDebugTarget() instanceof IJavaDebugTarget)) {
			return null;
		}
		IJavaDebugTarget target = (IJavaDebugTarget) ((IDebugElement) object).getDebugTarget();
		JDIModelContext context = contexts.get(target);
		if (context == null) {
			context = new JDIModelContext(target);
			contexts.put(target, context);
		}
		return context;
	}

	/**
	 * @return the diagram of the VM, or null if none is shown
	 */
	public DobsDiagram getDiagramFromDebugTarget(IDebugTarget target) {
		JDIModelContext context = contexts.get(target);
		return context == null ? null : Dobs.get().getFromDiagrams(context);
	}

	/**
	 * @return the project named in the launch configuration of the VM, or null
	 */
	public IJavaProject getJavaProject(IJavaDebugTarget target) {
		try {
			ILaunchConfiguration configuration = target.getLaunch().getLaunchConfiguration();
			return configuration == null ? null : JavaRuntime.getJavaProject(configuration);
		} catch (CoreException e) {
			e.printStackTrace();
			return null;
		}
	}

	public IJavaStackFrame getCurrentFrame() {
		return currentFrame;
	}

	public void setCurrentFrame(IJavaStackFrame currentFrame) {
		this.currentFrame = currentFrame;
	}

	/**
	 * Creates and registers a line breakpoint on the workspace root, so it holds in every VM
	 * that loads the type.
	 * 
	 * @return the breakpoint, or null if it could not be created
	 */
	public static IJavaLineBreakpoint createBreakpoint(String typeName, int line) {
		try {
			return JDIDebugModel.createLineBreakpoint(ResourcesPlugin.getWorkspace().getRoot(), typeName, line, -1, -1, 0, true, null);
		} catch (CoreException e) {
			e.printStackTrace();
			return null;
		}
	}
}
