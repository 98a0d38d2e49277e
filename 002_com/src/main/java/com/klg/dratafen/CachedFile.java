/*
 * Keeps a single static cache entry that pairs a name and a snapshot with a file and, optionally,
 * its lines. getCached returns the file only when the name matches and the snapshot is the same
 * object. setCached replaces the entry and drops any stored lines, and setCachedLines then stores
 * a copy of the vector's elements for later ranged reads through getCachedLines.
 */
package com.klg.dratafen;

import com.klg.commonconsole.logging.JPLogger;

import java.io.File;
import java.util.Vector;
import java.util.logging.Logger;

public class CachedFile
{
    private static final Logger COV_REPORT_LOG = Logger.getLogger(JPLogger.COV_REPORT.getName());
    Object[]  lines;
    String    name;
    File      file;
    Snapshot  snapshot;

    public static class MyVector extends Vector
    {
       /**
        * Builds a vector holding count elements of a, starting at index start, by filling the
        * inherited backing array directly.
        */
       MyVector(Object[] a, int start, int count) {
          super(count);
          if(count < 0) count = 0;
          if(start > a.length) start = a.length;
          if(start+count > a.length) count = a.length;
          elementData = new Object[count];
          elementCount = count;
          for(int ii=0; ii < count; ++ii)
          {
             elementData[ii] = a[start+ii];
          }
       }
    }


    public CachedFile(String name, File file, Snapshot snapshot)
    {
        this.name = name;
        this.file = file;
        this.snapshot = snapshot;
        this.lines = null;
    }

    public void setLines(Object[] ll)
    {
        lines = ll;
    }

    public String getName() { return name; }
    public File getFile() { return file; }
    public Snapshot getSnapshot() { return snapshot; }

    /**
     * Returns null when no lines are stored or when the range runs past the end; count 0 means
     * from start to the last line, so 100 lines with start 40 give 60 elements.
     */
    public Vector getLines(int start, int count)
    {
        if(lines == null) return null;

        if(start+count > lines.length)
        {
           COV_REPORT_LOG.info(new StringBuffer().append(name)
                                                 .append(" only has ")
                                                 .append(lines.length)
                                                 .append(" lines, asked for ")
                                                 .append((start+count)).toString());
            return null;
        }

        if(count==0) count = lines.length-start;

        return new MyVector(lines, start, count);
    }

    private static CachedFile cache;

    public static File getCached(String name, Snapshot snapshot)
    {
        if(cache == null) return null;

        // The snapshot is compared by identity, so an equal but distinct snapshot object misses
        // the cache.
        if(cache.getName().equals(name) && cache.getSnapshot() == snapshot)
            return cache.getFile();

        return null;
    }

    public static void setCached(String name, File file, Snapshot snapshot)
    {
        cache = new CachedFile(name, file, snapshot);
    }

    public static boolean setCachedLines(Vector v)
    {
        if(cache == null) return false;

        Object[] a = new Object[v.size()];
        v.copyInto(a);
        cache.setLines(a);
        return true;
    }

    public static Vector getCachedLines(int firstLine, int lastLine)
    {
        if(cache == null) return null;
        // A reversed or empty range is logged and rejected before reaching getLines. lastLine is
        // exclusive, and 0 means up to the end.
        if(lastLine != 0 && lastLine <= firstLine) { 
           COV_REPORT_LOG.info((cache.getName()+" End"
                           + " line must be greater than start line or 0"));
            return null; 
        }
        // Converts the end line into a count: firstLine 10 and lastLine 25 request 15 lines
        // starting at index 10.
        return cache.getLines(firstLine, lastLine == 0 ? 0 : lastLine - firstLine);
    }
}
