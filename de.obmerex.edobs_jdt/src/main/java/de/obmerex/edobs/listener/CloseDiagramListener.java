package de.obmerex.edobs.listener;

import de.obmerex.edobs.EDobsJDTPlugin;
import de.obmerex.edobs.model.DobsDiagram;

import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.IDebugEventSetListener;
import org.eclipse.debug.core.model.IDebugElement;
import org.eclipse.jdt.debug.core.IJavaDebugTarget;

/**
 * Closes the diagram associated with a vm when that vm is closed.
 * 
 */
public final class CloseDiagramListener implements IDebugEventSetListener {

	public void handleDebugEvents(DebugEvent[] events) {
		for(int i = 0; i < events.length; i++) {
			DebugEvent event = events[i];
			Object obj = event.getSource();
					
			// A TERMINATE may come from a thread; the diagram is removed only once the whole
			// target is terminated or disconnected. Only Java debug targets have diagrams.
			if(event.getKind() == DebugEvent.TERMINATE && obj instanceof IDebugElement
					&& ((IDebugElement) obj).getDebugTarget() instanceof IJavaDebugTarget) {
				IDebugElement elem = (IDebugElement) obj;
				IJavaDebugTarget debugTarget = (IJavaDebugTarget) elem.getDebugTarget();
				if(debugTarget.isTerminated() || debugTarget.isDisconnected()) {
					DobsDiagram diag = EDobsJDTPlugin.getDefault().getDiagramFromDebugTarget(debugTarget);
					if(diag != null) {
						diag.removeYou();
					}
				}
	    	}
		}
	}

}
