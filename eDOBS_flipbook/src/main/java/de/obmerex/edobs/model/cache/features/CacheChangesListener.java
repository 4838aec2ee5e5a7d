package de.obmerex.edobs.model.cache.features;

import de.obmerex.coobra.Change;
import de.obmerex.coobra.Repository;
import de.obmerex.coobra.transactions.TransactionEntry;
import de.obmerex.edobs.model.DobsDiagram;
import de.obmerex.edobs.model.DobsObject;

/**
 * Keeps a cache diagram in step with the repository: an object whose creation is undone is
 * hidden, and shown again when its creation is redone. Field values follow by themselves, since
 * the repository alters them through the cache diagram's field handlers.
 */
public class CacheChangesListener implements Repository.RepositoryListener {

	private final DobsDiagram diagram;

	public CacheChangesListener(DobsDiagram diagram) {
		this.diagram = diagram;
	}

	public void acknowledgeChange(TransactionEntry entry, EventType type) {
		if (entry instanceof Change && ((Change) entry).getKind() == Change.Kind.CREATE_OBJECT) {
			DobsObject object = diagram.getFromDisObjects(((Change) entry).getAffectedObject());
			if (object != null && (type == EventType.UNDO_CHANGE || type == EventType.REDO_CHANGE)) {
				object.setDisplayed(type == EventType.REDO_CHANGE);
			}
		}
	}
}
