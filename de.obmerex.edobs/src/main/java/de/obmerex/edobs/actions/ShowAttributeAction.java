/*
 * Reads one attribute of the Java object shown in a feature view and reports its value. run takes
 * the first element of the structured selection, uses it as a FieldHandler directly or through the
 * platform adapter manager, and passes it to show. show reads the field from the view's current
 * object on the calling thread. It then hands either the value or any thrown error to the UI
 * display through asyncExec for reporting.
 */
package de.obmerex.edobs.actions;

import de.obmerex.edobs.EDobsPlugin;
import de.obmerex.edobs.model.DobsJavaObject;
import de.obmerex.edobs.model.DobsObject;
import de.obmerex.edobs.model.DobsUtils;
import de.obmerex.edobs.util.TypeName;
import de.obmerex.edobs.views.EDobsAbstractFeatureView;
import de.obmerex.features.FieldHandler;
import de.uni_paderborn.commons4eclipse.actions.ObjectActionDelegate;

import java.util.Iterator;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.internal.PartSite;

public class ShowAttributeAction extends ObjectActionDelegate {
	
	/**
	 * Set only by the one-argument constructor; when null, show falls back to the target part.
	 */
	private EDobsAbstractFeatureView view;
	
	public ShowAttributeAction() {
	
	}
	
	public ShowAttributeAction(EDobsAbstractFeatureView view) {
		this.view = view;
	}
	
	public void run(IAction action) {
		ISelection selection = getSelection();
		if ( selection instanceof StructuredSelection ) {
			Iterator iter = ((StructuredSelection)selection).iterator();
			// Only the first selected element is used, further elements are ignored, and an empty
			// selection does nothing.
			if ( iter.hasNext() ) {
				Object sel = iter.next();
				// Elements that are not FieldHandlers are adapted through the adapter manager,
				// which yields null when no adapter fits.
				FieldHandler handler = sel instanceof FieldHandler ? (FieldHandler)sel : Platform.getAdapterManager().getAdapter(sel,FieldHandler.class);
				if ( handler != null ) {
					show(handler);
				} else {
					System.err.println("Kein Fieldhandler gefunden.");
				}
			}
		}
	}
	
	private void show(final FieldHandler fh) {
		// With the no-argument constructor the view comes from the target part, and the cast
		// requires that part to be an EDobsAbstractFeatureView. It is asked on every run.
		final EDobsAbstractFeatureView view = this.view != null ? this.view : (EDobsAbstractFeatureView)getTargetPart();
		DobsObject currentObject = view.getCurrentObject();
		// The current object must be a DobsJavaObject; this cast lies outside the try, so a
		// failure here is not routed to showExceptionMessage.
		final Object javaObject = ((DobsJavaObject)currentObject).getJavaObject();
		try {
			final Object result = fh.read(javaObject);
			EDobsPlugin.getStandardDisplay().asyncExec(new Runnable() {
				public void run() {
					DobsUtils.evaluateResult(result,TypeName.getAttributeSignature(fh),((PartSite)view.getSite()).getActionBars().getStatusLineManager());
				}
			});
			
		} catch (final Throwable exception) {
			EDobsPlugin.getStandardDisplay().asyncExec(new Runnable() {
				public void run() {
					DobsUtils.showExceptionMessage(exception);
				}
			});
		}
	}
	
}
