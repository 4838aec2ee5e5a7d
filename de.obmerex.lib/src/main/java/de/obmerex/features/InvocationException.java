package de.obmerex.features;

/**
 * Thrown when a feature cannot be accessed or throws itself; the cause tells why.
 */
public class InvocationException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public InvocationException(Throwable cause) {
		super(cause);
	}
}
