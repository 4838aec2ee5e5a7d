/*
 * Parameter dialog for invoking a method. The window is titled Method invocation, the title group
 * shows the handler's signature, and the handler becomes the table input. open blocks until the
 * dialog closes and returns what ParamDialog.finishDialog yields.
 */
package de.obmerex.edobs.dialogs;

import de.obmerex.edobs.util.TypeName;
import de.obmerex.features.ParameterizedFeatureHandler;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Label;

/**
 * A dialog for requesting a parameter configuration
 * 
 */
public class MethodParamDialog extends ParamDialog {
	protected ParameterizedFeatureHandler methodHandler;

	public MethodParamDialog(ParameterizedFeatureHandler methodHandler) {
		super();
		this.methodHandler = methodHandler;
	}

	/**
	 * Open method
	 */
	public Object[] open() {
		getShell().setText("Method invocation");
		Label title = new Label(getTitleGroup(), SWT.PUSH);
		title.setText(TypeName.getMethodSignature(methodHandler));
		getViewer().setInput(methodHandler);
		createButtons();
		return finishDialog();
	}
	
}
