package de.obmerex.edobs.dialogs;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Shows a parameter row as its simple type name and the entered text.
 */
public class ParamDialogLabelProvider extends LabelProvider implements ITableLabelProvider {

	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	public String getColumnText(Object element, int columnIndex) {
		ParamDialogContentProvider.Parameter row = (ParamDialogContentProvider.Parameter) element;
		if (columnIndex == 0) {
			return row.getType().substring(row.getType().lastIndexOf('.') + 1);
		}
		return row.getText();
	}
}
