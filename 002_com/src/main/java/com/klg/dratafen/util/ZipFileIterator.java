/*
 * Yields the entries of an open zip file that pass a filter, staying one step ahead. Between
 * calls, nextEntry holds the next accepted entry or null, and hasNext refills it after each next.
 * Entry data is read separately through getEntryStream.
 */
package com.klg.dratafen.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class ZipFileIterator
	implements Iterator
{
	private ZipFile zipFile;
	private ZipEntryFilter filter;
	private Enumeration entries;
	private ZipEntry nextEntry;

	public ZipFileIterator(String zipfilepath, ZipEntryFilter filter)
		throws IOException
	{
		// The file is opened read-only here.
		this(new ZipFile(new File(zipfilepath), ZipFile.OPEN_READ), filter);
	}

	public ZipFileIterator(ZipFile zipfile, ZipEntryFilter filter)
	{
		nextEntry = null;
		zipFile = zipfile;
		this.filter = filter;
		entries = zipfile.entries();
		hasNext();
	}

	public boolean hasNext()
	{
		while(nextEntry == null && entries.hasMoreElements())
		{
			nextEntry = (ZipEntry)entries.nextElement();
			if(!filter.accept(nextEntry))
				nextEntry = null;
		}

		return nextEntry != null;
	}

	public Object next()
	{
		ZipEntry current = nextEntry;
		nextEntry = null;
		hasNext();
		// Once the entries run out, this returns null rather than throwing NoSuchElementException.
		return current;
	}

	public void remove()
	{
		throw new UnsupportedOperationException();
	}

	public InputStream getEntryStream(ZipEntry entry)
		throws IOException, ZipException
	{
		return zipFile.getInputStream(entry);
	}
}
