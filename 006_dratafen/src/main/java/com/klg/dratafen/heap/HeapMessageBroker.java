package com.klg.dratafen.heap;

import com.klg.commonconsole.connection.JPDataInputStream;
import com.klg.commonconsole.connection.JPDataOutputStream;
import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPConsole;
import com.klg.dratafen.RunSettingsMgr;
import com.klg.dratafen.connection.JPMessageBroker;
import com.klg.dratafen.messages.BasicRuntimeMetricsMsg;
import com.klg.dratafen.messages.FinishUseCaseReplyMsg;
import com.klg.dratafen.messages.GCStartMsg;
import com.klg.dratafen.messages.MDDumpStatusMsg;
import com.klg.dratafen.messages.MDGMDataMsg;
import com.klg.dratafen.messages.MDInstanceDataMsg;
import com.klg.dratafen.messages.MDStateMsg;
import com.klg.dratafen.messages.StartUseCaseReplyMsg;
import com.klg.dratafen.messages.UseCaseStateMsg;
import com.klg.dratafen.options.CombinedSessionOptions;

import java.io.IOException;

/**
 * Decodes heap-specific command codes into messages. Any other code is passed to
 * JPMessageBroker.receive.
 */
public class HeapMessageBroker extends JPMessageBroker {
	/**
	 * Feature byte that handleFeatureMessage routes to ThresholdAssertMsg. Other feature bytes go
	 * to the base class.
	 */
	protected static byte THRESHOLD_ASSERT = 2;

	public HeapMessageBroker(JPDataInputStream in, JPDataOutputStream out) {
		super(in, out);
	}

	/**
	 * <code>receive</code> Receive a message. This is where we dispatch our
	 * heap-specific messages.
	 * 
	 * @param cmd message command
	 * @param len message length
	 * 
	 * @return boolean if the message was handled.
	 * 
	 * @exception IOException if an I/O error occurs.
	 */
	public boolean receive(int cmd, int len) throws IOException 
	{
		MSG_LOG.fine("received: " + cmd); //$NON-NLS-1$
		// The whole decode holds the input stream lock, because each message constructor reads its
		// body straight from in_stream.
		synchronized (in_stream) {
			switch (cmd) {
				case 301 : // use case state
				{
					UseCaseStateMsg message = new UseCaseStateMsg(in_stream);
					HeapStateManager stateMgr = (HeapStateManager)JPConsole.instance.getSessionStateManager();
					// Use-case support is recorded before the early return, so an unsupported
					// state still reaches the state manager.
					stateMgr.setUseCaseSupported(message.useCaseSupported());
					
					if (!message.useCaseSupported())
					{
						return true;
					}
							
					// The reply carries the message's own time and is dispatched before the
					// matching UI action runs.
					if (message.isActive())
					{
						dispatch(new StartUseCaseReplyMsg(message.time));
						JPApplication.getActionManager().invokeAction("startUseCaseHeap");
					}
					else
					{
						dispatch(new FinishUseCaseReplyMsg(message.time));
						JPApplication.getActionManager().invokeAction("finishUseCaseHeap");
					}
					return true;
				}
				case 310 : // runtime metrics
				{
					BasicRuntimeMetricsMsg msg = new BasicRuntimeMetricsMsg(in_stream);
					dispatch(msg);
					return true;
				}
				case 311 : // GC start
				{
					dispatch(new GCStartMsg(in_stream));
					return true;
				}				
				case 400 : // MD state
				{
					MDStateMsg msg = new MDStateMsg(in_stream);
					// The analysis flags are stored whether or not the summary window is shown.
					RunSettingsMgr.getInstance().getCurrentSettings().getHeap().setRunAnalysisFlags(msg);

					CombinedSessionOptions options = (CombinedSessionOptions) JPConsole.instance.getOptions().getSessionOptions();

					// Only show the runtime memory summary window if set in the
					// options dialog
					if (options.getShowRuntimeHeapSummary())
						JPApplication.getActionManager().invokeAction("heapRuntimeMemory");

					return true;
				}
				case 403 : // dump status
				{
					dispatch(new MDDumpStatusMsg(in_stream));
					
					return true;
				}
				case 405 : // instance data
				{
					dispatch(new MDInstanceDataMsg(in_stream));
					return true;
				}
				case 408 : // garbage monitor data
				{
					dispatch(new MDGMDataMsg(in_stream));

					return true;
				}			
				// False is returned only when the base broker also did not handle the command.
				default :
					if (super.receive(cmd, len))
						return true;
					else
						break;
			}
			return false;
		}
	}
	
	/**
	 * Heap features extends on ThresholdAssertMsg.
	 */
	protected void handleFeatureMessage(JPDataInputStream in, byte feature) throws IOException
	{
		if (feature == THRESHOLD_ASSERT)
		{
			dispatch(new ThresholdAssertMsg(in));			
		}
		else
		{
			super.handleFeatureMessage(in, feature);			
		}
	}
}
