/*
 * Keeps one tab per named view in a tabbed pane, with a Hashtable from view name to view and tabs
 * ordered by each view's tab location. Adding, replacing and closing views keep that table and the
 * tabs in step. Each selection change runs adjustActions, which enables the print, export, close
 * and navigation actions for the selected view, enables help, notifies the selected-view listeners
 * and rebuilds the frame's menu bar. A popup trigger or the context-menu key records a tab index
 * in tabForPopup, and the popup menu's close commands act on that index or on the selection.
 */
package com.klg.dratafen;

import com.klg.dratafen.components.JPMenuBar;
import com.klg.dratafen.components.JPPopupMenu;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JMenuBar;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class JPViewTabManager extends JTabbedPane {

   private static final String CLOSE_TAB_MENU_ITEM = 
         JPResourceManager.getInstance().getString("CloseTab");
   private static final String CLOSE_ALL_BUT_THIS_MENU_ITEM = 
         JPResourceManager.getInstance().getString("CloseAllButTab");
   private static final String CLOSE_ALL_MENU_ITEM = 
         JPResourceManager.getInstance().getString("CloseAll");

   /**
    * Monitor used only in getExistingViewNames, while that method sizes its array and takes the
    * key enumeration.
    */
   private Boolean lock = new Boolean(true);

   /**
    * Maps view name to view. addView and replaceView add entries, and closeView(int) removes the
    * entry of each tab it closes.
    */
   private Hashtable existingTabs;

   /**
    * Index of the tab the popup menu acts on, set just before the popup is shown; -1 means the
    * pointer was over no tab, and then no popup appears.
    */
   private int tabForPopup;

   private PopupMenu popup;

   private Vector selectedListeners;

   /**
    * This and the next three class fields start null and are filled on first use in enableActions,
    * then reused.
    */
   static Class pdfReportWriterClass;

   static Class htmlReportWriterClass;

   static Class textReportWriterClass;

   static Class csvReportWriterClass;

   /**
    * The context-menu key is bound in the default input map, so it fires only while this pane has
    * focus. Ctrl+F4 and Ctrl+Shift+F4 use the ancestor map, so they also work while focus is
    * inside a view.
    */
   public JPViewTabManager(String name) {
      setName(name);
      existingTabs = new Hashtable();
      selectedListeners = new Vector();
      popup = new PopupMenu();
      addMouseListener(new PopupListener());
      this.getInputMap().put(
            KeyStroke.getKeyStroke(KeyEvent.VK_CONTEXT_MENU, 0), "popup");
      this.getActionMap().put("popup", new WindowsKeyAction());
      this.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
            KeyStroke.getKeyStroke(KeyEvent.VK_F4,
                  KeyEvent.CTRL_DOWN_MASK), "closeView");
      this.getActionMap().put("closeView", new CloseViewAction());
      this.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
            KeyStroke.getKeyStroke(KeyEvent.VK_F4,
                  KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK), "closeAllViews");
      this.getActionMap().put("closeAllViews", new CloseAllViewsAction());
      // Makes every selection change, including those caused by inserting or removing tabs,
      // refresh the actions, help, listeners and menu bar.
      this.addChangeListener(new ChangeListener() {
         public void stateChanged(ChangeEvent e) {
            adjustActions();
         }
      });
   }

   public boolean viewExists(String view) {
      return existingTabs.containsKey(view);
   }

   public JPTabbedView getView(String view) {
      return (JPTabbedView) existingTabs.get(view);
   }

   public void addSelectedListener(SelectedViewListener listener) {
      selectedListeners.add(listener);
   }

   public void removeSelectedListener(SelectedViewListener listener) {
      selectedListeners.remove(listener);
   }

   /**
    * The names come in Hashtable key order, not tab order.
    */
   public String[] getExistingViewNames() {
      String[] them;
      Enumeration enumeration;
      int counter;
      synchronized (lock) {
         them = new String[existingTabs.size()];
         enumeration = existingTabs.keys();
         counter = 0;
      }
      while (enumeration.hasMoreElements()) {
         them[counter] = (String) enumeration.nextElement();
         counter++;
      }
      return them;
   }

   /**
    * An unknown name is ignored and the selection stays as it was.
    */
   public void showView(String name) {
      if (viewExists(name)) {
         JPTabbedView view = (JPTabbedView) existingTabs.get(name);
         this.setSelectedComponent((Component) view);
      }
   }

   /**
    * Re-reads the view's current title into its tab; unknown names are ignored.
    */
   public void refreshTabTitle(String tabName) {
      if (!viewExists(tabName)) {
         return;
      }
      JPTabbedView view = (JPTabbedView) existingTabs.get(tabName);
      this.setTitleAt(indexOfComponent((Component) view), view.getTabTitle());
   }

   /**
    * A view whose name is already present is ignored, and its existing tab is not selected.
    */
   public void addView(JPTabbedView view) {
      if (viewExists(view.getViewName())) {
         return;
      }
      int location = view.getTabLocation();
      String title = view.getTabTitle();
      Icon icon = view.getTabIcon();
      String tip = view.getTabTooltip();
      int i = 0;
      int tc = this.getTabCount();
      // Finds the first tab whose location is greater than the new view's, so views with equal
      // locations keep their insertion order. For example, with tab locations 1, 3, 3, 5 and a new
      // location of 3, the loop stops at index 3 and the view goes just before the 5. Every tab
      // component must be a JPTabbedView, or the cast fails.
      while (i < tc) {
         JPTabbedView jpv = (JPTabbedView) getComponentAt(i);
         if (jpv.getTabLocation() > location) {
            break;
         }
         i++;
      }
      this.insertTab(title, icon, (Component) view, tip, i);
      // The selection change fires adjustActions before the view is put in existingTabs and before
      // initState runs, so listeners see the view as not yet registered.
      this.setSelectedIndex(i);
      existingTabs.put(view.getViewName(), view);
      view.initState();
   }

   private void enableHelp(JPTabbedView v) {
      JPApplication.appl.getHelp().enableHelp((Component) v);
   }

   /**
    * When no tab is selected, the view is null: actions and help are skipped, but the listeners
    * and the menu bar still receive null.
    */
   private void adjustActions() {
      JPTabbedView view = (JPTabbedView) this.getSelectedComponent();
      if (view != null) {
         enableActions(view);
         enableHelp(view);
      }
      // Listeners are called from the last registered to the first.
      for (int i = selectedListeners.size() - 1; i >= 0; i--) {
         SelectedViewListener l = (SelectedViewListener) selectedListeners.get(i);
         l.selectedTabChanged(view);
      }
      setupMenuBarForView(view);
   }

   /**
    * Each export action is enabled only when the selected view contains a child of the matching
    * report writer class. Actions that the action manager does not know are skipped.
    */
   private void enableActions(JPTabbedView view) {
      JPAction action = DrataFen.getActionManager().getAction("print");
      if (action != null) {
         Component c = JPUtil.getChild((Container) view, 
               (pdfReportWriterClass == null) ? 
               (pdfReportWriterClass = classForName("com.klg.dratafen.report.PDFReportWriter")) 
               : pdfReportWriterClass);
         action.setEnabled((view != null && c != null));
      }
      action = DrataFen.getActionManager().getAction("exportToHTML");
      if (action != null) {
         Component c = JPUtil.getChild((Container) view,
               (htmlReportWriterClass == null) ? 
               (htmlReportWriterClass = classForName("com.klg.dratafen.report.HTMLReportWriter")) 
               : htmlReportWriterClass);
         action.setEnabled((view != null && c != null));
      }
      action = DrataFen.getActionManager().getAction("exportToText");
      if (action != null) {
         Component c = JPUtil.getChild((Container) view,
               (textReportWriterClass == null)
               ? (textReportWriterClass = classForName("com.klg.dratafen.report.TextReportWriter")) 
               : textReportWriterClass);
         action.setEnabled((view != null && c != null));
      }
      action = DrataFen.getActionManager().getAction("exportToCSV");
      if (action != null) {
         Component c = JPUtil.getChild((Container) view, 
               (csvReportWriterClass == null)
               ? (csvReportWriterClass = classForName("com.klg.dratafen.report.CSVReportWriter"))
               : csvReportWriterClass);
         action.setEnabled((view != null && c != null));
      }
      action = DrataFen.getActionManager().getAction("closeView");
      if (action != null) {
         action.setEnabled((view != null));
      }
      action = DrataFen.getActionManager().getAction("nextView");
      if (action != null) {
         action.setEnabled((view != null && this.getTabCount() > 1));
      }
      action = DrataFen.getActionManager().getAction("previousView");
      if (action != null) {
         action.setEnabled((view != null && this.getTabCount() > 1));
      }
   }

   /**
    * When the name is unknown, the view is added under its own getViewName, not under viewName.
    * Otherwise it takes the old view's index, and the tab keeps its old title and icon.
    */
   public void replaceView(String viewName, JPTabbedView view) {
      if (!viewExists(viewName)) {
         addView(view);
         return;
      }
      JPTabbedView previousView = (JPTabbedView) existingTabs.get(viewName);
      int index = indexOfComponent((Component) previousView);
      setComponentAt(index, (Component) view);
      view.initState();
      existingTabs.remove(viewName);
      existingTabs.put(viewName, view);
      this.setSelectedIndex(index);
      // Called directly because selecting an index that is already selected fires no change event,
      // so adjustActions may not run.
      enableHelp(view);
   }

   /**
    * storeState runs before the tab is removed. An out-of-range index closes nothing but still
    * refreshes the actions.
    */
   public void closeView(int index) {
      if (index >= 0 && index < getTabCount()) {
         JPTabbedView view = (JPTabbedView) getComponentAt(index);
         view.storeState();
         this.remove(index);
         existingTabs.remove(view.getViewName());
      }
      adjustActions();
      // After the last tab closes, the view is null and adjustActions skips enableActions, so
      // these lines are what disable next and previous.
      JPAction action = DrataFen.getActionManager().getAction("nextView");
      if (action != null) {
         action.setEnabled(this.getTabCount() > 1);
      }
      action = DrataFen.getActionManager().getAction("previousView");
      if (action != null) {
         action.setEnabled(this.getTabCount() > 1);
      }
   }

   public void closeView(String viewName) {
      if (!viewExists(viewName)) {
         return;
      }
      JPTabbedView previousView = (JPTabbedView) existingTabs.get(viewName);
      int index = indexOfComponent((Component) previousView);
      closeView(index);
   }

   public JPTabbedView getSelectedView() {
      return (JPTabbedView) getSelectedComponent();
   }

   public void closeAllViews() {
      // Closes from the end so that the indexes still to be visited stay valid after each removal.
      for (int i = getTabCount() - 1; i >= 0; i--) {
         closeView(i);
      }
   }

   /**
    * Acts on the selected tab. For example, with 5 tabs and index 2 selected, index 0 is closed
    * twice, which moves the selected tab to index 0, and then indexes 4 down to 1 are closed.
    */
   public void closeAllButSelected() {
      int index = getSelectedIndex();
      // close the tabs before the selected one
      for (int i = 0; i < index; i++) {
         closeView(0);
      }
      // close the tabs after it, which is now at index 0
      for (int i = getTabCount() - 1; i > 0; i--) {
         closeView(i);
      }
   }

   public void closeSnapshotViews() {
      // Walks backwards so that removing a tab does not shift the tabs not yet checked.
      for (int i = getTabCount() - 1; i >= 0; i--) {
         JPTabbedView view = (JPTabbedView) getComponentAt(i);
         if (view.isSnapshotView()) {
            closeView(i);
         }
      }
   }

   public boolean snapshotViewsExist() {
      for (int i = 0; i < getTabCount(); i++) {
         JPTabbedView view = (JPTabbedView)getComponentAt(i);
         if (view.isSnapshotView()) {
            return true;
         }
      }
      return false;
   }

   public void closeRuntimeViews() {
      for (int i = getTabCount() - 1; i >= 0; i--) {
         JPTabbedView view = (JPTabbedView) getComponentAt(i);
         if (view.isRuntimeView()) {
            closeView(i);
         }
      }
   }

   public boolean isComponentOnSelectedTab(Component comp) {
      return SwingUtilities.isDescendingFrom(comp, (Component) getSelectedView());
   }

   public EventListener getListener(Class type) {
      return (EventListener) JPUtil.getChild((Container) getSelectedComponent(), type);
   }
   
   /**
    * Looks in the selected view first, then in each tab from last to first, and returns the first
    * match or null.
    */
   public Component getClassFromAnyTab(Class type) {
         Component x = JPUtil.getChild((Container) getSelectedComponent(), type);
         for (int i = getTabCount() - 1; x == null && i >= 0; i--) {
            Container view = (Container) getComponentAt(i);
            x = JPUtil.getChild(view, type);
            if (x != null) {
               break;
            }
         }
         return x;
   }

   /**
    * Takes at most one match per tab, in tab order; addUnique drops a listener found in several
    * tabs.
    */
   public EventListener[] getListeners(Class type) {
      Vector v = new Vector();
      for (int i = 0, endi = getTabCount(); i < endi; i++) {
         Container view = (Container) getComponentAt(i);
         EventListener x = (EventListener) JPUtil.getChild(view, type);
         if (x != null) {
            JPUtil.addUnique(v, x);
         }
      }
      EventListener[] listeners = new EventListener[v.size()];
      v.copyInto(listeners);
      return listeners;
   }

   public void setupMenuBarForView() {
      setupMenuBarForView(getSelectedView());
   }

   /**
    * Only a JPMenuBar is rebuilt for the view, but the frame's menu bar is set again in every
    * case.
    */
   private void setupMenuBarForView(JPTabbedView v) {
      JMenuBar mb = JPApplication.appl.getFrame().getJMenuBar();
      if (mb instanceof JPMenuBar) {
         JPMenuBar jpmb = (JPMenuBar) mb;
         jpmb.replaceMenuBar(jpmb, v);
      }
      JPApplication.appl.getFrame().setJMenuBar(mb);
   }

   /**
    * Turns the checked lookup failure into a NoClassDefFoundError carrying the cause, so the lazy
    * lookups in enableActions need no try block.
    */
   static Class classForName(String name) {
      try {
         return Class.forName(name);
      } catch (ClassNotFoundException cnfe) {
         throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe);
      }
   }

   //
   //  Inner Classes
   //
   public static class CloseViewAction extends AbstractAction {

      /**
       * Being static, this acts on the console's selected view manager, which need not be the pane
       * that received the key.
       */
      public void actionPerformed(ActionEvent e) {
         JPConsole.instance.getSelectedViewManager().closeView(
               JPConsole.instance.getSelectedViewManager().getSelectedIndex());
      }
   }

   public static class CloseAllViewsAction extends AbstractAction {

      public void actionPerformed(ActionEvent e) {
         JPConsole.instance.getSelectedViewManager().closeAllViews();
      }
   }

   public static class NextViewAction extends JPAction {

      public final static String ACTION_NAME = "nextView";

      public NextViewAction() {
         super(ACTION_NAME);
      }

      /**
       * Wraps from the last tab to the first; with 3 tabs, index 2 goes to 0.
       */
      public void actionPerformed(ActionEvent evt) {
         JPViewTabManager tabbedPane = JPConsole.instance.getSelectedViewManager();
         int selectedIndex = tabbedPane.getSelectedIndex();
         if (selectedIndex == tabbedPane.getTabCount() - 1) {
            tabbedPane.setSelectedIndex(0);
         } else {
            tabbedPane.setSelectedIndex(selectedIndex + 1);
         }
      }
   }

   public static class PreviousViewAction extends JPAction {

      public final static String ACTION_NAME = "previousView";

      public PreviousViewAction() {
         super(ACTION_NAME);
      }

      /**
       * Wraps from the first tab to the last; with 3 tabs, index 0 goes to 2.
       */
      public void actionPerformed(ActionEvent evt) {
         JPViewTabManager tabbedPane = JPConsole.instance.getSelectedViewManager();
         int selectedIndex = tabbedPane.getSelectedIndex();
         if (selectedIndex == 0) {
            tabbedPane.setSelectedIndex(tabbedPane.getTabCount() - 1);
         } else {
            tabbedPane.setSelectedIndex(selectedIndex - 1);
         }
      }
   }

   /**
    * Registered under the name "closeView", the same name enableActions and closeView look up to
    * enable or disable it.
    */
   public static class CloseAction extends JPAction {

      public final static String ACTION_NAME = "closeView";

      public CloseAction() {
         super(ACTION_NAME);
      }

      public void actionPerformed(ActionEvent evt) {
         JPConsole.instance.getSelectedViewManager().closeView(
               JPConsole.instance.getSelectedViewManager().getSelectedIndex());
      }
   }

   class PopupListener extends MouseAdapter {

      /**
       * Both press and release are checked because the popup trigger comes on different events on
       * different platforms.
       */
      public void mousePressed(MouseEvent e) {
         maybeShowPopup(e);
      }

      public void mouseReleased(MouseEvent e) {
         maybeShowPopup(e);
      }

      private void maybeShowPopup(MouseEvent e) {
         if (e.isPopupTrigger()) {
            tabForPopup = indexAtLocation(e.getX(), e.getY());
            if (tabForPopup != -1) {
               popup.show(e.getComponent(), e.getX(), e.getY());
            }
         }
      }
   }

   class PopupMenu extends JPPopupMenu {

      public PopupMenu() {
         addItems(new String[] { CLOSE_TAB_MENU_ITEM, 
                                 CLOSE_ALL_BUT_THIS_MENU_ITEM,
                                 CLOSE_ALL_MENU_ITEM });
      }

      /**
       * Commands are matched by their resource strings, so the three strings must differ from one
       * another.
       */
      public void actionPerformed(ActionEvent e) {
         String s = e.getActionCommand();
         if (s.equals(CLOSE_TAB_MENU_ITEM)) {
            closeView(tabForPopup);
         } else if (s.equals(CLOSE_ALL_BUT_THIS_MENU_ITEM)) {
            // Closes around the selected tab, not around tabForPopup.
            closeAllButSelected();
         } else if (s.equals(CLOSE_ALL_MENU_ITEM)) {
            closeAllViews();
         }
      }
   }

   public class WindowsKeyAction extends AbstractAction {

      @Override
      public void actionPerformed(ActionEvent e) {
         // The mouse position is relative to this pane and is null when the pointer is outside it.
         // In that case the popup opens at the top-left corner of the selected tab of the
         // console's manager.
         Point p = getMousePosition();
         if (p != null) {
            tabForPopup = indexAtLocation(p.x, p.y);
            if (tabForPopup != -1) {
               popup.show(JPConsole.instance.getSelectedViewManager(), 
                     p.x, p.y);
            }
         } else {
            JPViewTabManager vtm = JPConsole.instance.getSelectedViewManager();
            tabForPopup = vtm.getSelectedIndex();
            if (tabForPopup != -1) {
               Rectangle b = vtm.getBoundsAt(tabForPopup);
               popup.show(vtm, b.x, b.y);
            }
         }
      }
   }
}
