package de.obmerex.coobra.persistency;

import de.obmerex.coobra.Repository;
import de.obmerex.coobra.transactions.TransactionEntry;

/**
 * Keeps the entries of a repository's log.
 */
public abstract class PersistencyModule {

	private Repository repository;

	public Repository getRepository() {
		return repository;
	}

	/**
	 * Called by the repository the module is set on; its identifier module names the objects.
	 */
	public void setRepository(Repository repository) {
		this.repository = repository;
	}

	/**
	 * @param restore true to read existing entries, false to start afresh
	 */
	public abstract void open(boolean restore);

	public abstract void close();

	public abstract void writeHeader(String name, String modelName);

	public abstract void send(TransactionEntry entry);

	/**
	 * @return the first entry, or null
	 */
	public abstract TransactionEntry receiveFirst();

	/**
	 * @return the entry after the given one, or null
	 */
	public abstract TransactionEntry receiveNext(TransactionEntry entry);
}
