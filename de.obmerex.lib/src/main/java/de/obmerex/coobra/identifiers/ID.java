package de.obmerex.coobra.identifiers;

/**
 * The identifier of an object: a prefix naming the identifier module that made it and a number.
 */
public class ID {

	private final String id;

	public ID(String id) {
		this.id = id;
	}

	@Override
	public String toString() {
		return id;
	}
}
