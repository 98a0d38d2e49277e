/*
 * Shows the method table of a call model as a tabbed view and adds a toolbar with an editable
 * filter combo box, a "[shown / total]" count label and three action buttons. The open actions
 * either bring an existing view forward or build a new browser: they choose its table model from
 * the current snapshot, call createToolbar, attach the snapshot's call model and register the
 * view. Entering text in the filter editor stores it in the combo history. Selecting an item
 * compiles it to a Regexp, refilters the table and refreshes the count. Every open action shares
 * the static methodNode, which initState reads to preselect a node.
 */
package com.klg.dratafen.profiler;

import com.klg.jclass.util.swing.JCGridLayout;
import com.klg.dratafen.JPAction;
import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPConsole;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.JPTabbedView;
import com.klg.dratafen.JPUtil;
import com.klg.dratafen.DrataFen;
import com.klg.dratafen.Regexp;
import com.klg.dratafen.SelectedViewListener;
import com.klg.dratafen.Snapshot;
import com.klg.dratafen.SystemInterface;
import com.klg.dratafen.TabLocations;
import com.klg.dratafen.components.FixedSizeLabel;
import com.klg.dratafen.components.JPFlexIniComboBox;
import com.klg.dratafen.components.JPFlowPanel;
import com.klg.dratafen.components.JPLabel;
import com.klg.dratafen.components.JPPanel;
import com.klg.dratafen.components.JPStatusBar;
import com.klg.dratafen.components.JPToolBarButton;
import com.klg.dratafen.profiler.datasource.ProfilerConstants;
import com.klg.dratafen.profiler.table.MethodTableModel;
import com.klg.dratafen.profiler.table.MethodTableNoObjectModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JLabel;

public class JPMethodListBrowser extends JPMethodList implements ItemListener, ActionListener, JPTabbedView {

  public static final String METHOD_LIST_BROWSER_NAME = "MethodList";

  protected Regexp filter = null;
  protected JPFlexIniComboBox filter_fld;
  protected JLabel visibleMethods;
  protected JPFlowPanel toolbar;
  protected JPStatusBar statusBar;

  public JPMethodListBrowser(JPCallGraphModel gModel, JPCallModel model, MethodTableModel mtModel_, String name_) {
    super(gModel, model, mtModel_, name_);
    list.setDefaultSortValues(5, 1);
    // The superclass has already put the table in CENTER, so the status bar goes below it.
    statusBar = new JPStatusBar();
    add(statusBar, BorderLayout.SOUTH);
  }

  /**
   * The constructor does not call this; the open action calls it right after construction. It must
   * run before initState, storeState or actionPerformed, all of which use filter_fld or toolbar.
   */
  protected void createToolbar() {
    add(BorderLayout.NORTH, createToolbarButtons());
  }

  protected JPPanel createToolbarButtons() {
    //data filter
    toolbar = new JPFlowPanel();
    toolbar.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 2));
    toolbar.add(new JPLabel("filterMethods"));
    this.filter = null;
    Rectangle b = SystemInterface.getDesktopBounds();
    // The history is stored under this view's name with "*" as the default entry, so the two
    // window names keep separate filter lists.
    this.filter_fld = new JPFlexIniComboBox(getName(), "filter", "*");
    this.filter_fld.setEditable(true);
    // Sizes follow the desktop: on a 1920-pixel-wide desktop the popup is capped at 640 pixels and
    // the field prefers 320.
    this.filter_fld.setMaxPopupWidth(b.width / 3);
    this.filter_fld.setMaximumRowCount(11);
    this.filter_fld.setPopupEnabled(true);
    this.filter_fld.insert("*");
    this.filter_fld.getTextField().addActionListener(this); //listener
    this.filter_fld.setPreferredSize(new Dimension(b.width / 6, filter_fld.getPreferredSize().height));
    toolbar.add(this.filter_fld);
    //info
    this.visibleMethods = new FixedSizeLabel(" ", 100);
    toolbar.add(this.visibleMethods);

    // Groups the three buttons in their own panel so they stay together in the flow toolbar.
    JCGridLayout gl2 = new JCGridLayout(1, 0, 1, 1);
    JPPanel p = new JPPanel();
    p.setLayout(gl2);

    p.add(JPToolBarButton.create("openGraphAndShowNode"));
    p.add(JPToolBarButton.create("methodDetail"));
    p.add(JPToolBarButton.create("source"));

    toolbar.add(p);
    return toolbar;
  }

  /**
   * Overrides the superclass version, which returns null, so the popup menu's "basedOnPackage" and
   * "basedOnClass" commands can add a filter to this field.
   */
  public JPFlexIniComboBox getFilterFld() {
    return filter_fld;
  }

  /**
   * Compares the rows left after filtering with the model's total, for example "[12 / 340]". Does
   * nothing when the toolbar has not been built.
   */
  public void updateVisibleMethods() {
    if (visibleMethods != null) {
      StringBuffer buffer = new StringBuffer(20);
      buffer.append("[");
      buffer.append(getNumMethods());
      buffer.append(" / ");
      buffer.append(model.getNumMethods());
      buffer.append("]");
      visibleMethods.setText(buffer.toString());
    }
  }

  public void actionPerformed(ActionEvent ae) {
    // Reacts only to Enter in the combo's editor. Non-empty text is added to the history and
    // saved, and filtering is left to the item events. Empty text creates a SELECTED event with ""
    // so itemStateChanged removes the filter.
    if (ae.getSource() == filter_fld.getEditor().getEditorComponent()) {
      String item = filter_fld.getText();

      if (item.length() > 0) {
        if (!JPUtil.checkClearAllFilters(filter_fld, item)) {
          //  we don't want to insert the default filter twice
          filter_fld.insert(item);
        }
        writeIni();
      } else {
        itemStateChanged(new ItemEvent(filter_fld, 0, item, ItemEvent.SELECTED));
      }
    }
  }

  /*
    * Update methods table when the filter is entered.
    */
  public void itemStateChanged(ItemEvent ie) {
    // DESELECTED events are ignored, so each change of selection filters only once.
    if (ie.getStateChange() == ItemEvent.SELECTED) {
      String item = (String) ie.getItem();

      // An empty item gives a null filter, the same value initState sets.
      filter = (item.length() > 0) ? new Regexp(item, false) : null;
      filterMethods(filter);
      updateVisibleMethods();

    }
  }

  public int getTabLocation() {
    return TabLocations.METHOD_LIST_LOCATION;
  }

  public String getViewName() {
    return METHOD_LIST_BROWSER_NAME;
  }

  public String getTabTooltip() {
    return JPResourceManager.getInstance().getString("MethodListTooltip");
  }

  /**
   * Loads the history, selects "*" and clears the text before addItemListener, so these setup
   * changes do not start a filter pass. The table is then reset to no filter.
   */
  public void initState() {
    super.frameOpened();
    filter_fld.readIniValues("MethodList");
    filter_fld.setSelectedItem("*");
    filter_fld.setText("");
    filter_fld.addItemListener(this);

    filter = null;
    tableModel.setFilter(filter);
    updateVisibleMethods();

    // The node comes from the static field shared by the open actions, set through setMethodNode.
    if (OpenAction.methodNode != null) {
      // Select the method node chosen from another window.
      showMethodNode(OpenAction.methodNode);
    }

    // Update the status bar with the encapsulation level of this snapshot
    String s = JPResourceManager.getInstance().getString("EncapsulationLevel");
    // A level other than these three leaves the second status text unchanged.
    switch (model.getProfilerSnapshot().getEncapsulationDetailMinimum()) {
      case ProfilerConstants.ENC_DETAIL_NONE:
        statusBar.setText2(
                s + ' ' + JPResourceManager.getInstance().getString("ShowEncapsulatedNone"));
        break;
      case ProfilerConstants.ENC_DETAIL_GROUPED:
        statusBar.setText2(
                s + ' ' + JPResourceManager.getInstance().getString("ShowEncapsulatedGrouped"));
        break;
      case ProfilerConstants.ENC_DETAIL_FULL:
        statusBar.setText2(
                s + ' ' + JPResourceManager.getInstance().getString("ShowEncapsulatedFull"));
    }
  }

  /**
   * The order matters. frameClosed clears the model and the table, and writeIni(group) uses the
   * table, so the settings are written first. The toolbar buttons are then removed from the action
   * manager.
   */
  public void storeState() {
    super.writeIni(METHOD_LIST_BROWSER_NAME);
    filter_fld.writeIniValues("MethodList");
    frameClosed();
    Component[] components = JPUtil.getChildren(toolbar, AbstractButton.class);
    if (components != null) {
      for (int i = 0; i < components.length; i++) {
        JPApplication.getActionManager().removeComponent((AbstractButton) components[i]);
      }
    }
  }

  public String getTabTitle() {
    return JPResourceManager.getInstance().getTitle("MethodList");
  }

  public Icon getTabIcon() {
    return JPResourceManager.getInstance().getIcon("methodList");
  }

  public boolean isSnapshotView() {
    return true;
  }

  public boolean isRuntimeView() {
    return false;
  }

  /**
   * Registered under "methodList" and enabled only while the current snapshot is a JPCCTSnapshot.
   */
  public static class OpenAction extends GenericOpenAction implements SelectedViewListener {

    public static final String ACTION_NAME = "methodList";

    OpenAction() {
      super(ACTION_NAME);
      JPConsole.prof.getViewManager().addSelectedListener(this);
    }

    public static OpenAction getAction() {
      return (OpenAction) JPApplication.getActionManager().getAction(ACTION_NAME);
    }

    /**
     * Writes the static field that the next initState reads, so the new view opens with this node
     * selected.
     */
    public void setMethodNode(JPCallNode method) {
      methodNode = method;
    }

    public void selectedTabChanged(JPTabbedView selectedTab) {
      Snapshot snapshot = JPConsole.prof.getCurrentSnapshot();
      setEnabled(snapshot != null && snapshot instanceof JPCCTSnapshot);
    }
  }

  /**
   * When the navigator's selected snapshot is not the current one, it switches to it without
   * opening the default windows, then opens the list as usual.
   */
  static class NavigatorOpenSnapshotAction extends GenericOpenAction {
    NavigatorOpenSnapshotAction() {
      super(JPMethodListBrowser.NavigatorOpenAction.ACTION_NAME + "Snapshot");
      setEnabled(true);
    }

    public void actionPerformed(ActionEvent ae) {
      Snapshot current = JPConsole.instance.getCurrentSnapshot(1, false);
      Snapshot selected = DrataFen.app.getSelectedSnapshot();
      if (current != selected) {
        DrataFen.app.getSnapshotHandler().setDoNotOpenDefaultWindows(true);
        DrataFen.app.getProgramRunModel().changeCurrentSnapshot(selected, 0);
      }
      super.actionPerformed(null);
    }
  }

  public static class NavigatorOpenAction extends GenericOpenAction {
    public static final String ACTION_NAME = OpenAction.ACTION_NAME + "Navigator";

    NavigatorOpenAction() {
      super(ACTION_NAME);
    }

    public void actionPerformed(ActionEvent ae) {
      super.actionPerformed(null);
    }
  }

  /**
   * Shared base of the open actions. The methodNode field is static, so every subclass reads and
   * writes the same value.
   */
  public static abstract class GenericOpenAction extends JPAction implements SelectedViewListener {
    protected static JPCallNode methodNode;

    GenericOpenAction(String name) {
      super(name);
      JPConsole.prof.getViewManager().addSelectedListener(this);
    }

    /**
     * Snapshots without object data get MethodTableNoObjectModel and the window name
     * "MethodListNoObject". The cast assumes the current snapshot is a JPCCTSnapshot, which is
     * what selectedTabChanged requires before enabling the action.
     */
    protected JPMethodListBrowser createBrowser() {
      MethodTableModel tempModel;
      String winName;
      if (((JPCCTSnapshot) JPConsole.instance.getCurrentSnapshot(1, false)).hasObjectData()) {
        tempModel = new MethodTableModel(null);
        winName = JPMethodListBrowser.METHOD_LIST_BROWSER_NAME;
      } else {
        tempModel = new MethodTableNoObjectModel(null);
        winName = JPMethodListBrowser.METHOD_LIST_BROWSER_NAME + "NoObject";
      }
      return new JPMethodListBrowser(null, null, tempModel, winName);
    }

    public void actionPerformed(ActionEvent ae) {
      JPCCTSnapshot snap = (JPCCTSnapshot) JPConsole.instance.getCurrentSnapshot(1, false);

      // If the view already exists it is only shown, and no new browser or model is created.
      if (JPConsole.prof.getViewManager().viewExists(JPMethodListBrowser.METHOD_LIST_BROWSER_NAME)) {
        JPConsole.prof.getViewManager().showView(JPMethodListBrowser.METHOD_LIST_BROWSER_NAME);
        JPConsole.instance.setSelectedAnalysisType(1);
        return;
      }

      JPCallModel model = null;
      // With no current snapshot the browser is added with a null model.
      if (snap != null) {
        model = snap.getCallModel();
      }

      // Create a method list from the call stack model
      JPMethodListBrowser window = createBrowser();
      window.createToolbar();
      window.setModel(model, false);

      JPConsole.prof.getViewManager().addView(window);
      JPConsole.instance.setSelectedAnalysisType(1);
    }

    public void selectedTabChanged(JPTabbedView selectedTab) {
      Snapshot currentSnap = JPConsole.prof.getCurrentSnapshot();
      setEnabled(currentSnap != null && currentSnap instanceof JPCCTSnapshot);
    }
  }
}
