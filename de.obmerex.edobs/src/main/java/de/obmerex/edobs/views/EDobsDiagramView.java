/*
 * Hosts a GEF graphical viewer that shows the current DobsDiagram of the shared Dobs instance,
 * with edit parts made by DobsEditPartFactory. createPartControl wires up the viewer, its edit
 * domain, the context menu and the site selection, listens for diagram changes and shows the
 * current diagram. propertyChange schedules showDiagram on the UI thread, and dispose removes the
 * listener. The site selection holds edit parts, while the context menu sees their models through
 * ModelSelection.
 */
package de.obmerex.edobs.views;

import de.obmerex.edobs.Dobs;
import de.obmerex.edobs.model.DobsDiagram;
import de.obmerex.edobs.part.DobsDiagramPart;
import de.obmerex.edobs.part.DobsEditPartFactory;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.gef.EditDomain;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.editparts.ScalableFreeformRootEditPart;
import org.eclipse.gef.ui.parts.ScrollingGraphicalViewer;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.part.ViewPart;

/**
 * Shows the current diagram of the browser and follows it when another diagram becomes current.
 * Its selection is the selected edit parts; its context menu takes the object contributions for
 * their models.
 */
public class EDobsDiagramView extends ViewPart implements PropertyChangeListener {

	private ScrollingGraphicalViewer viewer;

	@Override
	public void createPartControl(Composite parent) {
		viewer = new ScrollingGraphicalViewer();
		viewer.createControl(parent);
		viewer.setRootEditPart(new ScalableFreeformRootEditPart());
		viewer.setEditPartFactory(new DobsEditPartFactory(this));
		new EditDomain().addViewer(viewer);
		MenuManager menu = new MenuManager();
		menu.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
		viewer.setContextMenu(menu);
		// The menu is registered with ModelSelection rather than the viewer, so object
		// contributions match the model objects, not the edit parts.
		getSite().registerContextMenu(menu, new ModelSelection());
		getSite().setSelectionProvider(viewer);
		Dobs.get().addPropertyChangeListener(Dobs.PROPERTY_DOBS_DIAGRAM, this);
		showDiagram();
	}

	private void showDiagram() {
		DobsDiagram diagram = Dobs.get().getDobsDiagram();
		// Contents are replaced only when the model differs, so repeated events for the same
		// diagram keep the existing edit parts; a null diagram clears the viewer.
		if (viewer.getContents() == null || viewer.getContents().getModel() != diagram) {
			viewer.setContents(diagram == null ? null : viewer.getEditPartFactory().createEditPart(null, diagram));
		}
	}

	public void propertyChange(PropertyChangeEvent evt) {
		Control control = viewer.getControl();
		if (control != null && !control.isDisposed()) {
			// The event may arrive on any thread, so the refresh is posted to the display; the
			// second disposed check covers a view that closes before the runnable runs.
			control.getDisplay().asyncExec(() -> {
				if (!control.isDisposed()) {
					showDiagram();
				}
			});
		}
	}

	/**
	 * Redraws the shown diagram from its model.
	 */
	public void update() {
		// Nothing happens when no diagram is shown, because the contents are then null.
		if (viewer.getContents() instanceof DobsDiagramPart) {
			((DobsDiagramPart) viewer.getContents()).refreshAll();
		}
	}

	/**
	 * The models of the selected edit parts, for the object contributions of the context menu.
	 */
	private class ModelSelection implements ISelectionProvider {

		public ISelection getSelection() {
			List<Object> models = new ArrayList<Object>();
			// This expects the viewer selection to be structured and to hold only edit parts; an
			// empty selection gives an empty StructuredSelection.
			for (Object part : ((IStructuredSelection) viewer.getSelection()).toList()) {
				models.add(((EditPart) part).getModel());
			}
			return new StructuredSelection(models);
		}

		/**
		 * Setting the selection and registering listeners do nothing; each getSelection call
		 * builds the model list afresh.
		 */
		public void setSelection(ISelection selection) {
		}

		public void addSelectionChangedListener(ISelectionChangedListener listener) {
		}

		public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		}
	}

	@Override
	public void setFocus() {
		viewer.getControl().setFocus();
	}

	@Override
	public void dispose() {
		// The listener is removed before the part goes away, so no later diagram change schedules
		// a refresh for this view.
		Dobs.get().removePropertyChangeListener(Dobs.PROPERTY_DOBS_DIAGRAM, this);
		super.dispose();
	}
}
