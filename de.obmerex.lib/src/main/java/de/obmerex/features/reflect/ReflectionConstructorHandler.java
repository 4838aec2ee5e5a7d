/*
 * Creates instances through a reflected constructor, named by the class's simple name so that
 * signatures read like "ArrayList(int)".
 */
package de.obmerex.features.reflect;

import de.obmerex.features.ClassHandler;
import de.obmerex.features.ConstructorHandler;
import de.obmerex.features.InvocationException;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class ReflectionConstructorHandler extends ReflectionParameterizedFeatureHandler implements ConstructorHandler {

	private final Constructor<?> constructor;

	public ReflectionConstructorHandler(ReflectionClassHandler classHandler, Constructor<?> constructor) {
		super(classHandler, classHandler.getSimpleName(), constructor);
		this.constructor = constructor;
	}

	public ClassHandler getType() {
		return getClassHandler();
	}

	public Object newInstance(Object... arguments) {
		try {
			return constructor.newInstance(arguments);
		} catch (InvocationTargetException e) {
			// Passes on the exception the constructor itself threw; access, argument and
			// instantiation failures are wrapped as they are.
			throw new InvocationException(e.getCause());
		} catch (Exception e) {
			throw new InvocationException(e);
		}
	}
}
