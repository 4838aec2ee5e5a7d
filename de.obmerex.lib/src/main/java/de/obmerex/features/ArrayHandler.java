package de.obmerex.features;

import java.util.Iterator;

/**
 * A class handler for array types. Its field "values" reads the elements.
 */
public interface ArrayHandler extends ClassHandler {

	public Iterator<?> iterator(Object array);
}
