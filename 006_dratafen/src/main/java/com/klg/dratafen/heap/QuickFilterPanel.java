/*
 * Provides an abstract Swing panel that turns text typed or picked in two editable filter combo
 * boxes into a class-name matcher and a trace matcher, and hands both to the subclass's
 * applyFilter. An enabler checkbox at the top switches the controls on and off. The name and
 * allocation-point fields sit in the center, and a deep-traces checkbox is placed at the bottom
 * only when indirect allocations are enabled. initState loads the saved combo entries and attaches
 * the field item listeners, and storeState saves the entries and detaches those listeners, so
 * selections drive filtering only between the two calls. A failed filter is shown as an error
 * dialog instead of propagating.
 */
package com.klg.dratafen.heap;

import com.dratafen.datasource.session.md.MDSession;
import com.dratafen.datasource.session.md.MDSnapshotSessionException;
import com.klg.dratafen.HeapFilterData;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.JPUtil;
import com.klg.dratafen.DrataFen;
import com.klg.dratafen.SystemInterface;
import com.klg.dratafen.components.JPCheckbox;
import com.klg.dratafen.components.JPFlexIniComboBox;
import com.klg.dratafen.components.JPLabel;
import com.klg.dratafen.components.JPPanel;
import com.klg.dratafen.heap.datasource.HeapConstants;
import com.klg.dratafen.heap.table.FilterGroupTableModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;

/**
 * Receives item events from the enabler, both combo boxes and the deep-traces checkbox, and
 * Enter-key action events from the combo boxes' text fields.
 */
public abstract class QuickFilterPanel extends JPPanel implements ItemListener, ActionListener{
   
  /**
   * Both fields default to ALL_FILTER and use the component name as their ini owner; the
   * allocation field is always created, but it stays disabled when hasByAllocationPointFilter is
   * false.
   */
  protected JPFlexIniComboBox byNameFilterField,  byAllocationPointFilterField;
    
    protected JCheckBox quickFilterEnabler;
    
    protected boolean hasByAllocationPointFilter;
    protected boolean enableIndirectAllocations;
    
    protected int desiredState;
	protected int desiredDataSet;

    protected MDSession.Selection filter;
    
    protected String sectionName;
    
    /**
     * Match-everything pattern: inserted into both lists, restored whenever a field is left empty,
     * and used on the allocation side when there is no allocation field.
     */
    private static final String ALL_FILTER = "*.*.*()";

    /**
     * Always constructed so the handlers can read it, but added to the panel only when
     * enableIndirectAllocations is true; every HeapTraceMatcher built here takes its selection
     * state.
     */
    protected JPCheckbox includeIndirectCheckbox;

    public QuickFilterPanel(boolean hasByAllocationPointFilter, boolean enableIndirectAllocations, String sectionName, int desiredDataSet){
        super("HeapFilterPanel");
        
        this.enableIndirectAllocations = enableIndirectAllocations;
        this.setLayout(new BorderLayout());
        
        quickFilterEnabler = new JCheckBox(JPResourceManager.getInstance().getString("quickFilterEnabler"));
        // Selected before the listener is attached, so itemStateChanged does not run during
        // construction and the fields start enabled.
        quickFilterEnabler.setSelected(true);
        quickFilterEnabler.addItemListener(this);
        add(quickFilterEnabler, BorderLayout.NORTH); 
        
        //Find the size of the desktop
        Rectangle desktopBounds = SystemInterface.getDesktopBounds();
        
        JPPanel topPanel = new JPPanel();
        topPanel.setBorder(BorderFactory.createEmptyBorder(0,5,0,0));
        //we want our panels in a line
        topPanel.setLayout(new BoxLayout(topPanel,BoxLayout.X_AXIS));
        
        JPPanel leftPanel = new JPPanel();
        leftPanel.setLayout(new GridLayout(0,1,0,2));
        
        JPPanel rightPanel = new JPPanel();
        rightPanel.setLayout(new GridLayout(0,1,0,2));
        
        leftPanel.add(new JPLabel("showOnly"));
        byNameFilterField = new JPFlexIniComboBox( this.getName(), "filter", ALL_FILTER );
        byNameFilterField.setEditable(true);
        // Sizes follow the desktop width: at 1920 pixels the popup may widen to 640 and the field
        // prefers 320.
        byNameFilterField.setMaxPopupWidth(desktopBounds.width/3);
        byNameFilterField.setPopupEnabled(true);
        byNameFilterField.setMaximumRowCount(11);
        byNameFilterField.insert( ALL_FILTER );
        // Enter in the editor text field reaches actionPerformed, which normalizes the typed text
        // through handleFilterFld.
        byNameFilterField.getTextField().addActionListener(this);
        byNameFilterField.setPreferredSize(new Dimension(desktopBounds.width/6, byNameFilterField.getPreferredSize().height));        
        rightPanel.add(byNameFilterField);
        
        
        
        leftPanel.add(new JPLabel("showOnlyAllocated"));
        byAllocationPointFilterField= new JPFlexIniComboBox( this.getName(), "allocationFilter", ALL_FILTER );
        byAllocationPointFilterField.setEditable(true);
        byAllocationPointFilterField.setMaxPopupWidth(desktopBounds.width/3);
        byAllocationPointFilterField.setPopupEnabled(true);
        byAllocationPointFilterField.setMaximumRowCount(11);
        byAllocationPointFilterField.insert( ALL_FILTER );
        byAllocationPointFilterField.getTextField().addActionListener(this);
        byAllocationPointFilterField.setPreferredSize(new Dimension(desktopBounds.width/6, byAllocationPointFilterField.getPreferredSize().height));        
        rightPanel.add(byAllocationPointFilterField);
        
        this.hasByAllocationPointFilter = hasByAllocationPointFilter;
        // Every later enable path checks hasByAllocationPointFilter first, so without that filter
        // the allocation field stays disabled.
        byAllocationPointFilterField.setEnabled(hasByAllocationPointFilter);
        
        topPanel.add(leftPanel);
        topPanel.add(Box.createRigidArea(new Dimension(3,0)));
        topPanel.add(rightPanel);
        
        add(topPanel, BorderLayout.CENTER);  
        
        includeIndirectCheckbox = new JPCheckbox(JPResourceManager.getInstance().getString("useDeepTraces"));       
        
        if (enableIndirectAllocations)
            add(includeIndirectCheckbox, BorderLayout.SOUTH);
        
        // With state USE_CASE, a name change filters on both fields. Any other state ignores the
        // allocation text, and ALL also keeps the allocation controls disabled when the enabler is
        // toggled.
        this.desiredState = HeapConstants.USE_CASE;
        this.sectionName = sectionName;
		this.desiredDataSet = desiredDataSet;
    } 
    
    /**
     * Subclasses run the selection here; itemStateChanged calls it with freshly built matchers and
     * shows any MDSnapshotSessionException as an invalid-snapshot error.
     */
    public abstract void applyFilter(MDSession.ClassMatcher classMatcher, MDSession.TraceMatcher traceMatcher)
            throws MDSnapshotSessionException;

    /**
     * Both fields are reset to ALL_FILTER before their item listeners are added, so this reset
     * does not itself call applyFilter.
     */
    public void initState(){
        byNameFilterField.readIniValues(sectionName);
        byNameFilterField.setSelectedItem(ALL_FILTER);
        byNameFilterField.setText(ALL_FILTER);
        byNameFilterField.addItemListener(this);
        if (hasByAllocationPointFilter) {
            byAllocationPointFilterField.readIniValues(sectionName);
            byAllocationPointFilterField.setSelectedItem(ALL_FILTER);
            byAllocationPointFilterField.setText(ALL_FILTER);
            byAllocationPointFilterField.addItemListener(this);
            // The deep-trace checkbox gets its state and listener only when an allocation field
            // exists, because its handler reads that field's text.
            includeIndirectCheckbox.setSelected(enableIndirectAllocations);
            includeIndirectCheckbox.addItemListener(this);
            includeIndirectCheckbox.setEnabled(enableIndirectAllocations);
        }
    }
    
    
    /**
     * Saves the combo lists under sectionName and detaches the text and item listeners of the
     * fields and deep-trace box; the enabler's listener stays attached.
     */
    public void storeState(){
        byNameFilterField.writeIniValues(sectionName);
        byNameFilterField.getTextField().removeActionListener(this);
        byNameFilterField.removeItemListener(this);
        if (hasByAllocationPointFilter){
           byAllocationPointFilterField.writeIniValues(sectionName);
           byAllocationPointFilterField.getTextField().removeActionListener(this);
           byAllocationPointFilterField.removeItemListener(this);
           includeIndirectCheckbox.removeItemListener(this);
        }
        
    }
    
    
  

    /**
     * Set what kind of select does the state have
     */
    public void setDesiredState(int desiredState){
        // Takes effect on the next event only; the current filter is not rebuilt or reapplied.
        this.desiredState = desiredState;
    }
    
     
               
    /***
     * Methods for ItemListener interface
     */
    
    public void itemStateChanged(ItemEvent e) {
    	
        // The name field simply follows the enabler. The allocation controls also need
        // desiredState other than ALL.
        if (e.getItemSelectable()== quickFilterEnabler){
            byNameFilterField.setEnabled(quickFilterEnabler.isSelected());
            if (hasByAllocationPointFilter){
                byAllocationPointFilterField.setEnabled(quickFilterEnabler.isSelected()&& desiredState!= HeapConstants.ALL);
            }
            if (hasByAllocationPointFilter){
                includeIndirectCheckbox.setEnabled(enableIndirectAllocations && quickFilterEnabler.isSelected()&& desiredState!= HeapConstants.ALL);
            }
            
        } else if (e.getItemSelectable()== includeIndirectCheckbox){
        	
            // Reached on both SELECTED and DESELECTED, so toggling deep traces either way rebuilds
            // both matchers from the current field texts with the new checkbox state.
            Vector filterVector = FilterGroupTableModel.getFilterVector(byNameFilterField.getText());

            MDSession.ClassMatcher classMatcher = new HeapClassNameMatcher (filterVector);
           
            filterVector = FilterGroupTableModel.getFilterVector(byAllocationPointFilterField.getText());
        	
            MDSession.TraceMatcher traceMatcher = new HeapTraceMatcher(filterVector, includeIndirectCheckbox.isSelected());
            
            try {
				this.applyFilter(classMatcher, traceMatcher);
			} catch (MDSnapshotSessionException ee) {
				JOptionPane.showMessageDialog(DrataFen.app.getTopFrame(),
							ee.getDeepestKnownMessage(),  JPResourceManager.getInstance().getTitle("invalidSnapshot"), JOptionPane.ERROR_MESSAGE); 
			}        
            
        } else if (e.getStateChange()== ItemEvent.SELECTED ){
            Vector filterVector;
            HeapClassNameMatcher classMatcher;
            MDSession.TraceMatcher traceMatcher; 
            // Blank fields are put back to ALL_FILTER, so the texts read below, and what the user
            // sees, always hold a pattern.
            if (byNameFilterField.getText().length() == 0){
                byNameFilterField.setText(ALL_FILTER);
            }
            if (hasByAllocationPointFilter &&
                byAllocationPointFilterField.getText().length() == 0){
                byAllocationPointFilterField.setText(ALL_FILTER);
            }
            // The event item is the newly selected entry of whichever field fired, and an empty
            // entry is treated as match-all.
            String filterName = (String)e.getItem();
            if (filterName.length()==0){
               filterName = ALL_FILTER;
            };
            filterVector = FilterGroupTableModel.getFilterVector(filterName);
            
            if (e.getSource() == byNameFilterField){
                Vector allocationFilter=null;
                // If we have a allocation point filter, we'll have to use its contents to reselect 
                if (hasByAllocationPointFilter){
                    allocationFilter = FilterGroupTableModel.getFilterVector(byAllocationPointFilterField.getText()); 
                } else {
                    allocationFilter = FilterGroupTableModel.getFilterVector(ALL_FILTER);  
                }                
                // Only state USE_CASE uses the allocation text. Other states use the shared
                // indirect matcher regardless of what that field holds.
                if (desiredState == HeapConstants.USE_CASE) {
                    classMatcher = new HeapClassNameMatcher (filterVector);

                    traceMatcher = new HeapTraceMatcher(allocationFilter, includeIndirectCheckbox.isSelected());
                    
                } else {
                        classMatcher = new HeapClassNameMatcher (filterVector);
                        traceMatcher = HeapConstants.ALL_INDIRECT_TRACE_MATCHER;                        
                }
            } else {
                
                // The allocation filter changed: find the selection that
                // matches both it and the name filter.
                Vector nameFilter = FilterGroupTableModel.getFilterVector(byNameFilterField.getText());
                // Here filterVector came from the allocation field, so the name side is rebuilt
                // from the name field's current text.
                classMatcher = new HeapClassNameMatcher (nameFilter);
                            
                traceMatcher = new HeapTraceMatcher (filterVector, includeIndirectCheckbox.isSelected());
            }
            // Run the selector and see whether we get anything
            try {
               applyFilter(classMatcher, traceMatcher);
            } catch (MDSnapshotSessionException ee) {
                JOptionPane.showMessageDialog(DrataFen.app.getTopFrame(),
                        ee.getDeepestKnownMessage(),  JPResourceManager.getInstance().getTitle("invalidSnapshot"), JOptionPane.ERROR_MESSAGE); 
            }
        }
    }
    
   /**
    * The fields are set first, and the enabler last. If the enabler's state actually changes, its
    * listener runs and reapplies the desiredState ALL rule to the allocation controls.
    */
   public void enableQuickFiltering(boolean enable){
        byNameFilterField.setEnabled(enable);
        if (hasByAllocationPointFilter){
            byAllocationPointFilterField.setEnabled(enable);
            includeIndirectCheckbox.setEnabled(enableIndirectAllocations && enable);
        }
        quickFilterEnabler.setSelected(enable);
    } 
   
   /**
    * Does nothing while the enabler is cleared or there is no allocation field; desiredState is
    * not consulted here.
    */
   public void enableByAllocationPointFilterField(boolean enable){
       if (hasByAllocationPointFilter && quickFilterEnabler.isSelected()){
           byAllocationPointFilterField.setEnabled(enable);
           includeIndirectCheckbox.setEnabled(enableIndirectAllocations && enable);
       }
   }

   protected void handleFilterFld(JPFlexIniComboBox fld ) {
       // Runs on Enter. An empty field is reset to ALL_FILTER, and a text that
       // JPUtil.checkClearAllFilters accepts ends the handling there.
       String filter = fld.getText();
       if (filter.length() > 0) {
           if(JPUtil.checkClearAllFilters(fld,filter))
               return;
           
           // The text is parsed into filter entries: a single entry puts its own name into the
           // list, while several are joined back by getFieldString into one list entry.
           Vector filters = FilterGroupTableModel.getFilterVector(filter);
           if (filters.size() == 1)
               fld.insert(((HeapFilterData)filters.get(0)).getName());
           else {
               String fieldStr = FilterGroupTableModel.getFieldString(filters);               
               fld.insert(fieldStr);
           }
       } else {
           fld.setText(ALL_FILTER);
       }
   }   
   
   /**
    * If initState's listener is attached and selecting name changes the selection,
    * itemStateChanged takes the allocation branch and applies the filter; the enabler is then
    * switched on.
    */
   protected void applyAllocationFilter(String name) {
       byAllocationPointFilterField.addItem(name);
       byAllocationPointFilterField.setSelectedItem(name);
       quickFilterEnabler.setSelected(true);
   }
   
   /**
    * The source is compared with each combo's editor component, the text field the constructor
    * listens on; the allocation field is handled only when it exists.
    */
   public void actionPerformed(ActionEvent e) {
       if (e.getSource() == byNameFilterField.getEditor().getEditorComponent()) {
           handleFilterFld(byNameFilterField);           
       } else if (hasByAllocationPointFilter && e.getSource() == byAllocationPointFilterField.getEditor().getEditorComponent()) {
           handleFilterFld(byAllocationPointFilterField);
       }
   }
   
    
}
