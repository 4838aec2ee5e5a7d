package de.obmerex.edobs.model.cache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public abstract class AbstractCacheElement {

	/**
	 * Returns a string representation of this cached object.
	 */
	public abstract String getStringRepresentation();

	/**
	 * Returns the cached representation of the original Object. For Collections
	 * the returned value is a Collection consisting of CacheElements. For other
	 * Objects it's the cached Object itself.
	 */
	public abstract Object getCachedValue();

	/**
	 * Iterates over the cached Objects. If the cached Object is not a
	 * collection, the iterator contains only one element, namely the cached
	 * Object itself.
	 * 
	 * @return the iterator
	 */
	protected abstract Iterator iterator();

	/**
	 * Returns an iterator that returns the leafs of this cache element.
	 * 
	 * @return an iterator with the leafs
	 */
	public Iterator collectLeafs() {
		// Leafs are gathered eagerly into a new list, so the iterator reflects the state at call
		// time.
		List leafs = new ArrayList();
		collectLeafs(leafs);
		return leafs.iterator();
	}

	/**
	 * Recursively adds the leafs of this <tt>AbstractCacheElement</tt> to the
	 * given <tt>List</tt>.
	 * 
	 * @param leafs
	 *            where to add
	 */
	protected abstract void collectLeafs(List leafs);

	/**
	 * Two elements are equal when the other's cached value is non-null and equals this one's, an
	 * array by its elements; otherwise equality falls back to identity.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof AbstractCacheElement) {
			AbstractCacheElement element = (AbstractCacheElement) obj;
			Object value = element.getCachedValue();
			if (value != null) {
				return Objects.deepEquals(value, getCachedValue());
			}
		}
		return super.equals(obj);
	}

	/**
	 * Hashes the cached value so that elements equal by cached value share a hash; a null value
	 * falls back to the identity hash. An array is hashed by its elements.
	 */
	public int hashCode() {
		Object value = getCachedValue();
		if (value != null) {
			return value instanceof Object[] ? Arrays.hashCode((Object[]) value) : value.hashCode();
		}
		return super.hashCode();
	}
}
