package de.obmerex.edobs.part;

import de.obmerex.edobs.model.DobsLink;

import org.eclipse.draw2d.ConnectionEndpointLocator;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.PolygonDecoration;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.RootEditPart;
import org.eclipse.gef.editparts.AbstractConnectionEditPart;
import org.eclipse.gef.editpolicies.ConnectionEndpointEditPolicy;

/**
 * A line from an object to an object its field references, labelled with the field name at the
 * target end. Its parent is the diagram part, as for the object parts.
 */
public class DobsLinkPart extends AbstractConnectionEditPart {

	@Override
	protected IFigure createFigure() {
		PolylineConnection connection = new PolylineConnection();
		connection.setTargetDecoration(new PolygonDecoration());
		connection.add(new Label(((DobsLink) getModel()).getName()), new ConnectionEndpointLocator(connection, true));
		return connection;
	}

	@Override
	public void setParent(EditPart parent) {
		super.setParent(parent instanceof RootEditPart && getSource() != null ? getSource().getParent() : parent);
	}

	@Override
	protected void createEditPolicies() {
		installEditPolicy(EditPolicy.CONNECTION_ENDPOINTS_ROLE, new ConnectionEndpointEditPolicy());
	}
}
