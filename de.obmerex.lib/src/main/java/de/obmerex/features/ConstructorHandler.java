package de.obmerex.features;

public interface ConstructorHandler extends ParameterizedFeatureHandler {

	/**
	 * @throws InvocationException if the constructor throws or cannot be called
	 */
	public Object newInstance(Object... arguments);
}
