/*
 * Draws one DobsObject as a box: a head label, a thin separator line and one label per field
 * value. Each refreshVisuals rebuilds the value labels, sets visibility and colors and puts the
 * box at the object's location in the diagram part's freeform layout. Source and target
 * connections are picked from the diagram's links, which are recomputed on every call. Property
 * changes of the object are not handled here but passed to the diagram part's refreshLater, so a
 * refresh covers the whole diagram at once.
 */
package de.obmerex.edobs.part;

import de.obmerex.edobs.model.DobsJavaObject;
import de.obmerex.edobs.model.DobsLink;
import de.obmerex.edobs.model.DobsObject;
import de.obmerex.edobs.model.cache.AbstractCacheElement;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.ChopboxAnchor;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.RectangleFigure;
import org.eclipse.draw2d.ToolbarLayout;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.NodeEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.gef.editpolicies.NonResizableEditPolicy;

/**
 * A box "name : Type" with a line "field = value" per field value; invisible while the object is
 * not displayed. It adapts to its object, so object contributions for the object apply to it.
 */
public class DobsObjectPart extends AbstractGraphicalEditPart implements NodeEditPart, PropertyChangeListener {

	/**
	 * Made in createFigure and filled by refreshVisuals.
	 */
	private Label head;

	private Figure line;

	private Figure values;

	public DobsObject getObject() {
		return (DobsObject) getModel();
	}

	@Override
	protected IFigure createFigure() {
		RectangleFigure box = new RectangleFigure();
		box.setLayoutManager(new ToolbarLayout());
		box.setBackgroundColor(ColorConstants.white);
		head = new Label();
		head.setBorder(new MarginBorder(2, 4, 2, 4));
		line = new Figure();
		line.setOpaque(true);
		// A one-pixel separator, painted in the box's foreground color by refreshVisuals.
		line.setPreferredSize(new Dimension(1, 1));
		values = new Figure();
		values.setLayoutManager(new ToolbarLayout());
		values.setBorder(new MarginBorder(2, 4, 2, 4));
		box.add(head);
		box.add(line);
		box.add(values);
		return box;
	}

	@Override
	protected void createEditPolicies() {
		NonResizableEditPolicy selection = new NonResizableEditPolicy();
		// Boxes can be selected, for the feature views, but not dragged to a new place.
		selection.setDragAllowed(false);
		installEditPolicy(EditPolicy.PRIMARY_DRAG_ROLE, selection);
	}

	@Override
	protected void refreshVisuals() {
		DobsObject object = getObject();
		// getFigure creates the figure on first use, so head and values exist before they are
		// filled.
		IFigure box = getFigure();
		box.setVisible(object.isDisplayed());
		head.setText(object.getText());
		// Labels from the previous refresh are dropped and made again from the current attributes.
		values.removeAll();
		// Objects other than DobsJavaObject count as aliased, so they are never greyed out.
		boolean aliased = true;
		if (object instanceof DobsJavaObject) {
			DobsJavaObject javaObject = (DobsJavaObject) object;
			for (Map.Entry<String, AbstractCacheElement> value : javaObject.getAttributes().entrySet()) {
				Label label = new Label(value.getKey() + " = "
						+ (value.getValue() == null ? "null" : value.getValue().getStringRepresentation()));
				label.setLabelAlignment(PositionConstants.LEFT);
				values.add(label);
			}
			aliased = javaObject.iteratorOfAliases().hasNext();
		}
		// a diagram shown transparent greys out the objects without an alias
		box.setForegroundColor(object.getDobsDiagram().isShownTransparent() && !aliased ? ColorConstants.lightGray
				: ColorConstants.black);
		line.setBackgroundColor(box.getForegroundColor());
		// An object without a location is drawn at 0,0; a size of -1,-1 lets the layout use the
		// box's preferred size.
		Point location = object.getLocation() == null ? new Point(0, 0) : object.getLocation();
		((GraphicalEditPart) getParent()).setLayoutConstraint(this, box, new Rectangle(location, new Dimension(-1, -1)));
	}

	@Override
	protected List getModelSourceConnections() {
		return getLinks(true);
	}

	@Override
	protected List getModelTargetConnections() {
		return getLinks(false);
	}

	/**
	 * Filters every link of the diagram by identity of its end, e.g. a link o1 -next-> o2 lands in
	 * o1's outgoing list and in o2's incoming list; links exist only between displayed objects.
	 */
	private List getLinks(boolean outgoing) {
		List links = new ArrayList();
		for (Iterator<DobsLink> iter = getObject().getDobsDiagram().iteratorOfLinks(); iter.hasNext();) {
			DobsLink link = iter.next();
			if ((outgoing ? link.getSource() : link.getTarget()) == getObject()) {
				links.add(link);
			}
		}
		return links;
	}

	/**
	 * Chopbox anchors end each line on the box border, on the way to the box's center.
	 */
	public ConnectionAnchor getSourceConnectionAnchor(ConnectionEditPart connection) {
		return new ChopboxAnchor(getFigure());
	}

	public ConnectionAnchor getTargetConnectionAnchor(ConnectionEditPart connection) {
		return new ChopboxAnchor(getFigure());
	}

	public ConnectionAnchor getSourceConnectionAnchor(Request request) {
		return new ChopboxAnchor(getFigure());
	}

	public ConnectionAnchor getTargetConnectionAnchor(Request request) {
		return new ChopboxAnchor(getFigure());
	}

	@Override
	public Object getAdapter(Class key) {
		// Returns the model for DobsObject.class or DobsJavaObject.class, which lets the feature
		// views adapt a selected box to its object.
		return key.isInstance(getModel()) ? getModel() : super.getAdapter(key);
	}

	public void propertyChange(PropertyChangeEvent evt) {
		// Before the part has its diagram parent, changes are ignored.
		if (getParent() instanceof DobsDiagramPart) {
			((DobsDiagramPart) getParent()).refreshLater();
		}
	}

	@Override
	public void activate() {
		super.activate();
		getObject().addPropertyChangeListener(this);
	}

	@Override
	public void deactivate() {
		getObject().removePropertyChangeListener(this);
		super.deactivate();
	}
}
