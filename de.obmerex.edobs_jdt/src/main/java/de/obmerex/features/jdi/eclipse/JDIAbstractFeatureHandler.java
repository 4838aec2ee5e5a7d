/*
 * Base class for JDI-backed feature handlers. It reads visibility and static modifiers lazily from
 * the wrapped feature and caches them. It also converts values in both directions: getReference
 * turns local objects into debugger values in the class handler's debug target, and evaluateResult
 * turns debugger results back into local strings, boxed primitives or null. Checked debug errors
 * are rethrown unchecked as JDIInternalException.
 */
package de.obmerex.features.jdi.eclipse;

import com.sun.jdi.StringReference;
import com.sun.jdi.Value;

import de.obmerex.edobs.EDobsPlugin;
import de.obmerex.features.AbstractFeatureHandler;
import de.obmerex.features.ClassHandler;
import de.obmerex.features.FeatureAccessModule;
import de.obmerex.features.FeatureHandler;
import de.obmerex.features.MethodHandler;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.jdt.debug.core.IJavaDebugTarget;
import org.eclipse.jdt.debug.core.IJavaModifiers;
import org.eclipse.jdt.debug.core.IJavaObject;
import org.eclipse.jdt.debug.core.IJavaValue;
import org.eclipse.jdt.internal.debug.core.model.JDIDebugTarget;
import org.eclipse.jdt.internal.debug.core.model.JDINullValue;
import org.eclipse.jdt.internal.debug.core.model.JDIObjectValue;
import org.eclipse.jdt.internal.debug.core.model.JDIPrimitiveValue;
import org.eclipse.jdt.internal.debug.core.model.JDIValue;
import org.eclipse.jdt.internal.debug.core.model.JDIVoidValue;

/**
 * Basisklasse für alle Handler auf die Features von JDI.
 */
public abstract class JDIAbstractFeatureHandler extends AbstractFeatureHandler {

	/**
	 * Source of the modifiers for getVisibility and isStatic; it has to be non-null before either
	 * of them runs.
	 */
	protected IJavaModifiers feature;

	/**
	 * Cached visibility; null means it has not been computed yet.
	 */
	private FeatureHandler.Visibility visibility;

	/**
	 * A Boolean object rather than boolean, so that null can mark "not read yet".
	 */
	private Boolean staticFlag;

	JDIAbstractFeatureHandler(String name, ClassHandler classHandler) {
		super(classHandler, name);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.obmerex.features.AbstractFeatureHandler#getVisibility()
	 */
	@Override
	public FeatureHandler.Visibility getVisibility() {
		try {
			// Checks private, public, protected, then package. If none matches, the field stays
			// null, null is returned, and the feature is queried again on the next call.
			if (visibility == null) {
				if (feature.isPrivate()) {
					visibility = FeatureHandler.Visibility.PRIVATE;
				} else if (feature.isPublic()) {
					visibility = FeatureHandler.Visibility.PUBLIC;
				} else if (feature.isProtected()) {
					visibility = FeatureHandler.Visibility.PROTECTED;
				} else if (feature.isPackagePrivate()) {
					visibility = FeatureHandler.Visibility.PACKAGE;
				}
			}
			return visibility;
		} catch (DebugException e) {
			throw new JDIInternalException(e);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.obmerex.features.AbstractFeatureHandler#isStatic()
	 */
	@Override
	public boolean isStatic() {
		if (staticFlag == null) {
			try {
				// The result is cached, so the debug target is asked only once per handler.
				staticFlag = new Boolean(feature.isStatic());
			} catch (Exception e) {
				throw new JDIInternalException(e);
			}
		}
		return staticFlag;
	}

	/**
	 * Get the Java Object from the given object.
	 * 
	 * @param obj
	 *            JDI Object or JDI Variable
	 * @return Java Object
	 */
	protected IJavaObject getJavaObject(Object obj) {
		// If reading the value fails, the exception is rethrown unchecked.
		if (obj instanceof IVariable) {
			try {
				obj = ((IVariable) obj).getValue();
			} catch (DebugException e) {
				throw new JDIInternalException(e);
			}
		}
		// A raw JDI Value is wrapped in this handler's debug target. Anything else is cast
		// directly, so a non-object value gives a ClassCastException.
		if (obj instanceof Value) {
			return (IJavaObject) JDIValue.createValue((JDIDebugTarget) getDebugTarget(), //
					(Value) obj);
		} else {
			return (IJavaObject) obj;
		}
	}

	/**
	 * The debug target comes from the owning class handler, so every value this handler creates
	 * lives in that target.
	 */
	protected IJavaDebugTarget getDebugTarget() {
		return getClassHandler().getDebugTarget();
	}

	/**
	 * @param value
	 *            any Object
	 * @return the reference
	 */
	public IJavaValue getReference(Object value) {
		return getReference(getDebugTarget(), value);
	}

	/**
	 * Conversion order: null becomes the target's null value, JDI Values are wrapped, IJavaValues
	 * pass through unchanged, Strings become new strings in the target, and boxed primitives
	 * become the matching primitive, e.g. Integer 5 becomes newValue(5).
	 */
	protected static IJavaValue getReference(IJavaDebugTarget debugTarget, Object value) {
		if (value == null) {
			return debugTarget.nullValue();
		} else if (value instanceof Value) {
			return JDIValue.createValue((JDIDebugTarget) debugTarget, (Value) value);
		} else if (value instanceof IJavaValue) {
			return (IJavaValue) value;
		} else if (value instanceof String) {
			return debugTarget.newValue((String) value);
		} else if (value instanceof Integer) {
			return debugTarget.newValue(((Integer) value).intValue());
		} else if (value instanceof Boolean) {
			return debugTarget.newValue(((Boolean) value).booleanValue());
		} else if (value instanceof Byte) {
			return debugTarget.newValue(((Byte) value).byteValue());
		} else if (value instanceof Character) {
			return debugTarget.newValue(((Character) value).charValue());
		} else if (value instanceof Double) {
			return debugTarget.newValue(((Double) value).doubleValue());
		} else if (value instanceof Float) {
			return debugTarget.newValue(((Float) value).floatValue());
		} else if (value instanceof Long) {
			return debugTarget.newValue(((Long) value).longValue());
		} else if (value instanceof Short) {
			return debugTarget.newValue(((Short) value).shortValue());
		} else {
			// Any other local object, such as an arbitrary bean, has no mapping and yields null.
			return null;
		}
	}

	/**
	 * Ermittelt aus einem Verweis auf JDIValue ein Javaobjekt.
	 * 
	 * @param result
	 *            verweis auf JDIValue
	 * @return Javaobjekt
	 */
	public static Object evaluateResult(Object result) {
		// A missing result, the debugger's null value and a void result all map to local null.
		if (result == null)
			return null;
		if (result instanceof JDINullValue)
			return null;
		if (result instanceof JDIVoidValue)
			return null;
		if (result instanceof JDIObjectValue) {
			com.sun.jdi.ObjectReference value = ((JDIObjectValue) result).getUnderlyingObject();
			// A string in the debuggee is copied out as a local String; any other object is
			// returned as the debug value itself.
			if (value instanceof StringReference) {
				return ((StringReference) value).value();
			} else {
				return result;
			}
		}
		if (result instanceof JDIValue) {
			try {
				JDIValue primitive = (JDIValue) result;
				// Gets the raw JDI value by looking up the class handler for the JDIValue's own
				// class and invoking its getUnderlyingValue method through the default model
				// context's feature access module.
				FeatureAccessModule featureAccessModule = EDobsPlugin.getDefaultContextManager().getDefaultModelContext().getFeatureAccessModule();
				ClassHandler primitiveHandler = featureAccessModule.getClassHandler(primitive);
				MethodHandler valueMethod = primitiveHandler.getMethod("getUnderlyingValue");
				Object obj = valueMethod.invoke(primitive);
				if (obj instanceof com.sun.jdi.VoidValue)
					return null;
				// Non-primitive JDIValues are returned unchanged. Primitives are unboxed to the
				// matching wrapper, e.g. an IntegerValue of 7 becomes Integer 7.
				if (!(result instanceof JDIPrimitiveValue))
					return result;
				else if (obj instanceof com.sun.jdi.IntegerValue)
					return ((com.sun.jdi.IntegerValue) obj).intValue();
				else if (obj instanceof com.sun.jdi.BooleanValue)
					return ((com.sun.jdi.BooleanValue) obj).booleanValue();
				else if (obj instanceof com.sun.jdi.ByteValue)
					return ((com.sun.jdi.ByteValue) obj).byteValue();
				else if (obj instanceof com.sun.jdi.CharValue)
					return ((com.sun.jdi.CharValue) obj).charValue();
				else if (obj instanceof com.sun.jdi.DoubleValue)
					return ((com.sun.jdi.DoubleValue) obj).doubleValue();
				else if (obj instanceof com.sun.jdi.FloatValue)
					return ((com.sun.jdi.FloatValue) obj).floatValue();
				else if (obj instanceof com.sun.jdi.LongValue)
					return ((com.sun.jdi.LongValue) obj).longValue();
				else if (obj instanceof com.sun.jdi.ShortValue)
					return ((com.sun.jdi.ShortValue) obj).shortValue();
				else
					return result;
			} catch (Exception e) {
				// Failures are printed, and control falls through to return the result unchanged.
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Narrows the return type; the cast fails if the class handler is not a JDIClassHandler.
	 */
	@Override
	public JDIClassHandler getClassHandler() {
		return (JDIClassHandler) super.getClassHandler();
	}
}
