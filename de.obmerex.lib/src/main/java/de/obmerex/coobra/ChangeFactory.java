/*
 * Builds the three kinds of change for one repository and stamps each with that repository and an
 * auto-resolving flag before returning it. Only management changes can be auto-resolving;
 * creations and field changes always pass false.
 */
package de.obmerex.coobra;

/**
 * Creates the changes of one repository.
 */
public class ChangeFactory {

	private final Repository repository;

	public ChangeFactory(Repository repository) {
		this.repository = repository;
	}

	public Change createObject(Object object, String typeName) {
		return init(new Change(Change.Kind.CREATE_OBJECT, object, typeName, null, null, null), false);
	}

	public Change alterField(Object object, String fieldName, Object oldValue, Object newValue) {
		return init(new Change(Change.Kind.ALTER_FIELD, object, null, fieldName, oldValue, newValue), false);
	}

	public Change changeManagement(Object affectedObject, String key, Object oldValue, Object newValue,
			boolean autoResolving) {
		return init(new Change(Change.Kind.MANAGE, affectedObject, null, key, oldValue, newValue), autoResolving);
	}

	/**
	 * The repository is set here because Repository.acknowledgeUpdate reads change.getRepository()
	 * to find the identifier module that named the change's objects.
	 */
	private Change init(Change change, boolean autoResolving) {
		change.setRepository(repository);
		change.setAutoResolving(autoResolving);
		return change;
	}
}
