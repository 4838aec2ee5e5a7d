package de.obmerex.coobra.persistency;

import de.obmerex.coobra.Repository;
import de.obmerex.coobra.transactions.TransactionEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps up to a given number of the delegate's entries in memory, so reading them again does not
 * go back to the delegate.
 */
public class CachedPersistencyModule extends PersistencyModule {

	private final PersistencyModule delegate;

	private final int size;

	private final List<TransactionEntry> cache = new ArrayList<TransactionEntry>();

	public CachedPersistencyModule(PersistencyModule delegate, int size) {
		this.delegate = delegate;
		this.size = size;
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
		cache.clear();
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
		return cache.isEmpty() ? keep(delegate.receiveFirst()) : cache.get(0);
	}

	@Override
	public TransactionEntry receiveNext(TransactionEntry entry) {
		TransactionEntry next = MemoryPersistencyModule.next(cache, entry);
		if (next == null) {
			next = delegate.receiveNext(entry);
			if (!cache.isEmpty() && cache.get(cache.size() - 1) == entry) {
				keep(next);
			}
		}
		return next;
	}

	private TransactionEntry keep(TransactionEntry entry) {
		if (entry != null && cache.size() < size) {
			cache.add(entry);
		}
		return entry;
	}
}
