package de.obmerex.features;

public interface FieldHandler extends FeatureHandler {

	/**
	 * @throws InvocationException if the field cannot be read
	 */
	public Object read(Object instance);

	/**
	 * Changes the value of the field from oldValue to newValue. The key is null for plain fields.
	 * 
	 * @throws InvocationException if the field cannot be written
	 */
	public void alter(Object instance, Object key, Object oldValue, Object newValue);
}
