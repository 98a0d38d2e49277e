/*
 * Builds the profiler's report dialog, which holds a filter pattern, a top-N limit with a sort
 * column, a report type and a choice of methods or difference tables. The constructor builds the
 * widgets and finishes by calling readIniValues, which restores saved choices into them.
 * actionPerformed keeps the Apply and OK buttons in step with the table checkboxes. createReport
 * turns the widget state into sort and table settings and calls Report.generateReport, pulling
 * base and other snapshots from the snapshot diff browser view when a difference table is wanted.
 * writeIniValues stores the same choices under INI_SECTION.
 */
package com.klg.dratafen.profiler;

import com.klg.dratafen.JPConsole;
import com.klg.dratafen.JPIniFileManager;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.Snapshot;
import com.klg.dratafen.SystemInterface;
import com.klg.dratafen.components.JPCheckbox;
import com.klg.dratafen.components.JPCheckboxGroup;
import com.klg.dratafen.components.JPFlexIniComboBox;
import com.klg.dratafen.components.JPGroupBox;
import com.klg.dratafen.components.JPPanel;
import com.klg.dratafen.report.ReportDialog;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

public class ReportUI extends Report {
  /**
   * The sort buttons and the filter, top-N and type widgets are static, so each new
   * ProfilerReportDialog replaces them, and createReport and the ini methods always work on the
   * widgets of the most recently built dialog.
   */
  private static JRadioButton methodTimeButton;
  private static JRadioButton cumulativeTimeButton;
  private static JRadioButton methodCallsButton;
  private static JRadioButton numExceptionExitsButton;
  static JPFlexIniComboBox filter_fld;
  static JPFlexIniComboBox topN_fld;
  static JPCheckboxGroup type_group;

  public static class ProfilerReportDialog extends ReportDialog {
    private JPCheckbox methodsBox;
    private JPCheckbox differenceBox;

    public ProfilerReportDialog() {
      super("ProfilerReportDialogName", false);

      setHelpString("perfReport");

      new Report();

      Rectangle r = SystemInterface.getDesktopBounds();

      JPGroupBox filter = null;
      // The filter is an editable history combo that defaults to "*". Its field takes a sixth of
      // the desktop width and its popup at most a third, so a 1920-pixel desktop gives a 320-pixel
      // field and a popup of up to 640 pixels.
      filter_fld = new JPFlexIniComboBox(getName(), "PerfREPORTfilter", "*");
      filter_fld.setEditable(true);
      filter_fld.setMaxPopupWidth(r.width / 3);
      filter_fld.setMaximumRowCount(11);
      filter_fld.setPopupEnabled(true);
      filter_fld.insert("*");
      filter_fld.setPreferredSize(new Dimension(r.width / 6, filter_fld
          .getPreferredSize().height));

      filter = new JPGroupBox(null, "PerfREPORTfilter");

      filter.setLayout(new FlowLayout(FlowLayout.LEFT));
      filter.add(filter_fld);

      lowerPanel.add(filter);

      /***** report content and type *****/
      {
        JPPanel filler = new JPPanel();
        filler.setBorder(new TitledBorder(JPResourceManager.getInstance()
            .getLabel("REPORTTableChoice")));
        filler.setLayout(new GridLayout(0, 1));
        methodsBox = new JPCheckbox("REPORTMethodsChoice");
        filler.add(methodsBox);
        differenceBox = new JPCheckbox("REPORTDiffChoice");
        filler.add(differenceBox);
        // The dialog listens to both table checkboxes so that actionPerformed can update Apply and
        // OK whenever one is toggled.
        methodsBox.addActionListener(this);
        differenceBox.addActionListener(this);

        JPanel checkpanel = new JPanel();
        checkpanel.setLayout(new GridLayout(1, 0));
        checkpanel.add(filler);

        type_group = new JPCheckboxGroup("REPORTtype", Report.type_labels,
            Report.type_values, true);
        // The report type starts at ReportDetailed, and readIniValues may later replace it with a
        // saved value.
        type_group.setValue(ReportDetailed);

        checkpanel.add(type_group);
        lowerPanel.add(checkpanel);
      }

      JPPanel topN_grp = new JPPanel();
      topN_grp.setLayout(new FlowLayout(FlowLayout.LEFT));

      /***** report limit *****/
      topN_fld = new JPFlexIniComboBox(getName(), "REPORTtopN", "10");
      topN_fld.setEditable(true);
      topN_fld.setMaxPopupWidth(r.width / 3);
      topN_fld.setMaximumRowCount(11);
      topN_fld.setPopupEnabled(true);
      // Inserting "*", "30", "20" and "10" seeds the top-N history list that sits next to the
      // saved default of "10".
      topN_fld.insert("*");
      topN_fld.insert("30");
      topN_fld.insert("20");
      topN_fld.insert("10");
      topN_fld.setPreferredSize(new Dimension(r.width / 6, topN_fld
          .getPreferredSize().height));

      /***** sort order radio buttons *****/
      JPPanel r1_grp = new JPPanel();
      // The grid has two columns and buttons fill it row by row, so method time and method calls
      // form the first row and cumulative time and exception exits form the second.
      r1_grp.setLayout(new GridLayout(0, 2));
      methodTimeButton = new JRadioButton(JPResourceManager.getInstance()
          .getString("REPORTSortMethodTime"));
      cumulativeTimeButton = new JRadioButton(JPResourceManager.getInstance()
          .getString("REPORTSortCumulativeTime"));
      methodCallsButton = new JRadioButton(JPResourceManager.getInstance()
          .getString("REPORTSortMethodCalls"));
      numExceptionExitsButton = new JRadioButton(JPResourceManager.getInstance()
          .getString("REPORTSortNumExceptionExits"));

      // and add all to the button group so that only one will be selected
      ButtonGroup bgroup = new ButtonGroup();
      bgroup.add(methodTimeButton);
      bgroup.add(cumulativeTimeButton);
      bgroup.add(methodCallsButton);
      bgroup.add(numExceptionExitsButton);

      r1_grp.add(methodTimeButton);
      r1_grp.add(methodCallsButton);
      r1_grp.add(cumulativeTimeButton);
      r1_grp.add(numExceptionExitsButton);

      /***** top N group box *****/
      JPGroupBox topNN = new JPGroupBox(null, "REPORTtopN");
      topNN.setLayout(new FlowLayout(FlowLayout.LEFT));
      topNN.add(topN_fld);
      topNN.add(r1_grp);
      lowerPanel.add(topNN);

      // This must run last, because it writes saved values into widgets that only exist once the
      // code above has built them.
      readIniValues();
    }

    public void actionPerformed(ActionEvent src) {
      // Apply is enabled whenever a table is chosen, while OK also needs a non-empty output file
      // name. With no table chosen, both are disabled before the event goes to the base dialog.
      if (methodsBox.isSelected() || differenceBox.isSelected()) {
        applyButton.setEnabled(true);
        okButton.setEnabled(output_file.getText().length() > 0);
      } else {
        applyButton.setEnabled(false);
        okButton.setEnabled(false);
      }

      super.actionPerformed(src);
    }

    /**
     * Left empty, because this dialog restores its state through readIniValues, which the
     * constructor calls.
     */
    protected void loadPrefs() {

    }

    protected boolean createReport(Snapshot snapshot, String filename,
        int format, String name, String mainClass) {

      String ts = topN_fld.getText();

      int topN;
      // A numeric top-N value is kept and added to the history if it is new. Text that does not
      // parse falls back to Report.DEFAULT_TOP_COUNT. For example, "25" gives 25 and "abc" gives
      // the default.
      try {
        topN = Integer.parseInt(ts);
        if (topN_fld.getItem(ts) == -1) {
          topN_fld.insert(ts);
        }
      } catch (NumberFormatException nfx) {
        topN = Report.DEFAULT_TOP_COUNT;
      }

      // "*" fails to parse first and is then turned into 0 here, so the value passed to
      // generateReport for "*" is 0.
      if (ts.compareTo("*") == 0) {
        topN = 0;
      }

      // When the output file can't be opened, the method returns false before the filter history
      // or the sort state is touched, though a new top-N entry has already been added above.
      if (openOutputFile(filename, format, true) == false) {
        return false;
      }

      String filter = filter_fld.getText();
      if (filter_fld.getItem(filter) == -1) {
        filter_fld.insert(filter);
      }

      // The checks run in the order cumulative, calls, method time. If no button is selected,
      // exception exits are used, the same rule that writeIniValues follows.
      if (cumulativeTimeButton.isSelected()) {
        topSortColumn = SORT_CUMULATIVE_TIME;
      } else if (methodCallsButton.isSelected()) {
        topSortColumn = SORT_METHOD_CALLS;
      } else if (methodTimeButton.isSelected()) {
        topSortColumn = SORT_METHOD_TIME;
      } else {
        topSortColumn = SORT_NUM_EXCEPTION_EXITS;
      }
      methodsTable = methodsBox.isSelected();
      // A difference table counts only while its checkbox is enabled, and readIniValues disables
      // that checkbox when no snapshot diff browser view exists.
      differenceTable = differenceBox.isSelected() && differenceBox.isEnabled();

      JPCCTSnapshot baseSnapshot = null;
      JPCCTSnapshot diffSnapshot = null;
      if (differenceTable) {
        // The diff browser view supplies both the base snapshot and the other snapshot. Without a
        // difference table, both stay null when passed to generateReport.
        JPSnapshotDiffBrowser snapshotDiffBrowser = (JPSnapshotDiffBrowser) JPConsole.prof
            .getViewManager().getView(JPSnapshotDiffBrowser.SNAPSHOT_DIFF_BROWSER_NAME);
        diffSnapshot = snapshotDiffBrowser.getOtherSnapshot();
        baseSnapshot = snapshotDiffBrowser.getBaseSnapshot();
      }

      return Report.generateReport(format, filename, false,
          (JPCCTSnapshot) snapshot, baseSnapshot, diffSnapshot, filter, topN,
          type_group.getValue());

    }

    protected void readIniValues() {
      filter_fld.readIniValues(INI_SECTION);

      topN_fld.readIniValues(INI_SECTION);

      type_group.readIniValues(INI_SECTION);

      methodsBox.readIniValue(INI_SECTION);
      differenceBox.readIniValue(INI_SECTION);
      if (!JPConsole.prof.getViewManager().viewExists(JPSnapshotDiffBrowser.SNAPSHOT_DIFF_BROWSER_NAME)) {
        // The difference option is turned off when no diff browser view is open, because
        // createReport would need that view to fetch the two snapshots.
        differenceBox.setEnabled(false);
      }
      // This guarantees that at least one usable table is chosen: if neither methods nor an
      // enabled difference box is selected, methods is selected.
      if (!(methodsBox.isSelected() || (differenceBox.isSelected() && differenceBox
          .isEnabled()))) {
        methodsBox.setSelected(true);
      }

      // The saved sort column defaults to SORT_METHOD_TIME. Each button is selected only if it
      // matches, so an unknown stored value leaves none selected.
      int idx = JPIniFileManager.getInstance().getIniInt(INI_SECTION,
          "profilerSortColumn", SORT_METHOD_TIME);
      methodTimeButton.setSelected(idx == SORT_METHOD_TIME);
      cumulativeTimeButton.setSelected(idx == SORT_CUMULATIVE_TIME);
      methodCallsButton.setSelected(idx == SORT_METHOD_CALLS);
      numExceptionExitsButton.setSelected(idx == SORT_NUM_EXCEPTION_EXITS);

    }

    protected void writeIniValues() {
      filter_fld.writeIniValues(INI_SECTION);

      topN_fld.writeIniValues(INI_SECTION);

      type_group.writeIniValues(INI_SECTION);

      methodsBox.writeIniValue(INI_SECTION);
      differenceBox.writeIniValue(INI_SECTION);
      int sortColumnValue;
      // This uses the same order and fallback as createReport, so the value written here restores
      // the same button when readIniValues reads it back.
      if (cumulativeTimeButton.isSelected())
        sortColumnValue = SORT_CUMULATIVE_TIME;
      else if (methodCallsButton.isSelected())
        sortColumnValue = SORT_METHOD_CALLS;
      else if (methodTimeButton.isSelected())
        sortColumnValue = SORT_METHOD_TIME;
      else
        sortColumnValue = SORT_NUM_EXCEPTION_EXITS;
      JPIniFileManager.getInstance().setIniValue(INI_SECTION,
          "profilerSortColumn", sortColumnValue);
    }
  }

}
