/*
 * Reacts to hits of its own Java breakpoint by passing the value of each top-frame variable named
 * obj to Dobs.adjustObject, then lets the thread run on without suspending.
 */
package de.obmerex.edobs.launcher;

import de.obmerex.edobs.Dobs;
import de.obmerex.edobs.EDobsPlugin;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.jdt.debug.core.IJavaBreakpoint;
import org.eclipse.jdt.debug.core.IJavaThread;

public class AdjustObjectJavaBreakpointListener extends AbstractEDobsJavaBreakpointListener {

	@Override
	public int breakpointHit(IJavaThread thread, IJavaBreakpoint breakpoint) {
		if(getBreakpoint().equals(breakpoint)){
			try {
				final Dobs dobs = EDobsPlugin.getDefault().getDobs();
				for(IVariable var: thread.getTopStackFrame().getVariables()) {
					if(var.getName().equals("obj")) {
						dobs.adjustObject(var.getValue());
					}
				}
				return DONT_SUSPEND;
			} catch (DebugException e) {
				e.printStackTrace();
			}
			return DONT_SUSPEND;
		} else {
			// Breakpoints other than this listener's own get DONT_CARE, so the suspend decision
			// for them is left to others.
			return DONT_CARE;
		}
	}
	
	
}
