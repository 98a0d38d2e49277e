package com.obnero.installanywhere;

/**
 * VerifyJava140PlusVM is used by the installer to verify
 *  that some required JVM classes are present.
 */

public final class VerifyJava140PlusVM extends VerifyJavaVM
{
	static 
	{
		verifierClass = VerifyJava140PlusVM.class;
	}

	/**
	 * Passes only if the system class loader finds all three of these 1.4 classes. The data
	 * argument is not read.
	 */
	public boolean verify(String[] data)
	{
		ClassLoader loader = ClassLoader.getSystemClassLoader();

		try
		{
			loader.loadClass("java.lang.AssertionError");
			loader.loadClass("java.nio.Buffer");
			loader.loadClass("javax.swing.JSpinner");
		}
		catch (ClassNotFoundException cnfex)
		{
			cnfex.printStackTrace();

			return false;
		}
		
		return true;
	}
}
