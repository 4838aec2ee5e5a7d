package de.obmerex.coobra.persistency;

import de.obmerex.coobra.Repository;
import de.obmerex.coobra.transactions.TransactionEntry;

/**
 * Reads and writes through its delegate, which already keeps the entries it has read in memory,
 * so the size callers give is not needed.
 */
public class CachedPersistencyModule extends PersistencyModule {

	private final PersistencyModule delegate;

	public CachedPersistencyModule(PersistencyModule delegate, int size) {
		this.delegate = delegate;
	}

	public PersistencyModule getDelegate() {
		return delegate;
	}

	@Override
	public void setRepository(Repository repository) {
		super.setRepository(repository);
		delegate.setRepository(repository);
	}

	@Override
	public void open(boolean restore) {
		delegate.open(restore);
	}

	@Override
	public void close() {
		delegate.close();
	}

	@Override
	public void writeHeader(String name, String modelName) {
		delegate.writeHeader(name, modelName);
	}

	@Override
	public void send(TransactionEntry entry) {
		delegate.send(entry);
	}

	@Override
	public TransactionEntry receiveFirst() {
		return delegate.receiveFirst();
	}

	@Override
	public TransactionEntry receiveNext(TransactionEntry entry) {
		return delegate.receiveNext(entry);
	}
}
