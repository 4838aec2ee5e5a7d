/*
 * Refreshes the diagram of the shared Dobs instance each time the action runs.
 */
package de.obmerex.edobs.actions;

import de.obmerex.edobs.Dobs;
import de.uni_paderborn.commons4eclipse.actions.ViewActionDelegate;

import org.eclipse.jface.action.IAction;

public class UpdateDobsAction extends ViewActionDelegate {

	public void run(IAction action) {
		Dobs.get().getDobsDiagram().update();
	}
}
