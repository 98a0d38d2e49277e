/*
 * Lets the user pick an existing major-version-5 server home in a GUI panel, then records it as
 * the install directory. DirectoryVerifier, registered on the field through
 * DocumentResourceBuilder, only checks for a non-empty absolute path that is not a plain file, and
 * drives the Next button through directoryValid. The deeper checks cover the deploy directory, the
 * foglight.sar file and the version reported from inside it. They run on Enter in the field and in
 * okToContinue, while browsing checks only the directory and archive. createPanel builds the
 * widgets once, setupUI seeds the field once, and okToContinue also requires a writable directory.
 */
package com.raldaro.installanywhere;

import com.obnero.installanywhere.DocumentResourceBuilder;
import com.obnero.installanywhere.ResourceManager;
import com.zerog.awt.ZGStandardDialog;
import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.GUIAccess;
import com.zerog.ia.api.pub.InstallerResources;

import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SelectFoglight5HomeDirectoryPanel extends CustomCodePanel
    implements ActionListener
{
    /**
     * Gives light feedback only; the archive and version checks are left to okToContinue and the
     * Enter handler. Next is updated before any exception is thrown, so the button reflects the
     * result even when the text is rejected.
     */
    private class DirectoryVerifier
        implements DocumentResourceBuilder.DocumentVerifier
    {

        public void verify(String text)
            throws DocumentResourceBuilder.DocumentVerifierException
        {
            ResourceManager rm = ResourceManager.getInstance();
            DocumentResourceBuilder.DocumentVerifierException ex = null;

            // Cleared first so that an early return leaves Next disabled.
            directoryValid = false;

            if((text == null) || (text.length() == 0))
            {
                setNextButtonState();
                return;
            }
            File file = new File(text);
            // An absolute path that does not exist yet, such as /opt/new, is accepted here and
            // only rejected later by the deploy-directory check.
            if(file.exists() && !file.isDirectory())
                ex = new DocumentResourceBuilder.DocumentVerifierException(rm.getString("error.exception.isfile"));
            else
            if(!file.isAbsolute())
                ex = new DocumentResourceBuilder.DocumentVerifierException(rm.getString("error.exception.relative"));
            else
                directoryValid = true;
            setNextButtonState();
            if(ex != null)
                throw ex;
            else
                return;
        }

    }

    public void createPanel()
    {
        com.obnero.installanywhere.ResourceManager rm = com.obnero.installanywhere.ResourceManager.getInstance();
        rm.loadResourceBundle("com.raldaro.installanywhere.resources.InstallerResources");
        directoryField = new JTextField();
        // Pressing Enter in the field fires actionPerformed with the field as its source.
        directoryField.addActionListener(this);
        com.obnero.installanywhere.DocumentResourceBuilder.registerDocumentVerifier(directoryField, new DirectoryVerifier());
        JPanel directoryPanel = new JPanel(new GridBagLayout());
        directoryPanel.setOpaque(false);
        // This one constraints object is reused and changed for every later add.
        GridBagConstraints c = new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 5, 3, 5), 0, 0);
        JLabel directoryLabel = new JLabel(rm.getString("foglighthomedirectory.label.directory"));
        int labelStyle = Font.PLAIN;
        // The empty default for os.name keeps toLowerCase from failing when the property is unset.
        String osName = System.getProperty("os.name", "");
        // Bold is used on Windows only; elsewhere the label stays plain.
        if(osName.toLowerCase().startsWith("windows"))
            labelStyle = Font.BOLD;
        directoryLabel.setFont(new Font("Dialog", labelStyle, 12));
        directoryPanel.add(directoryLabel, c);
        // Row 1 of the inner panel holds the field under the label.
        c.gridx = 0;
        c.gridy++;
        c.weightx = 1.0D;
        // The field stretches with weightx 1.0.
        c.fill = GridBagConstraints.HORIZONTAL;
        directoryPanel.add(directoryField, c);
        resetButton = new JButton(rm.getString("label.reset"));
        resetButton.addActionListener(this);
        browseButton = new JButton(rm.getString("label.browse"));
        browseButton.addActionListener(this);
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.setOpaque(false);
        buttonPanel.add(resetButton);
        buttonPanel.add(browseButton);
        // The outer grid stacks the directory panel and the button row; c still carries weightx
        // 1.0 and horizontal fill from the field, so both stretch across the panel.
        setLayout(new GridBagLayout());
        c.gridx = 0;
        c.gridy = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        add(directoryPanel, c);
        c.gridy++;
        add(buttonPanel, c);
        // The glue takes all remaining height, so the rows above stay at the top.
        c.weighty = 1.0D;
        c.fill = GridBagConstraints.BOTH;
        add(Box.createVerticalGlue(), c);
        // Built once and reused by every Browse click, limited to choosing a single directory.
        directoryChooser = new JFileChooser();
        directoryChooser.setControlButtonsAreShown(true);
        directoryChooser.setDialogTitle(rm.getString("foglighthomedirectory.label.browse.title"));
        directoryChooser.setApproveButtonText(rm.getString("label.browse.select"));
        directoryChooser.setApproveButtonToolTipText(rm.getString("label.browse.tip"));
        directoryChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        directoryChooser.setMultiSelectionEnabled(false);
        // Marks the widgets as built, so setupUI does not rebuild them on later calls.
        initUI = true;
    }

    /**
     * Builds the widgets on first call and seeds the field and chooser from $USER_INSTALL_DIR$
     * only once, so text the user typed survives later calls.
     */
    public boolean setupUI(CustomCodePanelProxy ccpp)
    {
        if(!initUI)
            createPanel();
        if(!initialized)
        {
            initialized = true;
            defaultDirectory = new File(ccpp.substitute("$USER_INSTALL_DIR$"));
            // getAbsolutePath resolves a relative substitution result against the working
            // directory; this same File is what Reset restores.
            directoryField.setText(defaultDirectory.getAbsolutePath());
            directoryChooser.setCurrentDirectory(defaultDirectory);
        }
        return true;
    }

    public void panelIsDisplayed()
    {
        // Restores the Next state from the last verifier result each time the panel appears.
        setNextButtonState();
    }

    /**
     * The deploy directory and foglight.sar checks share one generic dialog, the version check
     * shows its own dialog, and writability is checked last. Only when all pass is the install
     * directory set, to the canonical path or, if that throws, the absolute path.
     */
    public boolean okToContinue()
    {
        boolean result = true;
        File file = new File(directoryField.getText());

        // Verify selected directory; if it's not valid, show error.
        if (!verifyFoglightHome(file) || !verifyFoglightServer(file))
        {
           showFoglightHomeErrorDialog();
           result = false;
        }
        else if (!verifyFoglightVersion(file))
            result = false;
        else if (!file.canWrite()) {
            // Reached only when canWrite is false for the directory itself; its contents are not
            // tested.
            ResourceManager rm = ResourceManager.getInstance();
            ZGStandardDialog zgsd = new ZGStandardDialog (rm.getString ("label.error.title"), rm.getString ("error.exception.notwriteable.label"), rm.getString ("error.exception.notwriteable.text"));
            zgsd.show();
            result = false;
        }

        if (result)
        {
            Class installerResourcesType;
            // Set selected directory as install directory
            if(installerResourcesClass == null)
                installerResourcesType = installerResourcesClass = classForName("com.zerog.ia.api.pub.InstallerResources");
            else
                installerResourcesType = installerResourcesClass;
            InstallerResources installerResources = (InstallerResources)customCodePanelProxy.getService(installerResourcesType);
            String canonicalDir;
            try
            {
                canonicalDir = file.getCanonicalPath();
            }
            catch(IOException e)
            {
                canonicalDir = file.getAbsolutePath();
            }
            installerResources.setInstallDirectory(canonicalDir);
        }
        return result;
    }

    public String getTitle()
    {
        com.obnero.installanywhere.ResourceManager rm = com.obnero.installanywhere.ResourceManager.getInstance();
        return rm.getString("foglighthomedirectory.title");
    }

    /**
     * Three sources share this listener: Enter in the field validates and advances, Reset restores
     * the default, and Browse loops over the chooser.
     */
    public void actionPerformed(ActionEvent e)
    {
        Object source = e.getSource();

        if (source == directoryField)
        {
            Class guiAccessType;
            // If the entered directory is a valid Foglight 5 home, advance to the next panel

            File file = new File(directoryField.getText());
            boolean valid = false;
           // This path checks the home layout and version but not writability; the version check
           // shows its own dialog on failure, so only a layout failure shows the generic one here.
           if (verifyFoglightHome(file) && verifyFoglightServer(file))
           {
              valid = verifyFoglightVersion(file);
           }
           else
           {
              showFoglightHomeErrorDialog();
           }
           if (valid)
           {
             if(guiAccessClass == null)
                guiAccessType = guiAccessClass = classForName("com.zerog.ia.api.pub.GUIAccess");
             else
                guiAccessType = guiAccessClass;
             GUIAccess guiAccess = (GUIAccess)customCodePanelProxy.getService(guiAccessType);
             guiAccess.goNext();
          }
       }
        else if (source == resetButton)
        {
            // Restores the path captured by setupUI, not whatever the chooser last picked.
            directoryField.setText(defaultDirectory.getAbsolutePath());
        }
        else if (source == browseButton)
        {

           // Repeats the chooser until an approved directory contains the deploy directory and
           // foglight.sar, or the user cancels; the version is not checked on this path.
           boolean done = false;
           while(done == false)
           {
              com.obnero.installanywhere.ResourceManager rm = com.obnero.installanywhere.ResourceManager.getInstance();
              int rc = directoryChooser.showDialog(this, rm.getString("label.browse.select"));
              // Any other result, such as an error, reopens the chooser.
              if(rc == JFileChooser.APPROVE_OPTION)
              {
                 File selectedDirFile = directoryChooser.getSelectedFile();
                 if (verifyFoglightHome(selectedDirFile) && verifyFoglightServer(selectedDirFile))
                 {
                    done = true;
                 }
                 else
                 {
                     showFoglightHomeErrorDialog();
                 }
                 // The field takes every approved selection, even a rejected one, so after the
                 // error dialog the user sees the path that failed.
                 directoryField.setText(selectedDirFile.getAbsolutePath());
              }
              else if(rc == JFileChooser.CANCEL_OPTION)
              {
                 break;
              }
           }
        }
    }

    /**
     * directoryValid starts false, so Next stays disabled until the verifier accepts some text.
     */
    private void setNextButtonState()
    {
        Class guiAccessType;
        if(guiAccessClass == null)
            guiAccessType = guiAccessClass = classForName("com.zerog.ia.api.pub.GUIAccess");
        else
            guiAccessType = guiAccessClass;
        GUIAccess guiAccess = (GUIAccess)customCodePanelProxy.getService(guiAccessType);
        guiAccess.setNextButtonEnabled(directoryValid);
    }

    private boolean verifyFoglightHome(File selectedDir)
    {
        boolean status = false;
        // Example: /opt/fgl becomes /opt/fgl/server/default/deploy on Unix; selectedDir is joined
        // through its toString, which is its path as given.
        File file = new File(selectedDir + File.separator + "server" + File.separator + "default" + File.separator + "deploy");
        System.out.println("*** SelectFoglight5HomeDirectoryPanel:verifyFoglightServer() checking-> " + file.getPath());
        if(file.exists())
        {
                if(file.isDirectory())
                   status = true;
        }
        return status;
    }

    private boolean verifyFoglightServer(File selectedDir)
    {
        boolean status = false;
        // foglight.sar must be a regular file; a directory of that name fails.
        File file = new File(selectedDir + File.separator + "server" + File.separator + "default" + File.separator + "deploy" + File.separator + "foglight.sar");
        System.out.println("*** SelectFoglight5HomeDirectoryPanel:verifyFoglightServer() checking-> " + file.getPath());
        if(file.exists())
        {
                if(file.isFile())
                   status = true;
        }
        return status;
    }

    /**
     * Uses the same version logic as the console action, but failures raise dialogs. A missing or
     * unreadable version shows the generic invalid-home dialog, and a readable one with another
     * major number shows a warning that includes the version text. ServerVersion is loaded from
     * foglight.sar through its own URLClassLoader, which is closed in finally, and each listed
     * exception is only logged, leaving version null.
     */
    private boolean verifyFoglightVersion(File selectedDir)
    {
       String version = null;
       boolean valid = false;
       File targetSAR = new File(selectedDir + File.separator + "server" + File.separator + "default" + File.separator + "deploy" + File.separator + "foglight.sar");
       System.out.println("*** SelectFoglight5HomeDirectoryPanel:verifyFoglightVersion() checking-> " + targetSAR.getPath());

       if(targetSAR.exists())
       {
          String classname = "com.raldaro.nitro.util.ServerVersion";
          File targetFile = new File(targetSAR.getAbsolutePath());
          try
          {
              if(targetFile.exists())
              {
                  URL urls[] = new URL[1];
                  urls[0] = targetFile.toURL();
                  URLClassLoader loader = new URLClassLoader(urls);
                  try
                  {
                      Class versionClass = loader.loadClass(classname);
                      System.out.println("Constuctor found for class:" + classname);
                      java.lang.reflect.Method method = versionClass.getMethod("getProductVersion", (java.lang.Class[])null);
                      // The null receiver and null argument array match a static getProductVersion
                      // that takes no arguments.
                      version = (String)method.invoke(null, ((Object []) (null)));
                      System.out.println("Got version:" + version);
                  }
                  finally
                  {
                      try
                      {
                          loader.close();
                      }
                      catch(IOException closeEx)
                      {
                          System.out.println("Failed to close class loader:" + closeEx.toString());
                      }
                  }
              }
          }
          catch(MalformedURLException exe)
          {
              System.out.println("Failed to find foglight.sar");
          }
          catch(ClassNotFoundException exe)
          {
              System.out.println("Class was not found:" + classname);
          }
          catch(IllegalAccessException exe)
          {
              System.out.println("Illegal access exception:" + exe.toString());
          }
          catch(InvocationTargetException exe)
          {
              System.out.println("Invocation target exception:" + exe.toString());
          }
          catch(NoSuchMethodException exe)
          {
              System.out.println("No such method exception:getProductVersion");
          }
       }
       else
       {
           System.out.println("Foglight 5 Server is not installed at this directory/location");
       }

       if (version != null)
          {
           version = version.trim();
           System.out.println("*** SelectFoglight5HomeDirectoryPanel:verifyFoglightVersion() version=" + version);
           // For "4.3" the major part is "4", so the warning dialog fires and false is returned;
           // "5" alone gives major "5" and an empty minor.
           int startIndex = version.indexOf('.');
           if(startIndex < 0)
              startIndex = version.length();
           String majorVersion = version.substring(0, startIndex);
           System.out.println("*** SelectFoglight5HomeDirectoryPanel:verifyFoglightVersion() major_version=" + majorVersion);
           int startMinorVersionIndex = Math.min(startIndex + 1, version.length());
           int endMinorVersionIndex = version.indexOf('.', startMinorVersionIndex);
           if(endMinorVersionIndex < 0)
              endMinorVersionIndex = version.length();
           String minorVersion = version.substring(startMinorVersionIndex, endMinorVersionIndex);
           System.out.println("*** SelectFoglight5HomeDirectoryPanel:verifyFoglightVersion() minor_version=" + minorVersion);
           if (majorVersion.equals("5"))
              valid = true;
           else
           {
              com.obnero.installanywhere.ResourceManager rm = com.obnero.installanywhere.ResourceManager.getInstance();
              ZGStandardDialog zgsd = new ZGStandardDialog (rm.getString ("label.error.warning.title"), rm.getString ("foglighthomedirectory.exception.invalidFoglightVersion.label"), rm.getStringFormatted ("foglighthomedirectory.exception.invalidFoglightVersion.text", version));
              zgsd.show();
           }
        }
        else
            showFoglightHomeErrorDialog();
        return valid;
    }

    /**
     * Shared by every layout or missing-version failure that has no more specific message.
     */
    private void showFoglightHomeErrorDialog()
    {

      // show invalid FOGLIGHT_HOME error message
      com.obnero.installanywhere.ResourceManager rm = com.obnero.installanywhere.ResourceManager.getInstance();
      ZGStandardDialog zgsd = new ZGStandardDialog (rm.getString ("label.error.warning.title"), rm.getString ("foglighthomedirectory.exception.invalidFGLHOME.label"), rm.getString ("foglighthomedirectory.exception.invalidFGLHOME.text"));
      zgsd.show();

    }

    /**
     * Wraps the checked exception so the cached service lookups compile without try blocks.
     */
    static Class classForName(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Created by createPanel and null until it runs.
     */
    private JTextField directoryField;
    private JButton resetButton;
    private JButton browseButton;
    private JFileChooser directoryChooser;
    /**
     * Set once in setupUI from $USER_INSTALL_DIR$ and used by Reset.
     */
    private File defaultDirectory;
    /**
     * Written by DirectoryVerifier and read by setNextButtonState.
     */
    private boolean directoryValid;
    /**
     * initialized guards the one-time default seeding; initUI guards widget construction.
     */
    private boolean initialized = false;
    private boolean initUI = false;
    /**
     * Static caches of service Class objects, filled on first use and shared by all instances.
     */
    static Class installerResourcesClass;
    static Class guiAccessClass;

}
