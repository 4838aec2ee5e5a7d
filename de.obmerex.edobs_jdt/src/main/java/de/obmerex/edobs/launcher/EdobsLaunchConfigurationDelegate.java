package de.obmerex.edobs.launcher;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Map;

import de.obmerex.edobs.EDobsJDTPlugin;
import de.obmerex.edobs.listener.CloseEditorListener;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.jdt.launching.AbstractJavaLaunchConfigurationDelegate;
import org.eclipse.jdt.launching.ExecutionArguments;
import org.eclipse.jdt.launching.IVMRunner;
import org.eclipse.jdt.launching.VMRunnerConfiguration;
import org.osgi.framework.Bundle;

public class EdobsLaunchConfigurationDelegate extends
		AbstractJavaLaunchConfigurationDelegate {

	public static final String LAUNCHER_ID = "de.obmerex.edobs.jdt.launcher.edobsLauncher"; //$NON-NLS-1$

	// true after the Launcher breakpoint and its listener are made
	private static boolean initialized = false;

	public void launch(ILaunchConfiguration configuration, String mode,
			ILaunch launch, IProgressMonitor monitor) throws CoreException {
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
		// The requested mode is ignored, so the VM runner is always the debug runner and debug
		// events are delivered.
		mode = "debug";

		monitor.beginTask("Beginning monitoring", 3); //$NON-NLS-1$
		// check for cancellation
		if (monitor.isCanceled()) {
			return;
		}
		monitor.subTask("Subtask 1");
		File workingDir = verifyWorkingDirectory(configuration);
		String workingDirName = null;
		if (workingDir != null) {
			workingDirName = workingDir.getAbsolutePath();
		}

		// Bootpath
		String[] bootpath = getBootpath(configuration);

		// Classpath
		String[] classpath = getClasspath(configuration);
		// Slot 0 is kept free for the launcher's class folder, so it comes before the configured
		// classpath.
		String[] cpNew = new String[classpath.length + 1];
		System.arraycopy(classpath, 0, cpNew, 1, classpath.length);

		// The launcher class is taken from this plugin's bundle
		Bundle bund = Platform.getBundle("de.obmerex.edobs_jdt");
		URL url = null;
		try {
			// Finds Launcher.class anywhere in this bundle and turns its location into a file URL
			// so a plain path can be taken from it.
			url = FileLocator.toFileURL(bund.findEntries("", "Launcher.class", true).nextElement());
		} catch (IOException e) {
			e.printStackTrace();
		}

		String launcherPlace = "";
		// If no URL was found, the first classpath entry stays the empty string.
		if(url!=null) launcherPlace = url.getPath();
		
		// Strips the package path to get the class folder, e.g.
		// "/ws/bin/de/obmerex/edobs/launcher/Launcher.class" becomes "/ws/bin".
		cpNew[0] = launcherPlace.replace("/de/obmerex/edobs/launcher/Launcher.class", "");
		classpath = cpNew;

		// Environment variables
		String[] envp = getEnvironment(configuration);

		// VM-specific attributes
		Map<String, Object> vmAttributesMap = getVMSpecificAttributesMap(configuration);

		IVMRunner runner = getVMRunner(configuration, mode);

		// Program & VM args
		String vmArgs = getVMArguments(configuration);
		String pgmArgs = getProgramArguments(configuration);
		ExecutionArguments execArgs = new ExecutionArguments(vmArgs, pgmArgs);

		// Create VM config
		
		VMRunnerConfiguration runConfig = new VMRunnerConfiguration(
				"de.obmerex.edobs.launcher.Launcher", classpath);
		runConfig.setEnvironment(envp);
		runConfig.setVMArguments(execArgs.getVMArgumentsArray());
		runConfig.setProgramArguments(execArgs.getProgramArgumentsArray());
		runConfig.setVMSpecificAttributesMap(vmAttributesMap);
		runConfig.setWorkingDirectory(workingDirName);
		runConfig.setBootClassPath(bootpath);
		
		// check for cancellation
		if (monitor.isCanceled()) {
			return;
		}

		// Registered before the VM starts so that its first debug events are already received.
		DebugPlugin.getDefault().addDebugEventListener(this);
		// Made on the first launch only, as the flipbook launcher's breakpoint: stops every new VM on
		// the println line of Launcher.main; on that stop its diagram becomes the current one and the
		// source-not-found editor is closed.
		if (!initialized) {
			initialized = true;
			DebugPlugin.getDefault().addDebugEventListener(new CloseEditorListener(EDobsJDTPlugin.createBreakpoint(Launcher.class.getName(), 12), "Launcher"));
		}

		monitor.worked(1);
		monitor.subTask("Subtask 2");
		
		setDefaultSourceLocator(launch, configuration);

		monitor.worked(1);
		runner.run(runConfig, launch, monitor);

		// check for cancellation
		if (monitor.isCanceled()) {
			return;
		}
		monitor.done();
	}

}
