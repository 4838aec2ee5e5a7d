package de.obmerex.edobs.layout;

import org.eclipse.zest.layouts.algorithms.AbstractLayoutAlgorithm;
import org.eclipse.zest.layouts.algorithms.RadialLayoutAlgorithm;

/**
 * layout manager using the {@link RadialLayoutAlgorithm} zest layout manager
 * 
 * 
 */
public class RadialLayoutManager extends AbstractZestGraphLayoutManager {

	/** {@inheritDoc} */
	@Override
	protected AbstractLayoutAlgorithm createLayoutAlgorithm() {
		// A new algorithm is created on every layout() call, with style 1 like the other managers.
		return new RadialLayoutAlgorithm(1);
	}
}
