package de.obmerex.coobra.persistency;

import de.obmerex.coobra.transactions.TransactionEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the entries in memory; the module of a new repository.
 */
public class MemoryPersistencyModule extends PersistencyModule {

	private final List<TransactionEntry> entries = new ArrayList<TransactionEntry>();

	@Override
	public void open(boolean restore) {
		if (!restore) {
			entries.clear();
		}
	}

	@Override
	public void close() {
	}

	@Override
	public void writeHeader(String name, String modelName) {
	}

	@Override
	public void send(TransactionEntry entry) {
		entries.add(entry);
	}

	@Override
	public TransactionEntry receiveFirst() {
		return entries.isEmpty() ? null : entries.get(0);
	}

	@Override
	public TransactionEntry receiveNext(TransactionEntry entry) {
		return next(entries, entry);
	}

	/**
	 * The entry after the given one (by identity), searched from the end, or null.
	 */
	static TransactionEntry next(List<TransactionEntry> entries, TransactionEntry entry) {
		for (int i = entries.size() - 1; i >= 0; i--) {
			if (entries.get(i) == entry) {
				return i + 1 < entries.size() ? entries.get(i + 1) : null;
			}
		}
		return null;
	}
}
