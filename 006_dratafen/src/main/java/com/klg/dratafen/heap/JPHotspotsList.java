/*
 * A Swing panel that shows garbage-monitor hotspot data in a table, with editable class and method
 * filter combo boxes and a hotspot-type selector above it. After init() registers for MD_GM_DATA,
 * each data message is stored and handed to the Swing event thread, which refreshes the table
 * through setValues and writes the GC count to the status bar. User choices flow the other way:
 * item events on the combos send sort or filter request messages through the viewer agent, but
 * only while the profiled program is still running. frameOpened runs readIni, which restores the
 * combo histories and only then attaches the filter item listeners; the init flag blocks filter
 * requests during the restore.
 */
package com.klg.dratafen.heap;

import com.klg.dratafen.HeapFilterData;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.JPUtil;
import com.klg.dratafen.DrataFen;
import com.klg.dratafen.RunSettingsMgr;
import com.klg.dratafen.SystemInterface;
import com.klg.dratafen.components.JPFlexIniComboBox;
import com.klg.dratafen.components.JPLabel;
import com.klg.dratafen.components.JPPanel;
import com.klg.dratafen.components.JPStatusBar;
import com.klg.dratafen.connection.JPMessageBroker;
import com.klg.dratafen.connection.JPMessageListener;
import com.klg.dratafen.connection.JPViewerAgent;
import com.klg.dratafen.heap.table.FilterGroupTableModel;
import com.klg.dratafen.heap.table.GarbageMonitorTable;
import com.klg.dratafen.heap.table.GarbageMonitorTableModel;
import com.klg.dratafen.messages.JPMessage;
import com.klg.dratafen.messages.MDGMDataMsg;
import com.klg.dratafen.messages.MDGMFilterReqMsg;
import com.klg.dratafen.messages.MDGMSortReqMsg;
import com.klg.dratafen.table.JPDefaultTablePopupMenu;
import com.klg.dratafen.wizard.Utils;
import com.raldaro.commonui.table.TableScrollPane;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class JPHotspotsList
extends JPPanel
implements JPMessageListener, ActionListener, ItemListener {

  /**
   * Static lock, so every instance shares it; setValues holds it while it reads the selected row,
   * reloads the model and reselects.
   */
  static Object instanceListLock = new Object();
  /**
   * The labels for these keys fill hotspotsTypeCombo in this order, so combo indexes 0, 1 and 2
   * match COUNT_HOTSPOT, SIZE_HOTSPOT and MEMORY_HOTSPOT.
   */
  public static final String[] HOTSPOT_TYPE_KEYS = { "countHotspotsType", "objectSizeHotspotsType", "memoryHotspotsType" };
  public static final int COUNT_HOTSPOT = 0;
  public static final int SIZE_HOTSPOT = 1;
  public static final int MEMORY_HOTSPOT = 2;

  private GarbageMonitorTableModel tableModel;
  private GarbageMonitorTable list;
  private JPFlexIniComboBox filter_fld;
  private JPFlexIniComboBox filter_class;
  private JComboBox hotspotsTypeCombo;
  /**
   * The "no filter" pattern: the default for both combos, the first value of lastFilterMethod and
   * lastFilterClass, and the item used when the user submits empty text.
   */
  private final String all_filter = "*.*.*()";
  private JPStatusBar statusBar;
  /**
   * The last filter names sent to the agent; itemStateChanged compares against them, so selecting
   * the same filter again sends no second request.
   */
  private String lastFilterMethod, lastFilterClass;
  /**
   * True only while readIni restores combo values, so item events raised during the restore send
   * no filter requests.
   */
  private boolean init;
  /**
   * Static, but rebuilt in every constructor from resource labels with a leading space;
   * receiveMessage writes them to the status bar's third field.
   */
  static String status_single_gc = null;
  static String status_multiple_gc_end = null;
  /**
   * The Runnable reads this field when it runs rather than a captured copy, so if two messages
   * arrive before the event thread runs, both queued runs show the newer message.
   */
  private MDGMDataMsg last_message = null;


  public JPHotspotsList(JPStatusBar sb) {
    super("HotspotsList");

    setLayout(new BorderLayout(2, 1));

    statusBar = sb;

    // Starting at all_filter means a first selection of the default pattern sends nothing.
    lastFilterMethod = all_filter;
    lastFilterClass = all_filter;

    status_single_gc =
      new StringBuffer().append(" ").
      append(JPResourceManager.getInstance().
          getLabel("StatusSingleGC")).toString();
    status_multiple_gc_end =
      new StringBuffer().append(" ").
      append(JPResourceManager.getInstance().
          getLabel("StatusMultipleGCEnd")).toString();

    JPPanel filterPanel = new JPPanel();
    filterPanel.setLayout(new GridBagLayout());
    Rectangle desktopBounds = SystemInterface.getDesktopBounds();

    filter_class = new JPFlexIniComboBox(getName(), "filter_class", all_filter);
    filter_class.setEditable(true);
    // The popup may grow to a third of the desktop width, while the field itself is set to a sixth
    // below.
    filter_class.setMaxPopupWidth(desktopBounds.width / 3);
    filter_class.setPopupEnabled(true);
    filter_class.setMaximumRowCount(11);
    filter_class.insert(all_filter);
    // Enter in the editor reaches actionPerformed, which tells the two combos apart by their
    // editor components.
    filter_class.getTextField().addActionListener(this);
    filter_class.setPreferredSize(new Dimension(desktopBounds.width / 6,
                                                filter_class.getPreferredSize().height));

    filter_fld = new JPFlexIniComboBox(getName(), "filter", all_filter);
    filter_fld.setEditable(true);
    filter_fld.setMaxPopupWidth(desktopBounds.width / 3);
    filter_fld.setPopupEnabled(true);
    filter_fld.setMaximumRowCount(11);
    filter_fld.insert(all_filter);
    filter_fld.getTextField().addActionListener(this);
    filter_fld.setPreferredSize(new Dimension(desktopBounds.width / 6,
                                              filter_fld.getPreferredSize().height));

    Utils.add(new JPLabel("showClasses"), filterPanel, 0, 0, 1, 1, GridBagConstraints.NONE, null, 0, 0, GridBagConstraints.WEST);
    Utils.add(filter_class, filterPanel,       1, 0, 1, 1, GridBagConstraints.NONE, null, 0, 0, GridBagConstraints.WEST);
    Utils.add(new JPLabel("showMethods"), filterPanel, 0, 1, 1, 1, GridBagConstraints.NONE, null, 0, 0, GridBagConstraints.WEST);
    Utils.add(filter_fld, filterPanel,         1, 1, 1, 1, GridBagConstraints.NONE, null, 0, 0, GridBagConstraints.WEST);

    tableModel = new GarbageMonitorTableModel();
    list = new GarbageMonitorTable(tableModel);
    // The popup menu reads the outer tableModel and list fields, so it is built after both exist.
    GarbageMonitorTablePopupMenu menu = new GarbageMonitorTablePopupMenu(list);
    list.setPopupMenu(menu);

    String hotspotsTypeLabel = JPResourceManager.getInstance().getLabel("hotspotsType");
    String[] hotspotsTypes = JPResourceManager.getInstance().getLabels(HOTSPOT_TYPE_KEYS);
    

    hotspotsTypeCombo = new JComboBox(hotspotsTypes);
    // The stored run setting is used directly as a combo index, so it must lie between 0 and 2.
    int currentHotspotsType =
        RunSettingsMgr.getInstance().getCurrentSettings().getHeap().getRunHotspotType();

    hotspotsTypeCombo.setSelectedIndex(currentHotspotsType);
    list.setHotspotsType(currentHotspotsType);
    // The listener is added after setSelectedIndex, so the initial selection sends no sort
    // request.
    hotspotsTypeCombo.addItemListener(this);
    
    JPanel hotspotsTypesPanel = new JPanel();
    hotspotsTypesPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
    hotspotsTypesPanel.add(new JLabel(hotspotsTypeLabel));
    hotspotsTypesPanel.add(hotspotsTypeCombo);

    JPanel topPanel = new JPanel();
    topPanel.setLayout(new BorderLayout(20, 5));
    topPanel.add(filterPanel, BorderLayout.WEST);
    topPanel.add(hotspotsTypesPanel, BorderLayout.CENTER);
    
    TableScrollPane scp = new TableScrollPane();
    scp.setViewportView(list);
    // Right-clicks on the empty scroll-pane area below the rows also open the table popup.
    scp.addMouseListener(list.getTablePopupMouseListener());

    add(scp, BorderLayout.CENTER);
    add(topPanel, BorderLayout.NORTH);
    setBackground(topPanel.getBackground());
  }

  public void frameOpened() {
    super.frameOpened();
    // Persisted filter histories and table settings are restored each time the frame opens.
    readIni();
  }

  public void frameClosed() {
    super.frameClosed();
    list.releasePopupMenu();
  }

  public void shutdown() {
    // The null check lets shutdown run even when no broker exists; init makes no such check.
    JPMessageBroker mb = DrataFen.getMessageBroker();
    if (mb != null) {
      mb.removeListener(this, JPMessage.MD_GM_DATA);
    }
  }

  public void init() {
    JPMessageBroker mb = DrataFen.getMessageBroker();
    // Only MD_GM_DATA messages are routed to receiveMessage.
    mb.addListener(this, JPMessage.MD_GM_DATA);
  }

  public void programRunFinished() {
    // After the run ends, changes could no longer be sent, because itemStateChanged drops them, so
    // the controls are disabled.
    filter_fld.setEnabled(false);
    filter_class.setEnabled(false);
    hotspotsTypeCombo.setEnabled(false);
    list.enablePopupFilterItems(false);
  }

  /**
   * Table and status-bar updates are moved to the Swing event thread with invokeLater; the method
   * returns true for every message, whether or not it is an MDGMDataMsg.
   */
  public boolean receiveMessage(JPMessage msg) {
      if (msg instanceof MDGMDataMsg) {
          last_message = (MDGMDataMsg)msg;

          SwingUtilities.invokeLater(new Runnable() {
              public void run() {
                  setValues(last_message);
                  try {
                      // With nbr_gc 1 the bar shows the single-GC label; with nbr_gc 5 it shows "
                      // 5" followed by the end label, which has its own leading space.
                      if (last_message.nbr_gc == 1L) {
                          statusBar.setText3(status_single_gc);
                      } else {
                          statusBar.setText3(new StringBuffer().
                                  append(" ").append(last_message.nbr_gc).
                                  append(status_multiple_gc_end).toString());
                      }
                  } catch (NullPointerException xc1) {
                      // ignored
                  }
              }
          });
      }
      return true;
  }
  public void writeIni() {
    // Saves the table settings and both combos' item histories under this panel's name.
    list.writeIni();
    filter_fld.writeIniValues(getName());
    filter_class.writeIniValues(getName());
  }

  public void readIni() {
    init = true;
    list.readIni();
    filter_fld.readIniValues(getName());
    // After the history is loaded, both combos show all_filter whatever text was stored.
    filter_fld.setText(all_filter);
    filter_fld.setSelectedItem(all_filter);
    filter_class.readIniValues(getName());
    filter_class.setText(all_filter);
    filter_class.setSelectedItem(all_filter);
    // The listeners are attached only after the selected items are set.
    filter_class.addItemListener(this);
    filter_fld.addItemListener(this);
    init = false;
  }

  public void itemStateChanged(ItemEvent evt) {
    // Only SELECTED events act; a selection change also fires a DESELECTED event, which is ignored
    // here.
    if (evt.getStateChange() == ItemEvent.SELECTED) {
      JPViewerAgent vm = DrataFen.app.getViewerAgent();
      // Nothing is sent when there is no agent or the program has finished.
      if (vm != null && !vm.isProgramFinished()) {
          if (evt.getSource() == hotspotsTypeCombo) {
              // Maps the combo index to a type code; any index other than 1 or 2, including -1 for
              // no selection, sends COUNT_HOTSPOT.
              int hotspotsTypeCodeToSend = JPHotspotsList.COUNT_HOTSPOT;
              int currentlySelectedType = hotspotsTypeCombo.getSelectedIndex();
              if (currentlySelectedType == 1) {
                  hotspotsTypeCodeToSend = JPHotspotsList.SIZE_HOTSPOT;
              } else if (currentlySelectedType == 2) {
                  hotspotsTypeCodeToSend = JPHotspotsList.MEMORY_HOTSPOT;
              }
              // The table records the type locally as well as the agent receiving the sort
              // request.
              list.setHotspotsType(hotspotsTypeCodeToSend);
              vm.send(new MDGMSortReqMsg(hotspotsTypeCodeToSend));
          }else {
              if (init) {
                  return;
              }

              // An empty item is ignored before it reaches convertFilter.
              String filter = (String) evt.getItem();
              if (filter.length() == 0) {
                  return;
              }
              // The raw text is normalized through convertFilter and the HeapFilterData name is
              // used; if that name is empty, nothing is sent.
              filter = ((HeapFilterData)
                  FilterGroupTableModel.convertFilter(filter)).getName();
              if (filter.length() > 0) {
                  if (evt.getSource() == filter_fld) {
                      // Reselecting the filter already in force sends nothing.
                      if (filter.equals(lastFilterMethod)) {
                          return;
                      }
                      lastFilterMethod = filter;
                      vm.send(new MDGMFilterReqMsg(filter, MDGMFilterReqMsg.ALLOCATING_METHOD_FILTER));
                      tableModel.setFilterMethodsValue(filter);
                  } else {
                      if (filter.equals(lastFilterClass)) {
                          return;
                      }
                      lastFilterClass = filter;
                      vm.send(new MDGMFilterReqMsg(filter, MDGMFilterReqMsg.CLASS_FILTER));
                      tableModel.setFilterClassesValue(filter);
                  }
              }
          }
      }
    }
  }

  /**
   * Enter in a combo editor: for non-empty text, unless checkClearAllFilters handles it, the
   * normalized name joins the history and the whole panel state is saved; for empty text, a
   * SELECTED event for all_filter is made, so the filter returns to "no filter", still subject to
   * the init and last-filter checks.
   */
  public void actionPerformed(ActionEvent event) {
    if (event.getSource() == filter_fld.getEditor().getEditorComponent()) {
      String s = filter_fld.getText();
      if (s.length() > 0) {
        if (!JPUtil.checkClearAllFilters(filter_fld, s)) {
          HeapFilterData hfd =
            (HeapFilterData) FilterGroupTableModel.convertFilter(s);
          filter_fld.insert(hfd.getName());
        }
        writeIni();
      } else {
        itemStateChanged(new ItemEvent(filter_fld, 0,
                                       all_filter, ItemEvent.SELECTED));
      }
    } else if (event.getSource()
               == filter_class.getEditor().getEditorComponent()) {
      String s = filter_class.getText();
      if (s.length() > 0) {
        if (!JPUtil.checkClearAllFilters(filter_class, s)) {
          HeapFilterData hfd =
            (HeapFilterData) FilterGroupTableModel.convertFilter(s);
          filter_class.insert(hfd.getName());
        }
        writeIni();
      } else {
        itemStateChanged(new ItemEvent(filter_class, 0,
                                       all_filter, ItemEvent.SELECTED));
      }
    }
  }

  public void clearGarbageMonitorTable() {
      // Empties the table; the filter controls keep their values.
      list.clearTable();
  }

  public void resetGarbageMonitorUI(boolean reset) {
      // Passing true re-enables the controls that programRunFinished disables; passing false
      // disables them.
      filter_fld.setEnabled(reset);
      filter_class.setEnabled(reset);
      hotspotsTypeCombo.setEnabled(reset);
      list.enablePopupFilterItems(reset);
  }

  public void setValues(MDGMDataMsg msg) {

    synchronized(instanceListLock) {
        // The selection is kept by row index, not by row content, so after a refresh the same
        // index may hold a different entry; for example, row 3 stays selected if the model still
        // has at least 4 rows.
        int i = list.getSelectedRow();
        tableModel.setGCList(msg);

        if (i < tableModel.getRowCount()) {
            list.selectRow(i);
            list.scrollRowToView(i);
        }
    }

  }

  //-------------- Garbage Monitor Table Popup Menu -------------------

  public class GarbageMonitorTablePopupMenu
      extends JPDefaultTablePopupMenu {
      public GarbageMonitorTablePopupMenu(GarbageMonitorTable table) {
          super(table);
      }


      /**
       * Adds table specific menu items to the popup menu.
       */
      public void addTableSpecificPopupItems() {
          // A separator is added only when the base class has already added items.
          if (super.getComponentCount() > 0) {
              addSeparator();
          }
          // The filter commands in this submenu are handled below as filterOnMethod, filterOnClass
          // and filterOnPackage.
          addMenu("hotspotsListFilterSwitchTo");
          addMenu("SaveTable");
      }

      public void actionPerformed(ActionEvent event) {
          // Filter commands act only when the table has rows and one is selected; otherwise, and
          // for other commands, the base class handles the event.
          if (tableModel.getRowCount() > 0 && list.getSelectedRow() != -1) {
              String cmd = event.getActionCommand();
              int idx = list.getSelectedRow();
              String location = tableModel.getLocationString(idx);
              if (cmd.equals("filterOnMethod")) {
                  // All three filter commands feed filter_fld, and selecting the new item fires
                  // itemStateChanged, which sends the request.
                  filter_fld.addItem(location);
                  filter_fld.setSelectedItem(location);
              } else if (cmd.equals("filterOnClass")) {
                  // take part of location up to last dot
                  String temp_filter = location.substring(0, location.lastIndexOf('.'));
                  temp_filter = new StringBuffer().append(temp_filter).append(".*()").toString();
                  filter_fld.addItem(temp_filter);
                  filter_fld.setSelectedItem(temp_filter);
              } else if (cmd.equals("filterOnPackage")) {
                  // take part of location up to second to last dot
                  int packageEnd = location.lastIndexOf('.', location.lastIndexOf('.') - 1);
                  if (packageEnd >= 0) {
                      String temp_filter = location.substring(0, packageEnd);
                      temp_filter = new StringBuffer().append(temp_filter).append(".*.*()").toString();
                      filter_fld.addItem(temp_filter);
                      filter_fld.setSelectedItem(temp_filter);
                  }
              } else {
                  super.actionPerformed(event);
              }
          } else {
              super.actionPerformed(event);
          }
      }


  }

}
