package de.obmerex.edobs.layout;

import org.eclipse.zest.layouts.algorithms.AbstractLayoutAlgorithm;
import org.eclipse.zest.layouts.algorithms.HorizontalShift;

/**
 * layout manager using the {@link HorizontalShift} zest layout manager
 * 
 * 
 */
public class HShiftLayoutManager extends AbstractZestGraphLayoutManager {

	/** {@inheritDoc} */
	@Override
	protected AbstractLayoutAlgorithm createLayoutAlgorithm() {
		// A new algorithm is created on every layout() call, with style 1 like the other managers.
		return new HorizontalShift(1);
	}
}
