/*
 * Accepts a Java home only when two checks pass. First, it must hold a readable lib/tools.jar
 * containing a javac Main class. Second, the system class loader must be able to load three
 * library classes. verify reads the Java home from data[2] and opens tools.jar to look for either
 * javac entry, closing it on every path.
 */
package com.obnero.installanywhere;

import java.io.File;
import java.io.IOException;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * VerifyJava122PlusJDK is used by the installer to verify that the
 *  JAVA_HOME directory contains a JDK with a javac compiler.
 */

public class VerifyJava122PlusJDK extends VerifyJavaVM
{
	static 
	{
		// Runs on class initialization and stores this class in the verifierClass field inherited
		// from VerifyJavaVM.
		verifierClass = VerifyJava122PlusJDK.class;
	}
	
	public boolean verify(String[] data)
	{
		System.out.println("*** starting verify");
		
		String javaHome = data[2];
		File javaDirectory = new File(javaHome);
		File libDirectory = new File(javaDirectory, "lib");
		File toolsJar = new File(libDirectory, "tools.jar");
		
		System.out.println("*** JAVA_HOME:" + javaHome);
		System.out.println("*** tools.jar:" + toolsJar.getAbsolutePath());
		
		if (toolsJar.isFile() && toolsJar.canRead())
		{
			JarFile jar = null;
			try
			{
				jar = new JarFile(toolsJar);
				// Either the com.sun or the sun javac entry is enough; with neither, the home is
				// rejected.
				JarEntry entry = jar.getJarEntry("com/sun/tools/javac/Main.class");

				if (entry == null)
				{
					entry = jar.getJarEntry("sun/tools/javac/Main.class");
				}
				
				if (entry == null)
				{
					return false;
				}
			}
			catch (IOException ioex)
			{
				ioex.printStackTrace();
			
				return false;
			}
			finally
			{
				// Closing here covers the found, not-found and IOException paths alike.
				if (jar != null)
				{
					try
					{
						jar.close();
					}
					catch (IOException ioex)
					{
						ioex.printStackTrace();
					}
				}
			}
		}
		else
		{
			System.out.println("*** can't find tools.jar");
		
			return false;
		}
		
		// Reached only after tools.jar passed; any missing class makes verify return false.
		ClassLoader loader = ClassLoader.getSystemClassLoader();
		
		try
		{
			loader.loadClass("java.lang.ref.WeakReference");
			loader.loadClass("java.util.jar.JarFile");
			loader.loadClass("javax.swing.JLabel");
		}
		catch (ClassNotFoundException cnfex)
		{
			cnfex.printStackTrace();
			
			return false;
		}
		
		return true;
	}
}
