package de.obmerex.edobs.features;

/**
 * Turns a selected object (e.g. a debug variable) into the object to browse.
 */
public interface ObjectTranslator {

	public Object translateObject(Object objToTranslate);
}
