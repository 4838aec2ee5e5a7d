package de.obmerex.edobs.features;

import de.obmerex.features.ClassHandler;
import de.obmerex.features.FeatureAccessModule;
import de.obmerex.features.MethodHandler;

import java.util.Iterator;

/**
 * Iterates over an iterator object of any model context, calling its hasNext and next through the
 * class handlers.
 */
public class IteratorWithClassHandler implements Iterator<Object> {

	private final Object iterator;

	private final MethodHandler hasNextMethod;

	private final MethodHandler nextMethod;

	public IteratorWithClassHandler(Object iterator, FeatureAccessModule module) throws ClassNotFoundException,
			NoSuchMethodException {
		this(iterator, module.getClassHandler(iterator), module);
	}

	/**
	 * @throws UnsupportedOperationException when the class handler is no java.util.Iterator
	 */
	public IteratorWithClassHandler(Object iterator, ClassHandler classHandler, FeatureAccessModule module)
			throws ClassNotFoundException, NoSuchMethodException {
		ClassHandler iteratorClass = module.getClassHandler("java.util.Iterator");
		if (!iteratorClass.isAssignableFrom(classHandler)) {
			throw new UnsupportedOperationException(classHandler.getName() + " is no java.util.Iterator");
		}
		this.iterator = iterator;
		hasNextMethod = iteratorClass.getMethod("hasNext");
		nextMethod = iteratorClass.getMethod("next");
	}

	public boolean hasNext() {
		return (Boolean) hasNextMethod.invoke(iterator);
	}

	public Object next() {
		return nextMethod.invoke(iterator);
	}
}
