/*
 * Keeps a check-box action in step with the boolean preference showHiddenOnExpand. init copies the
 * stored value into the action's checked state when the view is set up. Each run writes the
 * action's new checked state back, so the toggle persists in the preference store.
 */
package de.obmerex.edobs.actions;

import de.obmerex.edobs.EDobsPlugin;
import de.uni_paderborn.commons4eclipse.actions.ActionDelegate2;
import de.uni_paderborn.commons4eclipse.preferences.CollectionPreferenceStore;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class ShowHiddenOnExpandAction extends ActionDelegate2 implements IViewActionDelegate {

  private final CollectionPreferenceStore store;

  public ShowHiddenOnExpandAction() {
    store = EDobsPlugin.getDefault().getPreferenceStore();
  }

  public void init(IViewPart view) {
    boolean checked = store.getBoolean("showHiddenOnExpand");
    getAction().setChecked(checked);
  }

  public void run(IAction action) {
    store.setValue("showHiddenOnExpand", action.isChecked());
  }

}
