/*
 * Walks a directory tree breadth-first and yields the files that pass the filter, one directory at
 * a time. changeDir loads one directory's matching files into files and appends all of its
 * subdirectories to the subDir queue. hasNext takes directories off the front of that queue until
 * it finds one with a matching file. next calls hasNext right after taking a file, so between
 * calls the iterator sits on a non-empty list or at the end.
 */
package com.klg.dratafen.util;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DirFileIterator
	implements Iterator
{
	private FileFilter filter;
	private List files;
	private List subDir;
	private Iterator iterDir;
	private File lastFile;

	public DirFileIterator(String dirpath, FileFilter filter)
		throws FileNotFoundException
	{
		this(new File(dirpath), filter);
		this.filter = filter;
	}

	public DirFileIterator(File dir, FileFilter filter)
		throws FileNotFoundException
	{
		if(!dir.isDirectory())
			throw new FileNotFoundException();
		this.filter = filter;
		this.files = new ArrayList();
		this.subDir = new ArrayList();
		changeDir(dir);
		// Moves iterDir to the first directory that has a matching file, passing over empty ones.
		hasNext();
	}

	public boolean hasNext()
	{
		while(!iterDir.hasNext())
		{
			if(subDir.isEmpty())
				return false;
			else
				changeDir((File)subDir.remove(0));
		}
		return iterDir.hasNext();
	}

	public Object next()
	{
		lastFile = (File)iterDir.next();
		hasNext();
		return lastFile;
	}

	public void remove()
	{
		// This changes the disk, not the iteration: the file last returned by next is deleted.
		lastFile.delete();
	}

	private void changeDir(File dir)
	{
		files.clear();

		File fs[] = dir.listFiles(filter);
		int i = 0;
		if(fs != null)
			for(int stop = fs.length; i < stop; i++)
				files.add(fs[i]);

		iterDir = files.iterator();
		// Subdirectories are queued whether or not the filter accepts them, so every level of the
		// tree is reached.
		fs = dir.listFiles(new DirFilter());
		i = 0;
		if(fs != null)
			for(int stop = fs.length; i < stop; i++)
				subDir.add(fs[i]);

	}

	static class DirFilter
		implements FileFilter
	{
		public boolean accept(File file)
		{
			return file.isDirectory();
		}
	}

}
