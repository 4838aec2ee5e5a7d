package de.obmerex.features.eclipse;

import de.obmerex.features.FeatureAccessModule;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one feature access module per id, so the parts of the workbench that use the same id
 * share their module and its factory modules. A module is created on its first request.
 */
public class FeatureAccessManager {

	private static final FeatureAccessManager INSTANCE = new FeatureAccessManager();

	private final Map<String, FeatureAccessModule> modules = new HashMap<String, FeatureAccessModule>();

	public static FeatureAccessManager get() {
		return INSTANCE;
	}

	public synchronized FeatureAccessModule getModule(String id) {
		return modules.computeIfAbsent(id, key -> new FeatureAccessModule());
	}
}
