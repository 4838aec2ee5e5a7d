/*
 * The feature access module asks this module by class name or by object. A claimed name gets one
 * cached class handler whose fields are made on first request. Its single constructor adds an
 * object to the model's diagram, and its field handlers read and write that object's attributes.
 * The model set through setModel decides which objects are claimed and which diagram new objects
 * join.
 */
package de.obmerex.edobs.model.cache.features;

import de.obmerex.edobs.Dobs;
import de.obmerex.edobs.features.DobsFactoryModule;
import de.obmerex.edobs.model.DobsDiagram;
import de.obmerex.edobs.model.DobsJavaObject;
import de.obmerex.edobs.model.cache.CacheFactory;
import de.obmerex.edobs.model.cache.DobsCacheDiagramModel;
import de.obmerex.features.AbstractClassHandler;
import de.obmerex.features.AbstractFeatureHandler;
import de.obmerex.features.ClassHandler;
import de.obmerex.features.ClassHandlerFactory;
import de.obmerex.features.ConstructorHandler;
import de.obmerex.features.FeatureAccessModule;
import de.obmerex.features.FieldHandler;
import de.obmerex.features.InvocationException;
import de.obmerex.features.MethodHandler;
import de.obmerex.util.EmptyIterator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Lets a repository restore its recorded objects into the diagram of a cache diagram model: each
 * created object is a DobsJavaObject of that diagram, and its fields keep their values as cache
 * elements. Classes are known by name only; their fields are made as the recording names them.
 */
public class CacheViewFactoryModule implements DobsFactoryModule, ClassHandlerFactory {

	/**
	 * Can be replaced later, but each class handler keeps the module it was built with, while
	 * field types are looked up through the current one.
	 */
	private FeatureAccessModule module;

	private DobsCacheDiagramModel model;

	/**
	 * One handler per class name, so the same name always gives the same handler, which
	 * isAssignableFrom relies on.
	 */
	private final Map<String, CacheClassHandler> classHandlers = new HashMap<String, CacheClassHandler>();

	public CacheViewFactoryModule(FeatureAccessModule module) {
		this.module = module;
	}

	public void setModule(FeatureAccessModule module) {
		this.module = module;
	}

	public void setModel(DobsCacheDiagramModel model) {
		this.model = model;
	}

	/**
	 * Every class of the recording is the model's. The platform's classes (java.*) stay with the
	 * other modules, since the browser asks for java.util.Iterator and the like to look into values.
	 */
	public ClassHandlerFactory getClassHandlerFactory(String className) {
		// A prefix test only: "javax.swing.JList" does not start with "java." and is claimed.
		return !className.startsWith("java.") ? this : null;
	}

	/**
	 * Answers the objects of the model's diagram.
	 */
	public ClassHandlerFactory getClassHandlerFactory(Object object) {
		// Objects of another model's diagram, and all values that are not DobsJavaObjects, are
		// left to the other modules.
		return (object instanceof DobsJavaObject
				&& ((DobsJavaObject) object).getDobsDiagram().getContext() == model) ? this : null;
	}

	public ClassHandler getClassHandler(Object object) throws ClassNotFoundException {
		// The handler the object was created with, which need not come from this module's map.
		return ((DobsJavaObject) object).getObjectClass();
	}

	public ClassHandler getClassHandler(String className) throws ClassNotFoundException {
		CacheClassHandler handler = classHandlers.get(className);
		if (handler == null) {
			handler = new CacheClassHandler(className);
			classHandlers.put(className, handler);
		}
		return handler;
	}

	private class CacheClassHandler extends AbstractClassHandler {

		private final String name;

		/**
		 * Fields in the order they were first asked for.
		 */
		private final Map<String, CacheFieldHandler> fields = new LinkedHashMap<String, CacheFieldHandler>();

		CacheClassHandler(String name) {
			super(module);
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public MethodHandler getMethod(String name, String... parameterTypes) throws NoSuchMethodException {
			// Recorded classes have no callable methods.
			throw new NoSuchMethodException(MethodSignature.toString(name, parameterTypes));
		}

		public FieldHandler getField(String name) {
			// Never throws: an unknown name makes a new field, which from then on shows in
			// iteratorOfFields.
			CacheFieldHandler field = fields.get(name);
			if (field == null) {
				field = new CacheFieldHandler(this, name);
				fields.put(name, field);
			}
			return field;
		}

		public Iterator<ConstructorHandler> iteratorOfConstructors() {
			// One no-argument constructor, made anew on each call.
			return Collections.<ConstructorHandler> singleton(new CacheConstructorHandler(this)).iterator();
		}

		public Iterator<FieldHandler> iteratorOfFields() {
			// Lists only the fields asked for so far, copied so that fields added during iteration
			// do not disturb it.
			return new ArrayList<FieldHandler>(fields.values()).iterator();
		}

		public boolean isAssignableFrom(ClassHandler other) {
			// Identity only: no inheritance between recorded classes is known, so a class is
			// assignable only from itself.
			return other == this;
		}
	}

	private class CacheConstructorHandler extends AbstractFeatureHandler implements ConstructorHandler {

		CacheConstructorHandler(ClassHandler classHandler) {
			super(classHandler, classHandler.getSimpleName());
		}

		/**
		 * Adds a new object of the class to the model's diagram.
		 */
		public Object newInstance(Object... arguments) {
			// Arguments are ignored; the model's diagram is fetched or created on each call.
			DobsDiagram diagram = Dobs.get().getOrNewFromDiagrams(model);
			DobsJavaObject object = new DobsJavaObject(diagram, null, getClassHandler());
			// Registers the object with the diagram before returning it.
			diagram.addToDisObjects(object);
			return object;
		}

		public ClassHandler getType() {
			return getClassHandler();
		}

		public Visibility getVisibility() {
			return Visibility.PUBLIC;
		}

		public boolean isStatic() {
			return false;
		}

		public Iterator<ClassHandler> iteratorOfParameterTypes() {
			return EmptyIterator.get();
		}

		public int sizeOfParameterTypes() {
			return 0;
		}

		public String[] getParameterTypes() {
			return new String[0];
		}

		public Iterator<String> iteratorOfParameterNames() {
			return EmptyIterator.get();
		}

		public String getSignature() {
			return AbstractClassHandler.MethodSignature.toString(getName(), getParameterTypes());
		}
	}

	private class CacheFieldHandler extends AbstractFeatureHandler implements FieldHandler {

		CacheFieldHandler(ClassHandler classHandler, String name) {
			super(classHandler, name);
		}

		public Object read(Object instance) {
			// Reads the attribute stored under the field name.
			return ((DobsJavaObject) instance).getAttribute(getName());
		}

		/**
		 * Key and oldValue are ignored; the new value is stored as the cache element CacheFactory
		 * makes from it.
		 */
		public void alter(Object instance, Object key, Object oldValue, Object newValue) {
			((DobsJavaObject) instance).setAttribute(getName(), CacheFactory.cache(newValue));
		}

		/**
		 * The recording does not tell the declared type.
		 */
		public ClassHandler getType() {
			try {
				// Resolved through the feature access module; as a "java." name, it is never
				// claimed by this module, so another module answers.
				return module.getClassHandler("java.lang.Object");
			} catch (ClassNotFoundException e) {
				throw new InvocationException(e);
			}
		}

		public Visibility getVisibility() {
			return Visibility.PUBLIC;
		}

		public boolean isStatic() {
			return false;
		}
	}
}
