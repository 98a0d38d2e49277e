/*
 * Shows the configurations of one module in a single-selection list, globals first and then
 * locals, with remove, copy and run buttons. ChoosePrompt offers the same choices as a numbered
 * console prompt. ComputeNames fills the list text and caches the global and local vectors and
 * their sizes. getConfiguration, ComputeIndex and valueChanged map list indexes back through that
 * cache, so it must be refreshed whenever the module changes. getPanel and the remove and copy
 * button getters must run before UpdateWithMod or setEnablePanel, and setSetupDialog before any
 * selection or copy, because only the run button is checked for null.
 */
package com.klg.dratafen.integration;

import com.klg.dratafen.JPIniFileManager;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.JPUtil;
import com.obnero.integration.Configuration;
import com.obnero.integration.Management;
import com.obnero.integration.Module;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ChooseConfigDialog implements ActionListener, ListSelectionListener {
	/**
	 * These values are negative, so none equals a valid list index; UpdateWithMod treats any other
	 * value like SELECT_CURRENT.
	 */
	public static final int SELECT_FIRST = -5;
	public static final int SELECT_CURRENT = -4;
	public static final int SELECT_LAST = -3;
	/**
	 * Action command strings that actionPerformed matches with compareTo.
	 */
	static private String CHOOSE_RUN_CMD = "Choose_RUN";
	static private String CHOOSE_REMOVE_CMD = "Choose_REMOVE";
	static public String CHOOSE_COPY_CMD = "Choose_COPY";
	static private String CHOOSE_RESTORE_CMD = "Choose_RESTORE";
	/**
	 * Cache filled by ComputeNames for the current module. globalList stays null in admin mode,
	 * and globalLen marks where global rows end and local rows begin.
	 */
	private Vector globalList = null;
	private Vector localList;
	private Module module;
	private int globalLen = 0;
	private int localLen = 0;
	private JList displayList;
	private JButton removeBtn;
	private JButton copyBtn;
	private JButton runBtn;
	private JPanel _panel = null;
	
	/**
	 * The public constructor also sets this, so getInstance returns the most recently constructed
	 * dialog; the private constructor leaves module null.
	 */
	static private ChooseConfigDialog _instance = null;
	static private SetupDialog _setup = null;
	
	// constructor
	public ChooseConfigDialog(Module module) {
		this.module = module;
		_instance = this;
		}
	
	private ChooseConfigDialog() {
		}		
	
	static public ChooseConfigDialog getInstance() {
		if( _instance != null )
			return _instance;
		else {
			_instance = new ChooseConfigDialog();
			return _instance;
			}
		}	
	
	/**
	 * Each call builds a new button and replaces the field, so setEnablePanel acts on the button
	 * from the last call.
	 */
	public JButton getRemoveButton(){
		removeBtn = new JButton();
		String label =JPResourceManager.getInstance().getString("JPIASDelete");		 			
		label = JPUtil.removeMnemonic(label, removeBtn);						
		removeBtn.setText(label);
		
		removeBtn.setActionCommand(CHOOSE_REMOVE_CMD);
		removeBtn.addActionListener(this);
		return removeBtn;
		}
	
	public JButton getCopyButton(){
		copyBtn = new JButton();
		String label =JPResourceManager.getInstance().getString("Copy");				
		label = JPUtil.removeMnemonic(label, copyBtn);	
		copyBtn.setText(label);
		
		copyBtn.setActionCommand(CHOOSE_COPY_CMD);
		copyBtn.addActionListener(this);
		return copyBtn;
		}
		
	public JButton getRunButton(){
		runBtn = new JButton();
		String label =JPResourceManager.getInstance().getString("JPIASRun");				
		label = JPUtil.removeMnemonic(label, runBtn);
		runBtn.setText(label);
		
		runBtn.setActionCommand(CHOOSE_RUN_CMD);
		runBtn.addActionListener(this);
		return runBtn;
		}
	
	/**
	 * Built once, and later calls return the same panel. The grid has a single column, so the
	 * scroll pane fills the panel.
	 */
	public JPanel getPanel(){
		if(_panel != null)
			return _panel;
		
		_panel = new JPanel(new GridLayout(0, 1));
		
		//create JList
		displayList = new JList();
		 
		// With single selection, getSelectedIndex and getMinSelectionIndex name the same row.
		displayList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		displayList.addListSelectionListener(ChooseConfigDialog.this);
		
		//make scroll bars as needed and lay out the list
		JScrollPane spaneConfigName = 
			new JScrollPane(displayList, 
					JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
					JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);		
			
		//set up title, border	
		TitledBorder metricsShow = BorderFactory.createTitledBorder(
				BorderFactory.createEtchedBorder(),
				JPResourceManager.getInstance().getString("JPIASManageT"));
		_panel.setBorder(metricsShow);		
		
		//Add the list to the panel
		_panel.add(spaneConfigName);	

		return _panel;
		
		}
	
	static public void setSetupDialog(SetupDialog setup){
		_setup = setup;
		}
	
	public void UpdateWithMod(Module mod){
		UpdateWithMod(mod, ChooseConfigDialog.SELECT_FIRST);
		}
	
	/**
	 * Fills the list without choosing a row, then selects the row that ComputeIndex finds for
	 * config.
	 */
	public void UpdateWithMod(Module mod, Configuration config){
		UpdateWithMod(mod, ChooseConfigDialog.SELECT_CURRENT);
		displayList.setSelectedIndex(	ComputeIndex(config) );
		displayList.ensureIndexIsVisible(displayList.getSelectedIndex());
		}
			
	// selectType is to indicate if the selected index in the list should be 
	// the first one, last one or the one which we currently select.
	public void UpdateWithMod(Module mod, int selectType){
		// A null module leaves the list and the cache unchanged.
		if(mod == null)
			return;
		
		this.module = mod;
		
		String[] strList = ComputeNames();		
		int selected = 0;
		
		// With no configurations the buttons are disabled, a disabled placeholder row is shown and
		// the setup view is cleared, returning before any row is selected.
		if(strList.length == 0){
			setEnablePanel(false, false);
			displayList.setListData(new String[] {"Press Add to create an integration"});
			displayList.setEnabled(false);
			_panel.invalidate();
			_setup.ClearScreen();
			JPIntegrate.getInstance().RefreshDetail();
			return;
			}
		
		displayList.setListData(strList);
		displayList.setEnabled(true);
		// setList is false because the list was enabled just above. Copy gets enabled because the
		// model now has rows.
		setEnablePanel(true, false);
		_panel.invalidate();
		
		 // For example, with three rows SELECT_LAST selects index 2, while SELECT_CURRENT leaves
		 // the choice to the caller, as the Configuration overload does.
		 switch(selectType){
			case SELECT_FIRST:
				selected = 0;
				displayList.setSelectedIndex(selected);
				break;
			case SELECT_LAST:
				selected = strList.length - 1;
				displayList.setSelectedIndex(selected);
				break;
			case SELECT_CURRENT:
			default:
				break;
			 }

		 displayList.ensureIndexIsVisible(displayList.getSelectedIndex());
		
		}	

	public void setMod(Module mod){
		this.module = mod;
		ComputeNames();
		}
	
	/**
	 * setList decides only whether the list itself is toggled. The remove and copy buttons are
	 * always set.
	 */
	public void setEnablePanel(boolean enabled, boolean setList){
		if(setList)
			displayList.setEnabled(enabled);
		removeBtn.setEnabled(enabled);
		if(runBtn != null)
			runBtn.setEnabled(enabled);
		// copy also needs at least one entry in the list
		copyBtn.setEnabled(enabled && (displayList.getModel().getSize()>0));
		}
	
	/**
	 * Returns 1 on cancel, an unconfirmed delete or a failed delete, and 2 after writing a
	 * template or after a successful run through reply R. Any other path returns 0. Option 1
	 * creates a configuration, and option n from 2 up names list index n-2.
	 */
	public int ChoosePrompt() {
		String[] strList = ComputeNames();

		String str = null;
		final char STATE_CREATE = 'C';
		final char STATE_EDIT = 'E';
		final char STATE_DEL = 'D';
		final char STATE_EXE = 'S';
   		final char STATE_QUIT = 'Q';
   		final char STATE_RESTORE = 'R';
		
		char currState = 0;
		// sel keeps the last number read, and it picks the configuration after the loop.
		int sel = 1;   // default
		boolean installRestore = false;
		
		StringBuffer buf = new StringBuffer(140);
		
		JPResourceManager jrm = JPResourceManager.getInstance();

		System.out.println("");
		System.out.println(jrm.getString("JPIASPrompt11"));     // List of configurations
		buf.append(jrm.getString("JPIASPrompt12"));  // Enter one of the above number

		// For example, with three configurations the prompt offers 1 - 4.
		buf.append(" 1 - " + (strList.length+1));
		buf.append(" [c " + jrm.getString("JPIASPrompt13") + "]:");
		
		innerloop:
		while(true){
			System.out.println("");
			System.out.print("1 : "); System.out.println(jrm.getString("JPIASPrompt14"));
			for(int i=0; i< strList.length ; i++){
				System.out.print(i+2);
				System.out.print(" : ");
				System.out.println(strList[i]);
				}
			if(JPIntegrate.getQAMode()){
				System.out.println("A : Create configuration template file");
				}
			
			str = SetupDialog.getReply(buf.toString(), null, null, null, false);
			
			// Do some validation here
			if( (str == null) || (str.toLowerCase().compareTo("c") ==0 )){ 
				// no input or cancel
				return 1;
				}
			else if (JPIntegrate.getQAMode() && str.toLowerCase().compareTo("a") == 0){
			    // Reply A is accepted only in QA mode. STATE_QUIT leads to writing a configuration
			    // template and returning 2.
			    currState = STATE_QUIT;
			    break innerloop;
			}
			else {
				try{
					// Non-numeric text throws here, which shows the menu again.
					sel = (Integer.valueOf(str)).intValue();
					}
				catch(NumberFormatException nfe){
					continue;	// user must entered a number
					}			
				if(sel < 1 || sel > strList.length+1)
					continue;	// the number is not within scope, enter again;
				if(sel == 1){
					currState = STATE_CREATE;
					break innerloop;
					}
					
				// Second config for selection. Print prompt for editing or delete the config
				buf.delete(0, buf.length());
				buf.append(jrm.getString("JPIASPrompt21"));
				// S is accepted only when the module's first set of default setup values has a
				// restore key.
				if(module.getDefaultSetupValues()[0].containsKey("restore")){
					buf.append(" " + jrm.getString("JPIASPrompt22"));
					installRestore = true;
					}
				buf.append(" " + jrm.getString("JPIASPrompt23"));
						
				str = SetupDialog.getReply(buf.toString(), null, null, null, false);
				if( (str == null) || (str.length() == 0) ){
					// no input is taken as cancel
					return 1;
					}
				// Only the first character is checked, upper-cased, so both Edit and e choose
				// edit.
				char reply = str.toUpperCase().charAt(0);
				if(reply == 'C'){
					return 1; // cancel
					}
				else if(reply == 'E'){
					currState = STATE_EDIT;  // edit
					break innerloop;
					}
				else if(reply == 'D'){
					currState = STATE_DEL;	// delete
					break innerloop;
					}
				else if(installRestore && (reply == 'S')){
					currState = STATE_EXE;   // restore running environment
					break innerloop;
					}
				else if(reply == 'R'){
					currState = STATE_RESTORE;  // run
					break innerloop;
					}
				}
			}
			
		// Each case that needs a configuration uses sel-2: option 3 is list index 1, the second
		// name listed.
		switch(currState){
			case STATE_CREATE:   // create a new one
				new SetupDialog(module, null).SetupPrompt();
				break;
			case STATE_EDIT:	// edit an existing one
				new SetupDialog(module, getConfiguration(sel-2, false)).SetupPrompt();
				JPIntegrate.UpdateConfiguration();
				break;
			case STATE_QUIT:
			    createConfigPropertiesTemplate(module);
			    return 2;
			case STATE_DEL:      //delete
				// getConfiguration returns null for a global row when delete is true, so global
				// configurations are refused here.
				Configuration config = getConfiguration(sel-2, true);
				if(config == null){
					System.out.println(jrm.getString("JPIERemoveGlobal"));
					return 1;
					}
								
				buf.delete(0, buf.length());
				buf.append(jrm.getString("JPIASPrompt31"));
				buf.append(config);
				buf.append("\"?");		
				// Only a reply of y, in either case, goes on to delete.
				str = SetupDialog.getReply(buf.toString(), "[Y/N]", "N", null, false);
				if( (str == null) || str.toLowerCase().compareTo("y") != 0)
					return 1;
				
                // Get the Management singleton
                Management mgmt = null;
                try {
                    mgmt = Management.getInstance();
                }
                catch(IllegalStateException e) {
                    
                }
		    	boolean removed = mgmt.removeConfiguration(config);
		    	if(!removed){
		    		System.out.println(jrm.getString("JPIEDeleteFail"));
		    		return 1;
		    		}
		    	System.out.println(jrm.getString("JPIIDeleteSuccess"));
				JPIntegrate.UpdateConfiguration();
				break;
			case STATE_RESTORE:
				// Run the selected configuration
				if( JPRunner.getInstance().Run(module, getConfiguration(sel-2, false), true, true) ){
					JPIntegrate.UpdateConfiguration();
				        try{ Thread.sleep(10000); // Wait for a few of seconds to allow DrataFen to be started
				            }
				        catch(InterruptedException ie){
				        	  IntegrationUtilities.LOG.log(Level.FINE, ie.getMessage(), ie);
				        	}
				        return 2;
					}
				break;
			case STATE_EXE:		// restore environment.
								// This choice is only offered when the module supports restore
				if( JPRunner.getInstance().Run(module, getConfiguration(sel-2, false), false,  true) ){
					JPIntegrate.UpdateConfiguration();
					}
				break;
			}		
        return 0;
		}

    /**
     * A null file name skips writing. The name is trimmed before it is used as a path, and any
     * write error is printed, not rethrown.
     */
    static void createConfigPropertiesTemplate(final Module module) {
        final String rawTemplateFileName = SetupDialog.getReply("Enter the name of the template file: ", null, null, null, false);
        if (rawTemplateFileName == null) {
            return;
        }
        final File templateFile = new File(rawTemplateFileName.trim());
        final ConfigTemplateDumper writer = new ConfigTemplateDumper(module);
        
        try {
            writer.writeTemplate(templateFile);
        } catch (Exception e) {
            System.out.println("Unable to write template file: " + rawTemplateFileName);
            e.printStackTrace();
        }
    }
	
	private String[] ComputeNames(){
		return ComputeNames(module);
		}
	
	/**
	 * Global names come first with the global label appended. In admin mode globals are left out
	 * and locals get the label. For example, two globals and one local give three rows, with the
	 * local at index 2.
	 */
	public String[] ComputeNames(Module mod) {
		String[] list = null;
		Vector all = null;

        int gloSize = 0;
		Vector localvec = JPIntegrate.getLocalConfigOnModule(mod);
		int locSize = localvec.size();
		if(!JPIntegrate.getAdminMode()){
			all = JPIntegrate.getGlobalConfigOnModule(mod);
			gloSize= all.size();
			}		
		
		list = new String[gloSize + locSize];	
		for(int i=0; i< gloSize; i++)
			list[i] = ((Configuration)all.elementAt(i)).getName() + 
						JPResourceManager.getInstance().getString("JPIASGlobalLabel");
		for(int i =0; i< locSize; i++){
			list[gloSize+i] = ((Configuration)localvec.elementAt(i)).getName();
			if(JPIntegrate.getAdminMode())
				list[gloSize+i] += 
							JPResourceManager.getInstance().getString("JPIASGlobalLabel");
			}
		// The cache is updated only when mod is the dialog's current module, so listing another
		// module leaves index mapping intact.
		if(module == mod){
		 	localList = localvec;
	 		globalList = all;
	 		localLen = locSize;
	 		globalLen = gloSize;
	 		}
		return list;
		}
	
	//should determine a unique Name for this configuration of the module
	public String ComputeUniqueName() {
		// If the local names include Name(1) and Name(2), the loop tries 1, then 2, and returns
		// Name(3). Only local names are compared, using localLen from the last ComputeNames.
		int num = 1;
		boolean match = false;
		StringBuffer buf = new StringBuffer(60);
		
		while(true){
			buf.delete(0, buf.length());
			buf.append(module.getVisibleName());
			buf.append("(");
			buf.append(String.valueOf(num));
			buf.append(")");
			String str = buf.toString();
			match = false;
			
			for(int i=0; i< localLen; i++){
				if( ((Configuration)localList.elementAt(i)).getName().compareTo(str)==0)
					match = true;
				}			
			if(!match)
				return str;
			else
				num ++;
			}
    	}
	
	/**
	 * Locals are searched first. A local at vector position 1, with two globals, maps to row 3. A
	 * config found in neither vector gives -1.
	 */
	private int ComputeIndex(Configuration config){
		int tempInt = localList.indexOf(config);
		if(tempInt < 0){
			// config is a global one
			return globalList.indexOf(config);
			}
		else{
			int offset = globalLen;
			return (tempInt+offset);
			}		
		}

	/**
	 * Returns null when no row is selected.
	 */
	public Configuration getSelectedConfiguration(){
		int index = displayList.getMinSelectionIndex();
		if(index < 0)
			return null;
		return getConfiguration(index, false);
		}
		
	/**
	 * Returns at once without a selection, so every command acts on the selected row.
	 */
	public void actionPerformed(ActionEvent e){

		String cmd = e.getActionCommand();
		int selected = displayList.getSelectedIndex();
		if(selected == -1)
			return;
		if(cmd.compareTo(CHOOSE_RUN_CMD) == 0){
			if( JPRunner.getInstance().Run(module, getConfiguration(selected, false), true, true) ){
				JPIntegrate.getInstance().UpdateLastRun();
				}
			}
        else if(cmd.compareTo(CHOOSE_RESTORE_CMD) == 0){
            if( JPRunner.getInstance().Run(module, getConfiguration(selected, false), false, true) ){
                JPIntegrate.getInstance().UpdateLastRun();
                }
            }
		else if(cmd.compareTo(CHOOSE_COPY_CMD) == 0){		 	
			// Copy does not read the selected row here. It switches the setup dialog to copy mode,
			// then calls Edit_Setup.
			_setup.setOperation(SetupDialog.COPY_OPERATION);
			_setup.Edit_Setup();
			}
		else if( cmd.compareTo(CHOOSE_REMOVE_CMD) == 0) {			
			Configuration config = getConfiguration(selected, true);
			
			// Global rows cannot be removed from here, so a caution message is shown instead.
			if(config == null){
				ImageIcon icon = JPResourceManager.getInstance().getIcon("caution");
				JOptionPane.showMessageDialog(JPIntegrate.getFrame(), 
						JPResourceManager.getInstance().getString("JPIERemoveGlobalM"),
						JPResourceManager.getInstance().getString("JPIERemoveT"), 
						JOptionPane.ERROR_MESSAGE, icon);
				return;
				}
			
			// The confirmation appears only while the ini flag PromptOnDelete is true, and that
			// flag defaults to false.
			if(JPIniFileManager.getInstance().getIniBoolean("Integrations", "PromptOnDelete", false)){
				StringBuffer buf = new StringBuffer(100);
				buf.append(JPResourceManager.getInstance().getString("JPIASPrompt31"));
				buf.append(config);
				buf.append("\"?");
	
			    JCheckBox deleteBox = new JCheckBox(JPResourceManager.getInstance().getString("DontShowMeAgain"));
	
			    Object objs[] = {buf.toString(), deleteBox};
			    int result = JOptionPane.showConfirmDialog(JPIntegrate.getFrame(), objs, 
			    		JPResourceManager.getInstance().getString("JPIERemoveC"), 
			    		JOptionPane.YES_NO_CANCEL_OPTION);
	
			    // Yes or No stores the check box (checked turns the prompt off); Cancel or closing
			    // the prompt stores nothing. Only Yes goes on to delete.
			    if(result != JOptionPane.CANCEL_OPTION && result != JOptionPane.CLOSED_OPTION)
			    	JPIniFileManager.getInstance().setIniValue("Integrations", "PromptOnDelete", 
			    			!deleteBox.isSelected());
			    if(result != JOptionPane.YES_OPTION)
			    	return;
				}
			
		    // Get the Management singleton
		    Management mgmt = null;
		    try {
		        mgmt = Management.getInstance();
		    }
		    catch(IllegalStateException ex) {
		        
		    }
		    
		    					
		   	boolean removed = mgmt.removeConfiguration(config);
		   	if(!removed){
		   		System.out.println(JPResourceManager.getInstance().getString("JPIEDeleteFail"));
		   		return;
		   		}
						
			JPIntegrate.UpdateConfiguration();
			// After a removal the list is refilled and its first row selected.
			UpdateWithMod(module);
			}
		}
		
	public void valueChanged(ListSelectionEvent e){		
	 	 // Skips the intermediate events of a selection change, so the setup view is refreshed
	 	 // once per change.
	 	 if (e.getValueIsAdjusting()){
			 return;
			 }
	 	 int selection  = displayList.getSelectedIndex();
	 	 if( selection < 0)
	 	 	return;
	 	 Configuration config;
	 	 // Rows below globalLen are globals, and the rest, offset by globalLen, are locals. Rows
	 	 // past both, such as the placeholder, are ignored.
	 	 if(selection < globalLen ){
	 		config =(Configuration)globalList.elementAt(selection);
	 		}
	 	 else if (selection-globalLen < localLen){  	 		
	 		config = (Configuration)localList.elementAt(selection-globalLen);
	 		}
		 else {
	  		return;
	  		}
	 	 _setup.GUIDisplaySetup(module, config, true);
	 	 JPIntegrate.getInstance().RefreshDetail();
		}
	
	// Maps a list index to its configuration. Global entries come first in the
	// list; in admin mode there are only local entries. Returns null for a
	// global entry when it is about to be deleted.
	Configuration getConfiguration(int index, boolean delete){
		Configuration retval = null;
		if(!JPIntegrate.getAdminMode()){
			// With two globals, index 3 maps to local position 1.
			if(index >= globalLen){
				retval = (Configuration)localList.elementAt(index-globalLen);						
				}
			else{
				if(!delete){
					retval = (Configuration)globalList.elementAt(index);
					}
				}
			}
		else{
			// get local config for administrator
			retval = (Configuration)localList.elementAt(index);
			}
		return retval;
		}
	
  	}
