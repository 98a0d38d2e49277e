package com.obnero.installanywhere;

import java.io.FileWriter;
import java.io.Writer;

/**
 * Base of the verifiers that VerifyJavaVMPanel runs in the chosen Java VM. Each subclass sets
 * verifierClass to itself in a static block and is started as the main class with the arguments
 * temp file, timestamp and Java home.
 */
public abstract class VerifyJavaVM
{
	/**
	 * The verifier that main creates. The subclass named on the command line sets it when it is
	 * loaded.
	 */
	protected static Class verifierClass;

	/**
	 * @param data the temp file, the timestamp and the Java home, as given to main.
	 * @return true if the VM passes.
	 */
	public abstract boolean verify(String[] data);

	/**
	 * Exits with 0 after writing the timestamp as the first line of the temp file when the VM
	 * passes, and with 1 when it does not or the file can't be written.
	 */
	public static void main(String[] args) throws Exception
	{
		VerifyJavaVM verifier = (VerifyJavaVM) verifierClass.getDeclaredConstructor().newInstance();

		if (!verifier.verify(args))
		{
			System.exit(1);
		}

		Writer writer = new FileWriter(args[0]);
		writer.write(args[1] + "\n");
		writer.close();

		System.exit(0);
	}
}
