package de.obmerex.edobs.dialogs;

import de.obmerex.edobs.features.ObjectContainer;
import de.obmerex.edobs.model.DobsJavaObject;
import de.obmerex.features.FieldHandler;
import de.obmerex.features.ParameterizedFeatureHandler;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/**
 * One row per parameter of a method or constructor, or one row for the new value of a field
 * (holding the field's current value when the dialog has a current object).
 */
public class ParamDialogContentProvider implements IStructuredContentProvider {

	/**
	 * A parameter row: the qualified type name, the text the user entered and the value made of it.
	 */
	public static class Parameter implements ObjectContainer {

		private final String type;

		private String text = "";

		private Object object;

		public Parameter(String type) {
			this.type = type;
		}

		public String getType() {
			return type;
		}

		public String getText() {
			return text;
		}

		public Object getObject() {
			return object;
		}

		public void setValue(String text, Object object) {
			this.text = text;
			this.object = object;
		}
	}

	private final ParamDialog dialog;

	public ParamDialogContentProvider(ParamDialog dialog) {
		this.dialog = dialog;
	}

	public Object[] getElements(Object input) {
		if (input instanceof ParameterizedFeatureHandler) {
			String[] types = ((ParameterizedFeatureHandler) input).getParameterTypes();
			Parameter[] rows = new Parameter[types.length];
			for (int i = 0; i < types.length; i++) {
				rows[i] = new Parameter(types[i]);
			}
			return rows;
		}
		if (input instanceof FieldHandler) {
			FieldHandler field = (FieldHandler) input;
			Parameter row = new Parameter(field.getType().getName());
			if (dialog.getCurrentObject() instanceof DobsJavaObject) {
				Object value = field.read(((DobsJavaObject) dialog.getCurrentObject()).getJavaObject());
				row.setValue(String.valueOf(value), value);
			}
			return new Object[] { row };
		}
		return new Object[0];
	}
}
