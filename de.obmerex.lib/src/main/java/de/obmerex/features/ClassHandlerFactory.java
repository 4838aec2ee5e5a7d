/*
 * Makes class handlers for an object or for a qualified class name.
 */
package de.obmerex.features;

public interface ClassHandlerFactory {

	public ClassHandler getClassHandler(Object object) throws ClassNotFoundException;

	public ClassHandler getClassHandler(String className) throws ClassNotFoundException;
}
