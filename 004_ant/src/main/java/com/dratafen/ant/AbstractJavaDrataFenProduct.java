package com.dratafen.ant;

import com.dratafen.ant.types.Integration;
import com.dratafen.ant.types.DrataFenBoolean;
import com.dratafen.ant.types.jprobeproduct.ConsolePort;

import java.io.File;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.Execute;
import org.apache.tools.ant.taskdefs.Java;
import org.apache.tools.ant.taskdefs.LogStreamHandler;
import org.apache.tools.ant.types.Commandline;

/**
 * This abstract class is extended by DrataFen products that support J2EE or java
 * attributes.
 */
public abstract class AbstractJavaDrataFenProduct extends Java
{
	// if exportjpl attribute not specified and the integration tag is used
	// a temporary jpl file will be created in this directory
    private static final File JPL_FILE_DIR = new File(System.getProperty("user.home"),
            ".dratafen/ant");

    // the execution of the java (jplauncher) task simply passes all the
    // arguments as is to jplauncher, so any filepaths need
    // to be absolute

    // the following attributes are passed down to jplauncher
    private String _exitPrompt = null;
    /**
     * Whether an option is passed to jplauncher depends on whether its field is non-null.
     */
    private File _home = null; // the value of home is not passed to jplauncher
    private File _jvm = null;
    private File _exportJPL = null;
    private File _input = null;
    private String _outputfile = null;
    private String _quiet = null;
    private File _snapshotdir = null;
    private ConsolePort _consolePort = null;
    private String _warn = null;
    private java.util.Vector _jprobeargs = new Vector();

    // java integration
    private Integration _integration = null;
    /**
     * Set only by execute, and only when integration is used without exportjpl. getArguments
     * depends on this.
     */
    private File _tempJPL = null;

    /**
     * Sets the the <code>exitprompt</code> attribute of the product.
     */
    public void setExitPrompt(String exitPrompt)
    {
        _exitPrompt = exitPrompt;
    }

    /**
     * Sets the home directory for the product executables.
     * 
     * <pre>
     * The attribute is optional. If not specfied, the executables from the bin directory that is found 
     * in the path will be used.
     * </pre>
     * 
     */
    public void setHome(File value)
    {
        _home = value;
    }

    /**
     * Sets the jvm for jplauncher.
     */
    public void setJvm(File java)
    {
        _jvm = java;

    }

    /**
     * Sets the name of the JPL file to export
     */
    public void setExportJPL(File exportJPL)
    {
        _exportJPL = exportJPL;

    }

    /**
     * Sets the template JPL file to import
     */
    public void setInput(File input)
    {
        _input = input;
    }

    /**
     * Sets the name of the snapshot file to create
     */
    public void setOutputfile(String output)
    {
        _outputfile = output;
    }

    /**
     * Sets quiet mode
     */
    public void setQuiet(DrataFenBoolean quiet)
    {
        _quiet = quiet.getValue();
    }

    /**
     * Sets the directory to store the snapshot file
     */
    public void setSnapshotdir(File snapshotDir)
    {
        _snapshotdir = snapshotDir;
    }

    /**
     * Sets the console port attribute
     */
    public ConsolePort createConsolePort()
    {
        if (_consolePort == null)
        {
            _consolePort = new ConsolePort();
        }

        return _consolePort;
    }

    /**
     * Sets the warn attribute
     */
    public void setWarn(String warn)
    {
        _warn = warn;
    }

    /**
     * Used to allow any unspecified jplauncher parameters to be passed
     */
    public void addJprobeargs(Commandline.Argument arg)
    {
        _jprobeargs.add(arg);
    }

    /**
     * Specifies that the java task launch supports a J2EE session.
     */
    public Integration createIntegration()
    {
        // A single Integration instance is shared by all nested integration elements.
        if (_integration == null)
        {
            _integration = new Integration();
        }
        return _integration;
    }

    protected void validate() throws BuildException
    {
        if (_home == null)
        {
            log(
                    "DrataFen bin directory needs to be in system PATH.\nMake sure to add it in path.",
                    Project.MSG_INFO);
        }
        else if (!_home.isDirectory())
        {
            throw new BuildException(
                    "Invalid home directory. Must point to DrataFen home directory.");
        }

  
        // These are warnings only. In integration mode, jpasrun gets only the integration
        // arguments and the JPL, not the java task's own settings.
        if (_integration != null)
        {
            log(
                    "*** WARNING ***  The use of the <integration> tag indicates this is a J2EE session.",
                    Project.MSG_WARN);
            log(
                    "*** WARNING ***  The information supplied in the <java> attributes and nested elements will be ignored, with the exception of the jvm attribute",
                    Project.MSG_WARN);
        }
    }

    protected String getDrataFenTaskName()
    {
        return "DrataFen jplauncher";
    }

    /**
     * If integration is used call jplauncher to create the JPL then call
     * jpasrun.
     */
    public void execute() throws BuildException
    {
        try
        {

            validate();

            // if java integration is use create a temp jplfile if not
            // specified
            if (_integration != null && _exportJPL == null)
            {
                try
                {
                    if (!JPL_FILE_DIR.exists())
                    {
                        // mkdirs also creates any missing parent directories.
                        JPL_FILE_DIR.mkdirs();
                    }
                    _tempJPL = new File(JPL_FILE_DIR, "tmpJPL.jpl");
                    // If the file already exists, it is left in place and the same name is reused.
                    _tempJPL.createNewFile();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    throw new BuildException("Build temp jpl failed: " + e);
                }
            }

            // jplauncher stands in for the JVM, which is only used when the task forks.
            super.setFork(true);

            String jplauncherExecutable = null;
            if (_home != null)
            {
                jplauncherExecutable = new File(_home, getExecutable()).getAbsolutePath();
            }
            else
            {
                jplauncherExecutable = getExecutableName();
            }

            int exitValue;
            if (_integration != null)
            {

                // This run only writes the JPL, since getArguments adds -jp_export_jpl. It must
                // finish first, and a nonzero exit throws before jpasrun starts.
                executeUsingCommandline("DrataFen jplauncher", jplauncherExecutable, getArguments(),
                        null);

                // jpasrun receives the JPL path through the DRATAFEN_JPL environment variable,
                // choosing the exported file if one was named and the temp file otherwise.
                executeUsingCommandline("DrataFen jpasrun", _home != null ? new File(new File(_home,
                        "bin"), "jpasrun").getAbsolutePath() : "jpasrun", _integration.getArgs(), new String[]
                { "DRATAFEN_JPL="
                        + (_exportJPL == null ? _tempJPL.getAbsolutePath() : _exportJPL
                                .getAbsolutePath()) });

            }
            else
            {

                // build arguments
                setArguments();

                // execute jplauncher
                super.setJvm(jplauncherExecutable);
                // The exit code is checked here because a nonzero value from executeJava would
                // otherwise pass silently.
                exitValue = executeJava();
                if (exitValue != 0)
                {
                    throw new BuildException(getTaskName() + " failed: exitvalue=" + exitValue);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Exceptions from either branch are rewrapped with the task name. The original trace
            // goes to stderr.
            throw new BuildException(getTaskName() + " failed: " + e);
        }
    }

    /**
     * Retrieves the name of the executable used to run this ant task excluding
     * the path
     */
    protected String getExecutable()
    {
        return "//bin//jplauncher";
    }

    /**
     * Retrieves the name of the executable used to run this ant task
     */
    protected String getExecutableName()
    {
        return "jplauncher";
    }

    /**
     * This method is used to specify any arguments that are specific to the
     * product being executed, not jplauncher.
     */
    protected abstract String[] getProductArgs();

    /**
     * Loops through the arguments creating an argumentelement for each value.
     */
    protected void setArguments()
    {
        Commandline.Argument arg = null;
        String[] args = getArguments();

        if (args != null)
        {
            for (int i = 0; i < args.length; i++)
            {
                arg = super.createJvmarg();
                arg.setValue(args[i]);
            }
        }
    }

    /**
     * Retrieves the arguments for the jplauncher executable genrated through Ant
     */
    protected String[] getArguments()
    {
        Vector v = new Vector();

        // jplauncher arguments
        if (_exitPrompt != null)
        {
            v.addElement("-jp_exit_prompt=" + _exitPrompt);
        }

        if (_input != null)
        {
            v.addElement("-jp_input=" + _input.getAbsolutePath());
        }

        if (_jvm != null)
        {
            v.addElement("-jp_java=" + _jvm.getAbsolutePath());
        }

        if (_outputfile != null)
        {
            v.addElement("-jp_output_file=" + _outputfile);
        }

        if (_quiet != null)
        {
            v.addElement("-jp_quiet=" + _quiet);
        }

        if (_snapshotdir != null)
        {
            v.addElement("-jp_snapshot_dir=" + _snapshotdir.getAbsolutePath());
        }

        if (_consolePort != null)
        {
            v.addElement("-jp_console_port=" + _consolePort.toString());
        }

        if (_warn != null)
        {
            v.addElement("-jp_warn=" + _warn);
        }

        // product arguments

        String[] productArgs = getProductArgs();
        if (productArgs != null)
        {
            for (int i = 0; i < productArgs.length; i++)
            {
                v.addElement(productArgs[i]);
            }
        }

        // dratafen arguments
        if (_jprobeargs.size() > 0)
        {
            for (int i = 0; i < _jprobeargs.size(); i++)
            {
                String[] parts = ((Commandline.Argument) _jprobeargs.get(i)).getParts();
                for (int j = 0; j < parts.length; j++)
                {
                    v.addElement(parts[j]);
                }
            }
        }

        // Export is always the final argument.
        if (_exportJPL != null)
        {
            // added as the last item
            v.addElement("-jp_export_jpl=" + _exportJPL.getAbsolutePath());
        }
        else if (_integration != null)
        {
            // if java integration is being used and export jpl isn't specified
            // export the jpl to a temp directory

            v.addElement("-jp_export_jpl=" + _tempJPL.getAbsolutePath());
        }

        String args[] = new String[v.size()];
        v.copyInto(args);
        return args;
    }

    /**
     * Runs the executable with arguments
     */
    public void executeUsingCommandline(String taskname, String executable, String[] args,
            String[] envVars) throws BuildException
    {
        Execute exec = null;
        try
        {
            Commandline cmdl = new Commandline();
            cmdl.setExecutable(executable);
            if (args != null)
            {
                cmdl.addArguments(args);
            }
            log(cmdl.toString(), Project.MSG_INFO);

            // Child stdout is logged at info level and stderr at warn level.
            LogStreamHandler handler = new LogStreamHandler(this, Project.MSG_INFO,
                    Project.MSG_WARN);

            exec = new Execute(handler);

            if (envVars != null)
            {
                exec.setEnvironment(envVars);
            }
            exec.setCommandline(cmdl.getCommandline());
            // Blocks until the process ends and returns its exit code.
            int exitValue = exec.execute();
            if (exitValue != 0)
            {
                throw new BuildException(taskname + " failed: exitvalue=" + exitValue);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // This also catches the exit-code BuildException above, so its message ends up nested,
            // as in "X failed: ... X failed: exitvalue=1".
            throw new BuildException(taskname + " failed: " + e);
        }
    }

}
