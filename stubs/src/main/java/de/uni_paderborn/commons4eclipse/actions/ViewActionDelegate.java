// Stands in for a library that no package registry serves (a small Eclipse helper library).
package de.uni_paderborn.commons4eclipse.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

/**
 * Keeps the view the action belongs to and the current selection.
 */
public abstract class ViewActionDelegate implements IViewActionDelegate {

	private IViewPart view;

	private ISelection selection;

	public void init(IViewPart view) {
		this.view = view;
	}

	public void selectionChanged(IAction action, ISelection selection) {
		this.selection = selection;
	}

	public ISelection getSelection() {
		return selection;
	}

	public Shell getShell() {
		return view.getSite().getShell();
	}
}
