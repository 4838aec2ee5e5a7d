/*
 * Lays out the graph with the Zest spring algorithm after removing every plain node that has no
 * incoming or outgoing edge, at any subgraph depth.
 */
package de.obmerex.edobs.layout;

import java.util.ArrayList;

import org.eclipse.draw2d.graph.CompoundDirectedGraph;
import org.eclipse.draw2d.graph.Node;
import org.eclipse.draw2d.graph.NodeList;
import org.eclipse.draw2d.graph.Subgraph;
import org.eclipse.zest.layouts.algorithms.AbstractLayoutAlgorithm;
import org.eclipse.zest.layouts.algorithms.SpringLayoutAlgorithm;

/**
 * layout manager using the {@link SpringLayoutAlgorithm}
 * 
 * 
 */
public class SpringLayoutManager extends AbstractZestGraphLayoutManager {
	
	@Override
	protected void cleanGraph(CompoundDirectedGraph graph, Subgraph subgraph) {
		// Both the whole graph and the selected subgraph's members are pruned.
		cleanGraph(graph.nodes);
		cleanGraph(subgraph.members);
	}

	@SuppressWarnings("unchecked")
	private void cleanGraph(NodeList nodes) {
		ArrayList<Node> toRemove = new ArrayList<Node>();
		for (Object obj: nodes) {
			Node node = (Node) obj;
			// Subgraphs themselves are never removed, even when they end up empty.
			if (node instanceof Subgraph) {
				cleanGraph(((Subgraph) node).members);
			} else {
				if ((node.incoming.size() == 0) && (node.outgoing.size() == 0)) {
					toRemove.add(node);
				}
			}
		}
		// Nodes are removed after the loop to avoid changing the list while iterating.
		nodes.removeAll(toRemove);
	}
	
	/** {@inheritDoc} */
	@Override
	protected AbstractLayoutAlgorithm createLayoutAlgorithm() {
		SpringLayoutAlgorithm layoutAlgorithm = new SpringLayoutAlgorithm(1);
		// Starting positions are not randomized.
		layoutAlgorithm.setRandom(false);
		return layoutAlgorithm;
	}
}
