/*
 * Adds parameter lists and a cached signature to JDI feature handlers. The parameter types and
 * names are kept in lists that may be null: type queries treat null as empty, while name iteration
 * treats it as unsupported. The signature is built from the feature name and the parameter type
 * names.
 */
package de.obmerex.features.jdi.eclipse;

import de.obmerex.features.AbstractClassHandler;
import de.obmerex.features.ClassHandler;
import de.obmerex.features.ParameterizedFeatureHandler;
import de.obmerex.util.EmptyIterator;

import java.util.Iterator;
import java.util.List;

/**
 * Trägt die generellen Elemente für parametrisierte Features in JDI zusammen.
 */
public abstract class JDIAbstractParameterizedFeatureHandler extends JDIAbstractFeatureHandler implements ParameterizedFeatureHandler {

	/**
	 * Liste der Parametertypen
	 */
	protected List<ClassHandler> parameterTypes;

	/**
	 * Liste der Parameternamen
	 */
	protected List<String> parameterNames;
	
	/**
	 * Computed on the first getSignature call and reused afterwards.
	 */
	private String signature;

	JDIAbstractParameterizedFeatureHandler(ClassHandler classHandler, String name, String... parameterTypes) {
		super(name, classHandler);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.obmerex.features.ParameterizedFeatureHandler#iteratorOfParameterTypes()
	 */
	public Iterator<ClassHandler> iteratorOfParameterTypes() {
		// A null list gives an empty iterator rather than an exception.
		if (parameterTypes != null)
			return parameterTypes.iterator();
		else
			return EmptyIterator.get();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.obmerex.features.ParameterizedFeatureHandler#sizeOfParameterTypes()
	 */
	public int sizeOfParameterTypes() {
		if (parameterTypes != null)
			return parameterTypes.size();
		else
			return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.obmerex.features.ParameterizedFeatureHandler#getParameterTypes()
	 */
	public String[] getParameterTypes() {
		// The array is sized by sizeOfParameterTypes and filled with handler names in list order;
		// a null list gives a zero-length array.
		String[] strings = new String[sizeOfParameterTypes()];
		int i = 0;
		
		for (Iterator<ClassHandler> it = iteratorOfParameterTypes(); it.hasNext(); ) {
			strings[i++] = it.next().getName();
		}
		
		return strings;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.obmerex.features.ParameterizedFeatureHandler#iteratorOfParameterNames()
	 */
	public Iterator<String> iteratorOfParameterNames() throws UnsupportedOperationException {
		// Unlike the types, null names mean the names are unknown, so the caller gets an exception
		// instead of an empty sequence.
		if (parameterNames != null)
			return parameterNames.iterator();
		else
			throw new UnsupportedOperationException();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.obmerex.features.ParameterizedFeatureHandler#getSignature()
	 */
	public String getSignature() {
		// Built once; later changes to parameterTypes do not change the cached value.
		if (signature == null)
			signature = AbstractClassHandler.MethodSignature.toString(getName(), getParameterTypes());
		return signature;
	}

}
