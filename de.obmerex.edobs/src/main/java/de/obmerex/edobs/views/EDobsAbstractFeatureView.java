package de.obmerex.edobs.views;

import de.obmerex.edobs.model.DobsObject;

import java.util.List;

import org.eclipse.core.runtime.Adapters;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.ViewPart;

/**
 * Lists features of the object selected last (e.g. in the diagram view). The listed features are
 * the selection of the view; its context menu takes the object contributions for them.
 */
public abstract class EDobsAbstractFeatureView extends ViewPart implements ISelectionListener {

	private DobsObject currentObject;

	private TableViewer viewer;

	@Override
	public void createPartControl(Composite parent) {
		viewer = new TableViewer(parent, SWT.SINGLE | SWT.FULL_SELECTION);
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return getFeatureText(element);
			}
		});
		MenuManager menu = new MenuManager();
		menu.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
		viewer.getControl().setMenu(menu.createContextMenu(viewer.getControl()));
		getSite().registerContextMenu(menu, viewer);
		getSite().setSelectionProvider(viewer);
		getSite().getPage().addSelectionListener(this);
		selectionChanged(null, getSite().getPage().getSelection());
	}

	/**
	 * Shows the features of the first selected element that is or adapts to a DobsObject.
	 */
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		if (part != this && selection instanceof IStructuredSelection) {
			DobsObject object = Adapters.adapt(((IStructuredSelection) selection).getFirstElement(), DobsObject.class);
			if (object != null) {
				currentObject = object;
				viewer.setInput(getFeatures(object));
			}
		}
	}

	public DobsObject getCurrentObject() {
		return currentObject;
	}

	/**
	 * The features of the object this view lists.
	 */
	protected abstract List<?> getFeatures(DobsObject object);

	protected abstract String getFeatureText(Object feature);

	@Override
	public void setFocus() {
		viewer.getControl().setFocus();
	}

	@Override
	public void dispose() {
		getSite().getPage().removeSelectionListener(this);
		super.dispose();
	}
}
