/*
 * Opens the diagram view and the attribute view in a plain shell with mocked workbench sites and
 * checks them against the actions. The first test browses and expands a Person. It shows that
 * UpdateDobsAction rereads the model without redrawing until UpdateDobsDisplayAction runs, and
 * that hiding an object hides its figure and drops its links. The second test shows
 * ShowAttributeAction writing to the status line, reporting a read error in a dialog, and
 * following the part it was given last.
 */
package de.obmerex.edobs.views;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

import de.obmerex.edobs.Dobs;
import de.obmerex.edobs.EDobsPlugin;
import de.obmerex.edobs.Ui;
import de.obmerex.edobs.actions.ShowAttributeAction;
import de.obmerex.edobs.actions.UpdateDobsAction;
import de.obmerex.edobs.actions.UpdateDobsDisplayAction;
import de.obmerex.edobs.model.DobsJavaObject;
import de.obmerex.edobs.part.DobsLinkPart;
import de.obmerex.edobs.sample.Person;
import de.obmerex.edobs.sample.sub.Address;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.internal.PartSite;
import org.eclipse.ui.part.ViewPart;
import org.junit.After;
import org.junit.Test;
import org.mockito.ArgumentCaptor;

public class DiagramAndAttributeViewTest {

	private final Display display = Display.getDefault();

	/**
	 * Each view is created in this shell, which is disposed with its widgets after each test.
	 */
	private final Shell shell = new Shell(display);

	@After
	public void close() {
		shell.dispose();
	}

	/** Opens the view with a mocked site and returns the selection provider it gives its site. */
	private ISelectionProvider open(ViewPart view, IViewSite site) throws Exception {
		// The view's init needs a page from the site. The captured provider is the one the view
		// hands to setSelectionProvider, and verify fails for a view that never calls it.
		when(site.getPage()).thenReturn(mock(IWorkbenchPage.class));
		ArgumentCaptor<ISelectionProvider> provider = ArgumentCaptor.forClass(ISelectionProvider.class);
		view.init(site);
		view.createPartControl(shell);
		verify(site).setSelectionProvider(provider.capture());
		return provider.getValue();
	}

	/**
	 * Collects Draw2D label texts depth first, so labels nested in compartments are found too.
	 */
	private static List<String> texts(IFigure figure) {
		List<String> texts = new ArrayList<String>();
		if (figure instanceof Label) {
			texts.add(((Label) figure).getText());
		}
		for (Object child : figure.getChildren()) {
			texts.addAll(texts((IFigure) child));
		}
		return texts;
	}

	@Test
	public void updateActionsRereadTheDiagramAndRedrawTheViewOfTheSelectedParts() throws Exception {
		new EDobsPlugin();
		EDobsDiagramView view = new EDobsDiagramView();
		GraphicalViewer viewer = (GraphicalViewer) open(view, mock(IViewSite.class));
		Person ann = new Person("Ann", 30);
		ann.friend = new Person("Bob", 40);
		DobsJavaObject annObject = (DobsJavaObject) Dobs.get().browseObject(ann).iterator().next();
		annObject.expand();
		// Drains pending UI runnables, among them the asynchronous showDiagram that follows the
		// diagram change.
		while (display.readAndDispatch()) {
		}
		GraphicalEditPart annPart = (GraphicalEditPart) viewer.getEditPartRegistry().get(annObject);
		assertTrue(texts(annPart.getFigure()).containsAll(List.of("o1 : Person", "age = 30")));
		// The first source connection is Ann's friend link to Bob.
		DobsLinkPart link = (DobsLinkPart) annPart.getSourceConnections().get(0);

		ann.age = 31;
		new UpdateDobsAction().run(null);
		assertEquals("31", annObject.getAttribute("age").getStringRepresentation());
		// The model already has the new value, but the figure still shows the old text.
		assertTrue(texts(annPart.getFigure()).contains("age = 30"));
		UpdateDobsDisplayAction redraw = new UpdateDobsDisplayAction();
		// Selecting only the link is enough for Ann's figure to be redrawn.
		redraw.selectionChanged(null, new StructuredSelection(link));
		redraw.run(null);
		assertTrue(texts(annPart.getFigure()).contains("age = 31"));

		// a hidden object keeps its box, invisible, and loses its links
		GraphicalEditPart bobPart = (GraphicalEditPart) link.getTarget();
		((DobsJavaObject) bobPart.getModel()).setDisplayed(false);
		view.update();
		assertFalse(bobPart.getFigure().isVisible());
		assertTrue(annPart.getSourceConnections().isEmpty());
	}

	@Test
	public void showAttributeWritesTheValueToTheStatusLineOrShowsTheReadError() throws Exception {
		new EDobsPlugin();
		// The mock is both a PartSite and an IViewSite, and its action bars lead to the mocked
		// status line.
		PartSite site = mock(PartSite.class, withSettings().extraInterfaces(IViewSite.class));
		IActionBars bars = mock(IActionBars.class);
		IStatusLineManager statusLine = mock(IStatusLineManager.class);
		when(site.getActionBars()).thenReturn(bars);
		when(bars.getStatusLineManager()).thenReturn(statusLine);
		EDobsAttributeView view = new EDobsAttributeView();
		ISelectionProvider fields = open(view, (IViewSite) site);
		DobsJavaObject ann = (DobsJavaObject) Dobs.get().browseObject(new Person("Ann", 30)).iterator().next();
		view.selectionChanged(null, new StructuredSelection(ann));
		Table table = Ui.find(shell, Table.class).get(0);
		assertEquals("age : int", table.getItem(1).getText());
		// The row's data is the field handler, given to the view's own selection provider as the
		// chosen field.
		fields.setSelection(new StructuredSelection(table.getItem(1).getData()));

		ShowAttributeAction action = new ShowAttributeAction();
		action.setActivePart(null, view);
		action.selectionChanged(null, fields.getSelection());
		action.run(null);
		while (display.readAndDispatch()) {
		}
		// The message joins the attribute signature with the value read from Ann.
		verify(statusLine).setMessage("age : int = 30");

		// the field of a Person read from an Address
		view.selectionChanged(null, new StructuredSelection(Dobs.get().browseObject(new Address()).iterator().next()));
		String[] message = new String[1];
		// The handler is scheduled before run, because the error dialog can block run until it is
		// closed.
		Ui.when(shell -> "Error".equals(shell.getText()), shell -> {
			message[0] = String.join(" ", texts(shell));
			shell.close();
		});
		action.run(null);
		// Pumps events for up to 10 s until the dialog's label texts have been captured.
		for (long end = System.currentTimeMillis() + 10000; message[0] == null && System.currentTimeMillis() < end;) {
			display.readAndDispatch();
		}
		assertTrue(message[0], message[0].contains("IllegalArgumentException"));

		// run later for another feature view, the action reads and reports there, not in the first
		view.selectionChanged(null, new StructuredSelection(ann));
		EDobsAttributeView other = new EDobsAttributeView();
		// Deep stubs give this site its own action bars and status line mock without further
		// setup.
		PartSite otherSite = mock(PartSite.class, withSettings().extraInterfaces(IViewSite.class).defaultAnswer(RETURNS_DEEP_STUBS));
		ISelectionProvider otherFields = open(other, (IViewSite) otherSite);
		other.selectionChanged(null, new StructuredSelection(ann));
		otherFields.setSelection(new StructuredSelection(Ui.find(shell, Table.class).get(1).getItem(1).getData()));
		action.setActivePart(null, other);
		action.selectionChanged(null, otherFields.getSelection());
		// The action was last given the other view, so that view's status line receives the
		// message.
		action.run(null);
		while (display.readAndDispatch()) {
		}
		verify(otherSite.getActionBars().getStatusLineManager()).setMessage("age : int = 30");
	}

	private static List<String> texts(Shell shell) {
		List<String> texts = new ArrayList<String>();
		for (org.eclipse.swt.widgets.Label label : Ui.find(shell, org.eclipse.swt.widgets.Label.class)) {
			texts.add(label.getText());
		}
		return texts;
	}
}
