/*
 * Builds a message's display text by looking up its code in the resources and filling in
 * parameters with MessageFormat. The parameters are either given by the caller or read as typed
 * values from a JPDataInputStream. The severity, parameters and formattedMsg fields come from
 * FormattedMsg.
 */
package com.klg.dratafen;

import com.klg.commonconsole.connection.JPDataInputStream;
import com.klg.dratafen.messages.FormattedMsg;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Date;

public class FormattedMsgJDK15 extends FormattedMsg
{

    public FormattedMsgJDK15(JPDataInputStream inData) throws IOException
    {
        super(inData);
    }

    public FormattedMsgJDK15(final JPDataInputStream inData, final byte severity, final String msg) throws IOException
    {
    	super(inData, severity, msg);
    }

	public FormattedMsgJDK15( byte severity, String msgCode, Object [] parameters )
	{
	    this.severity = severity ;

		String temp = JPResourceManager.getInstance().getString(msgCode) ;
		// When the code has no resource text, the code itself is used, and it is still formatted
		// if parameters are given.
		if (temp == null) {
			temp = msgCode;
		}
		if ( parameters != null && parameters.length > 0 ) {
			temp = MessageFormat.format( temp, parameters );
		}
		formattedMsg = temp ;
	}

	public FormattedMsgJDK15( byte severity, String msgCode )
	{
		super(severity, msgCode);
	}

	public void readParameters(JPDataInputStream in, String msgString) throws IOException
	{
	    String translation = JPResourceManager.getInstance().getString(msgString);
	    boolean formatMsg = true;
	    
	    // Untranslated messages are kept as received, without MessageFormat, unlike in the local
	    // constructor.
	    if (translation == null) {
	        translation = msgString;
	        formatMsg = false;
	    }

	    byte numToRead = in.readByte(); 
		// The short must still be read so the stream is positioned at the first parameter.
		in.readUnsignedShort(); // total byte count, not used
		if (numToRead == 0) {
		    formattedMsg = translation;
		    return;
		}
		parameters = new Object[numToRead];
		for ( int i = 0; i < numToRead; i++ ) {
			// Read in adaptively.
			byte namedType = in.readByte();
			switch ( namedType ) {
			case STRING_TYPE:
				parameters[i] = in.readString();		
				break ;

			case INT_TYPE:
				parameters[i] = in.readInt();
				break ;

			case LONG_TYPE:
				parameters[i] = in.readLong();
				break ;

			case DATETIME_TYPE:
				long ns = in.readLong();
				// The stream sends nanoseconds; dividing by one million gives milliseconds, so
				// 1,500,000,000 becomes 1500 ms.
				long ms = ns / 1000000;
				parameters[i] = new Date(ms);
				break ;

			default:
				break ;
			}
		}
		
		if (formatMsg) {
    		translation = MessageFormat.format(translation, parameters);
		}
		formattedMsg = translation;
	}
}
