/*
 * Lets a draw2d Node serve as a Zest LayoutEntity. Its getters and setters read and write the
 * node's own int x, y, width and height, so the algorithm's results need no copying back. Graph
 * data is never stored. layoutInfo only holds whatever object the algorithm attaches.
 */
package de.obmerex.edobs.layout.zestgraph;

import org.eclipse.draw2d.graph.Node;
import org.eclipse.draw2d.graph.Subgraph;
import org.eclipse.zest.layouts.LayoutEntity;
import org.eclipse.zest.layouts.constraints.LayoutConstraint;

/**
 * Wrapper for zest layout manager node
 * 
 * 
 */
public class ZestNode extends Node implements LayoutEntity {

	/**
	 * Set and read only by the layout algorithm through setLayoutInformation and
	 * getLayoutInformation.
	 */
	private Object layoutInfo;

	/**
	 * standard constructor
	 */
	public ZestNode() {
		super();
	}

	/**
	 * standard constructor
	 * @param data
	 * @param parent
	 */
	public ZestNode(Object data, Subgraph parent) {
		super(data, parent);
	}

	/**
	 * standard constructor
	 * @param data
	 */
	public ZestNode(Object data) {
		super(data);
	}

	/**
	 * standard constructor
	 * @param parent
	 */
	public ZestNode(Subgraph parent) {
		super(parent);
	}

	/** {@inheritDoc} */
	@Override
    public boolean hasPreferredLocation() {
	    // The algorithm is free to place every node.
	    return false;
    }

	/** {@inheritDoc} */
	@Override
    public double getXInLayout() {
	    return x;
    }

	/** {@inheritDoc} */
	@Override
    public double getYInLayout() {
	    return y;
    }

	/** {@inheritDoc} */
	@Override
    public double getWidthInLayout() {
	    return width;
    }

	/** {@inheritDoc} */
	@Override
    public double getHeightInLayout() {
	    return height;
    }

	/** {@inheritDoc} */
	@Override
    public void setLocationInLayout(double x, double y) {
		// Casting truncates toward zero. For example, 12.7 becomes 12 and -0.5 becomes 0.
		this.x = (int) x;
		this.y = (int) y;
    }

	/** {@inheritDoc} */
	@Override
	public void setSizeInLayout(double width, double height) {
		// Sizes are truncated the same way, so a width of 49.9 is stored as 49.
		this.width = (int) width;
		this.height = (int) height;
    }

	/** {@inheritDoc} */
	@Override
    public void populateLayoutConstraint(LayoutConstraint constraint) {
    }

	/** {@inheritDoc} */
	@Override
    public Object getGraphData() {
	    // setGraphData discards its argument, so this is always null.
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
	    // Ordering follows toString, so two nodes with equal strings compare as 0.
	    return toString().compareTo(other.toString());
    }

}
