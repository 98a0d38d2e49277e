/*
 * Keeps one snapshot's call-tree filter list and its thread-exclusion flag, and ties changes to
 * both into Swing undo/redo. Each filter action saves the call graph's visibility state, changes
 * the call model, calls modelChanged, restores the graph state, then records a CCTFilterEdit in
 * the UndoManager and posts it through UndoableEditSupport. Posting lets the listening undo, redo
 * and thread actions refresh their enabled state and labels. Add-filter edits keep the list in
 * step with the undo stack: undo removes the last filter and redo appends it again. The flag and
 * the list are also written to and read from viewer data.
 */
package com.klg.dratafen.profiler;

import com.klg.commonconsole.logging.JPLogger;
import com.klg.dratafen.JPAction;
import com.klg.dratafen.JPProgress;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.JPUtil;
import com.klg.dratafen.JPViewerData;
import com.klg.dratafen.graph.GraphEdit;
import com.klg.dratafen.profheap.BaseGraph;
import com.klg.dratafen.profheap.BaseModel;
import com.klg.dratafen.profheap.BaseNode;
import com.klg.dratafen.profiler.datasource.ProfilerConstants;
import com.klg.dratafen.util.IntArray;

import java.awt.event.ActionEvent;
import java.io.Serializable;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.UIManager;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;
import javax.swing.undo.UndoableEditSupport;

public class JPCCTFilterManager {
   private JPCCTSnapshot cctSnapshot;
   /**
    * Starts true in the constructor; it is pushed into the call model by applyDefaultFilter and
    * the thread actions, and it is persisted under DEFAULT_FILTER_ENABLED.
    */
   private boolean excludeThreads;
   protected UndoManager undoManager;
   protected UndoableEditSupport undoSupport;
   /**
    * Raw Vector of JPCCTFilter kept in the order filters were added; the apply and count loops
    * skip null entries, and removeLastFilter treats the tail as the most recent filter.
    */
   protected Vector cctFilters;

   /**
    * Viewer-data keys: the item that holds one category per filter, and the property that holds
    * the thread-exclusion flag.
    */
   private static final String CCT_FILTERS = "CctFilters";
   private static final String DEFAULT_FILTER_ENABLED = "DefaultFilterEnabled";

   /**
    * The snapshot supplies the call model on every getCallModel call, so this manager never caches
    * the model itself.
    */
   public JPCCTFilterManager(JPCCTSnapshot jpcctSnapshot) {
      super();
      cctSnapshot = jpcctSnapshot;
      cctFilters = new Vector();

      undoManager = new UndoManager();
      undoSupport = new UndoableEditSupport();

      excludeThreads = true;

   }

   public boolean isExcludeThreads() {
      return excludeThreads;
   }

   public void setExcludeThreads(boolean excludeThreads) {
      this.excludeThreads = excludeThreads;
   }

   public UndoManager getUndoManager() {
      return undoManager;
   }

   public void applyDefaultFilter() {
      // we exclude certain areas from the CCT by default
      getCallModel().setBatch(true);
      getCallModel().setExcludeThreadNodes(excludeThreads);
   }

   /**
    * Replays each enabled filter on the call model in list order inside one batch, so a prune
    * followed by an isolate is reapplied in that same order.
    */
   public void applyAllFilters() {
      getCallModel().setBatch(true);
      for (int i = 0; i < cctFilters.size(); i++) {
         JPCCTFilter cctFilter = (JPCCTFilter) cctFilters.elementAt(i);
         if ((cctFilter != null) && cctFilter.isEnabled()) {
            cctFilter.apply(getCallModel());
         }
      }
      getCallModel().setBatch(false);
   }

   /**
    * With totalCount true, the count includes disabled and null entries; for example, a list of
    * [enabled, disabled, null] gives 3 here but 1 when totalCount is false.
    */
   protected int getFilterCount(boolean totalCount) {
      if (totalCount) {
         return cctFilters.size();
      }
      int count = 0;
      for (int i = 0; i < cctFilters.size(); i++) {
         JPCCTFilter filter = (JPCCTFilter) cctFilters.elementAt(i);
         if ((filter != null) && filter.isEnabled()) {
            count++;
         }
      }
      return count;

   }

   protected void addFilter(JPCCTFilter cctFilter) {
      cctFilters.add(cctFilter);
   }

   /**
    * Returns null and changes nothing when the list is empty; add-filter undo relies on the filter
    * it added still being the tail entry.
    */
   protected JPCCTFilter removeLastFilter() {
      int index = cctFilters.size() - 1;
      JPCCTFilter cctFilter = null;
      if (index >= 0) {
         cctFilter = (JPCCTFilter) cctFilters.elementAt(index);
         cctFilters.removeElementAt(index);
      }
      return cctFilter;
   }

   protected void clearFilters() {
      // A new Vector replaces the list, and all edits are discarded so no later undo or redo can
      // remove or re-add filters that no longer exist.
      cctFilters = new Vector();
      undoManager.discardAllEdits();
   }

   public void addUndoableEditListener(UndoableEditListener listener) {
      undoSupport.addUndoableEditListener(listener);
   }

   public void removeUndoableEditListener(UndoableEditListener listener) {
      undoSupport.removeUndoableEditListener(listener);
   }

   /**
    * The listeners in this class ignore the event's edit, so actions post null just to make the
    * undo, redo and thread actions refresh.
    */
   public void postUndoEvent(UndoableEdit edit) {
      undoSupport.postEdit(edit);
   }

   public boolean allowFilterActions() {
      // Filter actions stay disabled while the snapshot is a differencing snapshot.
      return !JPSnapshotDiffBrowser.isDifferencingSnapshot(cctSnapshot);
   }

   public void parseViewerData(JPViewerData.Category rc) {
      // Any undo or redo history means the live list is tied to the undo stack, so loaded settings
      // are ignored rather than replacing it.
      if (undoManager.canUndo() || undoManager.canRedo()) {
         return;
      }
      // A missing property defaults to "true"; Boolean.valueOf returns false for any value other
      // than a case-insensitive "true".
      excludeThreads = Boolean.valueOf(rc.getPropertyValue(DEFAULT_FILTER_ENABLED, "true")).booleanValue();

      // Filters are rebuilt one per sub-category in the iterator's order, and a missing item
      // leaves the list empty.
      cctFilters.removeAllElements();
      JPViewerData.Item cctItem = rc.getItem(CCT_FILTERS);
      if (cctItem != null) {
         Iterator iter = cctItem.getCategories();
         while (iter.hasNext()) {
            JPViewerData.Category filterCategory = (JPViewerData.Category) iter.next();
            cctFilters.add(new JPCCTFilter(filterCategory));
         }
      }

   }

   /**
    * Compares the flag, then the list size, then each pair of entries by index; a null entry
    * matches only a null in the same position, and a non-null entry defers to JPCCTFilter.equalTo.
    */
   public boolean equalTo(JPCCTFilterManager anotherManager) {
      if (anotherManager == null) {
         return false;
      }

      if (excludeThreads != anotherManager.excludeThreads) {
         return false;
      }

      if (cctFilters.size() != anotherManager.cctFilters.size()) {
         return false;
      }
      for (int i = 0; i < cctFilters.size(); i++) {
         JPCCTFilter filter1 = (JPCCTFilter) cctFilters.elementAt(i);
         JPCCTFilter filter2 = (JPCCTFilter) anotherManager.cctFilters.elementAt(i);
         if ((filter1 != null) && !filter1.equalTo(filter2)) {
            return false;
         }
         if ((filter1 == null) && (filter2 != null)) {
            return false;
         }

      }

      return true;

   }

   public void convertToViewerData(JPViewerData.Category rc) {
      if (rc != null) {
         JPViewerData.Item filterItem;
         // Writes the flag, then one category per filter named by key plus index, such as
         // "CctFilters0" and "CctFilters1"; parseViewerData reads them back by iteration order,
         // not by name.
         rc.createProperty(DEFAULT_FILTER_ENABLED, Boolean.toString(excludeThreads));
         filterItem = rc.createItem(CCT_FILTERS);
         for (int i = 0; i < cctFilters.size(); i++) {
            ((JPCCTFilter) cctFilters.elementAt(i)).convertToViewerData(filterItem.createCategory(CCT_FILTERS + i));
         }
      }
   }

   public JPCallModel getCallModel() {
      return cctSnapshot.getCallModel();
   }

   /**
    * Returns null when no call graph browser is open, and restoreGraphState accepts that null.
    */
   protected JPCallGraphVisibilityState saveGraphState() {
      // let's save the graph visibility state
      JPCallGraphVisibilityState visibilityState = null;
      JPCallGraphBrowser browser = JPCallGraphBrowser.getBrowser();
      if (browser != null) {
         BaseGraph graph = browser.getGraph();
         visibilityState = new JPCallGraphVisibilityState(graph);
      }
      return visibilityState;
   }

   /**
    * Reselects the last selected method, then falls back to the default graph when no non-root
    * node is left.
    */
   protected void restoreGraphState(JPCallGraphVisibilityState visibilityState, JPCallGraphModel model) {
      JPCallNode actionNode;
      JPCallGraphBrowser browser = JPCallGraphBrowser.getBrowser();
      if ((visibilityState != null) && (browser != null)) {
         // findMethodNode may return null, and that null is passed on to selectNode; the repaint
         // then covers a selection that is gone or excluded from the tree.
         actionNode = model.getCallModel().findMethodNode(visibilityState.getLastSelection(), true);
         model.selectNode(actionNode);
         if ((actionNode == null) || !actionNode.isIncludedInCCT()) {
            browser.getGraph().doRepaint();
         }
      }

      if (browser != null) {
         boolean displayDefaultGraph = false;
         // Scans included nodes until the first one that is not of root type; an empty model
         // leaves actionNode null.
         BaseModel.NodeIterator iter = model.getCallModel().nodeIterator(true);

         actionNode = null;
         while (iter.hasMoreElements()) {
            actionNode = (JPCallNode) iter.nextElement();
            if (actionNode.getNodeType() != ProfilerConstants.ROOT_NODE_TYPE) {
               break;
            }
         }
         // Both the empty case and the all-roots case reach this branch; for example, a model
         // holding only two root-type nodes ends the loop on a root node and restores the default
         // graph.
         if ((actionNode == null) || (actionNode.getNodeType() == ProfilerConstants.ROOT_NODE_TYPE)) {
            // only threads are left, lets display default graph
            displayDefaultGraph = true;
         }
         if (displayDefaultGraph) {
            browser.restoreDefaultGraph();
         }
      }

   }

   /**
    * Redo button that listens for posted edits on the manager and shows the next redo's edit name
    * as its extra label.
    */
   protected static class RedoFilterAction extends CCTFilterAction implements UndoableEditListener {
      JPCallGraphModel graphModel;

      RedoFilterAction(String name, JPCCTFilterManager jpcctFilterManager, JPCallGraphModel callGraphModel) {
         super(name, jpcctFilterManager);
         graphModel = callGraphModel;
         manager.addUndoableEditListener(this);
         setExtraLabel(0, "");
      }

      /**
       * The state is saved before redo changes the model and restored after it; the null post
       * refreshes all listening actions, and the progress section is finished even when
       * CannotRedoException is caught.
       */
      public void actionPerformed(ActionEvent ae) {
         JPProgress.newSection("PSInvokeFilterAction");
         if (manager.getUndoManager().canRedo()) {
            try {
               JPCallGraphVisibilityState visibilityState = manager.saveGraphState();
               // invoke redo action
               manager.getUndoManager().redo();
               // post cctChanged event - this is about the method filters edit groups only,
               // so we pass null value
               manager.postUndoEvent(null);
               // restore the visibility state
               manager.restoreGraphState(visibilityState, graphModel);
            } catch (CannotRedoException ex) {
               Logger.getLogger(JPLogger.GENERAL.getName()).log(Level.WARNING, "redo failed", ex);
            }
         }
         JPProgress.finishSection();
      }

      public void undoableEditHappened(UndoableEditEvent e) {
         if (manager.allowFilterActions()) {
            if (manager.getUndoManager().canRedo()) {
               setEnabled(true);

               // UndoManager returns the look-and-feel redo text, a space and the edit name;
               // cutting the prefix length leaves the space and the name, so "Redo Prune: run"
               // becomes " Prune: run".
               String undoPrefix = UIManager.getString("AbstractUndoableEdit.redoText");
               assert undoPrefix != null : "VM doesn't define expected string \"" + "AbstractUndoableEdit.redoText" +
                                           "\"";
               // Without the prefix string, the whole presentation name is shown.
               if (undoPrefix == null) {
                  undoPrefix = "";
               }
               setExtraLabel(0,
                             manager.getUndoManager().getRedoPresentationName().substring(undoPrefix.length()));
            } else {
               setEnabled(false);
               setExtraLabel(0, "");

            }
         } else {
            setExtraLabel(0, "");
            setEnabled(false);
         }

      }

   }

   /**
    * Undo counterpart of RedoFilterAction; it uses the undo text and presentation name in the same
    * way.
    */
   protected static class UndoFilterAction extends CCTFilterAction implements UndoableEditListener {
      JPCallGraphModel graphModel;

      UndoFilterAction(String name, JPCCTFilterManager jpcctFilterManager, JPCallGraphModel callGraphModel) {
         super(name, jpcctFilterManager);
         graphModel = callGraphModel;
         manager.addUndoableEditListener(this);
         setExtraLabel(0, "");
      }

      /**
       * Same save, undo, post and restore order as the redo action, with CannotUndoException
       * logged instead of thrown.
       */
      public void actionPerformed(ActionEvent ae) {
         JPProgress.newSection("PSInvokeFilterAction");
         if (manager.getUndoManager().canUndo()) {
            try {
               JPCallGraphVisibilityState visibilityState = manager.saveGraphState();
               // invoke undo action
               manager.getUndoManager().undo();
               // post cctChanged event - this is about the method filters edit groups only,
               // so we pass null value
               manager.postUndoEvent(null);
               // restore the visibility state
               manager.restoreGraphState(visibilityState, graphModel);
            } catch (CannotUndoException ex) {
               Logger.getLogger(JPLogger.GENERAL.getName()).log(Level.WARNING, "undo failed", ex);
            }
         }
         JPProgress.finishSection();
      }

      public void undoableEditHappened(UndoableEditEvent e) {
         if (manager.allowFilterActions()) {
            if (manager.getUndoManager().canUndo()) {
               setEnabled(true);

               // Removes the undo text prefix so the label holds just the edit name with its
               // leading space.
               String undoPrefix = UIManager.getString("AbstractUndoableEdit.undoText");
               assert undoPrefix != null : "VM doesn't define expected string \"" + "AbstractUndoableEdit.undoText" +
                                           "\"";
               if (undoPrefix == null) {
                  undoPrefix = "";
               }
               setExtraLabel(0,
                             manager.getUndoManager().getUndoPresentationName().substring(undoPrefix.length()));
            } else {
               setEnabled(false);
               setExtraLabel(0, "");

            }
         } else {
            setExtraLabel(0, "");
            setEnabled(false);
         }

      }

   }

   /**
    * Enabled only while threads are included; it sets the flag to true before the base action
    * pushes that flag into the model and records the edit.
    */
   protected static class ExcludeThreadAction extends EnableEntryPointFilterAction {

      ExcludeThreadAction(String name, JPCCTFilterManager cctFilterManager, JPCallGraphModel callGraphModel) {
         super(name, cctFilterManager, callGraphModel);
         setEnabled(!manager.isExcludeThreads());
      }

      public void undoableEditHappened(UndoableEditEvent e) {
         // Runs after every posted edit, so undoing or redoing a thread change flips this action
         // and IncludeThreadAction between enabled and disabled.
         setEnabled(manager.allowFilterActions() && !manager.isExcludeThreads());
      }

      public void actionPerformed(ActionEvent actionEvent) {
         manager.setExcludeThreads(true);
         // proceed with the action
         super.actionPerformed(actionEvent);
      }

      /**
       * Uses the plain label without a mnemonic, unlike the base, which picks a message key by the
       * flag's value.
       */
      public String getPresentationName() {

         return JPUtil.removeMnemonic(JPResourceManager.getInstance().getLabel(getName()));
      }

   }

   /**
    * Mirror of ExcludeThreadAction: enabled only while threads are excluded, and it clears the
    * flag before the base action runs.
    */
   protected static class IncludeThreadAction extends EnableEntryPointFilterAction {

      IncludeThreadAction(String name, JPCCTFilterManager cctFilterManager, JPCallGraphModel callGraphModel) {
         super(name, cctFilterManager, callGraphModel);
         setEnabled(manager.isExcludeThreads());
      }

      public void actionPerformed(ActionEvent actionEvent) {
         manager.setExcludeThreads(false);
         // proceed with the action
         super.actionPerformed(actionEvent);
      }

      public void undoableEditHappened(UndoableEditEvent e) {
         setEnabled(manager.allowFilterActions() && manager.isExcludeThreads());
      }

      public String getPresentationName() {
         return JPUtil.removeMnemonic(JPResourceManager.getInstance().getLabel(getName()));
      }

   }

   /**
    * Applies the manager's current thread-exclusion flag to the call model and records it as an
    * undoable edit; subclasses set the flag first.
    */
   protected static class EnableEntryPointFilterAction extends CCTFilterAction implements UndoableEditListener {
      JPCallGraphModel graphModel;

      EnableEntryPointFilterAction(String name, JPCCTFilterManager cctFilterManager,
                                   JPCallGraphModel callGraphModel) {
         super(name, cctFilterManager);
         graphModel = callGraphModel;
         manager.addUndoableEditListener(this);
         setEnabled(manager.allowFilterActions());
      }

      public void actionPerformed(ActionEvent actionEvent) {
         JPProgress.newSection("PSInvokeFilterAction");
         // save graph state
         JPCallGraphVisibilityState preVisibilityState = manager.saveGraphState();

         // invoke the specific action
         graphModel.getCallModel().setExcludeThreadNodes(manager.isExcludeThreads());
         graphModel.getCallModel().modelChanged();

         // restore the graph state
         manager.restoreGraphState(preVisibilityState, graphModel);

         // let's add the undo edit into the undo manager
         String undoPresentationName = getPresentationName();
         // The action's own extra label is set to the edit name before the edit is recorded.
         undoableEditHappened(undoPresentationName);
         // The edit stores the flag as it is after the change; its undo applies the negation and
         // its redo applies the stored value.
         CCTEnableEntryPointFilterEdit edit = new CCTEnableEntryPointFilterEdit(manager,
                                                                                undoPresentationName,
                                                                                manager.isExcludeThreads(),
                                                                                graphModel);
         manager.getUndoManager().addEdit(edit);
         // Posting last lets listeners see the edit already in the UndoManager and the flag
         // already updated.
         manager.postUndoEvent(edit);     // always last
         JPProgress.finishSection();
      }

      /**
       * With threads excluded the message key is the action name; otherwise it is the name plus
       * "Reverse".
       */
      public String getPresentationName() {
         String message;
         if (manager.isExcludeThreads()) {
            message = JPResourceManager.getInstance().getMessage(getName(), getExtraLabels());
         } else {
            message = JPResourceManager.getInstance().getMessage(getName() + "Reverse", getExtraLabels());
         }
         return JPUtil.removeMnemonic(message);
      }

      public void undoableEditHappened(UndoableEditEvent e) {
         // disabled while a differencing snapshot is shown
         setEnabled(manager.allowFilterActions());
      }
   }

   /**
    * Restores the default state (threads excluded, model reset) and wipes both the filter list and
    * the undo history, so this step itself cannot be undone.
    */
   protected static class ResetFilterAction extends CCTFilterAction {

      JPCallGraphModel graphModel;

      ResetFilterAction(String name, JPCCTFilterManager cctFilterManager, JPCallGraphModel callGraphModel) {
         super(name, cctFilterManager);
         graphModel = callGraphModel;
         setEnabled(manager.allowFilterActions());
      }

      public void actionPerformed(ActionEvent actionEvent) {
         JPProgress.newSection("PSInvokeFilterAction");

         JPCallGraphVisibilityState preVisibilityState = manager.saveGraphState();

         // The flag is set before reset so the manager's flag is true once the model has been
         // reset.
         manager.setExcludeThreads(true);
         graphModel.getCallModel().reset();
         graphModel.getCallModel().modelChanged();

         // restore the graph state
         manager.restoreGraphState(preVisibilityState, graphModel);

         // clear the filters
         manager.clearFilters();
         // post cctChanged event - this is about the method filters edit groups only,
         // so we pass null value
         manager.postUndoEvent(null);
         JPProgress.finishSection();
      }

   }

   /**
    * Hides the selected node's subtree via the call model's prune and records a prune filter with
    * an undoable edit.
    */
   protected static class PruneFilterAction extends CCTFilterAction {

      JPCallGraphModel graphModel;

      PruneFilterAction(String name, JPCCTFilterManager cctFilterManager, JPCallGraphModel callGraphModel) {
         super(name, cctFilterManager);
         graphModel = callGraphModel;
      }

      public void actionPerformed(ActionEvent actionEvent) {
         // With no selection, the action returns before opening a progress section, so no section
         // is left unfinished.
         if (graphModel.getSelectedNodes().isEmpty()) {
            return;
         }
         JPCallNode actionNode = (JPCallNode) graphModel.getSelectedNodes().lastElement();
         JPProgress.newSection("PSInvokeFilterAction");

         JPCallGraphVisibilityState preVisibilityState = manager.saveGraphState();

         // invoke the specific action
         graphModel.getCallModel().prune(actionNode);
         graphModel.getCallModel().modelChanged();

         // restore the graph state
         manager.restoreGraphState(preVisibilityState, graphModel);

         // let's add the undo edit into the undo manager
         String undoPresentationName = getPresentationName() + ": " + actionNode.getMethod().getShortName(false);
         undoableEditHappened(undoPresentationName);
         JPCCTFilter filter = JPCCTFilter.createPruneFilter(actionNode);
         CCTAddFilterEdit edit = new CCTAddFilterEdit(manager,
                                                      undoPresentationName,
                                                      filter,
                                                      graphModel,
                                                      actionNode);
         // The filter is appended before its edit enters the UndoManager, so the list's tail
         // matches the edit that undo will remove first.
         manager.addFilter(filter);
         manager.getUndoManager().addEdit(edit);
         manager.postUndoEvent(edit);     // always last
         JPProgress.finishSection();
      }

      /**
       * Disabled for no selection, a node outside the tree, a root-type node, or the model's sole
       * root; the extra label is always cleared.
       */
      public void selectedNodeChanged(BaseNode node) {
         if (manager.allowFilterActions()) {
            if ((node == null) || !((JPCallNode) node).isIncludedInCCT() ||
                ((JPCallNode) node).getNodeType() == ProfilerConstants.ROOT_NODE_TYPE ||
                ((JPCallModel) graphModel.getBaseModel()).isSoleRoot(node)) {
               setExtraLabel(0, "");
               setEnabled(false);
            } else {
               setExtraLabel(0, "");
               setEnabled(true);
            }
         } else {
            setExtraLabel(0, "");
            setEnabled(false);
         }
      }

   }

   /**
    * Makes the selected node a root via makeRoot and records an isolate filter with an undoable
    * edit.
    */
   protected static class IsolateFilterAction extends CCTFilterAction {

      JPCallGraphModel graphModel;

      IsolateFilterAction(String name, JPCCTFilterManager cctFilterManager, JPCallGraphModel callGraphModel) {
         super(name, cctFilterManager);
         graphModel = callGraphModel;
      }

      public void actionPerformed(ActionEvent actionEvent) {
         if (graphModel.getSelectedNodes().isEmpty()) {
            return;
         }
         JPCallNode actionNode = (JPCallNode) graphModel.getSelectedNodes().lastElement();
         JPProgress.newSection("PSInvokeFilterAction");

         JPCallGraphVisibilityState preVisibilityState = manager.saveGraphState();

         // invoke the specific action
         graphModel.getCallModel().makeRoot(actionNode, graphModel, false);
         graphModel.getCallModel().modelChanged();

         // restore the graph state
         manager.restoreGraphState(preVisibilityState, graphModel);

         // let's add the undo edit into the undo manager
         String undoPresentationName = getPresentationName() + ": " + actionNode.getMethod().getShortName(false);
         undoableEditHappened(undoPresentationName);
         JPCCTFilter filter = JPCCTFilter.createIsolateFilter(actionNode);
         CCTAddFilterEdit edit = new CCTAddFilterEdit(manager,
                                                      undoPresentationName,
                                                      filter,
                                                      graphModel,
                                                      actionNode);
         // As with prune, the filter list and the undo stack grow together so undo can pop the
         // tail filter.
         manager.addFilter(filter);
         manager.getUndoManager().addEdit(edit);
         manager.postUndoEvent(edit);     // always last
         JPProgress.finishSection();
      }

      /**
       * Uses the same enabling rules as PruneFilterAction.
       */
      public void selectedNodeChanged(BaseNode node) {
         if (manager.allowFilterActions()) {
            if ((node == null) || !((JPCallNode) node).isIncludedInCCT() ||
                ((JPCallNode) node).getNodeType() == ProfilerConstants.ROOT_NODE_TYPE ||
                ((JPCallModel) graphModel.getBaseModel()).isSoleRoot(node)) {
               setExtraLabel(0, "");
               setEnabled(false);
            } else {
               setExtraLabel(0, "");
               setEnabled(true);
            }
         } else {
            setExtraLabel(0, "");
            setEnabled(false);
         }
      }

   }

   /**
    * Base for the filter actions; it holds the manager, sets the inherited async flag to false,
    * and reports that the action cannot be cancelled.
    */
   protected abstract static class CCTFilterAction extends JPAction implements BaseModel.SelectedNodeListener {
      protected JPCCTFilterManager manager;

      CCTFilterAction(String name, JPCCTFilterManager jpcctFilterManager) {
         super(name);
         async = false;
         manager = jpcctFilterManager;
      }

      /**
       * Builds the label from the action's message with the current extra labels, then strips the
       * mnemonic marker.
       */
      public String getPresentationName() {
         return JPUtil.removeMnemonic(JPResourceManager.getInstance().getMessage(getName(), getExtraLabels()));
      }

      public boolean canBeCancelled() {
         return false;
      }

      public abstract void actionPerformed(ActionEvent actionEvent);

      /**
       * Only prune and isolate react to selection changes; every other action keeps this empty
       * default.
       */
      public void selectedNodeChanged(BaseNode node) {
         // no op
      }

      /**
       * While filter actions are allowed, this only relabels and leaves the enabled state as it
       * is; otherwise it disables and clears the label.
       */
      public void undoableEditHappened(String commandName) {
         if (manager.allowFilterActions()) {
            setExtraLabel(0, commandName);
         } else {
            setEnabled(false);
            setExtraLabel(0, "");
         }

      }
   }

   /**
    * Undoable change of the thread-exclusion flag; skipUndo stops the base undo from calling the
    * call model's own undo, because reapplying the flag is enough.
    */
   protected static class CCTEnableEntryPointFilterEdit extends CCTFilterEdit {
      protected boolean enable;
      protected JPCallGraphModel model;

      public CCTEnableEntryPointFilterEdit(JPCCTFilterManager filterManager, String name, boolean enabled,
                                           JPCallGraphModel graphModel) {
         super(filterManager, name);
         enable = enabled;
         model = graphModel;
         skipUndo = true;
      }

      /**
       * super.undo runs first and throws CannotUndoException when the edit cannot be undone, so
       * the flag and model stay unchanged in that case.
       */
      public void undo() throws CannotUndoException {
         super.undo();
         manager.setExcludeThreads(!enable);
         performAction(!enable);
      }

      public void redo() throws CannotRedoException {
         super.redo();
         manager.setExcludeThreads(enable);
         performAction(enable);
      }

      /**
       * The call model is taken from the manager's snapshot, so no graph model is needed here.
       */
      private void performAction(boolean arg) {
         JPProgress.newSection("PSInvokeFilterAction");

         manager.getCallModel().setExcludeThreadNodes(arg);
         manager.getCallModel().modelChanged();
         JPProgress.finishSection();
      }

   }

   /**
    * Records one added filter: either a graph model and node that redo can replay by filter type,
    * or a GraphEdit to which undo, redo and the can-checks delegate.
    */
   protected static class CCTAddFilterEdit extends CCTFilterEdit {
      protected JPCCTFilter addFilter;
      protected GraphEdit graphEdit;
      protected JPCallNode actionNode;
      protected JPCallGraphModel graphModel;

      public CCTAddFilterEdit(JPCCTFilterManager filterManager, String name, JPCCTFilter cctFilter,
                              JPCallGraphModel model, JPCallNode node) {
         super(filterManager, name);
         addFilter = cctFilter;
         graphModel = model;
         actionNode = node;
      }

      public CCTAddFilterEdit(JPCCTFilterManager filterManager, String name, JPCCTFilter cctFilter,
                              GraphEdit ge) {
         super(filterManager, name);
         addFilter = cctFilter;
         graphEdit = ge;
      }

      /**
       * Both paths drop the tail filter afterwards, which only matches this edit if no later
       * filter is still in the list.
       */
      public void undo() throws CannotUndoException {
         if (graphEdit != null) {
            graphEdit.undo();
         } else {
            // The base undo rolls back the call model with undo(true), because skipUndo is false
            // for this edit.
            super.undo();
         }
         manager.removeLastFilter();
      }

      public boolean canRedo() {
         if (graphEdit != null) {
            return graphEdit.canRedo();
         }
         return super.canRedo();

      }

      public boolean canUndo() {
         if (graphEdit != null) {
            return graphEdit.canUndo();
         }
         return super.canUndo();

      }

      /**
       * The model step is replayed before super.redo marks the edit as redone; an unknown filter
       * type replays nothing but still appends the filter.
       */
      public void redo() throws CannotRedoException {
         if (graphEdit != null) {
            graphEdit.redo();
         } else {
            switch (addFilter.type) {
               case JPCCTFilter.CCT_ISOLATE_FILTER:
                  manager.getCallModel().makeRoot(actionNode, graphModel, false);
                  manager.getCallModel().modelChanged();
                  break;
               case JPCCTFilter.CCT_PRUNE_FILTER:
                  graphModel.getCallModel().prune(actionNode);
                  graphModel.getCallModel().modelChanged();
                  break;
               default:
                  break;
            }
            super.redo();
         }

         // Appending at the tail mirrors removeLastFilter in undo.
         manager.addFilter(addFilter);
      }

      /**
       * The base apply does nothing, so calling this only appends the filter.
       */
      public void apply(IntArray ibStack, IntArray ibCount, IntArray ibCounter) {
         super.apply(ibStack, ibCount, ibCounter);
         manager.addFilter(addFilter);
      }
   }

   /**
    * Base undoable filter edit holding its manager and display name; undo rolls the call model
    * back unless skipUndo is set, and redo only updates AbstractUndoableEdit's state.
    */
   protected static class CCTFilterEdit extends AbstractUndoableEdit implements Serializable {
      protected JPCCTFilterManager manager;
      protected JPCallGraphVisibilityState preState = null;
      protected JPCallGraphVisibilityState postState = null;
      protected String presentationName;
      protected boolean skipUndo;

      public CCTFilterEdit(JPCCTFilterManager filterManager, String name) {
         super();
         manager = filterManager;
         presentationName = name;
         skipUndo = false;

      }

      /**
       * super.undo comes first so an edit that cannot be undone throws before the model is
       * touched.
       */
      public void undo() throws CannotUndoException {
         super.undo();
         if (!skipUndo) {
            manager.getCallModel().undo(true);
            manager.getCallModel().modelChanged();
         }
      }

      public void redo() throws CannotRedoException {
         super.redo();

      }

      /**
       * Empty base hook; CCTAddFilterEdit overrides it to append its filter.
       */
      public void apply(IntArray ibStack, IntArray ibCount, IntArray ibCounter) {
         // no op.
      }

      public String getPresentationName() {
         return presentationName;
      }

   }
}
