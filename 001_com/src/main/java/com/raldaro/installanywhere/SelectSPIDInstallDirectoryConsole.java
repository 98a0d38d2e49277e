/*
 * Console step of the installer that asks for a directory holding an existing SPID install, checks
 * it in three stages and records its canonical path as the install directory. setup() must run
 * first: it gets the console utilities, loads the resource bundle and reads the version directory
 * and product name that getTitle and executeConsoleAction use. executeConsoleAction keeps
 * prompting until verifyInstallDir, verifyVersion and verifyInstall all pass, printing the
 * matching message after each failed check.
 */
package com.raldaro.installanywhere;

import com.obnero.installanywhere.ResourceManager;
import com.zerog.ia.api.pub.ConsoleUtils;
import com.zerog.ia.api.pub.CustomCodeConsoleAction;
import com.zerog.ia.api.pub.InstallerResources;
import com.zerog.ia.api.pub.PreviousRequestException;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

public class SelectSPIDInstallDirectoryConsole extends CustomCodeConsoleAction {
	
	private ConsoleUtils cu;
	private ResourceManager rm;
	private String sVersion;
	private String sProduct;
	
	public boolean setup(){

         // The Class object is looked up once and cached in a static field, so later calls and
         // other instances reuse it.
         cu = (ConsoleUtils)consoleProxy.getService(consoleUtilsClass == null ? (consoleUtilsClass = classForName("com.zerog.ia.api.pub.ConsoleUtils")) : consoleUtilsClass);	
	
		//------------------------------------------------------------------------
		// The ResourceManager.getInstance().loadResourceBundle() call below is
		// required in consoleMode since the resource bundle would not be
		// loaded otherwise.
		//------------------------------------------------------------------------
	
		rm = ResourceManager.getInstance();
		rm.loadResourceBundle("com.raldaro.installanywhere.resources.InstallerResources");

		//---------------------------------------------------------
		// Read the SPID version directory and product name.
		//---------------------------------------------------------

		
		sVersion = consoleProxy.substitute("$SPID_VERSION_DIR$");
		// Both values are read once here, so every later prompt in this action uses the same
		// version directory and product name.
		sProduct = consoleProxy.substitute("$SPID_PRODUCT_NAME$");
			
		return true;
	}
	
	public String getTitle(){
		//Set the title here:
		return rm.getStringFormatted("spid.install.directory.title", sProduct);
	}
	
	public void executeConsoleAction() throws PreviousRequestException {
		
		boolean bContinue = false;
	
		// The loop ends only after an install directory has been stored.
		while (!bContinue) {
		
			//promptAndGetValue() will display a prompt and a ? if there is help specified 
	        
			String sInputDirectory = cu.promptAndGetValue(rm.getStringFormatted("spid.agent.install.directory.label.console", sProduct), true);

			// Keep prompting until the directory holds a valid SPID install.
			if (! verifyInstallDir(sInputDirectory)) 
			{
				cu.wprintln(rm.getString("error.exception.isfile"));
				cu.wprintln("\n");
			}
			else if (!verifyVersion(sInputDirectory, sVersion)) 
			{
				cu.wprintln(rm.getStringFormatted("spid.agent.install.exception.invaliddir.text", 
						new String[] { sVersion, sProduct }));
				cu.wprintln("\n");
			}
			else
			{
			
				// verifyInstall has already printed its own message, so the loop simply prompts
				// again.
				if (!verifyInstall(sInputDirectory, sVersion))
					continue;
				
				//---------------------------------------------------------------------------------
				// Store the chosen directory as the install directory.
				//---------------------------------------------------------------------------------
	
				InstallerResources ir = (InstallerResources)consoleProxy.getService(installerResourcesClass == null ? (installerResourcesClass = classForName("com.zerog.ia.api.pub.InstallerResources")) : installerResourcesClass);
				File file = new File(sInputDirectory);
				String sCanonicalPath;
				try {
					// The canonical form resolves relative parts, so "/opt/x/../app" is stored as
					// "/opt/app"; if resolving throws an IOException, the absolute path is used
					// instead.
					sCanonicalPath=file.getCanonicalPath();
				} catch (IOException e1) {
					sCanonicalPath=file.getAbsolutePath();
				}
				ir.setInstallDirectory(sCanonicalPath);
				bContinue = true;
					
			}	
	    }
	}

	private boolean verifyInstallDir(String sDir)
	{
		File file = null;
		// For an input of "/opt/app" on Unix this checks that "/opt/app/spid" exists and is a
		// directory.
		file = new File(sDir + File.separator + "spid");
		if (file != null && file.exists() && file.isDirectory())
		{
			return true;
		}
		return false;
	}
	
	private boolean verifyVersion(String sDir, String sVersion)
	{
		File file = null;
		// For "/opt/app" and a version directory of "v2" the checked path is "/opt/app/spid/v2".
		file = new File(sDir + File.separator + "spid" + File.separator + sVersion);
		if (file != null && file.exists() && file.isDirectory())
		{
			return true;
		}
		return false;
	}
	
	private boolean verifyInstall(String sDir, String sVersion)
	{
		boolean bInstalled = false;
        String CLASS_NAME = "com.raldaro.spi.common.SPI";
		// The install counts as present only if spid/<version>/lib/spi.jar exists under the chosen
		// directory.
		File file = new File(sDir + File.separator + "spid" + File.separator + sVersion + File.separator + "lib" + File.separator + "spi.jar");
		File jar = new File(file.getAbsolutePath());
		if (file.exists())
			
			try
	           {
	               // If the file exists
	               if(file.exists())
	               {
	                   // If the JRE is 1.5
	                   if(System.getProperty("java.version").startsWith("1.5"))
	                   {
	                       // Only on a JRE whose version starts with "1.5" is the jar opened with
	                       // a URLClassLoader to look up the SPI class; a ClassNotFoundException
	                       // then skips both assignments and leaves bInstalled false.
	                       URL url[] = { jar.toURL() };
	                       URLClassLoader loader = new URLClassLoader(url);
	                       loader.loadClass(CLASS_NAME);
	                       System.out.println("Constuctor found for class:" + CLASS_NAME);
	                       bInstalled = true;
	                   }
	                   // If the JRE is not 1.5
	                   else
	                   {
	                       
	                   }
	                   // Reached on every JRE once the jar exists, so on versions other than 1.5
	                   // the jar's presence alone is enough.
	                   bInstalled = true;
	               }
	           }
	           catch (MalformedURLException ex)
	           {
	               System.out.println("Failed to find spi.jar");
	           }
	           catch(ClassNotFoundException ex)
	           {
	               System.out.println("Class was not found:"+CLASS_NAME);
	           }
			else
		System.out.println(sProduct + " is not installed at this directory/location");
		
		// The failure message is printed here, so callers only need to retry.
		if (bInstalled == false)
		{
			cu.wprintln(rm.getStringFormatted("spid.agent.install.directory.exception.invaliddir.text", sProduct));
			cu.wprintln("\n");
		}
		
		return bInstalled;
	}
	
    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError, which callers do not
     * have to catch.
     */
    private static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

	/**
	 * Both caches start null and are filled on first use.
	 */
	static Class consoleUtilsClass;
	static Class installerResourcesClass;

}
