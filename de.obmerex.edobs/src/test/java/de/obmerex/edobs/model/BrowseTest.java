/*
 * Walks one browse session on local objects. A translator unwraps an AtomicReference, and browsing
 * places the object in the diagram of the default model context. Expanding adds the referenced
 * objects and links, update and adjustObject reread fields, and removing the diagram puts a new
 * one in its place.
 */
package de.obmerex.edobs.model;

import static org.junit.Assert.*;

import de.obmerex.edobs.Dobs;
import de.obmerex.edobs.EDobsPlugin;
import de.obmerex.edobs.actions.UpdateDobsAction;
import de.obmerex.edobs.sample.Person;

import java.util.*;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

public class BrowseTest {

	private static Set<DobsLink> links(DobsDiagram diagram) {
		Set<DobsLink> links = new HashSet<DobsLink>();
		diagram.iteratorOfLinks().forEachRemaining(links::add);
		return links;
	}

	@Test
	public void browseExpandUpdateAndRemoveLocalObjects() {
		new EDobsPlugin();
		new UpdateDobsAction().run(null); // the default diagram is current before anything is browsed
		Person alice = new Person("Alice", 30), bob = new Person("Bob", 31), carol = new Person("Carol", 5);
		alice.friend = bob;
		alice.things.addAll(Arrays.asList(carol, "text"));
		// object translators come first
		Dobs.get().getObjectTranslators().add(o -> o instanceof AtomicReference ? ((AtomicReference<?>) o).get() : o);
		DobsJavaObject a = (DobsJavaObject) Dobs.get().browseObject(new AtomicReference<>(alice)).iterator().next();
		DobsDiagram diagram = Dobs.get().getDobsDiagram();
		assertSame(EDobsPlugin.getDefaultContextManager().getDefaultModelContext(), diagram.getContext());
		assertSame(alice, a.getJavaObject());
		assertEquals("o1 : Person", a.getText());
		assertEquals("Alice", a.getAttributes().get("name").getStringRepresentation());

		List<Object> added = new ArrayList<Object>();
		diagram.addPropertyChangeListener("disObjects", event -> added.add(event.getNewValue()));
		a.expand();
		DobsObject b = diagram.getFromDisObjects(bob), c = diagram.getFromDisObjects(carol);
		// Expansion fires one disObjects event per new object, Bob before Carol; the string in
		// things gets no object and no link.
		assertEquals(Arrays.asList(b, c), added);
		assertEquals(Set.of(new DobsLink(a, b, "friend"), new DobsLink(a, c, "things")), links(diagram));
		// A reference attribute shows the name of the diagram object, o2 for Bob.
		assertEquals("o2", a.getAttributes().get("friend").getStringRepresentation());

		// hidden objects come back on expand only while showHiddenOnExpand is on
		b.setDisplayed(false);
		a.expand();
		assertFalse(b.isDisplayed());
		EDobsPlugin.getDefault().getPreferenceStore().setValue("showHiddenOnExpand", true);
		a.expand();
		assertTrue(b.isDisplayed());

		alice.friend = null;
		diagram.update();
		// After update Bob's link is gone, and the list attribute shows Carol as o3 and the string
		// as its text.
		assertEquals("[o3,text]", a.getAttributes().get("things").getStringRepresentation());
		assertEquals(1, links(diagram).size());
		alice.age = 31;
		// adjustObject takes the plain Java object, not its DobsObject, and rereads its
		// attributes.
		Dobs.get().adjustObject(alice);
		assertEquals("31", a.getAttributes().get("age").getStringRepresentation());

		diagram.removeYou();
		// a new diagram of the local objects takes its place
		assertNotSame(diagram, Dobs.get().getDobsDiagram());
		assertSame(Dobs.get().getDobsDiagram(), Dobs.get().getFromDiagrams(diagram.getContext()));
	}
}
