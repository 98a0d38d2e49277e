/*
 * Narrows the chosen install bundles to the licensed ones and hands the result to the installer.
 * install takes the previously chosen components and the licensed components from ModuleManager.
 * It aborts with an error dialog when nothing is licensed. Otherwise it writes the intersection as
 * a comma-separated list through InstallerResources.
 */
package com.obnero.installanywhere;

import com.zerog.awt.ZGStandardDialog;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.InstallerResources;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.util.List;

public class SetInstallationBundlesAction extends CustomCodeAction
{
	public SetInstallationBundlesAction() {
	}
	
    public String getInstallStatusMessage() 
    {
        return null;
    }
    
    public void install(InstallerProxy ip) throws InstallException 
    {
    	System.out.println("*** initial installation components: " + ip.substitute("$CHOSEN_INSTALL_BUNDLE_LIST$"));
    	
        List selected = ModuleManager.getInstance().getInstallComponentList();
    	List allowed = ModuleManager.getInstance().getLicensedComponentList();
    	
    	// A null or empty licensed list stops the install: the dialog is shown and the
    	// installation is aborted before any bundles are set.
    	if ((allowed == null) || (allowed.size() == 0))
    	{
    		ResourceManager resources = ResourceManager.getInstance();
    		ZGStandardDialog dialog = new ZGStandardDialog(resources.getString("setinstallationbundles.error.nolicenses.title"), resources.getString("setinstallationbundles.error.nolicenses.label"));
    		
    		dialog.setAlertLevel(1);
    		dialog.show();
    		
    		ip.abortInstallation(1);
    		
    		return;
    	}
    	
    	// default to install all if none was previously selected
    	if (selected == null)
    	{
    		selected = allowed;
    	}
    	
    	StringBuffer buffer = new StringBuffer();
    	
    	int size = selected.size();
    	
    	for (int i = 0; i < size; i++)
    	{
    		String component = (String) selected.get(i);
    		
    		// Keeps the order of the selected list and drops unlicensed names. Example: selected
    		// [A, B, C] and allowed [A, C] give "A,C". A null selection gives every allowed name,
    		// in allowed order.
    		if (allowed.contains(component))
    		{
    			// The comma goes before every name but the first, so the list has no leading or
    			// trailing separator.
    			if (buffer.length() > 0)
    			{
    				buffer.append(',');
    			}
    			
    			buffer.append(component);
    		}
    	}
    	
    	String components = buffer.toString();
    	
    	System.out.println("*** setting component list: " + components);
    	
        // Passes the list to the installer's chosen bundles; the traces before and after show its
        // effect on $CHOSEN_INSTALL_BUNDLE_LIST$.
        InstallerResources resources = (InstallerResources) ip.getService(InstallerResources.class);
        resources.setChosenInstallBundles(components);
        
        System.out.println("*** final installation components: " + ip.substitute("$CHOSEN_INSTALL_BUNDLE_LIST$"));
    }
    
    public void uninstall(UninstallerProxy up) throws InstallException 
    {
    }
    
    public String getUninstallStatusMessage() 
    {
        return null;
    }
}
