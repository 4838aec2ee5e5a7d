package de.obmerex.edobs.features;

import de.obmerex.features.FeatureAccessModule;

import org.eclipse.core.resources.IProject;

/**
 * Where the objects of a diagram live (this VM, a debugged VM, a recording) and how their classes
 * are reached. The newer form of {@link DobsClassHandlerContext}.
 */
public interface DobsModelContext {

	public FeatureAccessModule getFeatureAccessModule();

	public ClassChooser getClassChooser();

	public String getName();

	public String getPerspectiveID();

	public IProject getProject();
}
