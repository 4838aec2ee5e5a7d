/*
 * Keeps a check box and a boolean preference under one key in step: init copies the stored value
 * into the action, and each run stores its new check state.
 */
package de.obmerex.edobs.actions;

import de.obmerex.edobs.EDobsPlugin;
import de.uni_paderborn.commons4eclipse.actions.ActionDelegate2;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

/**
 * Check-box action tied to a boolean preference of the plug-in (false until first checked).
 */
public abstract class AbstractToggleAction extends ActionDelegate2 implements IViewActionDelegate {

	private final String key;

	protected AbstractToggleAction(String key) {
		this.key = key;
	}

	public void init(IViewPart view) {
		// Reads the store of the started plug-in instance.
		getAction().setChecked(EDobsPlugin.getDefault().getPreferenceStore().getBoolean(key));
	}

	public void run(IAction action) {
		EDobsPlugin.getDefault().getPreferenceStore().setValue(key, action.isChecked());
	}
}
