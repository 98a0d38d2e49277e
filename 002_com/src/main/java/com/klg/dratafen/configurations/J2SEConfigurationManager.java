package com.klg.dratafen.configurations;

import com.klg.dratafen.FormattedMsgJDK15;
import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPIniFileManager;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.DrataFen;
import com.klg.dratafen.JplFile;
import com.klg.dratafen.SystemInterface;
import com.klg.dratafen.SystemMessageList;
import com.klg.dratafen.configurations.ui.GetJVMDialog;
import com.klg.dratafen.util.OSUtilities;
import com.klg.dratafen.wizard.Utils;
import com.raldaro.dratafen.support.jplfile.JplFileConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Manages J2SEConfigurations.
 *
 */
public class J2SEConfigurationManager extends AbstractConfigurationManager {

    private static J2SEConfigurationManager instance;

    public static J2SEConfigurationManager getInstance() {
        // the first time we have no configuration manager; create one!
        if (instance == null) {
            // The instance is created on the first call, and creating it reads the configuration
            // file.
            instance = new J2SEConfigurationManager();
        }

        return instance;
    }

    /**
     * Constructor that initializes the singleton instance, reads the configurations, and activates
     * the default configuration.
     */
    private J2SEConfigurationManager() {
        // set the 'configurationFilename'
	String configDir = JPApplication.appl.getConfigDirectory();
        // The path separator is chosen by the OS flag, so the file name is built to match the
        // platform.
        if (OSUtilities.isUnix) {
            configurationFilename = configDir + "/" + "J2SEConfigurations.properties";
        } else {
            configurationFilename = configDir + "\\" +  "J2SEConfigurations.properties";
        }


        // read the file
        readConfigurations();
    }

    /**
     * Reads J2SEConfiguration's from a file, and then activates the default active configuration.
     */
    protected void readConfigurations() {
        super.readConfigurations();

        FileInputStream inputStream = null;
        int index = 0;
        try {
            inputStream = new FileInputStream(new File(configurationFilename));

            // read the configuration file... all configurations are in one file, and the keys
            // of each configuration are prefixed with 'Configuration.<index>'.
            Properties props = new Properties();
            props.load(inputStream);


            String name, mainClass, workingDir, jvm;
            Vector classArguments, classpath, jvmOptions, j2seElements;

            // Entries are numbered from 0, and reading stops at the first index with no Name key.
            // A gap hides every later entry: with keys for 0, 1 and 3, only 0 and 1 are read.
            while (true) {
                // get the name of the configuration
                StringBuffer buffer = new StringBuffer("Configuration.");
                buffer.append(index);
                // start marks the end of "Configuration.<index>". Each setLength(start) below cuts
                // the buffer back to that prefix before the next suffix is appended.
                int start = buffer.length();
                buffer.append(".Name");
                name = props.getProperty(buffer.toString());

                // if name is null then we do not have any more configurations
                if (name == null) {
                    // activate the default configuration
                    String activeConfiguration = JPIniFileManager.getInstance().getIniString("Configurations",
                            "ActiveJ2SEConfiguration", null);
                    // This is the only place this method resolves the active configuration. A
                    // missing file or a load error skips it.
                    initActiveConfigurationIndex(activeConfiguration);

                    // done with reading the configurations
                    break;
                }

                // get the main class; if it is null then we continue
                // with the next configuration.
                buffer.setLength(start);
                buffer.append(".MainClass");
                mainClass = props.getProperty(buffer.toString());
                // An entry without MainClass or JVM is dropped, but the index still advances.
                // Since commitConfigurations numbers by list position, the next save renumbers the
                // remaining entries without gaps.
                if (mainClass == null) {
                    index++;
                    continue;
                }

                // get the working directory
                buffer.setLength(start);
                buffer.append(".WorkingDir");
                // WorkingDir is optional. When it is absent the configuration holds "", the same
                // default that createConfiguration(JplFile) uses.
                workingDir = props.getProperty(buffer.toString(), "");

                // get the jvm
                buffer.setLength(start);
                buffer.append(".JVM");
                jvm = props.getProperty(buffer.toString());
                if (jvm == null) {
                    index++;
                    continue;
                }

                // get the classargs
                buffer.setLength(start);
                buffer.append(".ClassArg_");
                int listStart = buffer.length();
                classArguments = new Vector();
                int classArgIndex = 0;
                buffer.append(classArgIndex);
                String classArg = props.getProperty(buffer.toString());
                // Each list is read from suffix 0 upward and stops at the first missing suffix.
                // For example, Configuration.2.ClassArg_0 and ClassArg_1 are read, but ClassArg_3
                // is ignored if ClassArg_2 is absent.
                while (classArg != null) {
                    classArguments.add(classArg);

                    buffer.setLength(listStart);
                    classArgIndex++;
                    buffer.append(classArgIndex);
                    classArg = props.getProperty(buffer.toString());
                }

                // get the classpath
                buffer.setLength(start);
                buffer.append(".Classpath_");
                listStart = buffer.length();
                classpath = new Vector();
                int classpathIndex = 0;
                buffer.append(classpathIndex);
                String classpathString = props.getProperty(buffer.toString());
                while (classpathString != null) {
                    classpath.add(classpathString);

                    buffer.setLength(listStart);
                    classpathIndex++;
                    buffer.append(classpathIndex);
                    classpathString = props.getProperty(buffer.toString());
                }

                // get the jvm options
                buffer.setLength(start);
                buffer.append(".JVMOption_");
                listStart = buffer.length();
                jvmOptions = new Vector();
                int jvmOptionIndex = 0;
                buffer.append(jvmOptionIndex);
                String jvmOption = props.getProperty(buffer.toString());
                while (jvmOption != null) {
                    jvmOptions.add(jvmOption);

                    buffer.setLength(listStart);
                    jvmOptionIndex++;
                    buffer.append(jvmOptionIndex);
                    jvmOption = props.getProperty(buffer.toString());
                }

                // get the j2se elements
                buffer.setLength(start);
                buffer.append(".J2SEElement_");
                listStart = buffer.length();
                j2seElements = new Vector();
                int j2seElementIndex = 0;
                buffer.append(j2seElementIndex);
                String j2seElement = props.getProperty(buffer.toString());
                while (j2seElement != null) {
                    j2seElements.add(j2seElement);

                    buffer.setLength(listStart);
                    j2seElementIndex++;
                    buffer.append(j2seElementIndex);
                    j2seElement = props.getProperty(buffer.toString());
                }

                // create a configuration
                configurations.add(new J2SEConfiguration(name, mainClass, workingDir, jvm, classArguments, classpath,
                        jvmOptions, j2seElements));

                // get the next configuration
                index++;
            }
        } catch (FileNotFoundException exno) {
            // file does not exist; nothing to do
        } catch (IOException exio) {
            // Only load can throw here, and it runs before any entry is added. The list therefore
            // keeps just what super.readConfigurations left.
            StringBuffer message = new StringBuffer(JPResourceManager.getInstance().getString("J2SEConfigurationFileReadError"));
            message.append(": ");
            message.append(exio.getLocalizedMessage());
            message.append("\n");
            SystemMessageList.getInstance().addToMessageList(new FormattedMsgJDK15((byte) 2, message.toString()));
        }
        finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            }
            catch (IOException exio) { }
        }
    }

    /**
     * Writes out the J2SEConfigurations to a file, and saves the active configuration.
     */
    public void commitConfigurations() {
        FileOutputStream outputStream = null;
        try {
            // open the output stream and write the configurations to disk
            outputStream = new FileOutputStream(new File(configurationFilename));
            // Opening the stream truncates the file, so every commit rewrites all configurations
            // from the current list.
            Properties props = new Properties();
            for (int i = 0; i < configurations.size(); i++) {
                // get the working buffer
                StringBuffer buffer = new StringBuffer(30);

                // get the configuration to save
                J2SEConfiguration configuration = (J2SEConfiguration) configurations.get(i);

                // save the name
                buffer.append("Configuration.");
                buffer.append(i);
                int start = buffer.length();
                buffer.append(".Name");
                // Properties rejects null values, so the name, main class, working directory and
                // JVM must all be non-null. Every list element below must be a String, or the cast
                // throws.
                props.setProperty(buffer.toString(), configuration.getName());

                // save the main class
                buffer.setLength(start);
                buffer.append(".MainClass");
                props.setProperty(buffer.toString(), configuration.getMainClass());

                // save the working directory
                buffer.setLength(start);
                buffer.append(".WorkingDir");
                props.setProperty(buffer.toString(), configuration.getWorkingDir());

                // save the JVM
                buffer.setLength(start);
                buffer.append(".JVM");
                props.setProperty(buffer.toString(), configuration.getJVM());

                // save the classargs
                buffer.setLength(start);
                buffer.append(".ClassArg_");
                int listStart = buffer.length();
                Vector values = configuration.getClassArguments();
                for (int j = 0; j < values.size(); j++) {
                    String ordinalArgument = (String) values.elementAt(j);
                    // Keys are numbered by position j from 0 with no gaps, which is the form
                    // readConfigurations expects.
                    buffer.append(j);
                    props.setProperty(buffer.toString(), ordinalArgument);
                    buffer.setLength(listStart);
                }

                // save the classpath
                buffer.setLength(start);
                buffer.append(".Classpath_");
                listStart = buffer.length();
                values = configuration.getClasspath();
                for (int j = 0; j < values.size(); j++) {
                    String ordinalClasspathEntry = (String) values.elementAt(j);
                    buffer.append(j);
                    props.setProperty(buffer.toString(), ordinalClasspathEntry);
                    buffer.setLength(listStart);
                }

                // save the jvm options
                buffer.setLength(start);
                buffer.append(".JVMOption_");
                listStart = buffer.length();
                values = configuration.getJVMOptions();
                for (int j = 0; j < values.size(); j++) {
                    String option = (String) values.elementAt(j);
                    buffer.append(j);
                    props.setProperty(buffer.toString(), option);
                    buffer.setLength(listStart);
                }

                // save the j2se elements
                buffer.setLength(start);
                buffer.append(".J2SEElement_");
                listStart = buffer.length();
                values = configuration.getJ2SEElements();
                for (int j = 0; j < values.size(); j++) {
                    String option = (String) values.get(j);
                    buffer.append(j);
                    props.setProperty(buffer.toString(), option);
                    buffer.setLength(listStart);
                }
            }
            props.store(outputStream, null);

            // record the active configuration
            String activeConfigurationName = "";
            // The active configuration is recorded by name, not by index, and "" is recorded when
            // none is active. The next read resolves this name through
            // initActiveConfigurationIndex.
            if (configurations.size() > 0 && activeConfigurationIndex != -1) {
                J2SEConfiguration configuration = (J2SEConfiguration) configurations.get(activeConfigurationIndex);
                activeConfigurationName = configuration.getName();
            }
            // This runs only after store succeeds, so a write error leaves the recorded active
            // name unchanged.
            JPIniFileManager.getInstance().setIniValue("Configurations", "ActiveJ2SEConfiguration", activeConfigurationName);
        } catch (FileNotFoundException exno) {
            StringBuffer message = new StringBuffer(JPResourceManager.getInstance().getString("J2SEConfigurationFileWriteError"));
            message.append(": ");
            message.append(exno.getLocalizedMessage());
            message.append("\n");
            SystemMessageList.getInstance().addToMessageList(new FormattedMsgJDK15((byte) 2, message.toString()));
        }
        catch (IOException exio) {
            StringBuffer message = new StringBuffer(JPResourceManager.getInstance().getString("J2SEConfigurationFileWriteError"));
            message.append(": ");
            message.append(exio.getLocalizedMessage());
            message.append("\n");
            SystemMessageList.getInstance().addToMessageList(new FormattedMsgJDK15((byte) 2, message.toString()));
        }
        finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException exio) { }
        }
    }

    /**
     * Returns the active J2SEConfiguration; if there is no active configuration then this method
     * returns a default configuration.
     */
    public AbstractConfiguration getActiveConfiguration() {
        // The returned default is new and is never added to the list, so changes made to it are
        // not committed.
        if (activeConfigurationIndex == -1) {
            return new J2SEConfiguration();
        }

        return (J2SEConfiguration) configurations.get(activeConfigurationIndex);
    }

    /*
       Sets properties according to the active configuration in the passed in file.
       These properties include:

       -jp_java     full path of the java runtime
       classpath    the classpath of the program
       -jp_program_name the name of the main class of the application
       console_working_directory    the working directory for the application
       app_args   the arguments for the application main method
       console_j2se_elements    list of elements to enable (";" delimited)
     */
    public void saveActiveConfigurationToJPL(JplFile jplFile) {
        jplFile.setProperty("-jp_is_application", "true");

        // This requires an active configuration, because get throws when activeConfigurationIndex
        // is -1.
        J2SEConfiguration configuration = (J2SEConfiguration) configurations.get(activeConfigurationIndex);
        // The main class is written both as "application" and as "-jp_program_name".
        // createConfiguration(JplFile) reads it back only from "application".
        jplFile.setProperty("application", configuration.getMainClass());
        jplFile.setProperty("console_working_directory", configuration.getWorkingDir());
        jplFile.setListProperty("app_args", configuration.getClassArguments());
        // The classpath is joined with PATH_DELIMITER, the same delimiter
        // createConfiguration(JplFile) splits on. The elements are joined with ";", so an element
        // containing ";" comes back split.
        jplFile.setProperty("classpath", Utils.createOneString(configuration.getClasspath(), JplFileConstants.PATH_DELIMITER));
        jplFile.setProperty("console_j2se_elements", Utils.createOneString(configuration.getJ2SEElements(), ";"));
        jplFile.setProperty("-jp_java", configuration.getJVM());
        jplFile.setListProperty("jvm_args", configuration.getJVMOptions());
        jplFile.setProperty("-jp_program_name", configuration.getMainClass());
        jplFile.setProperty("console_configuration_name", configuration.getName());
    }

    /**
     * Places the active gui configuration settings into the passed hash table.
     */
    public void saveActiveConfigurationToProperties(Hashtable hashtable) {
        // Hashtable rejects null values, so every field stored below must be non-null.
        hashtable.put("-jp_is_application", "true");
        // This requires an active configuration, for the same reason as
        // saveActiveConfigurationToJPL.
        J2SEConfiguration configuration = (J2SEConfiguration) configurations.get(activeConfigurationIndex);
        hashtable.put("application", configuration.getMainClass());
        hashtable.put("console_working_directory", configuration.getWorkingDir());
        // app_args and jvm_args are stored as the configuration's own Vector objects rather than
        // joined strings.
        hashtable.put("app_args", configuration.getClassArguments());
        hashtable.put("classpath", Utils.createOneString(configuration.getClasspath(), JplFileConstants.PATH_DELIMITER));
        hashtable.put("console_j2se_elements", Utils.createOneString(configuration.getJ2SEElements(), ";"));
        hashtable.put("-jp_java", configuration.getJVM());
        hashtable.put("jvm_args", configuration.getJVMOptions());
        hashtable.put("-jp_program_name", configuration.getMainClass());
        hashtable.put("console_configuration_name", configuration.getName());
    }

    /**
     * Copies all the values from configuration2 to configuration1.
     */
    protected void replaceConfigurationValues(AbstractConfiguration configuration1, AbstractConfiguration configuration2) {
        J2SEConfiguration actualConfiguration1 = (J2SEConfiguration) configuration1;
        J2SEConfiguration actualConfiguration2 = (J2SEConfiguration) configuration2;
        actualConfiguration1.setMainClass(actualConfiguration2.getMainClass());
        actualConfiguration1.setWorkingDir(actualConfiguration2.getWorkingDir());
        actualConfiguration1.setJVM(actualConfiguration2.getJVM());
        actualConfiguration1.setClassArguments(actualConfiguration2.getClassArguments());
        actualConfiguration1.setClasspath(actualConfiguration2.getClasspath());
        actualConfiguration1.setJVMOptions(actualConfiguration2.getJVMOptions());
        actualConfiguration1.setJ2SEElements(actualConfiguration2.getJ2SEElements());
    }

    /**
     * Creates a new configuration with the passed name, and copies all attributes from the configuration
     * object.
     */
    protected AbstractConfiguration createConfiguration(String name, AbstractConfiguration configuration) {
        J2SEConfiguration actualConfiguration1 = (J2SEConfiguration) configuration;
        // The new configuration holds the same Vector objects as the source configuration.
        return new J2SEConfiguration(name, actualConfiguration1.getMainClass(),
                actualConfiguration1.getWorkingDir(), actualConfiguration1.getJVM(),
                actualConfiguration1.getClassArguments(), actualConfiguration1.getClasspath(),
                actualConfiguration1.getJVMOptions(), actualConfiguration1.getJ2SEElements());
    }

    /**
     * Retrieves information from the JPLFile that defines how a J2SEConfiguration should
     * be set up.  If the JPLFile could not be parsed then this method returns null.
     */
    protected AbstractConfiguration createConfiguration(JplFile jplFile) {
        // verify that the file describes an application
        String isApplication = jplFile.getProperty("-jp_is_application");
        if (isApplication != null) {
            // Whitespace is trimmed only for this check. Any other value, including a missing one,
            // is rejected with an error dialog.
            isApplication = isApplication.trim();
        }

        if (!"true".equals(isApplication)) {
            JOptionPane.showMessageDialog(DrataFen.app.getTopFrame(),
                    JPResourceManager.getInstance().getString("J2SEWrongApplicationType"),
                    JPResourceManager.getInstance().getString("WrongApplicationTypeTitle"),
                    JOptionPane.ERROR_MESSAGE);
            return null;
        }

        // if the application defined by the jpl is null or empty then we abort
        // instantiation.
        String userDefinedMainClass = jplFile.getProperty("application");
        // A missing or empty main class returns null without any message.
        if (userDefinedMainClass == null || userDefinedMainClass.length() == 0) {
            return null;
        }

        // check that 'jpl file' java run-time exists
        String jdkexepath = jplFile.getProperty("-jp_java");

        // if the java runtime is not specified in the file then
        // we should query the JVM -- if it's null then abort
        // the creation of the configuration.
        if (jdkexepath == null || jdkexepath.length() == 0) {
            GetJVMDialog dialog = new GetJVMDialog();
            dialog.setVisible(true);
            if (dialog.gotValidJVM()) {
                jdkexepath = dialog.getJVM();
                // The chosen JVM is also written back into jplFile, so later reads of "-jp_java"
                // see it.
                jplFile.setProperty("-jp_java", jdkexepath);
            } else {
                return null;
            }
        }

        // if the executable exists but cannot be executed then abort
        // configuration.
        if (new File(jdkexepath).exists() && !SystemInterface.canExecute(jdkexepath)) {
            return null;
        }

        // the classpath must be defined or the configuration cannot be created.
        String classpath = jplFile.getProperty("classpath");
        // Only a missing classpath is rejected. An empty one is accepted.
        if (classpath == null) {
            return null;
        }

        // classpath
        ArrayList array = Utils.tokenize(classpath, JplFileConstants.PATH_DELIMITER);
        Vector classpathVector = new Vector(array);

        // jvm options
        Vector jvmOptions = jplFile.getListProperty("jvm_args");
        if (jvmOptions == null) {
            jvmOptions = new Vector();
        }

        // working directory
        String workingDirectory = jplFile.getProperty("console_working_directory");
        // "console_working_directory" takes precedence over "-jp_working_dir", and "" is used when
        // both are absent.
        if (workingDirectory == null) {
            workingDirectory = jplFile.getProperty("-jp_working_dir");
        }

        if (workingDirectory == null) {
            workingDirectory = "";
        }

        // application arguments
        Vector applicationArgumentsVector = jplFile.getListProperty("app_args");
        if (applicationArgumentsVector == null) {
            applicationArgumentsVector = new Vector();
        }

        // j2se elements
        array = Utils.tokenize(jplFile.getProperty("console_j2se_elements"), ";");
        Vector j2seElementsVector = new Vector(array);

        // create the new J2SEConfiguration
        J2SEConfiguration newConfiguration =
                new J2SEConfiguration("", userDefinedMainClass, workingDirectory, jdkexepath,
                                        applicationArgumentsVector, classpathVector, jvmOptions, j2seElementsVector);

        return newConfiguration;
    }

    /**
     * Sets the passed configuration's name to a unique name derived from the name of the main class.
     * The name of the main class is shortened: if there is a package in the main class's name, then
     * just the class is displayed.
     */
    protected void setUniqueConfigurationName(AbstractConfiguration configuration) {
        J2SEConfiguration actualConfiguration = (J2SEConfiguration) configuration;
        String newName = actualConfiguration.getMainClass();

        // For example, "pkg.sub.Main" becomes "Main", and a name without a dot is used whole.
        // Uniqueness is applied to the shortened name.
        int index = newName.lastIndexOf('.');
        if (index != -1) {
            newName = newName.substring(index+1);
        }

        actualConfiguration.setName(ensureUniqueness(newName));
    }
}
