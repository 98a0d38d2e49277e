/*
 * Builds a Swing tab that, for one class in a heap-dump snapshot, groups by class both the objects
 * its instances point to and the objects pointing at them, and shows per-instance count
 * statistics. ShowInstancesSummaryViewAction.show creates a fresh view on a worker thread, where
 * loadData fills the maps, id lists, counters and spinner models from HeapDataSource. On the event
 * thread, an already open tab of the same name takes over that state through copyState, and
 * updateUIData then fills the lists and labels. The buttons, list renderer and comparator all read
 * data and filter, so they work only after a load. Each detail button gathers instance ids and
 * hands them to HMInstanceDetailView.ShowInstanceDetailViewAction.show.
 */
package com.klg.dratafen.heap;

import com.dratafen.datasource.session.md.MDSession;
import com.klg.dratafen.JPAction;
import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPConsole;
import com.klg.dratafen.JPProgressDialog;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.JPTabbedView;
import com.klg.dratafen.DrataFen;
import com.klg.dratafen.SelectedViewListener;
import com.klg.dratafen.Snapshot;
import com.klg.dratafen.TabLocations;
import com.klg.dratafen.components.JPLabel;
import com.klg.dratafen.components.JPPanel;
import com.klg.dratafen.heap.datasource.HeapConstants;
import com.klg.dratafen.heap.datasource.HeapDataSource;
import com.klg.dratafen.util.SpringUtilities;
import com.raldaro.commonui.panel.PreferredHeightPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.ListCellRenderer;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * InstancesSummaryView shows a summary of the referrers and references of the instances of a class
 */
public class InstancesSummaryView extends JPPanel implements JPTabbedView {
	/** The tabbed pane fixed identifier for this view */
	public final static String INSTANCES_SUMMARY_VIEW_NAME = "instancesSummaryView";

	/**
	 * Source, selection and class id of the last load; the button handlers, renderer and
	 * comparator query data, and the range methods query it again with classId and filter.
	 */
	private HeapDataSource data;
	private MDSession.Selection filter;
	private long classId;

	/**
	 * Maps the class id of each object an instance points to onto the instances of the viewed
	 * class holding such a pointer; an instance is appended once per pointer, so two fields
	 * pointing at objects of one class put it in that list twice.
	 */
	private Hashtable references;
	/**
	 * Same shape as references, but keyed by the class id of each object that points at an
	 * instance.
	 */
	private Hashtable referrers;

	/**
	 * Totals over all instances, divided by numInstances with integer division for the average
	 * labels.
	 */
	private long numReferrers;
	private long numReferences;
	/**
	 * Lowest and highest per-instance counts; while loading, the minimums start at Long.MAX_VALUE
	 * and the maximums at 0.
	 */
	private long minReferrers;
	private long minReferences;
	private long maxReferrers;
	private long maxReferences;
	private long numInstances;

	/**
	 * Every instance tied at the matching min or max count, in load order; the min and max buttons
	 * pass these lists on as they are.
	 */
	private List minReferrersIds;
	private List minReferencesIds;
	private List maxReferrersIds;
	private List maxReferencesIds;

	private JList referrerList;
	private JList referenceList;

	private JLabel avgNumReferrersLabel;
	private JLabel avgNumReferencesLabel;

	private JLabel minNumReferrersLabel;
	private JLabel minNumReferencesLabel;

	private JLabel maxNumReferrersLabel;
	private JLabel maxNumReferencesLabel;

	private JPLabel classLabel;

	/**
	 * Range spinners whose models loadData replaces on each load, bounded by the observed lowest
	 * and highest counts.
	 */
	private JSpinner minRangeSpinnerReferrers;
	private JSpinner maxRangeSpinnerReferrers;
	private JSpinner minRangeSpinnerReferences;
	private JSpinner maxRangeSpinnerReferences;

	private SpinnerNumberModel minRangeModelReferrers;
	private SpinnerNumberModel maxRangeModelReferrers;
	private SpinnerNumberModel minRangeModelReferences;
	private SpinnerNumberModel maxRangeModelReferences;

	/**
	 * Kept as fields because the spinner listeners are created before these buttons exist and read
	 * them only when a value changes.
	 */
	private JButton referrersRangeButton;
	private JButton referencesRangeButton;

	/**
	 * The summary view constructor initiates the UI
	 */
	public InstancesSummaryView() {
		super("instancesSummaryView");
		setLayout(new BorderLayout());
		JPPanel titlePanel = new JPPanel();
		titlePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		JPLabel lab = new JPLabel(JPResourceManager.getInstance()
				.getString("classLabel"));
		lab.setFont(lab.getFont().deriveFont(Font.PLAIN, 16));
		titlePanel.add(lab);
		classLabel = new JPLabel();
		classLabel.setFont(classLabel.getFont().deriveFont(Font.PLAIN, 16));
		classLabel.setForeground(Color.BLUE);
		titlePanel.add(classLabel);
		// Every widget starts empty here; nothing is filled until loadData and updateUIData have
		// run.
		add(createSummaryPanel(), BorderLayout.CENTER);
		add(titlePanel, BorderLayout.NORTH);
	}

	/**
	 * Builds two halves side by side, each with a class list and a details button for the selected
	 * classes, an average/min/max grid and a count-range chooser; the references half repeats the
	 * referrers half step for step.
	 */
	private JPanel createSummaryPanel() {
		JPResourceManager res = JPResourceManager.getInstance();
		ImageIcon detailIcon = res
				.getIcon("showInstanceDetailViewAction");

		// referrersPanel holds the referrers half. The references half, referencesPanel, is built
		// the same way further down.
		JPanel referrersPanel = new JPanel();
		referrersPanel.setLayout(new BorderLayout());
		referrersPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory
				.createEmptyBorder(), res.getString("ReferrersPanelTitle"),
				TitledBorder.LEFT, TitledBorder.TOP));

		referrerList = new JList();
		JScrollPane listScrollPane = new JScrollPane(referrerList);
		referrerList.setCellRenderer(new MyCellRenderer());
		JButton referrersButton = new JButton();
		referrersButton.setIcon(detailIcon);
		referrersButton.setToolTipText(res
				.getString("ReferrersListButtonTooltip"));
		Dimension buttonSize = new Dimension(28, 28);
		referrersButton.setPreferredSize(buttonSize);
		referrersButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Object[] values = referrerList.getSelectedValues();

				// Merges the instance lists of all selected classes into one list without
				// duplicates, in first-seen order: selecting classes holding [5, 7, 5] and [7, 9]
				// opens the detail view with 5, 7 and 9. Each selected value is a key of
				// referrers, because the list model is built from those keys.
				List instances = new ArrayList();
				for (int j = 0; j < values.length; j++) {
					Long id = (Long) values[j];
					List refIds = (List) referrers.get(id);
					for (int k = 0; k < refIds.size(); k++) {
						Long iid = (Long) refIds.get(k);
						if (!instances.contains(iid)) {
							instances.add(iid);
						}
					}
				}

				long[] ids = new long[instances.size()];
				for (int j = 0; j < ids.length; j++) {
					ids[j] = ((Long) instances.get(j)).longValue();
				}

				HMInstanceDetailView.ShowInstanceDetailViewAction.show(ids,
						InstanceActionIF.INSTANCE_ID, data, filter);
			}
		});

		JPanel listPanel = new JPanel();
		listPanel.setLayout(new BoxLayout(listPanel, BoxLayout.PAGE_AXIS));
		listPanel.add(listScrollPane);
		JPanel listButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		listButtonPanel.add(referrersButton);
		listPanel.add(listButtonPanel);

		referrersPanel.add(listPanel, BorderLayout.CENTER);

		JLabel avgReferrersLabel = new JLabel(res.getString("AvgReferrers"));
		JLabel minReferrersLabel = new JLabel(res.getString("MinReferrers"));
		JLabel maxReferrersLabel = new JLabel(res.getString("MaxReferrers"));

		avgNumReferrersLabel = new JLabel();
		Font plainFont = avgNumReferrersLabel.getFont().deriveFont(Font.PLAIN);
		avgNumReferrersLabel.setFont(plainFont);

		minNumReferrersLabel = new JLabel();
		minNumReferrersLabel.setFont(plainFont);

		maxNumReferrersLabel = new JLabel();
		maxNumReferrersLabel.setFont(plainFont);

		JButton minReferrersButton = new JButton();
		minReferrersButton.setIcon(detailIcon);
		minReferrersButton.setPreferredSize(buttonSize);
		minReferrersButton.setToolTipText(res
				.getString("ReferrersMinButtonTooltip"));
		minReferrersButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Opens the instances tied at the lowest referrer count; the list comes from
				// loadData, so this works only after a load.
				long[] ids = new long[minReferrersIds.size()];
				for (int j = 0; j < ids.length; j++) {
					ids[j] = ((Long) (minReferrersIds.get(j))).longValue();
				}
				HMInstanceDetailView.ShowInstanceDetailViewAction.show(ids,
						InstanceActionIF.INSTANCE_ID, data, filter);
			}
		});

		JButton maxReferrersButton = new JButton();
		maxReferrersButton.setIcon(detailIcon);
		maxReferrersButton.setPreferredSize(buttonSize);
		maxReferrersButton.setToolTipText(res
				.getString("ReferrersMaxButtonTooltip"));
		maxReferrersButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				long[] ids = new long[maxReferrersIds.size()];
				for (int j = 0; j < ids.length; j++) {
					ids[j] = ((Long) (maxReferrersIds.get(j))).longValue();
				}
				HMInstanceDetailView.ShowInstanceDetailViewAction.show(ids,
						InstanceActionIF.INSTANCE_ID, data, filter);
			}
		});

		JPanel countGrid = new JPanel(new SpringLayout());
		countGrid.add(avgReferrersLabel);
		countGrid.add(avgNumReferrersLabel);
		// makeCompactGrid needs exactly 3 × 3 children; this empty label fills the button cell of
		// the average row, which has no button.
		countGrid.add(new JLabel());
		countGrid.add(minReferrersLabel);
		countGrid.add(minNumReferrersLabel);
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		buttonPanel.add(minReferrersButton);
		countGrid.add(buttonPanel);
		countGrid.add(maxReferrersLabel);
		countGrid.add(maxNumReferrersLabel);
		buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		buttonPanel.add(maxReferrersButton);
		countGrid.add(buttonPanel);
		// Three rows and three columns, with 6-pixel initial offsets and 6-pixel gaps.
		SpringUtilities.makeCompactGrid(countGrid, 3, 3, 6, 6, 6, 6);

		PreferredHeightPanel rangePanel = new PreferredHeightPanel();
		rangePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		rangePanel
				.add(new JLabel(res.getString("NumberOfReferrersRange")));
		minRangeSpinnerReferrers = new JSpinner();
		minRangeSpinnerReferrers.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				// The models set by loadData hold Double values, hence the casts. The range button
				// stays enabled while min does not exceed max, so min 5 with max 3 disables it.
				Double min = (Double) minRangeSpinnerReferrers.getValue();
				Double max = (Double) maxRangeSpinnerReferrers.getValue();
				referrersRangeButton.setEnabled(min.compareTo(max) < 1);
			}
		});

		rangePanel.add(minRangeSpinnerReferrers);
		rangePanel.add(new JLabel(res.getString("RangeTo")));
		maxRangeSpinnerReferrers = new JSpinner();
		maxRangeSpinnerReferrers.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				Double min = (Double) minRangeSpinnerReferrers.getValue();
				Double max = (Double) maxRangeSpinnerReferrers.getValue();
				referrersRangeButton.setEnabled(min.compareTo(max) < 1);
			}
		});

		rangePanel.add(maxRangeSpinnerReferrers);
		referrersRangeButton = new JButton();
		referrersRangeButton.setIcon(detailIcon);
		referrersRangeButton.setPreferredSize(buttonSize);
		referrersRangeButton.setToolTipText(res
				.getResourceString("ReferrersRangeButtonTooltip"));
		referrersRangeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Instances whose referrer count lies in the spinner range, inclusive at both
				// ends.
				long[] ids = getInstancesInReferrersRange();
				HMInstanceDetailView.ShowInstanceDetailViewAction.show(ids,
						InstanceActionIF.INSTANCE_ID, data, filter);
			}
		});

		rangePanel.add(referrersRangeButton);

		// One column: the count grid above the range row.
		JPanel bottomPanel = new JPanel(new GridLayout(0, 1));
		bottomPanel.add(countGrid);
		bottomPanel.add(rangePanel);
		referrersPanel.add(bottomPanel, BorderLayout.SOUTH);

		JPanel referencesPanel = new JPanel();
		referencesPanel.setLayout(new BorderLayout());
		referencesPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory
				.createEmptyBorder(), res.getString("ReferencesPanelTitle"),
				TitledBorder.LEFT, TitledBorder.TOP));

		referenceList = new JList();
		listScrollPane = new JScrollPane(referenceList);
		referenceList.setCellRenderer(new MyCellRenderer());
		JButton referencesButton = new JButton();
		referencesButton.setIcon(detailIcon);
		referencesButton.setToolTipText(res
				.getString("ReferencesListButtonTooltip"));
		referencesButton.setPreferredSize(buttonSize);
		referencesButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Object[] values = referenceList.getSelectedValues();

				// As with the referrers list, but reading references, so it opens the instances
				// that point at objects of the selected classes.
				List instances = new ArrayList();
				for (int j = 0; j < values.length; j++) {
					Long id = (Long) values[j];
					List refIds = (List) references.get(id);
					for (int k = 0; k < refIds.size(); k++) {
						Long iid = (Long) refIds.get(k);
						if (!instances.contains(iid)) {
							instances.add(iid);
						}
					}
				}

				long[] ids = new long[instances.size()];
				for (int j = 0; j < ids.length; j++) {
					ids[j] = ((Long) instances.get(j)).longValue();
				}

				HMInstanceDetailView.ShowInstanceDetailViewAction.show(ids,
						InstanceActionIF.INSTANCE_ID, data, filter);
			}
		});

		listPanel = new JPanel();
		listPanel.setLayout(new BoxLayout(listPanel, BoxLayout.PAGE_AXIS));
		listPanel.add(listScrollPane);
		listButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		listButtonPanel.add(referencesButton);
		listPanel.add(listButtonPanel);

		referencesPanel.add(listPanel, BorderLayout.CENTER);

		JLabel avgReferencesLabel = new JLabel(res.getString("AvgReferences"));
		JLabel minReferencesLabel = new JLabel(res.getString("MinReferences"));
		JLabel maxReferencesLabel = new JLabel(res.getString("MaxReferences"));

		avgNumReferencesLabel = new JLabel();
		avgNumReferencesLabel.setFont(plainFont);

		minNumReferencesLabel = new JLabel();
		minNumReferencesLabel.setFont(plainFont);

		maxNumReferencesLabel = new JLabel();
		maxNumReferencesLabel.setFont(plainFont);

		JButton minReferencesButton = new JButton();
		minReferencesButton.setIcon(detailIcon);
		minReferencesButton.setPreferredSize(buttonSize);
		minReferencesButton.setToolTipText(res
				.getString("ReferencesMinButtonTooltip"));
		minReferencesButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Same as the referrers min button, using the instances tied at the lowest
				// reference count.
				long[] ids = new long[minReferencesIds.size()];
				for (int j = 0; j < ids.length; j++) {
					ids[j] = ((Long) (minReferencesIds.get(j))).longValue();
				}
				HMInstanceDetailView.ShowInstanceDetailViewAction.show(ids,
						InstanceActionIF.INSTANCE_ID, data, filter);
			}
		});

		JButton maxReferencesButton = new JButton();
		maxReferencesButton.setIcon(detailIcon);
		maxReferencesButton.setPreferredSize(buttonSize);
		maxReferencesButton.setToolTipText(res
				.getString("ReferencesMaxButtonTooltip"));
		maxReferencesButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				long[] ids = new long[maxReferencesIds.size()];
				for (int j = 0; j < ids.length; j++) {
					ids[j] = ((Long) (maxReferencesIds.get(j))).longValue();
				}
				HMInstanceDetailView.ShowInstanceDetailViewAction.show(ids,
						InstanceActionIF.INSTANCE_ID, data, filter);
			}
		});

		countGrid = new JPanel(new SpringLayout());
		countGrid.add(avgReferencesLabel);
		countGrid.add(avgNumReferencesLabel);
		countGrid.add(new JLabel());
		countGrid.add(minReferencesLabel);
		countGrid.add(minNumReferencesLabel);
		buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		buttonPanel.add(minReferencesButton);
		countGrid.add(buttonPanel);
		countGrid.add(maxReferencesLabel);
		countGrid.add(maxNumReferencesLabel);
		buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		buttonPanel.add(maxReferencesButton);
		countGrid.add(buttonPanel);
		SpringUtilities.makeCompactGrid(countGrid, 3, 3, 6, 6, 6, 6);

		rangePanel = new PreferredHeightPanel();
		rangePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		rangePanel.add(new JLabel(
				res.getString("NumberOfReferencesRange")));
		minRangeSpinnerReferences = new JSpinner();
		minRangeSpinnerReferences.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				Double min = (Double) minRangeSpinnerReferences.getValue();
				Double max = (Double) maxRangeSpinnerReferences.getValue();
				referencesRangeButton.setEnabled(min.compareTo(max) < 1);
			}
		});

		rangePanel.add(minRangeSpinnerReferences);
		rangePanel.add(new JLabel(res.getString("RangeTo")));
		maxRangeSpinnerReferences = new JSpinner();
		maxRangeSpinnerReferences.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				Double min = (Double) minRangeSpinnerReferences.getValue();
				Double max = (Double) maxRangeSpinnerReferences.getValue();
				referencesRangeButton.setEnabled(min.compareTo(max) < 1);
			}
		});

		rangePanel.add(maxRangeSpinnerReferences);
		referencesRangeButton = new JButton();
		referencesRangeButton.setIcon(detailIcon);
		referencesRangeButton.setPreferredSize(buttonSize);
		referencesRangeButton.setToolTipText(res
				.getResourceString("ReferencesRangeButtonTooltip"));
		referencesRangeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				long[] ids = getInstancesInReferencesRange();
				HMInstanceDetailView.ShowInstanceDetailViewAction.show(ids,
						InstanceActionIF.INSTANCE_ID, data, filter);
			}
		});

		rangePanel.add(referencesRangeButton);

		bottomPanel = new JPanel(new GridLayout(0, 1));
		bottomPanel.add(countGrid);
		bottomPanel.add(rangePanel);
		referencesPanel.add(bottomPanel, BorderLayout.SOUTH);

		JPanel summaryPanel = new JPanel();
		// One row, so the referrers half sits left of the references half.
		summaryPanel.setLayout(new GridLayout(1, 0));
		summaryPanel.add(referrersPanel);
		summaryPanel.add(referencesPanel);

		return summaryPanel;
	}

	/**
	 * Queries the instance ids again with classId and filter instead of reusing loaded state, and
	 * keeps those whose reference count lies in [min, max]. Spinner values are truncated to long;
	 * with min 2 and max 4, instances with counts 1, 2, 5, 4 yield the second and fourth ids, in
	 * source order.
	 */
	private long[] getInstancesInReferencesRange() {
		long min = ((Double) minRangeModelReferences.getValue()).longValue();
		long max = ((Double) maxRangeModelReferences.getValue()).longValue();

		long[] ids = data.getInstanceIds(classId, filter);
		List items = new ArrayList();

		for (int j = 0; j < ids.length; j++) {
			long id = data.getInstanceNbrReferences(ids[j]);
			if ((id >= min) && (id <= max)) {
				items.add(new Long(ids[j]));
			}
		}

		long[] res = new long[items.size()];
		for (int j = 0; j < res.length; j++) {
			res[j] = ((Long) items.get(j)).longValue();
		}

		return res;
	}

	/**
	 * Mirror of getInstancesInReferencesRange, testing getInstanceNbrReferrers instead.
	 */
	private long[] getInstancesInReferrersRange() {
		long min = ((Double) minRangeModelReferrers.getValue()).longValue();
		long max = ((Double) maxRangeModelReferrers.getValue()).longValue();

		long[] ids = data.getInstanceIds(classId, filter);
		List items = new ArrayList();

		for (int j = 0; j < ids.length; j++) {
			long id = data.getInstanceNbrReferrers(ids[j]);
			if ((id >= min) && (id <= max)) {
				items.add(new Long(ids[j]));
			}
		}

		long[] res = new long[items.size()];
		for (int j = 0; j < res.length; j++) {
			res[j] = ((Long) items.get(j)).longValue();
		}

		return res;
	}

	/**
	 * Runs on the worker thread against a fresh view: resets all statistics, then walks each
	 * instance once, updating both totals, both tie lists and both class maps. It must run before
	 * updateUIData and before any button is used, since they read the fields set here.
	 */
	private void loadData(HeapDataSource data, long classId, MDSession.Selection sel) {
		this.data = data;
		this.filter = sel;
		this.classId = classId;

		classLabel.setText(data.getFullClassName(classId));

		numReferrers = 0;
		numReferences = 0;
		// Starting the minimums at Long.MAX_VALUE lets the first instance replace them.
		minReferrers = Long.MAX_VALUE;
		minReferences = Long.MAX_VALUE;
		maxReferrers = 0;
		maxReferences = 0;

		references = new Hashtable();
		referrers = new Hashtable();
		minReferencesIds = new ArrayList();
		maxReferencesIds = new ArrayList();
		minReferrersIds = new ArrayList();
		maxReferrersIds = new ArrayList();

		long[] ids = data.getInstanceIds(classId, sel);
		numInstances = ids.length;
		for (int i = 0; i < ids.length; i++) {
			long[] refs = data.getInstanceReferences(ids[i]);
			// c drives the min/max tracking, while refs fills the class map; they come from
			// separate data-source calls.
			long c = data.getInstanceNbrReferences(ids[i]);

			numReferences += data.getInstanceNbrReferences(ids[i]);
			// Equality is tested first so ties join the list, and a strictly smaller count
			// restarts it. Counts 3, 1, 3 give min 1 with the second id, and max 3 with the first
			// and third. Since the maximum starts at 0, an instance with zero references joins
			// maxReferencesIds until a larger count clears it.
			if (c == minReferences) {
				minReferencesIds.add(new Long(ids[i]));
			} else if (c < minReferences) {
				minReferences = c;
				minReferencesIds.clear();
				minReferencesIds.add(new Long(ids[i]));
			}
			if (c == maxReferences) {
				maxReferencesIds.add(new Long(ids[i]));
			} else if (c > maxReferences) {
				maxReferences = c;
				maxReferencesIds.clear();
				maxReferencesIds.add(new Long(ids[i]));
			}

			for (int j = 0; j < refs.length; j++) {
				// Zero entries are skipped and never become map keys.
				if (refs[j] != 0) {
					Long refId = data.getInstanceClassId(refs[j]);
					if (references.containsKey(refId)) {
						// existing reference
						List instances = (List) references.get(refId);
						instances.add(new Long(ids[i]));
					} else {
						// new reference
						List newInstances = new ArrayList();
						newInstances.add(new Long(ids[i]));
						references.put(refId, newInstances);
					}
				}
			}

			// refs is reused for the referrers; the total and min/max use refs.length, which
			// counts zero entries, while the map below skips them.
			refs = data.getInstanceReferrers(ids[i]);
			numReferrers += refs.length;

			if (refs.length == minReferrers) {
				minReferrersIds.add(new Long(ids[i]));
			} else if (refs.length < minReferrers) {
				minReferrers = refs.length;
				minReferrersIds.clear();
				minReferrersIds.add(new Long(ids[i]));
			}
			if (refs.length == maxReferrers) {
				maxReferrersIds.add(new Long(ids[i]));
			} else if (refs.length > maxReferrers) {
				maxReferrers = refs.length;
				maxReferrersIds.clear();
				maxReferrersIds.add(new Long(ids[i]));
			}

			for (int j = 0; j < refs.length; j++) {
				if (refs[j] != 0) {
					Long refId = data.getInstanceClassId(refs[j]);
					if (referrers.containsKey(refId)) {
						// existing referrer
						List instances = (List) referrers.get(refId);
						instances.add(new Long(ids[i]));
					} else {
						// new referrer
						List newInstances = new ArrayList();
						newInstances.add(new Long(ids[i]));
						referrers.put(refId, newInstances);
					}
				}
			}
		}

		// With no instances the minimums would still be Long.MAX_VALUE, above the maximums of 0,
		// and SpinnerNumberModel rejects a minimum above its maximum; resetting them makes every
		// model span 0 to 0.
		if (numInstances == 0) {
			minReferrers = 0;
			minReferences = 0;
		}

		// The 1.0 step selects the double constructor, so the long counts widen to double and
		// getValue returns Double, which the listeners and range methods cast to. The min spinner
		// starts at the lowest count and the max spinner at the highest, so the initial range
		// covers every instance.
		minRangeModelReferrers = new SpinnerNumberModel(minReferrers,
				minReferrers, maxReferrers, 1.0);
		minRangeSpinnerReferrers.setModel(minRangeModelReferrers);

		maxRangeModelReferrers = new SpinnerNumberModel(maxReferrers,
				minReferrers, maxReferrers, 1.0);
		maxRangeSpinnerReferrers.setModel(maxRangeModelReferrers);

		minRangeModelReferences = new SpinnerNumberModel(minReferences,
				minReferences, maxReferences, 1.0);
		minRangeSpinnerReferences.setModel(minRangeModelReferences);

		maxRangeModelReferences = new SpinnerNumberModel(maxReferences,
				minReferences, maxReferences, 1.0);
		maxRangeSpinnerReferences.setModel(maxRangeModelReferences);
	}

	/**
	 * Runs on the event thread after loadData or copyState; fills both lists with class ids sorted
	 * by name and writes the count labels.
	 */
	private void updateUIData() {
		List refIds = new ArrayList();
		Enumeration ref = referrers.keys();
		while (ref.hasMoreElements()) {
			Object o = ref.nextElement();
			refIds.add(o);
		}
		Comparator c = new ClassNameComparator();
		Collections.sort(refIds, c);

		DefaultListModel model = new DefaultListModel();
		for (int i = 0; i < refIds.size(); i++) {
			model.addElement(refIds.get(i));
		}
		referrerList.setModel(model);

		// max, min and average number of referrers
		maxNumReferrersLabel.setText(Long.toString(maxReferrers));
		minNumReferrersLabel.setText(Long.toString(minReferrers));
		// Integer division: 7 referrers over 2 instances shows 3, and zero instances shows 0
		// instead of dividing.
		avgNumReferrersLabel.setText(Long.toString(numInstances == 0 ? 0
				: numReferrers / numInstances));

		refIds = new ArrayList();
		ref = references.keys();
		while (ref.hasMoreElements()) {
			Object o = ref.nextElement();
			refIds.add(o);
		}
		Collections.sort(refIds, c);

		model = new DefaultListModel();
		for (int i = 0; i < refIds.size(); i++) {
			model.addElement(refIds.get(i));
		}
		referenceList.setModel(model);

		// max, min and average number of references
		maxNumReferencesLabel.setText(Long.toString(maxReferences));
		minNumReferencesLabel.setText(Long.toString(minReferences));
		avgNumReferencesLabel.setText(Long.toString(numInstances == 0 ? 0
				: numReferences / numInstances));
	}

	/**
	 * Adopts another view's loaded state so an open tab can show new data; maps, id lists and
	 * spinner models are taken by reference, not copied. It sets no list models or count labels,
	 * so updateUIData must follow.
	 */
	private void copyState(InstancesSummaryView o) {
		data = o.data;
		filter = o.filter;
		classId = o.classId;
		references = o.references;
		referrers = o.referrers;
		numReferrers = o.numReferrers;
		numReferences = o.numReferences;
		minReferrers = o.minReferrers;
		minReferences = o.minReferences;
		maxReferrers = o.maxReferrers;
		maxReferences = o.maxReferences;
		numInstances = o.numInstances;
		minReferrersIds = o.minReferrersIds;
		minReferencesIds = o.minReferencesIds;
		maxReferrersIds = o.maxReferrersIds;
		maxReferencesIds = o.maxReferencesIds;
		classLabel.setText(o.classLabel.getText());
		minRangeModelReferrers = o.minRangeModelReferrers;
		minRangeSpinnerReferrers.setModel(minRangeModelReferrers);
		maxRangeModelReferrers = o.maxRangeModelReferrers;
		maxRangeSpinnerReferrers.setModel(maxRangeModelReferrers);
		minRangeModelReferences = o.minRangeModelReferences;
		minRangeSpinnerReferences.setModel(minRangeModelReferences);
		maxRangeModelReferences = o.maxRangeModelReferences;
		maxRangeSpinnerReferences.setModel(maxRangeModelReferences);
	}

	public int getTabLocation() {
		return TabLocations.INSTANCES_SUMMARY_VIEW_LOCATION;
	}

	public String getViewName() {
		return INSTANCES_SUMMARY_VIEW_NAME;
	}

	public String getTabTooltip() {
		return JPResourceManager.getInstance().getString(
				"InstancesSummaryViewTooltip");
	}

	public void initState() {
	}

	public void storeState() {
	}

	public String getTabTitle() {
		return JPResourceManager.getInstance().getTitle(
				INSTANCES_SUMMARY_VIEW_NAME);
	}

	/**
	 * The icon is looked up under the action's name, not the view name.
	 */
	public Icon getTabIcon() {
		return JPResourceManager.getInstance().getIcon(
				ShowInstancesSummaryViewAction.ACTION_NAME);
	}

	/*
	 * True if the view applies to a snapshot
	 */
	public boolean isSnapshotView() {
		return true;
	}

	/*
	 * True if the view applies to runtime debugging
	 */
	public boolean isRuntimeView() {
		return false;
	}

	/**
	 * Shows a class id from a list model as its class name, looked up in the enclosing view's
	 * data.
	 */
	class MyCellRenderer extends JLabel implements ListCellRenderer {
		/**
		 * Renders a cell of a class list
		 */
		public Component getListCellRendererComponent(JList list, Object value,
				int index, boolean isSelected, boolean cellHasFocus) {
			Long ref = (Long) value;
			setText(data.getClassName(ref.longValue()));

			// Assign the appropriate colors
			if (isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			} else {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}

			setEnabled(list.isEnabled());
			setFont(list.getFont().deriveFont(Font.PLAIN));
			// A JLabel paints its background only when opaque, so the selection colours would not
			// show without this.
			setOpaque(true);

			// Allow some space on the left to separate the text from the border
			setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));

			return this;
		}
	}

	/**
	 * Orders class ids by the names data.getClassName returns; classes with equal names compare as
	 * equal.
	 */
	class ClassNameComparator implements Comparator {
		public int compare(Object o1, Object o2) {
			long id1 = ((Long) o1).longValue();
			long id2 = ((Long) o2).longValue();
			String className1 = data.getClassName(id1);
			String className2 = data.getClassName(id2);
			return className1.compareTo(className2);
		}
	}

	/**
	 * Action that opens this view for the class chosen in the instances view, listening to tab
	 * changes to enable itself.
	 */
	public static class ShowInstancesSummaryViewAction extends JPAction
			implements SelectedViewListener {
		/** Instances summary action name */
		public final static String ACTION_NAME = "showInstancesSummaryView";

		public ShowInstancesSummaryViewAction() {
			super(ACTION_NAME);
			// Stays disabled until selectedTabChanged sees a suitable tab.
			setEnabled(false);
			JPConsole.heap.getViewManager()
					.addSelectedListener(this);
		}

		/**
		 * Takes the first id of the selected view as the class id and passes on its data source
		 * and filter; views not implementing InstanceActionIF are ignored.
		 */
		public void actionPerformed(ActionEvent e) {
			JPTabbedView selectedView = JPConsole.heap
					.getViewManager().getSelectedView();
			if (selectedView instanceof InstanceActionIF) {
				long[] ids = ((InstanceActionIF) selectedView).getIds();
				HeapDataSource data = ((InstanceActionIF) selectedView)
						.getData();
				MDSession.Selection sel = ((InstanceActionIF) selectedView).getFilter();
				show(ids[0], data, sel);
			}
		}

		/**
		 * Returns at once without a snapshot; otherwise shows a wait cursor and progress dialog,
		 * loads on a new thread, and finishes on the event thread.
		 */
		static void show(final long classId, final HeapDataSource data,
				final MDSession.Selection sel) {
			// The snapshot is used here only to check that one is open.
			final JPHeapDumpSnapshot snap = (JPHeapDumpSnapshot) JPConsole.heap
					.getCurrentSnapshot();
			if (snap == null) {
				return;
			}

			JPApplication.appl.setWaitCursor(true);

			// display a progress dialog while loading
			final JPProgressDialog progressDialog = new JPProgressDialog(
					HeapConstants.LOADING_DATA_MSG,
					HeapConstants.LOADING_DATA_TITLE);
			progressDialog.setVisible(true);

			Runnable loader = new Runnable() {
				public void run() {
					try {
						// Data is loaded into a fresh view. An existing view is reused so that
						// only one tab with this name exists; it takes over the loaded state on
						// the event thread.
						final InstancesSummaryView loaded = new InstancesSummaryView();

						// The data-source work happens here, off the event thread.
						loaded.loadData(data, classId, sel);

						EventQueue.invokeLater(new Runnable() {
							public void run() {
								try {
									InstancesSummaryView vw = loaded;
									if (JPConsole.heap
											.getViewManager()
											.viewExists(INSTANCES_SUMMARY_VIEW_NAME)) {
										vw = (InstancesSummaryView) JPConsole.heap
												.getViewManager()
												.getView(INSTANCES_SUMMARY_VIEW_NAME);
										vw.copyState(loaded);
									}
									// Runs after copyState so a reused view's lists and labels
									// show the copied state.
									vw.updateUIData();
									JPConsole.heap
											.getViewManager().addView(vw);
									// Switches the console to analysis type 0 before the tab is
									// shown.
									JPConsole.instance
											.setSelectedAnalysisType(0);
									JPConsole.heap
											.getViewManager()
											.showView(INSTANCES_SUMMARY_VIEW_NAME);
								} finally {
									// The finally block clears the dialog and wait cursor even if
									// updating or showing the view throws; such an exception
									// arises later on the event thread, outside the outer catch.
									progressDialog.dispose();
									JPApplication.appl.setWaitCursor(false);
								}
							}
						});
					} catch (final Throwable th) {
						// A failure while loading is printed and reported in an error dialog on
						// the event thread; the dialog and cursor are released and no view is
						// added.
						th.printStackTrace();
						EventQueue.invokeLater(new Runnable() {
							public void run() {
								JOptionPane
										.showMessageDialog(
												DrataFen.app.getTopFrame(),
												th.getLocalizedMessage(),
												JPResourceManager.getInstance()
														.getTitle(
																"invalidSnapshot"),
												JOptionPane.ERROR_MESSAGE);
							}
						});
						progressDialog.dispose();
						JPApplication.appl.setWaitCursor(false);
					}
				}
			};

			// A plain thread at normal priority; nothing waits for it to finish.
			Thread t = new Thread(loader);
			t.setPriority(Thread.NORM_PRIORITY);
			t.start();
		}

		/**
		 * Enabled only when a tab named instancesView is selected and the current snapshot
		 * contains a heap dump; a null view disables it.
		 */
		public void selectedTabChanged(final JPTabbedView view) {
			if (view == null) {
				this.setEnabled(false);
			} else {
				boolean hasHeapdump = false;
				Snapshot snap = JPConsole.heap.getCurrentSnapshot();
				if (snap != null) {
					hasHeapdump = ((JPHeapDumpSnapshot) snap)
							.getHeapSnapshot().containsHeapDump();
				}
				setEnabled(hasHeapdump
						&& (view.getViewName()
								.equals("instancesView")));
			}
		}
	}
}
