package de.obmerex.features.jdi.eclipse;

import de.obmerex.features.InvocationException;

/**
 * Unchecked wrapper for failures while talking to the debugged VM; as an InvocationException it
 * is what the feature handlers promise to throw.
 */
public class JDIInternalException extends InvocationException {

	private static final long serialVersionUID = 1L;

	public JDIInternalException(Throwable cause) {
		super(cause);
	}
}
