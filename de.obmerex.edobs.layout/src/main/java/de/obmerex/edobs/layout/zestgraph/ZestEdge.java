package de.obmerex.edobs.layout.zestgraph;

import org.eclipse.draw2d.graph.Edge;
import org.eclipse.draw2d.graph.Node;
import org.eclipse.zest.layouts.LayoutBendPoint;
import org.eclipse.zest.layouts.LayoutEntity;
import org.eclipse.zest.layouts.LayoutRelationship;
import org.eclipse.zest.layouts.constraints.LayoutConstraint;

/**
 * Wrapper for zest layout manager edge
 * 
 * 
 */
public class ZestEdge extends Edge implements LayoutRelationship {

	/**
	 * This is an opaque object that the Zest algorithm stores here; the edge only holds it.
	 */
	private Object layoutInfo;

	/**
	 * standard constructor
	 * 
	 * @param source
	 * @param target
	 */
	public ZestEdge(Node source, Node target) {
		super(source, target);
	}

	/**
	 * standard constructor
	 * 
	 * @param source
	 * @param target
	 * @param delta
	 * @param weight
	 */
	public ZestEdge(Node source, Node target, int delta, int weight) {
		super(source, target, delta, weight);
	}

	/**
	 * standard constructor
	 * 
	 * @param data
	 * @param source
	 * @param target
	 */
	public ZestEdge(Object data, Node source, Node target) {
		super(data, source, target);
	}

	//---- layout relationship implementation ----
	
	/** {@inheritDoc} */
	@Override
    public void clearBendPoints() {
    }

	/** {@inheritDoc} */
	@Override
    public LayoutEntity getSourceInLayout() {
		// Source and target must be ZestNodes, or the cast throws ClassCastException.
		return (ZestNode) this.source;
    }

	/** {@inheritDoc} */
	@Override
    public LayoutEntity getDestinationInLayout() {
	    return (ZestNode) this.target;
    }

	/** {@inheritDoc} */
	@Override
	public void setBendPoints(LayoutBendPoint[] bendPoints) {
	}

	/** {@inheritDoc} */
	@Override
    public boolean isBidirectionalInLayout() {
	    // Every edge counts as bidirectional in layout, whatever its draw2d direction.
	    return true;
    }
	
	/** {@inheritDoc} */
	@Override
	public void setWeightInLayout(double weight) {
		// The weight is truncated toward zero, so 2.7 becomes 2.
		this.weight = (int) weight;
	}
		
	/** {@inheritDoc} */
	@Override
    public double getWeightInLayout() {
		return this.weight;
	}

	/** {@inheritDoc} */
	@Override
    public void populateLayoutConstraint(LayoutConstraint constraint) {
    }

	/** {@inheritDoc} */
	@Override
    public Object getGraphData() {
	    return null;
    }

	/** {@inheritDoc} */
	@Override
    public Object getLayoutInformation() {
	    return layoutInfo;
    }

	/** {@inheritDoc} */
	@Override
    public void setGraphData(Object graphData) {
    }

	/** {@inheritDoc} */
	@Override
    public void setLayoutInformation(Object internalEntity) {
		layoutInfo = internalEntity;
    }

	/** {@inheritDoc} */
	@Override
    public int compareTo(Object other) {
	    // Ordering follows toString(), so edges with equal strings compare as 0. The other object
	    // must not be null.
	    return toString().compareTo(other.toString());
    }
}
