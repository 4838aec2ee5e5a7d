/*
 * Serves as the base for listeners tied to one breakpoint. The breakpoint is stored through
 * setBreakpoint and read back by subclasses when a hit arrives. Every lifecycle callback other
 * than the hit is implemented as a no-op, and breakpointHit is left for subclasses to write.
 */
package de.obmerex.edobs.launcher;

import org.eclipse.debug.core.DebugException;
import org.eclipse.jdt.core.dom.Message;
import org.eclipse.jdt.debug.core.IJavaBreakpoint;
import org.eclipse.jdt.debug.core.IJavaBreakpointListener;
import org.eclipse.jdt.debug.core.IJavaDebugTarget;
import org.eclipse.jdt.debug.core.IJavaLineBreakpoint;
import org.eclipse.jdt.debug.core.IJavaType;

/**
 * A breakpoint listener made for one breakpoint; subclasses answer its hits, everything else is
 * left alone.
 */
public abstract class AbstractEDobsJavaBreakpointListener implements IJavaBreakpointListener {

	/**
	 * Stays null until setBreakpoint is called; subclasses compare incoming hits against it to
	 * tell their own breakpoint from others.
	 */
	private IJavaBreakpoint breakpoint;

	public IJavaBreakpoint getBreakpoint() {
		return breakpoint;
	}

	public void setBreakpoint(IJavaBreakpoint breakpoint) {
		this.breakpoint = breakpoint;
	}

	public void addingBreakpoint(IJavaDebugTarget target, IJavaBreakpoint breakpoint) {
	}

	public int installingBreakpoint(IJavaDebugTarget target, IJavaBreakpoint breakpoint, IJavaType type) {
		// DONT_CARE leaves the decision whether to install the breakpoint to the other registered
		// listeners and the debug model.
		return DONT_CARE;
	}

	public void breakpointInstalled(IJavaDebugTarget target, IJavaBreakpoint breakpoint) {
	}

	public void breakpointRemoved(IJavaDebugTarget target, IJavaBreakpoint breakpoint) {
	}

	public void breakpointHasRuntimeException(IJavaLineBreakpoint breakpoint, DebugException exception) {
	}

	public void breakpointHasCompilationErrors(IJavaLineBreakpoint breakpoint, Message[] errors) {
	}
}
