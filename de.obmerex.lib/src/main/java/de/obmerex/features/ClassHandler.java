package de.obmerex.features;

import java.util.Iterator;

/**
 * Access to a class and its features, independent of where the class lives (this VM, a debugged
 * VM, a recording).
 */
public interface ClassHandler {

	/**
	 * The qualified name, e.g. "java.util.List".
	 */
	public String getName();

	public String getSimpleName();

	/**
	 * Finds a method by name and qualified parameter type names, inherited and non-public ones
	 * included.
	 */
	public MethodHandler getMethod(String name, String... parameterTypes) throws NoSuchMethodException;

	/**
	 * Finds a field by name, inherited and non-public ones included.
	 */
	public FieldHandler getField(String name) throws NoSuchFieldException;

	public Iterator<ConstructorHandler> iteratorOfConstructors();

	/**
	 * The non-static fields of the class and its superclasses.
	 */
	public Iterator<FieldHandler> iteratorOfFields();

	public boolean isAssignableFrom(ClassHandler other);

	public FeatureAccessModule getFeatureAccessModule();
}
