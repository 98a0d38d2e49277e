/*
 * Fills a trace model with merged allocation points, taken either from a set of instance ids or
 * from one garbage monitor session, chosen by the constructor used. go runs the load through a
 * SwingWorker and then hands the model to the tree table. The ProgressInterface methods let a
 * progress display poll it.
 */
package com.klg.dratafen.heap;

import com.klg.dratafen.JPApplication;
import com.klg.dratafen.ProgressInterface;
import com.klg.dratafen.heap.table.TraceListModel;
import com.klg.dratafen.heap.table.TraceTreeTable;
import com.klg.dratafen.util.SwingWorker;

import javax.swing.event.TableModelEvent;

public class MergedAllocationPointsLoader implements ProgressInterface{
  private TraceListModel model;
  private TraceTreeTable table;
  private long [] instanceIds;
  private long classId;
  private long gmId;
  private boolean gmSource; //get data from a garbage monitor session
  private int lengthOfTask;
  private boolean stopTask;
  private boolean done;
  private SwingWorker worker;

  public MergedAllocationPointsLoader(TraceListModel model, TraceTreeTable table, long [] instanceIds, long classId, int taskUnits){
    this.model = model;
    this.table = table;
    this.instanceIds = instanceIds;
    this.classId = classId;
    done = false;
    gmSource = false;
    // The progress total is twice the given units; getCurrent reports the model's own progress
    // status against it.
    lengthOfTask = taskUnits * 2;

  }
  public MergedAllocationPointsLoader(TraceListModel model, TraceTreeTable table, long gmId, long classId, int taskUnits){
    this.model = model;
    this.table = table;
    this.classId = classId;
    this.gmId = gmId;
    done = false;
    gmSource = true;
    lengthOfTask = taskUnits * 2;
  }
  public void go(){
    worker = new SwingWorker () {
      public Object construct() {
        // Constructing the task object does the loading: GMTask fills the model from the garbage
        // monitor id, ActualTask from the instance ids.
        if(gmSource == true) return new GMTask();
        return new ActualTask();
      }
      // Attaches the loaded model to the table, sets its class id, marks the loader done and
      // enables the merged allocation points view action.
      public void finished() {
        table.setTreeTableModel(model);
        table.tableChanged(new TableModelEvent(model));
        table.setClassId(classId);
        done = true;
        JPApplication.getActionManager().getAction("showMergedAllocationPointsView").setEnabled(true);
      }
    };
    worker.start();
  }
  public int getLengthOfTask(){
    return lengthOfTask;
  }
  public int getCurrent(){
    return model.getProgressStatus();
  }
  public void stop(){
    stopTask = true;
  }
  /**
   * True once finished has run or stop has been called; stop only sets this flag.
   */
  public boolean done(){
    return (done || stopTask);
  }

  class ActualTask {
    ActualTask(){
      model.setInstances(instanceIds);
    }
  }
  class GMTask {
    GMTask(){
      model.setGMData(gmId);
    }
  }
}
