/*
 * Models an array type as a class with one read-only field whose value is a new iterator over the
 * array's elements. Methods, constructors and assignability come from the reflection class
 * handler.
 */
package de.obmerex.features.reflect;

import de.obmerex.features.AbstractFeatureHandler;
import de.obmerex.features.ArrayHandler;
import de.obmerex.features.ClassHandler;
import de.obmerex.features.FieldHandler;
import de.obmerex.features.InvocationException;

import java.lang.reflect.Array;
import java.util.Collections;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A class handler for an array type; its only field "values" reads an iterator over the elements.
 */
public class ReflectionArrayHandler extends ReflectionClassHandler implements ArrayHandler {

	public static final String VALUES = "values";

	public ReflectionArrayHandler(ReflectionFactoryModule module, Class<?> cls) {
		super(module, cls);
	}

	public Iterator<?> iterator(final Object array) {
		return new Iterator<Object>() {
			private int index;

			public boolean hasNext() {
				// The length is read on each call, and Array.get boxes primitive elements, so an
				// int[] {1, 2} yields Integer 1, then Integer 2, then no more.
				return index < Array.getLength(array);
			}

			public Object next() {
				if (!hasNext()) {
					throw new NoSuchElementException();
				}
				return Array.get(array, index++);
			}
		};
	}

	@Override
	public FieldHandler getField(String name) throws NoSuchFieldException {
		// Any other name throws.
		if (VALUES.equals(name)) {
			// A new field handler on each call, so two lookups never return the same object.
			return new ValuesField();
		}
		throw new NoSuchFieldException(name);
	}

	@Override
	public Iterator<FieldHandler> iteratorOfFields() {
		return Collections.<FieldHandler> singletonList(new ValuesField()).iterator();
	}

	private class ValuesField extends AbstractFeatureHandler implements FieldHandler {

		ValuesField() {
			super(ReflectionArrayHandler.this, VALUES);
		}

		public ClassHandler getType() {
			return getModule().getClassHandler(Iterator.class);
		}

		public Visibility getVisibility() {
			return Visibility.PUBLIC;
		}

		public boolean isStatic() {
			return false;
		}

		public Object read(Object instance) {
			// Each read starts a new iterator at index 0 over the given instance.
			return iterator(instance);
		}

		public void alter(Object instance, Object key, Object oldValue, Object newValue) {
			throw new InvocationException(new UnsupportedOperationException(VALUES + " is read-only"));
		}
	}
}
