// Stands in for a library that no package registry serves (a small Eclipse helper library).
package de.uni_paderborn.commons4eclipse.preferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.preference.PreferenceStore;

/**
 * A preference store that also keeps lists of strings, stored as one value with the entries
 * separated by the path separator.
 */
public class CollectionPreferenceStore extends PreferenceStore {

	private static final String SEPARATOR = java.io.File.pathSeparator;

	/**
	 * The stored list, or null when nothing is stored under the name.
	 */
	public List<String> getCollectionValue(String name) {
		if (!contains(name)) {
			return null;
		}
		String value = getString(name);
		return value.length() == 0 ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(value.split(SEPARATOR)));
	}

	public void setCollectionValue(String name, List<String> values) {
		setValue(name, String.join(SEPARATOR, values));
	}
}
