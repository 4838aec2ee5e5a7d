package de.obmerex.edobs.flipbook.launcher;

import de.obmerex.edobs.EDobsJDTPlugin;
import de.obmerex.edobs.flipbook.listener.FlipbookBreakpointListener;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.jdt.debug.core.IJavaBreakpoint;
import org.eclipse.jdt.debug.core.JDIDebugModel;
import org.eclipse.jdt.junit.launcher.JUnitLaunchConfigurationDelegate;

/**
 * This class starts flipbooked Junit Tests in the Eclipse IDE.
 * On the first launch a breakpoint in AssertionFailedError is set and a
 * Flipbook listener is registered for it.
 */
public class FlipbookLaunchDelegate
        extends JUnitLaunchConfigurationDelegate
{
    /**
     * Must equal the launch configuration type ID that this delegate is registered under.
     * FlipbookLaunchShortcut returns it.
     */
    public static final String FLIPBOOK_LAUNCH_DELEGATE = "de.obmerex.edobs.flipbook.launcher.FlipbookLaunchDelegate";

    // true after Breakpoint is created:
    private static boolean initialized = false;

    @Override
    public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor) throws CoreException
    {
        // The flag is static, so only the first launch in the session creates the breakpoint and
        // listener, and later launches reuse them. The check runs before the JUnit launch itself,
        // so the breakpoint is there when the test VM starts, and is not synchronized.
        if (!initialized)
        {
            initialized = true;
            // Set a AssertionFailed-Breakpoint
            IJavaBreakpoint flipbookBreakpoint = EDobsJDTPlugin.createBreakpoint("junit.framework.AssertionFailedError", 13);
            // Create /Add the Flipbook-Listener:
            FlipbookBreakpointListener listener = new FlipbookBreakpointListener();
            // The listener is given its breakpoint before registration so it can recognise the
            // hit.
            listener.setBreakpoint(flipbookBreakpoint);
            JDIDebugModel.addJavaBreakpointListener(listener);
        }
        // Call super launch()
        super.launch(configuration, mode, launch, monitor);
    }
}
