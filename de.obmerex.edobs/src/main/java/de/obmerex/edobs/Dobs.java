package de.obmerex.edobs;

import de.obmerex.edobs.features.DobsModelContext;
import de.obmerex.edobs.features.ObjectTranslator;
import de.obmerex.edobs.model.DobsDiagram;
import de.obmerex.edobs.model.DobsObject;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The object browser: one diagram per model context, one of them the current diagram.
 */
public class Dobs {

	public static final String PROPERTY_DOBS_DIAGRAM = "dobsDiagram";

	private final PropertyChangeSupport listeners = new PropertyChangeSupport(this);

	private final Map<DobsModelContext, DobsDiagram> diagrams = new LinkedHashMap<DobsModelContext, DobsDiagram>();

	private final List<ObjectTranslator> objectTranslators = new ArrayList<ObjectTranslator>();

	private final Set<String> classFilter = new LinkedHashSet<String>();

	private final Set<String> classSearchPath = new LinkedHashSet<String>();

	/**
	 * Never null: the diagram of the default model context (the local objects) until another one
	 * is browsed, and again whenever the current diagram is removed.
	 */
	private DobsDiagram dobsDiagram = getDefaultDiagram();

	public static Dobs get() {
		return EDobsPlugin.getDefault().getDobs();
	}

	public DobsDiagram getDobsDiagram() {
		return dobsDiagram;
	}

	public void setDobsDiagram(DobsDiagram dobsDiagram) {
		DobsDiagram oldValue = this.dobsDiagram;
		this.dobsDiagram = dobsDiagram;
		listeners.firePropertyChange(PROPERTY_DOBS_DIAGRAM, oldValue, dobsDiagram);
	}

	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		listeners.addPropertyChangeListener(propertyName, listener);
	}

	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		listeners.removePropertyChangeListener(propertyName, listener);
	}

	public DobsDiagram getFromDiagrams(DobsModelContext context) {
		return diagrams.get(context);
	}

	public DobsDiagram getOrNewFromDiagrams(DobsModelContext context) {
		DobsDiagram diagram = diagrams.get(context);
		if (diagram == null) {
			diagram = new DobsDiagram(this, context);
			diagrams.put(context, diagram);
		}
		return diagram;
	}

	private DobsDiagram getDefaultDiagram() {
		return getOrNewFromDiagrams(EDobsPlugin.getDefaultContextManager().getDefaultModelContext());
	}

	/**
	 * Called by {@link DobsDiagram#removeYou()}; a removed current diagram leaves the default
	 * diagram current.
	 */
	public void removeFromDiagrams(DobsDiagram diagram) {
		diagrams.remove(diagram.getContext());
		if (dobsDiagram == diagram) {
			setDobsDiagram(getDefaultDiagram());
		}
	}

	/**
	 * Translators are applied in order to every object handed to {@link #browseObject(Object)}
	 * and {@link #adjustObject(Object)}.
	 */
	public List<ObjectTranslator> getObjectTranslators() {
		return objectTranslators;
	}

	private Object translate(Object object) {
		for (ObjectTranslator translator : objectTranslators) {
			object = translator.translateObject(object);
		}
		return object;
	}

	/**
	 * Makes the diagram of the object's model context (created on demand) the current one, shows the
	 * object there and returns the objects now showing it.
	 */
	public Set<DobsObject> browseObject(Object object) {
		object = translate(object);
		DobsModelContext context = EDobsPlugin.getDefaultContextManager().getModelContext(object);
		DobsDiagram diagram = getOrNewFromDiagrams(context);
		setDobsDiagram(diagram);
		return Collections.singleton(diagram.showObject(object));
	}

	/**
	 * Re-reads the objects showing the given object in all diagrams.
	 */
	public void adjustObject(Object object) {
		object = translate(object);
		for (DobsDiagram diagram : new ArrayList<DobsDiagram>(diagrams.values())) {
			DobsObject shown = diagram.getFromDisObjects(object);
			if (shown != null) {
				shown.update();
			}
		}
	}

	/**
	 * Class filters are patterns of qualified class names: '*' stands for any part of a name
	 * without dots, '**' for any part with dots.
	 */
	public boolean addToClassFilter(String filter) {
		return classFilter.add(filter);
	}

	public int sizeOfClassFilter() {
		return classFilter.size();
	}

	public Iterator<String> iteratorOfClassFilter() {
		return new ArrayList<String>(classFilter).iterator();
	}

	/**
	 * Folders and jars whose classes the class chooser offers besides the class path.
	 */
	public boolean addToClassSearchPath(String entry) {
		return classSearchPath.add(entry);
	}

	public Iterator<String> iteratorOfClassSearchPath() {
		return new ArrayList<String>(classSearchPath).iterator();
	}
}
