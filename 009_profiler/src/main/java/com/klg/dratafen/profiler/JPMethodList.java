package com.klg.dratafen.profiler;

import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.JPSourceView;
import com.klg.dratafen.Regexp;
import com.klg.dratafen.components.JPFlexIniComboBox;
import com.klg.dratafen.components.JPPanel;
import com.klg.dratafen.profheap.BaseModel;
import com.klg.dratafen.profiler.datasource.ProfilerConstants;
import com.klg.dratafen.profiler.table.MethodTable;
import com.klg.dratafen.profiler.table.MethodTableModel;
import com.klg.dratafen.table.JPDefaultTablePopupMenu;
import com.raldaro.commonui.table.TableScrollPane;
import com.raldaro.commonui.table.TableSupport;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Vector;

/**
 * Panel that lists the methods of one JPCallModel in a MethodTable. It listens to at most one
 * model at a time and ignores events from any other.
 */
public class JPMethodList extends JPPanel implements JPCallModel.Listener, JPSourceView.SourceActionListener {
  protected JPCallModel model;
  protected MethodTable list;

  protected MethodTableModel tableModel;
  protected JPCallGraphModel graphModel;

  /**
   * Passes a null graph model and a null call model, so no listener is registered until setModel
   * is given a model.
   */
  public JPMethodList() {
    this(null, null, "MethodList");
  }

  /**
   * The caller's table model is used as given. Only this constructor names the table, which the
   * table's own ini handling can use.
   */
  public JPMethodList(JPCallGraphModel graphModel, JPCallModel model, MethodTableModel mtModel, String name) {
    super(name);
    setLayout(new BorderLayout());
    this.tableModel = mtModel;
    this.list = new MethodTable(mtModel);
    list.setTableName(name);
    initUI(graphModel, model);
  }

  public JPMethodList(JPCallGraphModel graphModel, JPCallModel model, String name) {
    super(name);
    setLayout(new BorderLayout());
    this.tableModel = new MethodTableModel(model);
    this.list = new MethodTable(tableModel);
    initUI(graphModel, model);
  }

  /**
   * The base panel returns null. The popup's basedOnPackage and basedOnClass commands write into
   * whatever a subclass returns here.
   */
  public JPFlexIniComboBox getFilterFld() {
    return null;
  }

  /**
   * Leaves list null. Of the methods here, only enableSource checks for that afterwards.
   */
  public void releaseReferences() {
    list.releasePopupMenu();
    list = null;
  }

  private void initUI(JPCallGraphModel graphModel, JPCallModel model) {
    // MethodTablePopupMenu wraps list, so the table must exist before this call.
    JPDefaultTablePopupMenu pmenu = createPopupMenu();
    list.setPopupMenu(pmenu);
    TableScrollPane tsp = new TableScrollPane();
    tsp.setViewportView(list);
    // Clicks on the scroll pane outside the rows also reach the table's popup listener.
    tsp.addMouseListener(list.getTablePopupMouseListener());
    this.add(tsp, BorderLayout.CENTER);

    // Because this.model starts null, a non-null model is registered and pushed to the table
    // model. A null model does nothing.
    setModel(model, false);

    setGraphModel(graphModel);
  }

  protected JPDefaultTablePopupMenu createPopupMenu() {
    return new MethodTablePopupMenu(list);
  }

  // sets table to show this node
  public void showMethodNode(JPCallNode cn) {
    list.selectItem(cn, true);
  }

  // shows node source code
  public void showSource() {
    list.showSource();
  }

  public boolean enableSource() {
    return list == null ? false : list.enableSource();
  }

  public void readIni() {
    readIni(getName());
  }

  public void readIni(String group) {
  }

  /**
   * The panel's own ini is read first, then the table's.
   */
  public void frameOpened() {
    super.frameOpened();
    readIni();
    list.readIni();
  }

  /**
   * Order matters: detach from the model, save the ini while list still exists, then release the
   * popup and drop list.
   */
  public void frameClosed() {
    super.frameClosed();
    if (model != null) {
      model.removeListener(this);
    }
    setModel(null);
    writeIni();
    list.releasePopupMenu();
    list = null;
  }

  public int getNumMethods() {
    return list.getModel().getRowCount();
  }

  public void setGraphModel(JPCallGraphModel graphModel) {
    this.graphModel = graphModel;
    if (graphModel == null) {
      return;
    }
  }

  /**
   * Replace the CallModel currently being used, by this <code>method list</code>.
   *
   * @param model the new CallModel
   */
  public void setModel(JPCallModel model) {
    setModel(model, true);
  }

  /**
   * Does nothing when the same model is passed again. The old listener is removed before the new
   * one is added, so at most one model is ever listened to.
   */
  public void setModel(JPCallModel model, boolean redraw) {
    if (this.model != model) {
      // Remove this <code>method list</code> as a listener of the previous model.
      if (this.model != null) {
        this.model.removeListener(this);
      }

      // Add this <code>method list</code> as a listener of the new model.
      if (model != null) {
        model.addListener(this);
      }

      this.model = model;
      modelChanged(model, redraw);
    }
  }

  public void modelChanged(BaseModel model_) {
    modelChanged(model_, true);
  }

  protected void modelChanged(BaseModel model_, boolean reset) {
    JPCallModel model = (JPCallModel) model_;
    if (this.model != model) {
      // Ignore notifications from a model this list no longer uses.
      return;
    }

    // Notify the table model that the data has changed.
    tableModel.setModel(model);
  }

  /**
   * Returns true if any rows in the table are selected.
   *
   * @return true if any rows in the table are selected, false otherwise
   */
  protected boolean isRowSelected() {
    if (list.getSelectedRow() != -1) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Only this overload refreshes the table. The other visibilityChanged overloads only check which
   * model sent the event.
   */
  public void visibilityChanged(BaseModel model_, Vector nodes) {
    JPCallModel model = (JPCallModel) model_;
    if (this.model != model) {
      // Ignore notifications from a model this list no longer uses.
      return;
    }
    list.refresh();
  }

  public void visibilityChanged(BaseModel model_, java.util.Vector nodes, boolean isVisible) {
    JPCallModel model = (JPCallModel) model_;
    if (this.model != model) {
      // Ignore notifications from a model this list no longer uses.
      return;
    }
  }

  public void visibilityChanged(BaseModel model_, Vector nodes1, Vector nodes2) {
    JPCallModel model = (JPCallModel) model_;
    if (this.model != model) {
      // Ignore notifications from a model this list no longer uses.
      return;
    }
  }

  public void writeIni() {
    writeIni(getName());
  }

  public void writeIni(String group) {
    list.writeIni();
  }

  /**
   * Filter the data.
   */
  public void filterMethods(Regexp pattern) {
    tableModel.setFilter(pattern);
    dataFilterChanged();
  }

  /**
   * The wait cursor is reset in finally, so an exception does not leave it on.
   */
  public void dataFilterChanged() {

    try {
      JPApplication.appl.setWaitCursor(true);
      // Update the table model
      tableModel.setFilteredData();
      // The selection is captured before sorting, because sorting moves rows.
      Vector selected = getSelectedNodes();
      list.restoreSortOrder();
      list.sort();
      setSelectedNodes(selected);
    } finally {
      JPApplication.appl.setWaitCursor(false);
    }
  }

  // Keeps the original selected node(s).
  Vector getSelectedNodes() {
    if (graphModel != null) {
      // The graph selection is cloned, so later changes to the graph's selection do not alter the
      // saved nodes.
      return (Vector) graphModel.getSelectedNodes().clone();
    } else {
      // Without a graph model, only the lead selected row is kept. Null is returned when nothing
      // is selected.
      if (list.getSelectedRow() != -1) {
        Vector vtr = new Vector();
        vtr.add(tableModel.getDataObjectAt(list.getSelectedRow()));
        return vtr;
      } else {
        return null;
      }
    }
  }

  void setSelectedNodes(Vector selected_nodes) {
    // Null or empty input is a no-op. Only the first node is restored. Its model row is mapped to
    // its sorted view row.
    if (selected_nodes == null || selected_nodes.size() == 0) {
      return;
    }
    int newRowNum = TableSupport.getSortedRow(list, tableModel.getRow(selected_nodes.get(0)));
    // Select the row and make sure it is still in view.
    list.selectRow(newRowNum);
    list.scrollRowToView(newRowNum);
  }

  public class MethodTablePopupMenu extends JPDefaultTablePopupMenu {
    public MethodTablePopupMenu(MethodTable aTable) {
      super(aTable);
    }

    public void addTableSpecificPopupItems() {
      // A separator is added only when the base menu already has items.
      if (getComponentCount() > 0) {
        addSeparator();
      }
      // The resource holds a comma-separated list of item names.
      String[] menuItems = JPResourceManager.getInstance().getPopup("MethodListSwitchTo").split(",");
      addItems(menuItems);
      addMenu("setFilterBasedOn");
      addMenu("SaveTable");
    }

    // Figures out which rows are selected and then disables popup menu items
    // that will not be needed for this row during this move over the row.
    public void show(Component comp, int x, int y) {
      // setFilterBasedOn is disabled when the table is empty or the node under the popup row has
      // type 3 or 2.
      boolean inactive = false;

      // get selected class
      if (mTable.getRowCount() < 1) {
        inactive = true;
      } else {
        // row is the popup's view row and is mapped back to the model row.
        int methodRow = TableSupport.getUnsortedRow(list, row);
        int nodeType = ((JPCallNode) list.getTableModel().getDataObjectAt(methodRow)).getNodeType();
        if (nodeType == ProfilerConstants.ROOT_NODE_TYPE || nodeType == ProfilerConstants.THREAD_NODE_TYPE) {
          inactive = true;
        }
      }

      // The item is looked up by its localized label and may be absent.
      if (getItem(JPResourceManager.getInstance().getLabel("setFilterBasedOn")) != null) {
        getItem(JPResourceManager.getInstance().getLabel("setFilterBasedOn")).setEnabled(!inactive);
      }
      super.show(comp, x, y);
    }

    public void actionPerformed(ActionEvent ae) {
      String command = ae.getActionCommand();
      // Nothing runs without a selection, but the node acted on comes from the popup's row.
      int minrow = list.getSelectedRow();
      
      if (minrow < 0) {
        return;
      }
      
      int methodRow = TableSupport.getUnsortedRow(list, row);
      JPCallNode node = (JPCallNode) list.getTableModel().getDataObjectAt(methodRow);
      if (command.equals("callGraph")) {
        showMethodNode(node);
      } else if (command.equals("makeRoot")) {
        model.makeRoot(node, graphModel);
      } else if (command.equals("basedOnPackage")) {
        String pkg = node.getMethod().getClazz().getPackage();
        // Package "a.b" gives the filter "a.b.*.*()". A class name "C" gives "C.*()".
        String newFilter = pkg + ".*.*()";
        getFilterFld().addItem(newFilter);
        getFilterFld().setSelectedItem(newFilter);

      } else if (command.equals("basedOnClass")) {
        String className = node.getMethod().getClazz().getName();
        String newFilter = className + ".*()";
        getFilterFld().addItem(newFilter);
        getFilterFld().setSelectedItem(newFilter);
      } else {
        super.actionPerformed(ae);
      }
    }
  }

}
