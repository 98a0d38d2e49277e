/*
 * Builds an installer panel that previews how an environment variable will be pointed at the
 * install directory, and records the user's choice as installer variables. setupUI reads the
 * variable name, the install directory and the variable's current launcher value, then builds the
 * preview text. It lays out the widgets only on its first call. panelIsDisplayed re-reads the
 * install directory and re-clicks the selected radio button. actionPerformed is reached through
 * those clicks or the user's own, and is the one place that rewrites the preview and sets
 * $OBNERO_SET_ENVIRONMENT$ and $OBNERO_CREATE_SCRIPT$, so both follow whichever button was last
 * clicked.
 */
package com.obnero.installanywhere;

import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

/**
 * Lets the user choose how the variable named by $OBNERO_ENV_HOME_NAME$ gets the install
 * directory: set in the environment (Windows only), written by a generated script, or left alone.
 * The choice is passed on through $OBNERO_SET_ENVIRONMENT$ and $OBNERO_CREATE_SCRIPT$.
 */
public class SetEnvironmentPanel extends CustomCodePanel implements ActionListener
{
    /**
     * Set on the first setupUI call so the widgets are built only once, even if setupUI is called
     * again.
     */
    private boolean 		_initialized		= false;
    private JScrollPane 	_previewPane;
    private JTextArea		_previewArea;
    private ButtonGroup		_buttonGroup;
    private JRadioButton	_setEnvironmentButton;
    private JRadioButton	_createScriptButton;
    private JRadioButton	_doNothingButton;
    private String		_variableName;
    private String		_variableValue;
    /**
     * Preview text for the set-environment choice; it is rebuilt on every setupUI call from the
     * variable's current and new values.
     */
    private String		_variablePreview;
    private String		_scriptName;
    /**
     * Resource key of the script body. It is chosen per platform in setupUI and formatted with the
     * variable name and value when the script choice is clicked.
     */
    private String		_scriptProperty;
    /**
     * True only on Windows. When false, the set-environment button is never created, so every use
     * of that button is guarded by this flag.
     */
    private boolean		_canSetEnvironment	= false;
    
    /**
     * Returns false when the variable already holds the install directory, and true otherwise.
     * Example: name X_HOME, old value empty and install dir /opt/x give the set preview formatted
     * with X_HOME and /opt/x. An old value of /usr/x gives the replace preview with X_HOME, /usr/x
     * and /opt/x.
     */
    public boolean setupUI(CustomCodePanelProxy proxy)
    {
        _variableName = proxy.substitute("$OBNERO_ENV_HOME_NAME$");
        _variableValue = proxy.substitute("$USER_INSTALL_DIR$");
        
        // current value of the variable in the launcher's environment
        String oldValue = proxy.substitute("$lax.nl.env." + _variableName + "$");

        // Console trace of the three values the preview is built from.
        System.out.println();
        System.out.println("variable name:      " + _variableName);
        System.out.println("old variable value: " + oldValue);
        System.out.println("new variable value: " + _variableValue);
        
        ResourceManager resources = ResourceManager.getInstance();
        
        // A null or empty current value counts as unset, so the preview describes setting the
        // variable rather than replacing it.
        if ((oldValue == null) || (oldValue.length() == 0))
        {
            _variablePreview = resources.getStringFormatted("setenvironment.preview.setenvironment.set", new String[] { _variableName, _variableValue });
        }
        else if (oldValue.equals(_variableValue))
        {
            return false;
        }
        else
        {
            _variablePreview = resources.getStringFormatted("setenvironment.preview.setenvironment.replace", new String[] { _variableName, oldValue, _variableValue });
        }
        
        // Script name and property are fixed on the first setup and must come before layoutPanel,
        // which uses _scriptName for the script button label.
        if (!_initialized)
        {
            _initialized = true;
                
            String scriptPath = proxy.substitute("$OBNERO_ENV_SCRIPT$");
            
            // Windows gets the Windows script name and body; every other platform id gets the Unix
            // ones.
            if (PlatformActionProxy.isWindowsPlatform(PlatformActionProxy.getPlatformID(proxy.substitute("$OBNERO_PLATFORM$"))))
            {
                _scriptName = resources.getStringFormatted("setenvironment.script.name.windows", scriptPath);
                _scriptProperty = "setenvironment.script.windows";
            }
            else 
            {
                _scriptName = resources.getStringFormatted("setenvironment.script.name.unix", scriptPath);
                _scriptProperty = "setenvironment.script.unix";
            }
            
            layoutPanel(proxy);
        }
        
        return true;
    }
    
    /**
     * Clicking the already selected button re-runs actionPerformed. This lets the script preview
     * pick up a changed install directory, and sets the installer variables even if the user never
     * clicks.
     */
    public void panelIsDisplayed()
    {
    	// re-read the install directory before refreshing the preview
    	_variableValue = customCodePanelProxy.substitute("$USER_INSTALL_DIR$");
    	
    	// The flag is tested first because _setEnvironmentButton is null when the platform is not
    	// Windows.
    	if (_canSetEnvironment && _setEnvironmentButton.isSelected())
    	{
    		_setEnvironmentButton.doClick(); // updates text and variables
    	}
    	else if (_createScriptButton.isSelected())
    	{
    		_createScriptButton.doClick(); 
    	}
    	else if (_doNothingButton.isSelected())
    	{
    		_doNothingButton.doClick(); 
    	}
    }
    
    public String getTitle()
    {
    	return ResourceManager.getInstance().getString("setenvironment.title");
    }
    
	/**
	 * Shared listener for all radio buttons. Each branch writes the preview text and the pair of
	 * installer variables, with at most one of the two set to true.
	 */
	public void actionPerformed(ActionEvent event)
	{
		JRadioButton button = (JRadioButton) event.getSource();
		ResourceManager resources = ResourceManager.getInstance();
		
		if (button == _setEnvironmentButton)
		{
			_previewArea.setText(_variablePreview);
			customCodePanelProxy.setVariable("$OBNERO_SET_ENVIRONMENT$", "true");
			customCodePanelProxy.setVariable("$OBNERO_CREATE_SCRIPT$", "false");
		}
		else if (button == _createScriptButton)
		{
			// The script body is formatted with the variable name and the current install
			// directory, then embedded with the script name in the outer preview text.
			_previewArea.setText(resources.getStringFormatted("setenvironment.preview.createscript", new String[] { _scriptName, resources.getStringFormatted(_scriptProperty, new String[] { _variableName, _variableValue })} ));
			customCodePanelProxy.setVariable("$OBNERO_SET_ENVIRONMENT$", "false");
			customCodePanelProxy.setVariable("$OBNERO_CREATE_SCRIPT$", "true");
		}
		else if (button == _doNothingButton)
		{
			_previewArea.setText(resources.getString("setenvironment.preview.donothing"));
			customCodePanelProxy.setVariable("$OBNERO_SET_ENVIRONMENT$", "false");
			customCodePanelProxy.setVariable("$OBNERO_CREATE_SCRIPT$", "false");
		}
	}
    
	/**
	 * Places the preview area in the center and the radio buttons in the south, and preselects
	 * set-environment on Windows or create-script elsewhere. setSelected fires no action event, so
	 * the installer variables are first set by panelIsDisplayed.
	 */
	private void layoutPanel(CustomCodePanelProxy proxy)
	{
		_previewArea = new JTextArea();
		_previewArea = new JTextArea(3, 0);
		_previewArea.setEditable(false);
		_previewArea.setLineWrap(false);
		_previewArea.setFont(UIManager.getFont("Tree.font"));
		
		Font titleFont = UIManager.getFont("Label.font").deriveFont(Font.BOLD);
		Color titleColor = UIManager.getColor("Label.foreground");
		Color backgroundColor = Color.white;
		
		ResourceManager resources = ResourceManager.getInstance();
		
		_previewPane = new JScrollPane(_previewArea);
		_previewPane.setBorder(new TitledBorder(new LineBorder(Color.black, 1, true), resources.getString("setenvironment.preview.title"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, titleFont, titleColor));
		_previewPane.setOpaque(false);
		_previewPane.setAutoscrolls(false);
		
		// Decides _canSetEnvironment, which every later step here checks before touching the
		// set-environment button.
		if (PlatformActionProxy.isWindowsPlatform(PlatformActionProxy.getPlatformID(proxy.substitute("$OBNERO_PLATFORM$"))))
		{
			_canSetEnvironment = true;
		}
		
		if (_canSetEnvironment)
		{
			_setEnvironmentButton = new JRadioButton(resources.getString("setenvironment.button.setenvironment"));
			_setEnvironmentButton.setBackground(backgroundColor);
			_setEnvironmentButton.addActionListener(this);
		}
		
		_createScriptButton = new JRadioButton(resources.getStringFormatted("setenvironment.button.createscript", _scriptName));
		_createScriptButton.setBackground(backgroundColor);
		_createScriptButton.addActionListener(this);
		
		_doNothingButton = new JRadioButton(resources.getString("setenvironment.button.donothing"));
		_doNothingButton.setBackground(backgroundColor);
		_doNothingButton.addActionListener(this);
		
		// The group makes the buttons mutually exclusive; the set-environment button joins only
		// when it exists.
		_buttonGroup = new ButtonGroup();
		if (_canSetEnvironment)
		{
	        _buttonGroup.add(_setEnvironmentButton);
		}
        _buttonGroup.add(_createScriptButton);
        _buttonGroup.add(_doNothingButton);
		
        JPanel buttonPanel = new JPanel(new GridLayout(0, 1));
		buttonPanel.setBorder(new TitledBorder(new LineBorder(Color.black, 1, true), resources.getString("setenvironment.button.title"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, titleFont, titleColor));
        buttonPanel.setOpaque(false);
        
        if (_canSetEnvironment)
        {
        	buttonPanel.add(_setEnvironmentButton);
        }
		buttonPanel.add(_createScriptButton);
		buttonPanel.add(_doNothingButton);
		
        setLayout(new BorderLayout());
        
        add(_previewPane, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);
        
        if (_canSetEnvironment)
        {
        	_setEnvironmentButton.setSelected(true);
        }
        else
        {
        	_createScriptButton.setSelected(true);
        }
        
        validate();
        repaint();
	}
	
	/* test code below */
	
	public static void main(String[] args)
	{
		// Manual harness that shows the panel in a frame.
		SetEnvironmentPanel panel = new SetEnvironmentPanel();
		
		panel.setupUI(null);
		
		JFrame frame = new JFrame("Test Panel");
		
		frame.setContentPane(panel);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.pack();
		frame.validate();
		
		frame.setSize(frame.getPreferredSize());
		frame.show();
	}
}
