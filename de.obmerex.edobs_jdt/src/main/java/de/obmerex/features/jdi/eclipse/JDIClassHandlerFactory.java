package de.obmerex.features.jdi.eclipse;

import de.obmerex.features.ClassHandler;
import de.obmerex.features.ClassHandlerFactory;
import de.obmerex.features.FactoryModule;
import de.obmerex.features.FeatureAccessModule;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IDebugElement;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.jdt.debug.core.IJavaDebugTarget;
import org.eclipse.jdt.debug.core.IJavaReferenceType;
import org.eclipse.jdt.debug.core.IJavaType;
import org.eclipse.jdt.debug.core.IJavaValue;
import org.eclipse.jdt.debug.core.IJavaVariable;

/**
 * Class handlers for the classes of one debugged VM. As factory module it takes the values and
 * variables of that VM and every class name but those of the primitive types, which are left to
 * the reflection module of the feature access module.
 */
public class JDIClassHandlerFactory implements ClassHandlerFactory, FactoryModule {

	private static final Set<String> PRIMITIVES = new HashSet<String>(Arrays.asList("boolean", "byte", "char",
			"short", "int", "long", "float", "double", "void"));

	private final IJavaDebugTarget debugTarget;

	private final FeatureAccessModule featureAccessModule;

	private final Map<String, JDIClassHandler> classHandlers = new HashMap<String, JDIClassHandler>();

	public JDIClassHandlerFactory(IJavaDebugTarget debugTarget, FeatureAccessModule featureAccessModule) {
		this.debugTarget = debugTarget;
		this.featureAccessModule = featureAccessModule;
	}

	public IJavaDebugTarget getDebugTarget() {
		return debugTarget;
	}

	FeatureAccessModule getFeatureAccessModule() {
		return featureAccessModule;
	}

	public ClassHandlerFactory getClassHandlerFactory(String className) {
		return PRIMITIVES.contains(className) ? null : this;
	}

	public ClassHandlerFactory getClassHandlerFactory(Object object) {
		if ((object instanceof IJavaValue || object instanceof IJavaVariable)
				&& debugTarget.equals(((IDebugElement) object).getDebugTarget())) {
			return this;
		}
		return null;
	}

	private IJavaType[] getJavaTypes(String className) {
		try {
			IJavaType[] types = debugTarget.getJavaTypes(className);
			return types == null || types.length == 0 ? null : types;
		} catch (DebugException e) {
			return null;
		}
	}

	public ClassHandler getClassHandler(String className) throws ClassNotFoundException {
		if (classHandlers.containsKey(className)) {
			return classHandlers.get(className);
		}
		IJavaType[] types = getJavaTypes(className);
		if (types == null) {
			load(className);
			types = getJavaTypes(className);
			if (types == null) {
				throw new ClassNotFoundException(className);
			}
		}
		return getHandler((IJavaReferenceType) types[0]);
	}

	/**
	 * Has the debugged VM load a class it has not loaded yet: java.lang.Class.forName invoked there
	 * on a suspended thread.
	 */
	private void load(String className) throws ClassNotFoundException {
		IJavaType[] types = getJavaTypes("java.lang.Class");
		if (types == null) {
			throw new ClassNotFoundException(className);
		}
		try {
			getHandler((IJavaReferenceType) types[0]).getMethod("forName", "java.lang.String").invoke(null, className);
		} catch (NoSuchMethodException e) {
			throw new ClassNotFoundException(className, e);
		} catch (JDIInternalException e) {
			throw new ClassNotFoundException(className, e);
		}
	}

	private JDIClassHandler getHandler(IJavaReferenceType type) {
		try {
			JDIClassHandler handler = classHandlers.get(type.getName());
			if (handler == null) {
				handler = new JDIClassHandler(type, this);
				classHandlers.put(type.getName(), handler);
			}
			return handler;
		} catch (DebugException e) {
			throw new JDIInternalException(e);
		}
	}

	/**
	 * A variable stands for its value; the handler is that of the value's runtime type. Primitive
	 * values are left to the feature access module by type name.
	 */
	public ClassHandler getClassHandler(Object object) throws ClassNotFoundException {
		try {
			IJavaValue value = (IJavaValue) (object instanceof IVariable ? ((IVariable) object).getValue() : object);
			IJavaType type = value.getJavaType();
			if (type == null) {
				throw new ClassNotFoundException(String.valueOf(value));
			}
			if (!(type instanceof IJavaReferenceType)) {
				return featureAccessModule.getClassHandler(type.getName());
			}
			return getHandler((IJavaReferenceType) type);
		} catch (DebugException e) {
			throw new JDIInternalException(e);
		}
	}
}
