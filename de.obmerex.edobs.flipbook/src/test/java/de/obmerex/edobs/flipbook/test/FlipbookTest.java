/*
 * Records changes to Person beans and checks the repository's log of them, then stores the
 * repository to a file and restores it into a new Repository. The log helper reads entries from
 * the persistency module from receiveFirst until receiveNext returns null, so the list keeps
 * recording order. The id helper gives ids as strings, which lets ids be compared across
 * repositories.
 */
package de.obmerex.edobs.flipbook.test;

import de.obmerex.coobra.Change;
import de.obmerex.coobra.Repository;
import de.obmerex.coobra.persistency.FilePersistencyModule;
import de.obmerex.coobra.transactions.TransactionEntry;
import de.obmerex.edobs.flipbook.filter.StackTraceRecorder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FlipbookTest extends FlipbookTestCase {

	static List<Change> log(Repository repository) {
		List<Change> log = new ArrayList<Change>();
		for (TransactionEntry e = repository.getPersistencyModule().receiveFirst(); e != null; e = repository
				.getPersistencyModule().receiveNext(e)) {
			log.add((Change) e);
		}
		return log;
	}

	static String id(Repository repository, Object object) {
		return repository.getIdentifierModule().getID(object).toString();
	}

	public void testRecording() {
		Person ann = new Person();
		registerNewObject(ann);
		Person bob = new Person();
		registerNewObject(bob);
		ann.setName("Ann");
		ann.setFriend(bob);

		List<Change> log = log(getRepository());
		// Four changes (two creations, the name and the friend) each followed by a MANAGE entry
		// holding its stack trace: eight entries, with changes at even indexes and their traces at
		// odd ones. For example, i = 2 pairs entry 4, the name change, with entry 5, its trace.
		assertEquals(8, log.size());
		Object[] affected = { ann, bob, ann, ann };
		for (int i = 0; i < 4; i++) {
			Change change = log.get(2 * i), manage = log.get(2 * i + 1);
			assertEquals(i < 2 ? Change.Kind.CREATE_OBJECT : Change.Kind.ALTER_FIELD, change.getKind());
			assertSame(affected[i], change.getAffectedObject());
			assertEquals(Change.Kind.MANAGE, manage.getKind());
			assertEquals(StackTraceRecorder.STACKTRACE_INFO, manage.getKey());
			String[] frames = ((String) manage.getNewValue()).split("\n");
			// a creation is traced from the test itself, a property change from the setter it calls
			assertEquals(i < 2 ? 1 : 2, frames.length);
			assertTrue(frames[0], frames[0].startsWith(i < 2 ? getClass().getName() + ".testRecording("
					: Person.class.getName() + ".set"));
			assertTrue(frames[frames.length - 1].startsWith(getClass().getName() + ".testRecording("));
		}
		// Entry 4 is the name change and entry 6 the friend change.
		assertEquals("Ann", log.get(4).getNewValue());
		assertSame(bob, log.get(6).getNewValue());
	}

	public void testStoreAndRestore() throws Exception {
		Person ann = new Person();
		registerNewObject(ann);
		Person bob = new Person();
		registerNewObject(bob);
		// The name holds a line break, which storing and restoring must keep intact.
		ann.setName("Ann\nSmith");
		ann.setAge(7);
		ann.setFriend(bob);
		Repository stored = FlipbookHelper.storeRepository(getRepository(), "StoreTest");
		File file = ((FilePersistencyModule) stored.getPersistencyModule()).getFile();
		try {
			assertTrue(file.getName().startsWith("StoreTest") && file.getName().endsWith(".ctr"));
			Repository restored = new Repository();
			restored.setPersistencyModule(new FilePersistencyModule(file));
			restored.getPersistencyModule().open(true);
			restored.restore();

			Person ann2 = (Person) restored.getIdentifierModule().getObject(id(getRepository(), ann));
			Person bob2 = (Person) restored.getIdentifierModule().getObject(id(getRepository(), bob));
			// Restored objects are new instances, looked up by the ids the first repository gave
			// the originals.
			assertNotSame(ann, ann2);
			assertEquals("Ann\nSmith", ann2.getName());
			assertEquals(Integer.valueOf(7), ann2.getAge());
			assertSame(bob2, ann2.getFriend());
			assertEquals(id(getRepository(), bob), id(restored, bob2));

			List<Change> before = log(getRepository()), after = log(restored);
			assertEquals(before.size(), after.size());
			for (int i = 0; i < before.size(); i++) {
				assertEquals(before.get(i).getKind(), after.get(i).getKind());
				// Only management entries, the stack traces, have their values compared; for the
				// other entries only the kind is compared.
				if (before.get(i).isManagementEntry()) {
					assertEquals(before.get(i).getNewValue(), after.get(i).getNewValue());
				}
			}
		} finally {
			// The stored file is deleted even when an assertion fails.
			file.delete();
		}
	}
}
