/*
 * Builds a proxy for a small cyclic graph of Node objects and checks the EClass's feature types,
 * the values read, and how references, arrays, collections and maps become many-valued features.
 * It relies on the proxy table of one getProxy call giving an object reached twice a single proxy,
 * and on the EClass being cached per class handler.
 */
package de.obmerex.emf.features;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import de.obmerex.features.FeatureAccessModule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EcorePackage;
import org.junit.Test;

public class FeaturesDynamicEObjectImplTest {

	static class Node {
		String name;
		int size;
		Integer count;
		Node next;
		Node[] children;
		List<Node> list = new ArrayList<Node>();
		Map<String, Node> map = new HashMap<String, Node>();
		List<String> tags = new ArrayList<String>();
	}

	@Test
	public void proxyHasAttributesAndReferences() throws Exception {
		// a and b refer to each other through next, and a's array holds both b and a itself, so
		// the traversal meets two cycles.
		Node a = new Node(), b = new Node();
		a.name = "a";
		a.size = 3;
		a.next = b;
		a.children = new Node[] { b, a };
		a.list.add(b);
		a.map.put("b", b);
		a.tags.add("new");
		b.name = "b";
		b.next = a;
		FeatureAccessModule module = new FeatureAccessModule();
		EObject proxy = FeaturesDynamicEObjectImpl.getProxy(a, module);
		EClass eClass = proxy.eClass();
		EcorePackage ecore = EcorePackage.eINSTANCE;
		assertEquals(ecore.getEString(), eClass.getEStructuralFeature("name").getEType());
		assertEquals(ecore.getEInt(), eClass.getEStructuralFeature("size").getEType());
		assertEquals(ecore.getEIntegerObject(), eClass.getEStructuralFeature("count").getEType());
		assertEquals("a", get(proxy, "name"));
		assertEquals(3, get(proxy, "size"));
		// count stays null, and getProxy skips null values, so the feature is never set.
		assertFalse(proxy.eIsSet(eClass.getEStructuralFeature("count")));

		EObject next = (EObject) get(proxy, "next");
		assertSame(eClass, next.eClass());
		assertEquals("b", get(next, "name"));
		// the cycle ends at the first proxy
		assertSame(proxy, get(next, "next"));
		// Array elements become proxies in array order; the element a maps back to the root proxy.
		assertEquals(Arrays.asList(next, proxy), get(proxy, "children"));
		// collections hold their elements, maps their values
		assertEquals(Arrays.asList(next), get(proxy, "list"));
		// The map's key "b" is dropped; only its value appears in the feature.
		assertEquals(Arrays.asList(next), get(proxy, "map"));
		// a String reached through a reference shows its text
		assertEquals("new", get((EObject) ((List<?>) get(proxy, "tags")).get(0), "value"));
		// A separate getProxy call still gives the same EClass, because EClasses are cached per
		// class handler.
		assertSame(eClass, FeaturesDynamicEObjectImpl.getProxy(b, module).eClass());
	}

	/**
	 * Reads a feature of the proxy by its name.
	 */
	public static Object get(EObject eObject, String feature) {
		return eObject.eGet(eObject.eClass().getEStructuralFeature(feature));
	}
}
