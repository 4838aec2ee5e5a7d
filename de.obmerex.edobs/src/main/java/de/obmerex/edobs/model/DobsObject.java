package de.obmerex.edobs.model;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.eclipse.draw2d.geometry.Point;

/**
 * A box in a diagram. Hidden objects stay in their diagram with displayed false.
 */
public abstract class DobsObject {

	public static final String PROPERTY_DISPLAYED = "displayed";

	public static final String PROPERTY_LOCATION = "location";

	public static final String PROPERTY_NAME = "name";

	/**
	 * Fired after the shown values of the object changed (update, aliases, values set from outside).
	 */
	public static final String PROPERTY_CONTENT = "content";

	protected final PropertyChangeSupport listeners = new PropertyChangeSupport(this);

	private final DobsDiagram dobsDiagram;

	private boolean displayed = true;

	private Point location;

	private String name;

	protected DobsObject(DobsDiagram dobsDiagram) {
		this.dobsDiagram = dobsDiagram;
	}

	public DobsDiagram getDobsDiagram() {
		return dobsDiagram;
	}

	public boolean isDisplayed() {
		return displayed;
	}

	public void setDisplayed(boolean displayed) {
		boolean oldValue = this.displayed;
		this.displayed = displayed;
		listeners.firePropertyChange(PROPERTY_DISPLAYED, oldValue, displayed);
	}

	public Point getLocation() {
		return location;
	}

	public void setLocation(Point location) {
		Point oldValue = this.location;
		this.location = location;
		listeners.firePropertyChange(PROPERTY_LOCATION, oldValue, location);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		String oldValue = this.name;
		this.name = name;
		listeners.firePropertyChange(PROPERTY_NAME, oldValue, name);
	}

	/**
	 * The head line of the box.
	 */
	public abstract String getText();

	/**
	 * Re-reads what the box shows.
	 */
	public abstract void update();

	/**
	 * Shows the objects this one references.
	 */
	public abstract void expand();

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		listeners.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		listeners.removePropertyChangeListener(listener);
	}

	@Override
	public String toString() {
		return getText();
	}
}
