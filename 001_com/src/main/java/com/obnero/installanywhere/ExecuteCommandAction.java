package com.obnero.installanywhere;

import com.obnero.installanywhere.util.ProcessPump;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.FatalInstallException;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

/**
 * This is an action that executes a command at either install or uninstall. The
 * inparameter to this action is "$COMMAND_TO_EXECUTE$" and the format of the
 * value of the variable is <command> <parm> <parm>
 * 
 * 
 */
public class ExecuteCommandAction extends CustomCodeAction
{
	/**
	 * 
	 * @param ip the installer proxy
	 */
	public void install(InstallerProxy ip) throws InstallException
	{
		System.out.println("*** ExecuteCommandAction:install()");
		executeCommand(ip.substitute((String) ip.getVariable("$COMMAND_TO_EXECUTE$")));
	}

	/**
	 * 
	 * @param up the uninstaller proxy
	 */
	public void uninstall(UninstallerProxy up) throws InstallException
	{
		System.out.println("*** ExecuteCommandAction:uninstall()");
		executeCommand(up.substitute((String) up.getVariable("$COMMAND_TO_EXECUTE$")));
	}

	public void executeCommand(String command) throws InstallException
	{
		System.out.println("*** ExecuteCommandAction:executeCommand command=" + command);
		try
		{
			// Runtime.exec(String) splits the command on whitespace, so an argument cannot contain
			// spaces even with quotes.
			Process p = Runtime.getRuntime().exec(command);
			// Both output streams are drained on their own threads, so the child cannot block on a
			// full pipe while waitFor waits.
			new Thread(new ProcessPump(p.getInputStream())).start();
			new Thread(new ProcessPump(p.getErrorStream())).start();
			// This blocks until the process exits. The exit code is not checked, so only an
			// exception fails the action.
			p.waitFor();
		} 
		catch (Exception e)
		{
			// Any exception, including interruption, becomes a FatalInstallException that names
			// the command.
			throw new FatalInstallException("Command: \"" + command + "\" failed.");
		}
	}

	public String getInstallStatusMessage()
	{
		return null;
	}

	public String getUninstallStatusMessage()
	{
		return null;
	}
}
