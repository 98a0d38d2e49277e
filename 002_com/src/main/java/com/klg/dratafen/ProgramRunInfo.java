/*
 * Keeps lookup tables of the classes and methods reported during a profiled run, filled from
 * CLASS_INFO and METHOD_INFO messages delivered by the DrataFen message broker. Construction
 * registers the instance as a listener. receiveMessage builds a JPClass or JPMethod from each
 * message. A method is linked to the class found by its class_id, so that class's message must be
 * handled first.
 */
package com.klg.dratafen;

import com.klg.commonconsole.logging.JPLogger;
import com.klg.dratafen.messages.ClassInfoMsg;
import com.klg.dratafen.messages.JPMessage;
import com.klg.dratafen.messages.MethodInfoMsg;

import java.util.Hashtable;
import java.util.logging.Logger;

public class ProgramRunInfo implements ProgramRunInfoInterface
{
	private static final Logger MSG_LOG = Logger.getLogger(JPLogger.MESSAGES.getName());

	private Hashtable classes = new Hashtable();
	private Hashtable methods = new Hashtable();

	public static final Long ROOTCLASS_ID  = new Long(0L);
	public static final Long ROOTMETHOD_ID = new Long(-1L);

	public ProgramRunInfo ()
	{
		addAsListener();
	}
	public void addAsListener()
	{
		DrataFen.getMessageBroker().addListener( this, JPMessage.CLASS_INFO );
		DrataFen.getMessageBroker().addListener( this, JPMessage.METHOD_INFO );
	}
	public void removeAsListener()
	{
		DrataFen.getMessageBroker().removeListener( this, JPMessage.CLASS_INFO );
		DrataFen.getMessageBroker().removeListener( this, JPMessage.METHOD_INFO );
	}

	/**
	 * Synchronized so broker deliveries and lookups update the tables one at a time; returns true
	 * for the two handled types and false for any other.
	 */
	public synchronized boolean receiveMessage( JPMessage msg )
	{
		ClassInfoMsg cmsg;
		MethodInfoMsg mmsg;
		JPClass jpc;
		JPMethod jpm;

		switch( msg.type ) {
		case JPMessage.CLASS_INFO:
			cmsg = (ClassInfoMsg) msg;
			jpc = new JPClass( cmsg );
			MSG_LOG.finer("[401]: loaded class" + jpc);
			addClass( jpc );
			return true;
		case JPMessage.METHOD_INFO:
			mmsg = (MethodInfoMsg) msg;
			jpc = findClass( mmsg.class_id );
			jpm = new JPMethod( jpc, mmsg );

			addMethod( jpm );
			jpc.addMethod( jpm );

			MSG_LOG.finer("[402]: added method " + jpm);

			return true;
		}

		return false;
	}
	public void addMethod( JPMethod method ) {
		methods.put( method.id, method );
	}
 	public void addClass( JPClass c ) {
		// A second root class replaces the stored one but takes its method slots. For example,
		// with 5 stored slots and 3 new ones, slots 0 to 2 are copied over and num_methods becomes
		// 5.
		if( c.id == ROOTCLASS_ID.longValue() ) {
			JPClass rc = findClass( ROOTCLASS_ID );
			if( rc != null ) {
				int myn = c.methods.size();
				int rm = rc.methods.size();
				for( int i = 0; i<rm && i<myn; i++ )
					c.methods.setElementAt( rc.methods.get(i), i );
				c.num_methods = rc.num_methods;
				classes.put( ROOTCLASS_ID, c );
				return;
			}
		}
		classes.put( c.id, c );
	}
	public JPMethod findMethod( long id ) {
		return (JPMethod) methods.get(id );
	}
	/**
	 * The long id is boxed to a Long key, matching how the tables are filled.
	 */
	public JPClass findClass( long id ) {
		return (JPClass) classes.get(id );
	}
}
