/*
 * Opens the default heap views for the snapshot that is current when called. It reads the current
 * heap snapshot and the general options, opens at most one of the instances or locations views,
 * then turns off the locations and garbage monitor actions when the snapshot lacks the data they
 * need.
 */
package com.klg.dratafen.heap;

import com.klg.dratafen.JPConsole;
import com.klg.dratafen.DrataFen;
import com.klg.dratafen.ProgramRunModel;
import com.klg.dratafen.SnapshotHandler;
import com.klg.dratafen.options.CombinedGeneralOptions;

/**
 * This class handles opening the default windows needed for the Heap
 * snapshot mode
 */
public class HeapSnapshotHandler extends SnapshotHandler
{
  public HeapSnapshotHandler(ProgramRunModel prm)
  {
    super(prm);
  }

  /* (non-Javadoc)
   * @see com.klg.dratafen.SnapshotHandler#openDefaultWindows()
   */
  public void openDefaultWindows()
  {
    JPHeapDumpSnapshot snapshot = (JPHeapDumpSnapshot)JPConsole.heap.getCurrentSnapshot();

    CombinedGeneralOptions gOptions = (CombinedGeneralOptions)JPConsole.instance.getOptions()
      .getGeneralOptions();

    // show which view? Locations or Instances?
    if (gOptions.getShowInstancesView())
    {
      DrataFen.getActionManager().invokeAction("showInstancesView");
    }
    else if (gOptions.getShowLocationsView() && snapshot != null && snapshot.hasStackTraces())
    {
      // The locations view opens only when the snapshot has stack traces. The instances option
      // wins when both options are set.
      DrataFen.getActionManager().invokeAction("showLocationsView");
    }

    // A null snapshot skips both disabling steps, so those actions keep their current enabled
    // state.
    if (snapshot != null && !snapshot.hasStackTraces())
    {
      DrataFen.getActionManager().setEnabled("showLocationsView", false);
    }

    if (snapshot != null && !snapshot.hasGarbageMonitorInfo())
    {
      DrataFen.getActionManager().setEnabled("showGarbageMonitorView", false);
    }
  }

}
