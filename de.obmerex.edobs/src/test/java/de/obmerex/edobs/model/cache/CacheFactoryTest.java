/*
 * Pins down how CacheFactory wraps values. Lists, arrays, maps, iterators and enumerations become
 * container elements whose text joins their members in brackets, and a set becomes a CacheSet.
 * Other objects, including a deque, become leaves, and null gives null.
 */
package de.obmerex.edobs.model.cache;

import static org.junit.Assert.*;

import de.obmerex.edobs.EDobsPlugin;
import de.obmerex.edobs.sample.Person;

import java.util.*;

import org.junit.Test;

public class CacheFactoryTest {

	private static List<Object> leafs(AbstractCacheElement element) {
		List<Object> leafs = new ArrayList<Object>();
		element.collectLeafs().forEachRemaining(leafs::add);
		return leafs;
	}

	@Test
	public void cachesValuesAsElementsOfTheirKindWithTextAndLeafs() {
		new EDobsPlugin();
		AbstractCacheElement list = CacheFactory.cache(Arrays.asList("a", null, new Object[] { 3, Map.of("k", List.of(1)) }));
		assertTrue(list instanceof CacheList);
		assertEquals("[a,null,[3,[[1]]]]", list.getStringRepresentation());
		// Leaves are collected depth first with nulls skipped, and the map gives only its value's
		// items, never its key.
		assertEquals(Arrays.asList("a", 3, 1), leafs(list));

		assertNull(CacheFactory.cache(null));
		assertTrue(CacheFactory.cache(new HashSet<Object>(Arrays.asList("x", "y"))) instanceof CacheSet);
		// primitive arrays go through the class handlers
		AbstractCacheElement array = CacheFactory.cache(new int[] { 1, 2 });
		assertTrue(array instanceof CacheArray);
		assertEquals("[1,2]", array.getStringRepresentation());
		AbstractCacheElement same = CacheFactory.cache(new int[] { 1, 2 });
		// Equal contents give equal elements and hash codes, even from two separate arrays.
		assertEquals(array, same);
		assertEquals(array.hashCode(), same.hashCode());
		Iterator<String> iterator = Arrays.asList("i").iterator();
		assertEquals("[i]", CacheFactory.cache(iterator).getStringRepresentation());
		// Caching an iterator uses it up.
		assertFalse(iterator.hasNext());
		assertTrue(CacheFactory.cache(Collections.enumeration(Arrays.asList(1))) instanceof CacheList);
		// a collection that is neither list nor set stays one value, as do plain objects
		assertTrue(CacheFactory.cache(new ArrayDeque<Object>()) instanceof CacheLeaf);
		Person person = new Person();
		AbstractCacheElement leaf = CacheFactory.cache(person);
		assertEquals(Arrays.asList(person), leafs(leaf));
		// A leaf shows the object's own toString.
		assertEquals(person.toString(), leaf.getStringRepresentation());
		assertEquals(CacheFactory.cache("v"), CacheFactory.cache("v"));
	}
}
