/*
 * Drains an iterator into a list of cached elements, with null for null items, and hands them out
 * as a fresh array.
 */
package de.obmerex.edobs.model.cache;

import java.util.ArrayList;
import java.util.Iterator;

public class CacheArray extends CacheCollection {

	public CacheArray(Iterator iterator) {
		super(new ArrayList());
		while (iterator.hasNext()) {
			Object o = iterator.next();
			collection.add(CacheFactory.cache(o));
		}
	}

	public AbstractCacheElement[] getCachedValue() {
		return collection
				.toArray(new AbstractCacheElement[collection.size()]);
	}

}
