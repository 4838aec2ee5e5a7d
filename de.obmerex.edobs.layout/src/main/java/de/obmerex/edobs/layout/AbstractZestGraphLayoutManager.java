/*
 * Runs a Zest layout algorithm over a draw2d compound directed graph. The constructor hands the
 * base class a graph factory, so every node, subgraph and edge it builds is a Zest-aware wrapper.
 * layout takes the first top-level node as a ZestSubgraph, passes its members and their edges to
 * the algorithm from createLayoutAlgorithm, and keeps them inside the container's client area.
 * Positions land directly on the draw2d nodes because the wrappers write into their fields.
 */
package de.obmerex.edobs.layout;

import de.obmerex.edobs.layout.zestgraph.ZestEdge;
import de.obmerex.edobs.layout.zestgraph.ZestNode;
import de.obmerex.edobs.layout.zestgraph.ZestSubgraph;
import de.uni_paderborn.commons4eclipse.gef.layout.AbstractGraphFactory;
import de.uni_paderborn.commons4eclipse.gef.layout.AbstractLayoutGraphManager;

import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.draw2d.graph.CompoundDirectedGraph;
import org.eclipse.draw2d.graph.Edge;
import org.eclipse.draw2d.graph.Node;
import org.eclipse.draw2d.graph.Subgraph;
import org.eclipse.gef.RootEditPart;
import org.eclipse.gef.editparts.ScalableFreeformRootEditPart;
import org.eclipse.zest.layouts.InvalidLayoutConfiguration;
import org.eclipse.zest.layouts.LayoutEntity;
import org.eclipse.zest.layouts.LayoutRelationship;
import org.eclipse.zest.layouts.algorithms.AbstractLayoutAlgorithm;

public abstract class AbstractZestGraphLayoutManager extends AbstractLayoutGraphManager {

	/**
	 * standard constructor
	 */
	public AbstractZestGraphLayoutManager() {
		// Without these wrapper types, the casts in layout and in the Zest wrappers would fail
		// with a ClassCastException.
		super(new AbstractGraphFactory() {

			@Override
			protected Node createNode(Object data, Subgraph parent) {
				return new ZestNode(data, parent);
			}

			@Override
			protected Subgraph createSubgraph(Object data, Subgraph parent) {
				return new ZestSubgraph(data, parent);
			}

			@Override
			protected Edge createEdge(Object data, Node source, Node target) {
				return new ZestEdge(data, source, target);
			}

		});
	}
	
	/** {@inheritDoc} */
	@SuppressWarnings({ "unchecked", "null" })
	@Override
	public void layout(IFigure container, CompoundDirectedGraph graph, Subgraph selected) {
		Rectangle bounds = container.getClientArea();

		// check zoom -> set bounds
		RootEditPart root = getDiagram().getRoot();
		// Client-area bounds are in screen pixels, so they are divided by the zoom to get model
		// units. For example, an 800x600 area at zoom 2.0 becomes 400x300.
		if (root instanceof ScalableFreeformRootEditPart) {
			ScalableFreeformRootEditPart rootedit = (ScalableFreeformRootEditPart) root;
			double zoom = rootedit.getZoomManager().getZoom();
			if (zoom != 1.0) {
				// Scaling a copy leaves the rectangle returned by getClientArea unchanged, since
				// Rectangle.scale works in place.
				bounds = bounds.getCopy().scale(1.0/zoom);
			}
		}

		// create layout algorithm
		AbstractLayoutAlgorithm layoutAlgorithm = createLayoutAlgorithm();
		
		// apply layout
		ZestSubgraph sgraph = (ZestSubgraph) graph.nodes.get(0);
		// Only the direct members of the first top-level subgraph are laid out. An empty node list
		// or a non-ZestSubgraph first node throws here.
		List nodes = sgraph.getEntities();
		List edges = sgraph.getRelationships();
		LayoutEntity[] layoutEntities = new LayoutEntity[nodes.size()];
		nodes.toArray(layoutEntities);
		LayoutRelationship[] layoutRelationships = new LayoutRelationship[edges.size()];
		edges.toArray(layoutRelationships);
		
		try {
			// The two false flags run the layout once, synchronously, so positions are set before
			// this method returns.
			layoutAlgorithm.applyLayout(layoutEntities, layoutRelationships, bounds.x, bounds.y, bounds.width, bounds.height, false, false);
		} catch (InvalidLayoutConfiguration e) {
			// A bad configuration is only printed, and the caller gets no error.
			e.printStackTrace();
		}
		
	}
	
	/**
	 * returns the actual layout algorithm
	 */
	protected abstract AbstractLayoutAlgorithm createLayoutAlgorithm();

}
