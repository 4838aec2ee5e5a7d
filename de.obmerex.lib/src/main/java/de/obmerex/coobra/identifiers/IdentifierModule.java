package de.obmerex.coobra.identifiers;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Gives objects ids made of a prefix of fixed length, fresh for every module, and a counter.
 */
public class IdentifierModule {

	private static final SecureRandom RANDOM = new SecureRandom();

	private final String prefix = String.format("%08x.", RANDOM.nextInt());

	private int counter;

	private final Map<Object, ID> ids = new IdentityHashMap<Object, ID>();

	private final Map<String, Object> objects = new HashMap<String, Object>();

	/**
	 * @return the id of a registered object, or null
	 */
	public ID getID(Object object) {
		return ids.get(object);
	}

	public Object getObject(String id) {
		return objects.get(id);
	}

	public String getCurrentPrefix() {
		return prefix;
	}

	/**
	 * Gives the object a new id unless it has one.
	 */
	public ID newID(Object object) {
		ID id = ids.get(object);
		return id != null ? id : register(object, prefix + ++counter);
	}

	/**
	 * Registers the object under a given id, e.g. the one read from a file.
	 */
	public ID register(Object object, String id) {
		ID result = new ID(id);
		ids.put(object, result);
		objects.put(id, object);
		return result;
	}
}
