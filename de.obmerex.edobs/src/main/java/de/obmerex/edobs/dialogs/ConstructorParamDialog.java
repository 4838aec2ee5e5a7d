/*
 * Parameter dialog for constructor calls: it passes its window title to the parent class and
 * supplies the constructors of the given class as its parameterized features.
 */
package de.obmerex.edobs.dialogs;

import de.obmerex.features.ClassHandler;
import de.obmerex.features.ParameterizedFeatureHandler;

import java.util.Iterator;

public class ConstructorParamDialog extends ParameterizedFeatureParamDialog {

	public ConstructorParamDialog(ClassHandler classHandler) {
		super(classHandler,"Constructor invocation");
	}
	
	protected Iterator<? extends ParameterizedFeatureHandler> getParameterizedFeatureHandlers() {
		return getClassHandler().iteratorOfConstructors();
	}
	
}
