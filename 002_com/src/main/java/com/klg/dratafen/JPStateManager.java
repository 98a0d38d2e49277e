/*
 * Keeps the application's action enable states in step with the selected analysis's current
 * snapshot and with the viewer agent's program state. The constructor registers the object as an
 * analysis listener so that stateChanged reacts to console changes. snapshotStateChanged repeats
 * that work, adds the snapshot-selection actions and forwards to each analysis type.
 * programStateChanged picks one branch by agent state, then notifies the agent's analysis type and
 * the program run model. All state is reached through JPConsole.instance and the shared action
 * manager.
 */
package com.klg.dratafen;

import com.klg.dratafen.connection.JPViewerAgent;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class JPStateManager implements JPApplicationStateManager,ChangeListener {
 	/**
 	 * Action names that are switched together: enabled whenever no program is running, disabled
 	 * while one runs.
 	 */
 	static private String[] commonActions = new String[] {
   		"open",
   	 	"run" 	
	};
    
    public JPStateManager(){
    	// JPConsole.instance must already exist when this is constructed, since registration
    	// happens here.
    	JPConsole.instance.addAnalysisListener(this);
    }
	public boolean isUseCaseSupported()
	{
		return true;
	    	
	}
    public void stateChanged(ChangeEvent evt){
		JPActionManager actionManager=JPApplication.getActionManager();
		// The selected analysis is dereferenced without a check, so one must be present; only the
		// snapshot may be null.
		Snapshot snap=JPConsole.instance.getSelectedAnalysis().getCurrentSnapshot();
		actionManager.setEnabled("executionLog",snap!=null && snap.hasExecutionLog());
		actionManager.setEnabled("report",snap!=null && !JPConsole.instance.isUsingDesktopLicense());
		// Snapshot diff is offered only when the current snapshot's type is 0 or 1; any other
		// type, or no snapshot, disables it.
		if ((snap!=null)&&((snap.getType()==1)||(snap.getType()==0))) {
			actionManager.setEnabled("snapDiffOpenDialog",true);
		}
		else {
			actionManager.setEnabled("snapDiffOpenDialog",false);
		}
    }
	public void snapshotStateChanged() {
		JPActionManager actionManager=JPApplication.getActionManager();
		Snapshot snap=JPConsole.instance.getSelectedAnalysis().getCurrentSnapshot();
		actionManager.setEnabled("executionLog",
								snap!=null && snap.hasExecutionLog());
		actionManager.setEnabled("report",snap!=null && !JPConsole.instance.isUsingDesktopLicense());
		if((snap!=null)&&((snap.getType()==1)||(snap.getType()==0))) {
			actionManager.setEnabled("snapDiffOpenDialog",true);
		}
		else {
			actionManager.setEnabled("snapDiffOpenDialog",false);
		}
		// Uses the console's selected snapshot, a different query from the selected analysis's
		// current snapshot above.
		boolean enabled=JPConsole.instance.getSelectedSnapshot()!=null;
		actionManager.setEnabled("saveSnapshot",enabled);
		actionManager.setEnabled("deleteSnapshot",enabled);
		actionManager.setEnabled("deleteAllSnapshots",enabled);
		actionManager.setEnabled("viewSnapshot",enabled);
		// Must follow the enabled=false case above: deleting all stays available whenever any
		// snapshot exists, even with none selected.
		if (JPConsole.instance.anySnapshots())
			actionManager.setEnabled("deleteAllSnapshots",true);
	    // Each analysis type refreshes its own snapshot-dependent state after the shared actions
	    // are set.
	    AbstractAnalysis types[]=JPConsole.instance.getAnalysisTypes();
   	   	for (int i=0;i<types.length;i++) {
     			types[i].snapshotStateChanged();
   	   	}
	}
	public void programStateChanged() {
		JPActionManager actionManager=JPApplication.getActionManager();
		// The licence flag is read once here and reused by every branch below.
		boolean desktopLicense = JPConsole.instance.isUsingDesktopLicense();
		JPViewerAgent viewerAgent=JPConsole.instance.getViewerAgent();
		// Branches are tested in order, so an agent reporting both finished and running takes the
		// finished branch; if no branch matches, no action changes, but the notifications at the
		// end still run.
		if (viewerAgent==null) {
			for (int i = 0; i < commonActions.length; i++){
				actionManager.setEnabled(commonActions[i],true);
			}
			actionManager.setEnabled("attachSession", !desktopLicense);
			actionManager.setEnabled("attachToJVM", !desktopLicense && Run.canAttachToJVM);
			actionManager.setEnabled("importIBMTextDump", !desktopLicense);
			actionManager.setEnabled("importIBMPhdDump",!desktopLicense);
			DrataFen.app.getFrame().setSessionRunning(false);
		}
		else if(viewerAgent.isProgramFinished()){
			for (int i = 0; i < commonActions.length; i++){
				actionManager.setEnabled(commonActions[i],true);
			}
			actionManager.setEnabled("attachSession", !desktopLicense);
			actionManager.setEnabled("attachToJVM", !desktopLicense && Run.canAttachToJVM);
			actionManager.setEnabled("importIBMTextDump", !desktopLicense);
			actionManager.setEnabled("importIBMPhdDump",!desktopLicense);
			DrataFen.app.getFrame().setSessionRunning(false);
		}
		else if(viewerAgent.isProgramAborted()||viewerAgent.isProgramDisconnected()){
			for (int i = 0; i < commonActions.length; i++){
				actionManager.setEnabled(commonActions[i],true);
			}
			actionManager.setEnabled("attachSession", !desktopLicense);
			actionManager.setEnabled("attachToJVM", !desktopLicense && Run.canAttachToJVM);
			actionManager.setEnabled("importIBMTextDump", !desktopLicense);
			actionManager.setEnabled("importIBMPhdDump",!desktopLicense);
			actionManager.setEnabled("detachSession",false);
			actionManager.setEnabled("killRun",false);
			JPConsole.instance.getFrame().getToolBar().reset();
			DrataFen.app.getFrame().setSessionRunning(false);
		}
		else if(viewerAgent.isProgramRunning()) {
			actionManager.setEnabled("killRun",true);
			actionManager.setEnabled("openSettings",true);
			actionManager.setEnabled("detachSession",!JPConsole.instance.isUsingDesktopLicense());
			for (int i = 0; i < commonActions.length; i++){
				actionManager.setEnabled(commonActions[i],false);
			}
			actionManager.setEnabled("attachSession",false);
			actionManager.setEnabled("attachToJVM", false);
			actionManager.setEnabled("importIBMTextDump",false);
			actionManager.setEnabled("importIBMPhdDump",false);
			DrataFen.app.getFrame().setSessionRunning(true);
		}
		else if(viewerAgent.isStillDownloadingSnapshots()) {
			for (int i = 0; i < commonActions.length; i++){	
					actionManager.setEnabled(commonActions[i],true);
			}
			actionManager.setEnabled("attachSession", !desktopLicense);
			actionManager.setEnabled("attachToJVM", !desktopLicense && Run.canAttachToJVM);
			actionManager.setEnabled("importIBMTextDump", !desktopLicense);
			actionManager.setEnabled("importIBMPhdDump",!desktopLicense);
			actionManager.setEnabled("detachSession",false);
			actionManager.setEnabled("killRun",false);
			DrataFen.app.getFrame().setSessionRunning(false);
		}
		else if(viewerAgent.didVMAgentCloseOK()) {
			for (int i = 0; i < commonActions.length; i++){
				actionManager.setEnabled(commonActions[i],true);
			}
			actionManager.setEnabled("attachSession", !desktopLicense);
			actionManager.setEnabled("attachToJVM", !desktopLicense && Run.canAttachToJVM);
			actionManager.setEnabled("importIBMTextDump", !desktopLicense);
			actionManager.setEnabled("importIBMPhdDump",!desktopLicense);
			actionManager.setEnabled("detachSession",false);
			actionManager.setEnabled("killRun",false);
			// Only when no snapshot windows are open for the agent's analysis type is the last
			// snapshot taken made current, and only if one exists.
			if (!JPConsole.instance.getSnapshotHandler().windowsUp(viewerAgent.getAnalysisType())) {
			       Snapshot first=JPConsole.instance.getLastSnapshotTaken();
			       if (first!=null) {
			               JPConsole.instance.changeCurrentSnapshot(first, first.getType());
			      }
			}
			JPConsole.instance.getFrame().getToolBar().reset();
			DrataFen.app.getFrame().setSessionRunning(false);
		}
		// The analysis type is notified only when there is an agent; the run model always is,
		// receiving -1 when there is none.
		if (null != viewerAgent)
			JPConsole.instance.getAnalysisType(
							viewerAgent.getAnalysisType()).programStateChanged();
		JPConsole.instance.getProgramRunModel().programStateChanged(null == viewerAgent ?
													  -1 : viewerAgent.getProgramState());
	}
}
