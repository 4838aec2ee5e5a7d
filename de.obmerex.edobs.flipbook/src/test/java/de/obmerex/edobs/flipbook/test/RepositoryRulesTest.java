/*
 * Checks how a repository restored from a stored file steps back and forth with undo and redo, and
 * which event types reach a handler registered for stack-trace management data. It also checks how
 * the stack trace filter trims a recorded trace to the frames of the test.
 */
package de.obmerex.edobs.flipbook.test;

import de.obmerex.coobra.Change;
import de.obmerex.coobra.Repository;
import de.obmerex.coobra.Repository.RepositoryListener.EventType;
import de.obmerex.coobra.persistency.CachedPersistencyModule;
import de.obmerex.coobra.persistency.FilePersistencyModule;
import de.obmerex.edobs.flipbook.filter.StackTraceFilterStrategyImpl;
import de.obmerex.edobs.flipbook.filter.StackTraceRecorder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RepositoryRulesTest extends FlipbookTestCase {

	/**
	 * Three changes are recorded, the creation and two name changes, each with its stack-trace
	 * entry.
	 */
	public void testRestoreUndoRedoStepOneChangeWithItsManagementEntries() throws Exception {
		Person ann = new Person();
		registerNewObject(ann);
		ann.setName("Ann");
		ann.setName("Bob");
		File file = ((FilePersistencyModule) FlipbookHelper.storeRepository(getRepository(), "RulesTest")
				.getPersistencyModule()).getFile();
		try {
			Repository repository = new Repository();
			final List<EventType> handled = new ArrayList<EventType>();
			// The handler adds one event type for each stack-trace management entry it is called
			// for.
			repository.putManagementDataHandler(StackTraceRecorder.STACKTRACE_INFO, (change, type) -> handled.add(type));
			repository.setPersistencyModule(new CachedPersistencyModule(new FilePersistencyModule(file), 100));
			repository.getPersistencyModule().open(true);
			repository.restore();
			Person restored = (Person) repository.getIdentifierModule().getObject(FlipbookTest.id(getRepository(), ann));
			assertEquals("Bob", restored.getName());
			// Restoring calls the handler once for each of the three stack-trace entries.
			assertEquals(Arrays.asList(EventType.RESTORE_CHANGE, EventType.RESTORE_CHANGE, EventType.RESTORE_CHANGE), handled);
			// Right after restoring nothing has been undone, so redo returns null.
			assertNull(repository.redo(0));

			handled.clear();
			// undo returns the change it took back, here the change to "Bob"; the single
			// UNDO_CHANGE shows that one step covers one change together with its management
			// entry.
			assertEquals("Bob", ((Change) repository.undo(0)).getNewValue());
			assertEquals("Ann", restored.getName());
			assertEquals(Arrays.asList(EventType.UNDO_CHANGE), handled);
			assertEquals("Ann", ((Change) repository.undo(0)).getNewValue());
			// Undoing the first name change leaves the name at its initial null.
			assertNull(restored.getName());
			Change creation = (Change) repository.undo(0);
			assertEquals(Change.Kind.CREATE_OBJECT, creation.getKind());
			assertSame(restored, creation.getAffectedObject());
			// Once the creation is undone nothing is left, so undo returns null; the three events
			// match the three undone changes.
			assertNull(repository.undo(0));
			assertEquals(3, handled.size());

			handled.clear();
			// redo returns the same Change instance, still holding the same object as before.
			assertSame(creation, repository.redo(0));
			assertSame(restored, creation.getAffectedObject());
			assertEquals("Ann", ((Change) repository.redo(0)).getNewValue());
			assertEquals("Ann", restored.getName());
			// Two redo steps give two REDO_CHANGE events.
			assertEquals(Arrays.asList(EventType.REDO_CHANGE, EventType.REDO_CHANGE), handled);
		} finally {
			file.delete();
		}
	}

	private static StackTraceElement frame(String className, String method) {
		// No file name and line -1, since only class and method matter to the filter.
		return new StackTraceElement(className, method, null, -1);
	}

	public void testFilterSkipsFrameworkFramesAndCutsBeforeRunTest() {
		StackTraceElement test = frame("my.SomeTest", "testIt");
		// Innermost frame first: recorder, repository, property change support, registerNewObject,
		// then the test's frame, then reflection frames and the JUnit runner.
		StackTraceElement[] trace = { frame(StackTraceRecorder.class.getName(), "acknowledgeChange"),
				frame("de.obmerex.coobra.Repository", "acknowledgeChange"),
				frame("java.beans.PropertyChangeSupport", "firePropertyChange"),
				frame(FlipbookTestCase.class.getName(), "registerNewObject"), test,
				frame("a.Reflection", "invoke0"), frame("a.Reflection", "invoke"), frame("a.Reflection", "invoke"),
				frame("java.lang.reflect.Method", "invoke"), frame("junit.framework.TestCase", "runTest"),
				frame("junit.framework.TestCase", "runBare") };
		StackTraceFilterStrategyImpl filter = new StackTraceFilterStrategyImpl();
		// With runTest present, every frame before the test's frame and every frame after it is
		// dropped, leaving only the test's frame.
		assertEquals(Arrays.asList(test), Arrays.asList(filter.filter(null, EventType.RECORD_CHANGE, trace)));
		// without runTest the trace runs to its end
		StackTraceElement[] noRunner = Arrays.copyOf(trace, 6);
		assertEquals(Arrays.asList(test, noRunner[5]),
				Arrays.asList(filter.filter(null, EventType.RECORD_CHANGE, noRunner)));
	}
}
