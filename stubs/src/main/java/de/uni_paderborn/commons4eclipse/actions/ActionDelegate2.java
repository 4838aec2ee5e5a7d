// Stands in for a library that no package registry serves (a small Eclipse helper library).
package de.uni_paderborn.commons4eclipse.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IActionDelegate2;

/**
 * Keeps the action; runWithEvent runs run.
 */
public abstract class ActionDelegate2 implements IActionDelegate2 {

	private IAction action;

	public void init(IAction action) {
		this.action = action;
	}

	public void selectionChanged(IAction action, ISelection selection) {
		this.action = action;
	}

	public void runWithEvent(IAction action, Event event) {
		this.action = action;
		run(action);
	}

	public void dispose() {
	}

	public IAction getAction() {
		return action;
	}
}
