/*
 * Connects a horizontal slider to the change history of the cache model behind the current
 * diagram. As a listener on the Dobs "dobsDiagram" property, the view takes the new diagram's
 * context, and setModel moves its listeners from the old model to that one, publishes it as the
 * view's selection and refreshes the slider on the UI thread. The model's "currentChange" events
 * move the slider, and its stack trace handler's Change events go to the Java stack trace console.
 * Dragging the slider sends the model to that change and redraws the diagram. The deferred refresh
 * uses the scale that createPartControl builds.
 */
package de.obmerex.edobs.views.cache;

import de.obmerex.coobra.Change;
import de.obmerex.edobs.Dobs;
import de.obmerex.edobs.features.DobsModelContext;
import de.obmerex.edobs.model.DobsDiagram;
import de.obmerex.edobs.model.DobsUtils;
import de.obmerex.edobs.model.cache.DobsCacheDiagramModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;

public class RepositoryView extends ViewPart implements PropertyChangeListener {

	// slider for the currentChange
	private PropertyChangeListener currentChangeListener = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// The "currentChange" value is expected to be an Integer. The maximum follows the
			// model's last change, which may have grown since the model was set.
			scale.setMaximum(((DobsCacheDiagramModel) evt.getSource()).getLastChange());
			updateScaleSliderAndText(scale, (Integer) evt.getNewValue());
		}
	};

	// sends java stacktraces to console
	private PropertyChangeListener stackTraceChangeListener = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// Only Change values are forwarded; any other new value of the event is ignored.
			if (evt.getNewValue() instanceof Change) {
				Change c = (Change) evt.getNewValue();
				DobsUtils.updateJavaStackTraceConsole(c.getNewValue().toString());
			}
		}
	};

	/**
	 * The selection provider for this view. The selection of the view
	 * is the DobsCacheDiagramModel of the current Diagram.
	 */
	private ISelectionProvider selectionProvider = new ISelectionProvider() {

		// Holds the last selection passed to setSelection, and is null until the first call.
		private ISelection selection;
		// Created on the first added listener. IDENTITY mode compares listeners by reference, so
		// adding the same instance twice keeps one entry.
		private ListenerList listenerList;

		@Override
		public synchronized void addSelectionChangedListener(ISelectionChangedListener listener) {
			if (listenerList == null) {
				listenerList = new ListenerList(ListenerList.IDENTITY);
			}
			listenerList.add(listener);
		}

		@Override
		public ISelection getSelection() {
			return selection;
		}

		@Override
		public synchronized void removeSelectionChangedListener(ISelectionChangedListener listener) {
			if (listenerList != null) {
				listenerList.remove(listener);
			}
		}

		@Override
		public void setSelection(ISelection selection) {
			// Compared by reference: an equal but new selection object still fires. Since setModel
			// always builds a new StructuredSelection, each of its runs notifies listeners.
			if (this.selection != selection) {
				this.selection = selection;
				fireSelectionChanged();
			}
		}

		protected void fireSelectionChanged() {
			if (listenerList == null) {
				return;
			}
			SelectionChangedEvent event = new SelectionChangedEvent(this, selection);
			// getListeners returns an array snapshot, so a listener may remove itself while being
			// notified.
			for (Object listener : listenerList.getListeners()) {
				((ISelectionChangedListener) listener).selectionChanged(event);
			}
		}
	};

	public static final String PROPERTY_MODEL = "property_model";

	private Scale scale;
	private DobsCacheDiagramModel model;

	public DobsCacheDiagramModel getModel() {
		return model;
	}

	public void setModel(final DobsCacheDiagramModel model) {
		// The old model is read before the field changes so its listeners can be taken off it.
		// Passing the same model again removes and then re-adds the same listeners.
		DobsCacheDiagramModel oldModel = getModel();
		this.model = model;

		if (oldModel != null) {
			oldModel.removePropertyChangeListener("currentChange", currentChangeListener);
			if (oldModel.getStackTraceDataHandler() != null) {
				oldModel.getStackTraceDataHandler().removePropertyChangeListener("prop_management_change",
						stackTraceChangeListener);
			}
		}

		final StructuredSelection selection;
		if (model != null) {
			model.addPropertyChangeListener("currentChange", currentChangeListener);
			if (model.getStackTraceDataHandler() != null) {
				model.getStackTraceDataHandler().addPropertyChangeListener("prop_management_change",
						stackTraceChangeListener);
			}
			selection = new StructuredSelection(model);
		} else {
			selection = new StructuredSelection();
		}
		// Widget and selection updates are deferred to the UI thread. The runnable reads the scale
		// values from the captured model, and does nothing once the view is disposed.
		getSite().getShell().getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				if (scale.isDisposed()) {
					return;
				}
				// With no model the slider is only disabled and keeps its last maximum and
				// position.
				if (model != null) {
					scale.setMaximum(model.getLastChange());
					updateScaleSliderAndText(scale, model.getCurrentChange());
					scale.setEnabled(true);
				} else {
					scale.setEnabled(false);
				}
				// This is normally the provider installed in init, unless the site already had
				// one.
				getSite().getSelectionProvider().setSelection(selection);
			}
		});
	}

	private static void updateScaleSliderAndText(Scale scale, int newSelection) {
		scale.setSelection(newSelection);
		// The tooltip reads the value back from the Scale rather than using newSelection, so it
		// shows what the widget actually holds, as "selection / maximum".
		scale.setToolTipText("" + scale.getSelection() + " / " + scale.getMaximum());
	}

	@Override
	public void setFocus() {
		scale.setFocus();
	}

	@Override
	public void createPartControl(Composite parent) {
		parent.setLayout(new GridLayout(1, true));
		createSlider(parent);
	}

	/**
	 * Creates the slider to navigate through the change stack.
	 */
	private void createSlider(Composite parent) {
		scale = new Scale(parent, SWT.HORIZONTAL);
		scale.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Minimum 0 and increment 1 make each slider position one change index, from 0 up to the
		// model's last change.
		scale.setMinimum(0);
		scale.setIncrement(1);
		scale.setPageIncrement(5);
		// Stays disabled until setModel supplies a model.
		scale.setEnabled(false);

		Listener listener = new Listener() {
			public void handleEvent(Event event) {
				// Each slider move sends the model to the selected change index, then redraws the
				// current Dobs diagram so it shows that state.
				getModel().gotoChange(scale.getSelection());
				Dobs.get().getDobsDiagram().update();
			}
		};
		scale.addListener(SWT.Selection, listener);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if ("dobsDiagram".equals(evt.getPropertyName())) {
			DobsDiagram diag = (DobsDiagram) evt.getNewValue();
			// A null diagram and a context that is not a cache model both lead to setModel(null),
			// which disables the slider.
			DobsModelContext context = diag == null ? null : diag.getContext();
			if (context instanceof DobsCacheDiagramModel) {
				setModel((DobsCacheDiagramModel) context);
			} else {
				setModel(null);
			}
		}
	}

	@Override
	public void init(IViewSite site) throws PartInitException {
		Dobs.get().addPropertyChangeListener("dobsDiagram", this);
		// The view's own provider is installed only when the site has none, so an existing
		// provider is kept.
		if (site.getSelectionProvider() == null) {
			site.setSelectionProvider(selectionProvider);
		}
		super.init(site);
	}

	@Override
	public void dispose() {
		Dobs.get().removePropertyChangeListener("dobsDiagram", this);
		// Releases the model's listeners, so its later changes no longer reach the scale.
		setModel(null);
		// Clears the site's provider after the model is released, so nothing still reads this
		// view's selection.
		this.getSite().setSelectionProvider(null);
		super.dispose();
	}

}
