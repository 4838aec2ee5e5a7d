package de.obmerex.edobs.layout;

import org.eclipse.zest.layouts.algorithms.AbstractLayoutAlgorithm;
import org.eclipse.zest.layouts.algorithms.HorizontalTreeLayoutAlgorithm;

/**
 * layout manager using the {@link HorizontalTreeLayoutAlgorithm} zest layout
 * manager
 * 
 * 
 */
public class HTreeLayoutManager extends AbstractZestGraphLayoutManager {

	/** {@inheritDoc} */
	@Override
	protected AbstractLayoutAlgorithm createLayoutAlgorithm() {
		// A new algorithm is created on every layout() call, with style 1 like the other managers
		// here.
		return new HorizontalTreeLayoutAlgorithm(1);
	}
}
