package de.obmerex.features;

/**
 * A feature (field, method or constructor) of a class, seen through its class handler.
 */
public interface FeatureHandler {

	public enum Visibility {
		PUBLIC, PROTECTED, PACKAGE, PRIVATE
	}

	public String getName();

	public ClassHandler getClassHandler();

	/**
	 * The field type, the return type of a method or the class a constructor creates.
	 */
	public ClassHandler getType();

	public Visibility getVisibility();

	public boolean isStatic();
}
