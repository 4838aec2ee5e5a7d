/*
 * Both lookups take the same path: the registered modules are asked in list order, the first one
 * that returns a factory makes the handler, and the default module is asked last, where a null
 * answer ends in a ClassNotFoundException.
 */
package de.obmerex.features;

import de.obmerex.features.reflect.ReflectionFactoryModule;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands out class handlers: the factory modules are asked in order, and the default factory
 * module (reflection on the classes of this VM) answers what none of them takes.
 */
public class FeatureAccessModule {

	/**
	 * List order is priority: an earlier module shadows later ones and the default for the names
	 * or objects it claims.
	 */
	private final List<FactoryModule> factoryModules = new ArrayList<FactoryModule>();

	private FactoryModule defaultFactoryModule = new ReflectionFactoryModule(this);

	public List<FactoryModule> getFactoryModules() {
		return factoryModules;
	}

	public FactoryModule getDefaultFactoryModule() {
		return defaultFactoryModule;
	}

	public void setDefaultFactoryModule(FactoryModule defaultFactoryModule) {
		this.defaultFactoryModule = defaultFactoryModule;
	}

	public ClassHandler getClassHandler(String className) throws ClassNotFoundException {
		// Iterates over a copy, so a module added or removed during a lookup does not upset the
		// loop.
		for (FactoryModule module : new ArrayList<FactoryModule>(factoryModules)) {
			ClassHandlerFactory factory = module.getClassHandlerFactory(className);
			if (factory != null) {
				return factory.getClassHandler(className);
			}
		}
		ClassHandlerFactory factory = defaultFactoryModule.getClassHandlerFactory(className);
		if (factory == null) {
			throw new ClassNotFoundException(className);
		}
		return factory.getClassHandler(className);
	}

	public ClassHandler getClassHandler(Object object) throws ClassNotFoundException {
		for (FactoryModule module : new ArrayList<FactoryModule>(factoryModules)) {
			ClassHandlerFactory factory = module.getClassHandlerFactory(object);
			if (factory != null) {
				return factory.getClassHandler(object);
			}
		}
		ClassHandlerFactory factory = defaultFactoryModule.getClassHandlerFactory(object);
		// With the reflection default, a null object gets no factory and ends here as
		// ClassNotFoundException("null").
		if (factory == null) {
			throw new ClassNotFoundException(String.valueOf(object));
		}
		return factory.getClassHandler(object);
	}
}
