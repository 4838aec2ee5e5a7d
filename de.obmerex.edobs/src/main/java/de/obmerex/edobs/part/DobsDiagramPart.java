/*
 * Shows a DobsDiagram as a freeform layer whose children are all its objects, hidden ones
 * included, each placed by its own part at its location. While active the part listens to the
 * diagram, and its object parts forward their own changes to refreshLater, so change events from
 * any thread end in one queued refreshAll on the display thread.
 */
package de.obmerex.edobs.part;

import de.obmerex.edobs.model.DobsDiagram;
import de.obmerex.edobs.views.EDobsDiagramView;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.draw2d.FreeformLayout;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.swt.widgets.Control;

/**
 * The diagram: its objects, hidden ones included, laid out at their locations.
 */
public class DobsDiagramPart extends AbstractGraphicalEditPart implements PropertyChangeListener {

	private final EDobsDiagramView view;

	/**
	 * Set when a refresh is queued and cleared when it runs, so a burst of events queues one
	 * runnable; volatile because events can come from other threads than the UI thread.
	 */
	private volatile boolean refreshPending;

	public DobsDiagramPart(EDobsDiagramView view) {
		this.view = view;
	}

	public EDobsDiagramView getView() {
		return view;
	}

	public DobsDiagram getDiagram() {
		return (DobsDiagram) getModel();
	}

	@Override
	protected IFigure createFigure() {
		FreeformLayer layer = new FreeformLayer();
		layer.setLayoutManager(new FreeformLayout());
		layer.setBorder(new MarginBorder(5));
		return layer;
	}

	@Override
	protected void createEditPolicies() {
	}

	@Override
	protected List getModelChildren() {
		List children = new ArrayList();
		for (Iterator iter = getDiagram().iteratorOfDisObjects(); iter.hasNext();) {
			children.add(iter.next());
		}
		return children;
	}

	@Override
	protected void refreshVisuals() {
		// Opaque only with a color set, so with the default null color the layer stays
		// see-through.
		getFigure().setOpaque(getDiagram().getColor() != null);
		getFigure().setBackgroundColor(getDiagram().getColor());
	}

	/**
	 * Refreshes the diagram, all object parts and their links from the model.
	 */
	public void refreshAll() {
		refresh();
		for (Object child : getChildren()) {
			((EditPart) child).refresh();
		}
	}

	/**
	 * Refreshes everything in the UI thread, once for a burst of model changes from any thread.
	 */
	void refreshLater() {
		Control control = getViewer() == null ? null : getViewer().getControl();
		// Without a viewer control, or with a disposed one, there is no display to run the refresh
		// on.
		if (refreshPending || control == null || control.isDisposed()) {
			return;
		}
		refreshPending = true;
		control.getDisplay().asyncExec(() -> {
			// Cleared before refreshing, so a change made during refreshAll queues another refresh
			// and is not lost.
			refreshPending = false;
			// The part may have been deactivated between queueing and running.
			if (isActive()) {
				refreshAll();
			}
		});
	}

	public void propertyChange(PropertyChangeEvent evt) {
		refreshLater();
	}

	@Override
	public void activate() {
		super.activate();
		getDiagram().addPropertyChangeListener(this);
	}

	@Override
	public void deactivate() {
		getDiagram().removePropertyChangeListener(this);
		super.deactivate();
	}
}
