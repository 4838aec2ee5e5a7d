/*
 * A bean whose setters report each change of name, age or friend through one shared
 * PropertyChangeSupport, passing the property name with old and new value, so a registered
 * listener such as the change recorder can follow the assignments.
 */
package de.obmerex.examples;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * A user's bean: fires a PropertyChangeEvent for every change, so the recorder sees it.
 */
public class Person {

	private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);

	private String name;

	private int age;

	private Person friend;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		// Arguments are evaluated left to right, so the old name is read before the assignment
		// stores the new one; equal non-null values fire no event.
		pcs.firePropertyChange("name", this.name, this.name = name);
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		pcs.firePropertyChange("age", this.age, this.age = age);
	}

	public Person getFriend() {
		return friend;
	}

	public void setFriend(Person friend) {
		pcs.firePropertyChange("friend", this.friend, this.friend = friend);
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		pcs.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		pcs.removePropertyChangeListener(listener);
	}
}
