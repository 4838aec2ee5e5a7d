package de.obmerex.edobs.model.cache;

import de.obmerex.coobra.Repository;
import de.obmerex.coobra.persistency.CachedPersistencyModule;
import de.obmerex.coobra.persistency.FilePersistencyModule;
import de.obmerex.coobra.persistency.PersistencyModule;
import de.obmerex.edobs.features.ClassChooser;
import de.obmerex.edobs.features.DobsModelContext;
import de.obmerex.edobs.flipbook.StackTraceDataHandler;
import de.obmerex.edobs.model.DobsUtils;
import de.obmerex.features.FeatureAccessModule;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.eclipse.core.resources.IProject;

/**
 * Wrapper class to represent a cache diagram model. Enables to do some
 * operations on the repository data.
 */
public class DobsCacheDiagramModel implements DobsModelContext {

	public static final String STACKTRACE_INFO = "stacktrace_info";

	/**
	 * constant value for first change
	 */
	private static final int MIN_CHANGE = 0;

	/**
	 * @uml.property name="repository"
	 * @uml.associationEnd
	 */
	private final Repository repository;

	/**
	 * The delegate may be null. Perspective and project lookups then return null.
	 */
	public DobsCacheDiagramModel(Repository repository, DobsModelContext delegate) {
		super();
		this.repository = repository;
		this.delegate = delegate;
	}

	/**
	 * Get the value of repository.
	 * 
	 * @return value of repository.
	 * @uml.property name="repository"
	 */
	public Repository getRepository() {
		return repository;
	}

	/**
	 * Current change number
	 */
	private int currentChange = MIN_CHANGE;

	/**
	 * @uml.property name="PROPERTY_CURRENT_CHANGE"
	 */
	public static final String PROPERTY_CURRENT_CHANGE = "currentChange";
	/**
	 * @uml.property name="PROPERTY_AT_FIRST_CHANGE"
	 */
	public static final String PROPERTY_AT_FIRST_CHANGE = "atFirstChange";
	/**
	 * @uml.property name="PROPERTY_AT_LAST_CHANGE"
	 */
	public static final String PROPERTY_AT_LAST_CHANGE = "atLastChange";
	/**
	 * @uml.property name="PROPERTY_LAST_CHANGE"
	 */
	private static final String PROPERTY_LAST_CHANGE = "lastChange";

	/**
	 * Get the value of currentChange.
	 * 
	 * @return value of currentChange.
	 * @uml.property name="currentChange"
	 */
	public int getCurrentChange() {
		return currentChange;
	}

	/**
	 * Set the value of currentChange.
	 * 
	 * @param currentChange
	 *            Value to assign to currentChange.
	 * @uml.property name="currentChange"
	 */
	public void setCurrentChange(int currentChange) {
		// Clamps the value to 0..lastChange. Reaching a boundary fires its "at" property as true,
		// and leaving it fires false. For example, with lastChange 10, setCurrentChange(15) stores
		// 10 and fires atLastChange true. A later setCurrentChange(5) fires atLastChange false.
		final int oldValue = this.currentChange;
		if (currentChange <= MIN_CHANGE) {
			this.currentChange = MIN_CHANGE;
			pcs.firePropertyChange(PROPERTY_AT_FIRST_CHANGE, false, true);
		} else if (currentChange >= getLastChange()) {
			this.currentChange = getLastChange();
			pcs.firePropertyChange(PROPERTY_AT_LAST_CHANGE, false, true);
		} else {
			this.currentChange = currentChange;
		}
		// This compares against the clamped value, so staying at a boundary fires no "leave" event.
		// Only one of the two "leave" events fires per call.
		if ((oldValue == getLastChange()) && oldValue != this.currentChange) {
			pcs.firePropertyChange(PROPERTY_AT_LAST_CHANGE, true, false);
		} else if ((oldValue == MIN_CHANGE) && oldValue != this.currentChange) {
			pcs.firePropertyChange(PROPERTY_AT_FIRST_CHANGE, true, false);
		}
		// PropertyChangeSupport skips this event when the value did not change.
		pcs.firePropertyChange(PROPERTY_CURRENT_CHANGE, oldValue, this.currentChange);
	}

	/**
	 * Decrease change count
	 * 
	 * @param i
	 *            value to decrease
	 */
	private void decreaseCurrentCount(int i) {
		// Does nothing at 0, so the counter never goes below MIN_CHANGE.
		if (!isBeforeFirstChange()) {
			int newValue = getCurrentChange() - i;
			setCurrentChange((newValue > MIN_CHANGE) ? newValue : MIN_CHANGE);
		}
	}

	/**
	 * Increase change count
	 * 
	 * @param i
	 *            value to increase
	 */
	private void increaseCurrentCount(int i) {
		// Does nothing at lastChange, so the counter never goes above it.
		if (!isAtLastChange()) {
			int newValue = getCurrentChange() + i;
			setCurrentChange((newValue < getLastChange()) ? newValue : getLastChange());
		}
	}

	/**
	 * cap value within range of last and first change number
	 * 
	 * @param i
	 *            value to cap within range
	 * @return capped value
	 */
	private int capBounds(int i) {
		if (i < MIN_CHANGE) {
			return MIN_CHANGE;
		}
		if (i > getLastChange()) {
			return getLastChange();
		}
		return i;
	}

	/**
	 * Calculate difference and go forward or backward regarding the difference
	 * 
	 * @param i
	 *            change number to go to
	 */
	public void gotoChange(int i) {
		// The target is clamped first. For example, when current is 4, gotoChange(1) gives delta
		// -3, which calls backward(-3).
		int delta = capBounds(i) - getCurrentChange();
		if (delta < 0) {
			backward(delta);
		} else if (delta > 0) {
			forward(delta);
		}
	}

	public boolean isAtLastChange() {
		if (currentChange >= getLastChange()) {
			return true;
		}
		return false;
	}

	public boolean isBeforeFirstChange() {
		if (currentChange <= MIN_CHANGE) {
			return true;
		}
		return false;
	}

	public boolean isAtFirstChange() {
		// 0 means before the first change, and 1 means exactly one change has been applied.
		if (currentChange == MIN_CHANGE + 1) {
			return true;
		}
		return false;
	}

	/**
	 * Last change number
	 */
	private int lastChange = MIN_CHANGE;

	/**
	 * Get the value of lastChange.
	 * 
	 * @return value of lastChange.
	 * @uml.property name="lastChange"
	 */
	public int getLastChange() {
		return lastChange;
	}

	/**
	 * Set the value of lastChange.
	 * 
	 * @param lastChange
	 *            Value to assign to lastChange.
	 * @uml.property name="lastChange"
	 */
	public void setLastChange(int lastChange) {
		final int oldValue = this.lastChange;
		this.lastChange = lastChange;
		pcs.firePropertyChange(PROPERTY_LAST_CHANGE, oldValue, lastChange);
	}

	/**
	 * Redo changes of current repository
	 * 
	 * @param i
	 *            number of times redo is called
	 */
	public void forward(int i) {
		// Calls redo exactly i times. Past lastChange the counter stays at lastChange while redo
		// is still called.
		for (int j = MIN_CHANGE; j < i; j++) {
			getRepository().redo(0);
			increaseCurrentCount(1);
		}
	}

	/**
	 * Undo changes of current repository
	 * 
	 * @param i
	 *            negative number of times undo is called
	 */
	public void backward(int i) {
		// The count is negative: backward(-3) runs three undos. A zero or positive count skips the
		// loop.
		for (int j = MIN_CHANGE; j > i; j--) {
			getRepository().undo(0);
			decreaseCurrentCount(1);
		}
		// The undo and redo pairs below cancel out in position, except at 0. There, one extra undo
		// is not followed by a redo, and the stack trace console is cleared.
		if (isBeforeFirstChange()) {
			getRepository().undo(0);
			DobsUtils.updateJavaStackTraceConsole("");
		} else if (isAtFirstChange()) {
			getRepository().undo(0);
			getRepository().redo(0);
		} else {
			getRepository().undo(0);
			getRepository().undo(0);
			getRepository().redo(0);
			getRepository().redo(0);
		}
	}

	/**
	 * @uml.property name="pcs"
	 */
	private PropertyChangeSupport pcs = new PropertyChangeSupport(this);

	/**
	 * Add a Property change listener to the model
	 * 
	 * Supports:
	 * <ul>
	 * <li>{@link #PROPERTY_CURRENT_CHANGE}</li>
	 * <li>{@link #PROPERTY_AT_FIRST_CHANGE}</li>
	 * <li>{@link #PROPERTY_AT_LAST_CHANGE}</li>
	 * <li>{@link #PROPERTY_LAST_CHANGE}</li>
	 * </ul>
	 * 
	 * @param listener
	 *            the listener to add
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		pcs.addPropertyChangeListener(listener);
	}

	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		pcs.addPropertyChangeListener(propertyName, listener);
	}

	/**
	 * Remove a Property change listener from the model
	 * 
	 * Supports:
	 * <ul>
	 * <li>{@link #PROPERTY_CURRENT_CHANGE}</li>
	 * <li>{@link #PROPERTY_AT_FIRST_CHANGE}</li>
	 * <li>{@link #PROPERTY_AT_LAST_CHANGE}</li>
	 * <li>{@link #PROPERTY_LAST_CHANGE}</li>
	 * </ul>
	 * 
	 * @param listener
	 *            the listener to remove
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		pcs.removePropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		pcs.removePropertyChangeListener(propertyName, listener);
	}

	/**
	 * @uml.property name="stackTraceDataHandler"
	 * @uml.associationEnd
	 */
	private StackTraceDataHandler stackTraceDataHandler = null;

	/**
	 * @uml.property name="delegate"
	 */
	private DobsModelContext delegate;

	/**
	 * Get the value of stackTraceDataHandler.
	 * 
	 * @return value of stackTraceDataHandler.
	 * @uml.property name="stackTraceDataHandler"
	 */
	public StackTraceDataHandler getStackTraceDataHandler() {
		return stackTraceDataHandler;
	}

	/**
	 * Set the value of stackTraceDataHandler.
	 * 
	 * @param stackTraceDataHandler
	 *            Value to assign to stackTraceDataHandler.
	 * @uml.property name="stackTraceDataHandler"
	 */
	public void setStackTraceDataHandler(StackTraceDataHandler stackTraceDataHandler) {
		this.stackTraceDataHandler = stackTraceDataHandler;
	}

	public ClassChooser getClassChooser() {
		return null;
	}

	public FeatureAccessModule getFeatureAccessModule() {
		return repository.getFeatureAccessModule();
	}

	public String getName() {
		Repository repository = getRepository();
		String name = repository.getName();
		// Without a repository name, the file name is used. The cache wrapper is unwrapped first,
		// so a cached file module still yields its file name.
		if ((name == null) || (name.length() == 0)) {
			PersistencyModule module = repository.getPersistencyModule();
			if (module instanceof CachedPersistencyModule) {
				module = ((CachedPersistencyModule) module).getDelegate();
			}
			if (module instanceof FilePersistencyModule) {
				name = ((FilePersistencyModule) module).getFile().getName();
			} else {
				name = "eDOBS cache diagram";
			}
		}
		return name;
	}

	public String getPerspectiveID() {
		return (delegate == null) ? null : delegate.getPerspectiveID();
	}

	public IProject getProject() {
		return (delegate == null) ? null : delegate.getProject();
	}

	/**
	 * @return  the delegate
	 * @uml.property  name="delegate"
	 */
	public DobsModelContext getDelegate() {
		return delegate;
	}

	/**
	 * @param delegate  the delegate to set
	 * @uml.property  name="delegate"
	 */
	public void setDelegate(DobsModelContext delegate) {
		this.delegate = delegate;
	}

}
