/*
 * Common base of the reflection method and constructor handlers: it reads parameter types, count,
 * names, modifiers and the signature from the shared Executable. Parameter types become class
 * handlers through the factory module of the declaring class handler.
 */
package de.obmerex.features.reflect;

import de.obmerex.features.AbstractClassHandler;
import de.obmerex.features.AbstractFeatureHandler;
import de.obmerex.features.ClassHandler;
import de.obmerex.features.ParameterizedFeatureHandler;

import java.lang.reflect.Executable;
import java.lang.reflect.Modifier;
import java.lang.reflect.Parameter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The parameter list of a method or constructor.
 */
public abstract class ReflectionParameterizedFeatureHandler extends AbstractFeatureHandler implements
		ParameterizedFeatureHandler {

	private final Executable executable;

	protected ReflectionParameterizedFeatureHandler(ReflectionClassHandler classHandler, String name,
			Executable executable) {
		super(classHandler, name);
		this.executable = executable;
	}

	protected ReflectionFactoryModule module() {
		// The constructor takes only a reflection class handler, so this cast holds.
		return ((ReflectionClassHandler) getClassHandler()).getModule();
	}

	public Iterator<ClassHandler> iteratorOfParameterTypes() {
		List<ClassHandler> types = new ArrayList<ClassHandler>();
		for (Class<?> type : executable.getParameterTypes()) {
			// Handlers come from the module's cache, so the same parameter type yields the same
			// handler.
			types.add(module().getClassHandler(type));
		}
		return types.iterator();
	}

	public int sizeOfParameterTypes() {
		return executable.getParameterCount();
	}

	public String[] getParameterTypes() {
		// Type names such as "java.lang.String" or "int[]", the form that
		// ReflectionClassHandler.getMethod compares against.
		return ReflectionClassHandler.typeNames(executable.getParameterTypes());
	}

	/**
	 * @throws UnsupportedOperationException if the class was compiled without parameter names
	 */
	public Iterator<String> iteratorOfParameterNames() throws UnsupportedOperationException {
		List<String> names = new ArrayList<String>();
		for (Parameter parameter : executable.getParameters()) {
			// One missing name fails the whole list; with no parameters the iterator is just
			// empty.
			if (!parameter.isNamePresent()) {
				throw new UnsupportedOperationException();
			}
			names.add(parameter.getName());
		}
		return names.iterator();
	}

	public String getSignature() {
		// A method with no parameters gives "name()".
		return AbstractClassHandler.MethodSignature.toString(getName(), getParameterTypes());
	}

	public Visibility getVisibility() {
		return ReflectionMethodHandler.visibility(executable.getModifiers());
	}

	public boolean isStatic() {
		return Modifier.isStatic(executable.getModifiers());
	}
}
