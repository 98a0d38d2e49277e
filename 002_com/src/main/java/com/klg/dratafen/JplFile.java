package com.klg.dratafen;

import com.raldaro.dratafen.support.jplfile.JplFileConstants;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * An in-memory representation of the contents of a JPL file
 */

 public abstract class JplFile {


    /**
     * A JPL file is set up as a set of name/value pairs with several
     * slight twists.
     *
     * The value of a pair may actually be an array of strings.
     *
     * Unknown keys are kept in a Vector and restored to a JplFile as JVM
     * arguments.
     *
     * Arrays are assumed to always be the values of known keys.
     * Any list key with '_' <trailing digit(s)>
     * is assumed to be part of an array
     */
    private Hashtable settings;


    private String jplFileName; 


    /**
     * Creates an instance not bound to a JPL file
     */
    public JplFile() {
        // doSetup calls abstract methods from the constructor, so subclass overrides run before
        // the subclass's own fields are initialized and must not rely on them.
        doSetup();
    } 


    /**
     * Creates an instance bound to a JPL file
     */
    public JplFile(String jplFileName) {
        this.jplFileName = jplFileName;
        doSetup();
    }


    /**
     * Gets the name of this file
     */
    public String getJplFileName() {
        return jplFileName;
    } 


    /**
     * Gets the name/value pairs and other information associated with this file
     */
    public Hashtable getJplProperties() {
        return settings;
    } 


    /**
     * Loads this JPL, as with load(), but from an in-memory stream
     */
    public synchronized void load(StringReader content)
            throws IOException, JplFileFormatException {
        BufferedReader fin = new BufferedReader(content);
        try {
            readJPL(fin);
        } finally {
            fin.close();
        }
    } 


    private void doSetup() {
        settings = new Hashtable(30);
        messages = new Hashtable(10);

        // knownKeyList is static, so keys added here by any instance stay known for every JplFile
        // afterwards, including instances of other subclasses.
        String[] analysisProps = getAnalysisProperties();
        for (int i = 0; i < analysisProps.length; i++)
            knownKeyList.put(analysisProps[i], analysisProps[i]);

        String[] consoleProps = getConsoleProperties();
        for (int i = 0; i < consoleProps.length; i++)
            knownKeyList.put(consoleProps[i], consoleProps[i]);

        knownKeyList.put("-jp_trigger",
            "-jp_trigger");
        // If getFilterProperty is not overridden, the empty string becomes a known key.
        if (supportsFilters()) {
            knownKeyList.put(getFilterProperty(),
                getFilterProperty());
        }

        /* Mark the file with its JPL version and as an application
        */
        setProperty("jpl_version",
            "2.0");
        // Both keys are known, so a loaded file that contains them replaces these defaults.
        setProperty("-jp_is_application", "true");
    } 


    /**
     *  Gets the analysis type value for this type of file
     */
    protected abstract String getAnalysisTypeValue();


    /**
    * Gets the list of analysis properties for this type of file
    */
    protected abstract String[] getAnalysisProperties();


    /**
    * Gets the list of console properties for this type of file
    */
    protected abstract String[] getConsoleProperties();


    /**
    * Gets the filter property for this type of file
    */
    public String getFilterProperty() {
        return "";
    } 


    /**
    * Creates a vector  of filters appropriate for this type of file
    */
    protected abstract Vector createFilterVector(String filter);


    /**
    * Creates a vector  of triggers appropriate for this type of file
    */
    protected abstract Vector createTriggerVector(String trigger);


    /**
     * Does the application support filters?
     */
    protected boolean supportsFilters() {
        return true;
    }


    /**
     * Returns the JPLFile type
     */
    public static int getJplFileType(String fName) {
        // Result: 0 for memory or heapdump, 2 for coverage, and 1 for performance, any other
        // value, a missing key or an unreadable file.
        int ret = 1;
        Properties prop = new Properties();
        try {
            FileInputStream in = new FileInputStream(fName);
            try {
                prop.load(in);
            } finally {
                in.close();
            }
            String job = prop.getProperty("-jp_function");
            if (job == null) {
                ret = 1;
            } else if ("memory".equals(job.trim())
                    || "heapdump".equals(job.trim())) {
                ret = 0;
            } else if ("performance".equals(job.trim())) {
                ret = 1;
            } else if ("coverage".equals(job.trim())) {
                ret = 2;
            } else
                ret = 1;
        } catch (IOException e) {
            ret = 1;
        }
        return ret;
    }


    /**
     * Ask this object to load its contents from the file
     * named in the constructor.
     */
    public synchronized void load() throws IOException, JplFileFormatException {
        BufferedReader fin = new BufferedReader(
            new InputStreamReader(new FileInputStream(jplFileName), "8859_1"));
        try {
            readJPL(fin);
        } finally {
            fin.close();
        }
    } 


    /**
     * Does most of the work of loading.
     * Called from the stream fed by load() or load(StringReader)
     */
    private void readJPL(BufferedReader fin)
            throws IOException, JplFileFormatException {
        // There is one Vector per LIST_KEYS entry, filled by the numeric suffix of each key.
        Vector[] listArray = new Vector[JplFileConstants.LIST_KEYS.length];
        for (int i = 0; i < JplFileConstants.LIST_KEYS.length; i++)
            listArray[i] = new Vector();

        Vector unknownProps = new Vector();

        // Only the first line is checked for XML or launcher-settings content, and it is reported
        // as line 0.
        String line = fin.readLine();
        if (line != null && (line.startsWith("<?xml")
                || line.startsWith("//%%DrataFen.Launcher.Settings.File")))
            throw new JplFileFormatException(line, 0);

        while (line != null) {
            if (line.length() <= 0) {
                line = fin.readLine();
                continue;
            }
            char firstChar = line.charAt(0);
            // A comment is recognized only in the first column. An indented '#' line goes on to be
            // parsed as a key.
            if ((firstChar == '#') || (firstChar == '!')) {
                line = fin.readLine();
                continue;
            }

            /* Join continued lines
            */
            while (continueLine(line)) {
                String nextLine = fin.readLine();
                if (nextLine == null)
                    nextLine = "";
                String loppedLine = line.substring(0, line.length() - 1);
                int startIndex = 0;
                for (;
                           startIndex < nextLine.length()
                        && " \t\r\n\f"
                                .indexOf(nextLine.charAt(startIndex))
                                != -1;
                        startIndex++)
                    ;
                nextLine = nextLine.substring(startIndex, nextLine.length());
                line =
                    new StringBuffer()
                        .append(loppedLine)
                        .append(nextLine)
                        .toString();
            }
            int len = line.length();
            int keyStart = 0;
            for (;
                       keyStart < len
                    && " \t\r\n\f"
                            .indexOf(line.charAt(keyStart))
                            != -1;
                    keyStart++)
                ;

            if (keyStart == len) {
                /* Line with only white space
                */
                line = fin.readLine();
                continue;
            }

            int separatorIndex;
            for (separatorIndex = keyStart;
                    separatorIndex < len;
                    separatorIndex++) {
                char currentChar = line.charAt(separatorIndex);
                // A backslash makes the next character part of the key, so "a\=b" keeps '=' in the
                // key. loadConvert removes the backslash later.
                if (currentChar == '\\')
                    separatorIndex++;
                 else if ("=: \t\r\n\f".indexOf(currentChar)
                        != -1) break;
            }

            /* Skip over whitespace after key if any.
            */
            int valueIndex;
            // Separator rule: whitespace, then at most one '=' or ':', then whitespace. "k = v",
            // "k:v" and "k v" all give key "k" and value "v".
            for (valueIndex = separatorIndex;
                    valueIndex < len;
                    valueIndex++)
                if (" \t\r\n\f"
                                .indexOf(line.charAt(valueIndex))
                                == -1) break;

            /* Skip over one non whitespace key value separator if any.
            */
            if (valueIndex < len)
                if ("=:"
                                .indexOf(line.charAt(valueIndex))
                        != -1)
                    valueIndex++;

            /* Skip over white space after other separators if any
            */
            for (;
                    valueIndex < len;
                    valueIndex++)
                if (" \t\r\n\f"
                                .indexOf(line.charAt(valueIndex))
                        == -1) break;


            String key = line.substring(keyStart, separatorIndex);
            // With no separator the whole line is the key and the value is "".
            String value = (separatorIndex < len)
                ? line.substring(valueIndex, len)
                : "";

            /* Convert then store key and value
            */
            key = loadConvert(key);

            // "dratafen." keys are dropped entirely and are not kept as unknown keys.
            if (key.startsWith("dratafen." )) {
                line = fin.readLine();
                continue;
            }
            value = loadConvert(value);

            // Keys are matched by prefix, and the first LIST_KEYS entry that prefixes the key
            // wins.
            int cmatchIndex = -1;
            for (int i = 0;
                    i < JplFileConstants.LIST_KEYS.length;
                    i++)
                if (key.startsWith(JplFileConstants.LIST_KEYS[i])) {
                    cmatchIndex = i;
                    break;
                }
            if (cmatchIndex != -1) {
                // The index is the number after the last '_'. For example, a key ending "_3" is
                // stored at position 2. A suffix that is not a positive integer throws
                // NumberFormatException or ArrayIndexOutOfBoundsException.
                int index = Integer.parseInt(
                    key.substring(key.lastIndexOf('_') + 1));
                // Gaps are filled with nulls. A repeated index overwrites the earlier value.
                if (listArray[cmatchIndex].size() < index)
                    listArray[cmatchIndex].setSize(index);
                listArray[cmatchIndex].setElementAt(value, index - 1);
                line = fin.readLine();
                continue;
            }

            // An unknown key is stored as a plain string and also remembered as "key=value" for
            // jvm_args.
            if (!isKnownKey(key)) {
                unknownProps.add(key + "=" + value);
                settings.put(key, value);
                line = fin.readLine();
                continue;
            }
            // The filter value is stored as a Vector, so getProperty returns null for this key.
            if (supportsFilters() && key.equals(getFilterProperty())) {
                Vector filters = createFilterVector(value);
                settings.put(key, filters);
                line = fin.readLine();
                continue;
            }
            if (key.equals("-jp_trigger")) {
                Vector filters = createTriggerVector(value);
                settings.put(key, filters);
                line = fin.readLine();
                continue;
            }
            // Messages go to the messages table only, not to settings.
            if (key.equals("-jp_messages")) {
                readMessagesProperty(value);
                line = fin.readLine();
                continue;
            }
            settings.put(key, value);
            line = fin.readLine();
        }

        /* Make sure each list has no empty elements
        */
        for (int i = 0;
                i < JplFileConstants.LIST_KEYS.length;
                i++) {
            // Removing nulls compacts each list: entries _1 and _3 give a two-element list. j--
            // re-checks the element that shifted into slot j.
            for (int j = 0;
                    j < listArray[i].size();
                    j++)
                if (listArray[i].elementAt(j) == null) {
                    listArray[i].remove(j);
                    j--;
                }
        }

        /* Restore valid arrays
        */
        for (int i = 0;
                i < JplFileConstants.LIST_KEYS.length;
                i++) {
            // Empty lists are not stored, so getListProperty returns null for them.
            if (listArray[i].size() > 0)
                settings.put(JplFileConstants.LIST_KEYS[i], listArray[i]);
        }

        // This runs before unknown keys are appended to jvm_args, so -classpath is looked for only
        // in jvm_args list entries read from the file.
        getClasspathProperty();
        String contentType = getProperty("-jp_function");
        // When the function does not match this file type, unknown keys stay in settings as
        // strings but are not added to jvm_args, and filters and triggers are dropped.
        if (getAnalysisTypeValue().equals(contentType)) {
            /* Restore the vector of JVM args
            */
            if (unknownProps.size() > 0)
                setListProperty("jvm_args", unknownProps);
        } else if ("heapdump".equals(contentType)
                && getAnalysisTypeValue()
                .equals("memory")) {
            /* We have the heapdump function for a memory analysis type
            */
            if (unknownProps.size() > 0)
                setListProperty("jvm_args", unknownProps);
        } else {
            if (supportsFilters()) settings.remove(getFilterProperty());
            settings.remove("-jp_trigger");
        }
    } 


    /**
     * Test if the argument line is to be continued onto the next defined line
     */
    private boolean continueLine(String line) {
        int slashCount = 0;
        int index = line.length() - 1;
        // An odd count of trailing backslashes means continuation, because each pair is an escaped
        // backslash. "a\\" does not continue; "a\\\" does.
        while ((index >= 0) && (line.charAt(index--) == '\\'))
            slashCount++;
        return (slashCount % 2 == 1);
    } 


    /**
     * A list of the known keys
     */
    private static Hashtable knownKeyList = new Hashtable();


    /**
     * Is this key known?
     */
    private boolean isKnownKey(String key) {
        return knownKeyList.containsKey(key);
    } 


    static {
        knownKeyList.put("-jp_is_application",
            "-jp_is_application");
        knownKeyList.put("application",
            "application");
        knownKeyList.put("-jp_working_dir",
            "-jp_working_dir");
        knownKeyList.put("app_args",
            "app_args");
        knownKeyList.put("-jp_java",
            "-jp_java");
        knownKeyList.put("jvm_args",
            "jvm_args");
        knownKeyList.put("-jp_function",
            "-jp_function");
        knownKeyList.put("console_app_server",
            "console_app_server");
        knownKeyList.put("console_source_dir",
            "console_source_dir");
        knownKeyList.put("console_integration_id",
            "console_integration_id");
        knownKeyList.put("console_j2ee_elements",
            "console_j2ee_elements");
        knownKeyList.put("console_j2se_elements",
            "console_j2se_elements");
        knownKeyList.put("console_deploy_directory",
            "console_deploy_directory");
        knownKeyList.put("console_working_directory",
            "console_working_directory");
        knownKeyList.put("console_configuration_name",
            "console_configuration_name");
        knownKeyList.put("jpl_version",
            "jpl_version");
        knownKeyList.put("dratafen_version",
            "dratafen_version");
        knownKeyList.put("-jp_program_name",
            "-jp_program_name");
        knownKeyList.put("-jp_messages",
            "-jp_messages");
    }


    /*
     * Converts encoded &#92;uxxxx to unicode chars
     * and changes special saved chars to their original forms
     */
    private String loadConvert(String theString) {
        char aChar;
        int len = theString.length();
        StringBuffer valueBuf = new StringBuffer(len);
        int x = 0;
        while (x < len) {
            aChar = theString.charAt(x++);
            if (aChar == '\\') {
                aChar = theString.charAt(x++);
                if (aChar == 'u') {
                    // Read the xxxx
                    int value = 0;
                    for (int i = 0; i < 4; i++) {
                        aChar = theString.charAt(x++);
                        switch (aChar) {
                            case '0':
                            case '1':
                            case '2':
                            case '3':
                            case '4':
                            case '5':
                            case '6':
                            case '7':
                            case '8':
                            case '9':
                                value = (value << 4) + aChar - '0';
                                break;
                            case 'a':
                            case 'b':
                            case 'c':
                            case 'd':
                            case 'e':
                            case 'f':
                                value = (value << 4) + 10 + aChar - 'a';
                                break;
                            case 'A':
                            case 'B':
                            case 'C':
                            case 'D':
                            case 'E':
                            case 'F':
                                value = (value << 4) + 10 + aChar - 'A';
                                break;
                            default:
                                throw new IllegalArgumentException(
                                    "Malformed \\uxxxx encoding.");
                        }
                    }
                    valueBuf.append((char) value);
                } else {
                    if (aChar == 't') aChar = '\t';
                     else if (aChar == 'r') aChar = '\r';
                     else if (aChar == 'n') aChar = '\n';
                     else if (aChar == 'f') aChar = '\f';
                    valueBuf.append(aChar);
                }
            } else valueBuf.append(aChar);
        }
        return valueBuf.toString();
    }


    /************************************************************
     * -jp_messages is of the form (key:value),
     * The keys and values are comma separated 
     */
    private void readMessagesProperty(String property) {
        // Commas cannot be escaped. Only the first ':' splits an entry, so "a:b:c" maps "a" to
        // "b:c". An empty value stores key "" with "default".
        String[] temp = property.split(",");
        for (int i = 0; i < temp.length; i++) {
            int index = temp[i].indexOf(':');
            if (index == -1)
                /* A message without a value gets the default value
                */
                messages.put(temp[i], "default");
            else
                messages.put(temp[i].substring(0, index),
                    temp[i].substring(index + 1));
        }
    }
     /*************************************************************
     * End of message property methods
     */

    /**
     * A table of messages in the JPL
     */
    private Hashtable messages;


    /**
     * Gets a property
     */
    public String getProperty(String name) {
        Object obj = settings.get(name);
        // List-valued settings read as null here.
        return (obj instanceof String) ? (String) obj : null;
    }

    public boolean getBooleanProperty(String propName,
            boolean defaultValue) {
        String s = getProperty(propName);
        if (s == null) {
            return defaultValue;
        }
        // Only the exact string "true" is true; "TRUE" or "yes" give false.
        return s.equals("true");
    } 


    /**
     * Retrieves -classpath|cp if present in the JVM args.
     * Sets the classpath property, removes those arguments from the list of
     * JVM args
     */
    private void getClasspathProperty() {
        Vector argsVector = getListProperty("jvm_args");
        if ((argsVector == null) || (argsVector.size() == 0)) return;

        for (int i = 0; i < argsVector.size(); i++) {
            String arg = (String) argsVector.elementAt(i);
            // Only the first -classpath or -cp is taken. It is removed together with the element
            // after it, which becomes the classpath.
            if ((arg.equals("-classpath")
                    || arg.equals("-cp")) && i + 1 < argsVector.size()) {
                setProperty("classpath",
                    (String) argsVector.elementAt(i + 1));
                argsVector.remove(i);
                argsVector.remove(i);
                return;
            }
        }
    } 


    /**
     * Gets a list property
     */
    public Vector getListProperty(String name) {
        Object obj = settings.get(name);
        return (obj instanceof Vector) ? (Vector) obj : null;
    } 


    /**
     * Sets a property
     * If the value is null or has no length,
     * the property is left unchanged
     */
    public void setProperty(String name, String value) {
        // An empty string cannot clear a property; the old value stays.
        if ((value == null) || (value.length() == 0)) return;
        settings.put(name, value);
    } 


    /**
     * Sets a list property
     */
    public void setListProperty(String name, Vector listValue) {

        if ((listValue == null) || (listValue.size() == 0))
            return;
        // An existing list is extended, not replaced. The existing value must be a Vector or the
        // cast fails.
        if (settings.containsKey(name)) {
            ((Vector) settings.get(name)).addAll(listValue);
        } else
            settings.put(name, listValue);
    } 


    /**
     * Returns the unparsed contents of this JPLFile
     */
    public String getContent() throws IOException {
        BufferedInputStream ois = new BufferedInputStream(
            new FileInputStream(jplFileName));
        byte[] ba = new byte[ois.available()];
        ois.read(ba);
        ois.close();
        // Decodes with the platform default charset, unlike load(), which reads ISO-8859-1.
        return new String(ba);
    }


}
