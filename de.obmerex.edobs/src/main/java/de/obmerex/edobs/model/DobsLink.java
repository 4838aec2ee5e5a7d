package de.obmerex.edobs.model;

/**
 * A reference of a shown object's field to another shown object. Links are derived from the
 * objects' values, so two links with the same ends and field are equal.
 */
public class DobsLink {

	private final DobsObject source;

	private final DobsObject target;

	private final String name;

	public DobsLink(DobsObject source, DobsObject target, String name) {
		this.source = source;
		this.target = target;
		this.name = name;
	}

	public DobsObject getSource() {
		return source;
	}

	public DobsObject getTarget() {
		return target;
	}

	/**
	 * The name of the referencing field.
	 */
	public String getName() {
		return name;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof DobsLink)) {
			return false;
		}
		DobsLink link = (DobsLink) obj;
		return source == link.source && target == link.target && name.equals(link.name);
	}

	@Override
	public int hashCode() {
		return System.identityHashCode(source) * 31 + System.identityHashCode(target) + name.hashCode();
	}

	@Override
	public String toString() {
		return source.getName() + " -" + name + "-> " + target.getName();
	}
}
