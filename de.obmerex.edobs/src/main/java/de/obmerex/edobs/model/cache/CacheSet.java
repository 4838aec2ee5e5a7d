/*
 * Caches each item of a set or iterator into a HashSet, where items with equal cached values
 * collapse into one.
 */
package de.obmerex.edobs.model.cache;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class CacheSet extends CacheCollection {

	public CacheSet(Iterator iterator) {
		super(new HashSet());
		while (iterator.hasNext()) {
			Object o = iterator.next();
			collection.add(CacheFactory.cache(o));
		}
	}

	public CacheSet(Set set) {
		this(set.iterator());
	}
}
