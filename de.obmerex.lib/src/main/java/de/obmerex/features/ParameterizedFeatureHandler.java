package de.obmerex.features;

import java.util.Iterator;

/**
 * A method or constructor with its parameter list.
 */
public interface ParameterizedFeatureHandler extends FeatureHandler {

	public Iterator<ClassHandler> iteratorOfParameterTypes();

	public int sizeOfParameterTypes();

	/**
	 * The qualified names of the parameter types.
	 */
	public String[] getParameterTypes();

	public Iterator<String> iteratorOfParameterNames() throws UnsupportedOperationException;

	/**
	 * The name and the parameter types, e.g. "setName(java.lang.String)".
	 */
	public String getSignature();
}
