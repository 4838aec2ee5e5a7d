/*
 * Checks that the EMF view action turns the selected Java objects into a resource under an
 * in-memory URI and opens that resource in the reflective Ecore editor. The workbench is a
 * deep-stubbed mock that PlatformUI's static getWorkbench returns, so the action runs without a
 * real workbench. The test then loads the resource again through a new resource set and checks the
 * proxies' attributes and references.
 */
package de.obmerex.edobs.emf.actions;

import static de.obmerex.emf.features.FeaturesDynamicEObjectImplTest.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyNoInteractions;
import static org.mockito.Mockito.when;

import de.obmerex.edobs.EDobsPlugin;
import de.obmerex.edobs.model.DobsJavaObject;

import java.util.List;

import org.eclipse.emf.common.ui.URIEditorInput;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;
import org.mockito.ArgumentCaptor;
import org.mockito.MockedStatic;

public class EmfViewActionTest {

	static class Bean {
		String name;
		Bean next;

		Bean(String name) {
			this.name = name;
		}
	}

	@Test
	public void showsSelectedObjectsInMemoryResource() throws Exception {
		new EDobsPlugin();
		// what the extension_parser entry of plugin.xml registers in Eclipse
		Resource.Factory.Registry.INSTANCE.getExtensionToFactoryMap().put("inmemory", new MemoryResourceFactory());
		// a refers to b through next, and b is also selected on its own, so b is reachable both as
		// a's "next" and as the second root.
		Bean a = new Bean("a"), b = new Bean("b");
		a.next = b;
		Display display = Display.getDefault();
		IWorkbench workbench = mock(IWorkbench.class, RETURNS_DEEP_STUBS);
		when(workbench.getDisplay()).thenReturn(display);
		IWorkbenchPage page = workbench.getActiveWorkbenchWindow().getActivePage();
		URI uri;
		// The static mock of PlatformUI lives only inside this try block, so the URI is kept in a
		// variable declared outside it for the checks that follow.
		try (MockedStatic<PlatformUI> platform = mockStatic(PlatformUI.class)) {
			platform.when(PlatformUI::getWorkbench).thenReturn(workbench);
			EmfViewAction action = new EmfViewAction();
			action.selectionChanged(null, new StructuredSelection(new Object[] {
					new DobsJavaObject(null, a, null), new DobsJavaObject(null, b, null) }));
			action.run(null);
			// run itself does not touch the page; the editor opens only after the pending display
			// events are dispatched.
			verifyNoInteractions(page);
			// readAndDispatch returns false once no event is waiting, so this empty loop drains
			// the queue.
			while (display.readAndDispatch()) {
			}
			ArgumentCaptor<URIEditorInput> input = ArgumentCaptor.forClass(URIEditorInput.class);
			verify(page).openEditor(input.capture(), eq("org.eclipse.emf.ecore.presentation.ReflectiveEditorID"));
			uri = input.getValue().getURI();
		}

		// A new resource set has none of the action's resources loaded, so getResource with load
		// set to true has to go through the "inmemory" factory registered above.
		ResourceSet resourceSet = new ResourceSetImpl();
		List<EObject> contents = resourceSet.getResource(uri, true).getContents();
		// One root per selected object, in selection order: a first, then b.
		assertEquals(2, contents.size());
		assertEquals("a", get(contents.get(0), "name"));
		assertEquals("b", get((EObject) get(contents.get(0), "next"), "name"));
		assertEquals("b", get(contents.get(1), "name"));
		try {
			// A memory URI that the action never filled is expected to throw
			// IllegalArgumentException rather than yield an empty resource.
			resourceSet.getResource(URI.createURI("pathmap://MEMORY/0.inmemory"), true);
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}
}
