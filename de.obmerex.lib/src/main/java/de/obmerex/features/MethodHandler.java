package de.obmerex.features;

public interface MethodHandler extends ParameterizedFeatureHandler {

	/**
	 * Invokes the method on the instance (null for static methods).
	 * 
	 * @throws InvocationException if the method throws or cannot be called
	 */
	public Object invoke(Object instance, Object... arguments);
}
