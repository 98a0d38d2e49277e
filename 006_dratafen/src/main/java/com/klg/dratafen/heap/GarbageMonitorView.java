/*
 * Shows the garbage monitor data of a single heap-dump snapshot as a sortable table with a frozen
 * total row, a quick-filter panel and a toolbar. ShowGarbageMonitorViewAction.show creates the
 * view: it loads the HeapDataSource and default filter on a worker thread, then on the event
 * thread calls setUI, which builds the components and fills the table, and adds the view to the
 * view manager. Filtering follows the same split: setFilter computes a new uberFilter selection in
 * the background, and setTableData pushes it into the table model and total row on the event
 * thread. uberFilter is the state shared by these steps and read by getFilter.
 */
package com.klg.dratafen.heap;

import com.dratafen.datasource.session.md.MDSession;
import com.dratafen.datasource.session.md.MDSnapshotSessionException;
import com.klg.dratafen.JPAction;
import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPConsole;
import com.klg.dratafen.JPProgressDialog;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.JPSourceView;
import com.klg.dratafen.JPTabbedView;
import com.klg.dratafen.JPToolBar;
import com.klg.dratafen.DrataFen;
import com.klg.dratafen.ProgramRunModelEvent;
import com.klg.dratafen.ProgramRunSnapshotData;
import com.klg.dratafen.ProgramRunSnapshotModelListener;
import com.klg.dratafen.SelectedViewListener;
import com.klg.dratafen.Snapshot;
import com.klg.dratafen.TabLocations;
import com.klg.dratafen.components.FixedSizeLabel;
import com.klg.dratafen.components.JPPanel;
import com.klg.dratafen.heap.datasource.HeapConstants;
import com.klg.dratafen.heap.datasource.HeapDataSource;
import com.klg.dratafen.heap.table.GarbageMonitorSnapshotTable;
import com.klg.dratafen.heap.table.GarbageMonitorSnapshotTableModel;
import com.klg.dratafen.heap.table.GarbageMonitorSnapshotTotalRowModel;
import com.klg.dratafen.heap.table.HeapTableModel;
import com.klg.dratafen.table.JPDefaultTablePopupMenu;
import com.klg.dratafen.wizard.Utils;
import com.raldaro.commonui.panel.ContainerPanel;
import com.raldaro.commonui.table.TableScrollPane;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JOptionPane;

public class GarbageMonitorView extends JPPanel implements JPTabbedView, JPSourceView.SourceActionListener,
                                                           MergedAllocationPointsViewIF,
                                                           ActionListener {

	public static final String GARBAGE_MONITOR_VIEW_NAME = "garbageMonitorView";
	/**
	 * Set in the constructor and cleared by storeState; every uberFilter selection is obtained
	 * from it.
	 */
	private HeapDataSource data;
	private String viewName;
	private GarbageMonitorSnapshotTable table;
	private GarbageMonitorSnapshotTableModel model;
	/**
	 * Holds the total row shown with the table; setTableData casts it to
	 * GarbageMonitorSnapshotTotalRowModel, so buildView must assign that type.
	 */
	protected HeapTableModel frozenRowModel;
	/**
	 * Current selection; written by setDefaultFilter and by setFilter's worker thread, read by
	 * setTableData and getFilter.
	 */
	protected MDSession.Selection uberFilter;
	protected AbstractButton filtersButton;
	protected QuickFilterPanel quickFilterPanel;

	public GarbageMonitorView(HeapDataSource data) {
		this(data, GARBAGE_MONITOR_VIEW_NAME);
	}

	public GarbageMonitorView(HeapDataSource data, String viewName) {
		super(viewName);
		this.data = data;
		this.viewName = viewName;
	}

	/**
	 * Must run before setTableData, since model, table, frozenRowModel and quickFilterPanel are
	 * created here.
	 */
	protected void buildView() throws MDSnapshotSessionException {
		this.setLayout(new BorderLayout());

		// setup filter panel
		JPPanel filterPanel = new JPPanel();
		filterPanel.setLayout(new GridBagLayout());
		int y = 0;
		int x = 0;
		int width = 1;
		int height = 3;
		// Quick filter panel at column 0 spanning three rows, a fixed 50-wide blank label at
		// column 2 as a spacer, and the toolbar from column 4 across two columns, filling
		// horizontally.
		createQuickFilterPanel();
		Utils.add(quickFilterPanel, filterPanel, x, y, width, height, GridBagConstraints.NONE, null, 0, 0,
		          GridBagConstraints.WEST);

		x = 2;
		width = 1;
		height = 1;
		Utils.add(new FixedSizeLabel(" ", 50), filterPanel, x, y, width, height, GridBagConstraints.NONE, null,
		          0,
		          0, GridBagConstraints.WEST);
		x = 4;
		width = 2;
		height = 1;
		JPToolBar toolBar = JPToolBar.createToolBar(this.viewName);
		Utils.add(toolBar, filterPanel, x, y, width, height, GridBagConstraints.HORIZONTAL, null, 1, 0,
		          GridBagConstraints.WEST);
		// The filters button is found by its toolbar action name; actionPerformed compares event
		// sources against this reference.
		filtersButton = toolBar.getButton("locationsViewFilters");
		filtersButton.addActionListener(this);

		model = new GarbageMonitorSnapshotTableModel(data);
		table = new GarbageMonitorSnapshotTable(model);
		TableScrollPane scrollPane = new TableScrollPane();
		scrollPane.setViewportView(table);
		// Mouse events on the scroll pane itself, not only on the table, reach the table's popup
		// listener.
		scrollPane.addMouseListener(table.getTablePopupMouseListener());
		ContainerPanel tmpPanel = new ContainerPanel();
		tmpPanel.add(scrollPane);
		this.add(tmpPanel, BorderLayout.CENTER);

		// create the frozen total row

		frozenRowModel = new GarbageMonitorSnapshotTotalRowModel(data);
		// The total row has its own model over the same data and is given the same uberFilter in
		// setTableData.
		table.setFrozenRows(frozenRowModel, true, scrollPane, tmpPanel);

		GarbageMonitorSnapshotTablePopupMenu popupMenu = new GarbageMonitorSnapshotTablePopupMenu(table);
		table.setPopupMenu(popupMenu);

		this.add(filterPanel, BorderLayout.NORTH);
	}

	protected void createQuickFilterPanel() {
		// Passes true as the first flag, unlike the diff view; quick filters go to this view's
		// setFilter.
		quickFilterPanel = new QuickFilterPanel(true, false, GARBAGE_MONITOR_VIEW_NAME,
		                                        HeapConstants.SET_GARBAGE_MONITOR) {
			public void applyFilter(MDSession.ClassMatcher classMatcher, MDSession.TraceMatcher traceMatcher) {
				GarbageMonitorView.this.setFilter(classMatcher, traceMatcher);
			}
		};
	}


	protected void setDefaultFilter() throws MDSnapshotSessionException {
		// Starts with all classes and all indirect traces; show() calls this on the worker thread
		// before setUI, so uberFilter is set when the table is first filled.
		uberFilter = data.getUberFilter(HeapConstants.SET_GARBAGE_MONITOR, HeapConstants.USE_CASE,
		                                HeapConstants.ALL_CLASS_MATCHER,
		                                HeapConstants.ALL_INDIRECT_TRACE_MATCHER);

	}

	protected void setUI() throws MDSnapshotSessionException {
		buildView();
		setTableData();
	}

	/**
	 * The caller's thread only shows the progress dialog and wait cursor; the selection is built
	 * on a new thread, and the table update is posted to the event thread.
	 */
	public void setFilter(final MDSession.ClassMatcher classMatcher, final MDSession.TraceMatcher traceMatcher) {
		final JPProgressDialog progressDialog = new JPProgressDialog(HeapConstants.LOADING_DATA_MSG,
		                                                             HeapConstants.LOADING_DATA_TITLE);
		progressDialog.setVisible(true);
		JPApplication.appl.setWaitCursor(true);
		Runnable runnable = new Runnable() {
			public void run() {
				try {
					// Assigned only on success; on failure uberFilter keeps its previous value.
					uberFilter = data.getUberFilter(HeapConstants.SET_GARBAGE_MONITOR, HeapConstants.USE_CASE, classMatcher, traceMatcher);
					EventQueue.invokeLater(new Runnable() {
						public void run() {
							try {
								setTableData();
							} finally {
								// The finally block clears the dialog and wait cursor even if
								// filling the table throws.
								progressDialog.dispose();
								JPApplication.appl.setWaitCursor(false);
							}
						}

					});

				} catch (final MDSnapshotSessionException ex) {
					ex.printStackTrace();
					// The error dialog is posted to the event thread, while the progress dialog
					// and cursor are reset directly from the worker thread.
					EventQueue.invokeLater(new Runnable() {
						public void run() {
							JOptionPane.showMessageDialog(DrataFen.app.getTopFrame(), ex.getDeepestKnownMessage(),
							                              JPResourceManager.getInstance().getTitle("invalidSnapshot"),
							                              JOptionPane.ERROR_MESSAGE);
						}
					});
					progressDialog.dispose();
					JPApplication.appl.setWaitCursor(false);
				} catch (Throwable tt) {
					tt.printStackTrace();
					progressDialog.dispose();
					JPApplication.appl.setWaitCursor(false);
				}
			}
		};
		Thread t = new Thread(runnable);
		t.setPriority(Thread.NORM_PRIORITY);
		t.start();
	}


	public void setTableData() {
		// After new data arrives the saved sort order is restored and applied; the first row is
		// selected only when there are rows, so an empty result leaves no selection.
		model.setMonitorData(uberFilter);
		table.restoreSortOrder();
		table.sort();
		if (table.getRowCount() > 0) {
			table.selectRow(0);
		}
		((GarbageMonitorSnapshotTotalRowModel) frozenRowModel).setFilter(uberFilter);
	}

	public void showSource() {
		table.showSource();
	}

	public boolean enableSource() {
		// table is null before buildView and after storeState; in both cases source is reported as
		// unavailable.
		return (table == null) ? false : table.enableSource();
	}

	public long getSelectedId() {
		return table.getSelectedID();
	}

	public int getMAPIdType() {
		return GM_ID;
	}

	public HeapDataSource getData() {
		return this.data;
	}

	public MDSession.Selection getFilter() {
		return uberFilter;
	}

	public int getTabLocation() {
		return TabLocations.GARBAGE_MONITOR_VIEW_LOCATION;
	}

	public String getViewName() {
		return this.viewName;
	}

	public String getTabTooltip() {
		return JPResourceManager.getInstance().getString("garbageMonitorViewTooltip");
	}

	public void initState() {
		table.readIni();
		table.selectRow(0);
		quickFilterPanel.initState();
	}

	/**
	 * Saves table and panel settings first, then drops references; after this, table and data are
	 * null, so enableSource returns false.
	 */
	public void storeState() {
		table.writeIni();
		quickFilterPanel.storeState();
		this.data = null;
		table.releasePopupMenu();
		this.table = null;
		model.releaseReferences();
	}

	public String getTabTitle() {
		return (JPResourceManager.getInstance().getTitle(this.viewName));
	}

	public Icon getTabIcon() {
		return (JPResourceManager.getInstance().getIcon(ShowGarbageMonitorViewAction.ACTION_NAME));
	}

	public boolean isSnapshotView() {
		return true;
	}

	public boolean isRuntimeView() {
		return false;
	}

	public void actionPerformed(ActionEvent e) {
		// Only the filters button is handled; events from other sources are ignored.
		if (e.getSource() == filtersButton) {
			showFiltersDialog(false);
		}
	}

	protected void showFiltersDialog(boolean allowDeepTraces) {

		// Deep traces are allowed only when the caller passes true; actionPerformed passes false.
		UberFilterDialog filterDialog = new UberFilterDialog(viewName, allowDeepTraces,
		                                                     HeapConstants.USE_CASE,
		                                                     "garbageMonitorViewFilterDialog");
		filterDialog.setVisible(true);
		if (filterDialog.getApplyFilters()) {
			setFilter(new HeapClassNameMatcher(filterDialog.getNameFilters()),
			          new HeapTraceMatcher(filterDialog.getAllocationFilters(), filterDialog.getDeepTraces()));
			setTableData();
		}

		// Quick filtering is disabled whenever the dialog closes, whether or not filters were
		// applied.
		quickFilterPanel.enableQuickFiltering(false);
	}

	public static class ShowGarbageMonitorViewAction extends JPAction implements ProgramRunSnapshotModelListener,
	                                                                             SelectedViewListener {
		public static final String ACTION_NAME = "showGarbageMonitorView";

		public ShowGarbageMonitorViewAction() {
			super(ACTION_NAME);
			// Listens both to snapshot model events and to tab changes, so its enabled state
			// follows the current heap snapshot.
			DrataFen.app.getProgramRunModel().addProgramRunSnapshotModelListener(this);
			JPConsole.heap.getViewManager().addSelectedListener(this);
		}

		static void show() {
			final JPHeapDumpSnapshot snapshot = (JPHeapDumpSnapshot) JPConsole.heap.getCurrentSnapshot();
			// Three outcomes: with no current snapshot nothing happens, an existing view is shown
			// and analysis type 0 selected, otherwise a new view is loaded in the background.
			if (snapshot == null) {
				return;
			} else if (JPConsole.heap.getViewManager().viewExists(GARBAGE_MONITOR_VIEW_NAME)) {
				JPConsole.heap.getViewManager().showView(GARBAGE_MONITOR_VIEW_NAME);
				JPConsole.instance.setSelectedAnalysisType(0);
				return;
			}
			JPApplication.appl.setWaitCursor(true);
			final JPProgressDialog progressDialog = new JPProgressDialog(HeapConstants.LOADING_DATA_MSG,
			                                                             HeapConstants.LOADING_DATA_TITLE);
			progressDialog.setVisible(true);
			Runnable runnable = new Runnable() {
				public void run() {
					try {
						// Loading the snapshot data and default filter runs off the event thread
						// and may throw; the Swing components are built only inside invokeLater.
						final HeapDataSource data = snapshot.getHeapSnapshot();
						final
						GarbageMonitorView list = new GarbageMonitorView(data);
						list.setDefaultFilter();
						EventQueue.invokeLater(new Runnable() {
							public void run() {
								try {
									// setUI can fail with a session error while filling the table;
									// the view is then not added, and the finally block still
									// clears the dialog and cursor.
									list.setUI();
									JPConsole.heap.getViewManager().addView(list);
									JPConsole.instance.setSelectedAnalysisType(0);
								} catch (MDSnapshotSessionException ex) {
									JOptionPane.showMessageDialog(DrataFen.app.getTopFrame(), ex.getDeepestKnownMessage(),
									                              JPResourceManager.getInstance().getTitle(
											                              "invalidSnapshot"),
									                              JOptionPane.ERROR_MESSAGE);
								} finally {
									progressDialog.dispose();
									JPApplication.appl.setWaitCursor(false);
								}
							}

						});

					} catch (final MDSnapshotSessionException ex) {
						ex.printStackTrace();
						EventQueue.invokeLater(new Runnable() {
							public void run() {
								JOptionPane.showMessageDialog(DrataFen.app.getTopFrame(), ex.getDeepestKnownMessage(),
								                              JPResourceManager.getInstance().getTitle("invalidSnapshot"),
								                              JOptionPane.ERROR_MESSAGE);
							}

						});
						progressDialog.dispose();
						JPApplication.appl.setWaitCursor(false);
					} catch (Throwable tt) {
						tt.printStackTrace();
						progressDialog.dispose();
						JPApplication.appl.setWaitCursor(false);
					}
				}
			};
			Thread t = new Thread(runnable);
			t.setPriority(Thread.NORM_PRIORITY);
			t.start();

		}

		public void selectedTabChanged(JPTabbedView newSel) {
			Snapshot snapshot = JPConsole.heap.getCurrentSnapshot();
			// Enabled only when the current heap snapshot is a heap dump with garbage monitor
			// information; any other snapshot, or none, disables it.
			if (snapshot != null && snapshot instanceof JPHeapDumpSnapshot) {
				setEnabled(((JPHeapDumpSnapshot) snapshot).hasGarbageMonitorInfo());
			} else {
				setEnabled(false);
			}
		}

		public void snapshotAdded(ProgramRunModelEvent ev) {
		}

		public void snapshotRemoved(ProgramRunModelEvent ev) {
		}

		public void snapshotAllRemoved(ProgramRunModelEvent ev) {
		}

		public void snapshotSaved(ProgramRunModelEvent ev) {
		}

		public void snapshotClosed(ProgramRunModelEvent ev) {
		}

		/**
		 * Renaming and setting the current snapshot both recheck the enabled state; the other
		 * events leave it unchanged.
		 */
		public void snapshotRenamed(ProgramRunModelEvent ev) {
			currentSnapshotChanged(ev);
		}

		public void currentSnapshotSet(ProgramRunModelEvent ev) {
			currentSnapshotChanged(ev);
		}

		public void currentSnapshotDataChanged(ProgramRunModelEvent ev) {
		}

		public void currentSnapshotChanged(ProgramRunModelEvent ev) {
			Snapshot snapshot = ((ProgramRunSnapshotData) ev.getSource()).getSnapshot();
			// A non-heap-dump snapshot disables the action only when it is the current one.
			if (!(snapshot instanceof JPHeapDumpSnapshot)) {
				if (snapshot == JPConsole.instance.getCurrentSnapshot(0, false)) {
					setEnabled(false);
				}
				return;
			}

			// For a heap-dump snapshot, only the current one changes the state, which becomes
			// whether it has garbage monitor information.
			if (snapshot == JPConsole.instance.getCurrentSnapshot(0, false)) {
				setEnabled((snapshot != null) && ((JPHeapDumpSnapshot) snapshot).hasGarbageMonitorInfo());
			}
		}

		public void actionPerformed(ActionEvent e) {
			show();
		}
	}


	public class GarbageMonitorSnapshotTablePopupMenu extends JPDefaultTablePopupMenu {

		public GarbageMonitorSnapshotTablePopupMenu(GarbageMonitorSnapshotTable table) {
			super(table);
		}

		public void addTableSpecificPopupItems() {
			List items = new ArrayList(4);
			// A separator is added only when the menu already has items, so the list never starts
			// with one.
			if (getComponentCount() > 0) {
				items.add("-");
			}
			items.add("showMergedAllocationPointsView");
			items.add("allocatedAtSource");
			items.add("profHeapSource");
			this.addItems((String[]) items.toArray(new String[items.size()]));

			addMenu("hotspotsListFilterSwitchTo");
			addMenu("SaveTable");
		}

		public void actionPerformed(ActionEvent e) {
			String actionCommand = e.getActionCommand();
			// The selected ID and its allocating-method string are computed before the command is
			// dispatched, for every command, including those passed to the superclass.
			long allocPointId = GarbageMonitorView.this.table.getSelectedID();

			String herePoint = GarbageMonitorView.this.model.getAllocatingMethodString(allocPointId);
			if (actionCommand.equals("allocatedAtSource")) {
				((GarbageMonitorSnapshotTable) mTable).showAllocatedAtSource();
				return;
			} else if (actionCommand.equals("filterOnMethod")) {
				GarbageMonitorView.this.quickFilterPanel.applyAllocationFilter(herePoint);
				return;
			} else if (actionCommand.equals("filterOnClass")) {
				// For "a.b.C.m", lastIndexOf('.') is 5, so cname is "a.b.C" and the filter becomes
				// "a.b.C.*()"; herePoint must contain a '.'.
				String cname = herePoint.substring(0, herePoint.lastIndexOf('.'));
				String thisPoint = cname + ".*" + "()";
				GarbageMonitorView.this.quickFilterPanel.applyAllocationFilter(thisPoint);
				return;
			} else if (actionCommand.equals("filterOnPackage")) {
				// For "a.b.C.m", the second-to-last '.' is at index 3, so pname is "a.b" and the
				// filter is "a.b.*.*()". With fewer than two dots, no filter is applied.
				int pkgEnd = herePoint.lastIndexOf('.', herePoint.lastIndexOf('.') - 1);
				if (pkgEnd < 0) {
					return;
				}
				String pname = herePoint.substring(0, pkgEnd);
				String thisPoint = pname + ".*.*" + "()";
				GarbageMonitorView.this.quickFilterPanel.applyAllocationFilter(thisPoint);
				return;
			} else {
				// Commands not handled here go to the default table popup menu.
				super.actionPerformed(e);
			}
		}
	}
}
