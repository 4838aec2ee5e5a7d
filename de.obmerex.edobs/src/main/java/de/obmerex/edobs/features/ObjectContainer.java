package de.obmerex.edobs.features;

/**
 * Holds one value, e.g. a parameter value entered in a dialog row.
 */
public interface ObjectContainer {

	public Object getObject();
}
