/*
 * Base for flipbook step actions that keep their enablement in step with the shown diagram. Each
 * instance listens for diagram switches on Dobs. When the new diagram's context is a cache model,
 * the action observes that model's boundary property, named by getPropertyName: reaching the
 * boundary disables the action and leaving it enables it again. Subclasses supply the boundary
 * test, the property name and the step itself. run performs the step and then redraws the current
 * diagram.
 */
package de.obmerex.edobs.actions.flipbook;

import de.obmerex.edobs.Dobs;
import de.obmerex.edobs.model.DobsDiagram;
import de.obmerex.edobs.model.cache.DobsCacheDiagramModel;
import de.uni_paderborn.commons4eclipse.actions.ActionDelegate2;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public abstract class AbstractChangeAction extends ActionDelegate2 implements IViewActionDelegate {

	public AbstractChangeAction() {
		// A diagram whose context is not a cache model, or no diagram at all, detaches the action
		// from any model and disables it.
		Dobs.get().addPropertyChangeListener("dobsDiagram", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				if ("dobsDiagram".equals(evt.getPropertyName())) {
					DobsDiagram diag = (DobsDiagram) evt.getNewValue();
					Object context = (diag == null) ? null : diag.getContext();
					if (context instanceof DobsCacheDiagramModel) {
						setModel((DobsCacheDiagramModel) context);
					} else {
						setModel(null);
					}
				}
			}
		});
	}

	private final class EnabledListener implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent evt) {
			// The model fires true when it reaches the boundary and false when it leaves it, so a
			// true value disables the action.
			if (evt.getNewValue().equals(true)) {
				getAction().setEnabled(false);
			} else {
				getAction().setEnabled(true);
			}
		}
	}

	/**
	 * @uml.property  name="model"
	 */
	private DobsCacheDiagramModel model = null;

	/**
	 * Get the value of model.
	 * 
	 * @return value of model.
	 * @uml.property name="model"
	 */
	protected DobsCacheDiagramModel getModel() {
		return model;
	}

	/**
	 * @uml.property  name="enabledListener"
	 * @uml.associationEnd  
	 */
	private PropertyChangeListener enabledListener = new EnabledListener();

	/**
	 * Set the value of model.
	 * 
	 * @param model the model to observe, or null.
	 * @uml.property name="model"
	 */
	private void setModel(DobsCacheDiagramModel model) {
		// Detach from the previous model first, so that a model which is no longer shown cannot
		// toggle this action.
		if (this.model != null) {
			this.model.removePropertyChangeListener(getPropertyName(), enabledListener);
		}
		this.model = model;
		if (model != null) {
			model.addPropertyChangeListener(getPropertyName(), enabledListener);
			// The initial state comes from the boundary test, because the listener only reacts to
			// later changes.
			getAction().setEnabled(!isAtBoundary());
		} else {
			getAction().setEnabled(false);
		}
	}

	protected abstract boolean isAtBoundary();

	protected abstract String getPropertyName();

	protected abstract void execute();

	public void run(IAction action) {
		// Without a model there is nothing to step through, so the click is ignored.
		if (getModel() != null) {
			execute();
			// Redraw after the step so the diagram shows the repository's new state.
			Dobs.get().getDobsDiagram().update();
		}
	}

	public void init(IViewPart view) {
	}

}
