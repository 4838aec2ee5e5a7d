/*
 * Steps the cache model forward by one change, and is disabled while the model sits at its last
 * change.
 */
package de.obmerex.edobs.actions.flipbook;

import de.obmerex.edobs.model.cache.DobsCacheDiagramModel;

public class RedoAction extends AbstractChangeAction {

	@Override
	protected boolean isAtBoundary() {
		return getModel().isAtLastChange();
	}

	@Override
	protected String getPropertyName() {
		return DobsCacheDiagramModel.PROPERTY_AT_LAST_CHANGE;
	}

	@Override
	protected void execute() {
		getModel().forward(1);
	}

}
