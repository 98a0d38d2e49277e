/*
 * Builds the heap report dialog, which collects the tables to write, the data set, a top-N limit,
 * the sort column, and the name and allocation filters. At report time these are copied into
 * Report's static settings and Report.generateReport is called. readIniValues, run at the end of
 * construction, restores saved choices and disables tables that the current snapshot or the open
 * views cannot supply; writeIniValues saves the table, data-set, top-N and sort choices back.
 * Checkbox actions keep Apply and OK disabled until at least one usable table is chosen.
 */
package com.klg.dratafen.heap;

import com.dratafen.datasource.session.md.MDSnapshotSessionException;
import com.klg.dratafen.HeapFilterData;
import com.klg.dratafen.JPConsole;
import com.klg.dratafen.JPIniFileManager;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.DrataFen;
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
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

public class ReportUI extends Report {
    public static class HeapReportDialog extends ReportDialog {
        /**
         * Labels and values pair by index, so REPORTUseCase maps to 1 and REPORTWorld to 100;
         * dataGroup.getValue returns the value, which createReport passes on as dataSet.
         */
        static String[] data_labels = {"REPORTUseCase", "REPORTWorld"}; 
        static int[] data_values = {1, 100};
	
        private final JRadioButton countButton;
        private final JRadioButton memoryButton;
        private final JPFlexIniComboBox topN_fld;
	
        /**
         * Inverse encoding: 0 when deep traces are wanted and 1 when not, in both readIniValues
         * and showFiltersDialog; generateReport receives it unchanged.
         */
        private int useDeepTraces;
        private int dataSet;
	
        /**
         * Difference boxes are enabled only when their diff view exists, and garbage and locations
         * only when the snapshot carries that information; readIniValues decides this once per
         * dialog.
         */
        private JPCheckbox instancesBox, classesBox, garbageBox, differenceBox, garbageDifferenceBox;	
        private final JPCheckboxGroup dataGroup;

        public HeapReportDialog(){
            super("HeapReportDialogName", false);
            this.setHelpString("HeapReportDialog");		
            new ReportUI();
            Rectangle desktopBounds = SystemInterface.getDesktopBounds();
	
            JPPanel checkPanel = new JPPanel();
            checkPanel.setBorder(new TitledBorder(JPResourceManager.getInstance().getLabel("REPORTTableChoice")));
            // Two columns filled row by row, so instances, locations and garbage fall in the left
            // column and the two difference choices in the right.
            checkPanel.setLayout(new GridLayout(0,2));

            instancesBox = new JPCheckbox("REPORTInstancesChoice");
            checkPanel.add(instancesBox);
		
            differenceBox = new JPCheckbox("REPORTDiffChoice");
            checkPanel.add(differenceBox);
            classesBox = new JPCheckbox("REPORTLocationsChoice");
            checkPanel.add(classesBox);
		
            garbageDifferenceBox = new JPCheckbox("REPORTGarbageDiffChoice");
            checkPanel.add(garbageDifferenceBox);
            garbageBox = new JPCheckbox("REPORTGarbageChoice");
            checkPanel.add(garbageBox);
		
            // Each table checkbox goes through actionPerformed, which checks again whether any
            // table can still be produced.
            instancesBox.addActionListener(this);
            differenceBox.addActionListener(this);
            classesBox.addActionListener(this);
            garbageDifferenceBox.addActionListener(this);
            garbageBox.addActionListener(this);
			
            JPanel centerPanel = new JPanel();
            centerPanel.setLayout(new GridLayout(1, 0));
            centerPanel.add(checkPanel);	

            // DATA choices
            dataGroup = new JPCheckboxGroup("REPORTSetChoice", data_labels, data_values, true); 
            dataGroup.setLayout(new FlowLayout(FlowLayout.LEFT));
            centerPanel.add(dataGroup);	

            lowerPanel.add(centerPanel);

            JPPanel topNPanel = new JPPanel();
            topNPanel.setLayout(new FlowLayout(FlowLayout.LEFT)); 
            // Editable with default 10; the offered entries are 10, 20, 30 and *, where
            // createReport turns * into 0.
            topN_fld = new JPFlexIniComboBox( this.getName(), "REPORTtopN", "10" );     
            topN_fld.setEditable(true);
            topN_fld.setMaxPopupWidth(desktopBounds.width/3);
            topN_fld.setMaximumRowCount(11);
            topN_fld.setPopupEnabled(true);         
            topN_fld.insert("*");
            topN_fld.insert("30");
            topN_fld.insert("20");
            topN_fld.insert("10");
            topN_fld.setPreferredSize(new Dimension(desktopBounds.width/6, topN_fld.getPreferredSize().height));        
			
            JPPanel radioPanel = new JPPanel();
            radioPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
            countButton = new JRadioButton(JPResourceManager.getInstance().getString("REPORTSortCount"));
            memoryButton = new JRadioButton(JPResourceManager.getInstance().getString("REPORTSortMemory"));

            ButtonGroup countOrMemory = new ButtonGroup();
            countOrMemory.add(countButton);
            countOrMemory.add(memoryButton);

            radioPanel.add(countButton);
            radioPanel.add(memoryButton);
		
            JPGroupBox topNSort = new JPGroupBox(null, "REPORTtopN");
            topNSort.setLayout(new FlowLayout(FlowLayout.LEFT));
            topNSort.add(topN_fld);
            topNSort.add(radioPanel);
			
            lowerPanel.add(topNSort);
		
            JButton filterButton = new JButton(JPResourceManager.getInstance().getString("filtersButton"));
            filterButton.addActionListener(new ActionListener(){
                    public void actionPerformed(ActionEvent e){
                        showFiltersDialog();
                    }
                });
            buttonBox.add(filterButton);
		
            // Runs last because it fills the components built above and disables choices the
            // current data cannot supply.
            readIniValues();

        }
        
        public void actionPerformed(ActionEvent e){
            // A table counts only if it is both selected and enabled; instances needs no enabled
            // check because nothing here disables it. With no table, Apply and OK are both
            // disabled; otherwise OK also needs a non-empty output file name.
            if (!(instancesBox.isSelected() 
                        || (classesBox.isSelected() && classesBox.isEnabled())
                        || (garbageBox.isSelected() && garbageBox.isEnabled())
                        || (differenceBox.isSelected() && differenceBox.isEnabled())
                        || (garbageDifferenceBox.isSelected() && garbageDifferenceBox.isEnabled()))){
                applyButton.setEnabled(false);
                okButton.setEnabled(false);
            } else {
                applyButton.setEnabled(true);
                okButton.setEnabled(output_file.getText().length() > 0);
            }
            super.actionPerformed(e);
        }
	
        protected void loadPrefs() {
        }
	
        protected boolean createReport(Snapshot snap, String fileName, int fileType, String configName, String configValue){ 
		
            // Parses the top-N text into Report.topCountVal: 20 gives 20 and is added to the list
            // if it is new, non-numeric text falls back to 10, and * ends as 0 because the check
            // after the try overrides that fallback.
            String topNval = topN_fld.getText();		
            try {
                Report.topCountVal = (Integer.valueOf(topNval)).intValue();	
                // Remember a new topN value in the list
                if(topN_fld.getItem(topNval) == -1) topN_fld.insert(topNval); 
            } catch(NumberFormatException e) {
                Report.topCountVal = 10;
            }
            if(topNval.compareTo("*") == 0) Report.topCountVal = 0;
            // Stops without generating anything when the output file cannot be opened.
            boolean opened = ReportUI.openOutputFile(fileName, fileType, true);		
            if(!opened) return false;
			
            // selected data next
            Report.topSortColumn = countButton.isSelected() ? 1 : 2; 			
			
            dataSet = dataGroup.getValue();
		 		
            Report.instancesTable = instancesBox.isSelected();
            Report.locationsTable = classesBox.isSelected();
            // Instances and locations are taken as selected, since readIniValues already clears
            // the locations box when it disables it; the garbage and difference tables must also
            // be enabled.
            Report.garbageTable = garbageBox.isSelected() && garbageBox.isEnabled();
            Report.differenceTable = differenceBox.isSelected() && differenceBox.isEnabled();
            Report.garbageDifferenceTable = garbageDifferenceBox.isSelected() && garbageDifferenceBox.isEnabled();
		
            JPHeapDumpSnapshot otherSnap = null, baseSnap = null, otherHeldSnap = null, baseHeldSnap = null;
		
            // Base and other snapshots are fetched from the open diff view at report time; without
            // that table they stay null.
            if(Report.differenceTable) {
                HeapSnapDiffView diffView = (HeapSnapDiffView)
                    JPConsole.heap.getViewManager().getView("heapSnapDiffView");
                otherSnap = diffView.getOtherSnapshot();
                baseSnap = diffView.getBaseSnapshot();
            }
            if(Report.garbageDifferenceTable) {
                GarbageMonitorSnapDiffView garbageDiffView = (GarbageMonitorSnapDiffView)
                    JPConsole.heap.getViewManager().getView("GarbageMonitorSnapDiffView");
                otherHeldSnap = garbageDiffView.getOtherSnapshot();
                baseHeldSnap = garbageDiffView.getBaseSnapshot();
            }
            final Snapshot procSnap = snap;
            try {
                // The snapshot is cast to JPHeapDumpSnapshot; a session error is shown to the user
                // and reported as failure.
                return Report.generateReport(fileType, fileName, false,
                        (JPHeapDumpSnapshot) procSnap,
                        baseSnap, otherSnap, 
                        baseHeldSnap, otherHeldSnap, useDeepTraces, dataSet);
		
            } catch (MDSnapshotSessionException ee) {
                JOptionPane.showMessageDialog(DrataFen.app.getTopFrame(),
                        ee.getDeepestKnownMessage(),  JPResourceManager.getInstance().getTitle("invalidSnapshot"), JOptionPane.ERROR_MESSAGE); 
                return false;
            }
         
    
        }
	
        protected void readIniValues(){
            topN_fld.readIniValues("HeapReport");			
            instancesBox.readIniValue("HeapReport");
            classesBox.readIniValue("HeapReport");
            garbageBox.readIniValue("HeapReport");
            garbageDifferenceBox.readIniValue("HeapReport");
            differenceBox.readIniValue("HeapReport");	
		
            // Difference tables are offered only when the matching diff view exists in the heap
            // view manager.
            if(! JPConsole.heap.getViewManager().viewExists("heapSnapDiffView"))
                differenceBox.setEnabled(false);
            if(!JPConsole.heap.getViewManager().viewExists("GarbageMonitorSnapDiffView"))
                garbageDifferenceBox.setEnabled(false);

            // Capability checks use the console's snapshot at index 0, and clear each box as well
            // as disabling it, so a saved selection cannot survive.
            JPHeapDumpSnapshot snap = 
                (JPHeapDumpSnapshot) JPConsole.instance.getCurrentSnapshot(0);
                
            if (! snap.hasGarbageMonitorInfo()) {
                garbageBox.setSelected(false);
                garbageBox.setEnabled(false);
            }
            if (! snap.hasUseCaseInfo()) {
                classesBox.setSelected(false);
                classesBox.setEnabled(false);
            }
            // Keeps at least one table chosen: if no other usable table is selected, instances is
            // switched on.
            if (!classesBox.isSelected() && !garbageBox.isSelected() &&
                    ! (differenceBox.isSelected() && differenceBox.isEnabled()) &&
                    ! (garbageDifferenceBox.isSelected() && garbageDifferenceBox.isEnabled()))
                instancesBox.setSelected(true);		
      
            dataGroup.readIniValues("HeapReport");      
  
            // Defaults to 1 (count); a saved value other than 1 or 2 leaves both radio buttons
            // unselected.
            int sz = JPIniFileManager.getInstance().getIniInt("HeapReport", "heapSortColumn", 1);
            countButton.setSelected(sz == 1);
            memoryButton.setSelected(sz == 2);
   
            String filterList[] = 
                JPIniFileManager.getInstance().getIniStringListTabbed("HeapReport", "NameFilters", null);
            
            // Each tab-separated entry becomes a HeapFilterData and only enabled filters are kept;
            // a missing ini list leaves an empty Vector rather than null.
            Report.byNameFilters = new Vector();
            if(filterList != null) {
                for(int i = 0; i < filterList.length; i++) {
                    HeapFilterData data = 
                        new HeapFilterData(filterList[i]);
                    if(data.enabled)
                        Report.byNameFilters.add(data);
                }
            }
            
            String allocList[] = 
                JPIniFileManager.getInstance().getIniStringListTabbed("HeapReport", "AllocationFilters", null);
            
            Report.byAllocationFilters = new Vector();
            if(allocList != null) {
                for(int i = 0; i < allocList.length; i++) {
                    HeapFilterData data = 
                        new HeapFilterData(allocList[i]);
                    if(data.enabled)
                        Report.byAllocationFilters.add(data);
                }
            }
            

            // A saved DeepTraces of true becomes 0 and false becomes 1.
            boolean selected = JPIniFileManager.getInstance().getIniBoolean("HeapReport", "DeepTraces", false);
            useDeepTraces = selected ? 0 : 1;
        }

        protected void writeIniValues(){
            topN_fld.writeIniValues("HeapReport");
            instancesBox.writeIniValue("HeapReport");
            classesBox.writeIniValue("HeapReport");
            garbageBox.writeIniValue("HeapReport");
            differenceBox.writeIniValue("HeapReport");
            garbageDifferenceBox.writeIniValue("HeapReport");

            dataGroup.writeIniValues("HeapReport");    
            // Stored as 1 or 2 so that readIniValues selects the matching button.
            int sz = countButton.isSelected() ? 1 : 2;
            JPIniFileManager.getInstance().setIniValue("HeapReport", "heapSortColumn", sz);
        }

        /**
         * The dialog's filters and deep-trace choice replace Report's lists only when
         * getApplyFilters reports true, read right after setVisible returns.
         */
        protected void showFiltersDialog() {
            UberFilterDialog filterDlg = new UberFilterDialog("HeapReport", true, 1, 
                   "reportFilterDialog");
            filterDlg.setVisible(true);
            if(filterDlg.getApplyFilters()) {
                Report.byNameFilters = filterDlg.getNameFilters();
                Report.byAllocationFilters = filterDlg.getAllocationFilters();
                useDeepTraces = filterDlg.getDeepTraces() ? 0 : 1;
            }
        }
    }
}
