package de.obmerex.examples;

import de.obmerex.coobra.Repository;
import de.obmerex.edobs.flipbook.test.FlipbookTestCase;

/**
 * A user's JUnit 3 test written for the flipbook: registers its beans, then changes them.
 */
public class PersonTest extends FlipbookTestCase {

	public void testFriends() {
		Person anna = new Person();
		registerNewObject(anna);
		Person ben = new Person();
		registerNewObject(ben);
		anna.setName("Anna");
		ben.setName("Ben");
		anna.setAge(30);
		anna.setFriend(ben);
		ben.setAge(41);
		ben.setFriend(anna);
		anna.setAge(31);
		assertSame(anna, ben.getFriend());
	}

	/** The recorded repository, for the host that stores it after the run. */
	Repository recorded() {
		return getRepository();
	}
}
