// Stands in for a library that no package registry serves (the runtime of a story-diagram code generator).
package de.upb.tools.sdm;

public class JavaSDM {

	/**
	 * Null-safe string equality: two nulls are equal.
	 */
	public static boolean stringEquals(String first, String second) {
		return first == null ? second == null : first.equals(second);
	}
}
