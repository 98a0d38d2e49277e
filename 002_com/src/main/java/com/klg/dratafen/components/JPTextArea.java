package com.klg.dratafen.components;

import com.klg.dratafen.JPResourceManager;

import java.awt.Font;

import javax.swing.JTextArea;

public class JPTextArea extends JTextArea 
{
    /**
     * Used only when a constructor asks for the default font.
     */
    public final static Font DEFAULT_FONT = new Font("Dialog", Font.PLAIN, 14);
    
    /**
     * Constructor with a label for the text to be added
     * 
     * @param text A string that will be used to retrieve the text to be added from a resource file
     */
    public JPTextArea(String text) 
    {
        // text is a resource key; the displayed text is the label found for it.
        super(JPResourceManager.getInstance().getLabel(text));
        setupTextArea();

    }
    
    /**
     * Constructor that may set the default font
     * 
     * @param setDefaultFont Whether the default font is set
     */
    public JPTextArea(boolean setDefaultFont) 
    {
        // This constructor starts with empty text.
        setupTextArea();
    	if(setDefaultFont)
        {
    		setFont(DEFAULT_FONT);
        }
    }
    
    /**
     * Constructor with a column count and optionally the default font
     * 
     * @param label A string that will be used to retrieve the text to be added from a resource file
     * @param columns Number of columns to be set for this test area
     * @param setDefaultFont Whether the default font is set
     */
    public JPTextArea(String label, int columns, boolean setDefaultFont) 
    {
        // The font is applied first, then the column count.
        this(label, setDefaultFont);
        
        setColumns(columns);
    }
    
    /**
     * Constructor with a label and optionally the default font
     * 
     * @param label A string that will be used to retrieve the text to be added from a resource file
     * @param setDefaultFont Whether the default font is set
     */
    public JPTextArea(String label, boolean setDefaultFont) 
    {
        this(label);
        
        if(setDefaultFont)
        {
			setFont(DEFAULT_FONT);
        }
    }
    
    /**
     * Setup the text area
     */
    private void setupTextArea() 
    {
        // Read-only, word-wrapped and transparent, so the area reads like a multi-line label.
        setEditable(false);
        setLineWrap(true);
        setOpaque(false);
        setWrapStyleWord(true);
    }
    
}
