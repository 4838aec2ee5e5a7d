/*
 * Hands out the collections library's shared empty iterator, typed to any element type.
 */
package de.obmerex.util;

import java.util.Collections;
import java.util.Iterator;

/**
 * An iterator over nothing.
 */
public class EmptyIterator {

	public static <T> Iterator<T> get() {
		return Collections.emptyIterator();
	}
}
