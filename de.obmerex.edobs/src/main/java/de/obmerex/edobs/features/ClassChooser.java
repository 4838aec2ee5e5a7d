package de.obmerex.edobs.features;

import de.obmerex.features.ClassHandler;

/**
 * Lets the user choose a class of a model context; null when nothing is chosen.
 */
public interface ClassChooser {

	public ClassHandler chooseConfig(DobsModelContext context) throws ClassNotFoundException;
}
