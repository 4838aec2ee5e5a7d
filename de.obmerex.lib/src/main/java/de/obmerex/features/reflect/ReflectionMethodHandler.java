/*
 * Calls one reflected method and reports its return type and visibility; the visibility mapping is
 * shared with the field and parameterized handlers.
 */
package de.obmerex.features.reflect;

import de.obmerex.features.ClassHandler;
import de.obmerex.features.FeatureHandler;
import de.obmerex.features.InvocationException;
import de.obmerex.features.MethodHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class ReflectionMethodHandler extends ReflectionParameterizedFeatureHandler implements MethodHandler {

	private final Method method;

	public ReflectionMethodHandler(ReflectionClassHandler classHandler, Method method) {
		super(classHandler, method.getName(), method);
		this.method = method;
	}

	public ClassHandler getType() {
		// A void method yields the handler for void.class, which the factory module caches like
		// any other class.
		return module().getClassHandler(method.getReturnType());
	}

	public Object invoke(Object instance, Object... arguments) {
		try {
			return method.invoke(instance, arguments);
		} catch (InvocationTargetException e) {
			// The method's own exception becomes the cause, without the reflection wrapper.
			throw new InvocationException(e.getCause());
		} catch (Exception e) {
			throw new InvocationException(e);
		}
	}

	static FeatureHandler.Visibility visibility(int modifiers) {
		if (Modifier.isPublic(modifiers)) {
			return Visibility.PUBLIC;
		}
		if (Modifier.isProtected(modifiers)) {
			return Visibility.PROTECTED;
		}
		// No access modifier at all means package visibility.
		return Modifier.isPrivate(modifiers) ? Visibility.PRIVATE : Visibility.PACKAGE;
	}
}
