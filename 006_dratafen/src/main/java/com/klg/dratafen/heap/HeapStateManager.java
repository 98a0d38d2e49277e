/*
 * Turns heap actions and runtime window buttons on and off through the action manager.
 * programStateChanged first disables every action from getRuntimeActions and the take-snapshot
 * button. It then enables a fixed set again only when the viewer agent reports a running program.
 * The finished, closed, downloading, aborted and disconnected states, and the case of no agent,
 * all go through handleRuntimeButtons, which disables the use-case, snapshot and GC actions.
 * snapshotStateChanged ties the three view actions to what the current snapshot holds.
 */
package com.klg.dratafen.heap;

import com.klg.dratafen.JPActionManager;
import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPApplicationStateManager;
import com.klg.dratafen.JPConsole;
import com.klg.dratafen.DrataFen;
import com.klg.dratafen.Snapshot;
import com.klg.dratafen.connection.JPViewerAgent;

import javax.swing.SwingUtilities;

/**
 * Enables and disables the heap actions according to the
 * program and snapshot state
 *
 */
public class HeapStateManager implements JPApplicationStateManager
{

  private boolean useCaseSupported;

  public HeapStateManager()
  {
  }

  /* (non-Javadoc)
   * @see com.klg.dratafen.JPApplicationStateManager#setUseCaseSupported(boolean)
   */
  public void setUseCaseSupported(boolean s)
  {
    useCaseSupported = s;

    // Passing false disables all six use-case actions. Passing true only records the flag and does
    // not enable them again.
    if (!s)
    {
      JPActionManager am = JPApplication.getActionManager();
      am.setEnabled("startUseCaseHeap", false);
      am.setEnabled("finishUseCaseHeap", false);
      am.setEnabled("finishUseCaseNoHeapdump", false);
      am.setEnabled("finishUseCaseHeapdump", false);
      am.setEnabled("startUseCaseNoTraces", false);
      am.setEnabled("startUseCaseTraces", false);
    }
  }

  public boolean isUseCaseSupported()
  {
    return useCaseSupported;
  }

  /* (non-Javadoc)
   * @see com.klg.dratafen.JPApplicationStateManager#programStateChanged()
   */
  public void programStateChanged()
  {
    //take care of runtime state stuff
    JPActionManager am = JPApplication.getActionManager();

    String[] gettingStartedActions = JPConsole.heap.getRuntimeActions();

    for (int i = 0; i < gettingStartedActions.length; i++)
    {
      // Everything starts disabled so that only the branch below matching the agent's state turns
      // actions back on.
      am.setEnabled(gettingStartedActions[i], false);
    }

    HeapRuntimeMemory heapWindow = (HeapRuntimeMemory)JPConsole.heap.getViewManager().getView("heapRuntimeMemory");

    if (heapWindow != null)
    {
      heapWindow.takeSnapshotButton.setEnabled(false);
    }

    JPViewerAgent viewerAgent = JPConsole.instance.getViewerAgent();

    if (viewerAgent == null)
    {
      // With no viewer agent, the runtime actions are handled as for a program that is not
      // running.
      handleRuntimeButtons();
      return;
    }

    // The checks run in order: finished, closed or downloading first, then aborted or
    // disconnected, and running last. A state that matches none of them leaves everything disabled
    // as set above.
    if (viewerAgent.isProgramFinished() || viewerAgent.didVMAgentCloseOK() ||
      viewerAgent.isStillDownloadingSnapshots())
    {
      handleRuntimeButtons();
    }
    else if (viewerAgent.isProgramAborted() || viewerAgent.isProgramDisconnected())
    {
      handleRuntimeButtons();
      // Closing the heap snapshot status dialog is queued on the event thread after an abort or
      // disconnect.
      SwingUtilities.invokeLater(new Runnable()
        {
          public void run()
          {
            JPConsole.heap.closeHeapSnapshotStatusDialog();
          }
        });

    }
    else if (viewerAgent.isProgramRunning())
    {
      //enable advanced actions
      am.setEnabled("requestgc", true);
      am.setEnabled("heapRuntimeMemory", true);
      am.setEnabled("takeSnapshotNoHeapdump", true);
      am.setEnabled("takeSnapshotHeapdump", true);

      if (heapWindow != null)
      {
        heapWindow.takeSnapshotButton.setEnabled(true);
      }

    }
  }

  /* (non-Javadoc)
   * @see com.klg.dratafen.JPApplicationStateManager#snapshotStateChanged()
   */
  public void snapshotStateChanged()
  {
    JPActionManager am = JPApplication.getActionManager();

    //enable "show Instances" view if snapshot has been taken
    Snapshot ss = JPConsole.instance.getCurrentSnapshot(0, false);

    // The null checks short-circuit, so a missing snapshot disables all three actions without
    // reaching the JPHeapDumpSnapshot cast.
    am.setEnabled("showInstancesView", ss != null);
    am.setEnabled("showLocationsView", ss != null && ( (JPHeapDumpSnapshot)ss).hasStackTraces());
    am.setEnabled("showGarbageMonitorView", ss != null && ( (JPHeapDumpSnapshot)ss).hasGarbageMonitorInfo());

  }

  private void handleRuntimeButtons()
  {
    JPActionManager am = JPApplication.getActionManager();
    HeapRuntimeMemory heapWindow = (HeapRuntimeMemory)JPConsole.heap.getViewManager().getView("heapRuntimeMemory");

    // The two import actions are enabled only when the desktop license is not in use.
    am.setEnabled("importIBMTextDump", !DrataFen.app.isUsingDesktopLicense());
    am.setEnabled("importIBMPhdDump", !DrataFen.app.isUsingDesktopLicense());
    am.setEnabled("requestgc", false);
    am.setEnabled("heapRuntimeMemory", false);

    am.setEnabled("startUseCaseHeap", false);
    am.setEnabled("finishUseCaseHeap", false);

    am.setEnabled("finishUseCaseNoHeapdump", false);
    am.setEnabled("finishUseCaseHeapdump", false);

    am.setEnabled("startUseCaseNoTraces", false);
    am.setEnabled("startUseCaseTraces", false);
    am.setEnabled("takeSnapshotNoHeapdump", false);
    am.setEnabled("takeSnapshotHeapdump", false);

    // The runtime memory window may not be open. Its use-case buttons are changed only when
    // getView returns it.
    if (heapWindow != null)
    {
      heapWindow.startUseCaseButton.setEnabled(false);
      heapWindow.finishUseCaseButton.setEnabled(false);
    }
  }

}
