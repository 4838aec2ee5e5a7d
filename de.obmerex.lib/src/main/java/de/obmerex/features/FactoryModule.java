package de.obmerex.features;

/**
 * Chooses the class handler factory for a class name or an object; null means "not mine".
 */
public interface FactoryModule {

	public ClassHandlerFactory getClassHandlerFactory(String className);

	public ClassHandlerFactory getClassHandlerFactory(Object object);
}
