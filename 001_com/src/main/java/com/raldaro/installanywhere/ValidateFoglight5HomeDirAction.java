package com.raldaro.installanywhere;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.IASys;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * Install action that aborts the install when USER_INSTALL_DIR does not pass the server-home
 * checks below.
 */
public class ValidateFoglight5HomeDirAction extends CustomCodeAction {

	/**
	 * This method is invoked when an install occurs.
	 * It will validate that the USER_INSTALL_DIR specified points to a valid Foglight 5 Server
	 * installation and will abort installation if it doesn't.
	 * 
	 * @param ip the InstallerProxy that is installing this unit.
	 */
	public void install(InstallerProxy ip) throws InstallException {
		System.out.println("*** ValidateFoglight5HomeDirAction:install() ***");
		String sInstallDir = ip.substitute("$USER_INSTALL_DIR$");
		
		// The checks run in order and the first failure throws. Later checks can therefore assume
		// server/default/deploy and foglight.sar already exist.
		try {
			//Verify foglight home
			verifyFoglightHome(sInstallDir);
			
			//Verify foglight.sar exists
			verifyFoglightServer(sInstallDir);
			//Verify the server version is 5.x
			verifyFoglightVersion(sInstallDir);
			
		} catch (Exception e) {
			IASys.out.println("Invalid USER_INSTALL_DIR specified - "+e.getMessage());
			// Any exception is logged with its message and ends the install with code -1.
			ip.abortInstallation(-1);
		}
	}

	/**
	 * This method is invoked when an uninstall occurs.
	 * Nothing needs to be undone here.
	 * 
	 * @param up the UninstallerProxy that is uninstalling this unit.
	 */
	public void uninstall(UninstallerProxy up) throws InstallException {

    }

	/**
	 * Returns the message that will be displayed next to the progress bar while
	 * install() is running.
	 * @return A short description of what is happening in install().
	 */
	public String getInstallStatusMessage() {
		return "  "; //$NON-NLS-1$
	}

	/**
	 * Returns the message that will be displayed next to the progress bar while
	 * uninstall() is running.
	 * @return A short description of what is happening in uninstall().
	 */
	public String getUninstallStatusMessage() {
		return "  "; //$NON-NLS-1$
	}
	
	
	private void verifyFoglightHome(String sInstallDir) throws Exception{
		File file = new File(sInstallDir + File.separator + "server" + File.separator + "default" + File.separator + "deploy");
		if (file != null && file.exists() && file.isDirectory()){
			System.out.println("Valid Foglight 5 Server install directory : " + sInstallDir + File.separator + "server" + File.separator + "default" + File.separator + "deploy");
			return;
		}
		
		throw new Exception("Invalid Foglight 5 Server install directory : " + sInstallDir + File.separator + "server" + File.separator + "default" + File.separator + "deploy does not exist");
	}
	
	private void verifyFoglightServer(String sInstallDir) throws Exception{
		File file = new File(sInstallDir + File.separator + "server" + File.separator + "default" + File.separator + "deploy" + File.separator+"foglight.sar");
		if (file != null && file.exists() && file.isFile()){
			System.out.println("Valid Foglight 5 Server install directory : " + sInstallDir + File.separator + "server" + File.separator + "default" + File.separator + "deploy" + File.separator+"foglight.sar");
			return;
		}
		
		throw new Exception("Invalid Foglight 5 Server install directory : " + sInstallDir + File.separator + "server" + File.separator + "default" + File.separator + "deploy" + File.separator+"foglight.sar does not exist");
	}

	/**
	 * Loads ServerVersion from foglight.sar through its own class loader and reads the version
	 * from it. Reflection failures are rethrown as plain Exceptions, so their messages reach the
	 * log in install().
	 */
	private void verifyFoglightVersion(String sInstallDir) throws Exception{
        String CLASS_NAME = "com.raldaro.nitro.util.ServerVersion";
        String productVersion=null;
        
		File file = new File(sInstallDir + File.separator + "server" + File.separator + "default" + File.separator + "deploy" + File.separator+"foglight.sar");
        if (file != null && file.exists()){
		
			File jar = new File(file.getAbsolutePath());
	        try
	        {
	            if(jar.exists())
	            {
	                URL url[] = { jar.toURL() };
	                URLClassLoader loader = new URLClassLoader(url);
	                try
	                {
	                    Class serverVersionClass = loader.loadClass(CLASS_NAME);
	                    System.out.println("Constuctor found for class:" + CLASS_NAME);
	                    Method methodGetProductVersion=serverVersionClass.getMethod("getProductVersion", null);
	                    // A null target is accepted because Method.invoke ignores it for static
	                    // methods.
	                    productVersion = (String) methodGetProductVersion.invoke(null,null);
	                    System.out.println("Got version:" + productVersion);
	                }
	                finally
	                {
	                    loader.close();
	                }
	            }
	            
	        }
	        catch (MalformedURLException ex)
	        {
	        	throw new Exception("Failed to find foglight.sar");
	        }
	        catch(ClassNotFoundException ex)
	        {
	        	throw new Exception("Class was not found:"+CLASS_NAME);
	        }
	        catch(IllegalAccessException iae)
	        {
	        	throw new Exception("Illegal access exception:"+iae.toString());
	        }
	        catch(InvocationTargetException ite)
	        {
	        	throw new Exception("Invocation target exception:"+ite.toString());	        	
	        }
	        catch(NoSuchMethodException nsme)
	        {
	        	throw new Exception("No such method exception:"+"getProductVersion");
	        }
        
	        // The version is trimmed, and only the part before the first period must equal "5".
	        // For example, " 5.2.1 " gives major "5" and minor "2", and "5.2" also gives minor "2"
	        // because a missing second period means the end of the string.
	        if (productVersion!=null){
	        	productVersion=productVersion.trim();
	        	int indexOfFirstPeriod=productVersion.indexOf('.');
	        	if (indexOfFirstPeriod<0){
	        		indexOfFirstPeriod=productVersion.length();
	        	}
	        	String majorVersion=productVersion.substring(0, indexOfFirstPeriod);
	        	int indexOfSecondPeriod=productVersion.indexOf('.', indexOfFirstPeriod+1);
	        	if (indexOfSecondPeriod<0){
	        		indexOfSecondPeriod=productVersion.length();
	        	}
	        	String minorVersion=productVersion.substring(Math.min(indexOfFirstPeriod+1, indexOfSecondPeriod), indexOfSecondPeriod);
	        	
	        	// Looking for 5.x.y
	        	if (majorVersion.equals("5")==false){
	            	throw new Exception("Invalid Foglight 5 Server Version");
	        	}
	        	return;
	        }
	        
        	// Reached when foglight.sar exists but no version string was obtained.
        	throw new Exception("Failed to get Foglight 5 Server Version");
		}
        // Reached when foglight.sar does not exist.
        throw new Exception("Foglight 5 Server is not installed at this directory/location");
	}
	
}
