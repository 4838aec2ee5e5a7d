/*
 * Dialog for entering a new attribute value. It titles the window and group, shows the field's
 * name, sets the field handler as table input, adds OK and Cancel, and blocks until closed,
 * returning the collected arguments.
 */
package de.obmerex.edobs.dialogs;

import de.obmerex.features.FieldHandler;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class AttributeParamDialog extends ParamDialog {
	private FieldHandler fh;

	public AttributeParamDialog(FieldHandler fh) {
		super();
		this.fh = fh;
	}

	/**
	 * Open method
	 */
	public Object[] open() {

		getShell().setText("Change Attribute");
		Group titleGroup = getTitleGroup();
		titleGroup.setText("Attribute");
		Label title = new Label(titleGroup, SWT.PUSH);
		title.setText(fh.getName());

		getViewer().setInput(fh);
		createButtons();
		
		return finishDialog();
	}
}
