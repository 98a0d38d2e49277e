/*
 * Shows a diff of two heap-dump snapshots restricted to the garbage monitor data set, building on
 * SnapDiffView with its own table view, quick-filter panel, filter dialog and tab details. At most
 * one such view is kept in the view manager under SNAP_DIFF_VIEW_NAME: the static factory gives an
 * existing one the new pair and shows it, and otherwise adds a new one. The nested toolbar actions
 * reach that view through the view manager, either as the selected tab or by name. They switch
 * between showing equal and not-equal rows, or open either snapshot. The toggle action stays
 * enabled only while this view is the selected tab.
 */
package com.klg.dratafen.heap;

import com.dratafen.datasource.session.md.MDSession;
import com.dratafen.datasource.session.md.MDSnapshotSessionException;
import com.klg.dratafen.JPAction;
import com.klg.dratafen.JPConsole;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.JPTabbedView;
import com.klg.dratafen.JPToggleAction;
import com.klg.dratafen.DrataFen;
import com.klg.dratafen.SelectedViewListener;
import com.klg.dratafen.TabLocations;
import com.klg.dratafen.heap.datasource.HeapConstants;

import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.JOptionPane;

public class GarbageMonitorSnapDiffView extends SnapDiffView {

	/**
	 * Key under which the view manager stores the single instance; the toggle action also compares
	 * the selected tab's name against it.
	 */
	public static final String SNAP_DIFF_VIEW_NAME = "GarbageMonitorSnapDiffView";

	public GarbageMonitorSnapDiffView(JPHeapDumpSnapshot snap1, JPHeapDumpSnapshot snap2) throws
		MDSnapshotSessionException {
		// Fixes the data set to the garbage monitor set and the use-case mode for every diff built
		// here.
		super(snap1, snap2, SNAP_DIFF_VIEW_NAME, HeapConstants.SET_GARBAGE_MONITOR, HeapConstants.USE_CASE);
	}

	@Override
	public SnapDiffTableView createTableView(JPHeapDumpSnapshot snap1, JPHeapDumpSnapshot snap2,
	                                         SnapDiffView parentView, int mode) throws MDSnapshotSessionException {
		// parentView and mode are not used; the table always gets this view as its parent.
		return new GarbageMonitorSnapDiffTableView(snap1, snap2, this);
	}

	@Override
	public void setDefaultGUIState(JPHeapDumpSnapshot snap1, JPHeapDumpSnapshot snap2) {
		// Starts in not-equal mode: the toggle button is enabled and its action selected, matching
		// what DisplayNotEqualHeapDiffAction sets.
		toolbar.getButton("GarbageMonitorDisplayNotEqualHeapDiffToggle").setEnabled(true);
		JPToggleAction.getAction("GarbageMonitorDisplayNotEqualHeapDiffToggle").setSelected(true);
		// The allocation-point filter field is enabled only when both snapshots carry stack
		// traces; one snapshot without them disables it.
		quickFilterPanel.enableByAllocationPointFilterField(snap1.hasStackTraces() && snap2.hasStackTraces());

		// The two open buttons are looked up and stored in fields before setOpenButtonsState is
		// called with the snapshots.
		openBaselineButton = toolbar.getButton(HeapOpenBaselineSnapshotAction.ACTION_NAME);
		openOtherButton = toolbar.getButton(HeapOpenOtherSnapshotAction.ACTION_NAME);
		setOpenButtonsState(snap1, snap2);
	}

	public static void createGarbageMonitorSnapDiffView(JPHeapDumpSnapshot snap1, JPHeapDumpSnapshot snap2) throws
		MDSnapshotSessionException {
		// Reuse path: an existing view is given the new pair and brought to front, so a second
		// view under the same name is never added.
		if (JPConsole.heap.getViewManager().viewExists(SNAP_DIFF_VIEW_NAME)) {
			((GarbageMonitorSnapDiffView) JPConsole.heap.getViewManager().getView(SNAP_DIFF_VIEW_NAME)).
				setSnapshots(snap1, snap2);
			JPConsole.heap.getViewManager().showView(SNAP_DIFF_VIEW_NAME);

			return;
		}
		GarbageMonitorSnapDiffView view = new GarbageMonitorSnapDiffView(snap1, snap2);
		JPConsole.heap.getViewManager().addView(view);
	}

	protected void createQuickFilterPanel() {
		// Both flags are false here, while the single-snapshot view passes true first; quick
		// filters go straight to this view's setFilter, and a session error propagates to the
		// panel.
		quickFilterPanel = new QuickFilterPanel(false, false, getViewName(), dataSet) {
			public void applyFilter(MDSession.ClassMatcher classMatcher, MDSession.TraceMatcher traceMatcher)
				throws MDSnapshotSessionException {
				GarbageMonitorSnapDiffView.this.setFilter(classMatcher, traceMatcher);
			}
		};
		quickFilterPanel.setDesiredState(desiredState);
	}

	protected void showFiltersDialog() {

		UberFilterDialog filterDialog = new UberFilterDialog(getViewName(), true, HeapConstants.ALL,
			"garbageMonitorDiffViewFilterDialog");
		filterDialog.setVisible(true);
		// Filters are applied only when getApplyFilters reports so after setVisible returns; a
		// cancelled dialog leaves the current filter in place.
		if (filterDialog.getApplyFilters()) {
			try {
				setFilter(
					new HeapClassNameMatcher(filterDialog.getNameFilters()),
					new HeapTraceMatcher(filterDialog.getAllocationFilters(), filterDialog.getDeepTraces()));

				setFilter(
					new HeapClassNameMatcher(filterDialog.getNameFilters()),
					new HeapTraceMatcher(filterDialog.getAllocationFilters(), filterDialog.getDeepTraces()));
				// After a dialog filter is applied, quick filtering is turned off so the panel
				// does not override it.
				quickFilterPanel.enableQuickFiltering(false);
			} catch (MDSnapshotSessionException ex) {
				// A session error while building the filter is shown as an error dialog with the
				// deepest known message instead of being rethrown.
				JOptionPane.showMessageDialog(DrataFen.app.getTopFrame(), ex.getDeepestKnownMessage(),
					JPResourceManager.getInstance().getTitle("invalidSnapshot"),
					JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	public int getTabLocation() {
		return TabLocations.GARBAGE_SNAP_DIFF_VIEW_LOCATION;
	}

	public String getViewName() {
		return SNAP_DIFF_VIEW_NAME;
	}

	public Icon getTabIcon() {
		return JPResourceManager.getInstance().getIcon("garbageDiff");
	}

	public static class EnableDisableDisplayEqualHeapDiffAction extends JPToggleAction implements
		SelectedViewListener {
		public EnableDisableDisplayEqualHeapDiffAction() {
			super("GarbageMonitorDisplayNotEqualHeapDiffToggle",
				new GarbageMonitorSnapDiffView.DisplayNotEqualHeapDiffAction(),
				new GarbageMonitorSnapDiffView.DisplayEqualHeapDiffAction(), true);
			// Starts disabled and registers for tab changes, so it becomes enabled only once the
			// diff view is selected; JPConsole.heap's view manager must exist when this is
			// constructed.
			setEnabled(false);
			JPConsole.heap.getViewManager().addSelectedListener(this);
		}

		public void selectedTabChanged(JPTabbedView newSel) {
			// With no selected tab the toggle is disabled; otherwise it is enabled exactly when
			// the selected tab is the garbage monitor diff view.
			if (newSel == null) {
				setEnabled(false);
			} else {
				setEnabled(newSel.getViewName().equals(SNAP_DIFF_VIEW_NAME));
			}
		}
	}

	public static class DisplayEqualHeapDiffAction extends JPAction {

		public static final String ACTION_NAME = "GarbageMonitorDisplayEqualHeapDiff";

		public DisplayEqualHeapDiffAction() {
			super(ACTION_NAME);
		}

		public void actionPerformed(ActionEvent e) {
			JPTabbedView diffView = JPConsole.heap.getViewManager().getSelectedView();
			// The display changes only if the selected tab is this view type, but the toggle state
			// below is set either way, keeping the button in step with the chosen mode.
			if (diffView instanceof GarbageMonitorSnapDiffView) {
				((GarbageMonitorSnapDiffView) diffView).displayEqual(true);
			}
			JPToggleAction.getAction("GarbageMonitorDisplayNotEqualHeapDiffToggle").setSelected(false);
		}
	}

	public static class DisplayNotEqualHeapDiffAction extends JPAction {

		public static final String ACTION_NAME = "GarbageMonitorDisplayNotEqualHeapDiff";

		public DisplayNotEqualHeapDiffAction() {
			super(ACTION_NAME);
		}

		public void actionPerformed(ActionEvent e) {
			JPTabbedView diffView = JPConsole.heap.getViewManager().getSelectedView();
			if (diffView instanceof GarbageMonitorSnapDiffView) {
				((GarbageMonitorSnapDiffView) diffView).displayEqual(false);
			}
			JPToggleAction.getAction("GarbageMonitorDisplayNotEqualHeapDiffToggle").setSelected(true);
		}
	}

	public static class HeapOpenOtherSnapshotAction extends JPAction {
		public static final String ACTION_NAME = "GarbageMonitorHeapOpenOther";

		public HeapOpenOtherSnapshotAction() {
			super(ACTION_NAME);
			setEnabled(true);
		}

		public void actionPerformed(ActionEvent e) {
			// Looks the view up by name rather than by selection; when no view is registered the
			// result is null and nothing happens.
			GarbageMonitorSnapDiffView snapDiffView = (GarbageMonitorSnapDiffView) JPConsole.heap.getViewManager().
				getView(SNAP_DIFF_VIEW_NAME);
			if (snapDiffView != null) {
				snapDiffView.openOtherSnapshot();
			}
		}
	}

	public static class HeapOpenBaselineSnapshotAction extends JPAction {
		public static final String ACTION_NAME = "GarbageMonitorHeapOpenBaseline";

		public HeapOpenBaselineSnapshotAction() {
			super(ACTION_NAME);
			setEnabled(true);
		}

		public void actionPerformed(ActionEvent e) {
			GarbageMonitorSnapDiffView snapDiffView = (GarbageMonitorSnapDiffView) JPConsole.heap.getViewManager().
				getView(SNAP_DIFF_VIEW_NAME);
			if (snapDiffView != null) {
				snapDiffView.openBaselineSnapshot();
			}
		}
	}
}
