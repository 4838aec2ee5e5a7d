/*
 * Replays a small recorded repository through the flipbook's open, undo, redo, slider and navigate
 * actions, and checks which state of two beans the cache diagram shows at each change. A
 * class-level setup records six changes once, stores them to a file and collects the strings of
 * the management entries, which the console assertions compare against. Each test then opens that
 * file anew. A static mock of the console plugin, opened before and closed after each test,
 * captures the last text printed to the stack-trace console. The last test checks the cache
 * model's bounds and events on its own.
 */
package de.obmerex.edobs.flipbook;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

import de.obmerex.coobra.Change;
import de.obmerex.coobra.ChangeRecorder;
import de.obmerex.coobra.Repository;
import de.obmerex.coobra.persistency.FilePersistencyModule;
import de.obmerex.coobra.persistency.PersistencyModule;
import de.obmerex.coobra.transactions.TransactionEntry;
import de.obmerex.edobs.Dobs;
import de.obmerex.edobs.EDobsPlugin;
import de.obmerex.edobs.FlipbookActivator;
import de.obmerex.edobs.actions.flipbook.NavigateToObjectCreationAction;
import de.obmerex.edobs.actions.flipbook.OpenRepositoryAction;
import de.obmerex.edobs.actions.flipbook.RedoAction;
import de.obmerex.edobs.actions.flipbook.UndoAction;
import de.obmerex.edobs.flipbook.test.FlipbookHelper;
import de.obmerex.edobs.model.DobsDiagram;
import de.obmerex.edobs.model.DobsJavaObject;
import de.obmerex.edobs.model.DobsLink;
import de.obmerex.edobs.model.DobsUtils;
import de.obmerex.edobs.model.cache.DobsCacheDiagramModel;
import de.obmerex.edobs.views.cache.RepositoryView;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.mockito.MockedStatic;
import org.osgi.framework.BundleContext;

public class FlipbookReplayTest {

	/**
	 * Minimal bean the recorder can follow: setters report old and new values through
	 * PropertyChangeSupport, and the old value is read before the assignment because arguments are
	 * evaluated left to right.
	 */
	public static class Item {
		private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);
		private String name;
		private Item next;

		public void addPropertyChangeListener(PropertyChangeListener listener) {
			pcs.addPropertyChangeListener(listener);
		}

		void setName(String name) {
			pcs.firePropertyChange("name", this.name, this.name = name);
		}

		void setNext(Item next) {
			pcs.firePropertyChange("next", this.next, this.next = next);
		}
	}

	/**
	 * Flipbook file stored once by record and reopened by the tests; it is deleted when the JVM
	 * exits.
	 */
	private static File file;

	/** The trace recorded for change k is at k - 1. */
	private static final List<String> traces = new ArrayList<String>();

	/**
	 * Opened per test and closed in closeConsole, because Mockito allows only one active static
	 * mock of a class per thread.
	 */
	private MockedStatic<ConsolePlugin> consolePlugin;

	/**
	 * Last string printed to the mocked console stream; it stays null until something is printed,
	 * since each test runs on a fresh instance.
	 */
	private String console;

	@BeforeClass
	public static void record() throws Exception {
		new EDobsPlugin();
		new FlipbookActivator().start(mock(BundleContext.class));
		Repository repository = new Repository();
		FlipbookHelper.registerStackTraceRecorder(repository);
		ChangeRecorder recorder = repository.getDefaultChangeRecorder();
		// Six changes are recorded: registering a (1), naming it (2), registering b (3), naming it
		// (4), linking a to b (5) and renaming a (6). The tests rely on these numbers, for example
		// change 5 still shows the name a and change 2 has no b.
		Item a = new Item(), b = new Item();
		recorder.registerNewObject(a);
		a.setName("a");
		recorder.registerNewObject(b);
		b.setName("b");
		a.setNext(b);
		a.setName("a2");
		file = ((FilePersistencyModule) FlipbookHelper.storeRepository(repository, "flipbook")
				.getPersistencyModule()).getFile();
		file.deleteOnExit();
		PersistencyModule log = repository.getPersistencyModule();
		// Walks the stored log in order and keeps only the management entries' string values, so
		// traces grows in the order of the changes.
		for (TransactionEntry entry = log.receiveFirst(); entry != null; entry = log.receiveNext(entry)) {
			if (entry.isManagementEntry()) {
				traces.add((String) ((Change) entry).getNewValue());
			}
		}
	}

	@Before
	public void mockConsole() {
		consolePlugin = mockStatic(ConsolePlugin.class);
		ConsolePlugin plugin = mock(ConsolePlugin.class);
		IConsoleManager manager = mock(IConsoleManager.class);
		MessageConsole messageConsole = mock(MessageConsole.class);
		MessageConsoleStream stream = mock(MessageConsoleStream.class);
		consolePlugin.when(ConsolePlugin::getDefault).thenReturn(plugin);
		when(plugin.getConsoleManager()).thenReturn(manager);
		// The console lookup finds one console with the stack-trace name, and every print on its
		// stream overwrites console.
		when(manager.getConsoles()).thenReturn(new IConsole[] { messageConsole });
		when(messageConsole.getName()).thenReturn(DobsUtils.STACK_TRACE_CONSOLE);
		when(messageConsole.newMessageStream()).thenReturn(stream);
		doAnswer(i -> console = i.getArgument(0)).when(stream).print(anyString());
	}

	@After
	public void closeConsole() {
		consolePlugin.close();
	}

	/**
	 * Returns the diagram object at a position in its iteration order by skipping index entries;
	 * the tests take 0 as a and 1 as b, so they depend on that order.
	 */
	private static DobsJavaObject object(DobsDiagram diagram, int index) {
		Iterator<?> objects = diagram.iteratorOfDisObjects();
		for (int i = 0; i < index; i++) {
			objects.next();
		}
		return (DobsJavaObject) objects.next();
	}

	@Test
	public void openShowsTheLastState() {
		DobsDiagram diagram = new OpenRepositoryAction().execute(file.getPath(), null);
		DobsCacheDiagramModel model = (DobsCacheDiagramModel) diagram.getContext();
		assertSame(diagram, Dobs.get().getDobsDiagram());
		assertEquals(file.getName(), diagram.getName());
		// Opening jumps to the last of the six changes.
		assertEquals(6, model.getLastChange());
		assertEquals(6, model.getCurrentChange());
		DobsJavaObject a = object(diagram, 0), b = object(diagram, 1);
		assertEquals("a2", a.getAttribute("name").getCachedValue());
		assertEquals("b", b.getAttribute("name").getCachedValue());
		DobsLink link = diagram.iteratorOfLinks().next();
		assertSame(a, link.getSource());
		assertSame(b, link.getTarget());
		assertEquals("next", link.getName());
		// Closing the diagram also removes its model from the diagrams Dobs keeps.
		diagram.removeYou();
		assertNull(Dobs.get().getFromDiagrams(model));
	}

	@Test
	public void stepsWithActionsAndSlider() throws Exception {
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		IViewSite site = mock(IViewSite.class);
		// The one-element array lets the lambdas store and return the provider the view sets, as a
		// real site would.
		ISelectionProvider[] provider = new ISelectionProvider[1];
		doAnswer(i -> provider[0] = i.getArgument(0)).when(site).setSelectionProvider(any());
		when(site.getSelectionProvider()).thenAnswer(i -> provider[0]);
		when(site.getShell()).thenReturn(shell);
		RepositoryView view = new RepositoryView();
		view.init(site);
		view.createPartControl(shell);
		UndoAction undo = new UndoAction();
		RedoAction redo = new RedoAction();
		// Action is abstract, so empty subclasses serve as plain actions whose enabled state undo
		// and redo update.
		Action undoAction = new Action() {
		}, redoAction = new Action() {
		};
		undo.init(undoAction);
		redo.init(redoAction);
		DobsDiagram diagram = new OpenRepositoryAction().execute(file.getPath(), null);
		DobsCacheDiagramModel model = (DobsCacheDiagramModel) diagram.getContext();
		DobsJavaObject a = object(diagram, 0), b = object(diagram, 1);
		// Drains pending UI work so the view's queued updates reach the slider before it is read.
		while (display.readAndDispatch()) {
		}
		// The slider is taken to be the first control the view creates in the shell.
		Scale scale = (Scale) shell.getChildren()[0];
		assertEquals(6, scale.getMaximum());
		assertEquals(6, scale.getSelection());
		assertTrue(undoAction.isEnabled());
		assertFalse(redoAction.isEnabled());

		// Undo from 6 to 5 restores the name a and prints the trace of change 5, which is at index
		// 4.
		undo.run(undoAction);
		assertEquals(5, scale.getSelection());
		assertEquals("a", a.getAttribute("name").getCachedValue());
		assertEquals(traces.get(4), console);
		assertTrue(redoAction.isEnabled());
		redo.run(redoAction);
		assertEquals("a2", a.getAttribute("name").getCachedValue());
		assertEquals(traces.get(5), console);
		assertFalse(redoAction.isEnabled());

		// Setting the slider and firing its selection event jumps to change 2, before b was
		// registered and a linked.
		scale.setSelection(2);
		scale.notifyListeners(SWT.Selection, new Event());
		assertEquals(2, model.getCurrentChange());
		assertFalse(b.isDisplayed());
		assertNull(a.getAttribute("next"));
		assertEquals(traces.get(1), console);
		// At change 0 nothing exists, the printed text is empty and undo is disabled; redo then
		// moves to change 1, where a reappears.
		scale.setSelection(0);
		scale.notifyListeners(SWT.Selection, new Event());
		assertFalse(a.isDisplayed());
		assertEquals("", console);
		assertFalse(undoAction.isEnabled());
		redo.run(redoAction);
		assertTrue(a.isDisplayed());
		assertEquals(traces.get(0), console);
		assertTrue(undoAction.isEnabled());
		// the slider follows a model that recorded further changes
		model.setLastChange(8);
		model.setCurrentChange(8);
		assertEquals(8, scale.getSelection());
		// a cache diagram opened and closed again before the view's update runs
		new OpenRepositoryAction().execute(file.getPath(), null).removeYou();
		while (display.readAndDispatch()) {
		}
		// Once the queued update has run with no open cache diagram left, the slider is disabled.
		assertFalse(scale.getEnabled());
		// Restores the first diagram as current before the view, shell and diagram are torn down.
		Dobs.get().setDobsDiagram(diagram);
		view.dispose();
		shell.dispose();
		model.setCurrentChange(2); // no longer reaches the disposed slider
		diagram.removeYou();
	}

	@Test
	public void forgetsTheModelOfAClosedRepository() {
		DobsDiagram diagram = new OpenRepositoryAction().execute(file.getPath(), null);
		WeakReference<Repository> repository = new WeakReference<Repository>(
				((DobsCacheDiagramModel) diagram.getContext()).getRepository());
		diagram.removeYou();
		// Dropping the local reference leaves only the weak one, so the repository can be
		// collected once nothing else holds it.
		diagram = null;
		// System.gc is only a request, so it is retried up to 50 times until the reference clears.
		for (int i = 0; i < 50 && repository.get() != null; i++) {
			System.gc();
		}
		assertNull(repository.get());
	}

	@Test
	public void navigatesBackToTheCreation() {
		DobsDiagram diagram = new OpenRepositoryAction().execute(file.getPath(), null);
		DobsJavaObject b = object(diagram, 1);
		NavigateToObjectCreationAction action = new NavigateToObjectCreationAction();
		action.selectionChanged(null, new StructuredSelection(b));
		// b was registered at change 3; the action lands on change 2, the state just before it,
		// where b is hidden and a has no next link.
		action.run(null);
		assertEquals(2, ((DobsCacheDiagramModel) diagram.getContext()).getCurrentChange());
		assertFalse(b.isDisplayed());
		assertNull(object(diagram, 0).getAttribute("next"));
		diagram.removeYou();
	}

	@Test
	public void modelKeepsInBoundsAndTellsTheEnds() {
		// Tests the model alone on an empty repository, with its last change set to 3.
		DobsCacheDiagramModel model = new DobsCacheDiagramModel(new Repository(), null);
		model.setLastChange(3);
		List<String> events = new ArrayList<String>();
		model.addPropertyChangeListener(e -> events.add(e.getPropertyName() + "=" + e.getNewValue()));
		// Out-of-range targets are clamped: 5 becomes 3 and -2 becomes 0, each firing the end
		// flags before currentChange.
		model.setCurrentChange(5);
		model.setCurrentChange(-2);
		assertTrue(model.isBeforeFirstChange());
		model.setCurrentChange(1);
		assertTrue(model.isAtFirstChange());
		assertEquals("[atLastChange=true, atFirstChange=false, currentChange=3, atFirstChange=true, "
				+ "atLastChange=false, currentChange=0, atFirstChange=false, currentChange=1]", events.toString());
		events.clear();
		// gotoChange steps one change at a time: from 1 to 7 it fires currentChange 2, then 3, and
		// stops at the last change. forward(1) at the end and backward(-1) at 0 fire nothing, and
		// -5 walks down through 2, 1 and 0.
		model.gotoChange(7);
		assertTrue(model.isAtLastChange());
		model.forward(1);
		model.gotoChange(-5);
		model.backward(-1);
		assertEquals("[currentChange=2, atLastChange=true, currentChange=3, atLastChange=false, currentChange=2, "
				+ "currentChange=1, atFirstChange=true, currentChange=0]", events.toString());
		// Stepping down to 0 leaves the empty string as the last text printed.
		assertEquals("", console);
	}
}
