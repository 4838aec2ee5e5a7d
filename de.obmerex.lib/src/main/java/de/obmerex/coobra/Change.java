package de.obmerex.coobra;

import de.obmerex.coobra.transactions.TransactionEntry;

/**
 * One recorded change: an object created, a field altered, or management data.
 */
public class Change extends TransactionEntry {

	public enum Kind {
		CREATE_OBJECT, ALTER_FIELD, MANAGE
	}

	private final Kind kind;

	private Object affectedObject;

	/**
	 * The id the affected object had in the file this change was read from.
	 */
	private String affectedID;

	/**
	 * The class of a created object.
	 */
	private final String typeName;

	/**
	 * The field name, or the key of management data.
	 */
	private final String key;

	private final Object oldValue;

	private final Object newValue;

	public Change(Kind kind, Object affectedObject, String typeName, String key, Object oldValue, Object newValue) {
		this.kind = kind;
		this.affectedObject = affectedObject;
		this.typeName = typeName;
		this.key = key;
		this.oldValue = oldValue;
		this.newValue = newValue;
	}

	public Kind getKind() {
		return kind;
	}

	public Object getAffectedObject() {
		return affectedObject;
	}

	public void setAffectedObject(Object affectedObject) {
		this.affectedObject = affectedObject;
	}

	public String getAffectedID() {
		return affectedID;
	}

	public void setAffectedID(String affectedID) {
		this.affectedID = affectedID;
	}

	public String getTypeName() {
		return typeName;
	}

	public String getKey() {
		return key;
	}

	public Object getOldValue() {
		return oldValue;
	}

	public Object getNewValue() {
		return newValue;
	}

	@Override
	public boolean isManagementEntry() {
		return kind == Kind.MANAGE;
	}

	@Override
	public String toString() {
		return kind + " " + (kind == Kind.CREATE_OBJECT ? typeName : key) + ": " + oldValue + " -> " + newValue;
	}
}
