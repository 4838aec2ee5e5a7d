package de.obmerex.edobs.layout;

import org.eclipse.zest.layouts.algorithms.AbstractLayoutAlgorithm;
import org.eclipse.zest.layouts.algorithms.TreeLayoutAlgorithm;

/**
 * layout manager using the {@link TreeLayoutAlgorithm} zest layout manager
 * 
 * 
 */
public class TreeLayoutManager extends AbstractZestGraphLayoutManager {

	/** {@inheritDoc} */
	@Override
	protected AbstractLayoutAlgorithm createLayoutAlgorithm() {
		return new TreeLayoutAlgorithm(1);
	}
}
