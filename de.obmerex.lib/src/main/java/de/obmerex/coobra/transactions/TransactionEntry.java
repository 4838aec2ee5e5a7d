package de.obmerex.coobra.transactions;

import de.obmerex.coobra.Repository;

/**
 * An entry of a repository's log.
 */
public abstract class TransactionEntry {

	private Repository repository;

	private boolean autoResolving;

	public Repository getRepository() {
		return repository;
	}

	public void setRepository(Repository repository) {
		this.repository = repository;
	}

	/**
	 * Whether a repository taking this entry as an update maps its objects to its own objects.
	 */
	public boolean isAutoResolving() {
		return autoResolving;
	}

	public void setAutoResolving(boolean autoResolving) {
		this.autoResolving = autoResolving;
	}

	/**
	 * Management entries carry data about the change before them (e.g. a stack trace) and change
	 * no object.
	 */
	public abstract boolean isManagementEntry();
}
