/*
 * Yields the filtered entries of a zip input stream in order; an entry's data can only be read
 * from the shared stream while that entry is current. next moves the looked-ahead entry into
 * currentEntry. hasNext clears currentEntry and reads forward to the next accepted entry, so an
 * entry's stream must be read before the next call to hasNext.
 */
package com.klg.dratafen.util;

import com.klg.commonconsole.logging.JPLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipStreamIterator
	implements Iterator
{
	private ZipInputStream stream;
	private ZipEntryFilter filter;
	private ZipEntry nextEntry;
	private ZipEntry currentEntry;

	public ZipStreamIterator(ZipInputStream stream, ZipEntryFilter filter)
		throws IOException
	{
		nextEntry = null;
		currentEntry = null;
		this.stream = stream;
		this.filter = filter;
		hasNext();
	}

	public boolean hasNext()
	{
		try
		{
			currentEntry = null;
			while(nextEntry == null)
			{
				nextEntry = stream.getNextEntry();
				if(nextEntry == null)
					break;
				if(!filter.accept(nextEntry))
				{
					// Rejected entries are closed so that the stream skips over their data.
					stream.closeEntry();
					nextEntry = null;
				}
			}
			return nextEntry != null;
		}
		catch(IOException ex)
		{
			// A read error is logged and reported to the caller, not treated as the end of the entries.
			Logger.getLogger(JPLogger.GENERAL.getName()).log(Level.WARNING, "failed to getNext ZipEntry", ex); //$NON-NLS-1$
			throw new UncheckedIOException("failed to getNext ZipEntry", ex); //$NON-NLS-1$
		}
	}

	public Object next()
	{
		if(nextEntry == null && !hasNext())
		{
			throw new NoSuchElementException();
		}
		else
		{
			currentEntry = nextEntry;
			nextEntry = null;
			return currentEntry;
		}
	}

	public void remove()
	{
		throw new UnsupportedOperationException();
	}

	public InputStream getEntryStream(ZipEntry entry)
	{
		// The returned stream is the shared zip stream, positioned in the current entry's data.
		// The comparison is by identity, so only the exact object returned by next qualifies.
		if(entry == currentEntry && entry != null)
			return stream;
		else
			throw new NoSuchElementException();
	}
}
