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
	public boolean equals(Object other) {
		return other instanceof ID && id.equals(((ID) other).id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	@Override
	public String toString() {
		return id;
	}
}
