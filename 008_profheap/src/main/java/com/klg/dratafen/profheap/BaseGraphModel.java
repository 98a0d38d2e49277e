/*
 * Keeps a graph view in step with a BaseModel and drives the showing and hiding of single nodes,
 * children, parents and subgraphs, with undo support. setBaseModel registers this object as a
 * listener, and the base model's callbacks (modelChanged and the visibilityChanged overloads) add
 * or remove graph nodes. addNode links each new node to neighbors already in the graph through
 * edges built by the subclass's createGraphEdge. Show and hide requests go through
 * baseModel.changeVisibility, and the vector it returns is wrapped in a Hide or Show operation
 * recorded on a BaseModel.ActionPerformed for the undo manager. Several traversals share the base
 * model's visited tags, so they are synchronized and clear the tags before and after use.
 */
package com.klg.dratafen.profheap;

import com.klg.dratafen.JPAction;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.JPUndoManager;
import com.klg.dratafen.JPUndoable;
import com.klg.dratafen.JPUtil;
import com.klg.dratafen.graph.GraphModel;
import com.klg.dratafen.graph.layout.GraphLayeredLayout;
import com.klg.dratafen.graph.layout.GraphLayout;

import java.awt.event.ActionEvent;
import java.util.Enumeration;
import java.util.Vector;

public abstract class BaseGraphModel extends GraphModel
	implements BaseModel.Listener
{
	/**
	 * Node states returned by getNodeChildState and getNodeParentState, counting up from 100;
	 * NODE_INVALID means a null node or one with no layout node.
	 */
	public static final int NODE_FIRST_STATE		= 100;
	public static final int NODE_INVALID			= NODE_FIRST_STATE;
	public static final int NODE_EXPANDED			= NODE_FIRST_STATE + 1;
	public static final int NODE_PARTIALLY_COLLAPSED	= NODE_FIRST_STATE + 2;
	public static final int NODE_FULLY_COLLAPSED	= NODE_FIRST_STATE + 3;

	/**
	 * Source of nodes and visibility; swapped only through setBaseModel so listener registration
	 * stays paired.
	 */
	protected BaseModel baseModel = null;

	/**
	 * Edge whose ends the goto-next and goto-previous actions move to; changes go through
	 * setActionEdge so listeners are told.
	 */
	protected BaseGraphEdge actionEdge = null;
	/**
	 * Listeners told of action edge changes; notification walks a clone, so listeners may be added
	 * during a callback.
	 */
	protected Vector actionEdgeListeners = null;

	/**
	 * While false, batch changes are not passed on to the layout.
	 */
	protected boolean allowLayout = false;	// true wants layout stuff

	/**
	 * setBaseModel runs before the listener vector exists, and it registers this model and, for a
	 * non-null base model, fills the graph through modelChanged.
	 */
	public BaseGraphModel( GraphLayout layout, BaseModel baseModel ) {
		super( layout );

		setBaseModel( baseModel );
		actionEdgeListeners = new Vector(10);
	}

	/**
	 * Enabling outside a batch pushes the current non-batch state into the layout at once, so the
	 * layout is not left in an older batch state.
	 */
	public void allowLayout( boolean allow ) {
		allowLayout = allow;

		// set graph layout batch to our batch
		if( allowLayout && !batch ) {
			if( layout != null )
				layout.setBatch( batch );
		}
	}

	/**
	 * Entering a batch only sets the flag and returns; the reselection and the layout update
	 * happen only when the batch ends, so a run of adds and removes costs one update.
	 */
	public void setBatch( boolean batch ) {
		this.batch = batch;
		if( this.batch ) return;

		// The last selected node is reselected only if still visible; otherwise selection is
		// cleared by selecting null, so no hidden node stays selected.
		if( !getSelectedNodes().isEmpty() ) {
			// reselect last node - so that any hidden nodes get re-added to proximity
			BaseNode node = (BaseNode)getSelectedNodes().lastElement();
			if( node.getVisibility() )
				selectNode( node );
			else
				selectNode( (BaseNode)null );
		}

		if( layout != null && allowLayout )
			layout.setBatch( this.batch );
	}

	// addNode ***
	// adds a node from my set of base nodes to this graph model

	// loop through this nodes neighborhood - adding edges as appropriate
	public void addNode( NodeInterface node ) {
		// The node is added to the graph first so that containsNode sees it; otherwise its self
		// link and edges would not map correctly.
		super.addNode( node );

		mapNeighborhood( (BaseNode)node );

		// Outside a batch every added node causes a reselection; inside a batch setBatch(false)
		// does this once.
		if( !batch ) {
			// reselect last node - so that any this new nodes get re-added to proximity
			if( !getSelectedNodes().isEmpty() )
				selectNode( (NodeInterface)getSelectedNodes().lastElement() );
		}
	}

	// this is the same as mapping children except for self
	void mapNeighborhood( BaseNode neighbor ) {
		// Parents already in the graph get an edge parent to node; parents not yet added are
		// skipped because their own addNode later maps the same edge from the child side.
		for( Enumeration e = neighbor.parentIterator(); e.hasMoreElements(); ) {
			BaseNode node = (BaseNode)e.nextElement();

			if( !containsNode( node ) ) continue;
			if( neighbor == node ) continue;	// self link - get at end

			BaseGraphEdge edge = createGraphEdge( node, neighbor );

			addEdge( edge );
		}

		// Children already in the graph get an edge node to child, the mirror of the parent loop.
		for( Enumeration e = neighbor.childIterator(); e.hasMoreElements(); ) {
			BaseNode node = (BaseNode)e.nextElement();

			if( !containsNode( node ) ) continue;
			if( neighbor == node ) continue;	// self link - get at end

			BaseGraphEdge edge = createGraphEdge( neighbor, node );

			addEdge( edge );
		}

		// self links
		for( Enumeration e = neighbor.childIterator(); e.hasMoreElements(); ) {
			BaseNode node = (BaseNode)e.nextElement();

			if( neighbor != node ) continue;	// not self

			BaseGraphEdge edge = createGraphEdge( neighbor, node );

			addEdge( edge );
		}

	}

	/**
	 * Subclasses choose the edge type; mapNeighborhood always passes the edge's source first.
	 */
	protected abstract BaseGraphEdge createGraphEdge( BaseNode srcNode, BaseNode dstNode );

	// if listener added to baseModel, make sure you also do BaseModel.clear() on removal
	protected void setBaseModel( BaseModel baseModel ) {
		// Setting the same model again does nothing, so the graph is not rebuilt.
		if( this.baseModel == baseModel ) return;

		if( this.baseModel != null )
			this.baseModel.removeListener( this );

		if( baseModel != null )
			baseModel.addListener( this );

		this.baseModel = baseModel;
		// Passes the stored field so the identity guard in modelChanged accepts it and the graph
		// is rebuilt from the new model, or just cleared when it is null.
		modelChanged( this.baseModel );
	}
	public BaseModel getBaseModel() { return baseModel; }

	// add all these nodes to root node vector
	public void getRootNodes( Vector results ) {
		// Roots are visible nodes the layout reports with no in-edges; results is appended to, not
		// cleared. Needs a non-null layout.
		for( int i = 0; i < nodes.size(); i++ ) {
			BaseNode node = (BaseNode)nodes.elementAt( i );

			if( !node.getVisibility() ) continue;

			if( !layout.getLayoutInEdges( node, false ).hasMoreElements() )
				results.add( node );
		}
	}

	// okay compacts this vector
	public synchronized void compactNodeVector( Vector rootNodes ) {
		// compact the node vector
		Vector oldVec = (Vector)rootNodes.clone();
		rootNodes.removeAllElements();

		baseModel.clearVisitedTag();
		for( int i = 0; i < oldVec.size(); i++ ) {
			BaseNode node = (BaseNode)oldVec.elementAt(i);
			if( node == null ) continue;
			if( node.isVisited() ) continue;
			node.setVisited( true );
			rootNodes.add( node );
		}
		baseModel.clearVisitedTag();
	}

	// leftover nodes - for adding to vector
	public synchronized void leftNodeVector( Vector vectorToFill, Vector leftNodes ) {
		baseModel.clearVisitedTag();

		// mark these nodes as visited
		for( int i = 0; i < vectorToFill.size(); i++ ) {
			BaseNode node = (BaseNode)vectorToFill.elementAt(i);
			if( node == null ) continue;
			node.setVisited( true );
		}

		for( int i = 0; i < nodes.size(); i++ ) {
			BaseNode node = (BaseNode)nodes.elementAt( i );
			if( node == null ) continue;
			if( node.isVisited() ) continue;
			leftNodes.add( node );
		}

		baseModel.clearVisitedTag();
	}

// ================================================================

	public void modelChanged( BaseModel baseModel ) {
		// Callbacks for some other base model are ignored.
		if( this.baseModel != baseModel ) return;

		// Clear and refill run inside one batch so selection and layout are refreshed once, at the
		// setBatch(false) below.
		setBatch( true );
		clear();

		if( baseModel != null )
			addNodes( baseModel.nodeIterator( true ) );
		setBatch( false );
	}

	// called only when graphmodel trying to change the model
	public void visibilityChanged( BaseModel baseModel, Vector changedNodes ) {
	}

	/**
	 * Adds or removes the changed nodes one by one outside any batch started here, so each add may
	 * reselect.
	 */
	public void visibilityChanged( BaseModel baseModel, Vector changedNodes, boolean visible ) {
		if( this.baseModel != baseModel ) return;

		if( visible )
			addNodes( changedNodes.elements() );
		else
			removeNodes( changedNodes.elements() );
	}

	/**
	 * Removals run before additions inside one batch, so a node in both vectors ends up shown.
	 */
	public void visibilityChanged( BaseModel baseModel,
								   Vector removeNodes, Vector addNodes ) {
		if( this.baseModel != baseModel ) return;

		setBatch( true );
		removeNodes( removeNodes.elements() );
		addNodes( addNodes.elements() );
		setBatch( false );
	}

	// ---------------------------------------------------------------

	// return a clone of the edge listener vector
	protected Vector cloneActionEdgeListeners() {
		Vector clone = null;

		// Copied under the vector's lock so the notification loop works on a stable snapshot.
		synchronized( actionEdgeListeners ) {
			clone = (Vector)actionEdgeListeners.clone();
		}

		return clone;
	}

	// if listener added to BaseModel, make sure you also do BaseModel.clear() on removal
	public void addActionEdgeListener( ActionEdgeListener l ) {
		// addUnique keeps one entry per listener, so a listener added twice is notified once.
		JPUtil.addUnique( actionEdgeListeners, l );
	}

	protected void actionEdgeChanged() {
		Vector listeners = cloneActionEdgeListeners();
		int max = listeners.size();

		for( int i = 0; i < max; i++ ) {
			ActionEdgeListener l = (ActionEdgeListener)listeners.elementAt(i);

			l.actionEdgeChanged( actionEdge );
		}
	}

	// sets action edge w/ all associated stuff
	protected void setActionEdge( BaseGraphEdge actionEdge ) {
		// Same edge again does nothing, so listeners are not told twice.
		if( this.actionEdge == actionEdge ) return;

		this.actionEdge = actionEdge;
		actionEdgeChanged();
	}

	/**
	 * Without a base model nothing is selected; a successful selection is mirrored into the base
	 * model so its selected-node listeners update.
	 */
	public boolean selectNode( NodeInterface node ) {
		if( baseModel == null ) return false;

		boolean result = false;
		result = super.selectNode( node );
		if( result )
			baseModel.setSelectedNode( (BaseNode)node );
		return result;
	}

// state is set by 'layout' - and it stored therein - so we maintain our own for BaseModel version of things.

	public int getNodeChildState( BaseNode node ) {
		// NODE_INVALID for null or for a node that has no layout node, meaning it is hidden.
		int result = NODE_INVALID;
		if( node == null ) return result;

		GraphLayout.Node cn = getGraphLayout().getLayoutNode(node);
		if( null != cn )
			result = getNodeChildState( node, cn );

		return result;
	}

	/**
	 * Compares the node's child count with the layout's shown out-edges: 3 children and 3 shown
	 * gives EXPANDED, 0 shown gives FULLY_COLLAPSED, 1 shown gives PARTIALLY_COLLAPSED. A
	 * childless node gives EXPANDED because the equality test comes first.
	 */
	public int getNodeChildState( BaseNode node, GraphLayout.Node cn ) {
		int result = NODE_EXPANDED;	// all

		int numChildren = node.childCount();

		int numExpanded = cn.outShownCount();

		if( numExpanded == numChildren )
			result = NODE_EXPANDED;
		else if( numExpanded == 0 )
			result = NODE_FULLY_COLLAPSED;
		else
			result = NODE_PARTIALLY_COLLAPSED;

		return result;
	}

	// ---------------------------------------------------------------

	public int getNodeParentState( NodeInterface inode ) {
		int result = NODE_INVALID;
		if( inode == null ) return result;

		GraphLayout.Node cn = getGraphLayout().getLayoutNode(inode);
		if( null != cn )
			result = getNodeParentState( (BaseNode)inode, cn );

		return result;
	}

	/**
	 * Same rule as the child state, using the parent count and the shown in-edges.
	 */
	public int getNodeParentState( BaseNode node, GraphLayout.Node cn ) {
		int result = NODE_EXPANDED;	// all

		int numParents = node.parentCount();

		int numExpanded = cn.inShownCount();

		if( numExpanded == numParents )
			result = NODE_EXPANDED;
		else if( numExpanded == 0 )
			result = NODE_FULLY_COLLAPSED;
		else
			result = NODE_PARTIALLY_COLLAPSED;

		return result;
	}

	/**
	 * Hidden means the layout holds no node for it; null counts as hidden.
	 */
	public boolean isNodeHidden( BaseNode node ) {
		if( node == null ) return true;

		return( null == getGraphLayout().getLayoutNode( node ) );
	}

// ----------------------------------------------------------------

	// return true if changed
	// should never get called wrongfully
	protected boolean showNode( BaseModel.ActionPerformed operation, BaseNode node ) {
		// Passes visible=false to doHideNode, which shows the node; nothing is recorded when it is
		// already shown.
		boolean result = false;
			
		if( isNodeHidden( node ) ) {
			doHideNode( operation, node, false );

			result = true;
		}

		return result;
	}

	// should never get called wrongfully
	protected boolean hideNode( BaseModel.ActionPerformed operation, BaseNode node ) {
		// Passes visible=true, meaning the node is now visible and is to be hidden.
		boolean result = false;

		if( !isNodeHidden( node ) ) {
			doHideNode( operation, node, true );

			result = true;
		}

		return result;
	}

	// this shows node - only if its hidden
	// will add to undo buf if any changed
	public void showNode( BaseNode node ) {
		// The operation is handed to the undo manager only if something changed, so no-op requests
		// leave no undo entry.
		BaseModel.ActionPerformed operation = new BaseModel.ActionPerformed(
			baseModel.undoManager,
			JPResourceManager.getInstance().getLabel("showNode"), false );
		boolean result = false;

		result = showNode( operation, node );

		if( result ) operation.addToManager();
	}

	// this hides node - only if showing
	// will add to undo buf if any changed
	public void hideNode( BaseNode node ) {
		BaseModel.ActionPerformed operation = new BaseModel.ActionPerformed(
			baseModel.undoManager,
			JPResourceManager.getInstance().getLabel("hideNode"), false );
		boolean result = false;

		result = hideNode( operation, node );

		if( result ) operation.addToManager();
	}

	/**
	 * Wraps one node in a vector so single and bulk changes share the same path.
	 */
	protected void doHideNode( BaseModel.ActionPerformed operation,
							   BaseNode node, boolean visible ) {
		Vector v = new Vector(1);
		v.addElement( node );

		doHideNodes( operation, v, visible );
	}

	// will add to undo buf if any changed
	protected void doHideNodes( BaseModel.ActionPerformed operation,
								Vector visibleNodes, boolean visible ) {
		// visible says the nodes are now visible and should be hidden, so changeVisibility gets
		// its negation. The vector it returns is what the recorded operation undoes: HideOperation
		// re-shows it, ShowOperation hides it again.
		Vector v = baseModel.changeVisibility( visibleNodes, !visible /* nodes should be visible */ );

		if( visible )
			operation.addOperation( new HideOperation( baseModel, v ) );
		else
			operation.addOperation( new ShowOperation( baseModel, v ) );
	}

// ----------------------------------------------------------------

	public void hideAndShowNodes( Vector hideNodes, final Vector showNodes ) {
		// Goes straight to the base model with no undo record.
		baseModel.changeVisibility( hideNodes, showNodes );
	}

	// return true if ALL nodes are showing
	public boolean isNodesShowing( BaseNode[] nodes ) {
		// An empty array yields true; the first hidden or null entry yields false.
		for( int i = 0; i < nodes.length; i++ ) {
			if( isNodeHidden( nodes[i] ) )
				return false;
		}

		return true;
	}

// ----------------------------------------------------------------
// Child and parent method

	// if adding to undo buffer - only will add if works
	// will show all nodes including children
	protected boolean showAllChildren( BaseModel.ActionPerformed operation,
								    BaseNode node ) {
		// Gathers hidden children other than the node itself and shows them in one call, so they
		// share one undo record; returns false when none is hidden.
		if( node == null ) return false;

		boolean result = false;

		Vector v = null;

		for( Enumeration e = node.childIterator(); e.hasMoreElements(); ) {
			BaseNode child = (BaseNode)e.nextElement();

			if( isNodeHidden( child ) && node != child ) {
				if( v == null )
					v = new Vector();
				v.addElement( child );
			}
		}

		if( v != null ) {
			result = true;
			doHideNodes( operation, v, false /* hidden? */ );
		}

		return result;
	}

	// will hide all nodes including children
	protected boolean hideAllChildren( BaseModel.ActionPerformed operation,
								       BaseNode node ) {
		// Mirror of showAllChildren: gathers shown children other than the node and hides them
		// together.
		if( node == null ) return false;

		boolean result = false;

		Vector v = null;

		for( Enumeration e = node.childIterator(); e.hasMoreElements(); ) {
			BaseNode child = (BaseNode)e.nextElement();

			if( !isNodeHidden( child ) && node != child ) {
				if( v == null )
					v = new Vector();
				v.addElement( child );
			}
		}

		if( v != null ) {
			result = true;
			doHideNodes( operation, v, true /* not hidden? */ );
		}

		return result;
	}

	/**
	 * Same pattern over parents: hidden ones other than the node are shown together.
	 */
	protected boolean showAllParents( BaseModel.ActionPerformed operation,
								      BaseNode node ) {
		if( node == null ) return false;

		boolean result = false;

		Vector v = null;

		for( Enumeration e = node.parentIterator(); e.hasMoreElements(); ) {
			BaseNode parent = (BaseNode)e.nextElement();

			if( isNodeHidden( parent ) && node != parent ) {
				if( v == null )
					v = new Vector();
				v.addElement( parent );
			}
		}

		if( v != null ) {
			result = true;
			doHideNodes( operation, v, false /* hidden? */ );
		}

		return result;
	}

	/**
	 * Same pattern over parents: shown ones other than the node are hidden together.
	 */
	protected boolean hideAllParents( BaseModel.ActionPerformed operation,
								      BaseNode node ) {
		if( node == null ) return false;

		boolean result = false;

		Vector v = null;

		for( Enumeration e = node.parentIterator(); e.hasMoreElements(); ) {
			BaseNode parent = (BaseNode)e.nextElement();

			if( !isNodeHidden( parent ) && node != parent ) {
				if( v == null )
					v = new Vector();
				v.addElement( parent );
			}
		}

		if( v != null ) {
			result = true;
			doHideNodes( operation, v, true /* not hidden */ );
		}

		return result;
	}

	protected void hideNodeAction( ActionEvent e ) {
		// All selection-driven actions work on the last selected node and do nothing when nothing
		// is selected.
		if( selectedNodes.size() == 0 ) return;

		BaseModel.ActionPerformed operation = new BaseModel.ActionPerformed(
			baseModel.undoManager, e, false );

		// hide only last node
		doHideNode( operation, (BaseNode)selectedNodes.lastElement(), true );

		// Added to the undo manager even when nothing changed.
		operation.addToManager();
	}

	protected void showAllChildrenAction( ActionEvent e ) {
		if( selectedNodes.size() == 0 ) return;

		BaseModel.ActionPerformed operation = new BaseModel.ActionPerformed(
			baseModel.undoManager, e, false );
		BaseNode node = (BaseNode)selectedNodes.lastElement();

		boolean result = false;
		result = showAllChildren( operation, node );

		// Recorded only if a child was shown; the node is made visible in the view either way.
		if( result ) operation.addToManager();

		// make it visible
		makeNodeVisible( node );
	}

	protected void hideAllChildrenAction( ActionEvent e ) {
		if( selectedNodes.size() == 0 ) return;

		BaseNode node = (BaseNode)selectedNodes.lastElement();
		BaseModel.ActionPerformed operation = new BaseModel.ActionPerformed(
			baseModel.undoManager, e, false );

		boolean result = false;
		result = hideAllChildren( operation, node );

		if( result ) operation.addToManager();

		// make it visible
		makeNodeVisible( node );
	}

	protected void showAllParentsAction( ActionEvent e ) {
		if( selectedNodes.size() == 0 ) return;

		BaseNode node = (BaseNode)selectedNodes.lastElement();
		BaseModel.ActionPerformed operation = new BaseModel.ActionPerformed(
			baseModel.undoManager, e, false );

		boolean result = false;
		result = showAllParents( operation, node );

		if( result ) operation.addToManager();

		// make it visible
		makeNodeVisible( node );
	}

	protected void hideAllParentsAction( ActionEvent e ) {
		if( selectedNodes.size() == 0 ) return;

		BaseNode node = (BaseNode)selectedNodes.lastElement();
		BaseModel.ActionPerformed operation = new BaseModel.ActionPerformed(
			baseModel.undoManager, e, false );

		boolean result = false;
		result = hideAllParents( operation, node );

		if( result ) operation.addToManager();

		// make it visible
		makeNodeVisible( node );
	}

// ---------------------------------------------------------------

	protected void showOnlySubgraphAction( ActionEvent e ) {
		if( selectedNodes.size() == 0 ) return;

		BaseModel.ActionPerformed operation = new BaseModel.ActionPerformed(
			baseModel.undoManager, e, false );
		BaseNode node = (BaseNode)selectedNodes.lastElement();

		showOnlySubgraph( operation, node );
			
		operation.addToManager();
	}

	protected void showOnlySubgraph( BaseModel.ActionPerformed operation, BaseNode node ) {
		Vector subgraphNodes = new Vector();
		collectSubgraphNodes( node, subgraphNodes );

		// showOnlyNodes receives the nodes to keep; its returned vector is recorded as a
		// HideOperation so undo shows those nodes again.
		Vector v = baseModel.showOnlyNodes( subgraphNodes /* these are the nodes to show */ );

		operation.addOperation( new HideOperation( baseModel, v ) );
	}

	protected void hideSubgraphAction( ActionEvent e ) {
		if( selectedNodes.size() == 0 ) return;

		BaseModel.ActionPerformed operation = new BaseModel.ActionPerformed(
			baseModel.undoManager, e, false );
		BaseNode node = (BaseNode)selectedNodes.lastElement();
			
		hideSubgraph( operation, node );
			
		operation.addToManager();
	}

	/**
	 * Hides the selected node together with everything reachable below it.
	 */
	protected void hideSubgraph( BaseModel.ActionPerformed operation, BaseNode node ) {
		Vector subgraphNodes = new Vector();
		collectSubgraphNodes( node, subgraphNodes );

		Vector v = baseModel.changeVisibility( subgraphNodes, false );

		operation.addOperation( new HideOperation( baseModel, v ) );
	}

	// collects the nodes reachable through the layout's out edges, skipping backedges
	// does this using visited tags
	public synchronized void collectSubgraphNodes( BaseNode node, Vector nodes ) {
		baseModel.clearVisitedTag();
		gatherSubgraphNodes( node, nodes );
		baseModel.clearVisitedTag();
	}

	/**
	 * Recursive, so depth grows with the longest path; the start node is added before its
	 * children, giving it index 0.
	 */
	protected void gatherSubgraphNodes( BaseNode node, Vector nodes ) {
		nodes.addElement( node );
		node.setVisited( true );

		for( Enumeration e = layout.getLayoutOutEdges( node ); e.hasMoreElements(); ) {
			GraphLayout.Edge edge = (GraphLayout.Edge)e.nextElement();

			// Back edges are skipped so the walk only follows the layout's forward direction.
			if( isBackedge( edge ) ) continue;

			BaseNode child = (BaseNode)edge.getTo().getModelNode();

			if( !child.isVisited() )
				gatherSubgraphNodes( child, nodes );
		}
	}

	// this collects the subgraph nodes whose parents all lie within the subgraph -
	// nodes having a parent outside of it are dropped (the start node is always kept)
	public synchronized void collectAbsoluteSubgraphNodes( BaseNode node, Vector nodes ) {
		baseModel.clearVisitedTag();
		Vector subNodes = new Vector(500);	// expect big
		gatherSubgraphNodes( node, subNodes );

		// now handle all nodes that we have

		// do first to last first, and
		// if more nodes get removed after each first to last iteration,
		// do last to first iteration next
		// otherwise if no nodes get removed - then stop
		int startIndex = 0;
		boolean nothingRemoved = true;
		int vecSize = subNodes.size();
		do {
			nothingRemoved = true;
			// Index 0 holds the start node and is never visited by the loop, so it is always kept.
			// Passes alternate forward and backward over indices 1 to size-1.
			for( int i = 1; i < vecSize; i++ ) {
				int index = ( startIndex != 0 ? vecSize - i : i );
				BaseNode absNode = (BaseNode)subNodes.elementAt( index );
				if( absNode == null ) continue;

				// only look at its parents
				Enumeration e = layout.getLayoutInEdges( absNode, true );
				boolean removed = false;
				while( e.hasMoreElements() ) {
					GraphLayout.Edge edge = (GraphLayout.Edge)e.nextElement();
					BaseNode parent = (BaseNode)edge.getFrom().getModelNode();
					if( parent.isVisited() ) continue;
					removed = true; break;
				}

				if( !removed ) continue;
				// Untagging the pruned node lets its own children fail the test in this or a later
				// pass; the loop stops after a pass that removes nothing.
				absNode.setVisited( false );
				subNodes.setElementAt( null, index );
				nothingRemoved = false;
			}

			// reverse for next to last
			startIndex = ( startIndex == 0 ? 1 : 0 );
		} while( !nothingRemoved );

		// Tags are cleared before copying out, and the surviving nodes are appended in gather
		// order with the nulls dropped.
		baseModel.clearVisitedTag();
		// once done - get rid of all nulls
		for( int i = 0; i < subNodes.size(); i++ ) {
			Object subNode = subNodes.elementAt( i );
			if( subNode == null ) continue;

			nodes.add( subNode );
		}
	}

	/**
	 * Appends each endpoint of every focus-path edge once, target before source, using visited
	 * tags to skip repeats.
	 */
	public synchronized void collectNodesOnFocusPath( Vector path ) {
		baseModel.clearVisitedTag();

		for( int i = 0; i < edges.size(); i++ ) {
			BaseGraphEdge edge = (BaseGraphEdge)edges.elementAt( i );

			if( !edge.isOnFocusPath() ) continue;

			if( !((BaseNode)edge.getTo()).isVisited() ) {
				path.add( edge.getTo() );	// treat nodes and edge as in focus path
				((BaseNode)edge.getTo()).setVisited( true );
			}
			if( !((BaseNode)edge.getFrom()).isVisited() ) {
				path.add( edge.getFrom() );
				((BaseNode)edge.getFrom()).setVisited( true );
			}
		}

		baseModel.clearVisitedTag(); // note clears above set visits
	}

// ---------------------------------------------------------------

// Backedge method
	public boolean isBackedge( GraphLayout.Edge edge ) {
		// Only a layered layout marks back edges; with any other layout no edge counts as one.
		if( (layout instanceof GraphLayeredLayout)
			&& ((GraphLayeredLayout.Edge)edge).getType() == GraphLayeredLayout.EDGE_BACK ) return true;

		return false;
	}

	// action methods
	protected void gotoNextAction() {
		// Needs a non-null actionEdge; GotoNextAction is only enabled while one is set.
		NodeInterface node = (NodeInterface)actionEdge.getTo();

		has_been_selected:
		{
			// Under SELECT_SINGLE, the currently focused node is unfocused before moving to
			// the new node.
			if( selectionPolicy == SELECT_SINGLE ) {
				unfocusNode();	// unfocus REAL prev node
				break has_been_selected;
			}
		}

		// The node is centered before it is selected.
		makeNodeCenter( node );
		selectNode( node );	// go use action edge
	}
	protected void gotoPreviousAction() {
		// Mirror of gotoNextAction, moving to the source end of the action edge.
		NodeInterface node = (NodeInterface)actionEdge.getFrom();

		has_been_selected:
		{
			// Under SELECT_SINGLE, the currently focused node is unfocused before moving to
			// the new node.
			if( selectionPolicy == SELECT_SINGLE ) {
				unfocusNode();	// unfocus REAL prev node
				break has_been_selected;
			}
		}

		makeNodeCenter( node );
		selectNode( node );	// go use action edge
	}

	// ----------------------------------------------------------------

	public void saveState() throws JPAction.StateChangeException {
		super.saveState();
	}

	public void restoreState() throws JPAction.StateChangeException {
		// The action edge is dropped before the superclass restores the graph, so it cannot refer
		// to the earlier graph.
		actionEdge = null;
		super.restoreState();

		// set all nodes to visible in model
		baseModel.setVisibleNodes( nodes );
	}

	public void clearState() {
		super.clearState();
	}

	// ----------------------------------------------------------------

	public interface ActionEdgeListener {
		void actionEdgeChanged( BaseGraphEdge edge );
	}

	/**
	 * Undo record holding a base model and the vector changeVisibility returned.
	 */
	protected static abstract class GraphOperation
		implements BaseModel.Operation {
		protected Vector nodes;
		protected BaseModel baseModel;

		GraphOperation( BaseModel baseModel, Vector nodes ) {
			this.baseModel = baseModel;
			this.nodes = nodes;
		}

		public abstract void undo();
	}

	// this should only hide nodes - not show them
	protected static class HideOperation extends GraphOperation {
		HideOperation( BaseModel baseModel, Vector nodes ) {
			super( baseModel, nodes );
		}

		/**
		 * Undoes a hide by making the recorded nodes visible again.
		 */
		public void undo() {
			baseModel.changeVisibility( nodes, true );
		}
	}

	// this should only show nodes - not hide them
	protected static class ShowOperation extends GraphOperation {
		ShowOperation( BaseModel baseModel, Vector nodes ) {
			super( baseModel, nodes );
		}

		/**
		 * Undoes a show by hiding the recorded nodes again.
		 */
		public void undo() {
			baseModel.changeVisibility( nodes, false );
		}
	}

	// ----------------------------------------------------------------

	public static class HideNodeAction extends GraphAction
		implements BaseModel.SelectedNodeListener
	{
		public HideNodeAction( String label ) {
			super( label );
		}
	
		public void actionPerformed( ActionEvent e ) {
			BaseGraphModel graphModel = getGraphModel();
			if( graphModel == null ) return;
	
			graphModel.hideNodeAction( e );
		}

		// ----------------------------------------------------------------
	
		public void selectedNodeChanged( BaseNode modelNode ) {
			if( modelNode == null ) {
				setEnabled( false );
				return;
			}
			setEnabled( true );
		}}
	public static class ShowAllChildrenAction extends GraphAction
			implements BaseModel.SelectedNodeListener
		{
			public ShowAllChildrenAction( String label ) {
				super( label );
			}
		
			public void actionPerformed( ActionEvent e ) {
				BaseGraphModel graphModel = getGraphModel();
				if( graphModel == null ) return;
		
				graphModel.showAllChildrenAction( e );
			}
		
			// ----------------------------------------------------------------
		
			public void selectedNodeChanged( BaseNode modelNode ) {
				if( modelNode == null ) {
					setExtraLabel( 0, "" );
					setEnabled( false );
					return;
				}
				int n = modelNode.childCount();
				if( n == 0 ) {
					setExtraLabel( 0, "" );
					setEnabled( false );
				} else {
					setExtraLabel( 0, String.valueOf( n ) );
					// can only do show, if not all children are expanded
					setEnabled( getGraphModel().getNodeChildState( modelNode ) != BaseGraphModel.NODE_EXPANDED );
				}
			}
		}

	public static class HideAllChildrenAction extends GraphAction
		implements BaseModel.SelectedNodeListener
	{
		public HideAllChildrenAction( String label ) {
			super( label );
		}

		public void actionPerformed( ActionEvent e ) {
			BaseGraphModel graphModel = getGraphModel();
			if( graphModel == null ) return;

			graphModel.hideAllChildrenAction( e );
		}

		// ----------------------------------------------------------------

		public void selectedNodeChanged( BaseNode modelNode ) {
			if( modelNode == null ) {
				setExtraLabel( 0, "" );
				setEnabled( false );
				return;
			}
			int n = modelNode.childCount();
			if( n == 0 ) {
				setExtraLabel( 0, "" );
				setEnabled( false );
			} else {
				setExtraLabel( 0, String.valueOf( n ) );
				// can only do hide, if some of the expanded children
				setEnabled( getGraphModel().getNodeChildState( modelNode ) != BaseGraphModel.NODE_FULLY_COLLAPSED );
			}
		}
	}

	public static class ShowAllParentsAction extends GraphAction
		implements BaseModel.SelectedNodeListener
	{
		public ShowAllParentsAction( String label ) {
			super( label );
		}

		public void actionPerformed( ActionEvent e ) {
			BaseGraphModel graphModel = getGraphModel();
			if( graphModel == null ) return;

			graphModel.showAllParentsAction( e );
		}

		// ----------------------------------------------------------------

		public void selectedNodeChanged( BaseNode modelNode ) {
			if( modelNode == null ) {
				setExtraLabel( 0, "" );
				setEnabled( false );
				return;
			}
			int n = modelNode.parentCount();
			if( n == 0 ) {
				setExtraLabel( 0, "" );
				setEnabled( false );
			} else {
				setExtraLabel( 0, String.valueOf( n ) );
				// can only do show, if not all parents are expanded
				setEnabled( getGraphModel().getNodeParentState( modelNode ) != BaseGraphModel.NODE_EXPANDED );
			}
		}
	}

	public static class HideAllParentsAction extends GraphAction
		implements BaseModel.SelectedNodeListener
	{
		public HideAllParentsAction( String label ) {
			super( label );
		}

		public void actionPerformed( ActionEvent e ) {
			BaseGraphModel graphModel = getGraphModel();
			if( graphModel == null ) return;

			graphModel.hideAllParentsAction( e );
		}

		// ----------------------------------------------------------------

		public void selectedNodeChanged( BaseNode modelNode ) {
			if( modelNode == null ) {
				setExtraLabel( 0, "" );
				setEnabled( false );
				return;
			}
			int n = modelNode.parentCount();
			if( n == 0 ) {
				setExtraLabel( 0, "" );
				setEnabled( false );
			} else {
				setExtraLabel( 0, String.valueOf( n ) );
				// can only do hide, if some of the expanded parents
				setEnabled( getGraphModel().getNodeParentState( modelNode ) != BaseGraphModel.NODE_FULLY_COLLAPSED );
			}
		}
	}

	public static class RedoLayoutAction extends GraphAction {
		public RedoLayoutAction( String label ) {
			// Both constructors create the action enabled; the second also sets the inherited
			// async flag.
			super( label, true );
		}

		public RedoLayoutAction( String label, boolean async ) {
			super( label, true );
			this.async = async;
		}

		public void actionPerformed( ActionEvent e ) {
			BaseGraphModel graphModel = getGraphModel();
			if( graphModel == null ) return;

			// Lays the whole graph out again, then sets the graph view to its minimum scale.
			graphModel.getGraphLayout().relayoutGraph();
			getGraph().setToMinimumScale();
		}
	}

	public static class RepaintAction extends GraphAction {
		public RepaintAction( String label ) {
			super( label, true );
		}

		public void actionPerformed( ActionEvent e ) {
			BaseGraphModel graphModel = getGraphModel();
			if( graphModel == null ) return;

			// Marks every node's contents as changed.
			graphModel.allNodesContentsChanged();
		}
	}

	public static abstract class GraphAction extends JPAction {
	
		public GraphAction( String key ) {
			// Actions made through this constructor start disabled and are enabled by their
			// listener callbacks.
			this( key, false /* enabled */ );
		}
	
		GraphAction( String key, boolean enabled ) {
			super( key, enabled );
		}
	
		// ----------------------------------------------------------------
	
		public BaseGraph getGraph() {
			BaseBrowser browser = (BaseBrowser)JPUtil.getWindowChild( baseBrowserClass == null ? (baseBrowserClass = classForName("com.klg.dratafen.profheap.BaseBrowser" )) : baseBrowserClass );
			if( browser == null ) return null;

			return browser.getGraph();
		}
	
		/**
		 * Same lookup as getGraph, then returns the graph's model; null when there is no browser
		 * or graph.
		 */
		public BaseGraphModel getGraphModel() {
			BaseBrowser browser = (BaseBrowser)JPUtil.getWindowChild( baseBrowserClass == null ? (baseBrowserClass = classForName("com.klg.dratafen.profheap.BaseBrowser" )) : baseBrowserClass );
			if( browser == null ) return null;

			BaseGraph graph = browser.getGraph();
			if( graph == null ) return null;
	
			return (BaseGraphModel)graph.getGraphModel();
		}}
	public static class GotoNextAction extends GraphAction implements ActionEdgeListener {
		public GotoNextAction( String label ) {
			super( label );
		}

		public void actionPerformed( ActionEvent e ) {
			BaseGraphModel graphModel = getGraphModel();
			if( graphModel == null ) return;

			graphModel.gotoNextAction();
		}

		// ----------------------------------------------------------------

		// if null - it gets disabled
		public void actionEdgeChanged( BaseGraphEdge edge ) {
			if( edge == null ) {
				setExtraLabel( 0, "" );
				setEnabled( false );
				return;
			}
			setExtraLabel( 0, ((BaseNode)edge.getTo()).toString() );
			setEnabled( true );
		}
	}
	public static class GotoPreviousAction extends GraphAction implements ActionEdgeListener {
		public GotoPreviousAction( String label ) {
			super( label );
		}

		public void actionPerformed( ActionEvent e ) {
			BaseGraphModel graphModel = getGraphModel();
			if( graphModel == null ) return;

			graphModel.gotoPreviousAction();
		}

		// ----------------------------------------------------------------

		// if null - it gets disabled
		public void actionEdgeChanged( BaseGraphEdge edge ) {
			if( edge == null ) {
				setExtraLabel( 0, "" );
				setEnabled( false );
				return;
			}
			// For the previous action the label names the edge's source.
			setExtraLabel( 0, ((BaseNode)edge.getFrom()).toString() );
			setEnabled( true );
		}
	}

	public static class ShowOnlySubgraphAction extends GraphAction implements BaseModel.SelectedNodeListener {
		public ShowOnlySubgraphAction( String label ) {
			super( label );
		}

		public void actionPerformed( ActionEvent e ) {
			BaseGraphModel graphModel = getGraphModel();
			if( graphModel == null ) return;

			graphModel.showOnlySubgraphAction( e );
		}

		// ----------------------------------------------------------------

		// null when disabled
		public void selectedNodeChanged( BaseNode modelNode ) {
			if( modelNode == null ) {
				setExtraLabel( 0, "" );
				setEnabled( false );
				return;
			}
			// Enabled for any selected node, with no count in the label.
			setExtraLabel( 0, "" );
			setEnabled( true );
		}
	}

	public static class HideSubgraphAction extends GraphAction implements BaseModel.SelectedNodeListener {
		public HideSubgraphAction( String label ) {
			super( label );
		}

		public void actionPerformed( ActionEvent e ) {
			BaseGraphModel graphModel = getGraphModel();
			if( graphModel == null ) return;

			graphModel.hideSubgraphAction( e );
		}

		// ----------------------------------------------------------------
	
		// null when disabled
		public void selectedNodeChanged( BaseNode modelNode ) {
			if( modelNode == null ) {
				setExtraLabel( 0, "" );
				setEnabled( false );
				return;
			}
			setExtraLabel( 0, "" );
			setEnabled( true );
		}
	}

	public static class UndoHideAction extends BaseModel.UndoAction
		implements JPUndoManager.Listener
	{
		public UndoHideAction( String label ) {
			super( label, false /* async */ );
			setExtraLabel( 0, "" );
		}

		/**
		 * Undoes only the last minor undoable on the manager.
		 */
		public void actionPerformed( ActionEvent e ) {
			JPUndoManager undoManager = getUndoManager();
			if( undoManager == null ) return;

			undoManager.undoLastMinorUndoable();
		}
	
		// ----------------------------------------------------------------
	
		// if undoable is null - it gets disabled
		public void lastUndoableChanged( JPUndoable undoable ) {
			if( undoable == null ) {
				setExtraLabel( 0, "" );
				setEnabled( false );
				return;
			}
			JPUndoable minorUndo = getUndoManager().getLastMinorUndoable();

			setExtraLabel( 0, minorUndo == null ? "" : ((BaseModel.ActionPerformed)minorUndo).getLabel() );
			if( getUndoManager().isMajorUndoable( undoable ) ) {
				setEnabled( false );
			} else
				setEnabled( true );
		}}
	/**
	 * Holds the BaseBrowser class once resolved by classForName.
	 */
	static Class baseBrowserClass;

	/**
	 * Turns the checked ClassNotFoundException into a NoClassDefFoundError that keeps the original
	 * as its cause.
	 */
	private static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException classNotFoundException) {
			NoClassDefFoundError noClassDefFoundError = new NoClassDefFoundError();
			noClassDefFoundError.initCause(classNotFoundException);
			throw noClassDefFoundError;
		}
	}
}
