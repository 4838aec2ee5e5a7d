package de.obmerex.edobs.model.cache.features;

import de.obmerex.coobra.Repository;
import de.obmerex.coobra.transactions.TransactionEntry;

/**
 * Counts the changes of objects the repository reports; management entries are not counted.
 */
public class ChangeCounter implements Repository.RepositoryListener {

	private int changeNumber;

	public void acknowledgeChange(TransactionEntry entry, EventType type) {
		if (!entry.isManagementEntry()) {
			changeNumber++;
		}
	}

	public int getChangeNumber() {
		return changeNumber;
	}
}
