/*
 * Builds a base Swing dialog with a central content area and a row or column of OK, Cancel and
 * optional Apply and Help buttons, whose labels, title and help entries are looked up by resource
 * key. Button clicks, Enter in registered fields, Escape and the window close box all end in
 * button_hit and button_was_hit, which a caller reads after a modal setVisible(true) returns.
 * Mandatory text fields keep OK disabled while any editable one is blank, and each key release
 * checks them again. addNotify, run from setVisible whenever the dialog is not displayable, drops
 * a Help button that has no help to show and registers the key listener and the Enter targets;
 * hiding prunes those targets again.
 */
package com.klg.dratafen.components;

import com.klg.dratafen.ConsoleMainFrame;
import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPJavaHelp;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.JPUtil;
import com.klg.dratafen.layouts.JPVerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
* A generic dialog class with OK and Cancel buttons.
*/
public class JPDialog extends JDialog implements JPJavaHelp.Listener, ActionListener, KeyListener, javax.swing.SwingConstants {

    /**
     * Apply and Help stay null unless the constructor was asked for them; OK and Cancel exist only
     * after the six-argument constructor.
     */
    protected JPButton okButton, applyButton, cancelButton, helpButton;
    /**
     * These codes are returned by getButtonHit and stored in button_hit; NONE means no button has
     * closed or acted since the dialog was last shown.
     */
    public final static int NONE=-1;
    public final static int OK=0;
    public final static int APPLY=1;
    public final static int CANCEL=2;
    public final static int HELP=3;

    /**
     * drawArea holds the caller's content in the center, buttonBox sits inside buttonArea, and
     * bottomArea exists only when a bottom panel was passed.
     */
    protected JPPanel drawArea, buttonArea, buttonBox, bottomPanel, bottomArea;

    /**
     * Owner frame; setVisible replaces a null owner with a new centered ConsoleMainFrame.
     */
    private ConsoleMainFrame frame;
    public int button_hit = NONE;
    /**
     * Text fields that must be non-blank before OK can be enabled.
     */
    Vector mandatoryList = new Vector();
    /**
     * Components whose Enter key or action event clicks OK.
     */
    Vector okTargetList = new Vector();
    /**
     * Resource key used for the title lookup and for the help id lookup.
     */
    String help_string;
    protected boolean button_was_hit;
    WindowAdapter dialogCloser = null;

    /** empty constructor for application using setTitle() with no buttons */
    public JPDialog() {
	// With a null key, setProperties leaves the title unset, and no buttons or content panels are
	// built.
	this(null, false);
    }

    public JPDialog(String title, boolean modal, boolean hasApply, boolean hasHelp) {
	this(JPApplication.appl.getTopFrame(), title, modal, hasApply, null, hasHelp);
    }

    public JPDialog(String title, boolean modal, boolean hasApply) {
	// Same as the four-argument form with a Help button always requested.
	this(JPApplication.appl.getTopFrame(), title, modal, hasApply, null, true);
    }

    /** constructor for application using setTitle() 
     * without any buttons */
    public JPDialog(String help, boolean modal) {
	// Only the title and the close listener are set up here, so add() falls through to the content
	// pane.
	super(JPApplication.appl.getTopFrame(), help, modal);
	// default no Apply button
	this.frame = JPApplication.appl.getTopFrame();

	setProperties(help);

	dialogCloser = new DialogCloser();
	addWindowListener(dialogCloser);
    }

    /**
     * Constructs a <code>JPDialog</code> object
     *
     * @param frame the component's parent frame
     * @param help the dialog's title that may contain a html file ref
     * @param modal is it a modal dialog 
     * @param hasApply has it an apply button
     * @param bottomPanel add a bottom panel if not null
     * @param hasHelp has it a help button
     */
    public JPDialog(ConsoleMainFrame frame,
		    String help, boolean modal, boolean hasApply,
		    JPPanel bottomPanel, boolean hasHelp) {
	super(frame, help, modal);
	
	// The first key is kept as the component name so that setHelp can fall back to it.
	setName(help); // in case another help string is provided 

	this.help_string = help;
	this.frame = frame;

	getContentPane().setLayout(new BorderLayout());
	
	// GridLayout(1,1) makes a single added component fill the whole area.
	getContentPane().add("Center", drawArea = new JPPanel());
	drawArea.setLayout(new GridLayout(1,1));

	// Button area
	buttonArea = new JPPanel();
	buttonArea.add(buttonBox = new JPPanel());
	
	// OK button
	okButton = new JPButton("ok");
 	// The visible text comes from the localized label for the same key as the button name.
 	String okStr = JPResourceManager.getInstance().getLabel("ok");
	okButton.setText(JPUtil.removeMnemonic(okStr, okButton));
	buttonBox.add(okButton);
	okButton.addActionListener(this);
	// As the root pane's default button, OK is clicked by Enter wherever focus sits, unless the
	// focused component consumes the key.
	getRootPane().setDefaultButton(okButton);

	// Cancel button
	cancelButton = new JPButton("cancel");
	String cancelStr = JPResourceManager.getInstance().getLabel("cancel");
	cancelButton.setText(JPUtil.removeMnemonic(cancelStr, cancelButton));
	buttonBox.add(cancelButton);
	cancelButton.addActionListener(this);

	// Apply button
	if (hasApply) {
	    applyButton = new JPButton("apply");
 	    String applyStr = JPResourceManager.getInstance().getLabel("apply");
	    applyButton.setText(JPUtil.removeMnemonic(applyStr, applyButton));
	    buttonBox.add(applyButton);
	    applyButton.addActionListener(this);
	}
	
	// Help button
	if (hasHelp) {
	    helpButton = new JPButton("help");
	    String helpStr = JPResourceManager.getInstance().getLabel("help");
	    helpButton.setText(JPUtil.removeMnemonic(helpStr, helpButton));
	    buttonBox.add(helpButton);
	    // The Help button gets no action listener here; the help system drives it, and enableHelp
	    // removes it if registration fails.
	    enableHelp();
	}
	
	// Stored before setBottomPanel, which reads this field.
	this.bottomPanel = bottomPanel;
	if (bottomPanel == null) {
	    setButtonOrientation(JPDialog.HORIZONTAL);
	} else {
	    setBottomPanel();
	}

	// Escape gives the same result as the window close box: CANCEL with button_was_hit cleared.
	AbstractAction closeAction=new AbstractAction() {
		public void actionPerformed(ActionEvent evt) {
		    button_was_hit = false;
		    button_hit = CANCEL;
		    dispose();
		}
	    };
	// WHEN_IN_FOCUSED_WINDOW lets Escape work whichever child has focus.
	drawArea.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("pressed ESCAPE"), "CloseAction");
	drawArea.getActionMap().put("CloseAction", closeAction);


	// Replaces the raw key given to super with the localized title.
	setProperties(help);

	dialogCloser = new DialogCloser();
	addWindowListener(dialogCloser);
    }

    /**
     * Remove a button from the dialog box.
     */
    public void removeButton(int button) {
	if (button == OK) {
	    buttonBox.remove(okButton);
	} else if (button == CANCEL) {
	    buttonBox.remove(cancelButton);
	} else if (button == HELP && helpButton != null) {
	    buttonBox.remove(helpButton);
	} else if (button == APPLY) {
	    buttonBox.remove(applyButton);
	}
	// Lays out the remaining buttons again so no gap is left.
	buttonBox.doLayout();
    }
    /** Layout buttons */
    public void setButtonOrientation(int orientation) {
	// Only the SwingConstants VERTICAL and HORIZONTAL values do anything; other values leave the
	// buttons unplaced.
	if (orientation == VERTICAL) {
	    getContentPane().add("East", buttonArea);
	    buttonArea.setLayout(new JPVerticalFlowLayout(FlowLayout.LEFT));
	    // A row count of -1 with one column stacks every button in one column, whatever their
	    // number.
	    buttonBox.setLayout(new GridLayout(-1, 1, 5, 7));
	} else if (orientation == HORIZONTAL) {
	    getContentPane().add("South", buttonArea);
	    buttonArea.setLayout(new FlowLayout(FlowLayout.RIGHT));
	    // One row with -1 columns gives each button its own column, with 7 pixels between them.
	    buttonBox.setLayout(new GridLayout(1, -1, 7, 5));
	}
    }
    /**
     * Puts the caller's bottom panel on the left and the buttons on the right of the south edge.
     */
    public void setBottomPanel() {
	getContentPane().add("South", bottomArea = new JPPanel());
	bottomArea.setLayout(new BorderLayout());
	bottomArea.add("Center", bottomPanel);
	bottomArea.add("East", buttonArea);
	buttonArea.setLayout(new FlowLayout(FlowLayout.RIGHT));
	buttonBox.setLayout(new GridLayout(1, -1, 7, 5));
    }

    /**  set the help string */
    protected void setHelpString(String help) {
	this.help_string = help;

	enableHelp();
    }
    
    /** set the dialog's properties - when changing language */
    protected void setProperties(String help) {
	if (help != null) {
	    this.help_string = help;
	    // dialog title
	    setTitle(JPResourceManager.getInstance().getTitle(help));
	}
    }

    public boolean hasHelp() {
	// Answers the JPJavaHelp.Listener query that addNotify uses to decide whether the Help button
	// stays.
	return JPResourceManager.getInstance().getHelp(help_string) != null;
    }

    public void setHelp(String help) {
	// An unknown key falls back to the name set in the constructor, so the help button keeps its
	// first topic.
	if (JPResourceManager.getInstance().getHelp(help) != null) {
	    this.help_string = help;
	} else {
	    this.help_string = getName(); // if not in properties, default help
	}				 
	enableHelp();
    }

    protected void showHelp() {
	JPApplication.appl.getHelp().context(help_string, this);
    }

    /**
     * Each call registers the current help_string again, so it runs after every change of the key.
     */
    protected void enableHelp() {
	JPJavaHelp hlp = JPApplication.appl.getHelp();
        if (helpButton != null) {
            String id_ref = JPResourceManager.getInstance().getHelp(help_string);
	    try {
		hlp.enableButtonHelp(id_ref, helpButton);
		hlp.enableHelp(this, id_ref);
	    } catch (NullPointerException ignored) {
		// id_ref not in helpID mapping
		removeButton(HELP);
	    }
       }
    }
    /**
     * Searches depth first and stops at the first component, this dialog included, that reports
     * help.
     */
    private boolean hasHelp(Component c) {
	if (c instanceof JPJavaHelp.Listener) {
	    if (((JPJavaHelp.Listener)c).hasHelp()) return true;
	}
	if (c instanceof Container) {
	    Container container = (Container)c;
	    for (int i=0; i<container.getComponentCount(); i++) {
		if (hasHelp(container.getComponent(i))) return true;
	    }
	}	
	return false;
    }
    /**
     * Resets the result before the superclass call because a modal dialog blocks inside it until
     * disposed, and the Escape and window-close paths then set button_was_hit to false. Hiding
     * clears okTargetList except its text fields, and the next addNotify fills in the rest.
     */
    public void setVisible(boolean show) {
	if (show == true) {		  
	    if (!isDisplayable()) {
		// registers the key listener and the OK button targets
		addNotify();
	    }
	    // pack runs before centering so the final size is used.
	    pack();
	    if (frame == null) {
		frame = new ConsoleMainFrame();
		frame.centerOnScreen(0.5);
	    }

	    JPApplication.centerWindowOnScreen(this);

	    // Reset before super.setVisible, because a modal show blocks there until the dialog
	    // closes.
	    button_hit = NONE;
	    button_was_hit = true;
	}
	super.setVisible(show);
	if (show == false) {
	    // text fields stay, since addNotify never adds them again
	    for (int i = okTargetList.size() - 1; i >= 0; i--) {
		if (!(okTargetList.elementAt(i) instanceof JTextField)) {
		    okTargetList.removeElementAt(i);
		}
	    }
	}
    }

    public void setDrawingArea(Component component) {
	drawArea.add(component);
    }

    public WindowAdapter getDialogCloser() {
	return dialogCloser;
    }

    /**
     * Routes added components into the content area when it exists; otherwise a BorderLayout puts
     * them in the content pane's center.
     */
    public Component add(Component closer) {
	if (drawArea != null) {
	    return drawArea.add(closer);
	} else if (getLayout() instanceof BorderLayout) {
	    return getContentPane().add("Center", closer);
	} else {
	    return super.add(closer);
	}
    }

    /**
     * Apply and Help are null when absent and never match an event source.
     */
    public int getButtonHit(ActionEvent evt) {
	if (evt.getSource() == okButton) {
	    return OK;
	} else if (evt.getSource() == applyButton) {
	    return APPLY;
	} else 	if (evt.getSource() == cancelButton) {
	    return CANCEL;
	} else 	if (evt.getSource() == helpButton) {
	    return HELP;
	} else {
	    return NONE;
	}
    }
    
    public void actionPerformed(ActionEvent evt) {
	Component target = (Component)evt.getSource();
	// Enter in a target field clicks OK, which calls this method again with OK as the source; with
	// OK disabled, the source maps to NONE and nothing happens.
	if (okTargetList.contains(target) && okButton.isEnabled()) {
		// Enter returns from TextArea or TextField
	    okButton.doClick();
	    return;
	}
	button_hit = getButtonHit(evt);
	switch (button_hit) {
	// A subclass returning false keeps the dialog open while button_hit still reads OK.
	case OK: if (disposeOnOK()) dispose(); break;
	// Apply and Help only record button_hit here and leave the dialog open.
	case CANCEL: dispose(); break;
	}
    }
    
    public void addNotify() {
	super.addNotify();
	// The parent check keeps a second addNotify from removing the button twice.
	if (!hasHelp(this) && helpButton != null && helpButton.getParent() != null) { 
	    // no help in this dialog box
	    helpButton.getParent().remove(helpButton);
	}

	addKeyListener(this);
	setOKbuttonTargets(this);
    }
    
    public void setMandatory(JPComboBox field) {
	field.setMandatory(true);
	setMandatory(field.getTextField());
	// The combo box's text field is what the OK check inspects.
	field.setTarget(okButton, "");
    }
    public void setMandatory(JTextField field) {
	JPUtil.addUnique(mandatoryList, field);
	// Sets the OK state at once; the key listener rechecks it on every release.
	textChanged(field);
	field.addKeyListener(this);
    }
    public void setOKbuttonTarget(JTextField field) {
	// The contains check stops a second action listener from clicking OK twice.
	if (!okTargetList.contains(field)) {
	    JPUtil.addUnique(okTargetList, field);
	    field.addActionListener(this);
	}
    }
    /**
     * Class names containing "Button" are skipped along with their children, so pressing Enter on
     * a button never triggers OK.
     */
    public void setOKbuttonTarget(Component component) {
	
	// no component is triggering on component RETURN if ButtonType
 	if (component.getClass().getName().indexOf("Button") != -1) return;
	// recurse into the children of containers
	if (component instanceof Container) {
	    // Every Swing JComponent is a Container, so those are only walked; only components outside
	    // that branch reach the list below, and Swing text fields join through the JTextField
	    // overload instead.
	    for (int i=0; i<((Container)component).getComponentCount(); i++) {
		setOKbuttonTarget(((Container)component).getComponent(i));
	    }
	    return;
	}
	if (!okTargetList.contains(component)) {
	    okTargetList.addElement(component);
	    // if RETURN pressed
	    component.addKeyListener(new DialogActionListener());
	}
    }
    private void setOKbuttonTargets(Component component) {
	if (!(component instanceof Container)) {
	    setOKbuttonTarget(component);
	}
	if (component instanceof Container) {
	    Container container = (Container)component;
	    for (int i=0; i<container.getComponentCount(); i++) {
		setOKbuttonTargets(container.getComponent(i));
	    }
	}
    }
    public void keyPressed(KeyEvent evt) {}
    public void keyTyped(KeyEvent evt) {}
    public void keyReleased(KeyEvent evt) {
	// Key releases from any source arrive here; textChanged ignores those not in the mandatory
	// list.
	textChanged((Component)evt.getSource());
    }

    /**
     * Hook: return false to keep the dialog open after OK.
     */
    protected boolean disposeOnOK() {
	return true;
    }
    /**
     * Hook: return false to keep OK from being enabled even when every mandatory field is filled.
     */
    protected boolean allowEnableOKbutton() {
	return true;
    }
    public void textChanged(Component field) {
	// A null field forces the full check.
	if (field != null && !mandatoryList.contains(field)) {
	    return;
	}
	boolean enableOK = true;
	for (int i=0; i<mandatoryList.size(); i++) {
	    Object j = mandatoryList.elementAt(i);
	    if (j instanceof JTextField) {
		// Non-editable fields are ignored; for fields holding "abc" and "  ", the second trims to
		// length 0 and disables OK.
		if (((JTextField)j).isEditable() && 
		    ((JTextField)j).getText().trim().length()==0) {
		    enableOK = false;
		    break;
		}
	    } 
	}
	// Disabling always happens; enabling happens only when the hook allows it, otherwise OK keeps
	// its current state.
	if (!enableOK || allowEnableOKbutton()) {
	    okButton.setEnabled(enableOK);
	}
    }
    public int getButtonIndex() {
	// Reads NONE while open, CANCEL after Escape or the close box, or the last button code.
	return button_hit;
    }    
    public boolean wasButtonHit() {
	// True from setVisible(true) until Escape or the close box clears it; closing through OK or
	// Cancel leaves it true.
	return button_was_hit;
    }
    public JPButton getButton(int button) {
	if (button == OK) return okButton;
	if (button == APPLY) return applyButton;
	if (button == CANCEL) return cancelButton;
	if (button == HELP) return helpButton;
	// Unknown codes and absent Apply or Help buttons give null.
	return null;
    }

    /**
     * inner class that provides a WindowListener in case the close
     * button is hit.
     */
    protected class DialogCloser extends WindowAdapter {
	public void windowClosing(WindowEvent evt) {
	    // close button
	    button_was_hit = false;
	    // Title-bar close counts as Cancel, matching the Escape action.
	    button_hit = CANCEL;
	    dispose();
	}
    }
    protected class DialogActionListener extends KeyAdapter implements ActionListener {
	public void keyPressed(KeyEvent evt) {
	    // Text fields are left out here because Enter there fires an action event, which the outer
	    // actionPerformed already turns into an OK click.
	    if (!(evt.getSource() instanceof JTextField) &&
		evt.getKeyCode() == KeyEvent.VK_ENTER
		&& okButton.isEnabled()) {
		// RETURN or ENTER 
		okButton.doClick();
	    }
	}
	public void actionPerformed(ActionEvent evt) {
	    if (okButton.isEnabled())
		okButton.doClick();
	}
    }
}
