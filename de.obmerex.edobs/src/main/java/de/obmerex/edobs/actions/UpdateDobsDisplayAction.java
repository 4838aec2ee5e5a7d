/*
 * Refreshes the diagram views behind the current selection. Each selected object or link part is
 * replaced by its parent edit part, and every resulting diagram part has its view updated; other
 * elements are skipped.
 */
package de.obmerex.edobs.actions;

import de.obmerex.edobs.part.DobsDiagramPart;
import de.obmerex.edobs.part.DobsLinkPart;
import de.obmerex.edobs.part.DobsObjectPart;
import de.obmerex.edobs.views.EDobsDiagramView;
import de.uni_paderborn.commons4eclipse.actions.ViewActionDelegate;

import java.util.Iterator;

import org.eclipse.gef.EditPart;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;

public class UpdateDobsDisplayAction extends ViewActionDelegate {
	
	public void run(IAction action) {
		ISelection selection = getSelection();
		Iterator iter = ((StructuredSelection)selection).iterator();
		while (iter.hasNext()) {
			Object source = iter.next();
			// Selecting two objects of one diagram updates that diagram's view twice, once per
			// element.
			if (source instanceof DobsObjectPart || source instanceof DobsLinkPart) {
				source = ((EditPart)source).getParent();
			}
			if (source instanceof DobsDiagramPart) {
				DobsDiagramPart diag = (DobsDiagramPart)source;
				EDobsDiagramView view = diag.getView();
				view.update();
			}
		}
	}
	
}
