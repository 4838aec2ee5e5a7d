package de.obmerex.edobs.layout;

import org.eclipse.zest.layouts.algorithms.AbstractLayoutAlgorithm;
import org.eclipse.zest.layouts.algorithms.DirectedGraphLayoutAlgorithm;

/**
 * layout manager using the {@link DirectedGraphLayoutAlgorithm} zest layout
 * manager
 * 
 * 
 */
public class DirectedGraphLayoutManager extends AbstractZestGraphLayoutManager {

	/** {@inheritDoc} */
	@Override
    protected AbstractLayoutAlgorithm createLayoutAlgorithm() {
		// A new algorithm is created on every layout() call, with style 1 like the other managers
		// here.
		return new DirectedGraphLayoutAlgorithm(1);
    }
}
