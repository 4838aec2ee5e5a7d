/*
 * Wraps one reference type of the debugged VM as a ClassHandler and hands out method, field and
 * constructor handlers for it. Each handler is created on first request and cached in this object.
 * Lookups read the JDI ReferenceType behind the Eclipse type, while parameter, field and return
 * type names are resolved back through the feature access module. The handlers call back into
 * initParameters, getReferences and getSuspendedThread to fill their parameters, convert arguments
 * and pick the thread their calls run on.
 */
package de.obmerex.features.jdi.eclipse;

import com.sun.jdi.AbsentInformationException;
import com.sun.jdi.ClassType;
import com.sun.jdi.Field;
import com.sun.jdi.InterfaceType;
import com.sun.jdi.LocalVariable;
import com.sun.jdi.Method;
import com.sun.jdi.ReferenceType;

import de.obmerex.features.AbstractClassHandler;
import de.obmerex.features.ClassHandler;
import de.obmerex.features.ConstructorHandler;
import de.obmerex.features.FieldHandler;
import de.obmerex.features.MethodHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.jdt.debug.core.IJavaDebugTarget;
import org.eclipse.jdt.debug.core.IJavaReferenceType;
import org.eclipse.jdt.debug.core.IJavaThread;
import org.eclipse.jdt.debug.core.IJavaValue;
import org.eclipse.jdt.internal.debug.core.model.JDIType;

/**
 * A class of the debugged VM. Its methods, fields and constructors run in that VM.
 */
public class JDIClassHandler extends AbstractClassHandler {

	private final IJavaReferenceType javaType;

	private final JDIClassHandlerFactory factory;

	/**
	 * Keyed by the string MethodSignature.toString builds from the name and parameter type names,
	 * so overloads get separate entries.
	 */
	private final Map<String, MethodHandler> methods = new HashMap<String, MethodHandler>();

	/**
	 * Keyed by simple field name, so two visible fields of the same name share the handler made
	 * for the first one requested.
	 */
	private final Map<String, FieldHandler> fields = new HashMap<String, FieldHandler>();

	/**
	 * Null until iteratorOfConstructors first runs; after that, every later call reuses the same
	 * list.
	 */
	private List<ConstructorHandler> constructors;

	JDIClassHandler(IJavaReferenceType javaType, JDIClassHandlerFactory factory) {
		super(factory.getFeatureAccessModule());
		this.javaType = javaType;
		this.factory = factory;
	}

	public IJavaDebugTarget getDebugTarget() {
		return factory.getDebugTarget();
	}

	IJavaReferenceType getJavaType() {
		return javaType;
	}

	/**
	 * Requires javaType to be Eclipse's JDIType; the cast fails for any other implementation.
	 */
	ReferenceType getReferenceType() {
		return (ReferenceType) ((JDIType) javaType).getUnderlyingType();
	}

	public String getName() {
		try {
			return javaType.getName();
		} catch (DebugException e) {
			throw new JDIInternalException(e);
		}
	}

	/**
	 * Looks the method up by name and parameter type names among the methods this type declares or
	 * inherits, whatever their visibility.
	 */
	public MethodHandler getMethod(String name, String... parameterTypes) throws NoSuchMethodException {
		// A cache hit skips the VM. On a miss, the first visible method whose name and exact list
		// of parameter type names match is cached. For example, getMethod("m", "int") picks m(int)
		// and not m(java.lang.String).
		String signature = MethodSignature.toString(name, parameterTypes);
		MethodHandler handler = methods.get(signature);
		if (handler == null) {
			for (Method method : getReferenceType().visibleMethods()) {
				if (method.name().equals(name) && method.argumentTypeNames().equals(Arrays.asList(parameterTypes))) {
					handler = new JDIMethodHandler(this, method);
					methods.put(signature, handler);
					return handler;
				}
			}
			// A failed lookup caches nothing, so the next call with the same signature scans the
			// VM again.
			throw new NoSuchMethodException(getName() + "." + signature);
		}
		return handler;
	}

	public FieldHandler getField(String name) throws NoSuchFieldException {
		Field field = getReferenceType().fieldByName(name);
		if (field == null) {
			throw new NoSuchFieldException(getName() + "." + name);
		}
		// Goes through the name cache, so this handler is the same object that iteratorOfFields
		// returns for that name.
		return getField(field);
	}

	private FieldHandler getField(Field field) {
		FieldHandler handler = fields.get(field.name());
		if (handler == null) {
			handler = new JDIFieldHandler(this, field);
			fields.put(field.name(), handler);
		}
		return handler;
	}

	public Iterator<FieldHandler> iteratorOfFields() {
		List<FieldHandler> result = new ArrayList<FieldHandler>();
		// A fresh list is built on each call; static fields are skipped, while inherited instance
		// fields are kept.
		for (Field field : getReferenceType().visibleFields()) {
			if (!field.isStatic()) {
				result.add(getField(field));
			}
		}
		return result.iterator();
	}

	public Iterator<ConstructorHandler> iteratorOfConstructors() {
		if (constructors == null) {
			// Scans only the methods this type declares, which is where its own constructors are
			// found.
			constructors = new ArrayList<ConstructorHandler>();
			for (Method method : getReferenceType().methods()) {
				if (method.isConstructor()) {
					constructors.add(new JDIConstructorHandler(this, method));
				}
			}
		}
		return constructors.iterator();
	}

	public boolean isAssignableFrom(ClassHandler other) {
		// The java.lang.Object case is needed because isSubtype follows only superinterfaces from
		// an interface type and so never reaches Object. Handlers from other factories are never
		// assignable.
		return other instanceof JDIClassHandler
				&& ("java.lang.Object".equals(getName()) || isSubtype(((JDIClassHandler) other).getReferenceType(), getReferenceType()));
	}

	private static boolean isSubtype(ReferenceType type, ReferenceType superType) {
		if (type.equals(superType)) {
			return true;
		}
		List<ReferenceType> supers = new ArrayList<ReferenceType>();
		if (type instanceof ClassType) {
			supers.addAll(((ClassType) type).interfaces());
			if (((ClassType) type).superclass() != null) {
				supers.add(((ClassType) type).superclass());
			}
		} else if (type instanceof InterfaceType) {
			supers.addAll(((InterfaceType) type).superinterfaces());
		}
		for (ReferenceType s : supers) {
			if (isSubtype(s, superType)) {
				return true;
			}
		}
		return false;
	}

	ClassHandler getClassHandler(String className) {
		try {
			// Resolves through the whole feature access module, so primitive names such as int
			// reach its other modules; ClassNotFoundException becomes unchecked.
			return getFeatureAccessModule().getClassHandler(className);
		} catch (ClassNotFoundException e) {
			throw new JDIInternalException(e);
		}
	}

	/**
	 * Fills the modifiers, parameter types and (if the class has debug information) parameter
	 * names of a method or constructor handler.
	 */
	void initParameters(JDIAbstractParameterizedFeatureHandler handler, Method method) {
		// Writes the handler's fields directly; the handler constructors call this after storing
		// their method.
		handler.feature = new JDITypeComponent(getDebugTarget(), method);
		handler.parameterTypes = new ArrayList<ClassHandler>();
		for (String typeName : method.argumentTypeNames()) {
			handler.parameterTypes.add(getClassHandler(typeName));
		}
		// Without debug information, arguments() throws, and parameterNames becomes null rather
		// than a partly filled list.
		try {
			handler.parameterNames = new ArrayList<String>();
			for (LocalVariable argument : method.arguments()) {
				handler.parameterNames.add(argument.name());
			}
		} catch (AbsentInformationException e) {
			handler.parameterNames = null;
		}
	}

	IJavaValue[] getReferences(Object[] values) {
		// Produces one converted value per argument, in the same order, as JDI calls expect.
		IJavaValue[] references = new IJavaValue[values.length];
		for (int i = 0; i < values.length; i++) {
			references[i] = JDIAbstractFeatureHandler.getReference(getDebugTarget(), values[i]);
		}
		return references;
	}

	/**
	 * Methods can only be invoked on a suspended thread of the debugged VM.
	 */
	IJavaThread getSuspendedThread() throws DebugException {
		// Returns the first suspended thread in getThreads order.
		for (IThread thread : getDebugTarget().getThreads()) {
			if (thread.isSuspended()) {
				return (IJavaThread) thread;
			}
		}
		// Wrapped so callers see the same unchecked exception they get for a DebugException.
		throw new JDIInternalException(new IllegalStateException("no suspended thread in " + getDebugTarget().getName()));
	}
}
