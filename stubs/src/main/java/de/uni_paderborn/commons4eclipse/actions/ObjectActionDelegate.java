// Stands in for a library that no package registry serves (a small Eclipse helper library).
package de.uni_paderborn.commons4eclipse.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Keeps the selection and the part the object contribution acts on.
 */
public abstract class ObjectActionDelegate implements IObjectActionDelegate {

	private ISelection selection;

	private IWorkbenchPart targetPart;

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		this.targetPart = targetPart;
	}

	public void selectionChanged(IAction action, ISelection selection) {
		this.selection = selection;
	}

	public ISelection getSelection() {
		return selection;
	}

	public IWorkbenchPart getTargetPart() {
		return targetPart;
	}
}
