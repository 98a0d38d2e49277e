package com.klg.dratafen;

import com.klg.jclass.util.swing.JCSwingTypeConverter;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.io.File;

/**
 * JPIniFileManager controls access to DrataFen configuration data.  This information is used in several
 * places in the code and the JPIniFileManager allows a central control over access to the data.
 * 
 **/
public class JPIniFileManager
{
    public static final int SUITE_INI_FILE = 0;
    public static final int SNAPSHOT_INI_FILE = 1;

    /**
     * Created on the first getInstance() call; construction reads the suite INI file.
     */
    private static JPIniFileManager instance;
    
    protected JPIniFile suiteIniFile;

    /**
     * Return an instance of the manager.
     **/
    public static synchronized JPIniFileManager getInstance()
    {
        if (instance == null) {
            instance = new JPIniFileManager();
        }
        return (instance);
    }

    /**
     * Must build the same path as initSuiteIniFile, so the check and the load refer to the same
     * file.
     */
    public static boolean iniFileExists() {
        String iniFilePath = JPApplication.getIniFileDirectory();
        if (iniFilePath == null) {
            iniFilePath = ".";
        }
        // E.g. directory "/home/u/.dratafen" gives "/home/u/.dratafen/DrataFenConsole.ini". A null
        // directory gives "./DrataFenConsole.ini" in the working directory.
        iniFilePath = iniFilePath + System.getProperty("file.separator") + "DrataFenConsole.ini";

        return new File(iniFilePath).exists();
    }

    /**
     * Constructor.
     **/
    private JPIniFileManager()
    {
        initSuiteIniFile();
    }

    /**
     * Initialize access to the suite ini file.
     **/
    public void initSuiteIniFile()
    {
        // Calling this again rereads the file into a new JPIniFile. Batched edits still held by
        // the previous instance are not written by this replacement.
        String iniFilePath = JPApplication.getIniFileDirectory();
        if (iniFilePath == null) {
            iniFilePath = ".";
        }
        iniFilePath = iniFilePath + System.getProperty("file.separator") + "DrataFenConsole.ini";
        // If no INI file was opened earlier in this JVM, this also makes the one-time .bk1/.bak
        // backup.
        suiteIniFile = JPIniFile.create(iniFilePath);
    }

    public JPIniFile getSuiteIniFile()
    {
        // Returns the shared instance, not a copy. Callers that edit it directly should lock on
        // it, as the methods below do.
        return (suiteIniFile);
    }

    /**
     * Get access to an INI file entry, given the supplied arguments.
     */
    public String getIniString(JPIniFile iniFile, String section, String name, String defaultVal)
    {
        // The default comes back when the entry is missing or its value is blank.
        String str = defaultVal;

        // Every access locks the JPIniFile itself, because an edit rebuilds its contents string in
        // several steps. One lock per file serializes that file's readers and writers.
        if (iniFile != null) {
            synchronized (iniFile) {
                str = iniFile.getString(section, name, defaultVal);
            }
        }
        return (str);
    }

    /**
     * Access our suite ini file
     */
    public String getIniString(String section, String name, String defaultVal)
    {
        String str = defaultVal;

        // Suite-file methods lock the object currently in suiteIniFile, the same lock callers of
        // getSuiteIniFile should take.
        if (suiteIniFile != null) {
            synchronized (suiteIniFile) {
                str = suiteIniFile.getString(section, name, defaultVal);
            }
        }
        return (str);
    }
    
    /**
     * Update the supplied ini file
     **/
    public void setIniValue(JPIniFile iniFile, String section, String name, String value)
    {
        if (iniFile != null) {
            synchronized (iniFile) {
                iniFile.setString(section, name, value);
            }
        }
    }

    /**
     * Update the suite ini table
     **/
    public void setIniValue(String section, String name, String value)
    {
        if (suiteIniFile != null) {
            synchronized (suiteIniFile) {
                suiteIniFile.setString(section, name, value);
            }
        }
    }
    
    /**
     * Given the supplied section and field name, get access to an int from an INI data source
     */
    public int getIniInt(JPIniFile iniFile, String section, String name, int defaultVal)
    {
        int value = defaultVal;

        if (iniFile != null) {
            synchronized (iniFile) {
                value = iniFile.getInt(section, name, defaultVal);
            }
        }

        return (value);
    }

    /**
     * Given the supplied section and field name, get access to an int from our suite INI data source
     */
    public int getIniInt(String section, String name, int defaultVal)
    {
        int value = defaultVal;

        if (suiteIniFile != null) {
            synchronized (suiteIniFile) {
                value = suiteIniFile.getInt(section, name, defaultVal);
            }
        }

        return (value);
    }

    /**
     * Update the supplied ini file
     **/
    public void setIniValue(JPIniFile iniFile, String section, String name, int value)
    {
        if (iniFile != null) {
            synchronized (iniFile) {
                // Stored as decimal text, which getIniInt reads back.
                iniFile.setValue(section, name, value);
            }
        }
    }
    
    /**
     * Update the suite ini table
     **/
    public void setIniValue(String section, String name, int value)
    {
        if (suiteIniFile != null) {
            synchronized (suiteIniFile) {
                suiteIniFile.setValue(section, name, value);
            }
        }
    }
    
    /**
     * Given the supplied section and field name, get access to a boolean from an INI data source
     */
    public boolean getIniBoolean(JPIniFile iniFile, String section, String name, boolean defaultVal)
    {
        boolean value = defaultVal;

        if (iniFile != null) {
            synchronized (iniFile) {
                value = iniFile.getBoolean(section, name, defaultVal);
            }
        }

        return (value);
    }

    /**
     * Given the supplied section and field name, get access to a boolean from our suite INI data source
     */
    public boolean getIniBoolean(String section, String name, boolean defaultVal)
    {
        boolean value = defaultVal;

        if (suiteIniFile != null) {
            synchronized (suiteIniFile) {
                value = suiteIniFile.getBoolean(section, name, defaultVal);
            }
        }

        return (value);
    }

    /**
     * Update the boolean value in the supplied INI file
     */
    public void setIniValue(JPIniFile iniFile, String section, String name, boolean value)
    {
        if (iniFile != null) {
            synchronized (iniFile) {
                // Stored as the literal text "true" or "false".
                iniFile.setString(section, name, value ? "true" : "false");
            }
        }
    }

    /**
     * Update the suite INI file value for the supplied section and field name
     */
    public void setIniValue(String section, String name, boolean value)
    {
        if (suiteIniFile != null) {
            synchronized (suiteIniFile) {
                suiteIniFile.setString(section, name, value ? "true" : "false");
            }
        }
    }

    /**
     * Access the value from the INI file associated with the supplied arguments.
     */
    public String[] getIniStringList(JPIniFile iniFile, String section, String name, String[] defaultVal)
    {
        String[] value = defaultVal;

        if (iniFile != null) {
            synchronized (iniFile) {
                value = iniFile.getStringList(section, name, defaultVal);
            }
        }

        return (value);
    }

    /**
     * Access the value in our suite INI file for the supplied section and field name
     */
    public String[] getIniStringList(String section, String name, String[] defaultVal)
    {
        String[] value = defaultVal;

        if (suiteIniFile != null) {
            synchronized (suiteIniFile) {
                value = suiteIniFile.getStringList(section, name, defaultVal);
            }
        }

        return (value);
    }

    /**
     * Update the string list value in the supplied INI file
     */
    public void setIniValue(JPIniFile iniFile, String section, String name, String[] value)
    {
        if (iniFile != null) {
            synchronized (iniFile) {
                // A null or empty array leaves the stored value unchanged. Elements are joined
                // with commas, so an element containing a comma splits apart on reading.
                iniFile.setStringList(section, name, value);
            }
        }
    }

    /**
     * Update the string list value in our suite INI file
     */
    public void setIniValue(String section, String name, String[] value)
    {
        if (suiteIniFile != null) {
            synchronized (suiteIniFile) {
                suiteIniFile.setStringList(section, name, value);
            }
        }
    }

    /**
     * Access the IntList value for the supplied section and field name
     */
    public int[] getIniIntList(JPIniFile iniFile, String section, String name, int[] defaultVal)
    {
        int[] value = defaultVal;

        if (iniFile != null) {
            synchronized (iniFile) {
                value = iniFile.getIntList(section, name, defaultVal);
            }
        }

        return (value);
    }

    /**
     * Access the IntList value for the supplied section and field name from our suite INI file
     */
    public int[] getIniIntList(String section, String name, int[] defaultVal)
    {
        int[] value = defaultVal;

        if (suiteIniFile != null) {
            synchronized (suiteIniFile) {
                value = suiteIniFile.getIntList(section, name, defaultVal);
            }
        }

        return (value);
    }

    /**
     * Update the IntList value for the supplied section and field name
     */
    public void setIniValue(JPIniFile iniFile, String section, String name, int[] value)
    {
        if (iniFile != null) {
            synchronized (iniFile) {
                iniFile.setIntList(section, name, value);
            }
        }
    }

    /**
     * Update the IntList value for the supplied section and field name in our suite INI file
     */
    public void setIniValue(String section, String name, int[] value)
    {
        if (suiteIniFile != null) {
            synchronized (suiteIniFile) {
                suiteIniFile.setIntList(section, name, value);
            }
        }
    }

    /**
     * Given the supplied ini file, section and field name, delete the associated INI file entry
     */
    public void deleteIniEntry(JPIniFile iniFile, String section, String name)
    {
        if (iniFile != null) {
            synchronized (iniFile) {
                // Only the in-memory text changes. It reaches disk with the next setIniValue on
                // this file, or when batching ends.
                iniFile.removeEntry(section, name);
            }
        }
    }

    /**
     * Delete the entry for the supplied section and field name from our suite INI file
     */
    public void deleteIniEntry(String section, String name)
    {
        if (suiteIniFile != null) {
            synchronized (suiteIniFile) {
                suiteIniFile.removeEntry(section, name);
            }
        }
    }

    /**
     * Access the tabbed suite INI file value for the supplied section and field name
     */
    public String[] getIniStringListTabbed(String section, String name, String[] defaultVal)
    {
        String[] value = defaultVal;

        if (suiteIniFile != null) {
            synchronized (suiteIniFile)  {
                // Values are not trimmed, so empty leading or trailing tab-separated fields are
                // kept.
                value = suiteIniFile.getStringListTabbed(section, name, defaultVal);
            }
        }

        return (value);
    }

    /**
     * Update a tabbed suite INI file value
     **/
    public void setIniValueTabbed(String section, String name, String[] value)
    {
        if (suiteIniFile != null) {
            synchronized (suiteIniFile) {
                // Elements are joined with tabs; read them back with getIniStringListTabbed, not
                // getIniStringList.
                suiteIniFile.setStringListTabbed(section, name, value);
            }
        }
    }

    /**
     * Store a Rectangle object under a section name and value name.
     **/
    public void setIniValue(JPIniFile iniFile, String section, String name, Rectangle value)
    {
        if (iniFile != null) {
            synchronized (iniFile) {
                // Stored as "x,y,width,height", comma-separated like an int list. A null Rectangle
                // leaves the entry unchanged.
                iniFile.setValue(section, name, value);
            }
        }
    }

    /**
     * Store a Rectangle object under a section name and value name.
     **/
    public void setIniValue(String section, String name, Rectangle value)
    {
        if (suiteIniFile != null) {
            synchronized (suiteIniFile) {
                suiteIniFile.setValue(section, name, value);
            }
        }
    }

    /**
     * Get a directory path with the supplied INI table, section name, and value name.
     */
    public String getIniDirectory(JPIniFile iniFile, String section, String name, String defaultVal)
    {
        // A plain string lookup; the path is neither checked nor created.
        return (getIniString(iniFile, section, name, defaultVal));
    }

    /**
     * Get a directory path from the suite INI file with the supplied section name and value name.
     */
    public String getIniDirectory(String section, String name, String defaultVal)
    {
        return (getIniString(section, name, defaultVal));
    }

    /**
     * Get a font object from the INI file via the supplied section name.
     **/
    public Font getIniFont(JPIniFile iniFile, String section, String name, Font defaultVal)
    {
        // convert the string to an AWT object
        return JCSwingTypeConverter.toFont(getIniString(iniFile, section, name + "Font", null), defaultVal);
    }

    /**
     * Get a font object from the INI file via the supplied section name.  Here we access our suite INI file.
     **/
    public Font getIniFont(String section, String name, Font defaultVal)
    {
        // convert the string to an AWT object
        return JCSwingTypeConverter.toFont(getIniString(section, name + "Font", null), defaultVal);
    }

    /**
     * Set an AWT font object into the INI file using the specified table, section, and value names.
     */
    public void setIniValue(JPIniFile iniFile, String section, String name, Font font)
    {
        // Stored under name + "Font", e.g. name "editor" gives key "editorFont", the key
        // getIniFont reads. Both must use the same suffix.
        setIniValue(iniFile, section, name + "Font", JCSwingTypeConverter.fromFont(font));
    }

    /**
     * Set an AWT font object into the suite INI file using the specified section and value names.
     */
    public void setIniValue(String section, String name, Font font)
    {
        setIniValue(section, name + "Font", JCSwingTypeConverter.fromFont(font));
    }

    /**
     * Get a Color object from the INI file via the supplied section name.
     **/
    public Color getIniColor(JPIniFile iniFile, String section, String name, Color defaultVal)
    {
        // convert the string to an AWT object
        return JCSwingTypeConverter.toColor(getIniString(iniFile, section, name + "Color", null), defaultVal);
    }

    /**
     * Get a Color object from the INI file via the supplied section name.  This will access our suite
     * INI file.
     **/
    public Color getIniColor(String section, String name, Color defaultVal)
    {
        // convert the string to an AWT object
        return JCSwingTypeConverter.toColor(getIniString(section, name + "Color", null), defaultVal);
    }

    /**
     * Set an AWT Color object into the INI file of choice using the specified table, section, and value names.
     */
    public void setIniValue(JPIniFile iniFile, String section, String name, Color color)
    {
        // Stored under name + "Color", e.g. "editorColor", the key getIniColor reads.
        setIniValue(iniFile, section, name + "Color", JCSwingTypeConverter.fromColor(color));
    }

    /**
     * Set an AWT Color object into the suite INI file using the specified section and value names.
     */
    public void setIniValue(String section, String name, Color color)
    {
        setIniValue(section, name + "Color", JCSwingTypeConverter.fromColor(color));
    }
    
    /**
     * set the manager in or out of batch mode on the master DrataFenConsole.ini file
     * @param batch - true to batch, false to end batch
     */
    public void setIniBatch(boolean batch)
    {
        // Batching covers only the suite file; other JPIniFile instances need their own setBatch
        // calls. While batching, each suite setIniValue only changes memory until
        // setIniBatch(false).
        if (suiteIniFile != null) {
            synchronized (suiteIniFile) {
                suiteIniFile.setBatch(batch);
            }
        }       
    }
    
}
