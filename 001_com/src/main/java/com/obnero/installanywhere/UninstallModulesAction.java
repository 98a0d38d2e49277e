/*
 * Runs a previously installed uninstaller silently before installing, then waits for its files to
 * disappear. install finds the old uninstaller through $OBNERO_UNINSTALLER$, reads its launcher
 * properties to locate the old JVM directory, and deletes jvm.properties. While the old
 * uninstaller runs, a forced.uni marker sits in the new install directory. After the child process
 * ends, install polls until the uninstaller, its resource directory and the JVM directory are gone
 * or 15 seconds pass, then removes the marker and pauses 10 more seconds.
 */
package com.obnero.installanywhere;

import com.obnero.installanywhere.util.ProcessPump;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class UninstallModulesAction extends CustomCodeAction
{
	public UninstallModulesAction() {
	}
	
	public String getInstallStatusMessage() 
	{
	    return null;
	}
    
	public void install(InstallerProxy ip) throws InstallException 
	{
		// delete any previous versions of modules/platforms
		
		String obneroUninstaller = ip.substitute("$OBNERO_UNINSTALLER$");
		
		File uninstaller = new File(obneroUninstaller);
		
		// No uninstaller at that path means there is nothing to remove, so the action returns at
		// once.
		if (!uninstaller.exists())
			return;
		
		// The JVM directory is looked up only when jvm.properties sits beside the uninstaller.
		File vmPropertiesFile = new File(uninstaller.getParentFile(), "jvm.properties");
		File oldJVMDirectory = null;
		
		if (vmPropertiesFile.exists())
		{
			try
			{
				File laxPropertiesFile = null;
				
				// The launcher properties file is the uninstaller's path with .lax in place of a
				// trailing .exe, or appended otherwise: Uninstall.exe and Uninstall both give
				// Uninstall.lax.
				if (obneroUninstaller.endsWith(".exe"))
				{
					laxPropertiesFile = new File(obneroUninstaller.substring(0, obneroUninstaller.length() - 4) + ".lax");
				}
				else
				{
					laxPropertiesFile = new File(obneroUninstaller + ".lax");
				}
				
				FileInputStream stream = new FileInputStream(laxPropertiesFile);
				Properties properties = new Properties();
				
				properties.load(stream);
				stream.close();
				
				String currentVM = properties.getProperty("lax.nl.current.vm");
				
				if ((currentVM != null) && (currentVM.length() > 0))
				{
					// lax.nl.current.vm is resolved against the uninstaller's directory and two
					// levels are stripped, so jre/bin/java there yields that jre directory.
					oldJVMDirectory = new File(uninstaller.getParentFile(), currentVM);
					oldJVMDirectory = oldJVMDirectory.getParentFile().getParentFile();
					
					System.out.println("*** jvmDirectory: " + oldJVMDirectory.getAbsolutePath());
				}
			}
			catch (IOException ignored)
			{
				ignored.printStackTrace();
			}
			catch (NullPointerException ignored)
			{
				ignored.printStackTrace();
			}
			
			// Deleted whether or not the JVM directory was found.
			vmPropertiesFile.delete();
		}
		
		File oldResourceDirectory = new File(uninstaller.getParentFile(), "resource");
		
		// create the forced removal marker.
		
		String obneroInstallDirectory = ip.substitute("$USER_INSTALL_DIR$");
		
		File forcedRemovalMarker = new File(obneroInstallDirectory, "forced.uni");
		
		try
		{
			forcedRemovalMarker.createNewFile();
		}
		catch (IOException ignored)
		{
			ignored.printStackTrace();
		}
		
		// now run the previous uninstaller.
		
		String commandLine[] = new String[] { uninstaller.getAbsolutePath(), "-i", "silent" };
		Process process = null;
		
		try
		{
			// Runs the old uninstaller in silent mode. Its output and error streams are each given
			// to a ProcessPump on its own thread, and both threads start before waitFor blocks.
			process = Runtime.getRuntime().exec(commandLine);
			
			Runnable inProcessPump = new ProcessPump(process.getInputStream());
			Thread inThread = new Thread(inProcessPump);
			
			Runnable errProcessPump = new ProcessPump(process.getErrorStream());
			Thread errThread = new Thread(errProcessPump);
			
			inThread.start();
			errThread.start();
			
			process.waitFor();
		}
		catch (IOException ioex)
		{
			ioex.printStackTrace();
		}
		catch (InterruptedException iex)
		{
			iex.printStackTrace();
		}
		finally
		{
			// wait for the old files to be removed, up to the maximum wait
			//  time; a process that has not finished is destroyed.
			
			if (process != null)
			{
				boolean finished = false;
				
				try
				{
					// exitValue throws IllegalThreadStateException while the process is still
					// running, which leaves finished false.
					process.exitValue();
					finished = true;
				}
				catch (IllegalThreadStateException itx)
				{
				}

				if (finished)
				{
					// Polls every 0.5 s for at most 30 tries, 15 s in all. It stops early once the
					// uninstaller, the resource directory and, if known, the JVM directory no
					// longer exist.
					int wait = 500; // 0.5 sec
					int maxTries = 30; // 15 sec
	
					int i = 0;
	
					// instead of blocking, we loop to wait.
	
					while ((i < maxTries) && (uninstaller.exists() || oldResourceDirectory.exists() || ((oldJVMDirectory != null) && oldJVMDirectory.exists())))
					{
						i++;
	
						try
						{
							Thread.sleep(wait);
							Thread.yield();
						}
						catch (InterruptedException inx)
						{
							inx.printStackTrace();
						}
					}
				}
				else
				{
					// A process still running here, such as after an interrupted waitFor, is
					// destroyed instead of waited for.
					process.destroy();
				}
			}
		}
		
		// delete the forced removal marker.
		
		forcedRemovalMarker.delete();
		
		try
		{
			Thread.yield();
			// Fixed 10 s pause after the marker is removed, before the action returns.
			Thread.sleep(10000);
		}
		catch (InterruptedException iex)
		{
			iex.printStackTrace();
		}
	}
	
	public void uninstall(UninstallerProxy up) throws InstallException 
	{
	}
	
	public String getUninstallStatusMessage() 
	{
	    return null;
	}
}
