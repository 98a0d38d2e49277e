package com.klg.dratafen;

import com.klg.commonconsole.logging.JPLogger;
import com.klg.jclass.util.JCTypeConverter;

import java.awt.Rectangle;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * JPIniFile maintains information stored in a .ini type file.
 * 
 **/
public class JPIniFile
{
    /**
     * Result of findEntry. When the name is found, offset is the value's first character in
     * byte_array and length is its length. When only the section is found, offset is just past the
     * header line and length is 0.
     */
    protected static class Entry
    {
        int offset;
        int length;
        boolean name_found = false;
        boolean section_found = false;

        public String toString() {
            return "offset=" + offset + " length=" + length + " section_found=" + section_found +
                " name_found=" + name_found;
        }
    }

    /**
     * The whole file as one String, decoded and re-encoded with the platform default charset.
     * Every edit rebuilds it, and writeIniFile writes it back whole.
     */
    private String byte_array = null;
    private String filename;
    private boolean batched = false;

    // whether a backup copy of an .ini file has already been made
    // during this session
    private static boolean saved = false;

    /**
     * Creates the JPIniFile using the supplied byte array.
     **/
    public JPIniFile(byte[] arr)
    {
        setArray(arr);
        filename = null;
    }

    /**
     * Creates the JPIniFile using the supplied filename.
     **/
    public JPIniFile(String filename)
    {
        this.filename = filename;
        setArray(open(filename));
    }

    /**
     * setBatch - set whether we are doing several modifications at once, and should only be caching 
     * the modifications until the call to set it to false.  When batching is switched off
     * the ini file is rewritten.
     * 
     *  @param batch - set to true / false
     */
     public void setBatch (boolean batch)
     {
         // Only a change of state acts. Switching batching off writes the file once, and a
         // repeated setBatch(false) writes nothing.
         if (batched != batch)
         {
            batched = batch;
            if ( !batched)
                writeIniFile();
         }
     }
    
    /**
     * Sets the ini file byte array.
     **/
    public void setArray(byte[] arr)
    {
        // A failed read gives empty content, so lookups find nothing and the first setString
        // appends new sections.
        if (arr != null)
            byte_array = new String(arr);
        else
            byte_array = "";
    }

    /**
     * Reads the file with the supplied filename and returns its contents, or null on failure.
     */
    protected byte[] open(String filename)
    {
        FileInputStream in = null;
        try {
            in = new FileInputStream(filename);
            byte[] arr = new byte[in.available()];
            in.read(arr);

            // The flag is static, so only the first file opened in this JVM is backed up. The old
            // .bk1 is copied to .bak before .bk1 is overwritten; reversing the steps would lose
            // it. A failure of either copy is ignored.
            if (!saved) {
                saved = true;
                // back up the original .ini file to .bk1, moving any
                // previous .bk1 copy to .bak
                try {
                    // The match ignores case but keeps the base as written, e.g. "/opt/App.INI"
                    // gives "/opt/App.bk1" and "/opt/App.bak".
                    int index = filename.toLowerCase().lastIndexOf(".ini");
                    if (index < 0) {
                        index = filename.length();
                    }
                    String backupName = filename.substring(0, index) + ".bk1";
                    try {
                        FileInputStream backupIn = new FileInputStream(backupName);
                        byte[] backupBytes = new byte[backupIn.available()];
                        backupIn.read(backupBytes);
                        backupIn.close();
                        backupName = filename.substring(0, index) + ".bak";
                        FileOutputStream backupOut = new FileOutputStream(backupName);
                        backupOut.write(backupBytes);
                        backupOut.close();
                    } catch (IOException e) {
                    }

                    FileOutputStream out = new FileOutputStream(filename.substring(0, index) + ".bk1");
                    out.write(arr);
                    out.close();
                } catch (IOException e) {
                }
            }

            in.close();
            return(arr);
        } catch (IOException e) {
            Logger.getLogger(JPLogger.GENERAL.getName()).log(Level.WARNING,"failed to read INI file " + filename,e);
            return(null);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Writes the byte_array out to the filename supplied when the 
     * JPIniFile was created, unless modifications are being batched.
     */
    protected void writeIniFile()
    {
        // Files built from a byte array change only in memory; getByteArray returns the edited
        // content.
        if (filename == null) {
            // there is no filename to write anything out to
            return;
        }
        
        // While batching, writes are skipped; setBatch(false) writes all changes in one go.
        if (!batched) {
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(filename);
				out.write(byte_array.getBytes());
				out.close();
			} catch (IOException e) {
				Logger.getLogger(JPLogger.GENERAL.getName()).log(Level.WARNING,"failed to writeIniFile " + filename,e);
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
					}
				}
			}
        }
    }

    /**
     * Creates a new JPIniFile using the supplied filename.
     **/
     public static JPIniFile create(String filename)
     {
     	return(new JPIniFile(filename));
     }

    public String getString(String section, String name)
    {
        Entry entry = findEntry(section, name);
        // A missing section or name yields offset 0 and length 0, so like a blank value it returns
        // null. Trimming also drops a trailing '\r'.
        String value = byte_array.substring(entry.offset, entry.offset + entry.length).trim();
        if (value.length() == 0) {
            value = null;
        }
        return value;
    }

    public String getTabbedString(String section, String name)
    {
        Entry entry = findEntry(section, name);
        // Not trimmed, so leading or trailing tabs are kept; they mark empty tab-separated fields.
        // Only an empty value gives null.
        String value = byte_array.substring(entry.offset, entry.offset + entry.length);
        if (value.length() == 0) {
            value = null;
        }
        return value;
    }

    public void setString(String section, String name, String sval)
    {
        addEntry(section, name, sval);
        writeIniFile();
    }

    public byte[] getByteArray()
    {
    	return(byte_array.getBytes());
    }

    /**
     * A header counts only at the file start or right after '\n'; a "[S]" anywhere else is skipped
     * and the search goes on. Names match case-sensitively and only at a line start, so "foo"
     * never matches "xfoo=".
     */
    protected Entry findEntry(String section, String name)
    {
        Entry entry = new Entry();

        if (section == null || section.equals("")) {
            return entry;
        }
        String buf = new String(byte_array);

        // the section is preceded by a [ and followed by a ]
        String section_string = "[" + section + "]";

        String java_buf = buf;

        // now advance to location in .ini file to the right line
        int pos = 0;
        try {
            while (true) {
                int index = java_buf.indexOf(section_string);

                // not even the section is there. leave now.
                if (index < 0) {
                    return entry;
                }

                // make sure the section does not have a leading character i.e.
                // it needs to be the first character after the start of the file and a newline
                pos += index;
                // pos holds the match's absolute index in byte_array while java_buf shrinks past
                // each match. E.g. a 5-char header rejected at 10 leaves pos at 15, and a next
                // relative hit at 7 gives pos 22.
                java_buf = java_buf.substring(index + section_string.length());

                if (pos == 0 || byte_array.charAt(pos - 1) == '\n') {
                    break;
                }
                pos += section_string.length();
            }
        } catch (Exception e) {
        	Logger.getLogger(JPLogger.GENERAL.getName ()).log(Level.WARNING,"JPIniFile.fineEntry:"+section+" "+name+" "+pos+" "+section_string.length(),e);
        }

        int end_pos = 0;
        String entry_string = java_buf;
        end_pos = entry_string.indexOf("\n[");
        if (end_pos < 0) {
            end_pos = entry_string.length();
        }
        int body_start = Math.min(1, end_pos);
        entry_string = entry_string.substring(body_start, end_pos);

        // One past the "]" (right after it when the section has no body), which is the first line
        // of the section body when a single '\n' ends the header.
        entry.offset = pos + section_string.length() + body_start;
        entry.section_found = true;

        // just checking for the section might be all we need
        if (name == null || name.length() == 0) {
            return entry;
        }

        // find name
        int index;
        String entry_name = name + '=';
        if (entry_string.regionMatches(0, entry_name, 0, entry_name.length())) {
            index = 0;
        } else {
            index = entry_string.indexOf("\n" + entry_name);
            if (index != -1) {
                // Skip the '\n' so index points at the name itself.
                index++;
            }
        }
        if (index < 0) {
            return entry;
        }
        // First character of the value. E.g. for body "a=1\nfoo=bar" and name "foo": index is 4
        // and start_pos is 8.
        int start_pos = index + name.length() + 1;
        entry.offset += start_pos;

        String name_string;
        // An empty value still counts as found, with length 0, so setString fills it in place.
        if (start_pos < entry_string.length() && entry_string.charAt(start_pos) != '\n') {
            name_string = entry_string.substring(start_pos);
        } else {
            name_string = "";
        }

        if ((index = name_string.indexOf("\n")) > 0) {
            name_string = name_string.substring(0, index);
            entry.offset += index - name_string.length();
        }
        entry.name_found = true;

        entry.length = name_string.length();

        return(entry);
    }

    protected void addEntry(String section, String name, String value)
    {
        if (section == null || section.trim().length() == 0) {
            return;
        }
        if (null == value) {
        	value = "";
        }

        Entry entry = findEntry(section, name);
        // Only the value's characters are replaced; the rest of the line and the file are left as
        // they were.
        if (entry.section_found && entry.name_found) {
            byte_array = byte_array.substring(0, entry.offset) + value +
                byte_array.substring(entry.offset + entry.length);
        } else if (entry.section_found && !entry.name_found) {
            String rest_of_array = byte_array.substring(entry.offset);
            // the name isnt there, but the section is
            byte_array = byte_array.substring(0, entry.offset) + "\n" + name + "=" + value;
            // make sure the new name/value pair is separated from the
            // rest of the file by a newline
            if (rest_of_array.length() > 0 && rest_of_array.charAt(0) != '\n') {
                byte_array += '\n';
            }
            byte_array += rest_of_array;
        } else {
        	// A missing section is appended at the end of the file.
        	byte_array = byte_array + "\n[" + section + "]\n" + name + "=" + value + "\n";
        }
    }

    /**
     * Cuts from the start of the name to the end of the value and keeps the line's newline, so
     * "foo=bar\n" leaves "\n". Nothing is written here; the change reaches disk with the next
     * write.
     */
    public void removeEntry(String section, String name)
    {
        Entry entry = findEntry(section, name);
        if (entry.section_found && entry.name_found) {
            // drop the name, the '=' and the value
            byte_array = byte_array.substring(0, entry.offset - name.length() - 1) +
                byte_array.substring(entry.offset + entry.length);
        }
    }

    // Convenience access methods

    public String[] getStringList(String section, String name, String[] defaultValue)
    {
        String svalue = getString(section, name);
        // split drops trailing empty fields, e.g. "a,,b," gives ["a", "", "b"]. Values that
        // contain commas don't survive a round trip.
        String[] algoOption = (svalue != null ? svalue.split(",") : defaultValue);
        
        return(algoOption);
    }

    public String[] getStringListTabbed(String section, String name, String[] defaultValue)
    {
        String svalue = getTabbedString(section, name);
        String[] algoOption = (svalue != null ? svalue.split("\t") : defaultValue);
        
        return(algoOption);
    }

    public String getString(String section, String name, String defaultVal)
    {
        String val = getString(section, name);
        return(val != null ? val : defaultVal);
    }

    public int getInt(String section, String name, int defaultVal)
    {
        String sval = getString(section, name);
        // A missing or blank entry returns defaultVal without conversion.
        return(sval != null ? JCTypeConverter.toInt(sval, defaultVal) : defaultVal);
    }

    public boolean getBoolean(String section, String name, boolean defaultVal)
    {
        return(JCTypeConverter.toBoolean(getString(section, name), defaultVal));
    }

    public int[] getIntList(String section, String name, int[] defaultVal)
    {
        int[] val = JCTypeConverter.toIntList(getString(section, name), ',');
        return(val != null ? val : defaultVal);
    }

    public void setStringList(String section, String name, String[] value)
    {
        // A null or empty array leaves any stored value untouched. Null elements become empty
        // fields, e.g. {"a", null, "b"} stores "a,,b".
        if (value == null || value.length == 0)
            return;
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < value.length; i++) {
            if (value[i] != null) {
                buf.append(value[i]);
            }
            if (i < value.length - 1) {
                buf.append(',');
            }
        }

        setString(section, name, buf.toString());
    }

    public void setStringListTabbed(String section, String name, String[] value)
    {
        if (value == null || value.length == 0)
            return;
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < value.length; i++) {
            if (value[i] != null) {
                buf.append(value[i]);
            }
            if (i < value.length - 1) {
                buf.append('\t');
            }
        }

        setString(section, name, buf.toString());
    }

    public void setIntList(String section, String name, int[] value)
    {
        if (value == null || value.length == 0)
            return;
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < value.length; i++) {
            buf.append(value[i]);
            if (i < value.length - 1) {
                buf.append(',');
            }
        }

        setString(section, name, buf.toString());
    }

    /**
     * Store a Rectangle object under a section name and value name.
     **/
    public void setValue(String section, String name, Rectangle value)
    {
        if (value == null) {
            return;
        }

        StringBuffer buffer = new StringBuffer();
        // Stored as "x,y,width,height", e.g. "10,20,300,200", the same comma-separated form
        // setIntList writes.
        buffer.append(value.x).append(',').append(value.y).append(',').append(value.width).append(',').append(value.height);

        setString(section, name, buffer.toString());
    }

    /**
     * Store an int object under a section name and value name.
     **/
    public void setValue(String section, String name, int value)
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append(value);

        setString(section, name, buffer.toString());
    }
}
