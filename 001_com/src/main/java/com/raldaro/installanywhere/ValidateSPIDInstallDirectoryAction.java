/*
 * Checks during an installer run that the chosen install directory holds this product's layout: a
 * spid folder, a version folder under it, and lib/spi.jar inside that version. install reads three
 * installer variables, keeps the product name for messages, then runs the three checks in that
 * order. Any failed check throws an Exception whose message is printed before the installation is
 * aborted with code -1. Uninstall does nothing, and both status messages are two spaces.
 */
package com.raldaro.installanywhere;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.IASys;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

/*
 * 
ZeroG Installer custom code to validate SPID installation directory
and target product version installation
 */
public class ValidateSPIDInstallDirectoryAction extends CustomCodeAction
{
  /**
   * Assigned in install before any check runs; the verify methods use it only inside their
   * messages.
   */
  private String sProduct;	


  public ValidateSPIDInstallDirectoryAction()
  {
    super();
  }

  public void install(InstallerProxy ip)
          throws InstallException
  {
    System.out.println("*** ValidateSPIDInstallDirectoryAction:install() ***");
    String sInstallDir = ip.substitute("$USER_INSTALL_DIR$");
    String sSPIDVersion = ip.substitute("$SPID_VERSION_DIR$");
    sProduct = ip.substitute("$SPID_PRODUCT_NAME$");
    try 
      {
    	// The three checks share one try, so the first failure skips the later, deeper checks.
    	verifyInstallDir(sInstallDir);
    	verifyVersion(sInstallDir,sSPIDVersion);
    	verifyInstall(sInstallDir,sSPIDVersion);
      } catch (Exception e) {
        IASys.out.println("Invalid " + "USER_INSTALL_DIR" + " specified - " +e.getMessage());
        // Reached for any exception thrown inside the try, after its message has been printed.
        ip.abortInstallation(-1);
      }
  }

  /**
   * Custom code post-uninstallation method.
   */
  public void uninstall(UninstallerProxy uip) throws InstallException{
  }

  /**
   * Returns the post-installation status message.
   *
   * @return custom post-installation status message.
   */
  public String getInstallStatusMessage(){
    // Two spaces rather than an empty string; getUninstallStatusMessage returns the same.
    return "  ";
  }

  /**
   * Returns the post-uninstallation status message.
   *
   * @return custom post-uninstallation status message.
   */
  public String getUninstallStatusMessage(){
    return "  ";
  }

  private void verifyInstallDir(String sInstallDir)  throws Exception 
  {
	File f;
	// check for install dir/spid exists
	f = new File(sInstallDir + File.separator+ "spid"); 
    System.out.println("*** ValidateSPIDInstallDirectoryAction:verifyInstallDir() checking-> " + f.getPath());

	// Both tests are needed, so a plain file named spid fails just like a missing path.
	if (!(f.exists()) || !(f.isDirectory())) 
	{ 
	  throw new Exception("Invalid "+ sProduct + " install directory : " + sInstallDir + File.separator + "spid does not exist");
	}
	System.out.println("Valid " + sProduct + " install directory : " + sInstallDir + File.separator + "spid");
  }

  private void verifyVersion(String sInstallDir,String sSPIDVersion)  throws Exception 
  {
	File f;
	// For example, install dir /opt/app and version 2.1 give /opt/app/spid/2.1.
	f = new File(sInstallDir + File.separator+ "spid" + File.separator + sSPIDVersion);
    System.out.println("*** ValidateSPIDInstallDirectoryAction:verifyVersion() checking-> " + f.getPath());
	if (!(f.exists()) || !(f.isDirectory())) 
	{ 
	  throw new Exception(sProduct + " version not found or installed.  Directory : " + sInstallDir + File.separator + "spid" + File.separator + sSPIDVersion + " does not exist");
	}
	System.out.println(sProduct + " version found in directory : " + sInstallDir + File.separator + "spid" + File.separator + sSPIDVersion);
  }

  private void verifyInstall(String sInstallDir,String sSPIDVersion)  throws Exception 
  {
	File f;
	f = new File(sInstallDir + File.separator+ "spid" + File.separator + sSPIDVersion + File.separator + "lib" + File.separator + "spi.jar");
    System.out.println("*** ValidateSPIDInstallDirectoryAction:verifyInstall() checking-> " + f.getPath());
	// Only existence is tested here; a directory named spi.jar would pass this step.
	if (!(f.exists())) 
	{ 
	  throw new Exception(sProduct + " is not installed at this directory/location");
	}
	
	// try loading the SPI class from spi.jar
	  String spiClassName = "com.raldaro.spi.common.SPI";
	  
	  File spiJar = new File(f.getAbsolutePath());
	  String javaVersion = System.getProperty("java.version");
	  try
	  {
	        // The class-loading proof runs only when java.version starts with "1.5"; on other
	        // runtimes the existence test alone decides.
	        if (f.exists() && javaVersion.startsWith("1.5") ){
			      URL url[] = { spiJar.toURL() }; 
				  URLClassLoader ucl = new URLClassLoader(url);
				  // Loading the class proves that spi.jar contains com.raldaro.spi.common.SPI. A
				  // missing class becomes ClassNotFoundException, which is rethrown below with the
				  // class name.
				  Class spiClass = ucl.loadClass(spiClassName);
				  System.out.println("Constuctor found for class:"+spiClassName);
	        }
	  }
	  catch ( MalformedURLException e)
	  {
		  // A MalformedURLException from toURL is reported as a missing spi.jar.
		  throw new Exception ("Failed to find spi.jar");
	  }
	  catch ( java.lang.ClassNotFoundException e)
	  {
		  throw new Exception ("Class was not found:"+spiClassName);
	  }

  }
  
}
