package de.obmerex.edobs.model;

import de.obmerex.edobs.Dobs;
import de.obmerex.edobs.features.DobsModelContext;
import de.obmerex.edobs.model.cache.AbstractCacheElement;
import de.obmerex.features.ClassHandler;
import de.obmerex.features.InvocationException;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeListenerProxy;
import java.beans.PropertyChangeSupport;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.swt.graphics.Color;

/**
 * The objects of one model context that the browser knows, shown or hidden.
 */
public class DobsDiagram {

	public static final String PROPERTY_DIS_OBJECTS = "disObjects";

	/**
	 * Fired after {@link #update()} re-read all objects.
	 */
	public static final String PROPERTY_UPDATE = "update";

	public static final String PROPERTY_REMOVE_YOU = "removeYou";

	public static final String PROPERTY_SHOWN_TRANSPARENT = "shownTransparent";

	public static final String PROPERTY_COLOR = "color";

	/**
	 * Types whose instances are shown as values in the boxes, never as boxes of their own.
	 */
	private static final Set<String> VALUE_TYPES = new HashSet<String>(Arrays.asList("java.lang.String",
			"java.lang.Boolean", "java.lang.Character", "java.lang.Byte", "java.lang.Short", "java.lang.Integer",
			"java.lang.Long", "java.lang.Float", "java.lang.Double", "java.lang.Void"));

	private final PropertyChangeSupport listeners = new PropertyChangeSupport(this);

	private final Dobs dobs;

	private final DobsModelContext context;

	private final List<DobsObject> disObjects = new CopyOnWriteArrayList<DobsObject>();

	private int objectCount;

	private boolean shownTransparent;

	private Color color;

	public DobsDiagram(Dobs dobs, DobsModelContext context) {
		this.dobs = dobs;
		this.context = context;
	}

	public DobsModelContext getContext() {
		return context;
	}

	public String getName() {
		return context.getName();
	}

	public Iterator<DobsObject> iteratorOfDisObjects() {
		return disObjects.iterator();
	}

	/**
	 * Adds the object, naming ("o1", "o2", ...) and placing it when it has no name or location yet.
	 */
	public boolean addToDisObjects(DobsObject object) {
		if (disObjects.contains(object)) {
			return false;
		}
		objectCount++;
		if (object.getName() == null) {
			object.setName("o" + objectCount);
		}
		if (object.getLocation() == null) {
			object.setLocation(new Point(20 + (objectCount - 1) % 4 * 220, 20 + (objectCount - 1) / 4 * 160));
		}
		disObjects.add(object);
		listeners.firePropertyChange(PROPERTY_DIS_OBJECTS, null, object);
		return true;
	}

	/**
	 * The object of this diagram for a model object (compared by identity, then by equals); an
	 * object made without a java object stands for itself.
	 */
	public DobsObject getFromDisObjects(Object javaObject) {
		for (DobsObject object : disObjects) {
			if (object instanceof DobsJavaObject) {
				Object key = ((DobsJavaObject) object).getJavaObject();
				if (key == javaObject || key != null && key.equals(javaObject)) {
					return object;
				}
			}
		}
		return null;
	}

	/**
	 * Shows the model object: its known box is displayed again, else a new box is made, read and
	 * added.
	 * 
	 * @throws InvocationException when the context has no class for the object
	 */
	public DobsObject showObject(Object javaObject) {
		DobsObject object = getFromDisObjects(javaObject);
		if (object == null) {
			try {
				ClassHandler objectClass = context.getFeatureAccessModule().getClassHandler(javaObject);
				object = new DobsJavaObject(this, javaObject, objectClass);
			} catch (ClassNotFoundException e) {
				throw new InvocationException(e);
			}
			object.update();
			addToDisObjects(object);
		}
		object.setDisplayed(true);
		return object;
	}

	/**
	 * True when the value gets a box of its own: it is no null, no primitive and no string or
	 * wrapper.
	 */
	boolean isShowable(Object value) {
		if (value == null) {
			return false;
		}
		try {
			String type = context.getFeatureAccessModule().getClassHandler(value).getName();
			return type.indexOf('.') >= 0 && !VALUE_TYPES.contains(type);
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	/**
	 * Re-reads all objects.
	 */
	public void update() {
		for (DobsObject object : disObjects) {
			object.update();
		}
		listeners.firePropertyChange(PROPERTY_UPDATE, null, this);
	}

	/**
	 * The references between displayed objects, one per field and target.
	 */
	public Iterator<DobsLink> iteratorOfLinks() {
		Set<DobsLink> links = new LinkedHashSet<DobsLink>();
		for (DobsObject source : disObjects) {
			if (source.isDisplayed() && source instanceof DobsJavaObject) {
				for (Map.Entry<String, AbstractCacheElement> attribute : ((DobsJavaObject) source).getAttributes().entrySet()) {
					if (attribute.getValue() != null) {
						for (Iterator<?> leafs = attribute.getValue().collectLeafs(); leafs.hasNext();) {
							Object leaf = leafs.next();
							DobsObject target = leaf == null ? null : getFromDisObjects(leaf);
							if (target != null && target.isDisplayed()) {
								links.add(new DobsLink(source, target, attribute.getKey()));
							}
						}
					}
				}
			}
		}
		return links.iterator();
	}

	/**
	 * While true the diagram shows objects without an alias transparent.
	 */
	public boolean isShownTransparent() {
		return shownTransparent;
	}

	public void setShownTransparent(boolean shownTransparent) {
		boolean oldValue = this.shownTransparent;
		this.shownTransparent = shownTransparent;
		listeners.firePropertyChange(PROPERTY_SHOWN_TRANSPARENT, oldValue, shownTransparent);
	}

	/**
	 * The background of the diagram; null for the default.
	 */
	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		Color oldValue = this.color;
		this.color = color;
		listeners.firePropertyChange(PROPERTY_COLOR, oldValue, color);
	}

	/**
	 * Tells the listeners that the diagram goes, then removes it from the browser.
	 */
	public void removeYou() {
		listeners.firePropertyChange(PROPERTY_REMOVE_YOU, this, null);
		dobs.removeFromDiagrams(this);
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		listeners.addPropertyChangeListener(listener);
	}

	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		listeners.addPropertyChangeListener(propertyName, listener);
	}

	/**
	 * Removes the listener under every property name it was added with.
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		for (PropertyChangeListener added : listeners.getPropertyChangeListeners()) {
			if (added == listener || added instanceof PropertyChangeListenerProxy
					&& ((PropertyChangeListenerProxy) added).getListener() == listener) {
				listeners.removePropertyChangeListener(added);
			}
		}
	}

	@Override
	public String toString() {
		return getName();
	}
}
