package de.obmerex.edobs.flipbook;

import de.obmerex.coobra.Change;
import de.obmerex.coobra.ManagementDataHandler;
import de.obmerex.coobra.Repository;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Receives the stack traces recorded with the changes and passes each one on to its listeners
 * while the repository restores, undoes or redoes.
 */
public class StackTraceDataHandler implements ManagementDataHandler {

	public static final String PROPERTY_MANAGEMENT_CHANGE = "prop_management_change";

	private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);

	/**
	 * Fires {@link #PROPERTY_MANAGEMENT_CHANGE} with the management change as new value.
	 */
	public void handle(Change change, Repository.RepositoryListener.EventType type) {
		pcs.firePropertyChange(PROPERTY_MANAGEMENT_CHANGE, null, change);
	}

	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		pcs.addPropertyChangeListener(propertyName, listener);
	}

	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		pcs.removePropertyChangeListener(propertyName, listener);
	}
}
