/*
 * Mocks Eclipse's JDT debug model over objects of the running test VM, so that code which browses
 * a debug target can be tested against real objects. Each mock answers by the name of the method
 * called on it and falls back to Mockito's defaults. mirror wraps each local object once and
 * records the link in both directions. type builds one type per class, and each of its methods
 * carries a signature that invoke later resolves back to a reflective method and calls.
 */
package de.obmerex.edobs.flipbook;

import static org.mockito.Mockito.*;

import com.sun.jdi.ClassType;
import com.sun.jdi.Method;
import com.sun.jdi.StringReference;

import java.lang.reflect.Modifier;
import java.util.*;

import org.eclipse.debug.core.model.IThread;
import org.eclipse.jdt.debug.core.*;
import org.eclipse.jdt.internal.debug.core.model.JDIClassType;
import org.eclipse.jdt.internal.debug.core.model.JDIObjectValue;
import org.mockito.invocation.InvocationOnMock;

/**
 * A debugged VM whose objects are objects of this VM: its debug model answers by reflection. As
 * Eclipse's, it answers a primitive type for a primitive name and no type for a class it has not
 * loaded (all but the JDK's, and those of its objects) until Class.forName loads it there.
 */
class MirrorVM {
	/**
	 * Every call on the target goes to target(i), which dispatches on the method name.
	 */
	final IJavaDebugTarget target = mock(IJavaDebugTarget.class, this::target);
	/**
	 * mirrors maps local to mirror and locals maps mirror to local; identity keys give equal but
	 * distinct objects their own mirrors.
	 */
	private final Map<Object, IJavaObject> mirrors = new IdentityHashMap<>();
	private final Map<Object, Object> locals = new IdentityHashMap<>();
	/**
	 * One type per class; a class outside java.* counts as loaded only once it is in this map.
	 */
	private final Map<Class<?>, JDIClassType> types = new HashMap<>();
	/**
	 * Keyed by Method.toString, the value the Method mocks return as signature, so invoke can find
	 * the method that sendMessage names.
	 */
	private final Map<String, java.lang.reflect.Method> methods = new HashMap<>();

	private static String name(InvocationOnMock i) {
		return i.getMethod().getName();
	}

	private Object target(InvocationOnMock i) throws Throwable {
		switch (name(i)) {
		// Each call yields a new thread that reports itself suspended.
		case "getThreads": return new IThread[] { mock(IJavaThread.class, j -> name(j).equals("isSuspended") ? true : RETURNS_DEFAULTS.answer(j)) };
		case "getDebugTarget": return target;
		case "newValue": return mirror(i.getArgument(0));
		case "getJavaTypes":
			String name = i.getArgument(0);
			if (List.of("boolean", "byte", "char", "short", "int", "long", "float", "double").contains(name))
				return new IJavaType[] { mock(IJavaType.class, j -> name(j).equals("getName") ? name : RETURNS_DEFAULTS.answer(j)) };
			try {
				Class<?> c = Class.forName(name);
				// Only java.* classes and classes already given a type are answered; a class that
				// is not found gives null.
				return name.startsWith("java.") || types.containsKey(c) ? new IJavaType[] { type(c) } : null;
			} catch (ClassNotFoundException e) {
				return null;
			}
		default: return RETURNS_DEFAULTS.answer(i);
		}
	}

	IJavaObject mirror(Object local) {
		// null and already mirrored objects are looked up in the map; null is never stored, so it
		// gives null.
		if (local == null || mirrors.containsKey(local))
			return mirrors.get(local);
		StringReference string = mock(StringReference.class, i -> name(i).equals("value") ? local : RETURNS_DEFAULTS.answer(i));
		IJavaObject mirror = mock(JDIObjectValue.class, i -> switch (name(i)) {
			case "getJavaType" -> type(local.getClass());
			case "getDebugTarget" -> target;
			// Only strings expose an underlying JDI string reference, whose value is the local
			// string itself.
			case "getUnderlyingObject" -> local instanceof String ? string : null;
			// Arguments 1 and 2 of sendMessage are the signature and the argument mirrors; the
			// local object is the receiver.
			case "sendMessage" -> invoke(local, i.getArgument(1), i.getArgument(2));
			default -> RETURNS_DEFAULTS.answer(i);
		});
		mirrors.put(local, mirror);
		locals.put(mirror, local);
		return mirror;
	}

	private JDIClassType type(Class<?> c) {
		return types.computeIfAbsent(c, k -> {
			List<Method> visible = new ArrayList<>();
			// Walks up the superclasses so that inherited methods are visible too.
			for (Class<?> s = c; s != null; s = s.getSuperclass()) {
				for (java.lang.reflect.Method m : s.getDeclaredMethods()) {
					methods.put(m.toString(), m);
					visible.add(mock(Method.class, i -> switch (name(i)) {
						case "name" -> m.getName();
						case "argumentTypeNames" -> Arrays.stream(m.getParameterTypes()).map(Class::getName).toList();
						case "signature" -> m.toString();
						case "isStatic" -> Modifier.isStatic(m.getModifiers());
						case "returnTypeName" -> m.getReturnType().getName();
						default -> RETURNS_DEFAULTS.answer(i);
					}));
				}
			}
			ClassType underlying = mock(ClassType.class, i -> name(i).equals("visibleMethods") ? visible : RETURNS_DEFAULTS.answer(i));
			return mock(JDIClassType.class, i -> switch (name(i)) {
				case "getName" -> c.getName();
				// Built when asked for; Object has no superclass, so it gives null.
				case "getSuperclass" -> c.getSuperclass() == null ? null : type(c.getSuperclass());
				case "getUnderlyingType" -> underlying;
				// Calls on a type are static calls, so there is no receiver.
				case "sendMessage" -> invoke(null, i.getArgument(1), i.getArgument(2));
				default -> RETURNS_DEFAULTS.answer(i);
			});
		});
	}

	private IJavaObject invoke(Object self, String signature, IJavaValue[] arguments) throws Exception {
		// The signature must come from a Method of some type built here, or there is no entry.
		java.lang.reflect.Method m = methods.get(signature);
		m.setAccessible(true);
		Object[] values = new Object[arguments.length];
		for (int i = 0; i < values.length; i++)
			values[i] = locals.get(arguments[i]);
		Object result = m.invoke(self, values);
		// Caching the type makes getJavaTypes answer for this class from now on.
		if (result instanceof Class<?> c)
			type(c); // loaded by Class.forName
		// A null result gives null; primitive results arrive boxed and are mirrored as objects.
		return mirror(result);
	}
}
