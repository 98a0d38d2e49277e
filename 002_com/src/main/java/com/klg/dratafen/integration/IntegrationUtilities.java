package com.klg.dratafen.integration;

import com.klg.commonconsole.logging.JPLogger;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.Run;
import com.klg.dratafen.SystemInterface;
import com.klg.dratafen.util.OSUtilities;
import com.obnero.integration.IntegrationException;
import com.obnero.integration.Management;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 *
 * The utility class for IntegrationEngine.
 *
 */
public class IntegrationUtilities
{

	/**
	 * Any value other than "false" enables restoring the environment from system properties.
	 */
	private static final String LAX_PROPERTY = "dratafen.lax";
	private static final String ENVIRONMENT_PREFIX = "lax.nl.env.";
	private static final String ENVIRONMENT_PREFIX_EXACT = "lax.nl.env.exact_case.";

	static public final String J2EE_TEMP_DIRECTORY = "J2EE";

	public static final Logger LOG = Logger.getLogger(JPLogger.INTEGRATION.getName());

	/**
	 * Logs a message with a specified log level.
	 * If the current log level is above this level the message will not be logged.
	 *
	 * @param level	 the log value
	 * @param msg	  the message to log
	 */
	public static void log(Level level, String msg)
	{
		LOG.log(level, msg);
	}

	/**
	 * Set the log level.
	 * @param level		a <code>Level </code> value
	 */
	public static void setLogLevel(Level level)
	{
		LOG.setLevel(level);
	}

	/**
	 * Gets the J2EE directory under the local home directory, creating it if needed.
	 * @exception	IntegrationException	if the directory cannot be created or accessed.
	 * @return	the full path to the J2EE directory.
	 */
	public static String getJ2EEUserDirectory() throws IntegrationException
	{
		LOG.finest("Entering IntegrationUtilities.getDrataFenUserDirectory()");
		File jpHomeDirectory = Management.getInstance().getLocalHome();

		// Check to ensure that we can create the J2EE directory under the local home directory
		if (jpHomeDirectory == null)
		{
			LOG.log(Level.SEVERE, "ERROR: could not create or access $HOME/.dratafen/J2EE directory");
			throw new IntegrationException("JPIEJProbeUserDir");
		}

		File j2eePluginDirectory = new File(jpHomeDirectory, J2EE_TEMP_DIRECTORY);
		if (!j2eePluginDirectory.exists())
		{


			if (!j2eePluginDirectory.mkdirs())
			{
				LOG.log(Level.SEVERE, "ERROR: could not create or access $HOME/.dratafen/J2EE directory");
				throw new IntegrationException("JPIEJProbeUserDir");
			}
		}
		// This logs the local home directory, not the J2EE directory that is returned.
		LOG.info("DrataFen User Directory :"+ jpHomeDirectory.getAbsolutePath());
		LOG.finest("Leaving IntegrationUtilities.getDrataFenUserDirectory()");
		return j2eePluginDirectory.getAbsolutePath();
	}

	/**
	 * Logs the arguments and working directory of a command to be executed.
	 * @param workingDir working directory
	 * @param command arguments for the operation
	 */

	public static void logExecuteArguments(String workingDir, String[] command)
	{
		LOG.finest("Entering IntegrationUtilities.logExecuteArguments()");
		// Exceptions are swallowed so that logging never fails the caller.
		try
		{
			LOG.info("Arguments for execute statement are:");
			if (command != null)
			{
				for (int i = 0; i < command.length; i++)
				{
					LOG.info(i + " :" + command[i]);
				}
			}
			else
			{
				LOG.info("---NO COMMAND ARGUMENT PROVIDED");
			}
			LOG.info("Working Directory for execute statement is:");
			if (workingDir != null)
			{
				LOG.info(workingDir);
			}
			else
			{
				LOG.info("---NO WORKING DIRECTORY PROVIDED");
			}
		}
		catch (Exception e)
		{
			LOG.fine(e.getMessage());
		}
		LOG.finest("Leaving IntegrationUtilities.logExecuteArguments()");
	}

	/**
	 * Logs a command and its arguments.
	 * @param command arguments for the operation
	 */

	public static void logCommandAndArguments(ArrayList command)
	{
		LOG.finest("Entering IntegrationUtilities.logCommandAndArguments()");
		try
		{
			LOG.fine("Command statement and arguments are:");
			if (command != null)
			{
				for (int i = 0; i < command.size(); i++)
				{
					LOG.fine(i + " :" + (String)command.get(i));
				}
			}
			else
			{
				LOG.fine("---NO COMMAND AND ARGUMENTS SPEFICIED");
			}
		}
		catch (Exception e)
		{
			LOG.fine(e.getMessage());
		}
		LOG.finest("Leaving IntegrationUtilities.logCommandAndArguments()");
	}

	/**
	 * Copies the source file to the destination.
	 * @param source	The source file.
	 * @param dest 		The destination file.
	 * @exception	IOException		If there is any exception while copying the file.
	 */
	static public void copy(File source, File dest) throws IOException
	{

		InputStream input = null;
		OutputStream output = null;
		try
		{
			input = new BufferedInputStream(new FileInputStream(source));
			// FileOutputStream creates dest or truncates an existing one.
			output = new BufferedOutputStream(new FileOutputStream(dest));
			byte[] buf = new byte[1024];
			int bytesRead;
			while ((bytesRead = input.read(buf)) != -1)
			{
				output.write(buf, 0, bytesRead);
			}
			output.flush();
		}

		// Be sure to close streams even on error
		finally
		{
			try
			{
				if (input != null)
				{
					input.close();
				}
				if (output != null)
				{
					output.close();
				}
			}
			catch (IOException ioe)
			{
				//nothing to even trace.  we do our best.
			}
		}
	}

	/**
	 * Copies the source file to the destination if the source file is not an empty file.
	 * @param source	The source file.
	 * @param dest 		The destination file.
	 * @exception	IOException		If there is any exception while copying the file.
	 */
	static public void copyIfNotEmpty(File source, File dest) throws IOException
	{

		InputStream input = null;
		OutputStream output = null;
		try
		{
			FileInputStream iStream = new FileInputStream(source);
			input = new BufferedInputStream(iStream);
			//Check to see if the file being copied is not an empty file.
			if (iStream.available() > 0)
			{
				output = new BufferedOutputStream(new FileOutputStream(dest));
				byte[] buf = new byte[1024];
				int bytesRead;
				while ((bytesRead = input.read(buf)) != -1)
				{
					output.write(buf, 0, bytesRead);
				}
			}
		}
		// Be sure to close streams even on error
		finally
		{
			try
			{
				if (input != null)
				{
					input.close();
				}
				if (output != null)
				{
					output.close();
				}
			}
			catch (IOException ioe)
			{
				//nothing to even trace.  we do our best.
			}
		}
	}

	/**
	 * Deletes a node from the tree.
	 * @param dir File object pointing to node in the tree to be deleted.
	 */
	static public void deleteTree(File dir)
	{
		// A plain file, or a path that does not exist, is deleted directly. The result of delete
		// is ignored, so failures pass silently.
		if (!dir.isDirectory())
		{
			dir.delete();
			return;
		}
		File[] files = dir.listFiles();
		// listFiles returns null if the directory cannot be read
		if (files != null)
		{
			for (int i = 0; i < files.length; i++)
			{
				deleteTree(files[i]);
			}
		}
		// The directory is deleted after its children, and this fails if any child could not be
		// removed.
		dir.delete();
	}

	/**
	 * Output from the Run process.
	 */
	static public class ProcOutput
	{
		public int exitValue;
		public String stdout;
		public String stderr;
		/**
		 * Set only by setJPLauncherErrorMessage. It stays null otherwise.
		 */
		public String errorMessage;

		private ProcOutput()
		{
		}

		public ProcOutput(int retcode, String out, String err)
		{
			exitValue = retcode;
			stdout = out;
			stderr = err;
		}
	}

	/**
	 * Runs the process specified by the command in the working directory.
	 * @param commandLine String[] with command line arguments.
	 * @param workingDir File representing working directory.
	 * @param jpLauncher true if this is being executed by jplaucher.
	 * @return	A <code>ProcOutput</code>, or null if the process could not be run.
	 */
	static public ProcOutput runProcessAndWait(String[] commandLine, File workingDir, boolean jpLauncher)
	{

		Process process = null;
		ProcInStream errProcIS = null;
		ProcInStream outProcIS = null;
		Object errProcISMutex = null;
		int exitVal = 0;
		ProcOutput procOutput;

		try
		{
			LOG.finest("Entering IntegrationUtilities.runProcessAndWait()");
			// workingDir must be non-null. A null value ends in the null return below.
			logExecuteArguments(workingDir.getAbsolutePath(), commandLine);
			process = Runtime.getRuntime().exec(commandLine, null, workingDir);
			// Both output pipes are drained on their own threads, started before waitFor, so the
			// child cannot block on a full pipe.
			outProcIS = new ProcInStream(process.getInputStream());
			outProcIS.setName("pisout");
			errProcIS = new ProcInStream(process.getErrorStream());
			errProcIS.setName("piserr");
			outProcIS.start();
			errProcIS.start();
			exitVal = process.waitFor();
			// make sure the reader threads have consumed all the process output
			errProcIS.join(0);
			outProcIS.join(0);

			// Both captured streams are trimmed of leading and trailing whitespace.
			procOutput = new ProcOutput(exitVal, outProcIS.getOutput().trim(),
				errProcIS.getOutput().trim());
			LOG.info("Exit Code of process :" + exitVal);
			LOG.info("Output Stream of process :");
			LOG.info(procOutput.stdout);
			LOG.info("Error Stream of process :");
			LOG.info(procOutput.stderr);

			//If the launcher is being used.
			if (jpLauncher)
			{
				LOG.info("jplauncher process is executed.");
				//If the exit value is not return code ok we just need the error message
				if (exitVal != IntegrationUtilities.JPLauncherExitCode.RETURN_CODE_OK)
				{
					// The error message is built before stdout is cleared, because the message
					// includes stdout.
					IntegrationUtilities.setJPLauncherErrorMessage(procOutput);
					//A null output marks the failure for the caller
					procOutput.stdout = null;
				}
			}
		}
		catch (Exception e)
		{
			LOG.log(Level.SEVERE, e.getMessage(), e);
			// Any failure, including a null workingDir or an interrupt during waitFor, yields null
			// rather than an exception.
			return null;
		}
		finally
		{
			// be sure to cleanup
			if (process != null)
			{
				try
				{
					// exitValue throws IllegalThreadStateException only while the process still
					// runs, so destroy is reached only for a live process, for example after an
					// exception.
					process.exitValue();
				}
				catch (IllegalThreadStateException itse)
				{
					process.destroy();
				}
			}
			if (outProcIS != null && outProcIS.isAlive())
			{
				outProcIS.interrupt();
			}
			if (errProcIS != null && errProcIS.isAlive())
			{
				errProcIS.interrupt();
			}

			LOG.finest("Leaving IntegrationUtilities.runProcessAndWait()");
		}
		return procOutput;
	}

	/**
	 * Returns the canonical path of the child if it lies under the parent.
	 * If no child is given, the canonical path of the parent is returned.
	 *
	 * @param parent base File path for getting canonical path for files 
	 * @param child File for which canonical path needs to be determined.
	 * @return the canonical path, or null if the child is not under the parent
	 *         or the path cannot be resolved
	 */
	static public String getCanonicalPath(File parent, File child)
	{
		if (child == null)
		{
			try
			{
				return parent.getCanonicalPath();
			}
			catch (IOException ioe)
			{
				return null;
			}
		}
		else
		{
			try
			{
				String result = child.getCanonicalPath();
				// Both sides are canonical before the prefix test, so ".." is resolved first. For
				// example, "/a/b/../c" is not accepted under "/a/b".
				if (!isUnder(result, parent.getCanonicalPath()))
				{
					return null;
				}

				return result;
			}
			catch (IOException ioe)
			{
				return null;
			}
		}
	}

	/**
	 * Returns the canonical path of the child if it lies under the parent.
	 * If no child is given, the canonical path of the parent is returned.
	 *
	 * @param parent base path for getting canonical path for files
	 * @param child path for which canonical path needs to be determined.
	 * @return the canonical path, or null if the child is not under the parent
	 *         or the path cannot be resolved
	 */
	static public String getCanonicalPath(String parent, String child)
	{
		if (child == null)
		{
			try
			{
				return new File(parent).getCanonicalPath();
			}
			catch (IOException ioe)
			{
				return null;
			}
		}
		else
		{
			try
			{
				File p = new File(parent);
				// A relative child is resolved against the current directory, not against parent.
				String result = new File(child).getCanonicalPath();
				if (!isUnder(result, p.getCanonicalPath()))
				{
					return null;
				}

				return result;
			}
			catch (IOException ioe)
			{
				return null;
			}
		}
	}

	private static boolean isUnder(String path, String base)
	{
		if (path.equals(base))
		{
			return true;
		}
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.startsWith(prefix);
	}

	/**
	 * Writes the properties as a single entry into a jar file.
	 * @param props			the properties to write
	 * @param jarFile		the jar file to create
	 * @param entryName		name of the jar entry holding the properties
	 * @param withManifest	true to write a manifest into the jar
	 * @exception	IntegrationException	if the jar file cannot be written or closed.
	 */
	static public void writePropertiesJar(Properties props, File jarFile, String entryName, boolean withManifest)
		throws IntegrationException
	{
		JarEntry entry = new JarEntry(entryName);
		JarOutputStream jarOut = null;
		// The manifest is only used when withManifest is true.
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().putValue("Manifest-Version", "1.0");
		manifest.getMainAttributes().putValue("Created-By", "1.4.2_10 (Sun Microsystems Inc.)");
		try
		{
			if (withManifest)
			{
				jarOut = new JarOutputStream(new FileOutputStream(jarFile), manifest);
			}
			else
			{
				jarOut = new JarOutputStream(new FileOutputStream(jarFile));
			}
			jarOut.putNextEntry(entry);
			// store writes into the current entry. close in the finally block completes the jar,
			// which stays incomplete without it.
			props.store(jarOut, null);
		}
		catch (IOException e)
		{
			throw new IntegrationException("JPIEOpen4Write" + jarFile.getAbsolutePath());
		}
		finally
		{
			try
			{
				if (jarOut != null)
				{
					jarOut.close();
				}
			}
			catch (IOException e)
			{
				throw new IntegrationException("JPIEOpen4Write" + jarFile.getAbsolutePath());
			}
		}
	}

	/**
	 * JPLauncher exit codes.
	 */
	public static class JPLauncherExitCode
	{
		// no error
		public static int RETURN_CODE_OK = 0;
		// user has provided invalid input
		public static int RETURN_CODE_ERROR = 1;
		// ctor file was invalid, JPL  to be loaded without modifications
		public static int RETURN_CODE_WARNING = 2;
		// ctor file was not found.
		public static int RETURN_CODE_CONFIRM = 3;
		// the appropriate license could not be found
		public static int RETURN_CODE_INVALID_LICENSE = 10;
		// user has provided an invalid option on the command line (error when loading ctor)
		public static int RETURN_CODE_ERROR_USER_INPUT_CTOR = 11;
		// user has provided an invalid option on the command line (error when loading jpl)
		public static int RETURN_CODE_ERROR_USER_INPUT_JPL = 12;
		// user has provided an invalid option on the command line (error when setting settings)
		public static int RETURN_CODE_ERROR_USER_INPUT_SETTINGS = 13;
		// an error happened during validation of jpl
		public static int RETURN_CODE_ERROR_VALIDATION_FAILED = 14;
		// an error when searching for the proper jvm to use
		public static int RETURN_CODE_ERROR_JVM_NOT_SUPPORTED = 15;
		// an error when writing temp file.
		public static int RETURN_CODE_ERROR_WRITING_TEMP_FILE = 16;
		// an error when searching for a user-specified jvm
		public static int RETURN_CODE_ERROR_NO_JVM = 18;
		// an error when searching for a jvm.config file
		public static int RETURN_CODE_ERROR_JVMINFO = 19;
		// an error when searching for a jvm.config file specified by the user
		public static int RETURN_CODE_ERROR_MODIFIED_JVMINFO = 20;
		public static int RETURN_CODE_ERROR_JVM = 50;
		public static int RETURN_CODE_FAKE_JVM = 51;
	}

	/**
	 * Exports a <code>JPL</code> using the JPLauncher.
	 * @param fctorPath		file passed to the launcher with -jp_java, if it exists
	 * @param workingDir	working directory - current temp jpl lives here as well
	 * @param command		launcher arguments; -jp_input arguments are replaced in place
	 * @param jvmArguments	JVM arguments to be set in the exported jpl
	 * @return				a message returned by the launcher
	 * @exception	IntegrationException	when the temporary jpl cannot be created
	 * 										or when the launcher command fails.
	 */
	static public String exportJPL(File fctorPath, File workingDir, String[] command, Vector jvmArguments) throws IntegrationException
	{
		String result = null;
		LOG.finest("Entering IntegrationUtilities.exportJPL()");
		// The name is fixed, so every call deletes and recreates the same file in workingDir.
		File jplExportFile = new File(workingDir, "jp_temp_integration.jpl");
		try
		{
			if (jplExportFile.exists())
			{
				jplExportFile.delete();
			}

			if (!jplExportFile.createNewFile())
			{
				throw new IntegrationException("JPIEOpen4Write" + jplExportFile.getAbsolutePath());
			}
			LOG.info("Temporary file for exporting JPL :" + jplExportFile.getAbsolutePath());
		}
		catch (IOException e)
		{
			LOG.log(Level.SEVERE, e.getMessage(), e);
			throw new IntegrationException("JPIEOpen4Write" + jplExportFile.getAbsolutePath());
		}

		ArrayList newCommand = new ArrayList();
		newCommand.add(Run.getLauncherCommand());
		newCommand.add("-jp_export_env=c");
		newCommand.add("-jp_exit_value=launcher");
		newCommand.add("-jp_export_settings=" + jplExportFile.getAbsolutePath());


		String prefix = "-jp_connection_file=";
		// command and each of its elements must be non-null.
		for (int i = 0; i < command.length; i++)
		{
			// Whatever prompt value the caller gave is replaced by never.
			if (command[i].startsWith("-jp_exit_prompt="))
			{
				newCommand.add("-jp_exit_prompt=never");
			}
			else if (command[i].startsWith(prefix + "\"") && command[i].endsWith("\""))
			{
				newCommand.add(prefix + command[i].substring(prefix.length() + 1, command[i].length() - 1));
			}
			else
			{
				newCommand.add(command[i]);
			}
			// The caller's array is rewritten only after its original element was copied into
			// newCommand. The launcher still sees the old -jp_input, while the caller afterwards
			// sees the temporary jpl path.
			if (command[i].startsWith("-jp_input"))
			{
				command[i] = "-jp_input=" + jplExportFile.getAbsolutePath();
			}
		}
		// fctorPath must be non-null. A missing file or a directory is left out of the command.
		if (fctorPath.isFile())
		{
			newCommand.add("-jp_java=" + fctorPath.getAbsolutePath());
		}

		//Add any JVM arguments.
		if (jvmArguments != null)
		{
			for (int i = 0; i < jvmArguments.size(); i++)
			{
				newCommand.add((String)jvmArguments.elementAt(i));
			}
		}
		JPRunner.UpdateJPL(jplExportFile.getAbsolutePath());
		// run the launcher with the -jp_export_settings option
		IntegrationUtilities.ProcOutput po = runProcessAndWait((String[])newCommand.toArray(new String[newCommand.size()]), workingDir, true);
		if (po == null)
		{
			throw new IntegrationException(JPResourceManager.getInstance().getString("JPIASLauncherError"));
		}
		else if (po.stdout == null)
		{
			if (po.errorMessage == null)
			{
				throw new IntegrationException(JPResourceManager.getInstance().getString("JPIASLauncherError"));
			}
			else
			{
				throw new IntegrationException(po.errorMessage);
			}
		}
		result = po.stdout;
		LOG.finest("Leaving IntegrationUtilities.exportJPL()");
		return result;
	}

	/**
	 * Sets back the environment.
	 */

	public static void ConstructOriginalEnvironment()
	{

		LOG.finest("Entering IntegrationUtilities.ConstructOriginalEnvironment()");
		// if LAX is not turned on, then nothing had been changed
		if (System.getProperty(LAX_PROPERTY, "false").equals("false"))
		{
			LOG.finest("Leaving IntegrationUtilities.ConstructOriginalEnvironment()--NO LAX");
			return;
		}
		int len = ENVIRONMENT_PREFIX.length();
		int lenExact = ENVIRONMENT_PREFIX_EXACT.length();
		for (Enumeration e = System.getProperties().propertyNames(); e.hasMoreElements();)
		{
			String key = (String)e.nextElement();
			// The exact-case prefix itself begins with ENVIRONMENT_PREFIX, so it must be tested
			// first. Otherwise "lax.nl.env.exact_case.Path" would set a variable named
			// "exact_case.Path" instead of "Path". The length checks skip keys that are just the
			// bare prefix.
			if (key.startsWith(ENVIRONMENT_PREFIX_EXACT) && key.length() > lenExact)
			{
				SystemInterface.setenv(key.substring(lenExact), System.getProperty(key, ""));
			}
			else if (key.startsWith(ENVIRONMENT_PREFIX) && key.length() > len)
			{
				SystemInterface.setenv(key.substring(len), System.getProperty(key, ""));
			}
		}
		LOG.finest("Leaving IntegrationUtilities.ConstructOriginalEnvironment()-- LAX");
	}

	/**
	 * Builds the resource text, then the exit code, a blank line, stdout, a blank line and stderr.
	 * Null streams are left out.
	 */
	public static void setJPLauncherErrorMessage(ProcOutput procOutput)
	{
		try
		{
			LOG.finest("Entering IntegrationUtilities.setJPLauncherErrorMessage()");
			StringBuffer sBuf = new StringBuffer();
			sBuf.append(JPResourceManager.getInstance().getString("JPIASLauncherExitCodeError")
				+ procOutput.exitValue + "\n\n");
			if (procOutput.stdout != null)
			{
				sBuf.append(procOutput.stdout + "\n\n");
			}
			if (procOutput.stderr != null)
			{
				sBuf.append(procOutput.stderr);
			}
			procOutput.errorMessage = sBuf.toString();
			LOG.finest("Exiting IntegrationUtilities.setJPLauncherErrorMessage()");
		}
		catch (Exception e)
		{
			LOG.log(Level.SEVERE, e.getMessage(), e);
		}
	}


	public static String[] parseArguments(String args)
	{
		// Null or empty input gives null, while whitespace-only input gives an empty array.
		if (args == null || args.equals(""))
		{
			return null;
		}
		LOG.fine("Parsing String =" + args);
		ArgumentParser parser = new ArgumentParser(args);
		return parser.parseArguments();
	}

	private static class ArgumentParser
	{

		private String fArgs;
		private int fIndex = 0;
		/**
		 * This holds one character of lookahead, or -1 at the end of input.
		 */
		private int ch = -1;

		public ArgumentParser(String args)
		{
			fArgs = args;
		}

		public String[] parseArguments()
		{
			List argv = new ArrayList();

			ch = getNext();
			// The loop also stops at a NUL character, since its value is 0.
			while (ch > 0)
			{
				if (Character.isWhitespace((char)ch))
				{
					ch = getNext();
				}
				else
				{
					if (ch == '\"')
					{
						StringBuffer sBuf = new StringBuffer();
						sBuf.append(parseString());
						//If the arguments are empty and it is not unix system
						//adding the extra string <double quotes><double quotes> so that they are
						//not removed while we create the command to be executed.
						if (sBuf.length() == 0 && !OSUtilities.isUnix)
						{
							sBuf.append("\"\"");
						}
						argv.add(sBuf.toString());
					}
					else
					{
						argv.add(parseToken());
					}
				}
			}
			String[] result = new String[argv.size()];
			argv.toArray(result);
			return result;
		}

		private int getNext()
		{
			if (fIndex < fArgs.length())
			{
				return fArgs.charAt(fIndex++);
			}
			return -1;
		}

		/**
		 * String MUST be enclosed in quotes and quotes inside
		 * the string mus be escaped.
		 */
		private String parseString()
		{
			ch = getNext();
			if (ch == '\"')
			{
				ch = getNext();
				return "";
			}

			StringBuffer buf = new StringBuffer();
			while (ch > 0 && ch != '\"')
			{
				// A backslash is kept unless it escapes a quote. Before a quote, Unix drops it and
				// other systems keep it, so "a\"b" gives a"b on Unix and a\"b elsewhere.
				if (ch == '\\')
				{
					ch = getNext();
					if (ch != '\"')
					{
						//Keep the backslash unless it escapes a quote.
						buf.append('\\');
					}
					else if (!OSUtilities.isUnix)
					{
						//For windows we have to add '\'
						buf.append('\\');
					}
				}
				// This guards a backslash at the very end of the input, where getNext returned -1.
				if (ch > 0)
				{
					buf.append((char)ch);
					ch = getNext();
				}
			}
			// This skips the closing quote. An unterminated string simply ends with the input.
			ch = getNext();
			return buf.toString();
		}

		private String parseToken()
		{
			StringBuffer buf = new StringBuffer();
			while (ch > 0 && !Character.isWhitespace((char)ch))
			{
				if (ch == '\\')
				{
					ch = getNext();
					// A backslash before whitespace ends the token and keeps the backslash. For
					// example, C:\dir\ next gives "C:\dir\" and "next".
					if (Character.isWhitespace((char)ch))
					{
						buf.append('\\');
						return buf.toString();
					}
					else if (ch > 0)
					{
						if (ch != '\"')
						{
							//Keep the backslash unless it escapes a quote.
							buf.append('\\');
						}
						else if (!OSUtilities.isUnix)
						{
							//For windows this has to be added.
							buf.append('\\');
						}
						buf.append((char)ch);
						ch = getNext();
					}
					else if (ch == -1)
					{
						buf.append('\\');
					}
				}
				else if (ch == '\"')
				{
					buf.append(parseString());
				}
				else
				{
					buf.append((char)ch);
					ch = getNext();
				}
			}
			return buf.toString();
		}
	}
}
