/*
 * Adapts a JDI method or field to IJavaMethod for the feature handlers: the modifier queries
 * delegate one-to-one to the JDI component. getJavaType builds the Eclipse type of the declaring
 * type on each call. Both JDIClassHandler.initParameters and JDIFieldHandler create one of these
 * per handler.
 */
package de.obmerex.features.jdi.eclipse;

import com.sun.jdi.TypeComponent;

import org.eclipse.debug.core.DebugException;
import org.eclipse.jdt.debug.core.IJavaDebugTarget;
import org.eclipse.jdt.debug.core.IJavaType;
import org.eclipse.jdt.internal.debug.core.model.JDIDebugTarget;
import org.eclipse.jdt.internal.debug.core.model.JDIType;

/**
 * Modifiers and declaring type of a method or field of the debugged VM.
 */
class JDITypeComponent implements IJavaMethod {

	private final IJavaDebugTarget debugTarget;

	private final TypeComponent component;

	JDITypeComponent(IJavaDebugTarget debugTarget, TypeComponent component) {
		this.debugTarget = debugTarget;
		this.component = component;
	}

	public IJavaType getJavaType() throws DebugException {
		// Requires the target to be Eclipse's JDIDebugTarget; the declaring type is wrapped anew
		// on every call.
		return JDIType.createType((JDIDebugTarget) debugTarget, component.declaringType());
	}

	public boolean isPublic() {
		return component.isPublic();
	}

	public boolean isPrivate() {
		return component.isPrivate();
	}

	public boolean isProtected() {
		return component.isProtected();
	}

	public boolean isPackagePrivate() {
		return component.isPackagePrivate();
	}

	public boolean isFinal() {
		return component.isFinal();
	}

	public boolean isStatic() {
		return component.isStatic();
	}

	public boolean isSynthetic() {
		return component.isSynthetic();
	}
}
