package de.obmerex.edobs.model;

import de.obmerex.edobs.EDobsPlugin;
import de.obmerex.edobs.model.cache.AbstractCacheElement;
import de.obmerex.edobs.model.cache.CacheFactory;
import de.obmerex.features.ClassHandler;
import de.obmerex.features.FieldHandler;
import de.obmerex.features.InvocationException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Shows one object of a model context with the values of its fields, kept as cache elements.
 * <p>
 * An object that stands for itself (as the objects restored from a recording do) is made with a
 * null java object: {@link #getJavaObject()} then returns this DobsJavaObject.
 */
public class DobsJavaObject extends DobsObject {

	private final Object javaObject;

	private final ClassHandler objectClass;

	private Map<String, AbstractCacheElement> attributes = new LinkedHashMap<String, AbstractCacheElement>();

	private final Set<String> aliases = new LinkedHashSet<String>();

	/**
	 * Does not add the object to the diagram; see {@link DobsDiagram#addToDisObjects(DobsObject)}.
	 */
	public DobsJavaObject(DobsDiagram dobsDiagram, Object javaObject, ClassHandler objectClass) {
		super(dobsDiagram);
		this.javaObject = javaObject;
		this.objectClass = objectClass;
	}

	public Object getJavaObject() {
		return javaObject == null ? this : javaObject;
	}

	public ClassHandler getObjectClass() {
		return objectClass;
	}

	/**
	 * "name : Type", with the aliases in brackets after the name.
	 */
	public String getText() {
		String name = aliases.isEmpty() ? getName() : getName() + " (" + String.join(", ", aliases) + ")";
		return name + " : " + objectClass.getSimpleName();
	}

	/**
	 * The field values by field name, in the order of the class's fields.
	 */
	public Map<String, AbstractCacheElement> getAttributes() {
		return Collections.unmodifiableMap(attributes);
	}

	public AbstractCacheElement getAttribute(String field) {
		return attributes.get(field);
	}

	/**
	 * Sets a field value from outside (e.g. when replaying a recording).
	 */
	public void setAttribute(String field, AbstractCacheElement value) {
		attributes.put(field, value);
		listeners.firePropertyChange(PROPERTY_CONTENT, null, this);
	}

	/**
	 * Reads all fields of the object's class. A read giving a cache element keeps it as it is; a
	 * field that cannot be read is left out.
	 */
	public void update() {
		Map<String, AbstractCacheElement> values = new LinkedHashMap<String, AbstractCacheElement>();
		for (Iterator<FieldHandler> fields = objectClass.iteratorOfFields(); fields.hasNext();) {
			FieldHandler field = fields.next();
			try {
				Object value = field.read(getJavaObject());
				values.put(field.getName(), value instanceof AbstractCacheElement ? (AbstractCacheElement) value
						: CacheFactory.cache(value));
			} catch (InvocationException e) {
				// an unreadable field shows no value
			}
		}
		attributes = values;
		listeners.firePropertyChange(PROPERTY_CONTENT, null, this);
	}

	/**
	 * Shows every object the field values reference. Hidden ones are shown again only when the
	 * "showHiddenOnExpand" preference is on. The object's own values are read again afterwards, so
	 * they name the new boxes.
	 */
	public void expand() {
		boolean showHidden = EDobsPlugin.getDefault().getPreferenceStore().getBoolean("showHiddenOnExpand");
		DobsDiagram diagram = getDobsDiagram();
		for (AbstractCacheElement value : attributes.values().toArray(new AbstractCacheElement[0])) {
			if (value == null) {
				continue;
			}
			for (Iterator<?> leafs = value.collectLeafs(); leafs.hasNext();) {
				Object leaf = leafs.next();
				DobsObject shown = diagram.getFromDisObjects(leaf);
				if (shown == null ? diagram.isShowable(leaf) : showHidden) {
					diagram.showObject(leaf);
				}
			}
		}
		update();
	}

	public boolean addToAliases(String alias) {
		boolean added = aliases.add(alias);
		listeners.firePropertyChange(PROPERTY_CONTENT, null, this);
		return added;
	}

	public Iterator<String> iteratorOfAliases() {
		return new ArrayList<String>(aliases).iterator();
	}

	public void removeAllFromAliases() {
		aliases.clear();
		listeners.firePropertyChange(PROPERTY_CONTENT, null, this);
	}
}
