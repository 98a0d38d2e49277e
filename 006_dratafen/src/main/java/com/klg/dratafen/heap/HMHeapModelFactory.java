/*
 * Builds an HMHeapModel over a snapshot's heap data source in one of three shapes: the paths from
 * one instance to the roots, one instance with its direct referrers and references, or a given
 * node list with a flat edge array. Each method creates the model, lets node construction register
 * every node with it, gathers the nodes to show in a Vector and finishes by passing that Vector to
 * changeVisibility with true. The first two methods return null for a null snapshot or a zero
 * instance id, and the roots method also returns null, after an error dialog, when the data source
 * has no subgraph.
 */
package com.klg.dratafen.heap;

import com.dratafen.datasource.session.md.MDSession;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.DrataFen;
import com.klg.dratafen.heap.datasource.HeapDataSource;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * The HMHeapModelFactory handle the logic of creating the proper HM Heap Model for a given
 * selection.
 */

public abstract class HMHeapModelFactory {

	public static HMHeapModel makeObjectRootsModel(JPHeapDumpSnapshot snap, long instance) {
		if (snap == null) {
			return null;
		}

		// A zero id means no instance, as elsewhere where zero entries are skipped.
		if (instance == 0) {
			return null;
		}

		HeapDataSource dataSource = snap.getHeapSnapshot();
		HMHeapModel returnModel = new HMHeapModel(dataSource);
		// The subgraph holds node ids plus per-index referrer and reference arrays, which the
		// subgraph constructor of HMHeapNode reads at the same index.
		MDSession.SubGraph subgraph = dataSource.getNodesObject2Roots(instance);

		if (subgraph == null) {
			// No path to the roots is available
			JOptionPane.showMessageDialog(	DrataFen.app.getTopFrame(),
											JPResourceManager.getInstance().getString("noPathToRoots"),
											JPResourceManager.getInstance().getString("noPathToRootsTitle"),
											JOptionPane.ERROR_MESSAGE);
			return null;
		}

		long nodes[] = subgraph.getNodes();
		Vector v = new Vector(nodes.length);
		// The index, not the id, is passed so each node can read its own edge rows; zero entries
		// are skipped but keep their position, so indices stay aligned with the edge arrays.
		for (int i = 0; i < nodes.length; i++) {
			if (nodes[i] != 0) {
				v.addElement(returnModel.addInstance(subgraph, i));
			}
		}

		returnModel.changeVisibility(v, true);

		return returnModel;
	}


	public static HMHeapModel makeHomeModel(JPHeapDumpSnapshot snap, long instance) {
		if (snap == null) {
			return null;
		}

		if (instance == 0) {
			return null;
		}

		HeapDataSource dataSource = snap.getHeapSnapshot();
		HMHeapModel returnModel = new HMHeapModel(dataSource);
		// Reuses a node already registered for this id or constructs one, which registers itself.
		HMHeapNode base = returnModel.addInstance(instance);

		Vector nodes = new Vector(20);
		nodes.addElement(base);
		// parentIterator first fills the base node, creating and linking a node for each non-zero
		// referrer and reference, so both loops see the whole neighborhood.
		Enumeration it = base.parentIterator();

		while (it.hasMoreElements()) {
			nodes.addElement((HMHeapNode)it.nextElement());
		}

		it = base.childIterator();

		while (it.hasMoreElements()) {
			nodes.addElement((HMHeapNode)it.nextElement());
		}

		returnModel.changeVisibility(nodes, true);

		return returnModel;
	}


	/**
	 * No null checks here, so snap, nodes and instanceEdges must be non-null. Every node gets the
	 * whole edge array and picks out its own pairs; a repeated id builds a second node that
	 * replaces the first in the model's lookup table.
	 */
	public static HMHeapModel makeModelFromNodesAndEdges(JPHeapDumpSnapshot snap, long[] nodes, long[] instanceEdges) {
		HeapDataSource dataSource = snap.getHeapSnapshot();
		HMHeapModel returnModel = new HMHeapModel(dataSource);

		Vector nodesvec = new Vector(nodes.length);

		for (int i = 0; i < nodes.length; i++) {
			if (nodes[i] != 0) {
				nodesvec.addElement(returnModel.addInstance(nodes[i], instanceEdges));
			}
		}

		returnModel.changeVisibility(nodesvec, true);

		return returnModel;
	}


}
