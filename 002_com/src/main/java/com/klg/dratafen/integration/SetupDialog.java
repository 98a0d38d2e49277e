/*
 * Gathers the setup values for a Module's Configuration in one of two ways: as a console dialogue
 * (SetupPrompt) or as a Swing form (getPanel, GUIDisplaySetup, PopulateForm). Both ways turn the
 * values into a configuration with mod.createConfiguration and register it with the Management
 * singleton. On the console, SetupPrompt asks for a name and each described parameter, then
 * repeats modifyCurSetup/getChoice edits until the user accepts or quits. In the form, getPanel
 * must run before GUIDisplaySetup, which fills fieldMap with one widget per parameter;
 * actionPerformed dispatches the buttons, Validate_Setup reads the widgets back into a trial
 * configuration and Save_Setup registers it. fieldMap, msd, dfs, the displayOnly/dirty flags and
 * the static stdin reader are shared by both paths.
 */
package com.klg.dratafen.integration;

import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPClassChooser;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.JPUtil;
import com.klg.dratafen.SystemInterface;
import com.klg.dratafen.configurations.J2EEConfigurationManager;
import com.klg.dratafen.util.OSUtilities;
import com.klg.dratafen.wizard.table.TableDialog;
import com.obnero.integration.Configuration;
import com.obnero.integration.IntegrationException;
import com.obnero.integration.Management;
import com.obnero.integration.Module;
import com.obnero.integration.ModuleSetupDescription;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

//-----------------------------------------------------------------------
// DESCRIPTION : Dialog class for Integration Framework setup
// DEPENDENCIES :
//				JPClassChooser
//				JPResourceManager
//				J2EEConfigurationManager
//				SystemInterface
//				JPUtil
//				OSUtilities
//				TableDialog
//				JPIntegrate
//				ChooseConfigDialog
//				VarCheckBox
//				JPIDEMain
//				JPRunner
// 				JPApplication
//-----------------------------------------------------------------------

public class SetupDialog implements ActionListener,DocumentListener {
	/**
	 * Mode values passed to the GUI constructor. AS_MODE shows a name field plus Edit/Cancel
	 * buttons and uses every setup description. IDE_MODE shows only the basic descriptions and an
	 * activate button.
	 */
	public static int IDE_MODE = 0;
	public static int AS_MODE = 1;
	/**
	 * Action command strings for the form's buttons. The browse and main-class commands get the
	 * parameter key appended, and actionPerformed strips the prefix to find that key's text field
	 * in fieldMap.
	 */
	private static String SETUP_SAVE_CMD = "Setup_SAVE";
	private static String SETUP_EDIT_CMD = "Setup_EDIT";
	public static String SETUP_ACTIVATE_CMD = "Setup_ACTIVATE";
	private static String SETUP_ADV_CMD = "Setup_ADVANCED";
	private static String SETUP_NOADV_CMD = "Setup_NOADVANCED";
	private static String SETUP_BRW_CMD = "Setup_BROWSE";
	private static String SETUP_DIRBRW_CMD = "Setup_DIRBROWSE";
	public static String SETUP_CANCEL_CMD = "Setup_CANCEL";
	private static String SETUP_EXTRACT_CMD = "Setup_EXTRACT";
	/**
	 * Key under which the configuration name sits in fieldMap. The console path stores a String
	 * there, and the form stores the name JTextField.
	 */
	private static String SETUP_CTXT = "dratafen_setup";
	private static String SETUP_BROWSE_MAIN_CLASS_CMD = "Setup_MAIN_CLASS";
	// operations
	public static final int ADD_OPERATION=1;
	/**
	 * Values for setOperation. EDIT makes Save_Setup remove the old configuration before adding
	 * the new one. COPY makes SwitchMode blank the name field. ADD and COPY in AS mode turn the OK
	 * button into an apply/save button.
	 */
	public static final int EDIT_OPERATION=2;
	public static final int COPY_OPERATION=3;

	/**
	 * Built once by getPanel; GUIDisplaySetup does nothing while it is null.
	 */
	private JPanel panel = null;
	/**
	 * Set by the document listeners when a text field changes while the form is editable; checked
	 * by Cancel to ask for confirmation.
	 */
	private boolean dirty = false;
	private boolean displayOnly = true;
	/**
	 * Stays -1 when the console constructor is used, so that path is neither IDE_MODE nor AS_MODE.
	 */
	private int mode = -1;
	private Module mod;
	private Configuration conf;
	private Configuration newConfig;
	/**
	 * Setup descriptions. A key description has the form label[^extra][,second][,O]: a trailing
	 * ",O" marks the parameter optional, and the second comma token is a variable name on the
	 * console or a help text for the VarCheckBox in the form ("O" there means none).
	 */
	private ModuleSetupDescription msd[];
	/**
	 * Default setup values from the module; only dfs[0] is read, and each entry has the form
	 * value^help.
	 */
	private HashMap dfs[];
	private JPanel basicP, advancedDock, advancedP;
	private JPanel buttonP;
	protected JButton okBtn;
	protected JButton cancelBtn;
	/**
	 * Console path: parameter key to entered String. Form path: parameter key to its widget
	 * (JTextField, JComboBox, JCheckBox or ListField).
	 */
	private HashMap fieldMap = new HashMap();
	/**
	 * Browse, list and VarCheckBox buttons, kept so SwitchMode can enable or disable them together
	 * with the fields.
	 */
	private HashSet buttonSet = new HashSet(31);
	private JButton advBtn, searchBtn;
	private JButton listBtn = null;
	/**
	 * Set by RemoveButtons. It suppresses the message dialogs, skips the chooser-panel updates
	 * after a save, and locks the name field when an existing configuration is shown.
	 */
	private boolean withWizard = false;

	/**
	 * One stdin reader shared by every instance and every prompt; once an I/O error closes it,
	 * every later prompt fails and InStreamReady returns false.
	 */
	private static BufferedReader inReader =
			new BufferedReader(new InputStreamReader(System.in));

	private int operation;

	/**
	 * Cached Class object for ListField, filled lazily by Validate_Setup through classForName.
	 */
	static Class listFieldClass;

	/**
	 * Constructor for the Swing form; mod and conf are supplied later by GUIDisplaySetup.
	 */
	public SetupDialog(int amode) {
		mode = amode;
		newConfig = null;
	}

	/**
	 * Constructor for the console path; it loads all setup descriptions and the defaults up front,
	 * so SetupPrompt can run straight away.
	 */
	public SetupDialog(Module mod,Configuration conf) {
		this.mod=mod;
		this.conf=conf;
		newConfig = null;
		msd = JPRunner.getAllModuleSetupDescriptions(this.mod);
		dfs = this.mod.getDefaultSetupValues();
	}

	/**
	 * okBtn must already exist here (getPanel/PanelInit first) when ADD or COPY is set in AS mode,
	 * because the button is relabelled and switched to the save command.
	 */
	public void setOperation(int operation) {
		this.operation = operation;
		if ((operation == ADD_OPERATION || operation == COPY_OPERATION)
				&& mode == AS_MODE) {
			JPResourceManager rsc = JPResourceManager.getInstance();
			String applyLabel = JPUtil.removeMnemonic(rsc.getLabel("apply"), okBtn);
			okBtn.setText(applyLabel);
			okBtn.setActionCommand(SETUP_SAVE_CMD); 
		}
	}

	/**
	 * Runs the whole console dialogue. Returns 0 on success or when there are no descriptions, 1
	 * on cancel, end of input or failed creation, and 2 when the input stream turns out to be
	 * closed after a parameter.
	 */
	public int SetupPrompt() {
		HashMap fieldVals = null;
		String configName = null;
		String s;
		JPResourceManager rsc = JPResourceManager.getInstance();
		int i,nParams;
		
		// Both collections are reused from any earlier run, so stale entries must go before new
		// values are collected.
		fieldMap.clear();
		buttonSet.clear();

		// Editing an existing configuration: its current values become the defaults shown in
		// brackets. When creating, a unique name is computed instead.
		if (conf != null) {
			// edit mode, set the current setup values in fieldVals
			fieldVals = conf.getSetupValues();
			configName = conf.getName();
			System.out.print(rsc.getString("JPIASSetup01"));
			System.out.print(" ");
			System.out.print(configName);
			System.out.print("    ");
			System.out.println(rsc.getString("JPIASSetup02"));
		} else {
			// create mode
			configName = ChooseConfigDialog.getInstance().ComputeUniqueName();
			System.out.print(rsc.getString("JPIASSetup03"));
			System.out.print("    ");
			System.out.println(rsc.getString("JPIASSetup02"));
		}

		// The name prompt is required; pressing Enter keeps the bracketed default name, and typing
		// the literal word cancel aborts.
		s= getReply(rsc.getString("JPIASSetup04"),null,
							configName,null,false);
		if (s == null || s.compareTo("cancel") == 0) {
			// failure
			return 1;
		}

		// The name rides in fieldMap only until the prompts are done; it is taken out again before
		// the map becomes the configuration's values.
		fieldMap.put(SETUP_CTXT,s);

		if (msd == null)
			return 0; // success

		nParams = msd.length;	
		for (i=0; i < nParams; ++i) {
			String hlp=null;
			String def = null;
			String param;
			String str;
			StringTokenizer st;
			boolean bOptional;
			String varName = null;

			param = msd[i].getKeyName();
			str = msd[i].getKeyDescription();

			// Splits the description at commas. For example "Label,VAR,O" gives label "Label",
			// varName "VAR" and optional true; "Label,O" gives varName null.
			st = new StringTokenizer(str, ",");
			bOptional = str.endsWith(",O");
			if (st.countTokens() > 1) {
	   			str = st.nextToken();
	  			  varName = st.nextToken();
	 			 if (varName.compareTo("O") == 0)
	        			   varName = null;
			}

			// Only a ^ that is neither first nor last splits the label. For non-list values
			// "Name^hint" is shown as "Name--hint"; for lists the part after ^ is the display
			// separator and is dropped from the prompt.
			int ptr = str.indexOf("^");
		       if(ptr > 0  && ptr < str.length() -1) { // split at ^; non-list values show the rest after "--"
			String right = str.substring(str.indexOf("^") + 1);
			str= str.substring(0,str.indexOf("^"));
			if (msd[i].getValueType() != JPRunner.CLASS_LIST)
				str = str + "--" + right;

			}	
			// find current value
			if (fieldVals != null && fieldVals.containsKey(param)) {
				def = (String) fieldVals.get(param);
			}

			// In create mode with admin mode on, parameter jpl starts from "VAR"; a non-blank
			// module default below still replaces it.
			if (fieldVals == null) {
				if (JPIntegrate.getAdminMode() 
					&& param.compareTo("jpl") == 0) {
					def = "VAR";
				}
			}

			// Module defaults have the form value^help. The value is used only when creating (no
			// existing values) and only if it is non-blank after trimming; the help is shown next
			// to the prompt in both modes.
			if (dfs != null && dfs[0] != null
					&& dfs[0].containsKey(param)) {
				StringTokenizer stt = new StringTokenizer(
						(String) dfs[0].get(param),"^");
				/*
				 * tokens: 
				 *		1. value 
				 *		2. help string
				 */
				int h;
				h = stt.countTokens();
				if (h >= 1) {
					String xx = stt.nextToken().trim();
					if (fieldVals == null && xx.
								compareTo("") != 0){
						def = xx;
					}
				}
				hlp = null;
				if (h >= 2) 
					hlp = stt.nextToken();
			}
		
					// On Unix the joptions parameter gets extra explanatory lines first, because
					// its answer may name an options file (handled after the reply).
					if(param.compareTo("joptions") == 0  && OSUtilities.isUnix)
					{
						System.out.println("");
						System.out.println(JPResourceManager.getInstance().getString("JPIOptionFileLabel1")+" "+str+" "+JPResourceManager.getInstance().getString("JPIOptionFileLabel2"));
						System.out.println(JPResourceManager.getInstance().getString("JPIOptionFileHelp"));
					}
				
			// List parameters go through the a/d/e list editor; every other type is a single-line
			// reply.
			if(msd[i].getValueType() == JPRunner.CLASS_LIST)									
				s=getReplyList(str,hlp,def,bOptional);
			else
				s= getReply(str,hlp,def,varName,bOptional);

                                        // getReply returns null on end of input or a read error,
                                        // so both abort the dialogue just as typing cancel does.
                                        if (s == null || s.compareTo("cancel") == 0) {
	 			    	return 1;
			 	}

					// process the options string: "FILE:" reads the options from a file
				     if(param.compareTo("joptions") == 0  && OSUtilities.isUnix)
					{
					// A reply containing FILE: (any case) is replaced by the contents of the named
					// file. For "file: /opt/x.txt" the index is 0, the path starts at 5, and it
					// trims to "/opt/x.txt". The index is searched in the untrimmed upper-cased
					// reply so it lines up with s.
					String tester=s.toUpperCase().trim();
					if(tester.indexOf("FILE:") >= 0 )
					{
						
							int temper=s.toUpperCase().indexOf("FILE:");
							temper+=5;
							if(temper <=s.length())
							{						
								String fpath=s.substring(temper);
								fpath=fpath.trim();	
								File optFile=new File(fpath);
						
							// When the file is missing or unreadable, i is decremented before
							// continue, so the loop asks for the same parameter again rather than
							// storing the bad reply.
							if ( !optFile.isFile() )
								{
									System.out.println();
									System.out.println(JPResourceManager.getInstance().getString("JPINoFileLabel"));
									i--;
									continue;
								}
								else
								{		
							   		try
							   		{					
							    	      		// readFile joins all lines without separators, so a
							    	      		// multi-line options file becomes one string.
							    	      		s = readFile(optFile); 
										
							   		}
									catch(Exception ee)
									{
										System.out.println();
										System.out.println(JPResourceManager.getInstance().getString("JPINoFileLabel"));
										i--;
										continue;
									}	
								}
		
						
						}
		
					}
					
					}	
					fieldMap.put(param,s);
					
				// Checked after each parameter; a closed shared reader stops the dialogue with
				// result 2 before the next prompt.
				if (!InStreamReady())
					return 2;
		}
		Management mgr = null;
		// The name is taken out so that the map passed to createConfiguration holds only parameter
		// values.
		configName = (String) fieldMap.get(SETUP_CTXT);
		fieldMap.remove(SETUP_CTXT);
		// finally, call module create config
		Configuration newConf = handleConfigCreate(configName,fieldMap,false);
		if (newConf == null)
			return 1;
		// Accept loop: shows the setup, then Y registers it, Q quits with 1, and N opens the
		// numbered editor and loops with the result.
		boolean looping = true;
		while (looping) {
			printCurSetup(newConf.getSetupValues());
			do {
				StringBuffer prmpt = new StringBuffer(120);
				prmpt.append(rsc.getString("JPIASSetup05"));
				prmpt.append(" [Y/N/Q]");
				// The bracketed default is N, so an empty reply means modify; any other answer
				// than Y, N or Q asks again.
				s= getReply(prmpt.toString(),null,"N",null,false);
				if (s == null)
					return 1;
				s = s.toUpperCase();
			} while (s.compareTo("Y") != 0 && s.compareTo("Q") != 0 &&
						s.compareTo("N") != 0);
			if (s.compareTo("Y") == 0) {
				// we'll add to configuration list
				looping = false;
				try {
					mgr = Management.getInstance();
				} catch (IllegalStateException eise) {
				}
				// When the edited configuration keeps its old name, the old entry is removed first
				// so the new one can be added under that name. With a new name the old entry stays
				// registered.
				if (conf != null && conf.getName().compareTo(configName) == 0) {
					// same name: remove the old configuration so the
					// modified one can take its place
					if (!mgr.removeConfiguration(conf)) {
					}
				}

				StringBuffer prmpt = new StringBuffer(250);
				prmpt.append(rsc.getString("JPIENameConflict"));
				prmpt.append(" ");
				prmpt.append(rsc.getString("JPIASSetup02"));
				// While the manager refuses to add the configuration, the user must type another
				// name. A null reply or cancel returns 1, and the refused configuration is then
				// not registered.
				while (!mgr.addConfiguration(newConf)) {
					configName= getReply(rsc.getString("JPIASSetup11"),
								prmpt.toString(),
								null,
								null,
								false);
					if (configName == null || configName.compareTo("cancel") == 0) {
						return 1; // failure
					}
					newConf.setName(configName);
				}
				System.out.print(rsc.getString("JPIASSetup12"));
				System.out.print(" ");
				System.out.print(configName);
				System.out.print(" ");
				System.out.println(rsc.getString("JPIASSetup13"));
			} else {
				// Q ends without registering anything; N falls through to editing.
				if (s.compareTo("Q") == 0)
					return 1;
				// modify=true edits a copy of the current values. If the user cancels the edit,
				// null comes back and the previous configuration stays in use for the next pass.
				Configuration modifiedConf;
				modifiedConf = handleConfigCreate(configName,
						newConf.getSetupValues(),true);
				if (modifiedConf != null)
					newConf = modifiedConf;
			}
		}
		return 0; // success

	}

	/**
	 * Creates a configuration from numbers, optionally editing it first. On each
	 * IntegrationException it prints the message, waits for Enter and reopens the editor, retrying
	 * until creation succeeds. Returns null when an edit is cancelled or the wait for Enter fails.
	 */
	private Configuration handleConfigCreate(String configName,
					HashMap numbers, boolean modify) {
		HashMap hm;

		hm = numbers;
		if (modify) {
			hm = modifyCurSetup(hm);
			if (hm == null)
				return null; // gets back without saving changes
		}
		JPResourceManager rsc = JPResourceManager.getInstance();
		while (true) {
			try {
				return mod.createConfiguration(configName, hm);
			} catch (IntegrationException ie) {
				String se;

				// Messages starting with JPI are resource keys and are looked up; any other
				// message is printed as it is.
				if (ie.getMessage().startsWith("JPI")) {
					se = rsc.getString(ie.getMessage());
				} else {
					se = ie.getMessage();
				}
				System.out.println("");
				// The prefix decides the heading: JPII prints the info title, JPIW the warning
				// title, and anything else the error title.
				if (ie.getMessage().startsWith("JPII")) {
					System.out.print(rsc.getString("JPIASInfoT"));
				} else if (ie.getMessage().startsWith("JPIW")) {
					System.out.print(rsc.getString("JPIASWarningT"));
				} else {
					System.out.print(rsc.getString("JPIASErrorT"));
				}
				System.out.println(":");
				System.out.println("");
				System.out.println(se);
				System.out.println("");
				System.out.println(rsc.getString("JPIASRPress"));
				try {
					inReader.readLine();
				} catch (IOException iioe) {
					return null;
				}
				// The retry uses the edited copy; cancelling here returns null without creating
				// anything.
				hm = modifyCurSetup(hm);
				if (hm == null)
					return null;
			}
		}
	}

	/**
	 * Interactive list editor. orig holds items joined by "^%$^", and the result comes back in the
	 * same joined form. StringTokenizer treats each of the characters ^, % and $ as a separator
	 * and drops empty tokens. Returns null as soon as any read hits end of input or an error.
	 */
	public static String getReplyList(String desc, String help, String orig,
						boolean optional) {
		ArrayList al = new ArrayList();
		StringTokenizer st;
		int i;
		String s;

		if (orig != null) {
			st = new StringTokenizer(orig, "^%$^");
			while (st.hasMoreTokens()) {
				al.add(st.nextToken());
			}
		}
		JPResourceManager rsc = JPResourceManager.getInstance();
		// Each pass prints the description, the optional marker and the help, then the items
		// numbered from 1, then the command prompt. The delete hint appears only when there are
		// items.
		while (true) {
			System.out.println("");
			System.out.print(desc);
			if (optional) {
				System.out.print("  ");
				System.out.print(rsc.getString("JPIASSetup26"));
				System.out.print(" ");
			}
			if (help != null) {
				System.out.print("   ");
				System.out.print(help);
			}
			System.out.println("");
			for (i = 0; i < al.size(); i++) {
				s = (String) al.get(i);
				System.out.println((i + 1) + " : " +s);
			}
			System.out.print(rsc.getString("JPIASSetup27"));
			if (al.size() > 0) {
				System.out.print(rsc.getString("JPIASSetup28"));
			}
			System.out.print(rsc.getString("JPIASSetup29"));
			System.out.print("> ");
			// Commands are case-insensitive: a adds, d deletes, e edits, and an empty line
			// finishes.
			s = getReply();
			if (s == null)
				return null;
			if (s.toLowerCase().equals("a")) {
				System.out.print(rsc.getString("JPIASSetup31") + "> ");
				s = getReply();
				if (s == null)
					return null;
				al.add(s);
			} else if (s.toLowerCase().equals("d") && al.size() > 0) {
				// Delete is only recognised while the list has items; on an empty list d falls to
				// the invalid-command message. A number outside 1..size is handled through the
				// same NumberFormatException path as non-numeric input.
				System.out.print(rsc.getString("JPIASSetup32") + "> ");
				s = getReply();
				if (s == null)
					return null;
				try {
					int n = Integer.parseInt(s);
					if (n <= 0 || n > al.size())
						throw new NumberFormatException();
					al.remove(n-1);
				} catch (NumberFormatException nfe) {
					System.out.println("");
					System.out.println(rsc.getString("JPIASSetup33"));
				}
			} else if (s.toLowerCase().equals("e")) {
				// Edit asks for the item number and then its new text. With items [x, y], e then 2
				// then z gives [x, z]; an empty list rejects every number.
				System.out.print(rsc.getString("JPIASSetup34") + "> ");
				s = getReply();
				if (s == null)
					return null;
				try {
					int n = Integer.parseInt(s);
					if (n <= 0 || n > al.size())
						throw new NumberFormatException();
					System.out.print(rsc.getString(
						"JPIASSetup35") + "> ");
					s = getReply();
					if (s != null) {
						al.set(n-1,s);
					} else {
						return null;
					}
				} catch (NumberFormatException nfe) {
					System.out.println("");
					System.out.println(rsc.getString("JPIASSetup33"));
				}
			} else if (s.equals("")) {
				// An empty line joins the items in order. For [x, y] it returns "x^%$^y"; no items
				// give "".
				StringBuffer sbuf = new StringBuffer(200);
				for (i = 0; i < al.size(); i++) {
					if (i > 0)
						sbuf.append("^%$^");
					sbuf.append((String) al.get(i));
				}
				return sbuf.toString();
			} else {
				System.out.println("");
				System.out.println(rsc.getString("JPIASSetup30"));
			}
		}
	}

	/**
	 * Reads one trimmed line from the shared reader; returns null at end of input. A read error
	 * closes the shared reader and prints the termination message.
	 */
	private static String getReply() {
		String reply;

		try {
			reply = inReader.readLine();
			if (reply == null)
				return null;
			reply = reply.trim();
		} catch  (IOException ioe) {
			try {
				inReader.close();
			} catch (IOException ex) {
			}
			System.out.println("");
			System.out.println(JPResourceManager.
						getInstance().getString(
							"JPIASPgmTerminated"));
			return null;
		}
		return reply;
	}

	/**
	 * Prints a prompt and returns the answer, following the rules below. The variable word
	 * (resource JPIASVar) returns %varName%. An optional prompt with a non-blank default returns
	 * the default on Enter and "" for the blank word. Any other optional answer is returned as
	 * typed, even when empty. A required prompt returns orig on Enter whenever orig is non-null,
	 * and asks again only when there is no default.
	 */
	public static String getReply(String desc, String help, 
			String orig, String varName, boolean optional) {
		String s = null;
		JPResourceManager rsc = JPResourceManager.getInstance();

			// The blank line is printed once, before the loop; a repeated prompt is not separated
			// again.
			System.out.println("");
		do {
			System.out.print(desc);
			if (optional) {
				System.out.print("  ");
				System.out.print(rsc.getString("JPIASSetup26"));
				System.out.print(" ");
				if (orig != null && orig.compareTo("") != 0) {
					System.out.print(rsc.getString("JPIASSetup21"));
					System.out.print(" ");
					System.out.print(rsc.getString("JPIASSetup36"));
					System.out.print(" ");
					System.out.print(rsc.getString(
							"JPIASSetup37"));
				}
			}
			if (help != null) {
				System.out.print("   ");
				System.out.print(help);
			}
			System.out.println("");
			// The current or default value is shown in brackets; the variable hint is added only
			// when a variable name was given.
			System.out.print("[");
			if (orig != null)
				System.out.print(orig);
			System.out.print("] ");
			if (varName != null) {
				System.out.print(rsc.getString("JPIASSetup21"));
				System.out.print(" ");
				System.out.print(rsc.getString("JPIASVar"));
				System.out.print(" ");
				System.out.print(rsc.getString("JPIASSetup22"));
				System.out.print(varName);
				System.out.print(rsc.getString("JPIASSetup23"));
				System.out.print(" ");
			}
			System.out.print("> ");
			try {
				// At end of input readLine returns null and trim throws. The broad catch sends
				// that down the same path as an I/O error: close the shared reader and return
				// null.
				s = inReader.readLine();
				s = s.trim();
			} catch (Exception e) {
				try {
					inReader.close();
				} catch (IOException ex) {
				}
				System.out.println("");
				System.out.println(rsc.getString(
						"JPIASPgmTerminated"));
				return null;
			}
			// Typing the variable word substitutes %varName%. For varName JAVA_HOME the result is
			// "%JAVA_HOME%".
			if (s.compareTo(rsc.getString("JPIASVar")) == 0) {
				StringBuffer sb = new StringBuffer("%");
				sb.append(varName);
				sb.append("%");

				return sb.toString();
			} else {
				if (optional) {
					if (orig != null && orig.compareTo("") != 0) {
						// original string was non-blank, so we can
						// use CR to get this as answer
						if (s.compareTo("") == 0)
							return orig; // use Orig
						if (s.toLowerCase().
							compareTo(rsc.getString(
								"JPIASBlank1")) == 0)
							return "";
					}
					return s; // didn't use orig
				} else {
					// A required prompt whose default is itself the variable word turns Enter into
					// %varName%, the same as typing the word.
					if (orig != null && s.compareTo("") == 0) {
						// original string given, so we can
						// use CR to get this as answer
						if (orig.compareTo(rsc.getString("JPIASVar"))
									== 0) {
							StringBuffer sb = 
								new StringBuffer("%");
							sb.append(varName);
							sb.append("%");
							return sb.toString();
						} else {
							return orig;
						}
					}
				}
			}
		} while (s.compareTo("") == 0);
		// Reached only with a non-empty reply from a required prompt.
		return s;
	}

	/**
	 * Prints each parameter as "n = label : [value]", numbered from 1 to match getChoice.
	 */
	private void printCurSetup(HashMap hm) {
		String d,k,t=null;
		int i,m,nParams;

		nParams = msd.length;
		for (i=0, m=nParams; i < m; i++) {
			k = msd[i].getKeyName();
			d = msd[i].getKeyDescription();

			// List descriptions are split at ^. The part after ^ (up to the first comma, if any)
			// is the display separator t, and the label comes before ^. Other descriptions just
			// drop everything from the first comma.
			if (msd[i].getValueType() == JPRunner.CLASS_LIST) {
				if (d.indexOf(",") >= 0) {
					t = d.substring(d.indexOf("^")+ 1,d.indexOf(","));
				} else {
					t = d.substring(d.indexOf("^") + 1);
				}
				d = d.substring(0,d.indexOf("^"));
			} else if (d.indexOf(",") >= 0) {
				d = d.substring(0,d.indexOf(","));
			}
			System.out.print(i+1);
			System.out.print(" = ");
			System.out.print(d);
			System.out.print(" : [");
			if (hm.containsKey(k)) {
				if (msd[i].getValueType() == JPRunner.CLASS_LIST) {
					StringBuffer sbuf = new StringBuffer(200);
					StringTokenizer st;
					// Stored list values are re-joined with the separator for display. With t " ;
					// " the value "a^%$^b" prints as "a ; b".
					st = new StringTokenizer((String) hm.get(k),
								"^%$^");
					while (st.hasMoreTokens()) {
						if (sbuf.length() > 0)
							sbuf.append(t);
						sbuf.append(st.nextToken());
					}
					System.out.print(sbuf.toString());
				} else {
					System.out.print((String) hm.get(k));
				}
			}
			System.out.println("]");
		}
	}

	/**
	 * Edits a clone of from, so cancelling leaves the caller's map untouched. Returns the clone
	 * when the user enters 0, or null on cancel or end of input.
	 */
	private HashMap modifyCurSetup(HashMap from) {
		// create copy of hash map
		HashMap hm = (HashMap) from.clone();
		String k,d,newSetting,oldSetting;
		int choice;
		StringTokenizer st;

		while (true) {
			choice = getChoice(hm);
			if (choice == 0)
				return hm;
			if (choice == -1)
				return null;
			boolean bOptional = false;
			String varName = null;
			// getChoice returns 1..msd.length, which is one more than the array index.
			choice--; // only interested in array index
			k = msd[choice].getKeyName();
			d = msd[choice].getKeyDescription();
			// The description is parsed as in SetupPrompt, except that no help text is shown and
			// the stored value is offered as the default.
			st = new StringTokenizer(d, ",");
			bOptional = d.endsWith(",O");
			if (st.countTokens() > 1) {
	   			d = st.nextToken();
	  			  varName = st.nextToken();
	 			 if (varName.compareTo("O") == 0)
	        			   varName = null;
			}

			// Null when the parameter has no stored value yet; the prompt then shows empty
			// brackets and has no default.
			oldSetting = (String) hm.get(k);

					if(k.compareTo("joptions") == 0  && OSUtilities.isUnix)
					{
						System.out.println("");
						System.out.println(JPResourceManager.getInstance().getString("JPIOptionFileLabel1")+" "+d+" "+JPResourceManager.getInstance().getString("JPIOptionFileLabel2"));
						System.out.println(JPResourceManager.getInstance().getString("JPIOptionFileHelp"));
					}	

			if(msd[choice].getValueType() == JPRunner.CLASS_LIST)									
				newSetting=getReplyList(d,null,oldSetting,bOptional);
			else
				newSetting = getReply(d,null,oldSetting,varName,bOptional);
			// Cancelling any single prompt abandons all changes made in this editor session,
			// because the clone is discarded.
			if (newSetting == null || newSetting.compareTo("cancel") == 0)
				return null;
					// process the options string: "FILE:" reads the options from a file
				     if(k.compareTo("joptions") == 0  && OSUtilities.isUnix)
					{
					// Same FILE: handling as in SetupPrompt. Unlike there, a missing or unreadable
					// file keeps the previous setting instead of asking again.
					String tester=newSetting.toUpperCase().trim();
					String s=newSetting;
					if(tester.indexOf("FILE:") >= 0 )
					{
						
							int temper=s.toUpperCase().indexOf("FILE:");
							temper+=5;
							if(temper <=s.length())
							{						
								String fpath=s.substring(temper);
								fpath=fpath.trim();	
								File optFile=new File(fpath);
						
							if ( !optFile.isFile() )
								{
									System.out.println();
									System.out.println(JPResourceManager.getInstance().getString("JPINoFileEditLabel"));
									newSetting=oldSetting;
								}
								else
								{		
							   		try
							   		{					
							    	      		s = readFile(optFile); 
										newSetting=s;
							   		}
									catch(Exception ee)
									{
										System.out.println();
										System.out.println(JPResourceManager.getInstance().getString("JPINoFileEditLabel"));
										newSetting=oldSetting;
									}	
								}
		
						
						}
		
					}
					
					}
			// put alone would replace the value; the result is the same either way.
			if (hm.containsKey(k)) 
				hm.remove(k);
			hm.put(k,newSetting);
		}
	}

	/**
	 * Asks which parameter to change. It accepts 0..msd.length: for 5 parameters, 0 to 5. It
	 * returns -1 on cancel or end of input, and asks again for non-numeric or out-of-range input.
	 */
	private int getChoice(HashMap hm) {
		StringBuffer sb = new StringBuffer(40);
		sb.append("[ 1 - ");
		sb.append(msd.length);
		sb.append(" , ");
		sb.append("cancel");
		sb.append(", or 0 ");
		sb.append(JPResourceManager.getInstance().getString("JPIASSetup24"));
		sb.append("]");
		String pmpt = sb.toString(); // only do it once
		String choice;
		int choiceNum;

		// The setup is printed again before every attempt, so the current values are always in
		// view.
		while (true) {
			printCurSetup(hm);
			choice = getReply(JPResourceManager.getInstance().
								getString("JPIASSetup25"),
								pmpt,null,null,false);
			if (choice == null || choice.compareTo("cancel") == 0)
				return -1;
			try {
				choiceNum = Integer.parseInt(choice);
			} catch (NumberFormatException nfe) {
				continue;
			}
			if (choiceNum >= 0 && choiceNum <= msd.length)
				return choiceNum;
		}
	}

	/**
	 * Returns true whenever ready() returns without throwing, whatever its value. It returns false
	 * only when ready() throws, as BufferedReader does once the shared reader has been closed.
	 */
	public boolean InStreamReady() {
		try {
			inReader.ready();
			return true;
		} catch(Exception e) {
		}
		return false;
	}

	/**
	 * Builds the panel once and returns the same instance afterwards. The basic panel goes north,
	 * the button panel goes south only in AS mode, and the advanced dock takes the centre.
	 */
	public JPanel getPanel() {
		if (panel != null)
			return panel;

		panel = new JPanel(new BorderLayout());
		buttonP = new JPanel();
		basicP = new JPanel();
		panel.add(basicP,BorderLayout.NORTH);

		if (mode == AS_MODE)
			panel.add(buttonP,BorderLayout.SOUTH);
		advancedDock = new JPanel(new BorderLayout());
		advancedP = new JPanel();
		panel.add(advancedDock);

		// PanelInit creates okBtn and cancelBtn, which setOperation, PopulateForm and Edit_Setup
		// rely on.
		PanelInit();
		return panel;
	}

	/**
	 * okBtn is always created and added to the button panel, but that panel is shown only in AS
	 * mode. In AS mode the buttons start as Edit and Cancel; in IDE mode there is only the
	 * activate button.
	 */
	protected void PanelInit() {
		String s;
		JPResourceManager rsc = JPResourceManager.getInstance();

		okBtn = new JButton();
		okBtn.addActionListener(this);
		buttonP.add(okBtn);

		if (mode == AS_MODE) {
			s = JPUtil.removeMnemonic(rsc.getString("Edit"), okBtn);
			okBtn.setText(s);
			okBtn.setActionCommand(SETUP_EDIT_CMD);
			cancelBtn = new JButton();
			s = rsc.getString("cancelLabel");
			s = JPUtil.removeMnemonic(s, cancelBtn);
			cancelBtn.setText(s);
			cancelBtn.setActionCommand(SETUP_CANCEL_CMD);
			cancelBtn.addActionListener(this);
			buttonP.add(cancelBtn);
		} else {
			okBtn.setText(rsc.getString("JPIASIntegrate"));
			okBtn.setActionCommand(SETUP_ACTIVATE_CMD);
		}
		// GridLayout(0,1) gives one column with as many rows as rows are added.
		basicP.setLayout(new GridLayout(0,1));
		advancedP.setLayout(new GridLayout(0,1));
	}

	public boolean getDirty() {
		return dirty;
	}

	public boolean getDisplayOnly() {
		return displayOnly;
	}

	/**
	 * Shows the setup of mod and conf in the form, read-only when dispOnly is true. Returns
	 * silently if getPanel has not been called yet.
	 */
	public void GUIDisplaySetup(Module mod, Configuration conf,boolean dispOnly) {
		if (panel == null)
			return;

		// The subpanels are added again because ClearScreen removes everything and PopulateForm
		// may remove the advanced dock. Re-adding to a BorderLayout region replaces whatever was
		// there.
		panel.add(basicP,BorderLayout.NORTH);
		if (mode == AS_MODE)
			panel.add(buttonP,BorderLayout.SOUTH);

		panel.add(advancedDock);

		this.mod = mod;
		this.conf = conf;
		// AS mode edits every description; the IDE form uses only the basic ones.
		if (mode == AS_MODE)
			msd = JPRunner.getAllModuleSetupDescriptions(this.mod);
		else
			msd = JPRunner.getAllModuleSetupDescriptionsBasic(this.mod);

		dfs = this.mod.getDefaultSetupValues();

		// basic panel sits in NORTH; the advanced panel is docked only in display mode
		if (!dispOnly) {
			// While editing, the advanced rows start hidden until the Advanced button docks them;
			// a read-only view shows them straight away.
			advancedDock.remove(advancedP);
		} else {
			advancedDock.add(advancedP,BorderLayout.NORTH);
		}

		// displayOnly still holds the previous value while PopulateForm sets field texts, and is
		// updated only afterwards.
		PopulateForm(dispOnly);
		displayOnly = dispOnly;
		panel.repaint();
	}

	/**
	 * Rebuilds every row from msd and registers each widget in fieldMap. Field values come from
	 * conf when there is one; otherwise the module defaults in dfs[0] fill them.
	 */
	private void PopulateForm(boolean dispOnly) {
		String labelText;

		// Everything from an earlier population is dropped, including the fieldMap entries and
		// buttons.
		basicP.removeAll();
		advancedP.removeAll();
		ListField lf = null;
		JTextField tf = null;
		JComboBox cb = null;
		JCheckBox chkb = null;
		int nParams, i;
		int field_width = 0;
		int advCount = 0;

		int prod;
		JLabel sizeLabel = null;
		HashMap ctx = null;

		JPResourceManager rsc = JPResourceManager.getInstance();
		prod = JPApplication.getUnresolvedProductID();

		fieldMap.clear();
		buttonSet.clear();

		if (conf != null) {
			ctx = conf.getSetupValues();
		}

		int max_ld = 0;
		nParams = (msd == null) ? 0 : msd.length;
		// size all headers based on longest label
		for (i=0; i<nParams; ++i) {
			// First pass: measures each label (text before the first comma and before ^) and keeps
			// the widest. Every row label then takes that size so the fields line up.
			labelText = msd[i].getKeyDescription();
			labelText = (new StringTokenizer(labelText,",")).nextToken();
			int ptr = labelText.indexOf("^");
		       if(ptr > 0  && ptr < labelText.length() -1) { // REMOVE EVERYTHING AFTER AND INCLUDING ^
				labelText= labelText.substring(0,labelText.indexOf("^"));
			}
			JLabel ld = new JLabel(labelText);
			int my_width = ld.getPreferredSize().width;
			if (my_width > max_ld) {
				max_ld = my_width;
				sizeLabel = ld;
			}

		}

		// display singleton of IAS id and text field, if running in AS mode

		if (mode == AS_MODE) {
			// configuration name label and field display

			JLabel confLabel = new JLabel(rsc.getString("JPIASID"));
			// AS mode only: the name row. The text field is stored under SETUP_CTXT, and its width
			// also sets field_width, which the combo boxes use. Otherwise field_width stays 0.
			confLabel.setHorizontalAlignment(JLabel.LEFT);
			JPanel confPanel = new JPanel();
			confPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
			if (sizeLabel != null)
				confLabel.setPreferredSize(sizeLabel.getPreferredSize());
			confPanel.add(confLabel);
			tf = new JTextField(20);
			int t = tf.getPreferredSize().width;
			if (t > field_width)
				field_width = t;
			tf.setEnabled(!dispOnly);
			confPanel.add(tf);

			basicP.add(confPanel);
			fieldMap.put(SETUP_CTXT, tf);
			if (conf != null) {
				tf.setText(conf.getName());
				// In the wizard an existing configuration's name cannot be changed here.
				if (withWizard)
					tf.setEnabled(false);
			} else {
				tf.setText(ChooseConfigDialog.getInstance()
						.ComputeUniqueName());
			}
			tf.setToolTipText(rsc.getString("JPIASIDTip"));

			confLabel.setToolTipText(rsc.getString("JPIASIDTip"));

		} 

		if (msd == null)
			return;

		nParams = msd.length;
		// Second pass: one row per description. The jpl parameter gets a row only when the product
		// id is 4.
		for (i=0; i < nParams; ++i) {
			String param = msd[i].getKeyName();
			String str = msd[i].getKeyDescription();
			String hlp=null;
			boolean bOptional = false;
			if (prod == 4 || param.compareTo("jpl") != 0) {
				StringTokenizer st;

				// Here the second comma token is the help text for the VarCheckBox; "O" means
				// none. Optional rows go to the advanced panel and are counted.
				st = new StringTokenizer(str, ",");
				bOptional = str.endsWith(",O");
				if (bOptional)
					advCount++;
				if (st.countTokens() > 1) {
		   			str = st.nextToken();
		  			  	hlp = st.nextToken();
		 			 	if (hlp.compareTo("O") == 0)
		        			   	hlp = null;
				}
				JPanel pnl = (bOptional ? advancedP : basicP);
				// at this point, tokens contains the description, and help
				// string, if applicable
				String right = null;
				// The part after ^ is kept as right: it is the display separator for lists and the
				// checkbox text for booleans. The label keeps only the part before ^.
				int ptr = str.indexOf("^");
			       if(ptr > 0  && ptr < str.length() -1) { // HERE WE GET THE VALUES AFTER THE ^
					right = str.substring(str.indexOf("^")+1);
					str= str.substring(0,str.indexOf("^"));

				}	

				JLabel label = new JLabel();
				label.setHorizontalAlignment(JLabel.LEFT);
				label.setText(str);
				// sizeLabel comes from the first pass, so every row label gets the widest label's
				// preferred size.
				label.setPreferredSize(sizeLabel.getPreferredSize());
				JPanel panel = new JPanel();
				panel.setLayout(new FlowLayout(FlowLayout.LEFT));

				pnl.add(panel);

				panel.add(label, null);

				if (msd[i].getValueType() == JPRunner.CLASS_ARRAYS) {
					// editable combo box for array values
					cb = new JComboBox();
					// Array values get an editable combo box. An existing value is added as its
					// only item, and the box width is forced to field_width.
					cb.setEditable(true);
					cb.setEnabled(!dispOnly);
					panel.add(cb, null);
					fieldMap.put(param,cb);
					if (ctx != null && ctx.containsKey(param)) {
						cb.addItem(ctx.get(param));
					}
					Dimension d = cb.getPreferredSize();
					d.width = field_width;
					cb.setPreferredSize(d);
				} else if (msd[i].getValueType() == JPRunner.CLASS_LIST) {
					// List values get a text field showing the items joined by right, with a
					// ListField holding the same items. When editable the field is enabled but not
					// editable, so changes go through the table dialog of the ... button, which
					// works on the ListField's list.
					tf = new JTextField(20);
					tf.getDocument().addDocumentListener(this);
					tf.setEnabled(!dispOnly);
					tf.setEditable(dispOnly);
					panel.add(tf, null);
					StringBuffer sb = new StringBuffer();

					Vector list = new Vector();

					if (ctx != null && ctx.containsKey(param)) {
						StringTokenizer valueTokens = new StringTokenizer(
								(String) ctx.get(param), "^%$^");
						while (valueTokens.hasMoreTokens()) {
							if (sb.length() > 0) {
								sb.append(right);
							}
							String item = valueTokens.nextToken();
							sb.append(item);
							list.add(item);
						}
					}
					tf.setText(sb.toString());
					lf = new ListField(tf, list, right);
					fieldMap.put(param, lf);
				} else if
					(msd[i].getValueType() == JPRunner.CLASS_BOOLEAN) {
					// A stored value counts as checked if it contains "true" anywhere.
					chkb = new JCheckBox();
					chkb.setEnabled(!dispOnly);
					if (right != null) {
						chkb.setText(right);
					}
					panel.add(chkb, null);
					fieldMap.put(param,chkb);
					if (ctx != null && ctx.containsKey(param)) {
						String q = (String) ctx.get(param);
						if (q != null && q.indexOf("true") >= 0) {
							chkb.setSelected(true);
						} else {
							chkb.setSelected(false);
						}
					}
				} else {
					// plain text field
					tf = new JTextField(20);
					// Text edits mark the form dirty through this object's document listener
					// methods.
					tf.getDocument().addDocumentListener(this);
					
					tf.setEnabled(!dispOnly);
					panel.add(tf, null);
					fieldMap.put(param,tf);
					if (ctx != null && ctx.containsKey(param)) {
						tf.setText((String) ctx.get(param));
					}
				}

					
				// File and directory parameters get a browse button whose command carries the
				// parameter key, so actionPerformed can find the matching text field.
				if (msd[i].getValueType() ==
						JPRunner.CLASS_FILE ||
					msd[i].getValueType() ==
						JPRunner.CLASS_DIRECTORY) {
					JButton browBtn = new JButton(
								rsc.getString(
									"JPIASBrowse"));
					browBtn.setMargin(new Insets(2, 2, 2, 2));
					browBtn.setToolTipText(
						rsc.getString("JPIASBrowseTT"));
					if (msd[i].
						getValueType() ==
						JPRunner.CLASS_FILE)
						browBtn.setActionCommand(
							SETUP_BRW_CMD +
							param);
					else
						browBtn.setActionCommand(
							SETUP_DIRBRW_CMD +
							param);
					browBtn.addActionListener(this);

					browBtn.setEnabled(!dispOnly);
					panel.add(browBtn, null);
					buttonSet.add(browBtn);
				} else if (msd[i].getValueType() == JPRunner.CLASS_LIST) {
					listBtn = new JButton("...");
					listBtn.setMargin(new Insets(2, 2, 2, 2));
					// The table dialog edits tf and the ListField's list directly, with right as
					// the separator. Only the options list gets the extra dialog key.
					listBtn.addActionListener(
							TableDialog.createTableDialogActionListener(
									JPIntegrate.getFrame(), tf,
									lf.getList(), right,
									rsc.getMessage("JPIASListTitle", str),
									null, null, null,
									str.equals("DrataFen Options:") ? "DrataFenOptions" : null));
					listBtn.setToolTipText(rsc.getMessage("JPIASListTT", str));
					listBtn.setEnabled(!dispOnly);
					panel.add(listBtn);
					buttonSet.add(listBtn);

				} else if (msd[i].getValueType() == JPRunner.CLASS_MAINCLASSJAR) {
					// Main-class parameters get a button that opens the class chooser for this
					// row's text field.
					JButton b = new JButton(rsc.getString("JPIASBrowse"));
					b.setMargin(new Insets(2, 2, 2, 2));
					b.setToolTipText(rsc.getString("JPIASBrowseTT"));
					b.setActionCommand(SETUP_BROWSE_MAIN_CLASS_CMD + param);
					b.addActionListener(this);
					b.setEnabled(!dispOnly);
					panel.add(b);
					buttonSet.add(b);
				}

				if (param.compareTo("jpl") == 0) {

				}

				if (hlp != null) {
					// The VarCheckBox is bound to tf, the text field created most recently. In
					// admin mode, when creating, the jpl box is clicked at once so it starts
					// checked.
					VarCheckBox vb = new VarCheckBox(hlp,tf);
					vb.setEnabled(!dispOnly);
					panel.add(vb,null);
					buttonSet.add(vb);


					if (param.compareTo("jpl") == 0 && conf == null && JPIntegrate.getAdminMode()) {
						vb.doClick();
					}
				}

				// Defaults are applied only when there is no existing configuration, to the widget
				// created for this row. The help part, if present, becomes the tooltip of both the
				// widget and the label.
				if (dfs != null && dfs[0] != null
						&& dfs[0].containsKey(param)) {
					StringTokenizer stt = new StringTokenizer(
							(String) dfs[0].get(param),"^");
					int h = stt.countTokens();
					if (h >= 1) {
						String xx = stt.nextToken();
	
	
						if (ctx == null) {
							xx = xx.trim();
							// set value in screen
							if  (msd[i].getValueType() ==
									JPRunner.CLASS_ARRAYS) {
								cb.addItem(xx);
							} else if (msd[i].getValueType() ==
								JPRunner.CLASS_BOOLEAN) {
								// Two checks run in turn and the second decides. "true" ends
								// checked; "trueish" is checked by the first test and then
								// unchecked by the exact comparison.
								if (xx != null && xx.indexOf("true") >= 0) {
									chkb.setSelected(true);
								} else {
									chkb.setSelected(false);
								}
								if (xx.trim().
								compareTo("true") == 0) {
									chkb.setSelected(true);
								} else {
									chkb.setSelected(false);
								}
							} else {
								tf.setText(xx.trim());
								// A non-empty list default becomes the ListField's single item as
								// well as the field text.
								if (msd[i].getValueType() == JPRunner.CLASS_LIST
										&& xx.length() > 0)
									lf.getList().add(xx);
							}
						}
					}
	
					hlp = null;
					
					if (h >= 2) 
						hlp = stt.nextToken();
					if (hlp != null) {
						if  (msd[i].getValueType() ==
								JPRunner.CLASS_ARRAYS) {
							cb.setToolTipText(hlp);
						} else if (msd[i].getValueType()
							== JPRunner.CLASS_BOOLEAN) {
							chkb.setToolTipText(hlp);
						} else {
							tf.setToolTipText(hlp);
						}
						label.setToolTipText(hlp);
					}
				}

				// An empty jvm field is filled with JAVA_HOME/bin/java, or bin\java.exe on
				// Windows, when that file exists.
				if (param.compareTo("jvm") == 0) {
					if (tf.getText().compareTo("") == 0) {

						String java_home;
					
						java_home = SystemInterface.getenv("JAVA_HOME");
						File ffname;
						if (OSUtilities.isUnix)
							ffname = new File(java_home,"bin/java");
						else
							ffname = new File(java_home,"bin\\java.exe");
						if (ffname.exists()) {
							
							tf.setText(ffname.getAbsolutePath());
						}
					}
				}
				
			}
		}
	
		// The Advanced toggle appears only when there are optional rows. Its starting direction
		// matches whether GUIDisplaySetup docked the advanced panel. Without optional rows the
		// dock is removed from the panel.
		if (advCount > 0) {
			if (!dispOnly) {
				advBtn = new JButton();
				String cap = rsc.getString("JPIASAdvancedUp");
				cap = JPUtil.removeMnemonic(cap,advBtn);
				advBtn.setText(cap);
				advBtn.setActionCommand(SETUP_ADV_CMD);
			} else {
				advBtn = new JButton();
				String cap = rsc.getString("JPIASAdvancedDn");
				cap = JPUtil.removeMnemonic(cap,advBtn);
				advBtn.setText(cap);
				advBtn.setActionCommand(SETUP_NOADV_CMD);
			}
			advBtn.addActionListener(this);
			JPanel advBtnPanel = new JPanel();
			advBtnPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
			advBtnPanel.add(advBtn);
			basicP.add(advBtnPanel);
			if (mode == AS_MODE)
				advBtn.setToolTipText(rsc.getString("JPIASAdvTool"));
		} else {
			this.panel.remove(advancedDock);
		}

		// In IDE mode a read-only view cannot be activated. cancelBtn exists only in AS mode, so
		// it is touched only there.
		if (dispOnly && mode != AS_MODE){
			okBtn.setEnabled(false);
		} else 
			okBtn.setEnabled(true);

		if (mode == AS_MODE) {
			cancelBtn.setEnabled(!dispOnly);
		}
	}

	/**
	 * Hides the button panel for wizard use and sets withWizard, which changes how validation and
	 * saving report back.
	 */
	public void RemoveButtons() {
		panel.remove(buttonP);
		withWizard = true;

	}

	/**
	 * Enables or disables fields and buttons after population, matching each one by its exact
	 * runtime class name. ListField entries and subclasses of the Swing types are therefore left
	 * alone.
	 */
	private void SwitchMode(boolean dispOnly) {
		Object[] ks = fieldMap.keySet().toArray();
		Object o;
		String classType;

		displayOnly = dispOnly;
		int i,nKeys = fieldMap.size();

		for (i=0; i < nKeys; i++) {
			o = fieldMap.get(ks[i]);
			classType = o.getClass().getName();
			if (classType.compareTo("javax.swing.JTextField") == 0) {
				((JTextField) o).setEnabled(!dispOnly);
				// For a copy, the name field is cleared so the copy needs a new name.
				if (((String) ks[i]).compareTo(SETUP_CTXT) == 0
						&& operation == COPY_OPERATION) {
					((JTextField) o).setText("");
				}
			} else if (classType.compareTo("javax.swing.JComboBox") == 0) {
				((JComboBox) o).setEnabled(!dispOnly);
			} else if (classType.compareTo("javax.swing.JCheckBox") == 0) {
				((JCheckBox) o).setEnabled(!dispOnly);
			}

		}
		// go through buttons
		Iterator buttonIt = buttonSet.iterator();
		while (buttonIt.hasNext()) {
			Object btn = buttonIt.next();
			classType = btn.getClass().getName();
			if (classType.compareTo("javax.swing.JButton") == 0) {
				((JButton) btn).setEnabled(!dispOnly);
			} else if (classType.compareTo("com.klg.dratafen.integration.VarCheckBox") == 0) {
				((VarCheckBox) btn).setEnabled(!dispOnly);
			}
		}
	}

	/**
	 * Only valid once an AS mode form has been populated, because the name field exists only then.
	 */
	public String getIntegrationName() {
		return ((JTextField) fieldMap.get(SETUP_CTXT)).getText().trim();
	}

	/**
	 * Leaves the panel empty; GUIDisplaySetup adds the subpanels again.
	 */
	public void ClearScreen() {
		panel.removeAll();
		panel.repaint();

	}

	/**
	 * Reads the form into a value map and tries to create a configuration from it. Returns null on
	 * success, otherwise the message shown (or, in the wizard, just returned). In IDE mode success
	 * also runs the configuration; in AS mode it is kept for Save_Setup.
	 */
	public String Validate_Setup() {
		String confName= null;
		String param=null;
		String val;
		int i,nKeys;

		HashMap ctx = new HashMap();

		JPResourceManager rsc = JPResourceManager.getInstance();
		if (mode == AS_MODE) {

			confName = ((JTextField) fieldMap.get(SETUP_CTXT)).getText().trim();
			// An empty name is rejected before any parameter is read.
			if (confName.compareTo("") == 0) {
				if (!withWizard)
					JOptionPane.showMessageDialog(JPIntegrate.
							getFrame(),
							rsc.getString(
								"JPIEIncomFieldM"),
							rsc.getString(
								"JPIEIncomFieldT"),
							JOptionPane.WARNING_MESSAGE);
				return rsc.getString("JPIEIncomFieldM");
			}
		}

		if (msd != null) {
			nKeys = msd.length;
			for (i=0; i<nKeys; i++) {
				param = msd[i].getKeyName();
				val = null;
	
				// find value in corresponding object
				if (!fieldMap.containsKey(param)) {
					// Without a jpl row, editing carries over the old configuration's jpl value
					// unchanged.
					if (param.compareTo("jpl") == 0 && conf != null) {
						// use existing value
						ctx.put("jpl", conf.getSetupValues().
									get("jpl"));
					}
				} else {
					// Combo box: the selected item trimmed; when nothing is selected and the box
					// is editable, the typed editor text, untrimmed.
					if (fieldMap.get(param).getClass().
						getName().
							compareTo("javax.swing.JComboBox") == 0) {	
						// must be a combo box	
						JComboBox cb = (JComboBox) fieldMap.get(param);
						if (cb == null)
							continue;
						if (cb.getSelectedIndex() == -1) {
							if (cb.isEditable())
								val = (String) cb.getEditor().getItem();
						} else {
							val = ((String) cb.getSelectedItem()).trim();
		                                        			}
	
					} else if (fieldMap.get(param).getClass().
						getName().compareTo(
							"javax.swing.JCheckBox") == 0) {	
						JCheckBox chkb = (JCheckBox) fieldMap.get(param);
						if (chkb == null)
							continue;
						// Checkboxes always give "true" or "false", so they are stored even when
						// unchecked.
						if (chkb.isSelected()) {
							val = "true";
						} else {
							val = "false";
						}

					} else if (fieldMap.get(param).getClass().equals(
							listFieldClass == null ? (listFieldClass =
							classForName(
									 "com.klg.dratafen.integration.ListField"))
									: listFieldClass)) {

						// A ListField gives its items joined by "^%$^", in the format SetupPrompt
						// and getReplyList use.
						ListField lf = (ListField) fieldMap.get(param);

						if (lf == null)
							continue;
						StringBuffer sbuf = new StringBuffer(200);

						Vector list = lf.getList();

						for (int j = 0; j < list.size(); j++) {
							if (j > 0)
								sbuf.append("^%$^");
							sbuf.append((String) list.elementAt(j));
						}
						val = sbuf.toString();

					} else { // only possibility should be text field
						JTextField tf = (JTextField) fieldMap.get(param);
						if (tf == null)
							continue;
						val = tf.getText().trim();
					}
					// Empty values are left out of the map. Trailing backslashes are stripped but
					// at least one character is kept: "C:\dir\\" becomes "C:\dir", while a lone
					// "\" stays and is then dropped.
					if (val != null && val.compareTo("") != 0) {
						// remove trailing \'s.
						while (val.endsWith("\\") && (val.length() > 1)) {
							val = val.substring(0,val.length() -1);
						}
						if (val.compareTo("\\") != 0) 
							ctx.put(param,val);
					}

				}
			}
		}

		// now, we have hopefully all parameters in the ctx hashmap
		// use it to create a trial configuration
		Configuration newconf;
		// In IDE mode confName is still null, since there is no name field.
		try {
			newconf = mod.createConfiguration(confName,ctx);
		} catch (IntegrationException ie) {
			String t = rsc.getString("JPIEIncomFieldT");
			String m;
			// JPI-prefixed messages are resource keys, the same rule handleConfigCreate follows.
			if (ie.getMessage().startsWith("JPI")) {
				m = rsc.getString(ie.getMessage());
			} else {
				m = ie.getMessage();
			}
			if (!withWizard) {
				JOptionPane.showMessageDialog(JPIntegrate.getFrame(),
					m,t,
					JOptionPane.WARNING_MESSAGE);
			}
			return m;
		}
		// IDE mode runs the new configuration at once and reports only a true result from Run;
		// nothing is registered.
		if (mode == IDE_MODE) {
			if (JPRunner.getInstance().Run(mod,newconf,
					true, true))
				JOptionPane.showMessageDialog(JPIDEMain.getInstance(),
					rsc.getString("JPIActSuccessM"),
					rsc.getString("JPIActSuccessT"),
					JOptionPane.INFORMATION_MESSAGE);
		} else {
			// AS mode keeps the validated configuration for Save_Setup, which returns null while
			// this is unset.
			newConfig = newconf;
		}
		return null;
	}

	public Configuration getNewConfig() {
		return newConfig;
	}

	/**
	 * Needs a successful Validate_Setup first. On edit, the old entry is removed and, once the new
	 * one is added, a rename is passed to the J2EE configurations; add and copy keep the original.
	 * Returns null if nothing was validated or the add was refused; a refused edit puts the old
	 * entry back.
	 */
	public Configuration Save_Setup() {
		Management mgr;

		if (newConfig == null)
			return null;

		mgr = null;
		try {
			mgr = Management.getInstance();
		} catch (IllegalStateException ise) {
		}
		// Only an edit removes the old entry, so add and copy leave the original registered.
		boolean removed = false;
		if (conf != null) {
			if (operation == EDIT_OPERATION) {
			removed = mgr.removeConfiguration(conf);
			} // operation EDIT_OPERATION
		}
		// If the manager refuses the new configuration, the configuration removed for the edit is
		// added back before the warning.
		if (!mgr.addConfiguration(newConfig)) {	
			if (removed) {
				// put the original configuration back
				mgr.addConfiguration(conf);
			}
			ImageIcon icon = JPResourceManager.getInstance().getIcon("caution");
			JOptionPane.showMessageDialog(JPIntegrate.getFrame(),
			JPResourceManager.getInstance().getString("JPIENameConflict"),
			JPResourceManager.getInstance().getString("JPIEAddT"),
			JOptionPane.WARNING_MESSAGE,icon);
			return null;
		}
		// carry the rename over to the J2EE configurations
		if (conf != null && operation == EDIT_OPERATION
				&& !conf.getName().equals(newConfig.getName())) {
			// Only an edit that changed the name passes the rename on.
			J2EEConfigurationManager.getInstance().updateIntegrationID(conf.getName(), newConfig.getName());
		}
		// After a save the form counts as read-only and unchanged; the wizard skips updating the
		// other panels.
		displayOnly = true;
		dirty = false;
		JPIntegrate.UpdateConfiguration();
		if (!withWizard) {
			JPIntegrate.getInstance().setEnablePanel(true);
			ChooseConfigDialog.getInstance().setEnablePanel(true,true);
			ChooseConfigDialog.getInstance().UpdateWithMod(mod,newConfig);
		}
		return newConfig;
	}

	/**
	 * Switches the populated form to editing. cancelBtn exists only in AS mode, so this expects
	 * the AS form. The other panels are disabled while editing.
	 */
	public void Edit_Setup() {
		dirty = false;
		SwitchMode(false);
		cancelBtn.setEnabled(true);
		if (mode == AS_MODE) {
			String s;
			s = JPUtil.removeMnemonic(JPResourceManager.
					getInstance().getLabel(
					"apply"),okBtn);
			okBtn.setText(s);
		}
		JPIntegrate.getInstance().setEnablePanel(false);
		ChooseConfigDialog.getInstance().setEnablePanel(false,true);
		JPIntegrate.getInstance().RefreshDetail();
		panel.repaint();
	}

	/**
	 * Dispatches the form's button commands. Browse and main-class commands end with the parameter
	 * key that PopulateForm appended.
	 */
	public void actionPerformed(ActionEvent e) {
		JPResourceManager rsc = JPResourceManager.getInstance();
		String cmd = e.getActionCommand();

		// Save validates first. OK turns back into Edit only when Save_Setup actually registered
		// the configuration, so a refused name leaves the form in apply mode.
		if (cmd.equals(SETUP_SAVE_CMD)) {
			if (Validate_Setup() == null) { // no error
				Configuration saved = Save_Setup();
				JPIntegrate.getInstance().setDisplayTitle();
				if (mode == AS_MODE && saved != null) {
					okBtn.setActionCommand(SETUP_EDIT_CMD);
					String s = JPUtil.removeMnemonic(JPResourceManager.
									getInstance().getString(
									"Edit"),
								okBtn);
					okBtn.setText(s);
				}

			}
		} else if (cmd.equals(SETUP_EDIT_CMD)) {
			// Edit turns OK into the save command before Edit_Setup relabels it. setOperation
			// changes only operation here, because its relabelling applies to add and copy.
			if (mode == AS_MODE)
				okBtn.setActionCommand(SETUP_SAVE_CMD);
			setOperation(EDIT_OPERATION);
			Edit_Setup();
		} else if (cmd.equals(SETUP_ACTIVATE_CMD)) {
			// In IDE mode validation also runs the configuration; the returned message is not
			// needed, since validation shows it itself.
			Validate_Setup();
		} else if (cmd.equals(SETUP_CANCEL_CMD)) {
			// Unsaved text changes need a confirmation; answering anything but yes keeps the form
			// in editing.
			if (getDirty()) {
			if (JOptionPane.showConfirmDialog(JPIntegrate.getFrame(),
				rsc.getString(
				"JPIASEditCancelM"),
					rsc.getString(
				"JPIASEditCancelT"),
				JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE ) != JOptionPane.YES_OPTION)
					return;
			}
			dirty = false;
			displayOnly = true;
			JPIntegrate.getInstance().setEnablePanel(true);
			ChooseConfigDialog.getInstance().setEnablePanel(true,true);
			// A configuration that was never saved is dropped by updating the chooser. An existing
			// one is rebuilt read-only from its stored values.
			if (conf == null) {
				ChooseConfigDialog.getInstance().UpdateWithMod(mod,
								-5);
			} else {
				PopulateForm(true);
				panel.repaint();
				JPIntegrate.getInstance().RefreshDetail();
			}
			JPIntegrate.getInstance().setDisplayTitle();
			if (mode == AS_MODE) {
				okBtn.setActionCommand(SETUP_EDIT_CMD);
				String s = JPUtil.removeMnemonic(
					rsc.getString("Edit"),okBtn);
				okBtn.setText(s);
			}

		} else if (cmd.equals(SETUP_ADV_CMD)) {
			// The advanced toggle docks or undocks the advanced panel and swaps its label and
			// command. The owning window is then refreshed: the AS window or the IDE main window.
			advancedDock.add(advancedP,BorderLayout.NORTH);
			String s = JPUtil.removeMnemonic(
					rsc.getString("JPIASAdvancedDn"),advBtn);
			advBtn.setText(s);
			advBtn.setActionCommand(SETUP_NOADV_CMD);
			panel.repaint();
			if (mode == AS_MODE) {
				JPIntegrate.getInstance().RefreshDetail();
			} else {
				JPIDEMain.getInstance().RefreshDetail();
			}
		} else if (cmd.equals(SETUP_NOADV_CMD)) {
			advancedDock.remove(advancedP);
			String s = JPUtil.removeMnemonic(
					rsc.getString("JPIASAdvancedUp"),advBtn);
			advBtn.setText(s);
			advBtn.setActionCommand(SETUP_ADV_CMD);
			panel.repaint();
			if (mode == AS_MODE) {
				JPIntegrate.getInstance().RefreshDetail();
			} else {
				JPIDEMain.getInstance().RefreshDetail();
			}
		} else if (cmd.startsWith(SETUP_BRW_CMD) ||
				cmd.startsWith(SETUP_DIRBRW_CMD)) {
			// The browse commands are told apart by prefix, and the rest of the command is the
			// fieldMap key of the row's text field.
			boolean isDir = cmd.startsWith(
						SETUP_DIRBRW_CMD);
			String label;

			if (isDir)
				label = cmd.substring(SETUP_DIRBRW_CMD.length());
			else
				label = cmd.substring(SETUP_BRW_CMD.length());

			JTextField tf = (JTextField) fieldMap.get(label);
			// The chooser starts at the path already in the field and shows hidden files; the
			// selected absolute path replaces the field text.
			JFileChooser fc = new JFileChooser(tf.getText());
			fc.setFileHidingEnabled(false);
			fc.setDialogTitle(rsc.getString("JPIASSelectDir"));
			if (isDir) {
				fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			} else {
				fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
			}
			int returnVal;
			if (mode == AS_MODE) {
				returnVal= fc.showOpenDialog(tf);
			} else {
				returnVal = fc.showOpenDialog(JPIDEMain.getInstance());
			}
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				File file = fc.getSelectedFile();
				tf.setText(file.getAbsolutePath());
			}
		} else if (cmd.startsWith(SETUP_BROWSE_MAIN_CLASS_CMD)) {
			// The class chooser is tied to the row's text field, and the chosen class name
			// replaces the field text.
			String label = cmd.substring(
						SETUP_BROWSE_MAIN_CLASS_CMD.length());
			JTextField tf = (JTextField) fieldMap.get(label);
			JFileChooser fc = new JPClassChooser(tf);
			if (fc.showDialog(tf,null) == JFileChooser.APPROVE_OPTION) {
				tf.setText(((JPClassChooser) fc).getSelectedClassName());
			}
		} else if (cmd.startsWith(SETUP_EXTRACT_CMD)) {
			final String key = cmd.substring(SETUP_EXTRACT_CMD.length());
			Thread doSearchThread = new Thread(new Runnable() {
				public void run() {
					Object[] list = null;
					if (list != null) {
						JComboBox cb = (JComboBox) fieldMap.get(key);
						String old = null;
						int selIdx = 0;

						if (cb.getSelectedIndex() != -1) {
							old = ((String) cb.getSelectedItem()).trim();
						}

						cb.removeAllItems();
						for (int i = 0, n = list.length; i < n; i++) {
							cb.addItem(list[i]);
							if (old == null) 
								continue;		
							if (((String) list[i]).compareTo(old) == 0) {
								selIdx = i;

							}
						} 
						cb.setEditable(false);

						cb.setSelectedIndex(selIdx);
						searchBtn.setEnabled(false);
						cb.requestFocus();
					}
				}

				}
				);
			doSearchThread.start();

		}
	}

	/**
	 * Text changes count as edits only while the form is editable, so filling a read-only view
	 * does not mark it dirty.
	 */
	public void insertUpdate(DocumentEvent e) {
		if (!displayOnly) {
			dirty = true;
		}
	}

	public void changedUpdate(DocumentEvent e) {
		if (!displayOnly) {
			dirty = true;
		}
	}

	public void removeUpdate(DocumentEvent e) {
		if (!displayOnly) {
			dirty = true;
		}
	}

	/**
	 * Returns null for a missing file; otherwise returns every line with its line terminator
	 * dropped. Lines "-a" and "-b" give "-a-b". The platform default charset is used, and the
	 * reader is closed even when reading fails.
	 */
	public static String readFile(File ff) throws IOException,IntegrationException
		{
		    if ( !ff.exists() ) 
		   {
				return(null);
		   } 
		StringBuffer sb=new  StringBuffer();
		
		FileInputStream fis=new FileInputStream(ff);
		BufferedReader br = new BufferedReader(new InputStreamReader(fis));
		String strLine;
		try {
		while ((strLine = br.readLine()) != null)   
			{
  	 			sb.append(strLine);
  	     		}
		} finally {
			br.close();
		}
	
  		return(sb.toString());	
	}

	/**
	 * Loads a class by name and rethrows a missing class as NoClassDefFoundError with the original
	 * exception as its cause.
	 */
	static Class classForName(String className) {
	try {
	return Class.forName(className);
	}
	catch (ClassNotFoundException ex) {
	throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(ex);
	}
	}
}
