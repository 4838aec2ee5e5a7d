/*
 * Rewinds a cache diagram to just before the selected object was created. It takes the first
 * selected element. If that element is a DobsJavaObject whose diagram context is a cache model, it
 * undoes repository entries one at a time until the undone entry is the creation change of that
 * object. It then stores the position reached in the model and redraws.
 */
package de.obmerex.edobs.actions.flipbook;

import de.obmerex.coobra.Change;
import de.obmerex.coobra.Repository;
import de.obmerex.coobra.transactions.TransactionEntry;
import de.obmerex.edobs.features.DobsModelContext;
import de.obmerex.edobs.model.DobsDiagram;
import de.obmerex.edobs.model.DobsJavaObject;
import de.obmerex.edobs.model.cache.DobsCacheDiagramModel;
import de.uni_paderborn.commons4eclipse.actions.ObjectActionDelegate;

import java.util.Iterator;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;

public class NavigateToObjectCreationAction extends ObjectActionDelegate {

	public void run(IAction action) {
		ISelection selection = getSelection();
		if (selection instanceof StructuredSelection) {
			Iterator iter = ((StructuredSelection) selection).iterator();
			// only the first selected element is considered
			if (iter.hasNext()) {
				Object source = iter.next();
				if (source instanceof DobsJavaObject) {
					DobsJavaObject dobsObject = (DobsJavaObject) source;
					DobsDiagram diag = dobsObject.getDobsDiagram();
					DobsModelContext context = diag.getContext();
					if (context instanceof DobsCacheDiagramModel) {
						DobsCacheDiagramModel model = (DobsCacheDiagramModel) context;
						int currentChange = model.getCurrentChange();
						Repository repository = model.getRepository();
						// Each undone entry lowers the counter, including the creation itself. For
						// example, starting from 5 with the creation undone third, the counter
						// stops at 2. If no creation change is found, the loop ends at 0.
						while (currentChange > 0) {
							TransactionEntry entry = repository.undo(0);
							currentChange--;
							if (!(entry instanceof Change)) {
								continue;
							}
							Change change = (Change) entry;
							if (Change.Kind.CREATE_OBJECT.equals(change.getKind())
									&& dobsObject == change.getAffectedObject()) {
								break;
							}
						}
						// setCurrentChange clamps the value to the model's range and fires its
						// boundary events, which the undo and redo actions listen to.
						model.setCurrentChange(currentChange);
						diag.update();
						return;
					}
				}
			}
		}
	}

}
