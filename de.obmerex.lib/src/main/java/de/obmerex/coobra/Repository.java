package de.obmerex.coobra;

import de.obmerex.coobra.identifiers.ID;
import de.obmerex.coobra.identifiers.IdentifierModule;
import de.obmerex.coobra.persistency.MemoryPersistencyModule;
import de.obmerex.coobra.persistency.PersistencyModule;
import de.obmerex.coobra.transactions.TransactionEntry;
import de.obmerex.features.ConstructorHandler;
import de.obmerex.features.FeatureAccessModule;
import de.obmerex.features.InvocationException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Records the changes of objects, keeps them in its persistency module, restores them from there,
 * and undoes and redoes them.
 * <p>
 * The log is a sequence of entries: the changes of objects, each followed by the management
 * entries that belong to it (e.g. the stack trace of the code that made the change). Undo and
 * redo step one change of an object at a time, together with its management entries, which go
 * to the management data handler registered for their key.
 * <p>
 * Objects are created and altered only through the repository's feature access module, so
 * another factory module there decides what a restored object is.
 */
public class Repository {

	/**
	 * Is told of every entry the repository records, restores, undoes or redoes.
	 */
	public interface RepositoryListener {

		public enum EventType {
			/**
			 * The entry was recorded just now.
			 */
			RECORD_CHANGE,
			/**
			 * The entry was read from the persistency module and carried out.
			 */
			RESTORE_CHANGE,
			/**
			 * The entry was taken back.
			 */
			UNDO_CHANGE,
			/**
			 * The entry was carried out again after an undo.
			 */
			REDO_CHANGE
		}

		/**
		 * Called for changes of objects and for management entries alike; the listener asks
		 * {@link TransactionEntry#isManagementEntry()} when it cares.
		 */
		public void acknowledgeChange(TransactionEntry entry, EventType type);
	}

	/**
	 * The name read from the header of the restored file, null unless set.
	 */
	private String name;

	private PersistencyModule persistencyModule;

	private IdentifierModule identifierModule = new IdentifierModule();

	private final FeatureAccessModule featureAccessModule = new FeatureAccessModule();

	private final ChangeFactory changeFactory = new ChangeFactory(this);

	private final ChangeRecorder defaultChangeRecorder = new ChangeRecorder(this);

	private final List<RepositoryListener> listeners = new ArrayList<RepositoryListener>();

	private final Map<String, ManagementDataHandler> managementDataHandlers = new HashMap<String, ManagementDataHandler>();

	/**
	 * The entries done (up to position) and the entries undone after them, in log order.
	 */
	private final List<TransactionEntry> history = new ArrayList<TransactionEntry>();

	/**
	 * The number of entries of the history that are done.
	 */
	private int position;

	/**
	 * A repository keeping its log in memory.
	 */
	public Repository() {
		setPersistencyModule(new MemoryPersistencyModule());
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public PersistencyModule getPersistencyModule() {
		return persistencyModule;
	}

	public void setPersistencyModule(PersistencyModule persistencyModule) {
		this.persistencyModule = persistencyModule;
		persistencyModule.setRepository(this);
	}

	/**
	 * Names the objects of this repository, in the log and in its files.
	 */
	public IdentifierModule getIdentifierModule() {
		return identifierModule;
	}

	public void setIdentifierModule(IdentifierModule identifierModule) {
		this.identifierModule = identifierModule;
	}

	/**
	 * Creates and alters the objects while restoring, undoing and redoing.
	 */
	public FeatureAccessModule getFeatureAccessModule() {
		return featureAccessModule;
	}

	/**
	 * Makes the changes of this repository.
	 */
	public ChangeFactory getChangeFactory() {
		return changeFactory;
	}

	/**
	 * Records the objects registered with it into this repository.
	 */
	public ChangeRecorder getDefaultChangeRecorder() {
		return defaultChangeRecorder;
	}

	public void addListener(RepositoryListener listener) {
		listeners.add(listener);
	}

	public void removeListener(RepositoryListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Hands the management entries of the key to the handler while restoring, undoing and redoing.
	 */
	public void putManagementDataHandler(String key, ManagementDataHandler handler) {
		managementDataHandlers.put(key, handler);
	}

	/**
	 * Takes an entry recorded elsewhere into the persistency module. An auto-resolving entry is
	 * first mapped onto the objects of this repository that have the same ids.
	 */
	public void acknowledgeUpdate(TransactionEntry entry) {
		if (entry.isAutoResolving()) {
			Change change = (Change) entry;
			Change local = new Change(change.getKind(), local(change, change.getAffectedObject()),
					change.getTypeName(), change.getKey(), local(change, change.getOldValue()), local(change,
							change.getNewValue()));
			local.setRepository(this);
			entry = local;
		}
		persistencyModule.send(entry);
	}

	private Object local(Change change, Object object) {
		ID id = object == null ? null : change.getRepository().getIdentifierModule().getID(object);
		Object local = id == null ? null : identifierModule.getObject(id.toString());
		return local != null ? local : object;
	}

	/**
	 * Carries out every entry of the persistency module: creates the objects under the ids they
	 * had, sets their fields and hands the management entries to their handlers. Afterwards all
	 * restored changes can be undone.
	 */
	public void restore() {
		for (TransactionEntry entry = persistencyModule.receiveFirst(); entry != null; entry = persistencyModule
				.receiveNext(entry)) {
			history.add(entry);
			position = history.size();
			execute((Change) entry, RepositoryListener.EventType.RESTORE_CHANGE);
		}
	}

	/**
	 * Takes back the last done change of an object together with its management entries.
	 * 
	 * @param flags unused, callers pass 0
	 * @return the change undone, or null if there is none
	 */
	public TransactionEntry undo(int flags) {
		int start = position - 1;
		while (start >= 0 && history.get(start).isManagementEntry()) {
			start--;
		}
		if (start < 0) {
			return null;
		}
		for (int i = start; i < position; i++) {
			Change change = (Change) history.get(i);
			if (change.getKind() == Change.Kind.ALTER_FIELD) {
				alter(change, change.getNewValue(), change.getOldValue());
			} else if (change.isManagementEntry()) {
				handle(change, RepositoryListener.EventType.UNDO_CHANGE);
			}
			fire(change, RepositoryListener.EventType.UNDO_CHANGE);
		}
		position = start;
		return history.get(start);
	}

	/**
	 * Carries out again the first undone change of an object together with its management
	 * entries.
	 * 
	 * @param flags unused, callers pass 0
	 * @return the change redone, or null if there is none
	 */
	public TransactionEntry redo(int flags) {
		if (position >= history.size()) {
			return null;
		}
		TransactionEntry first = history.get(position);
		do {
			execute((Change) history.get(position++), RepositoryListener.EventType.REDO_CHANGE);
		} while (position < history.size() && history.get(position).isManagementEntry());
		return first;
	}

	/**
	 * Carries out a change: a creation makes the object unless it exists (so a redone creation
	 * keeps its object), a field change sets the field, management data goes to its handler.
	 */
	private void execute(Change change, RepositoryListener.EventType type) {
		if (change.getKind() == Change.Kind.CREATE_OBJECT) {
			if (change.getAffectedObject() == null) {
				Object object = create(change.getTypeName());
				change.setAffectedObject(object);
				identifierModule.register(object, change.getAffectedID());
			}
		} else if (change.getKind() == Change.Kind.ALTER_FIELD) {
			alter(change, change.getOldValue(), change.getNewValue());
		} else {
			handle(change, type);
		}
		fire(change, type);
	}

	private Object create(String typeName) {
		try {
			for (Iterator<ConstructorHandler> it = featureAccessModule.getClassHandler(typeName)
					.iteratorOfConstructors(); it.hasNext();) {
				ConstructorHandler constructor = it.next();
				if (constructor.sizeOfParameterTypes() == 0) {
					return constructor.newInstance();
				}
			}
			throw new InvocationException(new NoSuchMethodException(typeName + "()"));
		} catch (ClassNotFoundException e) {
			throw new InvocationException(e);
		}
	}

	private void alter(Change change, Object oldValue, Object newValue) {
		Object object = change.getAffectedObject();
		try {
			featureAccessModule.getClassHandler(object).getField(change.getKey()).alter(object, null, oldValue,
					newValue);
		} catch (ClassNotFoundException e) {
			throw new InvocationException(e);
		} catch (NoSuchFieldException e) {
			throw new InvocationException(e);
		}
	}

	private void handle(Change change, RepositoryListener.EventType type) {
		ManagementDataHandler handler = managementDataHandlers.get(change.getKey());
		if (handler != null) {
			handler.handle(change, type);
		}
	}

	private void fire(TransactionEntry entry, RepositoryListener.EventType type) {
		for (RepositoryListener listener : listeners.toArray(new RepositoryListener[listeners.size()])) {
			listener.acknowledgeChange(entry, type);
		}
	}

	/**
	 * Records a change made just now: keeps it in the persistency module and for undo (dropping
	 * what was undone before), then tells the listeners. A listener may record further entries
	 * while it is told (e.g. the management entries of this change); they follow this change.
	 * <p>
	 * A debugger stops at the line that keeps the change for undo (line 314 of this file) once per recorded
	 * change and reads the local variable "change": keep that statement on that line.
	 */
	public void acknowledgeChange(Change change) {
		change.setRepository(this);
		history.subList(position, history.size()).clear();
		history.add(change);
		persistencyModule.send(change);
		position = history.size();
		fire(change, RepositoryListener.EventType.RECORD_CHANGE);
	}
}
