/*
 * Steps the cache model back by one change, passing -1 because backward takes a negative count,
 * and is disabled at position zero.
 */
package de.obmerex.edobs.actions.flipbook;

import de.obmerex.edobs.model.cache.DobsCacheDiagramModel;

public class UndoAction extends AbstractChangeAction {

	@Override
	protected boolean isAtBoundary() {
		return getModel().isBeforeFirstChange();
	}

	@Override
	protected String getPropertyName() {
		return DobsCacheDiagramModel.PROPERTY_AT_FIRST_CHANGE;
	}

	@Override
	protected void execute() {
		getModel().backward(-1);
	}

}
