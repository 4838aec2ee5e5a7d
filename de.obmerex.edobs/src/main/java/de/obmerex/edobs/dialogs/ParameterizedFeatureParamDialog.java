/*
 * Gathers the handlers the subclass supplies and picks one, by selection list unless there is only
 * one. The pick goes into the inherited methodHandler field, and the parameter dialog is then
 * opened on it.
 */
package de.obmerex.edobs.dialogs;

import de.obmerex.edobs.util.TypeName;
import de.obmerex.features.ClassHandler;
import de.obmerex.features.ParameterizedFeatureHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

/**
 * Lets the user pick one of the class's methods or constructors (no choice when there is only one),
 * then asks for its parameter values like {@link MethodParamDialog}. open returns null when nothing
 * is picked or the dialog is cancelled.
 */
public abstract class ParameterizedFeatureParamDialog extends MethodParamDialog {

	private final ClassHandler classHandler;

	private final String title;

	public ParameterizedFeatureParamDialog(ClassHandler classHandler, String title) {
		// No handler is known yet; open sets methodHandler before super.open needs it.
		super(null);
		this.classHandler = classHandler;
		this.title = title;
	}

	public ClassHandler getClassHandler() {
		return classHandler;
	}

	protected abstract Iterator<? extends ParameterizedFeatureHandler> getParameterizedFeatureHandlers();

	public Object[] open() {
		// Collected into a list so that its size can decide and it can be handed to the selection
		// list.
		List<ParameterizedFeatureHandler> handlers = new ArrayList<ParameterizedFeatureHandler>();
		for (Iterator<? extends ParameterizedFeatureHandler> iter = getParameterizedFeatureHandlers(); iter.hasNext();) {
			handlers.add(iter.next());
		}
		// A single handler skips the list; zero handlers still go to the list dialog.
		if (handlers.size() == 1) {
			methodHandler = handlers.get(0);
		} else {
			ElementListSelectionDialog dialog = new ElementListSelectionDialog(getParent(), new LabelProvider() {
				public String getText(Object element) {
					return TypeName.getMethodSignature((ParameterizedFeatureHandler) element);
				}
			});
			dialog.setTitle(title);
			dialog.setMessage("Select one of " + classHandler.getSimpleName());
			dialog.setElements(handlers.toArray());
			if (dialog.open() == Window.OK) {
				methodHandler = (ParameterizedFeatureHandler) dialog.getFirstResult();
			}
		}
		// Reached when the list was cancelled or nothing was picked; the shell is disposed because
		// super.open does not run.
		if (methodHandler == null) {
			getShell().dispose();
			return null;
		}
		return super.open();
	}

	protected void layoutDialog() {
		// The title is set first, then the inherited layout runs.
		getShell().setText(title);
		super.layoutDialog();
	}
}
