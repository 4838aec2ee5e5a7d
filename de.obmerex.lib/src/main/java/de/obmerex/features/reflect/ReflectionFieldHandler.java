/*
 * Reads and writes one reflected field, wrapping any reflection failure in an InvocationException;
 * its type handler comes from the factory module's cache.
 */
package de.obmerex.features.reflect;

import de.obmerex.features.AbstractFeatureHandler;
import de.obmerex.features.ClassHandler;
import de.obmerex.features.FieldHandler;
import de.obmerex.features.InvocationException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class ReflectionFieldHandler extends AbstractFeatureHandler implements FieldHandler {

	private final Field field;

	public ReflectionFieldHandler(ReflectionClassHandler classHandler, Field field) {
		super(classHandler, field.getName());
		this.field = field;
	}

	public ClassHandler getType() {
		return ((ReflectionClassHandler) getClassHandler()).getModule().getClassHandler(field.getType());
	}

	public Visibility getVisibility() {
		return ReflectionMethodHandler.visibility(field.getModifiers());
	}

	public boolean isStatic() {
		return Modifier.isStatic(field.getModifiers());
	}

	public Object read(Object instance) {
		try {
			// For a static field, Field.get ignores the instance.
			return field.get(instance);
		} catch (Exception e) {
			throw new InvocationException(e);
		}
	}

	/**
	 * Sets the plain field to newValue.
	 */
	public void alter(Object instance, Object key, Object oldValue, Object newValue) {
		try {
			// Key and oldValue are not used; a primitive field unboxes newValue, and a null for it
			// fails with an exception that is wrapped.
			field.set(instance, newValue);
		} catch (Exception e) {
			throw new InvocationException(e);
		}
	}
}
