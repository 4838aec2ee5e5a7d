/*
 * Builds an ordered list of cache elements from an iterator, enumeration, array or List, caching
 * each item in turn so nested containers become nested elements; duplicates are kept and null
 * items stay null.
 */
package de.obmerex.edobs.model.cache;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

public class CacheList extends CacheCollection {

	/**
	 * The iterator is read to the end, so the caller cannot reuse it.
	 */
	public CacheList(Iterator iterator) {
		super(new ArrayList());
		while (iterator.hasNext()) {
			Object o = iterator.next();
			collection.add(CacheFactory.cache(o));
		}
	}

	public CacheList(Enumeration enumeration) {
		super(new ArrayList());
		while (enumeration.hasMoreElements()) {
			Object o = enumeration.nextElement();
			collection.add(CacheFactory.cache(o));
		}
	}

	public CacheList(Object[] array) {
		super(new ArrayList());
		for (int i = 0; i < array.length; i++) {
			collection.add(CacheFactory.cache(array[i]));
		}
	}

	public CacheList(List list) {
		this(list.iterator());
	}

}
