/*
 * Answers every loadable class name and every non-null object. Classes are loaded without running
 * their initializers, and one handler is kept per Class, so handlers can be compared by identity.
 * Array classes get the array handler, and every handler gets the feature access module given at
 * construction.
 */
package de.obmerex.features.reflect;

import de.obmerex.features.ClassHandler;
import de.obmerex.features.ClassHandlerFactory;
import de.obmerex.features.FactoryModule;
import de.obmerex.features.FeatureAccessModule;

import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.Map;

/**
 * The default factory module: class handlers by reflection on the classes this VM can load.
 */
public class ReflectionFactoryModule implements FactoryModule, ClassHandlerFactory {

	/**
	 * Class.forName cannot load names such as "int", so they are looked up here by the name
	 * Class.getName gives.
	 */
	private static final Map<String, Class<?>> PRIMITIVES = new HashMap<String, Class<?>>();
	static {
		for (Class<?> c : new Class<?>[] { boolean.class, byte.class, char.class, short.class, int.class,
				long.class, float.class, double.class, void.class }) {
			PRIMITIVES.put(c.getName(), c);
		}
	}

	private final FeatureAccessModule featureAccessModule;

	private final Map<Class<?>, ReflectionClassHandler> handlers = new HashMap<Class<?>, ReflectionClassHandler>();

	public ReflectionFactoryModule(FeatureAccessModule featureAccessModule) {
		this.featureAccessModule = featureAccessModule;
	}

	public ClassHandlerFactory getClassHandlerFactory(String className) {
		try {
			// Loads the class only to test it; getClassHandler then loads it again.
			loadClass(className);
			return this;
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	public ClassHandlerFactory getClassHandlerFactory(Object object) {
		return object == null ? null : this;
	}

	public ClassHandler getClassHandler(Object object) throws ClassNotFoundException {
		// The feature access module never calls this with null, since the factory check turns null
		// away first.
		return getClassHandler(object.getClass());
	}

	public ClassHandler getClassHandler(String className) throws ClassNotFoundException {
		return getClassHandler(loadClass(className));
	}

	/**
	 * Synchronized, so concurrent first requests for one class share a single handler.
	 */
	public synchronized ReflectionClassHandler getClassHandler(Class<?> cls) {
		ReflectionClassHandler handler = handlers.get(cls);
		if (handler == null) {
			handler = cls.isArray() ? new ReflectionArrayHandler(this, cls) : new ReflectionClassHandler(this, cls);
			handlers.put(cls, handler);
		}
		return handler;
	}

	public FeatureAccessModule getFeatureAccessModule() {
		return featureAccessModule;
	}

	/**
	 * Loads by the qualified name; primitives and "void" by their names, arrays as "type[]" or in
	 * the JVM form.
	 */
	public Class<?> loadClass(String className) throws ClassNotFoundException {
		Class<?> primitive = PRIMITIVES.get(className);
		if (primitive != null) {
			return primitive;
		}
		if (className.endsWith("[]")) {
			// Strips one pair of brackets and recurses: "int[][]" loads "int[]", which loads
			// "int", and each level's array class comes from an empty instance.
			return Array.newInstance(loadClass(className.substring(0, className.length() - 2)), 0).getClass();
		}
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader != null) {
			try {
				// Passing false keeps static initializers from running on load.
				return Class.forName(className, false, loader);
			} catch (ClassNotFoundException e) {
				// fall back to our own loader
			} catch (LinkageError e) {
				// fall back to our own loader
			}
		}
		try {
			// If the class is not found here, the ClassNotFoundException reaches the caller; a
			// linkage error becomes one, with the error as cause.
			return Class.forName(className, false, ReflectionFactoryModule.class.getClassLoader());
		} catch (LinkageError e) {
			throw new ClassNotFoundException(className, e);
		}
	}
}
