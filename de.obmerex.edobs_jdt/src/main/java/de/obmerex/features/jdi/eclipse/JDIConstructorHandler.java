/*
 * Builds new objects in the debugged VM through one of its constructors. The parameters are filled
 * by the class handler, and the result is returned as the VM's object value rather than copied
 * into the local VM.
 */
package de.obmerex.features.jdi.eclipse;

import com.sun.jdi.Method;

import de.obmerex.features.ClassHandler;
import de.obmerex.features.ConstructorHandler;

import org.eclipse.debug.core.DebugException;
import org.eclipse.jdt.debug.core.IJavaClassType;

/**
 * A constructor of the debugged VM; the new object stays there.
 */
public class JDIConstructorHandler extends JDIAbstractParameterizedFeatureHandler implements ConstructorHandler {

	private final Method constructor;

	JDIConstructorHandler(JDIClassHandler classHandler, Method constructor) {
		// Named after the declaring class's simple name, the way constructors are named in source.
		super(classHandler, classHandler.getSimpleName());
		this.constructor = constructor;
		// Called last because initParameters reads the method passed in and fills this handler's
		// inherited fields.
		classHandler.initParameters(this, constructor);
	}

	public ClassHandler getType() {
		return getClassHandler();
	}

	public Object newInstance(Object... arguments) {
		JDIClassHandler classHandler = getClassHandler();
		try {
			// Needs a class type and a suspended thread; the JDI signature selects the overload,
			// and arguments are converted by getReferences.
			return ((IJavaClassType) classHandler.getJavaType()).newInstance(constructor.signature(),
					classHandler.getReferences(arguments), classHandler.getSuspendedThread());
		} catch (DebugException e) {
			throw new JDIInternalException(e);
		}
	}
}
