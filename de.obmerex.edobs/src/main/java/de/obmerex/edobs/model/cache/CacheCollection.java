package de.obmerex.edobs.model.cache;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public abstract class CacheCollection extends AbstractCacheElement {

	/**
	 * Elements may be null, because CacheFactory.cache returns null for null input.
	 */
	protected final Collection<AbstractCacheElement> collection;

	protected CacheCollection(Collection<AbstractCacheElement> collection) {
		this.collection = collection;
	}

	public Object getCachedValue() {
		return collection;
	}

	/**
	 * Creates a string representation of the specified collection. The elements
	 * returned by the iterator must be {@link AbstractCacheElement}s to make
	 * use of <tt>AbstractCacheElement.getStringRepresentation()</tt>.
	 * 
	 * @param iter
	 *            an iterator that iterates over the elements of the collection
	 * @return the string representation
	 */
	protected static String createListRepresentation(
			Iterator<AbstractCacheElement> iter) {
		// Elements "a", null, "b" yield "[a,null,b]"; an empty iterator yields "[]".
		StringBuffer buf = new StringBuffer();
		buf.append("[");

		while (iter.hasNext()) {
			AbstractCacheElement cacheElement = iter.next();
			if (cacheElement != null) {
				buf.append(cacheElement.getStringRepresentation());
			} else {
				buf.append("null");
			}
			if (iter.hasNext()) {
				buf.append(",");
			}
		}
		buf.append("]");
		return buf.toString();
	}

	public String getStringRepresentation() {
		return createListRepresentation(collection.iterator());
	}

	protected Iterator<AbstractCacheElement> iterator() {
		return collection.iterator();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.obmerex.edobs.model.cache.AbstractCacheElement#collectLeafs(java.util.List)
	 */
	protected void collectLeafs(List leafs) {
		// Null elements contribute no leafs, although the string representation prints them as
		// "null".
		for (AbstractCacheElement object : collection) {
			if (object != null) {
				object.collectLeafs(leafs);
			}
		}
	}

}
