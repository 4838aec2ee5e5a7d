/*
 * Helpers that let a test drive SWT dialogs. runWorkbench swaps the workbench singleton for a
 * mock. when polls the display's shells with timers until one matches. find, press and items
 * search a shell's control tree by type, button label and table contents.
 */
package de.obmerex.edobs;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.*;
import org.eclipse.ui.internal.Workbench;
import org.mockito.Mockito;

/** Drives dialogs from the test. */
public class Ui {

	/** Mockito stands in for the running workbench (the list of a selection dialog fills itself by a workbench job). */
	public static void runWorkbench(boolean running) throws Exception {
		// Reflection sets the private static singleton field; passing false puts null back so
		// later tests see no workbench.
		Field instance = Workbench.class.getDeclaredField("instance");
		instance.setAccessible(true);
		Workbench workbench = running ? Mockito.mock(Workbench.class) : null;
		if (running) {
			Mockito.when(workbench.isRunning()).thenReturn(true);
			Mockito.when(workbench.getDisplay()).thenReturn(Display.getDefault());
		}
		instance.set(null, workbench);
	}

	/** Runs the action on the first visible shell that passes the test; after 10 s all shells are closed. */
	public static void when(Predicate<Shell> test, Consumer<Shell> action) {
		when(test, action, 100);
	}

	private static void when(Predicate<Shell> test, Consumer<Shell> action, int tries) {
		// Each try is a 100 ms display timer, so the check runs only while something pumps events,
		// such as a modal dialog's loop; 100 tries make the 10 s.
		Display.getDefault().timerExec(100, () -> {
			for (Shell shell : Display.getDefault().getShells()) {
				// On the last try every visible shell is closed instead, so a blocked open call
				// returns and the test can fail on its result.
				if (shell.isVisible() && tries == 0) {
					shell.close();
				} else if (shell.isVisible() && test.test(shell)) {
					action.accept(shell);
					return;
				}
			}
			if (tries > 0) {
				when(test, action, tries - 1);
			}
		});
	}

	@SuppressWarnings("unchecked")
	public static <T extends Control> List<T> find(Composite parent, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child)) {
				found.add((T) child);
			}
			if (child instanceof Composite) {
				found.addAll(find((Composite) child, type));
			}
		}
		return found;
	}

	public static void press(Shell shell, String label) {
		find(shell, Button.class).stream().filter(b -> label.equals(b.getText())).findFirst().get()
				.notifyListeners(SWT.Selection, new Event());
	}

	public static List<String> items(Shell shell) {
		List<String> texts = new ArrayList<String>();
		for (TableItem item : find(shell, Table.class).get(0).getItems()) {
			texts.add(item.getText());
		}
		return texts;
	}
}
