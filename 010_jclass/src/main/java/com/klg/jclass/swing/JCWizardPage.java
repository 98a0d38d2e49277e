package com.klg.jclass.swing;

import com.klg.jclass.swing.resources.LocaleBundle;
import com.klg.jclass.util.swing.JCBox;
import com.klg.jclass.util.swing.JCBrace;

import java.awt.BorderLayout;
import java.awt.Container;
import java.io.Serializable;

import javax.swing.JPanel;
import javax.swing.JSeparator;

/**
* <code>JCWizardPage</code> implements a default wizard page for use 
* with the <code>JCWizard</code> dialog.  It consists of a content pane
* (defaults to a <code>JPanel</code>), and a button box at the 
* bottom, separated from the content by a horizontal separator.
* The content pane can be customized with a 
* different component.
* @see JCWizard
*/
public class JCWizardPage extends BaseWizardPage implements Serializable
{

    protected Container contentPane;
    
    
    /**
    * Creates a <code>WizardPage</code> with a default <code>Container</code> 
    * content pane and the default button set.
    */
    public JCWizardPage()
    {
	// Delegates to the button-definition constructor, so both constructors share one layout path.
	this (31);
    }
    

    /**
    * Creates a <code>WizardPage</code> with a default <code>Container</code> 
    * content pane and a button box built from the given button definitions.
    * @param buttonDefs button defs which will be added to the
    * 		button box (which will be displayed at the bottom of the page).
    */
    public JCWizardPage(int buttonDefs)
    {
	setLayout(new BorderLayout());
	contentPane = new JPanel();
	// The content pane always sits in the BorderLayout centre; setContentPane swaps it in that
	// same slot.
	add(contentPane, "Center");
	
	setName("");
	
	// This has to run before the bar is assembled below, because the bar adds buttonBox.
	createButtonBox(buttonDefs, true);
	
	// separator and button box, padded with vertical braces
	JCBox bar = JCBox.createVerticalBox();
	// Spacing from top to bottom: 11 above the separator, 5 between the separator and the buttons,
	// 11 below the buttons.
	bar.add(JCBrace.createVerticalBrace(11));
	bar.add(new JSeparator());
	bar.add(JCBrace.createVerticalBrace(5));
	bar.add(buttonBox);
	bar.add(JCBrace.createVerticalBrace(11));
	add(bar, "South");
    }

    
    /**
    * Customizes the container displayed by this page.  
    * Default container is a <code>JPanel</code>.
    */
    public void setContentPane(Container container)
    {
	// Null is rejected before anything is removed, so a failed call leaves the current pane in
	// place.
	if (container == null)
	    throw new NullPointerException(LocaleBundle.string("Content pane must be non-null"));
	
	// The old pane is removed first; otherwise it would stay a child of the page after the new one
	// takes the centre slot.
	this.remove(contentPane);
	contentPane = container;
	this.add(contentPane, "Center");
    }
    
    
    /**
    * Returns the container displayed in this page.
    */
    public Container getContentPane()
    {
	return contentPane;
    }

    
}
