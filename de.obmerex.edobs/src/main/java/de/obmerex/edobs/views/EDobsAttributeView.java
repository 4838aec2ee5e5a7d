/*
 * Builds the list for the shared feature view from the fields of the current object's class, and
 * shows each field as TypeName's attribute signature.
 */
package de.obmerex.edobs.views;

import de.obmerex.edobs.model.DobsJavaObject;
import de.obmerex.edobs.model.DobsObject;
import de.obmerex.edobs.util.TypeName;
import de.obmerex.features.FieldHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Lists the fields of the current object as "name : Type".
 */
public class EDobsAttributeView extends EDobsAbstractFeatureView {

	@Override
	protected List<?> getFeatures(DobsObject object) {
		List<FieldHandler> fields = new ArrayList<FieldHandler>();
		// Any object that is not a DobsJavaObject, null included, gives an empty list rather than
		// failing.
		if (object instanceof DobsJavaObject) {
			for (Iterator<FieldHandler> iter = ((DobsJavaObject) object).getObjectClass().iteratorOfFields(); iter.hasNext();) {
				fields.add(iter.next());
			}
		}
		return fields;
	}

	@Override
	protected String getFeatureText(Object feature) {
		return TypeName.getAttributeSignature((FieldHandler) feature);
	}
}
