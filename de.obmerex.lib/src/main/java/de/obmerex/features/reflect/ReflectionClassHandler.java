/*
 * Resolves the fields, methods and constructors of a loaded class through Java reflection and
 * wraps each in a handler that points back to this class handler and its factory module. Lookups
 * walk the superclass chain, and method lookups also walk the interfaces. Each call makes new
 * feature handlers; only the class handlers are cached, by the factory module. Parameter types are
 * matched by type name, the same form that getParameterTypes returns.
 */
package de.obmerex.features.reflect;

import de.obmerex.features.AbstractClassHandler;
import de.obmerex.features.ClassHandler;
import de.obmerex.features.ConstructorHandler;
import de.obmerex.features.FieldHandler;
import de.obmerex.features.MethodHandler;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A class handler for a class of this VM.
 */
public class ReflectionClassHandler extends AbstractClassHandler {

	private final ReflectionFactoryModule module;

	private final Class<?> cls;

	public ReflectionClassHandler(ReflectionFactoryModule module, Class<?> cls) {
		super(module.getFeatureAccessModule());
		this.module = module;
		this.cls = cls;
	}

	ReflectionFactoryModule getModule() {
		return module;
	}

	public String getName() {
		return cls.getTypeName();
	}

	/**
	 * Looks through the class, its superclasses and interfaces; prefers a method that can be made
	 * accessible (a public method of a private JDK class is called through its interface).
	 */
	public MethodHandler getMethod(String name, String... parameterTypes) throws NoSuchMethodException {
		// Insertion order is search order, and an interface reached by several paths is searched
		// once.
		Set<Class<?>> types = new LinkedHashSet<Class<?>>();
		collectTypes(cls, types);
		Method found = null;
		for (Class<?> type : types) {
			for (Method method : type.getDeclaredMethods()) {
				// Names come from getTypeName, so callers pass "int[]" or "java.lang.String[]",
				// not "[I"; an empty parameter list matches only a no-argument method.
				if (method.getName().equals(name) && Arrays.equals(typeNames(method.getParameterTypes()), parameterTypes)) {
					if (method.trySetAccessible()) {
						return new ReflectionMethodHandler(this, method);
					}
					// The first match that could not be made accessible is kept as a fallback;
					// invoking it later may fail with an InvocationException.
					if (found == null) {
						found = method;
					}
				}
			}
		}
		if (found == null) {
			throw new NoSuchMethodException(MethodSignature.toString(name, parameterTypes));
		}
		return new ReflectionMethodHandler(this, found);
	}

	private static void collectTypes(Class<?> type, Set<Class<?>> types) {
		// The class and its superclasses go in first, then their interfaces, so classes are
		// searched before interfaces.
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			types.add(c);
		}
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			for (Class<?> i : c.getInterfaces()) {
				// Recursing adds the interface itself and then its superinterfaces.
				collectTypes(i, types);
			}
		}
	}

	static String[] typeNames(Class<?>[] types) {
		String[] names = new String[types.length];
		for (int i = 0; i < types.length; i++) {
			names[i] = types[i].getTypeName();
		}
		return names;
	}

	public FieldHandler getField(String name) throws NoSuchFieldException {
		// Only the superclass chain is searched, nearest class first, so a field hides one of the
		// same name above it; static fields are found too.
		for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (field.getName().equals(name)) {
					// The result is ignored; a field that stays inaccessible fails only when it is
					// read or altered.
					field.trySetAccessible();
					// An inherited field's handler also belongs to this class handler, so it
					// prints as this class's name plus the field name.
					return new ReflectionFieldHandler(this, field);
				}
			}
		}
		throw new NoSuchFieldException(name);
	}

	public Iterator<ConstructorHandler> iteratorOfConstructors() {
		List<ConstructorHandler> result = new ArrayList<ConstructorHandler>();
		for (Constructor<?> constructor : cls.getDeclaredConstructors()) {
			constructor.trySetAccessible();
			result.add(new ReflectionConstructorHandler(this, constructor));
		}
		return result.iterator();
	}

	public Iterator<FieldHandler> iteratorOfFields() {
		List<FieldHandler> result = new ArrayList<FieldHandler>();
		for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
			List<FieldHandler> declared = new ArrayList<FieldHandler>();
			for (Field field : c.getDeclaredFields()) {
				if (!Modifier.isStatic(field.getModifiers())) {
					field.trySetAccessible();
					declared.add(new ReflectionFieldHandler(this, field));
				}
			}
			// Each superclass's fields go in front, so for B extends A the list holds A's fields,
			// then B's; order within a class is whatever getDeclaredFields reports.
			result.addAll(0, declared);
		}
		return result.iterator();
	}

	public boolean isAssignableFrom(ClassHandler other) {
		// A handler of another kind is never assignable, even if it has the same name.
		return other instanceof ReflectionClassHandler
				&& cls.isAssignableFrom(((ReflectionClassHandler) other).cls);
	}
}
