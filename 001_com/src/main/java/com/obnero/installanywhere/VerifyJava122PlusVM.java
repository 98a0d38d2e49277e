package com.obnero.installanywhere;

/**
 * VerifyJava122PlusVM is used by the installer to verify
 *  that some required JVM classes are present.
 */

public class VerifyJava122PlusVM extends VerifyJavaVM
{
	static 
	{
		verifierClass = VerifyJava122PlusVM.class;
	}

	/**
	 * Passes only if the system class loader finds all three classes. The data argument is not
	 * read.
	 */
	public boolean verify(String[] data)
	{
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
