package de.obmerex.edobs.features;

import de.obmerex.edobs.dialogs.DirectClassChooser;
import de.obmerex.features.FeatureAccessModule;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;

/**
 * Finds the model context of an object: the registered factories are asked in order, the default
 * context (objects of this VM) takes the rest.
 */
public class DobsModelContextManager {

	/**
	 * Objects of this VM, reached by reflection; classes are chosen from the class path.
	 */
	private static class LocalModelContext implements DobsModelContext {

		private final FeatureAccessModule featureAccessModule = new FeatureAccessModule();

		private final ClassChooser classChooser = new DirectClassChooser();

		public FeatureAccessModule getFeatureAccessModule() {
			return featureAccessModule;
		}

		public ClassChooser getClassChooser() {
			return classChooser;
		}

		public String getName() {
			return "Local objects";
		}

		public String getPerspectiveID() {
			return "de.obmerex.edobs.perspective.EDobsPerspective";
		}

		public IProject getProject() {
			return null;
		}
	}

	private final List<DobsModelContextFactory> contextFactories = new ArrayList<DobsModelContextFactory>();

	private final DobsModelContext defaultModelContext = new LocalModelContext();

	public List<DobsModelContextFactory> getContextFactories() {
		return contextFactories;
	}

	public DobsModelContext getDefaultModelContext() {
		return defaultModelContext;
	}

	public DobsModelContext getModelContext(Object object) {
		for (DobsModelContextFactory factory : new ArrayList<DobsModelContextFactory>(contextFactories)) {
			DobsModelContext context = factory.getModelContext(object);
			if (context != null) {
				return context;
			}
		}
		return defaultModelContext;
	}
}
