package de.obmerex.edobs.model;

import de.obmerex.edobs.EDobsPlugin;
import de.obmerex.edobs.model.cache.AbstractCacheElement;
import de.obmerex.edobs.model.cache.CacheFactory;
import de.obmerex.features.InvocationException;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.MessageConsole;

public class DobsUtils {

	public static final String STACK_TRACE_CONSOLE = "eDOBS Stack Trace";

	/**
	 * Replaces the text of the stack trace console by the given stack trace. Outside a running
	 * workbench there is no console, and nothing happens.
	 */
	public static void updateJavaStackTraceConsole(String stackTrace) {
		ConsolePlugin consolePlugin = ConsolePlugin.getDefault();
		if (consolePlugin == null) {
			return;
		}
		IConsoleManager manager = consolePlugin.getConsoleManager();
		MessageConsole console = null;
		for (IConsole existing : manager.getConsoles()) {
			if (STACK_TRACE_CONSOLE.equals(existing.getName()) && existing instanceof MessageConsole) {
				console = (MessageConsole) existing;
			}
		}
		if (console == null) {
			console = new MessageConsole(STACK_TRACE_CONSOLE, null);
			manager.addConsoles(new IConsole[] { console });
		}
		console.clearConsole();
		console.newMessageStream().print(stackTrace);
	}

	/**
	 * Writes "signature = value" to the status line.
	 */
	public static void evaluateResult(Object result, String signature, IStatusLineManager statusLine) {
		AbstractCacheElement value = CacheFactory.cache(result);
		statusLine.setErrorMessage(null);
		statusLine.setMessage(signature + " = " + (value == null ? "null" : value.getStringRepresentation()));
	}

	/**
	 * Shows the message of the exception, or of the exception a feature access threw, in an error
	 * dialog.
	 */
	public static void showExceptionMessage(Throwable exception) {
		while ((exception instanceof InvocationException || exception instanceof InvocationTargetException)
				&& exception.getCause() != null) {
			exception = exception.getCause();
		}
		MessageDialog.openError(EDobsPlugin.getShell(), "Error", exception.toString());
	}
}
