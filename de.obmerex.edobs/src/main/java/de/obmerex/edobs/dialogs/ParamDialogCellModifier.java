package de.obmerex.edobs.dialogs;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Item;

/**
 * Edits the "Value" column of the parameter rows as text and converts the text to the row's type.
 * Text that does not fit the type leaves the row as it was.
 */
public class ParamDialogCellModifier implements ICellModifier {

	private final TableViewer viewer;

	public ParamDialogCellModifier(TableViewer viewer) {
		this.viewer = viewer;
		viewer.setCellEditors(new CellEditor[] { null, new TextCellEditor(viewer.getTable()) });
	}

	public boolean canModify(Object element, String property) {
		return "Value".equals(property);
	}

	public Object getValue(Object element, String property) {
		return ((ParamDialogContentProvider.Parameter) element).getText();
	}

	public void modify(Object element, String property, Object value) {
		ParamDialogContentProvider.Parameter row = (ParamDialogContentProvider.Parameter) ((Item) element).getData();
		String text = (String) value;
		try {
			row.setValue(text, convert(row.getType(), text));
		} catch (IllegalArgumentException e) {
			return;
		}
		viewer.update(row, null);
	}

	/**
	 * Strings as typed, primitives and their wrappers parsed; "null" gives null for all but
	 * primitives, and other types can only be null.
	 * 
	 * @throws IllegalArgumentException when the text does not fit the type
	 */
	static Object convert(String type, String text) {
		String value = text.trim();
		if ("java.lang.String".equals(type) || "java.lang.Object".equals(type)) {
			return "null".equals(text) ? null : text;
		}
		if (type.indexOf('.') >= 0 && "null".equals(value)) {
			return null;
		}
		switch (type) {
		case "int": case "java.lang.Integer": return Integer.valueOf(value);
		case "long": case "java.lang.Long": return Long.valueOf(value);
		case "short": case "java.lang.Short": return Short.valueOf(value);
		case "byte": case "java.lang.Byte": return Byte.valueOf(value);
		case "float": case "java.lang.Float": return Float.valueOf(value);
		case "double": case "java.lang.Double": return Double.valueOf(value);
		case "boolean": case "java.lang.Boolean":
			if (!"true".equals(value) && !"false".equals(value)) {
				throw new IllegalArgumentException(text);
			}
			return Boolean.valueOf(value);
		case "char": case "java.lang.Character":
			if (text.length() != 1) {
				throw new IllegalArgumentException(text);
			}
			return text.charAt(0);
		default:
			throw new IllegalArgumentException(type + " takes only null");
		}
	}
}
