package de.obmerex.edobs.layout.zestgraph;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.draw2d.graph.Subgraph;
import org.eclipse.zest.layouts.LayoutEntity;
import org.eclipse.zest.layouts.LayoutGraph;
import org.eclipse.zest.layouts.LayoutRelationship;

/**
 * Wrapper for zest layout manager subgraph
 * 
 * 
 */
public class ZestSubgraph extends Subgraph implements LayoutGraph {

	/**
	 * standard constructor
	 * 
	 * @param data
	 */
	public ZestSubgraph(Object data) {
		super(data);
	}

	/**
	 * standard constructor
	 * 
	 * @param data
	 * @param parent
	 */
	public ZestSubgraph(Object data, Subgraph parent) {
		super(data, parent);
	}

	/** {@inheritDoc} */
	@Override
	public void addEntity(LayoutEntity node) {
		// Only ZestNode entities are accepted; any other type throws ClassCastException.
		this.addMember((ZestNode) node);
	}

	/** {@inheritDoc} */
	@Override
	public void addRelationship(LayoutRelationship relationship) {
		// Nothing to do here, the relationship is already added to the nodes, so
		// it doesn't have to be stored here.
	}

	/** {@inheritDoc} */
	@Override
	public List getEntities() {
		// This returns the members list itself, not a copy.
		return this.members;
	}

	/** {@inheritDoc} */
	@Override
	public List getRelationships() {
		// Each edge is listed once, also one between two members, which both ends hold.
		Set relations = new LinkedHashSet();
		Iterator iter = this.members.iterator();
		while (iter.hasNext()) {
			// All members must be ZestNodes; a nested subgraph fails this cast.
			ZestNode node = (ZestNode) iter.next();
			relations.addAll(node.incoming);// get all connections of this
											// node
			relations.addAll(node.outgoing);
		}
		return new ArrayList(relations);
	}

	/** {@inheritDoc} */
	@Override
	public boolean isBidirectional() {
		return true;
	}

}
