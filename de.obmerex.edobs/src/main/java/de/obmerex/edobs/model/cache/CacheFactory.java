/*
 * Turns any value into a tree of cache elements. Standard Java containers are recognised by type,
 * while other objects are examined through the feature access module's class handlers, so arrays,
 * iterators, sets, lists and maps known only to those handlers are unpacked too. Container
 * constructors call cache on each item, so nesting recurses, and anything unrecognised becomes a
 * CacheLeaf.
 */
package de.obmerex.edobs.model.cache;

import de.obmerex.edobs.features.DobsModelContextUtil;
import de.obmerex.edobs.features.IteratorWithClassHandler;
import de.obmerex.features.ArrayHandler;
import de.obmerex.features.ClassHandler;
import de.obmerex.features.FeatureAccessModule;
import de.obmerex.features.InvocationException;
import de.obmerex.features.MethodHandler;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CacheFactory {

	/**
	 * Factory method that creates an AbstractCacheElement (or a subclass of
	 * AbstractCacheElement...) for the given Object
	 * 
	 * @param object
	 *            to be cached
	 * @return the cached object
	 */
	public static AbstractCacheElement cache(Object object) {
		// A null input gives a null element, which containers store as a null entry.
		if (object == null) {
			return null;
		}
		// An existing element is returned unchanged, with a warning and stack trace on stderr,
		// rather than being wrapped a second time.
		if (object instanceof AbstractCacheElement) {
			System.err
					.println("AbstractCacheElements are not supposed to be cached "
							+ "again! To fix it try looking here:");
			Thread.dumpStack();
			return (AbstractCacheElement) object;
		}
		// Iterators and enumerations are read to the end, leaving them exhausted for the caller.
		if (object instanceof Iterator) {
			return new CacheList((Iterator) object);
		}
		if (object instanceof Enumeration) {
			return new CacheList((Enumeration) object);
		}
		// Set is tested before List, so a class implementing both becomes a CacheSet.
		if (object instanceof Set) {
			return new CacheSet((Set) object);
		}
		if (object instanceof List) {
			return new CacheList((List) object);
		}
		// Only arrays of reference types match here; primitive arrays go on to the handler checks
		// below.
		if (object instanceof Object[]) {
			return new CacheList((Object[]) object);
		}
		if (object instanceof Map) {
			return new CacheMap((Map) object);
		}
		// The given value is kept because object is reassigned to iterators and views below, and
		// the final leaf must wrap what was passed in.
		final Object original = object;
		try {
			FeatureAccessModule module = DobsModelContextUtil
					.getFeatureAccessModule(object);
			ClassHandler classHandler = module.getClassHandler(object);
			if (classHandler instanceof ArrayHandler) {
				object = ((ArrayHandler) classHandler).iterator(object);
				classHandler = module.getClassHandler(object);
				return new CacheArray(new IteratorWithClassHandler(object,
						classHandler, module));
			}
			// The object is next tried as an iterator; an UnsupportedOperationException is ignored
			// and the other two exceptions are printed, and in each case the Collection and Map
			// checks follow.
			try {
				return new CacheList(new IteratorWithClassHandler(object,
						classHandler, module));
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (UnsupportedOperationException e) {
				// object is no iterator
			}
			ClassHandler targetHandler = module
					.getClassHandler("java.util.Collection");
			// This iterator method, taken from the Collection handler, is reused for Sets, Lists
			// and the Map view below.
			MethodHandler iteratorMethod = targetHandler.getMethod("iterator",
					new String[] {});
			if (targetHandler.isAssignableFrom(classHandler)) {
				targetHandler = module.getClassHandler("java.util.Set");
				if (targetHandler.isAssignableFrom(classHandler)) {
					object = iteratorMethod.invoke(object, new Object[] {});
					classHandler = module.getClassHandler(object);
					return new CacheSet(new IteratorWithClassHandler(object,
							classHandler, module));
				}
				targetHandler = module.getClassHandler("java.util.List");
				if (targetHandler.isAssignableFrom(classHandler)) {
					object = iteratorMethod.invoke(object, new Object[] {});
					classHandler = module.getClassHandler(object);
					return new CacheList(new IteratorWithClassHandler(object,
							classHandler, module));
				}
			}
			targetHandler = module.getClassHandler("java.util.Map");
			if (targetHandler.isAssignableFrom(classHandler)) {
				boolean keySet = false;
				// entrySet is tried first to keep key/value pairs; if it throws
				// InvocationException, keySet is used instead and only the keys are cached, as a
				// list.
				try {
					MethodHandler viewMethod = targetHandler.getMethod(
							"entrySet", new String[] {});
					object = viewMethod.invoke(object, new Object[] {});
				} catch (InvocationException e) {
					MethodHandler viewMethod = targetHandler.getMethod(
							"keySet", new String[] {});
					object = viewMethod.invoke(object, new Object[] {});
					keySet = true;
				}
				object = iteratorMethod.invoke(object, new Object[] {});
				classHandler = module.getClassHandler(object);
				if (keySet) {
					return new CacheList(new IteratorWithClassHandler(object,
							classHandler, module));
				}
				return new CacheMap(new IteratorWithClassHandler(object,
						classHandler, module), module);
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		// Anything not recognised as a container, including after a logged ClassNotFoundException
		// or NoSuchMethodException, is wrapped as a leaf of the value that was given.
		return new CacheLeaf(original);
	}
}
