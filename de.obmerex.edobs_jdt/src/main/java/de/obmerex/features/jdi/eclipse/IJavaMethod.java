package de.obmerex.features.jdi.eclipse;

import org.eclipse.debug.core.DebugException;
import org.eclipse.jdt.debug.core.IJavaModifiers;
import org.eclipse.jdt.debug.core.IJavaType;

/**
 * control access to methods in a JDI-Java model
 *
 */
public interface IJavaMethod extends IJavaModifiers {
    
    /**
     * finds the declaring type of this method
     * @return the declaring type
     * @throws DebugException
     */
    IJavaType getJavaType() throws DebugException;
}
