/*
 * Base class for every message, holding the numeric type code plus constants that name engine
 * kinds and message codes. Outgoing messages are framed by sendData, which writes the start marker
 * as an int, then the type as a short, then calls writeRest. Subclasses override writeRest to
 * write a short body length and then their payload; the default writes a zero length with no
 * payload. Incoming subclasses instead decode their fields from a stream in their constructors and
 * pass their code to the type constructor.
 */
package com.klg.dratafen.messages;

import com.klg.commonconsole.connection.JPDataOutputStream;

import java.io.IOException;

public class JPMessage
{
	// engine types
	public static final int HEAPDUMP = 0;
	public static final int PROFILE = 1;
	public static final int COVERAGE = 2;
	public static final int THREADS = 3;
	public static final int NOVALUE = -1;
	
	// use case calls
	public static final int START_USE_CASE_REPLY = 85;
	public static final int FINISH_USE_CASE_REPLY = 87;
	public static final int THRESHOLD_ASSERT_MSG = 900;
	public static final int DEADLOCK_MSG = 1000;
	public static final int DEADLOCK_THREAD_CAUSE_MSG = 1001;
	public static final int DEADLOCK_THREAD_AFFECTED_MSG = 1002;
	public static final int DEADLOCK_THREAD_TRACE_MSG = 1003;
	public static final int DEADLOCK_TRACE_FRAME_MSG = 1004;
	public static final int DEADLOCK_TRACE_FRAME_WITH_LINE_MSG = 1005;
	public static final int DEADLOCK_THREAD_NO_TRACE_MSG = 1006;
	public static final int DEADLOCK_END_DEADLOCK_MSG = 1007;
	public static final int DEADLOCK_END_TRACE_MSG = 1008;

	/**
	 * This four-byte marker is written before every outgoing message. The MESSAGE_START_ constants
	 * hold its bytes from most to least significant, each masked to 0..255.
	 */
	public static final int MESSAGE_START_NUMBER = 0x76BA45D3;
	public static final short MESSAGE_START_1 = (short)(MESSAGE_START_NUMBER >>> 24);
	public static final short MESSAGE_START_2 = (short)((MESSAGE_START_NUMBER >> 16) & 255);
	public static final short MESSAGE_START_3 = (short)((MESSAGE_START_NUMBER >> 8) & 255);
	public static final short MESSAGE_START_4 = (short)(MESSAGE_START_NUMBER & 255);	
		
	public static final int ENGINE_DISCONNECT = 256;
	public static final int CONSOLE_DISCONNECT = 257;
	public static final int CONSOLE_CONNECT = 258;
	public static final int SNAPSHOT_AVAILABLE = 260;
	public static final int SNAPSHOT_DOWNLOAD_REQ = 261;
	public static final int SNAPSHOT_DATA = 262;
	public static final int SNAPSHOT_RECEIVED = 263;
	public static final int SNAPSHOT_CANCEL = 264;

	public static final int PROGRAM_INFO = 300;
	public static final int USE_CASE_STATE = 301;

	public static final int START_USE_CASE = 304;
	public static final int FINISH_USE_CASE = 305;
	public static final int TAKE_SNAPSHOT = 306;
	public static final int CLEAR_DATA = 307;
	public static final int PROGRAM_ABORT = 308;
	public static final int FORMATTED_DATA = 309;
	public static final int BASIC_RUNTIME_METRICS = 310;
	public static final int GC_START = 311;
	public static final int REQUEST_GC = 312;
	
	public static final int MD_STATE = 400;	
	public static final int CLASS_INFO = 401;
	public static final int METHOD_INFO = 402;
	public static final int MD_DUMP_STATUS = 403;
	public static final int MD_FULL_INSTANCES = 404;
	public static final int MD_INSTANCE_DATA = 405;
	public static final int MD_GM_FILTER = 406;
	public static final int MD_GM_SORT = 407;
	public static final int MD_GM_DATA = 408;
	
	public static final int COV_STATE = 600;
	public static final int COV_CLASS_INFO = 601;
	public static final int COV_METHOD_INFO = 602;
	public static final int COV_HIT_DATA = 603;
	
	/**
	 * Set by the constructors; the no-argument constructor leaves it at NOVALUE.
	 */
	public int type = NOVALUE;

	public JPMessage()
	{
		this(NOVALUE);
	}

	public JPMessage(int type)
	{
		this.type = type;
	}
	
	public int getType()
	{
		return type;
	}
	
	/*
	 * default body: a zero length and no payload
	 */
	public void writeRest(JPDataOutputStream stream) throws IOException
	{
		stream.writeShort(0);
	}

	/**
	 * Marker, type and body must go out in this order, since that is the frame layout. Every code
	 * defined here is at most 1008, so each fits the short written for type.
	 */
	public void sendData(JPDataOutputStream stream) throws IOException
	{
		stream.writeInt(MESSAGE_START_NUMBER);
		stream.writeShort(type);
		writeRest(stream);
	}

}
