package de.obmerex.edobs.features;

import de.obmerex.edobs.EDobsPlugin;
import de.obmerex.features.ClassHandler;
import de.obmerex.features.FeatureAccessModule;

/**
 * Class handlers of objects, through the model context the object belongs to.
 */
public class DobsModelContextUtil {

	public static FeatureAccessModule getFeatureAccessModule(Object object) {
		return EDobsPlugin.getDefaultContextManager().getModelContext(object).getFeatureAccessModule();
	}

	public static ClassHandler getClassHandler(Object object) throws ClassNotFoundException {
		return getFeatureAccessModule(object).getClassHandler(object);
	}
}
