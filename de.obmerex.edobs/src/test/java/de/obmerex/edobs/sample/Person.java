/*
 * Sample class with public value, reference and list fields, two constructors and a method taking
 * many kinds of parameter.
 */
package de.obmerex.edobs.sample;

import java.util.ArrayList;
import java.util.List;

public class Person {
	public String name;
	public int age;
	public Person friend;
	public List<Object> things = new ArrayList<Object>();

	public Person() {
	}

	public Person(String name, int age) {
		this.name = name;
		this.age = age;
	}

	public void configure(int a, String b, boolean c, char d, Double e, Person f) {
	}
}
