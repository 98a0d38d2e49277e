/*
 * Checks the chosen install directory each time the panel is shown and moves the wizard on by
 * itself. A path that is a file or not absolute is rejected, and an existing directory goes
 * straight forward. For a missing directory, it tests that the directory can be created, removes
 * what it created, and asks the user to confirm before going forward. Each error shows a dialog
 * and goes back to the previous panel.
 */
package com.obnero.installanywhere;

import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.GUIAccess;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

public class VerifyInstallationDirectoryPanel extends CustomCodePanel
{
    /**
     * The panel is always offered; all the checking happens in panelIsDisplayed.
     */
    public boolean setupUI(CustomCodePanelProxy proxy)
    {
        return true;
    }
    
    public void panelIsDisplayed()
    {
    	// validate the currently chosen install directory
    	
        String fileName = customCodePanelProxy.substitute("$USER_INSTALL_DIR$");
        File file = new File(fileName);
        GUIAccess access = (GUIAccess) customCodePanelProxy.getService(GUIAccess.class);
        ResourceManager resources = ResourceManager.getInstance();
        
        // The checks run in this order, so a relative path is refused even when it names an
        // existing directory.
        if (file.isFile())
        {
            String title = resources.getString("verifyinstallationdirectory.isfile.title");
            
            JOptionPane.showMessageDialog(this, resources.getString("verifyinstallationdirectory.isfile.label"), title, JOptionPane.ERROR_MESSAGE);
            
            access.goPrevious();
        }
        else if (!file.isAbsolute())
        {
            String title = resources.getString("verifyinstallationdirectory.notabsolute.title");
            
            JOptionPane.showMessageDialog(this, resources.getString("verifyinstallationdirectory.notabsolute.label"), title, JOptionPane.ERROR_MESSAGE);
            
            access.goPrevious();
        }
        else if (!file.exists())
        {
        	// check that the directory can be created, then remove what was created.
        	
        	List created = new ArrayList();
        	// Walks up to the first existing ancestor, recording each missing level deepest first.
        	// Example: /a/b/c with only /a existing records /a/b/c, then /a/b.
        	File parent = new File(file.getAbsolutePath());
        	
        	while (!parent.exists())
        	{
        		created.add(parent.getAbsolutePath());
        		
        		parent = parent.getParentFile();
        		
        		// A null parent means no ancestor exists, as with a missing drive root, and the
        		// walk stops there.
        		if (parent == null)
        		{
        			break;
        		}
        	}
        	
        	// mkdirs is the real test of whether the directory can be created.
        	if (!file.mkdirs())
        	{
        		String title = resources.getString("verifyinstallationdirectory.nocreate.title");
        		
        		JOptionPane.showMessageDialog(this, resources.getString("verifyinstallationdirectory.nocreate.label"), title, JOptionPane.ERROR_MESSAGE);
        		
        		access.goPrevious();
        		
        		return;
        	}
            
        	// delete all parent directories up to and excluding the pre-existing parent, if any.
        	
        	for (int i = 0, n = created.size(); i < n; i++)
        	{
        		// Deleting deepest first leaves each directory empty when its turn comes, and
        		// ancestors that already existed are never in the list.
        		new File((String) created.get(i)).delete();
        	}
        	
            String title = resources.getString("verifyinstallationdirectory.confirm.title");
            // Asks to confirm the new directory; any answer but Yes, including closing the dialog,
            // goes back.
            int answer = JOptionPane.showConfirmDialog(this, resources.getString("verifyinstallationdirectory.confirm.label"), title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            
            if (answer == JOptionPane.YES_OPTION)
            {
                access.goNext();
            }
            else
            {
                access.goPrevious();
            }
        }
        else
        {
            access.goNext();
        }
    }
    
    public String getTitle()
    {
        return ResourceManager.getInstance().getString("verifyinstallationdirectory.title");
    }
}
