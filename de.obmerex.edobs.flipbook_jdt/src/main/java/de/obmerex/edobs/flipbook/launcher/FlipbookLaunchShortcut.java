package de.obmerex.edobs.flipbook.launcher;

import org.eclipse.jdt.junit.launcher.JUnitLaunchShortcut;

/**
 * This class is used to launch the flipbook
 * in the Junit Test Launch Mode
 *
 */
public class FlipbookLaunchShortcut
        extends JUnitLaunchShortcut
{
    /**
     * Returns the ID defined for the Flipbook launch configuration.
     * 
     * @return the ID defined for the Flipbook launch configuration
     */
    protected String getLaunchConfigurationTypeId()
    {
        // Makes the JUnit shortcut create and look up configurations of the Flipbook type instead
        // of plain JUnit ones.
        return FlipbookLaunchDelegate.FLIPBOOK_LAUNCH_DELEGATE;
    }
}
