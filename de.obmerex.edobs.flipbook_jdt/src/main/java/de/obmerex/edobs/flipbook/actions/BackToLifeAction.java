package de.obmerex.edobs.flipbook.actions;

import de.obmerex.edobs.Dobs;
import de.obmerex.edobs.EDobsJDTPlugin;
import de.obmerex.edobs.features.DobsModelContext;
import de.obmerex.edobs.flipbook.listener.CoobraBreakpointListener;
import de.obmerex.edobs.model.DobsDiagram;
import de.obmerex.edobs.model.cache.DobsCacheDiagramModel;
import de.obmerex.features.jdi.eclipse.JDIModelContext;
import de.uni_paderborn.commons4eclipse.actions.ActionDelegate2;

import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jdt.debug.core.IJavaLineBreakpoint;
import org.eclipse.jdt.debug.core.JDIDebugModel;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

/**
 * To go back to the current State of an old replayed Repository. A
 * Breakpoint will be set and the JavaProgram relaunched. The
 * "CoobraBreakpointListener" is called, when the Breakpoint is hit
 */
public class BackToLifeAction extends ActionDelegate2 implements IViewActionDelegate
{
    public void init(IViewPart view)
    {}

    public void run(IAction action)
    {
        DobsDiagram currentDiagram = Dobs.get().getDobsDiagram();
        if (currentDiagram != null)
        {
            DobsModelContext context = currentDiagram.getContext();
            // Only diagrams backed by a cache model are handled. Any other context is ignored.
            if (context instanceof DobsCacheDiagramModel)
            {
                DobsCacheDiagramModel model = (DobsCacheDiagramModel) context;
                // The breakpoint is placed at a fixed line in the Repository class.
                IJavaLineBreakpoint coobraBreakpoint = EDobsJDTPlugin.createBreakpoint("de.obmerex.coobra.Repository", 314);
                // Listener with the diagram and the change to go back to
                CoobraBreakpointListener listener = new CoobraBreakpointListener(currentDiagram, model.getCurrentChange() - 1);
                listener.setBreakpoint(coobraBreakpoint);
                // The listener is registered before the relaunch so that the first hit in the new
                // run reaches it.
                JDIDebugModel.addJavaBreakpointListener(listener);
                // get a handle to your testing program
                ILaunch launch = ((JDIModelContext) model.getDelegate()).getDebugTarget().getLaunch();
                DebugUITools.launch(launch.getLaunchConfiguration(), launch.getLaunchMode());
            }
        }
    }
}
