/*
 * Checks both toggle action delegates. A fresh delegate starts with its action unchecked, and
 * running it while checked stores the state, so a newly made delegate comes up checked. A new
 * EDobsPlugin comes first so that the preference store exists.
 */
package de.obmerex.edobs.actions;

import static org.junit.Assert.*;

import de.obmerex.edobs.EDobsPlugin;
import de.uni_paderborn.commons4eclipse.actions.ActionDelegate2;

import java.util.List;
import java.util.function.Supplier;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IViewActionDelegate;
import org.junit.Test;

public class ToggleActionTest {

	private static IAction init(ActionDelegate2 delegate) {
		IAction action = new Action("toggle", IAction.AS_CHECK_BOX) {
		};
		delegate.init(action);
		((IViewActionDelegate) delegate).init(null);
		return action;
	}

	@Test
	public void togglesStartUncheckedAndRememberTheirState() {
		new EDobsPlugin();
		for (Supplier<ActionDelegate2> toggle : List.<Supplier<ActionDelegate2>>of(ShowHiddenOnExpandAction::new,
				TransitionTransformationAction::new)) {
			ActionDelegate2 delegate = toggle.get();
			IAction action = init(delegate);
			assertFalse(action.isChecked());
			action.setChecked(true);
			delegate.runWithEvent(action, null);
			assertTrue(init(toggle.get()).isChecked());
		}
		// The transition toggle keeps its state under the preference key objectStyleTransition.
		assertTrue(EDobsPlugin.getDefault().getPreferenceStore().getBoolean("objectStyleTransition"));
	}
}
