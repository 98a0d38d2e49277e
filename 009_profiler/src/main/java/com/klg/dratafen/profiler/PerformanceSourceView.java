/*
 * Shows a class's source with per-line profiling data from a call-context-tree snapshot. At
 * construction the table rows are tied to the call nodes of their methods. For each method, the
 * line with the greatest hierarchical time is recorded and that line is painted red. When the
 * table has rows, a selection listener keeps the method combo box in line with the selected source
 * row. highCumulativeLines and hasLineData are shared between the loading passes and are reset
 * only in setupPerformanceSourceTable.
 */
package com.klg.dratafen.profiler;

import com.klg.dratafen.JPClass;
import com.klg.dratafen.JPMethod;
import com.klg.dratafen.profheap.ProfHeapCommonSourceView;
import com.klg.dratafen.profiler.table.PerformanceSourceTable;
import com.klg.dratafen.profiler.table.SourceLineTableModel;
import com.klg.dratafen.table.JPDefaultSourceTable;
import com.klg.dratafen.table.JPDefaultSourceTableModel;

import java.awt.Color;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class PerformanceSourceView extends ProfHeapCommonSourceView {

  /**
   * Values must be Integer objects because every read casts them to Integer.
   */
  protected Hashtable         highCumulativeLines; // JPCallNode to Integer(line number)
  /**
   * Once any annotated call node reports line data this stays true for the rest of loading, even
   * across classes.
   */
  protected boolean           hasLineData;


  public PerformanceSourceView(final JPClass cls, final SourceLineTableModel tm, final JPMethod outerMethod, final int lineNum) {

    super(cls, true, tm, outerMethod, lineNum, true);

    // Loading runs before the listener is attached; an empty table returns early and never gets a
    // listener.
    setupPerformanceSourceTable();
    if (tableModel.getRowCount() == 0)
      return;

    codeTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(final ListSelectionEvent e) {
        if (e.getValueIsAdjusting())
          return;

        ListSelectionModel lsm = (ListSelectionModel) e.getSource();
        if (lsm.isSelectionEmpty())
          return;

        // With several rows selected, only the lowest one drives the method choice.
        int index = lsm.getMinSelectionIndex();
        JPMethod meth = getMethod(index);
        if (meth == null) {  // no method starts at this line
          //Cycle through checking to see if the method contains this line... if so we select that.
          for (int i = 0; i < methodComboValues.length; i++) {
            if (methodComboValues[i].containsLine(index + 1)) {
              methodChoiceList.setSelectedIndex(i);
              return;
            }
          }
          return;
        }

        methodChoiceList.setSelectedItem(meth);

      }
    });

  }


  public JPDefaultSourceTable createSourceTable() {
    return new PerformanceSourceTable(tableModel, true);
  }


  /**
   * Returns the method found by line only for rows that still carry no call-node data; rows
   * already annotated by loadPerformanceData give null.
   */
  private JPMethod getMethod(int index) {

    JPDefaultSourceTableModel.SourceData src = (JPDefaultSourceTableModel.SourceData) tableModel.getDataObjectAt(index);
    if (src.getData() == null)
      return sourceClass.findMethodByLine(src.getLine());
    return null;

  }


  void setupPerformanceSourceTable() {
    hasLineData = false;
    highCumulativeLines = new Hashtable();

    this.loadAllClassData();

  }


   public void loadAllClassData() {
    // With no snapshot the class count is zero, so the loop never touches the null class array.
    int numClasses = sourceSnapshot == null ? 0 : sourceSnapshot.getNumClasses();
    JPClass[] classes = sourceSnapshot == null ? null : sourceSnapshot.getClasses();
    JPClass cls;

    // check each class to see if it belongs to this file
    for (int i = numClasses - 1; i >= 0; i--) {
      cls = classes[i];

      if (cls == null)
        continue;

      // Classes without source are skipped entirely, as are those whose source differs from the
      // viewed class; several classes sharing one file are each loaded.
      if (cls.hasSource()) {
        if (!cls.getSource().equals(sourceClass.getSource()))
          continue;

        this.loadPerformanceData(cls);
        if (hasLineData) {
          if (((JPCCTSnapshot) sourceSnapshot).hasObjectData())
            codeTable.setTableName("SourceWithLineDataNew");
          else
            codeTable.setTableName("SourceWithLineNoObjectDataNew");
        }

        // mark the line with the highest cumulative time of each method red
        Vector meths = cls.getMethods();
        int size = meths.size();
        for (int methodNum = 0; methodNum < size; methodNum++) {
          int maxLine = this.getMaxLine((JPMethod) meths.get(methodNum));
          // getMaxLine gives -1 when nothing was recorded; otherwise line N is painted on row N-1.
          if (maxLine > -1) {
            ((JPDefaultSourceTableModel.SourceData) tableModel.getDataObjectAt(maxLine - 1)).setForeColor(Color.red);
          }
        }


      }
    }
  }


  /**
   * Runs only for profiler snapshots; other types leave the table and both fields untouched.
   */
  public void loadPerformanceData(JPClass cls) {
    JPCallModel callModel;

    // 1 is the profiler snapshot type
    if (sourceSnapshot.getType() == 1) {
      callModel = ((JPCCTSnapshot) sourceSnapshot).getCallModel();

      int numLines = tableModel.getRowCount();
      JPDefaultSourceTableModel.SourceData srcData;

      for (int index = 0; index < numLines; index++) {
        srcData = (JPDefaultSourceTableModel.SourceData) tableModel.getDataObjectAt(index);
        if (srcData.getData() == null) {
          // Only rows without data are filled. A row whose node lookup gives null stays empty, so
          // a later class from the same file can still claim it.
          srcData.setData(callModel.findMethodNode(cls.findMethodByLine(srcData.getLine()), true));

          long maxTime = 0;
          short curLine = srcData.getLine();

          JPCallNode node = (JPCallNode) srcData.getData();

          if ((node != null) && node.hasLineData())
            hasLineData = true;

          if (node != null) {
            Integer line = (Integer) highCumulativeLines.get(node);
            if (line != null)
              maxTime = node.getHierTime(line);

            if (node.getHierTime(curLine) > maxTime)
              highCumulativeLines.put(node, (int) curLine); // need to use int, not short
          }

        }
      }

    }
  }


  // Max line of the node or (first) method
  int getMaxLine(JPCallNode node) {

    // Gives -1 for a null node or for a node with no recorded line, which loadAllClassData treats
    // as nothing to paint.
    if (node == null)
      return -1;

    Integer line = (Integer) highCumulativeLines.get(node);
    if (line == null)
      return -1;

    return line.intValue();

  }


  int getMaxLine(JPMethod meth) {

    // Casts the snapshot to JPCCTSnapshot without checking its type and returns -1 when it has no
    // call model.
    JPCallModel callModel = ((JPCCTSnapshot) sourceSnapshot).getCallModel();
    return (callModel == null) ? -1 : getMaxLine(callModel.findMethodNode(meth, true));

  }



} // PerformanceSourceView
