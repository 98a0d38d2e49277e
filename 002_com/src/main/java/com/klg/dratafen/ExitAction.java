/*
 * Runs the application's exit sequence. It informs the user when the viewer agent's program is
 * still alive, saves the frame size and asks about unsaved snapshots. It then shuts down the run
 * settings. Only if every step agrees does it save window state, disconnect, clean up and exit.
 */
package com.klg.dratafen;

import com.klg.dratafen.connection.JPViewerAgent;
import com.klg.dratafen.report.PrintReportGenerator;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JOptionPane;

public class ExitAction extends JPAction
{
    static final Object inProgressLock_ = new Object();
    public static boolean inProgress_ = false;
    
    public static final String ACTION_NAME = "exit" ;

    ExitAction()
    {
        super( ACTION_NAME, true );
    }
    
    public void actionPerformed(ActionEvent evt)
    {
		// Checking and setting the flag under the lock lets only one exit sequence run at a time;
		// a second call made meanwhile returns at once.
		synchronized(inProgressLock_) {
    		if (inProgress_) {
    			return;
    		}
    		inProgress_ = true;
    	}
		
		try {
			JPViewerAgent agent = DrataFen.app.getViewerAgent();
			JPApplicationStateManager appStateManager = JPConsole.instance.getSessionStateManager();
			if (agent != null && agent.isProgramAlive()) { 
				if (DrataFen.getMessageBroker() != null && appStateManager != null && appStateManager.isUseCaseSupported()){
					String text = JPResourceManager.getInstance().getLabel("confirmKillOnExit");
					String title = JPResourceManager.getInstance().getTitle("confirmKillOnExit");
					JOptionPane.showMessageDialog(DrataFen.app.getTopFrame(),
							text,
							title,
							JOptionPane.INFORMATION_MESSAGE);
				}
			}
			
			// Attempt to write the current main frame size out.
			JPApplication.appl.getFrame().writeIni(); 
			
			// With no unsaved snapshots, okay stays true and no question is asked.
			boolean okay = true;
			
			Vector unsaved = DrataFen.app.getUnsavedSnapshots() ;
			if ( unsaved.size() != 0 ) {
				if (JPConsole.instance.getOptions().getGeneralOptions().getWarnOnUnsavedSnapshots()) {
					// The detailed dialog is used when the warning option is on; otherwise a plain
					// yes or no question decides.
					okay = UnsavedAllSnapshotsDialog.show(unsaved);
				} else {
					String text = JPResourceManager.getInstance().getLabel("confirmExit");
					String title = JPResourceManager.getInstance().getTitle("ConfirmExit");
					okay = (JOptionPane.showConfirmDialog( DrataFen.app.getTopFrame(), 
							text, 
							title,
							JOptionPane.YES_NO_OPTION ) == JOptionPane.YES_OPTION);
				}
			}
			
			// Shut down the run settings before exiting.
			if (okay) {
				// Reached only when the user agreed; a false result from shutdown stops the exit.
				okay = RunSettingsMgr.getInstance().shutdown();
			}

			// To get here, all updating, writing out windows, etc. must be successful.
			if (okay) {
				JPConsole.instance.setActiveWindowPositions();
				JPConsole.instance.closeAllViews();
				JPConsole.instance.writeViewerDataExiting();
				
				// Disconnects only when the program is still alive and a message broker exists.
				if (agent != null && agent.isProgramAlive()) { 
					if (DrataFen.getMessageBroker() != null){
						agent.disconnectFromSession();
					}
				}
				
				DrataFen.app.disposeAllSnapshots() ;
				PrintReportGenerator.getInstance().deleteTempFiles();
				JPApplication.appl.exit(0) ;
			}
		} finally {
			synchronized(inProgressLock_) {
				// Clearing the flag in finally lets a later exit run after the user cancels or an
				// exception is thrown.
				inProgress_ = false;
			}
		}
    }

}
