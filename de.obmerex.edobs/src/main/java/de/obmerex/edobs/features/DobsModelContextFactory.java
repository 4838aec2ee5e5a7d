package de.obmerex.edobs.features;

/**
 * Gives the model context of an object, or null when the object is not this factory's.
 */
public interface DobsModelContextFactory {

	public DobsModelContext getModelContext(Object object);
}
