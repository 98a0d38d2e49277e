package com.klg.dratafen;

import com.klg.dratafen.util.EnvironmentBuilder;
import com.klg.dratafen.util.OSUtilities;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * The SystemInterface presents a set of common native library functions to be used by DrataFen and DrataFen Profiler.
 * As functions have been added to the library, they have also been rolled into this convenience class.
 * 
 * @see com.klg.dratafen.util.OSUtilities
 * @see com.klg.dratafen.util.EnvironmentBuilder 
 */
public class SystemInterface
{
	/**
	 * Holds the return code of the most recent run through execute(...),
	 * ExecuteProcessThread.run() or the listener form of executeAndWait(...). It is 0 after class
	 * load and 1 when the process could not be started or the wait was interrupted.
	 */
	public static int status = 0;
	/**
	 * Cleared at the start of every executeProcess call and set only when it catches an exception.
	 * The listener therefore receives the exception of that same run, or null.
	 */
	private static Exception runException = null;
	
	public static final int SW_HIDE = 0;
	public static final int SW_SHOWNORMAL = 1;
	public static final int SW_SHOW = 5;

    private static final String DRATAFEN_ATTACH = "com.dratafen.attach.Attach";
    private static final String DRATAFEN_ATTACH_CHECK = "canAttachJVM";
    private static final String DRATAFEN_ATTACH_LIST = "listAttachTargets";
    private static final String DRATAFEN_ATTACH_TARGET = "attachTargetJVM";
 
	public native static boolean isDebug();

	public native static boolean canExecute(String aFilePath);
	
	
	static
	{
		// This must run before any native method in this class is called, including isDebug,
		// canExecute and the execute0/SetEnv0 bridges.
		JPApplication.loadLibrary(JPApplication.LIBRARY);
		status = 0;
	}

	/**
	 * A pre-defined (but OS-specific) directory for accumulating temporary files.
	 * @return the path name
	 */
	public static String getTempFileDirectory()
	{
		String tempFileDir = null;

		String varArray[] = null;
		// try to use the environment variables to create the temp dir.
		if(!OSUtilities.isUnix)
		{
			// Windows
			varArray = new String[]{"TMPDIR","TMP","TEMP"};
		}
		else
		{
			// Unix
			varArray = new String[]{"TMP","TEMP"};
		}

		// The array order is the priority: the first variable that is set wins. On Windows, TMPDIR
		// is checked before TMP and TEMP.
		for(int i=0; i<varArray.length; i++)
		{
			if( (tempFileDir = getenv(varArray[i])) != null)
			{
				// found one.
				break;
			}
		}

		// Fall back to another dir.
		if(tempFileDir == null)// none of the variables is set
		{
			if(!OSUtilities.isUnix)
			{
				tempFileDir = System.getProperty("user.dir");
			}
			else
			{
				// Unix
				boolean canDoDirTest = false;
				File dir = new File("/tmp");
				// /tmp is used only if it exists, is a directory, and is readable, writable and
				// executable (searchable). Otherwise the working directory is used.
				if(dir.exists() && dir.isDirectory())
				{
					try
					{
						canDoDirTest = dir.canRead() && dir.canWrite() && SystemInterface.canExecute(dir.getPath());
					}
					catch(SecurityException se)
					{
						// A security manager that refuses any of the checks sends this path to the
						// user.dir fallback.
						canDoDirTest = false;
					}
				}

				if(canDoDirTest)
				{
					tempFileDir = dir.getPath();
				}
				else
				{
					tempFileDir = System.getProperty("user.dir");
				}
			}
		}

		return tempFileDir;
	}

	/**
	 * Creates a temporary file for a selected directory or for a system selected directory. The temp file will not contain a
	 * shutdown hook that kills the file. See doc in File.createTempFile.
	 * @param aDirectoryName optional name of a user selected directory, otherwise this parameter is null.
	 * @param aSuffix suffix of the temporary file name; the name begins with "dratafen"
	 * @return the path name of the temporary file.
	 */
	public static String createTempFile(String aDirectoryName, String aSuffix)
	{
		try
		{
			// With a null directory, File.createTempFile uses the platform default temp directory
			// (java.io.tmpdir), not getTempFileDirectory(). A null suffix gives ".tmp".
			File tempFile = File.createTempFile("dratafen", aSuffix, aDirectoryName == null ? null : new File(aDirectoryName));
			return tempFile.getAbsolutePath();
		}
		catch (IOException e)
		{
			// Callers must handle null, which means the file could not be created.
			return null;
		}
	}

 	/**
 	 * Get the value of the specified environment variable.
 	 * @param varName the name of the environment variable.
 	 * @return the value of the variable, null if it is not defined. 
 	 */
	public static String getenv(String varName)
	{
		return System.getenv(varName);
	}
 	/**
 	 * Set the value of the specified environment variable.
 	 * @param varName the name of the environment variable.
 	 * @param varValue the value of the environment variable.
 	 */
	public static void setenv(String varName, String varValue)
	{
		// Name and value go to native code as one "name=value" string; for example, setenv("A",
		// "b") sends "A=b".
		SetEnv0(varName + '=' + varValue);
	}

	public static boolean wasSuccess()
	{
		// Only 0 counts as success. Any other value, including 1 for a failed start, counts as failure.
		return (status == 0);
	}

	public static String getFullVersion()
	{
		return GetFullVersion();
	}

	public static void execute(String workingDirectory, String[] args, boolean passThroughEnvStrings, boolean needStreamPrinter)
	{
		ExecuteProcessThread runThread = new ExecuteProcessThread(workingDirectory, args, passThroughEnvStrings, needStreamPrinter);
		// run() is called directly rather than through a Thread, so the process is started on the
		// caller's thread. This call blocks for as long as executeProcess does.
		runThread.run();
	}

	public static void execute(String workingDirectory, String[] args, boolean passThroughEnvStrings, boolean needStreamPrinter,
			ExecuteProcessThreadListener listener)
	{
		ExecuteProcessThread runThread = new ExecuteProcessThread(workingDirectory, args, passThroughEnvStrings, needStreamPrinter, listener);
		runThread.run();
	}

	public static void execute(String workingDirectory, String[] args, boolean passThroughEnvStrings, boolean waitForCall,
			boolean needStreamPrinter) {
		ExecuteProcessThread runThread = new ExecuteProcessThread(workingDirectory, args, passThroughEnvStrings, waitForCall,
				needStreamPrinter);
		runThread.run();
	}

	public static void execute(String workingDirectory, String[] args, boolean passThroughEnvStrings, boolean waitForCall,
			boolean needStreamPrinter, ExecuteProcessThreadListener listener)
	{
		ExecuteProcessThread runThread = new ExecuteProcessThread(workingDirectory, args, passThroughEnvStrings, waitForCall,
				needStreamPrinter, listener);

		runThread.run();
	}

	public static void executeAndWait(String workingDirectory, String[] args, boolean passThroughEnvStrings, boolean waitForCall,
			boolean needStreamPrinter, ExecuteProcessThreadListener listener)
	{
		// Unlike the overload below, this one records the result in status.
		status = executeProcess(workingDirectory, args, passThroughEnvStrings, waitForCall, needStreamPrinter);
		if(status != 0 && listener != null)
		{
			// only notify listener if error
			listener.handleError(status, runException);
		}
	}

	/**
	 * Runs the process on the calling thread without updating <code>status</code>.
	 */
	public static void executeAndWait(String workingDirectory, String[] args, boolean passThroughEnvStrings, boolean waitForCall,
			boolean needStreamPrinter)
	{
		executeProcess(workingDirectory, args, passThroughEnvStrings, waitForCall, needStreamPrinter);
	}

	public static Rectangle getDesktopBounds()
	{
		return GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
	}

	//*************************************
	// Process running:

	public interface ExecuteProcessThreadListener
	{
		public void handleError(int returnCode, Exception e);
	}
	
	native static int execute0(String[] stringArray, String workingDirectory, String parentProcess, int waitForMillis,
		boolean fromStartup);

    native static void SetEnv0(String nameAndValue);

    native static String GetFullVersion();

	native static String GetJava2Path();

	static int executeProcess(String workingDirectory, String[] args, boolean passThroughEnvStrings, boolean waitForCall,
			boolean needStreamPrinter)
	{
		return executeProcess(workingDirectory, args, passThroughEnvStrings, waitForCall, needStreamPrinter, null);
	}

	/**
	 * Utility method to start new processes, returns non-zero process value if there is failure.
	 * @param workingDirectory path to the working directory
	 * @param args starting arguments, args[0] is executable name
	 * @param passThroughEnvStrings if true, pass in set of special environment strings from current process
	 * @param waitForCall if true, do not return until the call finishes
	 * @param needStreamPrinter selects the storage method of the sink that consumes the process streams
	 * @param inputEnvStrings environment strings used when <code>passThroughEnvStrings</code> is false, may be null
	 * @return return value of the process.
	 */
	static int executeProcess(String workingDirectory, String[] args, boolean passThroughEnvStrings, boolean waitForCall,
		boolean needStreamPrinter, String[] inputEnvStrings)
	{
		int retVal = 0;

		runException = null;

		String environmentStrings[] = null;
		// passThroughEnvStrings takes precedence over inputEnvStrings. If both leave the array
		// null, Runtime.exec gives the child a copy of this process's environment.
		if(passThroughEnvStrings)
		{
			// get the special environment strings from current process
			environmentStrings = EnvironmentBuilder.getInstance().getParentEnvironment();
		}
		else
		if(inputEnvStrings != null)
		{
			environmentStrings = inputEnvStrings;
		}

		Runtime rt = Runtime.getRuntime();

		try
		{
			// workingDirectory must not be null. new File(null) throws NullPointerException, and
			// nothing here catches it.
			Process aProc = rt.exec(args, environmentStrings, new File(workingDirectory));

			JPStringBufferStreamSink streamConsumer = new JPStringBufferStreamSink();
			if(needStreamPrinter)
			{
				streamConsumer.setStorageMethod(JPStreamSink.PRINT_STRING);
			}
			else
			{
				streamConsumer.setStorageMethod(JPStreamSink.STORE_STRING);
			}

			// The streams are attached before waitFor. Reading them only after waiting could stall
			// a child whose output fills the pipe.
			JPStreamReader.dumpStreamToSink(streamConsumer, new InputStream[] { aProc.getErrorStream(), aProc.getInputStream() }, false);

			// When not waiting, retVal stays 0, so the caller sees success whatever the child
			// later returns.
			if(waitForCall)
			{
				retVal = aProc.waitFor();
			}
		}
		catch(IOException e)
		{
			runException = e;
			retVal = 1;
		}
		catch(InterruptedException e)
		{
			runException = e;
			retVal = 1;
		}

		return retVal;
	}

	/**
	 * Despite its name, this is only a Runnable. The constructors without waitForCall leave it
	 * false, so those runs never wait and never report an exit code.
	 */
	static class ExecuteProcessThread implements Runnable
	{
		String workingDirectory;
		String[] args = null;
		boolean passThroughEnvStrings = false;
		ExecuteProcessThreadListener listener = null;
		boolean needStreamPrinter = false;
		boolean waitForCall = false;

		ExecuteProcessThread(String workingDirectory, String[] args, boolean passThroughEnvStrings, boolean needStreamPrinter)
		{
			this.workingDirectory = workingDirectory;
			this.args = args;
			this.passThroughEnvStrings = passThroughEnvStrings;
			this.needStreamPrinter = needStreamPrinter;
		}

		ExecuteProcessThread(String workingDirectory, String[] args, boolean passThroughEnvStrings, boolean waitForCall, boolean
			needStreamPrinter)
		{
			this.workingDirectory = workingDirectory;
			this.args = args;
			this.passThroughEnvStrings = passThroughEnvStrings;
			this.waitForCall = waitForCall;
			this.needStreamPrinter = needStreamPrinter;
		}

		ExecuteProcessThread(String workingDirectory, String[] args, boolean passThroughEnvStrings, boolean waitForCall, boolean
			needStreamPrinter, ExecuteProcessThreadListener listener)
		{
			this.workingDirectory = workingDirectory;
			this.args = args;
			this.passThroughEnvStrings = passThroughEnvStrings;
			this.waitForCall = waitForCall;
			this.needStreamPrinter = needStreamPrinter;
			this.listener = listener;
		}

		ExecuteProcessThread(String workingDirectory, String[] args, boolean passThroughEnvStrings, boolean needStreamPrinter,
			ExecuteProcessThreadListener listener)
		{
			this.workingDirectory = workingDirectory;
			this.args = args;
			this.passThroughEnvStrings = passThroughEnvStrings;
			this.needStreamPrinter = needStreamPrinter;
			this.listener = listener;
		}

		public void run()
		{
			// This writes the shared static status field, so concurrent runs overwrite each
			// other's result.
			status = SystemInterface.executeProcess(workingDirectory, args, passThroughEnvStrings, waitForCall, needStreamPrinter);
			if(status != 0 && listener != null)
			{
				// only notify listener if error
				listener.handleError(status, runException);
			}
		}
	}

	public static boolean canAttachJVM()
	{
	    boolean result = false;	
	    
	    try
	    {
            Class[] argClasses = new Class[] {};    
	        Object[] argObjects = new Object[] {};
	        
            // The attach class is looked up reflectively, so this class loads even when that class
            // is absent. Any lookup, linkage or invocation failure below leaves the result false.
            Class aClass = Class.forName(DRATAFEN_ATTACH);
            // getDeclaredMethod finds only methods declared on that class itself. Invoking with a
            // null target requires the method to be static.
            Method m = aClass.getDeclaredMethod(DRATAFEN_ATTACH_CHECK, argClasses);
            
            result = ((Boolean)m.invoke(null, argObjects)).booleanValue();
	    }
        catch (ClassNotFoundException ex)
        {
        }
        catch (LinkageError e)
        {       
        }
        catch (NoSuchMethodException e)
        {       
        }
        catch (IllegalAccessException e)
        {       
        }
        catch (IllegalArgumentException e)
        {       
        }
        catch (InvocationTargetException e)
        {       
        }
        catch (SecurityException e)
        {       
        }
	    
	    return result;
	}
	
	public static Map listAttachTargets()
	{
	    Map result = null;	
	    
	    try
	    {
            Class[] argClasses = new Class[] {};    
	        Object[] argObjects = new Object[] {};
	        
            Class aClass = Class.forName(DRATAFEN_ATTACH);
            // On any caught failure, the result stays null, so callers must handle a null map.
            Method m = aClass.getDeclaredMethod(DRATAFEN_ATTACH_LIST, argClasses);
            
            result = (Map)m.invoke(null, argObjects);
	    }
        catch (ClassNotFoundException ex)
        {
        }
        catch (LinkageError e)
        {       
        }
        catch (NoSuchMethodException e)
        {       
        }
        catch (IllegalAccessException e)
        {       
        }
        catch (IllegalArgumentException e)
        {       
        }
        catch (InvocationTargetException e)
        {       
        }
        catch (SecurityException e)
        {       
        }
	    
	    return result;
	}
	
	public static boolean attachTargetJVM(String aName, File aAgentJar)
	{
	    boolean result = false;	
	    
	    try
	    {
            // Parameter types must match the declared signature exactly (String, File), or
            // NoSuchMethodException leaves the result false.
            Class[] argClasses = new Class[] 
              { 
                  Class.forName("java.lang.String"), 
                  Class.forName("java.io.File") 
              };    

	        Object[] argObjects = new Object[] 
	          { 
	              aName, 
	              aAgentJar 
	          };
	        
            Class aClass = Class.forName(DRATAFEN_ATTACH);
            Method m = aClass.getDeclaredMethod(DRATAFEN_ATTACH_TARGET, argClasses);
            
            result = ((Boolean)m.invoke(null, argObjects)).booleanValue();
	    }
        catch (ClassNotFoundException ex)
        {
        }
        catch (LinkageError e)
        {       
        }
        catch (NoSuchMethodException e)
        {       
        }
        catch (IllegalAccessException e)
        {       
        }
        catch (IllegalArgumentException e)
        {       
        }
        catch (InvocationTargetException e)
        {       
        }
        catch (SecurityException e)
        {       
        }
	    
	    return result;
	}	
}
