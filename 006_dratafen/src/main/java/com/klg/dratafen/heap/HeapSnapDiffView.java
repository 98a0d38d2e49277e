package com.klg.dratafen.heap;

import com.dratafen.datasource.session.md.MDSnapshotSessionException;
import com.klg.dratafen.JPAction;
import com.klg.dratafen.JPConsole;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.JPTabbedView;
import com.klg.dratafen.JPToggleAction;
import com.klg.dratafen.DrataFen;
import com.klg.dratafen.SelectedViewListener;
import com.klg.dratafen.TabLocations;
import com.klg.dratafen.components.JPStatusBar;
import com.klg.dratafen.heap.datasource.HeapConstants;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.JOptionPane;

/**
 * This class compares two Heap dump snapshots and shows the difference
 *
 */
public class HeapSnapDiffView extends SnapDiffView
{
  /**
   * Lookup key for this view in the heap view manager; the static factory, the open-snapshot
   * actions and the tab listeners all find the view by comparing against it.
   */
  public static final String SNAP_DIFF_VIEW_NAME = "heapSnapDiffView";

  /** action key for the show use case heap toggle */
  public final static String SHOW_USE_CASE_HEAP_TOGGLE = "showUseCaseHeapToggleSnapDiffView";

  private JPStatusBar status = new JPStatusBar();

  /**
   * The initial desired state looks only at the baseline's use-case info, while the use-case
   * toggle needs both snapshots (see enableDataSetToggle).
   */
  public HeapSnapDiffView(JPHeapDumpSnapshot baseline,
    JPHeapDumpSnapshot other) throws MDSnapshotSessionException
  {
    super(baseline, other, SNAP_DIFF_VIEW_NAME, HeapConstants.SET_BY_NAME,
        baseline.hasUseCaseInfo() ? HeapConstants.USE_CASE : HeapConstants.ALL);

    // Status text 3 shows which instance set is analysed and is kept in step with desiredState.
    add(status, BorderLayout.SOUTH);
    status.setText3(desiredState == HeapConstants.USE_CASE ? HeapConstants.USE_CASE_INSTANCES : HeapConstants.ALL_INSTANCES);

  }

  /**
   * The view passes itself so the table can reach back to it.
   */
  @Override
  public SnapDiffTableView createTableView(JPHeapDumpSnapshot baseline,
    JPHeapDumpSnapshot other, SnapDiffView view, int desiredState) throws MDSnapshotSessionException
  {
    return new HeapSnapDiffTableView(baseline, other, this, desiredState);
  }

  /**
   * Resets toolbar toggles and filters for a newly loaded snapshot pair.
   */
  @Override
  public void setDefaultGUIState(JPHeapDumpSnapshot baseline, JPHeapDumpSnapshot other)
  {

    // By default only rows that differ are shown; the button and the shared toggle action are set
    // together so they agree.
    toolbar.getButton("displayNotEqualHeapDiffToggle").setEnabled(true);
    JPToggleAction.getAction("displayNotEqualHeapDiffToggle").setSelected(true);

    //set whether the "show use case heap only" button is enabled or not.
    if (enableDataSetToggle())
    {
      //set the toggle to true
      JPToggleAction.getAction(HeapSnapDiffView.SHOW_USE_CASE_HEAP_TOGGLE).setSelected(true);
      toolbar.getButton(SHOW_USE_CASE_HEAP_TOGGLE).setEnabled(true);

    }
    else
    {
      JPToggleAction.getAction(HeapSnapDiffView.SHOW_USE_CASE_HEAP_TOGGLE).setSelected(false);
      toolbar.getButton(SHOW_USE_CASE_HEAP_TOGGLE).setEnabled(false);
    }

    //filtering by allocation point needs stack traces in both snapshots
    quickFilterPanel.enableByAllocationPointFilterField(baseline.hasStackTraces() && other.hasStackTraces());

    // Same rule as the constructor. It is assigned directly rather than through setDesiredState,
    // so the allocation-point field keeps the stack-trace setting above.
    desiredState = baseline.hasUseCaseInfo() ? HeapConstants.USE_CASE : HeapConstants.ALL;
    quickFilterPanel.setDesiredState(desiredState);

    // The fields are refreshed from the toolbar before setOpenButtonsState runs.
    openBaselineButton = toolbar.getButton("heapOpenBaseline");
    openOtherButton = toolbar.getButton("heapOpenOther");
    setOpenButtonsState(baseline, other);
  }

  /**
   * Use-case filtering is offered only when both snapshots have use-case info and a heap dump. The
   * tab listener applies the same test whenever the selected tab changes.
   */
  public boolean enableDataSetToggle()
  {
    return baseline.hasUseCaseInfo() && other.hasUseCaseInfo() &&
      baseline.hasHeapDump() && other.hasHeapDump();
  }

  /**
   * sets the desired state of this snapshot. the states
   * are HeapConstants.ALL to include the entire heap in the analysis or
   * HeapConstants.USE_CASE to use only classes from use case in the analysis
   */
  public void setDesiredState(int state)
  {
    // This does not refilter the table; callers follow it with filterHeapSnapDiff.
    this.desiredState = state;
    quickFilterPanel.setDesiredState(state);

    //if we are only looking at use case instances, then we should allow filtering out by allocation point;
    //if we are showing the entire heap, then filter out by allocation point is disabled
    quickFilterPanel.enableByAllocationPointFilterField(state == HeapConstants.USE_CASE);
  }

  /**
   * @param evt The event that triggered this action method
   */
  public void actionPerformed(java.awt.event.ActionEvent evt)
  {
    // Only the filters button is handled here; other sources are ignored.
    Object source = evt.getSource();

    if (source == filtersButton)
    {
      showFiltersDialog();
    }

  }

  /**
  * Creates an snapshot difference window for the two specified snapshots.
  * If the window is already open, it is given the new snapshots and
  * brought up
  */
  public static void createHeapSnapDiffView(JPHeapDumpSnapshot baseline, JPHeapDumpSnapshot other)
    throws MDSnapshotSessionException
  {
    //check to see if the view has already been opened
    if (JPConsole.heap.getViewManager().viewExists(SNAP_DIFF_VIEW_NAME))
    {
      // Only one diff view exists. The registered view is reused and given the new pair, and the
      // cast assumes nothing else is registered under this name.
      HeapSnapDiffView view = (HeapSnapDiffView)JPConsole.heap.getViewManager().getView(SNAP_DIFF_VIEW_NAME);
      view.setSnapshots(baseline, other);
      JPConsole.heap.getViewManager().showView(SNAP_DIFF_VIEW_NAME);
    }
    else
    {
      // No view yet: a new one is built for the pair and registered with the view manager.
      HeapSnapDiffView view = new HeapSnapDiffView(baseline, other);
      JPConsole.heap.getViewManager().addView(view);
    }

  }

  /**
   * Refilters for the current desiredState, so callers must set the state first.
   */
  public void filterHeapSnapDiff()
  {
    try
    {
      diffTable.filterHeap(desiredState == HeapConstants.USE_CASE);
      // The status text changes only if filtering succeeded; on failure it keeps the previous
      // state's label.
      status.setText3(desiredState == HeapConstants.USE_CASE ? HeapConstants.USE_CASE_INSTANCES : HeapConstants.ALL_INSTANCES);
    }
    catch (MDSnapshotSessionException e)
    {

      // The error dialog is parented to the top frame.
      JOptionPane.showMessageDialog(DrataFen.app.getTopFrame(),
        e.getDeepestKnownMessage(),
        JPResourceManager.getInstance().getTitle("invalidSnapshot"),
        JOptionPane.ERROR_MESSAGE);
    }
  }

  public int getTabLocation()
  {
    return TabLocations.SNAP_DIFF_VIEW_LOCATION;
  }

  public String getViewName()
  {
    return SNAP_DIFF_VIEW_NAME;
  }

  public Icon getTabIcon()
  {
    return JPResourceManager.getInstance().getIcon("snapDiffOpenDialog");
  }

  /**
   * An action that shows all objects within the heap
   */
  static class ShowAllHeapAction extends JPAction
  {
    /**
     * This action forces the whole heap on the selected diff view.
     */
    private final static String SHOW_ALL_HEAP_ACTION = "showAllHeapSnapDiffView";

    ShowAllHeapAction()
    {
      super(SHOW_ALL_HEAP_ACTION);
    }

    public void actionPerformed(ActionEvent ae)
    {
      Object selectedView = JPConsole.heap.getViewManager().getSelectedView();

      if (selectedView instanceof HeapSnapDiffView)
      {
        ( (HeapSnapDiffView)selectedView).setDesiredState(HeapConstants.ALL);
        ( (HeapSnapDiffView)selectedView).filterHeapSnapDiff();
      }
      // The toggle is cleared even when the selected view is not a diff view.
      JPToggleAction.getAction(SHOW_USE_CASE_HEAP_TOGGLE).setSelected(false);
    }
  } //end of action class

  /**
   * Two-state toggle pairing the use-case action (initially selected) with the show-all action. It
   * stays disabled until a suitable diff tab is selected.
   */
  static class EnableDisableShowHeapAction extends JPToggleAction implements SelectedViewListener
  {
    EnableDisableShowHeapAction()
    {
      super(SHOW_USE_CASE_HEAP_TOGGLE, new ShowUseCaseHeapAction(), new ShowAllHeapAction(), true);

      setEnabled(false);
      // Registering here requires JPConsole.heap to exist before the action is built.
      JPConsole.heap.getViewManager().addSelectedListener(this);
    }

    public void selectedTabChanged(JPTabbedView view)
    {
      if (view == null)
      {
        setEnabled(false);
        return;
      }

      boolean isEnabled = false;

      // The name is checked before the cast, which relies on only HeapSnapDiffView using this
      // name.
      if (view.getViewName().equals(SNAP_DIFF_VIEW_NAME))
      {
        HeapSnapDiffView v = (HeapSnapDiffView)view;
        isEnabled = v.enableDataSetToggle();
        setEnabled(isEnabled);
      }
      else
      {
        setEnabled(false);
      }

    }
  } //end of EnableDisableShowHeapAction

  /**
   * This action is responsible for making the current view
   * display the heap snapshot use case diff
   */
  static class ShowUseCaseHeapAction extends JPAction
  {
    /**
     * This action restricts the selected diff view to use-case instances.
     */
    private final static String SHOW_USE_CASE_HEAP_ACTION = "showUseCaseHeapSnapDiffView";

    public ShowUseCaseHeapAction()
    {
      super(SHOW_USE_CASE_HEAP_ACTION);
    }

    public void actionPerformed(ActionEvent ae)
    {
      Object selectedView = JPConsole.heap.getViewManager().getSelectedView();
      if (selectedView instanceof HeapSnapDiffView)
      {
        ( (HeapSnapDiffView)selectedView).setDesiredState(HeapConstants.USE_CASE);
        ( (HeapSnapDiffView)selectedView).filterHeapSnapDiff();
      }
      JPToggleAction.getAction(SHOW_USE_CASE_HEAP_TOGGLE).setSelected(true);
    }
  } //end of action class

  //used to disable/enable the display not equal diffs actions
  public static class EnableDisableDisplayEqualHeapDiffAction extends JPToggleAction implements SelectedViewListener
  {
    public EnableDisableDisplayEqualHeapDiffAction()
    {
      super("displayNotEqualHeapDiffToggle", new DisplayNotEqualHeapDiffAction(), new DisplayEqualHeapDiffAction(), true);

      setEnabled(false);
      JPConsole.heap.getViewManager().addSelectedListener(this);
    }

    /**
     * Enabled exactly when the selected tab is the heap diff view; no tab means disabled.
     */
    public void selectedTabChanged(JPTabbedView view)
    {
      if (view == null)
      {
        setEnabled(false);
        return;
      }
      setEnabled(view.getViewName().equals(SNAP_DIFF_VIEW_NAME));
    }
  }

  public static class DisplayEqualHeapDiffAction extends JPAction
  {
    public final static String ACTION_NAME = "displayEqualHeapDiff";

    public DisplayEqualHeapDiffAction()
    {
      super(ACTION_NAME);
    }

    /**
     * Equal rows become visible, so the not-equal toggle is cleared to match.
     */
    public void actionPerformed(ActionEvent ae)
    {
      Object selectedView = JPConsole.heap.getViewManager().getSelectedView();
      if (selectedView instanceof HeapSnapDiffView)
      {
        // include equal diffs in the view
        ( (HeapSnapDiffView)selectedView).displayEqual(true);
      }
      // deselect the display not equal diff heaps toggle
      JPToggleAction.getAction("displayNotEqualHeapDiffToggle").setSelected(false);
    }
  }

  public static class DisplayNotEqualHeapDiffAction extends JPAction
  {
    public final static String ACTION_NAME = "displayNotEqualHeapDiff";

    public DisplayNotEqualHeapDiffAction()
    {
      super(ACTION_NAME);
    }

    /**
     * Equal rows are hidden again and the toggle reselected, even if no diff view is selected.
     */
    public void actionPerformed(ActionEvent ae)
    {
      Object selectedView = JPConsole.heap.getViewManager().getSelectedView();
      if (selectedView instanceof HeapSnapDiffView)
      {
        // show only the not equal diffs
        ( (HeapSnapDiffView)selectedView).displayEqual(false);
      }
      // toggle diff heaps toolbar button to display not equal diff heaps..
      JPToggleAction.getAction("displayNotEqualHeapDiffToggle").setSelected(true);
    }
  }

  public static class HeapOpenOtherSnapshotAction extends JPAction
  {
    public static final String ACTION_NAME = "heapOpenOther";
    public HeapOpenOtherSnapshotAction()
    {
      super(ACTION_NAME);
      setEnabled(true);
    }

    public void actionPerformed(ActionEvent ae)
    {
      // The view is looked up by name, not by selection, so this works from any tab. It is a no-op
      // when the diff view is not open.
      HeapSnapDiffView view = (HeapSnapDiffView)JPConsole.heap.getViewManager().
        getView(SNAP_DIFF_VIEW_NAME);

      if (view != null)
      {
        view.openOtherSnapshot();
      }
    }
  } //end HeapOpenOtherSnapshotAction class

  public static class HeapOpenBaselineSnapshotAction extends JPAction
  {
    public static final String ACTION_NAME = "heapOpenBaseline";
    public HeapOpenBaselineSnapshotAction()
    {
      super(ACTION_NAME);
      setEnabled(true);
    }

    public void actionPerformed(ActionEvent ae)
    {
      HeapSnapDiffView view = (HeapSnapDiffView)JPConsole.heap.getViewManager().
        getView(SNAP_DIFF_VIEW_NAME);

      if (view != null)
      {
        view.openBaselineSnapshot();
      }
    }
  } //end HeapOpenBaselineSnapshotAction class

}
