package de.obmerex.coobra;

import de.obmerex.features.ClassHandler;
import de.obmerex.features.FieldHandler;
import de.obmerex.features.InvocationException;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;

/**
 * Records the creation of objects, their values and the changes their property change events
 * tell of.
 */
public class ChangeRecorder implements PropertyChangeListener {

	private final Repository repository;

	public ChangeRecorder(Repository repository) {
		this.repository = repository;
	}

	/**
	 * Records the object's creation and its current field values, then the changes of its
	 * properties as long as it fires them. Initial values are recorded only when they can be set
	 * again (null is left out, other values than strings, boxed primitives and registered objects
	 * too).
	 */
	public void registerNewObject(Object object) {
		repository.getIdentifierModule().newID(object);
		ChangeFactory factory = repository.getChangeFactory();
		try {
			ClassHandler classHandler = repository.getFeatureAccessModule().getClassHandler(object);
			repository.acknowledgeChange(factory.createObject(object, classHandler.getName()));
			for (Iterator<FieldHandler> it = classHandler.iteratorOfFields(); it.hasNext();) {
				FieldHandler field = it.next();
				Object value = field.read(object);
				if (value != null && value(value) == value) {
					repository.acknowledgeChange(factory.alterField(object, field.getName(), null, value));
				}
			}
			try {
				classHandler.getMethod("addPropertyChangeListener", PropertyChangeListener.class.getName()).invoke(
						object, this);
			} catch (NoSuchMethodException e) {
				// fires no events: only its creation and values are recorded
			}
		} catch (ClassNotFoundException e) {
			throw new InvocationException(e);
		}
	}

	public void propertyChange(PropertyChangeEvent event) {
		repository.acknowledgeChange(repository.getChangeFactory().alterField(event.getSource(),
				event.getPropertyName(), value(event.getOldValue()), value(event.getNewValue())));
	}

	/**
	 * Keeps null, strings, boxed primitives and registered objects; anything else is kept as its
	 * text.
	 */
	private Object value(Object value) {
		if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean
				|| value instanceof Character || repository.getIdentifierModule().getID(value) != null) {
			return value;
		}
		return value.toString();
	}
}
