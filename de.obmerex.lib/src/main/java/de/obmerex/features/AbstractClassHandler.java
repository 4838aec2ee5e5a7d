/*
 * Shared base of class handlers: it keeps the feature access module given at construction, derives
 * the simple name and the string form from getName, and formats method signatures.
 */
package de.obmerex.features;

/**
 * Keeps the feature access module of a class handler.
 */
public abstract class AbstractClassHandler implements ClassHandler {

	/**
	 * Writes method signatures as "name(type1, type2)".
	 */
	public static class MethodSignature {

		public static String toString(String name, String[] types) {
			return name + "(" + String.join(", ", types) + ")";
		}
	}

	private final FeatureAccessModule featureAccessModule;

	protected AbstractClassHandler(FeatureAccessModule featureAccessModule) {
		this.featureAccessModule = featureAccessModule;
	}

	public FeatureAccessModule getFeatureAccessModule() {
		return featureAccessModule;
	}

	public String getSimpleName() {
		String name = getName();
		// With no dot, lastIndexOf gives -1, so the whole name is kept; "java.util.List" gives
		// "List".
		return name.substring(name.lastIndexOf('.') + 1);
	}

	@Override
	public String toString() {
		return getName();
	}
}
