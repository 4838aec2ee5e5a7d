/*
 * Unwraps debug elements for the ObjectTranslator contract: variables and watch expressions give
 * their values, and any other object passes through as it is.
 */
package de.obmerex.edobs.features;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.debug.core.model.IWatchExpression;

/**
 * Translates IVariables and watch expressions to their values
 */
public class IVariableTranslator implements ObjectTranslator {

	public Object translateObject(Object objToTranslate) {
		if(objToTranslate instanceof IVariable) {
			try {
				return ((IVariable) objToTranslate).getValue();
			} catch (DebugException e) {
				// A variable whose value cannot be read falls back to the variable itself instead
				// of failing.
				return objToTranslate;
			}
		}
		else if(objToTranslate instanceof IWatchExpression) {
			return ((IWatchExpression) objToTranslate).getValue();
		}
		return objToTranslate;
	}

}
