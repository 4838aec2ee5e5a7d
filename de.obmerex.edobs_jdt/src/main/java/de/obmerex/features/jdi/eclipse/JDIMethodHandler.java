package de.obmerex.features.jdi.eclipse;

import com.sun.jdi.Method;

import de.obmerex.features.ClassHandler;
import de.obmerex.features.MethodHandler;

import org.eclipse.debug.core.DebugException;
import org.eclipse.jdt.debug.core.IJavaClassType;
import org.eclipse.jdt.debug.core.IJavaValue;

/**
 * A method of the debugged VM, invoked there on a suspended thread.
 */
public class JDIMethodHandler extends JDIAbstractParameterizedFeatureHandler implements MethodHandler {

	private final Method method;

	private ClassHandler type;

	JDIMethodHandler(JDIClassHandler classHandler, Method method) {
		super(classHandler, method.name());
		this.method = method;
		classHandler.initParameters(this, method);
	}

	public ClassHandler getType() {
		if (type == null) {
			type = getClassHandler().getClassHandler(method.returnTypeName());
		}
		return type;
	}

	/**
	 * Arguments are converted with getReference, the result with evaluateResult. Static methods
	 * (or a null instance) are sent to the class.
	 */
	public Object invoke(Object instance, Object... arguments) {
		JDIClassHandler classHandler = getClassHandler();
		try {
			IJavaValue[] args = classHandler.getReferences(arguments);
			IJavaValue result;
			if (instance == null || method.isStatic()) {
				result = ((IJavaClassType) classHandler.getJavaType()).sendMessage(method.name(), method.signature(), args,
						classHandler.getSuspendedThread());
			} else {
				result = getJavaObject(instance).sendMessage(method.name(), method.signature(), args,
						classHandler.getSuspendedThread(), false);
			}
			return evaluateResult(result);
		} catch (DebugException e) {
			throw new JDIInternalException(e);
		}
	}
}
