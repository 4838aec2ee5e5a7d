package de.obmerex.edobs.model.cache;

import de.obmerex.edobs.features.DobsModelContextUtil;
import de.obmerex.edobs.util.TypeName;
import de.obmerex.features.ArrayHandler;
import de.obmerex.features.ClassHandler;
import de.obmerex.features.FieldHandler;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class CacheLeaf extends AbstractCacheElement {

	private final Object cachedValue;
	private final String stringRepresentation;

	public CacheLeaf(Object object) {
		cachedValue = object;
		// The string is computed once at construction, so later changes to the object are not
		// reflected.
		stringRepresentation = createStringRepresentation(object);
	}

	public Object getCachedValue() {
		return cachedValue;
	}

	public String getStringRepresentation() {
		return stringRepresentation;
	}

	/**
	 * Creates a string representation of a dobs object.
	 * <ul>
	 * <li>If <tt>object</tt> is <tt>null</tt>, the string representation is
	 * &quot;null&quot;.
	 * <li>If <tt>object</tt> is an <tt>Iterator</tt>, a list representation
	 * of its elements is created.
	 * <li>If the class handler of <tt>object</tt> is an <tt>ArrayHandler</tt>,
	 * this method creates a string representation of the array.
	 * <li>Else the <tt>TypeName.getReferingObjectName()</tt> is returned.
	 * </ul>
	 * 
	 * @param object
	 *            to create a string representation of
	 * @return a string representation of <tt>object</tt>
	 */
	private String createStringRepresentation(Object object) {
		// "n/a" remains the result when an exception occurs before any representation is found.
		String valueText = "n/a";
		try {
			if (object == null) {
				valueText = "null";
			} else {
				// An iterator is consumed while its string is built.
				if (object instanceof Iterator) {
					valueText = CacheCollection
							.createListRepresentation((Iterator) object);
				} else {
					ClassHandler type = DobsModelContextUtil
							.getClassHandler(object);
					// For arrays seen through the class handler, the "values" field is read and
					// represented recursively. A read failure gives "n/a".
					if (type instanceof ArrayHandler) {
						FieldHandler field = type.getField("values");
						try {
							Object value = field.read(object);
							valueText = createStringRepresentation(value);
						} catch (Exception e) {
							valueText = "n/a";
						}
					} else {
						valueText = TypeName.getReferingObjectName(object);
					}
				}
			}
		} catch (Exception e) {
			// keep the representation determined so far
		}
		return valueText;
	}

	protected Iterator iterator() {
		// Wraps the single cached value, which may be null.
		Vector tmp = new Vector(1);
		tmp.add(getCachedValue());
		return tmp.iterator();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.obmerex.edobs.model.cache.AbstractCacheElement#collectLeafs(java.util.List)
	 */
	protected void collectLeafs(List leafs) {
		// A leaf contributes its raw cached value, not itself, and a null value is added as well.
		leafs.add(getCachedValue());
	}

}
