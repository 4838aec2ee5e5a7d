/*
 * Toggle action configured with the preference key objectStyleTransition.
 */
package de.obmerex.edobs.actions;

public class TransitionTransformationAction extends AbstractToggleAction {

	public TransitionTransformationAction() {
		super("objectStyleTransition");
	}

}
