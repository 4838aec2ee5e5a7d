package de.obmerex.edobs.util;

import de.obmerex.edobs.EDobsPlugin;
import de.obmerex.edobs.model.DobsDiagram;
import de.obmerex.edobs.model.DobsObject;
import de.obmerex.features.FieldHandler;
import de.obmerex.features.MethodHandler;
import de.obmerex.features.ParameterizedFeatureHandler;

/**
 * Texts for features and objects as the browser shows them.
 */
public class TypeName {

	/**
	 * "name : Type", e.g. "age : int".
	 */
	public static String getAttributeSignature(FieldHandler field) {
		return field.getName() + " : " + field.getType().getSimpleName();
	}

	/**
	 * "name(Type1, Type2)" with simple type names, followed by " : ReturnType" for methods that
	 * return something.
	 */
	public static String getMethodSignature(ParameterizedFeatureHandler feature) {
		String[] types = feature.getParameterTypes().clone();
		for (int i = 0; i < types.length; i++) {
			types[i] = types[i].substring(types[i].lastIndexOf('.') + 1);
		}
		String signature = feature.getName() + "(" + String.join(", ", types) + ")";
		if (feature instanceof MethodHandler && !"void".equals(feature.getType().getName())) {
			signature += " : " + feature.getType().getSimpleName();
		}
		return signature;
	}

	/**
	 * The name of the box showing the object in the diagram of its model context, else its string
	 * form.
	 */
	public static String getReferingObjectName(Object object) {
		EDobsPlugin plugin = EDobsPlugin.getDefault();
		DobsDiagram diagram = plugin == null ? null
				: plugin.getDobs().getFromDiagrams(EDobsPlugin.getDefaultContextManager().getModelContext(object));
		DobsObject shown = diagram == null ? null : diagram.getFromDisObjects(object);
		return shown != null ? shown.getName() : String.valueOf(object);
	}
}
