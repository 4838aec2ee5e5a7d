/*
 * Declares a pluggable way to trim a captured call stack for a recorded change before it is
 * stored.
 */
package de.obmerex.edobs.flipbook.filter;

import de.obmerex.coobra.Change;
import de.obmerex.coobra.Repository;

public interface StackTraceFilterStrategy {

	public StackTraceElement[] filter(Change change,
			Repository.RepositoryListener.EventType type, StackTraceElement[] stacktrace);

}
