/*
 * Shows a class's source file as a table, one row per line, for the current coverage snapshot, and
 * marks it with hit/missed line and condition colours. The constructor reads the source through
 * readSourceFile, links each row to the method node that owns it via loadClassData, and fills the
 * method combo. setStripe then walks every row through addStripe and getColor to build the stripe
 * beside the table. Table selection, the combo and the two show-data checkboxes keep each other,
 * the stripe and the condition drill-down in step. settingsChanged rebuilds the stripe when
 * colours or display options change, and the nested actions open the view or step between striped
 * rows.
 */
package com.klg.dratafen.coverage;

import com.klg.dratafen.CachedFile;
import com.klg.dratafen.JPAction;
import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPClass;
import com.klg.dratafen.JPConsole;
import com.klg.dratafen.JPMethod;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.JPSourceFile;
import com.klg.dratafen.JPSourceView;
import com.klg.dratafen.JPTabbedView;
import com.klg.dratafen.JPUtil;
import com.klg.dratafen.Snapshot;
import com.klg.dratafen.TabLocations;
import com.klg.dratafen.components.JPCheckbox;
import com.klg.dratafen.components.JPComboBox;
import com.klg.dratafen.components.JPLabel;
import com.klg.dratafen.components.JPPanel;
import com.klg.dratafen.components.JPStatusBar;
import com.klg.dratafen.components.JPToolBarButton;
import com.klg.dratafen.components.StripeItem;
import com.klg.dratafen.coverage.options.CoverageDisplayDataOptions;
import com.klg.dratafen.coverage.table.SourceNoConditionTableModel;
import com.klg.dratafen.coverage.table.SourceTable;
import com.klg.dratafen.coverage.table.SourceTableModel;
import com.klg.dratafen.coverage.table.SourceWithConditionTableModel;
import com.klg.dratafen.options.CombinedColourOptions;
import com.klg.dratafen.options.CombinedDisplayDataOptions;
import com.klg.dratafen.options.CombinedOptions;
import com.raldaro.commonui.settings.SettingsEvent;
import com.raldaro.commonui.settings.SettingsListener;
import com.raldaro.commonui.table.TableScrollPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.ItemSelectable;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Displays source code in the snapshot
 *
 */
public class CoverageSourceView extends JPSourceView
      implements ItemListener, CoverageConstants,
      SettingsListener, JPTabbedView {

   /** The width of the scrollbar */
   public static final int SB_SIZE = 16;

   /**
    * Class whose source is shown; setClass sets it, and getViewName and getTabTitle read it.
    */
   JPClass clazz;
   /**
    * Table of source rows; storeState sets it to null, so nothing that touches it may run after
    * storeState.
    */
   SourceTable line_list;
   /**
    * Lists method short names, one entry per element of method_combo_values, added in the same
    * order so a combo index is also an index into that list.
    */
   JPComboBox method_combo;
   private JPanel buttonPane;
   private JPanel eastPanel;
   private JPCheckbox showLineDataCheckbox;
   private JPCheckbox showConditionDataCheckbox;
   private JPanel conditionDrillDown;
   /**
    * True only when the snapshot has line info; line data is needed for the east panel, the stripe
    * and the next/previous buttons.
    */
   private boolean has_linedata = false;
   /**
    * Set only when line info is also present, so it never holds without has_linedata.
    */
   private boolean hasConditionData = false;
   /**
    * Methods that match the combo entries at the same index; itemStateChanged reads it by index.
    */
   List method_combo_values = new Vector();

   SourceTableModel tableModel;
   /**
    * Method node model of the current snapshot, used to find a method's node and first line.
    */
   JPMethodNodeModel model;
   /**
    * Stripe beside the table; built in createEastPanel, so it exists only when has_linedata is
    * true.
    */
   private CoverageSourceCodeStripe mSourceStripe;
   /**
    * Each *_COLOUR_INDEX value is a slot in mCurrentColours and mOldColours.
    */
   public static final int HIT_LINES_COLOUR_INDEX = 0;
   public static final int MISSED_LINES_COLOUR_INDEX = 1;
   public static final int HIT_CONDITIONS_COLOUR_INDEX = 2;
   public static final int MISSED_CONDITIONS_COLOUR_INDEX = 3;
   public static final int NUMBER_OF_COLOURS = 4;
   /**
    * Colours in use now, filled by loadPrefs and replaced by settingsChanged.
    */
   private Color[] mCurrentColours = new Color[NUMBER_OF_COLOURS];
   /**
    * Receives the previous contents of mCurrentColours when settingsChanged sees a colour change.
    */
   private final Color[] mOldColours = new Color[NUMBER_OF_COLOURS];
   /**
    * Colour for filtered catch lines; it is used only while filterCatchBlocks is true.
    */
   private Color mFilteredCatchColour = Color.GRAY;
   private ConditionDataView mConditionView;
   /**
    * Table name chosen by setTableModel and passed to SourceTable along with the snapshot's ini
    * file.
    */
   private String tableName;
   /**
    * True when the hit metrics option is chosen, false for missed; it decides which rows addStripe
    * and getColor mark.
    */
   private boolean showHitMetrics;
   private boolean filterCatchBlocks;
   /**
    * initMethod and initLine hold the target until initState either highlights the method or
    * scrolls to the line.
    */
   private JPMethod initMethod;
   private int initLine;
   private JPStatusBar statusBar;
   /**
    * OF_TEXT has a space on each side, so counts read as the two numbers joined by the resource
    * word.
    */
   private final static String OF_TEXT = " " + JPResourceManager.getInstance().getString("SRCOf") + " ";
   private final static String LINE_TEXT = JPResourceManager.getInstance().getString("srcStripeTipLine");
   private final static String CALLS_TEXT = JPResourceManager.getInstance().getString("srcStripeTipCalls");
   private final static String MISSED_COND_TEXT = JPResourceManager.getInstance().getString("srcStripeTipMissedConditions");
   private final static String HIT_COND_TEXT = JPResourceManager.getInstance().getString("srcStripeTipHitConditions");

   /**
    * Constructor.
    */
   public CoverageSourceView() {
      // Passes a null class; the constructor calls jpc.getSource() on it.
      this(null, null, -1);
   }

   /**
    * Constructor.
    *
    * @param jpc     the class to show the source for
    * @param initMethod   the method to highlight
    * @param initLine the line to highlight.  A -1 indicates the method should be highlighted instead
    */
   public CoverageSourceView(JPClass jpc, JPMethod initMethod, int initLine) {
      // Builds everything inside a panel put in the centre, so the status bar can sit below it in
      // the south.
      super("source");

      JPPanel panel = new JPPanel();
      panel.setLayout(new BorderLayout());

      this.initMethod = initMethod;
      this.initLine = initLine;

      // Loads colours and metric options before any stripe is built.
      loadPrefs();

      // Assumes the current snapshot is a CoverageSnapshot; the cast fails for any other type.
      CoverageSnapshot currentSnapshot = (CoverageSnapshot) JPConsole.cov.getCurrentSnapshot();
      model = currentSnapshot.getModel();

      // Condition data counts only when line info is present as well.
      if (currentSnapshot.hasLineInfo()) {
         has_linedata = true;
         if (currentSnapshot.hasConditionInfo()) {
            hasConditionData = true;
         }
      }

      // Must run after the flags above, which decide which of the three table models is built.
      setTableModel();

      // createNorthPanel runs after this, and it creates method_combo, which setClass fills.
      line_list = new SourceTable(tableModel, this, tableName, currentSnapshot.getIniFile());

      TableScrollPane scrolly = new TableScrollPane();
      scrolly.setViewportView(line_list);
      scrolly.addMouseListener(line_list.getTablePopupMouseListener());

      setLayout(new BorderLayout());

      panel.add(createNorthPanel(), BorderLayout.NORTH);
      panel.add(scrolly, BorderLayout.CENTER);

      // setClass must come after createNorthPanel, because it adds entries to method_combo.
      line_list.setSourceName(jpc.getSource());
      setClass(jpc);

      // The listener is added only after setClass fills the combo, so filling it does not reach
      // itemStateChanged.
      method_combo.addItemListener(this);

      // The stripe and its buttons need line data, and the condition drill-down also needs
      // condition data.
      if (has_linedata) {
         panel.add(createEastPanel(), BorderLayout.EAST);
         if (hasConditionData) {
            conditionDrillDown = createSouthPanel();
            panel.add(conditionDrillDown, BorderLayout.SOUTH);
         }
      }

      add(panel, BorderLayout.CENTER);

      statusBar = new JPStatusBar();
      add(statusBar, BorderLayout.SOUTH);
      
      // Runs after createEastPanel, because setStripe uses mSourceStripe when line data exists.
      setStripe();

      // Keeps the combo, the stripe and the condition panel in step with the selected table row.
      line_list.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
         public void valueChanged(ListSelectionEvent e) {
            // Ignores events while the selection is still moving, so it acts once per final
            // choice.
            if (e.getValueIsAdjusting()) {
               return;
            }

            ListSelectionModel lsm = (ListSelectionModel) e.getSource();
            if (!lsm.isSelectionEmpty()) {
               int selectedRow = lsm.getMinSelectionIndex();
               // Rows are 0-based and source lines are 1-based, so row r holds line r + 1.
               JPMethod selectedMethod = getMethod(selectedRow);

               // When the row has no node, it looks through every node for a method containing the
               // line; with several matches the combo ends on the last one found.
               if (selectedMethod == null) {
                  for (Enumeration nodes = model.getNodes(); nodes.hasMoreElements();) {
                     JPMethodNode node = (JPMethodNode) nodes.nextElement();
                     if (node.getMethod().containsLine(selectedRow + 1)) {
                        JPMethod tempMethod = node.getMethod();
                        method_combo.select(tempMethod.getShortName(true), false /* don't fire item listener */);
                     }
                  }
               } else {
                  method_combo.select(selectedMethod.getShortName(true), false /* don't fire item listener */);
               }

               // mSourceStripe and mConditionView exist only in these same data cases, so these
               // checks keep the calls on built objects.
               if (tableModel.hasLineData()) {
                  mSourceStripe.setSelectedLine(selectedRow + 1);
                  mSourceStripe.repaint();

                  if (tableModel.hasConditionData()) {
                     mConditionView.setConditionData(((SourceWithConditionTableModel) tableModel).getConditionData(selectedRow), selectedRow);
                  }
               }
            }
         }
      });
   }

   /**
    * Picks the model by data level: plain source, source with line data, or source with line and
    * condition data, each with its own table name.
    */
   private void setTableModel() {
      if (!has_linedata) {
         tableModel = new SourceTableModel();
         tableName = "SourceTable";

      } else if (!hasConditionData) {
         tableModel = new SourceNoConditionTableModel();
         tableName = "SourceTableLineNew";

      } else {
         tableModel = new SourceWithConditionTableModel();
         tableName = "SourceTableConditionNew";
      }
   }

   public SourceTableModel getTableModel() {
      return tableModel;
   }

   private JPanel createNorthPanel() {
      JPanel northPanel = new JPanel();
      northPanel.setLayout(new BoxLayout(northPanel, BoxLayout.X_AXIS));
      northPanel.add(Box.createRigidArea(new Dimension(5, 0)));

      JPanel methodPanel = new JPanel();
      methodPanel.setLayout(new BoxLayout(methodPanel, BoxLayout.X_AXIS));
      methodPanel.add(new JPLabel("SRCMethods"));
      methodPanel.add(Box.createRigidArea(new Dimension(2, 0)));

      // Starts empty; setClass adds the method names.
      method_combo = new JPComboBox((String[]) null, "methodCombo");
      method_combo.setEditable(false);
      methodPanel.add(method_combo);

      northPanel.add(methodPanel);

      northPanel.add(Box.createHorizontalGlue());
      // The two checkboxes exist only with condition data, so elsewhere they are null, which
      // getColor checks for.
      if (hasConditionData) {
         showLineDataCheckbox = new JPCheckbox("showLineData");
         showLineDataCheckbox.setSelected(true);
         showLineDataCheckbox.addItemListener(this);

         showConditionDataCheckbox = new JPCheckbox("showConditionData");
         showConditionDataCheckbox.setSelected(true);
         showConditionDataCheckbox.addItemListener(this);

         northPanel.add(new JPLabel("showData"));
         northPanel.add(showLineDataCheckbox);
         northPanel.add(showConditionDataCheckbox);
      }
      return northPanel;
   }

   /**
    * Builds a vertical column: previous/next buttons on top, then the stripe, then a strut of
    * SB_SIZE pixels.
    */
   private JPanel createEastPanel() {
      eastPanel = new JPanel();
      eastPanel.setLayout(new BoxLayout(eastPanel, BoxLayout.Y_AXIS));
      buttonPane = new JPanel();
      buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.Y_AXIS));

      AbstractButton button = JPToolBarButton.create(PrevMissedBlockAction.ACTION_NAME);
      button.setAlignmentX(Component.CENTER_ALIGNMENT);
      button.setIcon(JPResourceManager.getInstance().getIcon("prevMissedBlock24"));
      buttonPane.add(button);

      button = JPToolBarButton.create(NextMissedBlockAction.ACTION_NAME);
      button.setAlignmentX(Component.CENTER_ALIGNMENT);
      button.setIcon(JPResourceManager.getInstance().getIcon("nextMissedBlock24"));
      buttonPane.add(button);

      // Adds an extra strut of SB_SIZE pixels under the buttons when condition data is shown.
      if (hasConditionData) {
         buttonPane.add(Box.createVerticalStrut(SB_SIZE));
      }
      eastPanel.add(buttonPane);

      // set source code stripe for the table model
      mSourceStripe = new CoverageSourceCodeStripe(this, tableModel);
      // The stripe reads the same table model as the table, so its rows match the table rows.
      eastPanel.add(mSourceStripe);

      // buttonPane is set again here, so from now on the field holds this lower spacer panel, not
      // the button panel.
      buttonPane = new JPanel();
      buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.Y_AXIS));
      buttonPane.add(Box.createVerticalStrut(SB_SIZE));
      eastPanel.add(buttonPane);

      return eastPanel;
   }

   /**
    * Builds the condition drill-down that the table selection listener fills for the selected row.
    */
   private JPanel createSouthPanel() {
      mConditionView = new ConditionDataView();
      return mConditionView.getPanel();
   }

   /**
    * Writes the catch-filter state to the third status bar field, but only once the view has a
    * frame.
    */
   private void updateCatchBlockFilterStatus() {
      if (getFrame() != null) {
         String catchBlockFilterStatus = (JPConsole.instance.getOptions().getCoverageDisplayDataOptions().getFilterCatchBlocks() ? JPResourceManager
               .getInstance().getString("catchBlocksFiltered") : JPResourceManager.getInstance().getString("catchBlocksNotFiltered"));
         statusBar.setText3(catchBlockFilterStatus, JPResourceManager.getInstance().getTooltip("catchBlocksFiltered"));
      }
   }

   /**
    * Update the display with the latest settings.
    *
    * @param e the settings event
    */
   public void settingsChanged(SettingsEvent e) {
      // Collects whether any change needs the stripe rebuilt, so setStripe and enableButtons run
      // at most once.
      boolean repaint = false;

      // Option changes can rebuild the table, so the selection is saved here and restored at the
      // end.
      line_list.saveSelectionState();

      CombinedOptions options = JPConsole.instance.getOptions();
      CombinedColourOptions colourOpt = options.getCombinedColourOptions();
      CombinedDisplayDataOptions dispOpt = (CombinedDisplayDataOptions) options.getDisplayDataOptions();
      CoverageDisplayDataOptions covOpt = options.getCoverageDisplayDataOptions();

      // The model gets the new options first, so rows and columns are current before the stripe is
      // rebuilt.
      tableModel.optionsChanged(dispOpt, options.getCoverageDisplayDataOptions());

      Color newMissedLineColor = colourOpt.getMissedLinesColor();
      Color newHitLineColor = colourOpt.getHitLinesColor();
      Color newMissedConditionColor = colourOpt.getMissedConditionsColor();
      Color newHitConditionColor = colourOpt.getHitConditionsColor();

      // Keep the previous colours before taking the new ones.
      if (!newHitLineColor.equals(mCurrentColours[HIT_LINES_COLOUR_INDEX]) ||
            !newMissedLineColor.equals(mCurrentColours[MISSED_LINES_COLOUR_INDEX]) ||
            !newHitConditionColor.equals(mCurrentColours[HIT_CONDITIONS_COLOUR_INDEX]) ||
            !newMissedConditionColor.equals(mCurrentColours[MISSED_CONDITIONS_COLOUR_INDEX])) {
         repaint = true;
         // Copies the whole current set into mOldColours before writing the four new colours.
         System.arraycopy(mCurrentColours, 0, mOldColours, 0, mOldColours.length);
         mCurrentColours[HIT_LINES_COLOUR_INDEX] = newHitLineColor;
         mCurrentColours[MISSED_LINES_COLOUR_INDEX] = newMissedLineColor;
         mCurrentColours[HIT_CONDITIONS_COLOUR_INDEX] = newHitConditionColor;
         mCurrentColours[MISSED_CONDITIONS_COLOUR_INDEX] = newMissedConditionColor;
      }

      boolean newFilterCatchBlocks = covOpt.getFilterCatchBlocks();

      // If the filter catch blocks change, we'll want to stripe again.
      if (newFilterCatchBlocks != filterCatchBlocks) {
         repaint = true;
         filterCatchBlocks = newFilterCatchBlocks;
         updateCatchBlockFilterStatus();
      }

      // A new filtered catch colour matters only while filtering is on; either way the colour is
      // stored.
      Color newCatchBlocksColor = colourOpt.getFilteredCatchBlocksColor();

      // Stripe again if filtered blocks changes and we're filtering blocks
      if (!mFilteredCatchColour.equals(newCatchBlocksColor)) {
         if (filterCatchBlocks) {
            repaint = true;
         }
         mFilteredCatchColour = newCatchBlocksColor;
      }

      // A switch between hit and missed metrics renames columns as well as restriping.
      boolean newShowHitMetrics = (covOpt.getHitOrMissedMetrics() == CoverageDisplayDataOptions.HIT_VALUE);
      // Switching between hit and missed metrics renames columns as well as rebuilding the stripe.
      if (newShowHitMetrics != showHitMetrics) {
         repaint = true;
         showHitMetrics = newShowHitMetrics;
         // If the show hits change, we change the names of the columns
         tableModel.updateColumnValues();
         line_list.updateColumnNames();
      }

      if (repaint) {
         setStripe();
         enableButtons();
      }

      // Restores the selection saved at the start, whether or not the stripe was rebuilt.
      line_list.restoreSelectionState();
   }

   /**
    * Load option information
    */
   private void loadPrefs() {
      // Reads the same options that settingsChanged compares against later, so that later call
      // sees changes only.
      CombinedOptions options = JPConsole.instance.getOptions();
      CombinedColourOptions colourOpt = options.getCombinedColourOptions();

      mCurrentColours[MISSED_LINES_COLOUR_INDEX] = colourOpt.getMissedLinesColor();

      mCurrentColours[HIT_LINES_COLOUR_INDEX] = colourOpt.getHitLinesColor();

      mCurrentColours[MISSED_CONDITIONS_COLOUR_INDEX] = colourOpt.getMissedConditionsColor();

      mCurrentColours[HIT_CONDITIONS_COLOUR_INDEX] = colourOpt.getHitConditionsColor();

      mFilteredCatchColour = colourOpt.getFilteredCatchBlocksColor();

      CoverageDisplayDataOptions covOpt = options.getCoverageDisplayDataOptions();

      if (covOpt.getHitOrMissedMetrics() == CoverageDisplayDataOptions.MISSED_VALUE) {
         showHitMetrics = false;
      } else {
         showHitMetrics = true;
      }

      filterCatchBlocks = covOpt.getFilterCatchBlocks();
   }

   /**
    * Load the class to show in the source view.
    *
    * @param clazz the class to show
    */
   private void setClass(JPClass clazz) {
      // Stores the class before reading, so the tab title and view name work even when the file
      // cannot be read.
      this.clazz = clazz;

      // A null result means the file could not be found or read; the view then has no rows and
      // Action.show drops it.
      Vector v = readSourceFile(clazz, 0, 0);
      if (v == null) {
         tableModel.setDataList(new Vector(0));
         return;
      }

      tableModel.setDataList(v);
      tableModel.setClass(clazz);

      // Every class in the snapshot with the same source file adds its data and methods, so inner
      // classes share one view.
      String source = clazz.getSource();

      Snapshot snap = JPConsole.cov.getCurrentSnapshot();
      if (snap == null) {
         return;
      }

      // For each class with the same source, loadClassData links rows to nodes and the combo gets
      // that class's methods.
      JPClass[] classes = snap.getClasses();
      for (int ii = 0; ii < classes.length; ii++) {
         JPClass current = classes[ii];
         if (model != null && current != null && current.hasSource() && current.getSource().equals(source)) {
            loadClassData(current, tableModel);
            // Walks methods from last to first, adding to the combo and to method_combo_values
            // together so their indices stay equal; methods with no node are left out.
            for (int jj = current.getMethods().size() - 1; jj >= 0; jj--) {
               JPMethod mm = (JPMethod) current.getMethods().get(jj);
               if (mm != null && (JPMethodNode) mm.node != null) {
                  method_combo.add(mm.getShortName(true));
                  method_combo_values.add(mm);
               }
            }
         }
      }
   }

   /**
    * Show information for the method
    *
    * @param method the method to show
    */
   public void showMethod(JPMethod method) {
      JPMethodNode node;

      // With no model or method, it moves to the first row and clears the selection.
      if (model == null || method == null) {
         line_list.selectRow(0);
         line_list.clearSelection();
         return;
      }

      // A node missing from the model, or a first line below 1, is treated the same as no method.
      node = model.findMethodNode(method.id);
      if (node == null || node.getFirstLine() < 1) {
         line_list.selectRow(0);
         line_list.clearSelection();
         return;
      }

      selectRow(node.getFirstLine() - 1);
   }

   /**
    * Selects the given row.
    *
    * @param row the row to select
    */
   public void selectRow(int row) {
      line_list.selectRow(row);
      showRow(row);

      // Only with line data does mSourceStripe exist; it uses 1-based lines, so it gets row + 1.
      if (has_linedata) {
         mSourceStripe.setSelectedLine(row + 1);
         mSourceStripe.repaint();
      }
   }

   /**
    * Ensures the given row is visible.
    *
    * @param row the row to show.
    */
   public void showRow(final int row) {
      line_list.scrollRowToView(row);
   }

   /**
    * Enable the buttons.
    */
   void enableButtons() {
      line_list.enableButtons(line_list.getSelectedRow());
   }

   /**
    * Handles the two show-data checkboxes and the method combo, all of which have this view as
    * listener.
    */
   public void itemStateChanged(ItemEvent e) {
      ItemSelectable source = e.getItemSelectable();

      // At least one checkbox must stay selected; deselecting the last one ticks it again and
      // returns without other changes.
      if (source == showLineDataCheckbox) {

         if (e.getStateChange() == ItemEvent.DESELECTED) {

            //You are not allowed to unselect both show Line data and show cond data
            if (!showConditionDataCheckbox.isSelected()) {
               // Ticks the box again and returns before any column, stripe or button change.
               showLineDataCheckbox.setSelected(true);
               return;
            }
            // Only the condition model tracks the show flags; the column is hidden or shown for
            // any model.
            if (tableModel instanceof SourceWithConditionTableModel) {
               ((SourceWithConditionTableModel) tableModel).setShowLineData(false);
            }
            line_list.hideViewColumn(tableModel.getLinesColumnNum());
         } else {
            if (tableModel instanceof SourceWithConditionTableModel) {
               ((SourceWithConditionTableModel) tableModel).setShowLineData(true);
            }
            line_list.showViewColumn(tableModel.getLinesColumnNum());
         }

         line_list.repaint();
         setStripe();
         enableButtons();

      } else if (source == showConditionDataCheckbox) {
         if (e.getStateChange() == ItemEvent.DESELECTED) {

            //You are not allowed to unselect both show Line data and show cond data
            if (!showLineDataCheckbox.isSelected()) {
               showConditionDataCheckbox.setSelected(true);
               return;
            }
            if (tableModel instanceof SourceWithConditionTableModel) {
               ((SourceWithConditionTableModel) tableModel).setShowConditionData(false);
            }
            line_list.hideViewColumn(tableModel.getConditionsColumnNum());
            // Hiding condition data also hides the south drill-down panel, and showing it brings
            // the panel back.
            conditionDrillDown.setVisible(false);
         } else {
            if (tableModel instanceof SourceWithConditionTableModel) {
               ((SourceWithConditionTableModel) tableModel).setShowConditionData(true);
            }
            line_list.showViewColumn(tableModel.getConditionsColumnNum());
            conditionDrillDown.setVisible(true);
         }
         setStripe();
         enableButtons();

      } else {
         // A combo event: only a SELECTED event with a valid index opens the method at that index
         // in method_combo_values.
         int index = method_combo.getSelectedIndex();
         if (e.getStateChange() == ItemEvent.SELECTED && index >= 0) {
            showMethod((JPMethod) method_combo_values.get(index));
         }
      }
   }

   /**
    * Read the contents of the source file for a class.
    *
    * @param c        the class that is used
    * @param newStart number of line to start at
    * @param newEnd   number of line to end at
    * @return the vector containing the read information or null
    *         if the file can't be read
    */
   public static Vector readSourceFile(JPClass c, int newStart, int newEnd) {
      // Returns null when no source file is found; otherwise a cached range is used before reading
      // the file.
      File fsrc = openSourceFile(c);
      if (fsrc == null) {
         return null;
      }

      // With cached lines present, the file is not read.
      Vector lines = CachedFile.getCachedLines(newStart, newEnd);
      if (lines != null) {
         return lines;
      }

      return readSourceFile(fsrc, newStart, newEnd);
   }

   /**
    * Read the contents of the source file for a class.
    *
    * @param c         the class that is used
    * @param newStart  number of line to start at
    * @param newEnd    number of line to end at
    * @param packageTo the package name
    * @param filename  the file name
    * @return the vector containing the read information or null
    *         if the file can't be read
    */
   public static Vector readSourceFile(JPClass c, int newStart, int newEnd, String packageTo, String filename) {
      // Same as the two-argument form, except the file is found by package and file name.
      File fsrc = JPSourceFile.getSourceFile(c, packageTo, filename);
      if (fsrc == null) {
         return null;
      }

      Vector lines = CachedFile.getCachedLines(newStart, newEnd);
      if (lines != null) {
         return lines;
      }

      return readSourceFile(fsrc, newStart, newEnd);
   }

   /**
    * Read the contents of the source file
    *
    * @param fsrc     the file to read
    * @param newStart number of line to start at
    * @param newEnd   number of line to end at
    * @return the vector containing the read information or null
    *         if the file can't be read
    */
   public static Vector readSourceFile(File fsrc, final int newStart, final int newEnd) {
      // Reads the whole file; each line becomes a SourceData with tabs replaced and a 1-based line
      // number.
      Vector v = new Vector();
      BufferedReader src = null;
      try {
         src = new BufferedReader(new FileReader(fsrc));
         String line;
         int ln = 1;

         while ((line = src.readLine()) != null) {
            SourceTableModel.SourceData sd = new SourceTableModel.SourceData();
            v.addElement(sd);
            sd.setSource(replaceTabs(line));
            sd.setLine(ln++);
         }

         // Closed here and again in finally; a second close of a BufferedReader does nothing.
         src.close();

         // update cached lines
         if (CachedFile.setCachedLines(v)) {
            // When the cache takes the lines, the result is the cached newStart..newEnd range
            // instead of the full list.
            v = CachedFile.getCachedLines(newStart, newEnd);
         }

         // The file is deleted after reading only when JPSourceFile says so.
         if (JPSourceFile.canDeleteSourceFile(fsrc)) {
            fsrc.delete();
         }

         return v;
      } catch (FileNotFoundException exc) {
         return null;
      } catch (IOException exc) {
         return null;
      } finally {
         if (src != null) {
            try {
               src.close();
            } catch (IOException closeExc) {
            }
         }
      }
   }

   /**
    * Add a stripe item for the given row, if a stripe is needed.
    *
    * @param parentNode the parent node
    * @param row the row to highlight
    * @param stripeList the list that contains the stripe items to be updated
    */
   private void addStripe(JPMethodNode parentNode, int row, List stripeList) {
      // Adds at most one StripeItem for the row; a null node or missing line data adds nothing.
      assert stripeList != null : "stripeList can't be null";
      if (parentNode == null) {
         return;
      }

      JPLineData ldata = parentNode.getLineData(row);

      if (ldata == null) {
         return;
      }

      // filtered catch blocks get no stripe
      if (filterCatchBlocks) {
         // With filtering on, a line type with bit 2 set and bit 1 clear, such as 2 or 6 but not
         // 3, gets no stripe.
         int lineType = ldata.getLineType();
         if (((lineType & 2) == 2) && ((lineType & 1) != 1)) {
            return;
         }
      }
      // getColor runs the same checks, so the item colour matches the rule that let the row in.
      boolean hits = ldata.wasHit();

      Color stripeColor = getColor(parentNode, row);
      String text;
      // Hit mode marks only hit lines, and only when at least one of line or hit-condition text is
      // shown; the tooltip builds up from the line number.
      if (showHitMetrics) {
         if (hits) {
            boolean addItem = false;
            text = LINE_TEXT + " " + row + " -";
            if (!hasConditionData || showLineDataCheckbox.isSelected()) {
               addItem = true;
               text = text + " " + CALLS_TEXT + " " + hits;
            }
            if (hasConditionData && showConditionDataCheckbox.isSelected()) {
               int hitConditions = parentNode.getHitConditionCount(row);
               if (hitConditions > 0) {
                  addItem = true;
                  text = text + " " + HIT_COND_TEXT + " " + hitConditions;
               }
            }
            if (addItem) {
               stripeList.add(new StripeItem(row, stripeColor, text));
            }
         }
      } else {
         // Missed mode marks unhit lines for line data or missed conditions, and hit lines only
         // for missed conditions while condition data is shown.
         int missedConditions = parentNode.getMissedConditionCount(row);
         if (!hits) {
            boolean addItem = false;
            text = LINE_TEXT + " " + row + " -";
            if (!hasConditionData || showLineDataCheckbox.isSelected()) {
               addItem = true;
               text = text + " " + CALLS_TEXT + " " + hits;
            }
            if (hasConditionData && showConditionDataCheckbox.isSelected() && missedConditions > 0) {
               addItem = true;
               text = text + " " + MISSED_COND_TEXT + " " + missedConditions;
            }

            if (addItem) {
               stripeList.add(new StripeItem(row, stripeColor, text));
            }
         } else {
            if (missedConditions > 0 && hasConditionData && showConditionDataCheckbox.isSelected()) {
               stripeList.add(new StripeItem(row,
                     stripeColor,
                     LINE_TEXT + " " + row + " - " + MISSED_COND_TEXT + " " + missedConditions));
            }
         }
      }
   }

   /**
    * Return the color associated with the given row
    *
    * @param parentNode the node containing the current row
    * @param row the row number
    * @return a valid color.
    */
   public Color getColor(JPMethodNode parentNode, int row) {
      // A null node or missing line data gives black, as does any case that no rule below covers.
      if (parentNode == null) {
         return Color.BLACK;
      }

      JPLineData ldata = parentNode.getLineData(row);

      if (ldata == null) {
         return Color.BLACK;
      }

      // filtered catch blocks use their own colour
      if (filterCatchBlocks) {
         // The filtered catch test comes first, so such lines always take mFilteredCatchColour.
         int lineType = ldata.getLineType();
         if (((lineType & 2) == 2) && ((lineType & 1) != 1)) {
            return mFilteredCatchColour;
         }
      }

      boolean hits = ldata.wasHit();

      Color stripeColor = Color.BLACK;
      // Hit mode: the hit-line colour, replaced by the hit-condition colour when condition data is
      // shown and the row has at least one hit condition.
      if (showHitMetrics) {
         if (hits) {
            if (showLineDataCheckbox == null || showLineDataCheckbox.isSelected()) {
               stripeColor = mCurrentColours[HIT_LINES_COLOUR_INDEX];
            }
            if (hasConditionData && showConditionDataCheckbox.isSelected()) {
               int hitConditions = parentNode.getHitConditionCount(row);
               if (hitConditions > 0) {
                  stripeColor = mCurrentColours[HIT_CONDITIONS_COLOUR_INDEX];
               }
            }
         }
      } else {
         // Missed mode, unhit line: the missed-line colour unless line data is hidden, when rows
         // with missed conditions take the missed-condition colour.
         int missedConditions = parentNode.getMissedConditionCount(row);
         if (!hits) {
            if (!hasConditionData || showLineDataCheckbox == null || showLineDataCheckbox.isSelected()) {
               stripeColor = mCurrentColours[MISSED_LINES_COLOUR_INDEX];
            }
            // showLineDataCheckbox is dereferenced only after hasConditionData, which is the only
            // case where the checkbox exists.
            if (hasConditionData && !showLineDataCheckbox.isSelected() && missedConditions > 0) {
               stripeColor = mCurrentColours[MISSED_CONDITIONS_COLOUR_INDEX];
            }
         } else {
            // A hit line shows the missed-condition colour only if it has missed conditions and
            // condition data is shown.
            if (missedConditions > 0 && hasConditionData && showConditionDataCheckbox.isSelected()) {
               stripeColor = mCurrentColours[MISSED_CONDITIONS_COLOUR_INDEX];
            }
         }
      }
      return stripeColor;
   }

   /**
    * Iterate through the table model, calling <code>addStripe()</code> to
    * initialize the striped list.
    */
   private void setStripe() {
      // Without line data there is no stripe component, so this does nothing.
      if (!has_linedata) {
         return;
      }

      // Rebuilds the stripe list from the start on each call, using only rows linked to a method
      // node.
      ArrayList striped = new ArrayList(tableModel.getRowCount());
      for (int i = 0; i < tableModel.getRowCount(); i++) {
         SourceTableModel.SourceData sd = (SourceTableModel.SourceData) tableModel.getDataObjectAt(i);
         // Passes the 1-based source line, which is the same key addStripe and getColor use for
         // line data.
         if (sd.getNode() != null) {
            addStripe(sd.getNode(), sd.getLine(), striped);
         }
      }

      mSourceStripe.setStripeList(striped);
      mSourceStripe.repaint();

      if (hasConditionData) {
         // repaint just in case we are displaying the conditional data for the currently selected row
         mConditionView.getPanel().repaint();
      }
   }

   /**
    * Select the next row with a stripe.
    */
   void showNextStripe() {
      // Searches from the selected row; a negative result means no striped row follows, and the
      // view beeps.
      int nextRow = line_list.getNextStripe(line_list.getSelectedRow());

      if (nextRow >= 0) {
         selectRow(nextRow);
      } else {
         // Beeps when no stripe is found, leaving the selection unchanged.
         Toolkit.getDefaultToolkit().beep();
      }
   }

   /**
    * Select the previous row with a stripe.
    */
   void showPreviousStripe() {
      int prevRow = line_list.getPreviousStripe(line_list.getSelectedRow());

      if (prevRow >= 0) {
         selectRow(prevRow);
      } else {
         Toolkit.getDefaultToolkit().beep();
      }
   }

   /**
    * Load the data for the specified class
    *
    * @param clazz the class to load
    * @param tableModel the table model
    */
   protected static void loadClassData(JPClass clazz, SourceTableModel tableModel) {
      // Gives each row the method node that best owns its line, comparing every method of the
      // class against the node already set.
      JPMethodNode mth = null;
      JPMethod mptr;

      // ii counts 1-based, and the row index is ii - 1.
      for (int ii = 1; ii <= tableModel.getRowCount(); ii++) {
         SourceTableModel.SourceData sd = (SourceTableModel.SourceData) tableModel.getDataObjectAt(ii - 1);

         for (int jj = 0, n = clazz.getNumMethods(); jj < n; jj++) {
            // Methods with no node are skipped, as are methods whose node has no data for the
            // line.
            if ((mptr = (JPMethod) clazz.getMethods().get(jj)) != null && mptr.node != null) {
               mth = (JPMethodNode) mptr.node;
               // A candidate must contain the line and have data for it; a row with no node takes
               // the first such method.
               if (mth.containsLine(sd.getLine()) && mth.getLineData(sd.getLine()) != null) {
                  // There are a couple of rules that need to be applied
                  // 1.  If classes are different and one is inner then prefer the other
                  if (sd.getNode() == null) {
                     // no node selected for this class, so just choose it
                     sd.setNode(mth);
                  } else if ((!sd.getNode().method.getClazz().equals(clazz)) && (clazz.getName().indexOf("$") != -1)) {
                     // if the classes are different and this class is inner choose the other
                     if (sd.getNode().method.getClazz().getName().indexOf("$") != -1) {
                        // if both are inner then choose the shorter of the two
                        if (mth.method.getNumLines() < sd.getNode().method.getNumLines()) {
                           sd.setNode(mth);
                        }
                     } else {
                        sd.setNode(mth);
                     }
                  } else if ((sd.getNode().method.getClazz().equals(clazz) &&
                        sd.getNode().getFirstLine() < mth.getFirstLine())) {
                     sd.setNode(mth);
                  }
               }
            }
         }
      }
   }

   /**
    * Returns the method that owns a row, or null for a negative row or an unlinked row.
    */
   JPMethod getMethod(final int row) {
      final JPMethodNode parentNode = row >= 0 ? ((SourceTableModel.SourceData) tableModel.getDataObjectAt(row)).getNode() : null;
      return parentNode == null ? null :  parentNode.getMethod();
   }

   /**
    * Count the conditions in the list and build a "n of total" string
    *
    * @param cd List of conditional objects
    * @param hit true to count the hit conditions, false to count the missed ones
    * @return string describing condition
    */
   public static String getConditionsString(Iterator cd, boolean hit) {
      // Each ConditionalData counts two outcomes, true and false; any other element is cast to
      // SwitchData and counts its cases.
      int missedCntr = 0;
      int cntr = 0;

      Object data;

      while (cd.hasNext()) {
         data = cd.next();
         if (data instanceof ConditionalData) {
            ConditionalData cdd = (ConditionalData) data;
            // Example: one conditional hit only when true plus a switch of 4 cases with 1 missed
            // gives 6 total and 2 missed, so hit gives "4 of 6" and missed "2 of 6".
            cntr += 2;
            if (!cdd.wasTrueHit()) {
               missedCntr++;
            }
            if (!cdd.wasFalseHit()) {
               missedCntr++;
            }
         } else {
            SwitchData swd = (SwitchData) data;
            cntr += swd.getCaseNumber();
            missedCntr += swd.getMissedCaseNumber();
         }
      }

      String text = null;

      // An empty iterator, or items with no outcomes, gives an empty string rather than "0 of 0".
      if (cntr == 0) {
         return "";
      }

      if (hit) {
         text = (cntr - missedCntr) + OF_TEXT + cntr;
      } else {
         text = missedCntr + OF_TEXT + cntr;
      }
      return text;
   }

   public int getTabLocation() {
      return TabLocations.COVERAGE_SOURCE_VIEW_LOCATION;
   }

   /**
    * The view name uses the source file when there is one, otherwise the short class name;
    * Action.show looks up existing views by this name.
    */
   public String getViewName() {
      if (clazz.getSource() == null || clazz.getSource().length() == 0) {
         return "source" + clazz.getShortName();
      } else {
         return "source" + clazz.getSource();
      }
   }

   public String getTabTooltip() {
      return JPResourceManager.getInstance().getString("sourceTooltip");
   }

   /**
    * Registers this view for settings from the three option groups, then goes to the method or
    * line given to the constructor.
    */
   public void initState() {
      line_list.readIni(true, false);

      CombinedOptions options = JPConsole.instance.getOptions();
      // storeState removes these same three listeners.
      options.getDisplayDataOptions().addSettingsListener(this);
      options.getCoverageDisplayDataOptions().addSettingsListener(this);
      options.getCombinedColourOptions().addSettingsListener(this);

      updateCatchBlockFilterStatus();

      // Both checkboxes start ticked, so each new state begins with line and condition data shown.
      if (showLineDataCheckbox != null) {
         showLineDataCheckbox.setSelected(true);
      }
      if (showConditionDataCheckbox != null) {
         showConditionDataCheckbox.setSelected(true);
      }

      // initLine -1 means highlight initMethod; otherwise it scrolls to initLine without selecting
      // it.
      if (initLine == -1) {
         showMethod(initMethod);
      } else {
         showRow(initLine);
      }
   }

   /**
    * Undoes initState: unregisters the listeners, saves the table settings and removes the buttons
    * from the action manager.
    */
   public void storeState() {
      CombinedOptions options = JPConsole.instance.getOptions();
      options.getDisplayDataOptions().removeSettingsListener(this);
      options.getCombinedColourOptions().removeSettingsListener(this);
      options.getCoverageDisplayDataOptions().removeSettingsListener(this);

      line_list.writeIni();
      line_list.releasePopupMenu();
      // The table reference is dropped, so the view must not be used after this call.
      line_list = null;

      // Buttons exist only with line data; both buttonPane and eastPanel are scanned for them.
      if (has_linedata) {
         Component comp[] = JPUtil.getChildren(buttonPane, AbstractButton.class);
         for (int i = 0; i < comp.length; i++) {
            JPApplication.getActionManager().removeComponent((AbstractButton) comp[i]);
         }

         comp = JPUtil.getChildren(eastPanel, AbstractButton.class);
         for (int i = 0; i < comp.length; i++) {
            JPApplication.getActionManager().removeComponent((AbstractButton) comp[i]);
         }
      }
   }

   /**
    * Uses the source file name when there is one, otherwise the short class name.
    */
   public String getTabTitle() {
      if (clazz.getSource() == null || clazz.getSource().length() == 0) {
         return clazz.getShortName();
      } else {
         return clazz.getSource();
      }
   }

   public Icon getTabIcon() {
      return JPResourceManager.getInstance().getIcon("source");
   }

   public boolean isSnapshotView() {
      return true;
   }

   public boolean isRuntimeView() {
      return false;
   }

   /**
    * Action that opens the source view and static helpers to show a class, method or line.
    */
   public static class Action extends JPAction {
      public static final String ACTION_NAME = "covSource";

      Action() {
         super(ACTION_NAME);
      }

      /**
       * A null method passes a null class, and show then dereferences it when building the view
       * name.
       */
      public static void show(JPMethod method) {
         show(method == null ? null : method.getClazz(), method, -1, true);
      }

      /** Displays the source using the given class. */
      public static void show(JPClass jpc) {
         show(jpc, -1, true);
      }

      /** Displays the source using the given class and line. */
      public static void show(JPClass jpc, int line, boolean tryExistingWin) {
         show(jpc, null, line, tryExistingWin);
      }

      /** Displays the source using the given class, method, and line. */
      public static void show(JPClass jpc, JPMethod method, int line, boolean tryExistingWin) {
         // The name matches getViewName for a class with a source file, so an open view for the
         // same file is reused.
         String viewName = "source" + jpc.getSource();
         if (tryExistingWin) {
            if (JPConsole.cov.getViewManager().viewExists(viewName)) {
               CoverageSourceView win = (CoverageSourceView) JPConsole.cov.getViewManager().getView(viewName);
               JPConsole.cov.getViewManager().showView(viewName);
               // Line -1 moves an existing view to the method; any other value scrolls to that
               // row.
               if (line == -1) {
                  win.showMethod(method);
               } else {
                  win.showRow(line);
               }
               return;
            }
         }

         CoverageSourceView csv = new CoverageSourceView(jpc, method, line);

         // A view with no rows means the source could not be read, so it is not added.
         if (csv.getTableModel().getRowCount() == 0) {
            return;
         }

         JPConsole.cov.getViewManager().addView(csv);
      }

      /**
       * Hands the request to the registered source action listener, if there is one.
       */
      public void actionPerformed(ActionEvent ev) {
         JPSourceView.SourceActionListener l = (JPSourceView.SourceActionListener) JPConsole.cov.getViewManager()
               .getListener(JPSourceView.SourceActionListener.class);
         if (l != null) {
            l.showSource();
         }
      }
   }

   /**
    * Steps the selected source view to the previous striped row; other view types are ignored.
    */
   public static class PrevMissedBlockAction extends JPAction {
      public static final String ACTION_NAME = "prevMissedBlock";

      PrevMissedBlockAction() {
         super(ACTION_NAME);
      }

      public void actionPerformed(ActionEvent ev) {
         Component v = (Component) JPConsole.cov.getViewManager().getSelectedView();
         if (v instanceof CoverageSourceView) {
            CoverageSourceView win = (CoverageSourceView) v;
            win.showPreviousStripe();
         }
      }
   }

   /**
    * Steps the selected source view to the next striped row; other view types are ignored.
    */
   public static class NextMissedBlockAction extends JPAction {
      public static final String ACTION_NAME = "nextMissedBlock";

      NextMissedBlockAction() {
         super(ACTION_NAME);
      }

      public void actionPerformed(ActionEvent ev) {
         Component v = (Component) JPConsole.cov.getViewManager().getSelectedView();
         if (v instanceof CoverageSourceView) {
            CoverageSourceView win = (CoverageSourceView) v;
            win.showNextStripe();
         }
      }
   }
}
