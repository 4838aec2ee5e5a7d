/*
 * Holds a map from cached keys to cached values, filled either from a Java Map or from an iterator
 * of entry objects read through class handlers. String form, iteration and leaf collection use
 * only the values.
 */
package de.obmerex.edobs.model.cache;

import de.obmerex.features.ClassHandler;
import de.obmerex.features.FeatureAccessModule;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CacheMap extends AbstractCacheElement {

	/**
	 * Keys are hashed by their cached value, so two keys whose cached values are equal collapse
	 * into one entry holding the later value.
	 */
	private Map<AbstractCacheElement, AbstractCacheElement> map = new HashMap<AbstractCacheElement, AbstractCacheElement>();

	public CacheMap(Iterator entriesIterator, FeatureAccessModule fam)
			throws ClassNotFoundException, NoSuchMethodException {
		ClassHandler ch = null;
		while (entriesIterator.hasNext()) {
			Object o = entriesIterator.next();
			// The first entry's class handler is used for every later entry, and getKey and
			// getValue are looked up on it on each pass.
			if (ch == null) {
				ch = fam.getClassHandler(o);
			}
			Object key = ch.getMethod("getKey", new String[] {}).invoke(o,
					new Object[] {});
			Object value = ch.getMethod("getValue", new String[] {})
					.invoke(o, new Object[] {});
			map.put(CacheFactory.cache(key), CacheFactory.cache(value));
		}
	}

	public CacheMap(Map map) {
		Set<Map.Entry> entries = map.entrySet();
		for (Iterator<Map.Entry> iter = entries.iterator(); iter.hasNext();) {
			Map.Entry entry = iter.next();
			Object key = entry.getKey();
			Object value = entry.getValue();
			this.map.put(CacheFactory.cache(key), CacheFactory.cache(value));
		}
	}

	public Map<AbstractCacheElement, AbstractCacheElement> getCachedValue() {
		return map;
	}

	/**
	 * Keys are left out of the string, and HashMap order decides the order of the values.
	 */
	public String getStringRepresentation() {
		return CacheCollection.createListRepresentation(map.values().iterator());
	}

	protected Iterator iterator() {
		return map.values().iterator();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.obmerex.edobs.model.cache.AbstractCacheElement#collectLeafs(java.util.List)
	 */
	protected void collectLeafs(List leafs) {
		for (Iterator<Map.Entry<AbstractCacheElement, AbstractCacheElement>> iter = map
				.entrySet().iterator(); iter.hasNext();) {
			Map.Entry<AbstractCacheElement, AbstractCacheElement> entry = iter
					.next();
			AbstractCacheElement cacheElement = entry.getValue();
			if (cacheElement != null) {
				cacheElement.collectLeafs(leafs);
			}
		}
	}

}
