package com.klg.dratafen.integration;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/** This is a thread the reads and buffers characters from the input stream of an external process. The output is
    accessable via getOutput(). */
class ProcInStream extends Thread {
    InputStream is;
    StringBuffer sbuf;

    ProcInStream( InputStream is )
    {
	this.is = is;
	this.sbuf = new StringBuffer();
	// Daemon, so a reader blocked on a silent process does not keep the JVM alive.
	this.setDaemon( true );
    }

    public void run()
    {
	try {
	    InputStreamReader isr = new InputStreamReader( is );
	    BufferedReader br = new BufferedReader( isr );

	    char buf[] = new char[512];
	    int len = 0;

	    // The interrupt flag is checked only between reads; a blocked read waits for data or end
	    // of stream.
	    while ( !isInterrupted() ) {
		len = br.read( buf, 0, buf.length );
		if ( len == -1 )
		    break;
		sbuf.append( buf, 0, len );
	    }
	}
	catch ( IOException e ) { e.printStackTrace(); }

    }

    /**
     * May be called while reading is still going on; it then returns what has arrived so far.
     */
    public String getOutput()
    {
	return sbuf.toString();
    }

}
