/*
 * A test bean whose three setters each fire a property change event, named after the property and
 * carrying the old and new values, to the listeners added through addPropertyChangeListener.
 */
package de.obmerex.edobs.flipbook.test;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * A bean that tells of its changes.
 */
public class Person {

	private final PropertyChangeSupport support = new PropertyChangeSupport(this);

	private String name;

	private Integer age;

	private Person friend;

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		support.addPropertyChangeListener(listener);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		// The old value is read before assignment so the event can carry it; PropertyChangeSupport
		// fires nothing when old and new are equal and non-null.
		String old = this.name;
		this.name = name;
		support.firePropertyChange("name", old, name);
	}

	public Integer getAge() {
		return age;
	}

	public void setAge(Integer age) {
		Integer old = this.age;
		this.age = age;
		support.firePropertyChange("age", old, age);
	}

	public Person getFriend() {
		return friend;
	}

	public void setFriend(Person friend) {
		Person old = this.friend;
		this.friend = friend;
		support.firePropertyChange("friend", old, friend);
	}
}
