package com.klg.dratafen.profheap;

import com.klg.dratafen.JPAction;
import com.klg.dratafen.DrataFen;
import com.klg.dratafen.messages.JPMessage;

import java.awt.event.ActionEvent;

/** 
  *  Menu action that allows a request for a garbage collection for any running
  *  java program.  The request is actually in the form of a packet sent
  *  to the running java probe.
  */
public class RequestGCAction extends JPAction
{
	public static final String	ACTION_NAME = "requestgc";

	/** Creates a new instance of RequestGCAction */
	public RequestGCAction()
	{
		super( ACTION_NAME, false );
	}

	public void actionPerformed( ActionEvent e )
	{
		// The request is sent only while the program is running; otherwise the action does
		// nothing.
		if ( DrataFen.app.getViewerAgent().isProgramRunning() )
		{
			DrataFen.app.getViewerAgent().send( JPMessage.REQUEST_GC );
		}
	}

}
