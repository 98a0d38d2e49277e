package com.klg.dratafen;

import com.klg.commonconsole.logging.JPLogger;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A class that spews data from an InputStream to a JPStreamSink.
 * This is intended to run in its own thread.
 */

public class JPStreamReader implements Runnable {
    private JPStreamSink _sink;
    private InputStream  _stream;
    private int          _streamIndex;

    /**
     * Takes a bunch of input streams, and writes them somewhere.
     * Each stream is read in its own thread, and optionally waited on,
     * devoutly, hoping that the input streams are closed eventually.
     * @param sink      the JPStreamSink to which the streams are dumped
     * @param streams   the streams to dump
     * @param wantWait  true if the function should block until the streams
     *                  have been exhausted, false otherwise
     */
    
    public static void dumpStreamToSink(JPStreamSink sink, InputStream streams[],
					boolean wantWait)
	throws InterruptedException
    {
	// A null array throws NullPointerException; an empty one starts no threads and returns at
	// once.
	int      nStreams = streams.length;
	Thread[] threads  = new Thread[nStreams];
	
	for (int i = 0; i < nStreams; i++)
	    threads[i] = new Thread(new JPStreamReader(sink, streams[i], i));

	// Each thread gets its array position as stream index, so the sink can tell the streams apart.
	for (int i = 0; i < nStreams; i++)
	    threads[i].start();

	// Joins in array order; an interrupt throws InterruptedException and leaves the remaining
	// threads running.
	if (wantWait)
	    for (int i = 0; i < nStreams; i++)
		threads[i].join();
    }


    /**
     * Private constructor, this has to be called from a public static
     * method that can manage the thread containing this class
     */
    private JPStreamReader(JPStreamSink sink, InputStream stream, int streamIndex) {
	_sink        = sink;
	_streamIndex = streamIndex;
	_stream      = stream;
    }

    /**
     * run is the method that slurps from the input stream and puts
     * it to the sink
     */
    public void run() {
	try {
	    Thread thread = Thread.currentThread();

	    // An unknown storage method reads nothing and the thread ends.
	    switch (_sink.getStorageMethod()) {
	    case JPStreamSink.STORE_CHARACTER:
		int c;
		thread.setPriority(Thread.MAX_PRIORITY);
		while ((c = _stream.read()) != -1)
		    _sink.store((char)c, _streamIndex);
		break;
		
	    case JPStreamSink.STORE_CHARACTER_ARRAY: {
		thread.setPriority(Thread.MAX_PRIORITY);
		// Decodes with the platform default charset; buf is reused, and only its first length
		// entries are valid on each call.
		InputStreamReader r     = new InputStreamReader(_stream);
		char              buf[] = new char[1024];
		int               length;
		
		while ((length = r.read(buf, 0, 1024)) != -1)
		    _sink.store(buf, length, _streamIndex);
		break;
	    }
	    
	    case JPStreamSink.STORE_STRING: {
		thread.setPriority(Thread.MAX_PRIORITY);
		BufferedReader r = new BufferedReader(new InputStreamReader(_stream));
		String         s;

		while ((s = r.readLine()) != null)
		    _sink.store(s + "\n", _streamIndex);
		break;
	    }

	    case JPStreamSink.PRINT_STRING: {
		thread.setPriority(Thread.MAX_PRIORITY);
		BufferedReader r = new BufferedReader(new InputStreamReader(_stream));
		String         s;

		while ((s = r.readLine()) != null)
		    System.out.println(s);
		break;
	    }
	    
	    }
	}
	catch (Throwable t) {
	    Logger.getLogger(JPLogger.GENERAL.getName()).log(Level.WARNING, "failed to read stream " + _streamIndex, t);
	}
    }
}
