package de.obmerex.features.jdi.eclipse;

import com.sun.jdi.Field;

import de.obmerex.features.ClassHandler;
import de.obmerex.features.FieldHandler;

import org.eclipse.debug.core.DebugException;
import org.eclipse.jdt.debug.core.IJavaFieldVariable;

/**
 * A field of the debugged VM, read and written through its field variable.
 */
public class JDIFieldHandler extends JDIAbstractFeatureHandler implements FieldHandler {

	private final Field field;

	private ClassHandler type;

	JDIFieldHandler(JDIClassHandler classHandler, Field field) {
		super(field.name(), classHandler);
		this.field = field;
		feature = new JDITypeComponent(classHandler.getDebugTarget(), field);
	}

	public ClassHandler getType() {
		if (type == null) {
			type = getClassHandler().getClassHandler(field.typeName());
		}
		return type;
	}

	/**
	 * Instance fields are taken by their declaring type, so a hidden field of a superclass is
	 * still the one read.
	 */
	private IJavaFieldVariable getVariable(Object instance) throws DebugException {
		if (field.isStatic()) {
			return getClassHandler().getJavaType().getField(getName());
		}
		return getJavaObject(instance).getField(getName(), field.declaringType().signature());
	}

	public Object read(Object instance) {
		try {
			return evaluateResult(getVariable(instance).getValue());
		} catch (DebugException e) {
			throw new JDIInternalException(e);
		}
	}

	public void alter(Object instance, Object key, Object oldValue, Object newValue) {
		try {
			getVariable(instance).setValue(getReference(newValue));
		} catch (DebugException e) {
			throw new JDIInternalException(e);
		}
	}
}
