/*
 * Carries messages between this console and a profiled program's agent over a pair of data
 * streams. receive reads one incoming message by type, builds the matching message object and
 * hands it to dispatch, which calls every listener registered for that type; send writes outgoing
 * messages. Listener registration and dispatch share one static lock, so all broker instances
 * serialise on it, while reads lock the input stream and writes lock the output stream. A write
 * failure is reported to listeners as an engine disconnect if the program is still alive.
 */
package com.klg.dratafen.connection;

import com.klg.commonconsole.connection.JPDataInputStream;
import com.klg.commonconsole.connection.JPDataOutputStream;
import com.klg.commonconsole.logging.JPLogger;
import com.klg.dratafen.FormattedMsgJDK15;
import com.klg.dratafen.JPApplication;
import com.klg.dratafen.DrataFen;
import com.klg.dratafen.Snapshot;
import com.klg.dratafen.SystemMessageList;
import com.klg.dratafen.messages.BasicRuntimeMetricsMsg;
import com.klg.dratafen.messages.ClassInfoMsg;
import com.klg.dratafen.messages.EngineDisconnectMsg;
import com.klg.dratafen.messages.FinishUseCaseReplyMsg;
import com.klg.dratafen.messages.GCStartMsg;
import com.klg.dratafen.messages.JPMessage;
import com.klg.dratafen.messages.MethodInfoMsg;
import com.klg.dratafen.messages.ProgramInfoMsg;
import com.klg.dratafen.messages.SnapshotAvailableMsg;
import com.klg.dratafen.messages.SnapshotDataMsg;
import com.klg.dratafen.messages.StartUseCaseReplyMsg;
import com.klg.dratafen.messages.UseCaseStateMsg;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Logger;

public class JPMessageBroker
{
    protected static final Logger MSG_LOG = Logger.getLogger(
        JPLogger.MESSAGES.getName() );

	/**
	 * Value of the first FORMATTED_DATA byte that marks a system message; any other value means a
	 * feature message.
	 */
	public final static byte SYSTEM_MESSAGE = 1;
	public JPDataInputStream in_stream = null;
	public JPDataOutputStream out_stream = null;

	/**
	 * Static, so one monitor guards the listener tables of every broker.
	 */
	public static Boolean listenersLock = new Boolean(false);

	/**
	 * Maps an Integer message type to a Vector of the listeners for that type.
	 */
	protected Hashtable listeners = new Hashtable();

	public JPMessageBroker(JPDataInputStream in, JPDataOutputStream out)
	{
		in_stream = in;
		out_stream = out;
	}

	public void close()
	{
		// Output and input are closed in separate try blocks so that a failure on one still lets
		// the other close.
		try
		{
			if(out_stream != null)
				out_stream.close();
		}
		catch(IOException e)
		{
			System.out.println("failed to close output stream" + e);
		}
		try
		{
			if(in_stream != null)
				in_stream.close();
		}
		catch(IOException e)
		{
			System.out.println("failed to close input stream" + e);
		}
	}

	public void addListener( JPMessageListener l, int msg_id )
	{
		Integer key = new Integer( msg_id );
		synchronized( listenersLock )
		{
			Vector v = (Vector) listeners.get( key );
			// Duplicates are not checked: a listener added twice for a type is called twice per
			// message.
			if(v == null)
				v = new Vector(1);

			v.add( l );
			listeners.put( key, v );
		}
	}

	public void removeListener( JPMessageListener l, int msg_id )
	{
		Integer key = new Integer( msg_id );
		synchronized (listenersLock )
		{
			Vector v = (Vector) listeners.get( key );
			// Vector.remove drops only the first occurrence. The entry for the type is removed
			// once its list is empty, so dispatch then returns false early.
			if(v != null && v.contains( l ) )
			{
				v.remove( l );
				if(v.isEmpty())
					listeners.remove( key );
			}
		}
	}

	public void removeListener( JPMessageListener l )
	{
		synchronized( listenersLock )
		{
			// Removes the first occurrence from every type's list but leaves emptied lists in the
			// table.
			for( Enumeration e = listeners.elements(); e.hasMoreElements(); )
				((Vector)e.nextElement()).removeElement( l );
		}
	}

	public boolean dispatch( JPMessage msg)
	{
		boolean result = false;
		synchronized( listenersLock )
		{
			Vector v = (Vector) listeners.get( new Integer( msg.type ) );
			if(v == null)
				return false;
			// Iterates over a copy because a listener may add or remove listeners from inside
			// receiveMessage. The monitor is reentrant, so such calls on this thread would
			// otherwise change the list being walked.
			v = (Vector) v.clone();
			for( int i=0;i<v.size();i++)
			{
				// There is no short-circuit: every listener is called, and the result is true if
				// at least one returned true.
				if(((JPMessageListener)v.get(i)).receiveMessage(msg))
					result = true;
			}
		}
		return result;
	}

	public boolean dispatchDetectedAbort()
	{
		return dispatchDetectedAbort(false);
	}

	public boolean dispatchDetectedAbort(boolean dispose)
	{
        MSG_LOG.info( "dispatching VMAgentExitBroad, dispose: "+dispose );
		// When the agent reports the program gone, no disconnect is dispatched and false is
		// returned.
		boolean programIsAlive = DrataFen.app.getViewerAgent().isProgramAlive();

		if(programIsAlive)
		{
			return dispatch(new EngineDisconnectMsg((byte) 0, dispose));
		}
		else
		{
            MSG_LOG.info( "didn't dispatch VMAgentExitBroad for program not alive" );
		}
		return false;
	}

	public boolean receive( int msg, int len ) throws IOException
	{
        MSG_LOG.fine( "received: "+msg );
		synchronized( in_stream ) // para que nadie mas lea del socket
		{
            // Each case builds its message from in_stream and then dispatches it. Only
            // SNAPSHOT_DATA returns the dispatch result; the other handled types return true
            // regardless.
            switch( msg )
            {
                case JPMessage.ENGINE_DISCONNECT:
                {
                    dispatch( new EngineDisconnectMsg( in_stream ) );
                }
                return true;

                case JPMessage.SNAPSHOT_AVAILABLE:
                {
                    dispatch( new SnapshotAvailableMsg( in_stream ) );
                }
                return true;

                case JPMessage.SNAPSHOT_DATA:
                {
                    return dispatch( new SnapshotDataMsg( in_stream ) );
                }

                case JPMessage.PROGRAM_INFO:
                {
                    ProgramInfoMsg progMsg = new ProgramInfoMsg( in_stream );
                    MSG_LOG.info( "RUN_BROAD [300] recv'd. Info: "+progMsg );
                    dispatch( progMsg );
                }
                return true;

                case JPMessage.USE_CASE_STATE:
                {
                    // dispatch either finish or start use case...
                    UseCaseStateMsg ucsMsg = new UseCaseStateMsg( in_stream );

                    // Listeners see the start or finish reply first, and only then is the matching
                    // Snapshot action invoked.
                    if (ucsMsg.isActive())
                    {
                        dispatch( new StartUseCaseReplyMsg(ucsMsg.time) );
                        JPApplication.getActionManager().invokeAction(
                            Snapshot.START_USE_CASE );
                    }
                    else
                    {
                        dispatch( new FinishUseCaseReplyMsg(ucsMsg.time) );
                        JPApplication.getActionManager().invokeAction(
                            Snapshot.FINISH_USE_CASE);
                    }
                }
                return true;

                case JPMessage.FORMATTED_DATA:
                {
                    // The leading byte chooses the handler. A feature message is still read
                    // through FormattedMsgJDK15, whose result is dropped.
                    byte t = in_stream.readByte();
                    if (t == SYSTEM_MESSAGE)
                        handleSystemMessage(in_stream);
                    else
                        handleFeatureMessage(in_stream, t);
                }
                return true;

                case JPMessage.BASIC_RUNTIME_METRICS:
                {
                    dispatch( new BasicRuntimeMetricsMsg( in_stream ) );
                }
                return true;

                case JPMessage.CLASS_INFO:
                {
                    dispatch( new ClassInfoMsg( in_stream ) );
                }
                return true;

                case JPMessage.GC_START:
                {
                    dispatch( new GCStartMsg( in_stream ) );
                }
                return true;

                case JPMessage.METHOD_INFO:
                {
                    dispatch( new MethodInfoMsg( in_stream ) );
                }
                return true;

                default:
                {
                    // Unknown types are only printed. Nothing more is read from the stream here,
                    // and false is returned.
                    System.out.println("Received msg "+msg);
                }
                break;
            }
        }
		return false;
	}

	public boolean send( JPMessage sender )
	{
		if(out_stream == null)
			return false;
		try
		{
			// Locking out_stream keeps concurrent senders from interleaving the bytes of different
			// messages.
			synchronized( out_stream )
			{
				sender.sendData(out_stream);
				out_stream.flush();
			}
		}
		catch( IOException e )
		{
			dispatchDetectedAbort();
			return false;
		}
		return true;
	}

	public boolean send( int msg )
	{
		if(out_stream == null)
			return false;
		try
		{
			synchronized( out_stream )
			{
				// Writes a header-only message of 8 bytes: the start number (4), the type (2) and
				// a zero short (2).
				out_stream.writeInt( JPMessage.MESSAGE_START_NUMBER );
				out_stream.writeShort(msg);
				out_stream.writeShort(0);
				out_stream.flush();
			}
		}
		catch(IOException e )
		{
			dispatchDetectedAbort();
			return false;
		}
		return true;
	}

	/********************************************************************
	 * Reads a system message sent by the agent and adds it to the system
	 * message list so it can be displayed.
	 ********************************************************************/
	protected void handleSystemMessage(JPDataInputStream dis) throws IOException
    {
		FormattedMsgJDK15 m = new FormattedMsgJDK15(dis);
        SystemMessageList list = SystemMessageList.getInstance();
        list.addToMessageList(m);
	}

	/********************************************************************
	 * Reads a feature message sent by the agent; its content is discarded.
	 ********************************************************************/
    protected void handleFeatureMessage( JPDataInputStream dis, byte type )
        throws IOException
    {
        new FormattedMsgJDK15(dis);
	}

}
