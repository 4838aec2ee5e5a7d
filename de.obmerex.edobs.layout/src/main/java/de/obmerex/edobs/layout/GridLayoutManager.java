package de.obmerex.edobs.layout;

import org.eclipse.zest.layouts.algorithms.AbstractLayoutAlgorithm;
import org.eclipse.zest.layouts.algorithms.GridLayoutAlgorithm;

/**
 * layout manager using the {@link GridLayoutAlgorithm} zest layout manager
 * 
 * 
 */
public class GridLayoutManager extends AbstractZestGraphLayoutManager {

	/** {@inheritDoc} */
	@Override
	protected AbstractLayoutAlgorithm createLayoutAlgorithm() {
		// A new algorithm is created on every layout() call, with style 1 like the other managers.
		return new GridLayoutAlgorithm(1);
	}
}
