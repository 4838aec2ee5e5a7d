package de.obmerex.edobs.part;

import de.obmerex.edobs.model.DobsDiagram;
import de.obmerex.edobs.model.DobsLink;
import de.obmerex.edobs.views.EDobsDiagramView;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartFactory;

/**
 * Makes the parts of a diagram view: one for the diagram, one per object and one per link.
 */
public class DobsEditPartFactory implements EditPartFactory {

	private final EDobsDiagramView view;

	public DobsEditPartFactory(EDobsDiagramView view) {
		this.view = view;
	}

	public EditPart createEditPart(EditPart context, Object model) {
		EditPart part = model instanceof DobsDiagram ? new DobsDiagramPart(view)
				: model instanceof DobsLink ? new DobsLinkPart() : new DobsObjectPart();
		part.setModel(model);
		return part;
	}
}
