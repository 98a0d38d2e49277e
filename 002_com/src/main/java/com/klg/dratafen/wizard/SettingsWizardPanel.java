/*
 * Serves as the base for the settings wizard's pages. It gives each page the same list of
 * dependent page class names, draws the inherited help pane as a lowered, opaque panel, and reads
 * the RunSettings object that the wizard stores under RUN_SETTINGS. A main method builds a dialog
 * with a logo, fills a context map from command-line arguments, and starts a Wizard on that
 * dialog.
 */
package com.klg.dratafen.wizard;

import com.klg.dratafen.RunSettings;
import com.klg.dratafen.RunSettingsMgr;
import com.klg.dratafen.Wizard;
import com.klg.dratafen.WizardCallBackIF;
import com.klg.dratafen.WizardPanel;

import java.awt.BorderLayout;
import java.awt.SystemColor;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

public abstract class SettingsWizardPanel extends WizardPanel implements SettingsConstants
{
	private String[] dependentPanels = { "com.klg.dratafen.wizard.WizA", "com.klg.dratafen.wizard.WizB2", "com.klg.dratafen.wizard.WizC" };

	protected String[] getDependentPanels()
	{
		return dependentPanels;
	}

	protected JComponent createHelpText()
	{
		JComponent comp = super.createHelpText();

		// The inherited help pane may be null, so it is styled only when present.
		if( helpPane != null )
        {
			helpPane.setBackground( SystemColor.controlLtHighlight );
            helpPane.setBorder( BorderFactory.createBevelBorder( BevelBorder.LOWERED ) );
            helpPane.setOpaque( true );
        }

		return( comp );
	}

	protected RunSettings getRunSettings()
	{
		return (RunSettings)wizard.getVariable( SettingsConstants.RUN_SETTINGS );
	}


	//////////////////////////////////////////////////////////////////
	//
	// Main program to demo the look and feel
	//
	//////////////////////////////////////////////////////////////////

	public static void main( String[] inArgs )
	{
		JDialog dialog = new JDialog(); 

		dialog.setLocation( 300, 300 );
		dialog.getContentPane().setLayout( new BorderLayout() );

		JLabel label =
			new JLabel( IconManager.getInstance().getIcon( "obnero_logo_2C_notag_S.gif" ), JLabel.LEFT );

		JPanel wPane = new JPanel( new BorderLayout() );
		wPane.add( BorderLayout.EAST, label );

		dialog.getContentPane().add( BorderLayout.NORTH, wPane );
		
		HashMap ctx = new HashMap();
		RunSettings runSettings = RunSettingsMgr.getInstance().getCurrentSettings();
		
		for( int i = 0; i < inArgs.length; i++ )
		{
			String arg = inArgs[i];
		
			// Each argument is tested against all three prefixes. For example, "viewer" sets the
			// viewer license and "performance" selects performance mode.
			if( arg.startsWith( "view" ) )
				ctx.put( LICENSE_TYPE, VIEWER_LICENSE );
			if( arg.startsWith( "mem" ) )
				runSettings.setFunction( ProbeAction.MEMORY_MODE );
			if( arg.startsWith( "perf" ) )
				runSettings.setFunction( ProbeAction.PERFORMANCE_MODE );
		}
		
		// The settings put in the context are built from the current settings after the loop above
		// has applied any mode changes.
		ctx.put( RUN_SETTINGS, new RunSettings( RunSettingsMgr.getInstance().getCurrentSettings() ) );
		
		Wizard wizard = new Wizard(
			dialog,
			"com.klg.dratafen.wizard.WizA",
			new WizardCallBackIF()
			{
				public void wizardStopped(Wizard wiz)
				{
					// Ending the wizard only hides the dialog.
					wiz.getParent().setVisible(false);
				}
			},
			ctx
			);

		// A viewer license starts the wizard at WizA2 instead of its default first page, WizA.
		if( VIEWER_LICENSE.equals( (String)ctx.get( LICENSE_TYPE ) ) )
			wizard.start( "com.klg.dratafen.wizard.WizA2" );
		else
			wizard.start();
	}

}
