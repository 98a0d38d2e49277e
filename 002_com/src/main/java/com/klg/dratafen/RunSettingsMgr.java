package com.klg.dratafen;

import com.klg.dratafen.launchpad.LaunchpadEditor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/**
 *  This is singleton class that manages the currently loaded run settings and the JPL history.
 */
public final class RunSettingsMgr implements ActionListener
{
    /**
     *  @return the single instance of RunSettingsMgr
     */
    public static RunSettingsMgr getInstance()
    {
        // The instance is created on first use.
        if (_instance == null)
        {
            _instance = new RunSettingsMgr();
        }
        return _instance;
    }

    /**
     *  Constructor.
     */
    private RunSettingsMgr()
    {
        // nothing
    }

    /**
     *  load the JPL specified by the "settingsPath" ini, or create a default JPL.
     */
    public void loadJPL()
    {
        String jsf = JPIniFileManager.getInstance().getIniString("LaunchPad", "settingsPath", null);
        try
        {
            // A null ini value makes loadSettings throw, so a first run also falls through to
            // newSettings.
            loadSettings(jsf);
        }
        catch (Throwable ex)
        {
            // invalid file - go with a created one
            newSettings();
        }
    }

    /**
     *  @return the current RunSettings
     */
    public RunSettings getCurrentSettings()
    {
        return _settings;
    }

    /**
     *  Create a default JPL from scratch instead of loading one from File.
     */
    public void newSettings()
    {
        int idx = 1;
        String file = JPApplication.getHome() + File.separator + "support" + File.separator +
            JPConsole.instance.getJplDefaultsFileName(idx);

        try
        {
            RunSettings newSettings = JPLauncherFile.readFile(file);
            // If no defaults file is read, the settings are built from the JplFile that JPConsole
            // creates for idx 1.
            if (newSettings == null)
            {
                JplFile jf = JPConsole.instance.createJplFile(null, idx);
                _settings = new RunSettings();
                _settings.getJplValues(jf);
            }
            else
            {
                _settings = newSettings;
            }
        }
        catch (Throwable ex)
        {
            // invalid file - go with a created one
            _settings = new RunSettings(idx);
        }
        finally
        {
            _settingsFile = null;
            _settingsModified = false;
            _configurationModified = false;
            updateTitleLabels();
        }
    }

    /**
     *  Load and set the current RunSettings from a JPL file.
     *
     *  @param filepath the file to read settings from.
     *  @exception Exception on any problem reading the RunSettings file.
     */
    public void loadSettings(String filepath) throws Exception
    {
        // is there a Launcher file?
        if (filepath == null)
        {
            throw new NullPointerException(JPResourceManager.getInstance().getLabel("RDloadNoFileSpecified"));
        }

        File configFile = new File(filepath);

        if ((!configFile.isFile()) || (!configFile.canRead()))
        {
            throw new IOException(JPResourceManager.getInstance().getLabel("RDloadIOError"));
        }
        else
        {
            try
            {
                _configurationModified = false;
                _settings = JPLauncherFile.readFile(filepath);
                // The recorded file comes from JPLauncherFile.filename, not from the filepath
                // argument.
                _settingsFile = new File(JPLauncherFile.filename);
                _settingsModified = false;

                // The ini path is updated only after a successful read, so loadJPL reopens this
                // file next time.
                JPIniFileManager.getInstance().setIniValue("LaunchPad", "settingsPath", _settingsFile.getAbsolutePath());
                updateTitleLabels();
            }
            catch (Throwable th)
            {
                // Any failure, including errors, reaches the caller as a plain Exception that
                // carries only the original message.
                throw new Exception(th.getMessage());
            }
        }
    }

    /**
     *  Save the current RunSettings to a file.
     *
     *  @param filepath the file to save settings to.
     *  @exception Exception if there is no file to save settings to.
     */
    public void saveSettings(String filepath) throws Exception
    {
        if (filepath == null)
        {
            throw new NullPointerException("no settings file specified");
        }

        // The file and flags change only if the write returns normally. A write that throws leaves
        // the previous file and the modified state in place.
        JPLauncherFile.writeFile(filepath, _settings);
        _settingsFile = new File(filepath);
        _settingsModified = false;
        _configurationModified = false;

        JPIniFileManager.getInstance().setIniValue("LaunchPad", "settingsPath", _settingsFile.getAbsolutePath());
        updateTitleLabels();
    }

    /**
     *  @return the File associated with the current JPL.
     */
    public File getSettingsFile()
    {
        return _settingsFile;
    }

    /**
     *  @return true if current JPL has been modified
     */
    public boolean isSettingsModified()
    {
        return _settingsModified;
    }

    /**
     *  Set the value of modified flag for current JPL.
     */
    public void setSettingsModified(boolean b)
    {
        _settingsModified = b;
        updateTitleLabels();
    }

    /**
     *  @return true if JPC has been modified
     */
    public boolean isConfigurationModified()
    {
        return _configurationModified;
    }

    /**
     *  Set the value of modified flag for current JPC.
     */
    public void setConfigurationModified(boolean b)
    {
        _configurationModified = b;
        updateTitleLabels();
    }

    /**
     *  Sets the cached copy of the settings file.
     */
    public void setCachedSettings()
    {
        // With no current settings, any earlier cache is kept untouched.
        if (_settings == null)
        {
            return;
        }

        // Only the JPL state is saved. _configurationModified is not cached, and a restore leaves
        // it as it is.
        _cachedSettingsFile = _settingsFile;
        _cachedSettings = new RunSettings(_settings);
        _cachedSettingsModified = _settingsModified;
    }

    /**
     *   Restore a file and settings saved by setCachedSettings()
     *   and reset the titles
     */
    public void restoreCachedSettings()
    {
        // Call this only after setCachedSettings. The cache is cleared below, so a second call
        // would set the settings and the file to null.
        _settingsFile = _cachedSettingsFile;
        _settings = _cachedSettings;
        _settingsModified = _cachedSettingsModified;

        updateTitleLabels();
        clearCachedSettings();
    }

    /**
     *   Clear the file and settings saved by setCachedSettings().
     */
    public void clearCachedSettings()
    {
        _cachedSettingsFile = null;
        _cachedSettings = null;
        _cachedSettingsModified = false;
    }

    /**
     *  Update the titles of the main window and the launchpad editor.
     */
    public void updateTitleLabels()
    {
        JPApplication.appl.updateTitle();
        LaunchpadEditor.updateTitle();
    }

    /**
     *  Return the name to display the user for the current JPL as a string.
     *
     *  @return a String representing JPL name
     */
    public String getSettingsFileLabel()
    {
        String result = null;
        if (_settingsFile == null)
        {
            // A session that was never loaded or saved shows the NewSession label instead of a
            // file name.
            result = JPResourceManager.getInstance().getString("NewSession");
        }
        else
        {
            if (_settingsModified || _configurationModified)
            {
                // Either kind of change marks the name, for example "run.jpl" shows as "*run.jpl".
                result = "*"+_settingsFile.getName();
            }
            else
            {
                result = _settingsFile.getName();
            }
        }
        return result;
    }

    /**
     *  Perform any cleanup functions.
     *  For instance, save settings on shutdown
     *
     *  @return true if OK to Shutdown, false if more processing is needed.
     */
    public boolean shutdown()
    {
        boolean b = true;
            
        boolean goodToGo = true;

        if (_settingsModified || _configurationModified)
        {
            if (DrataFen.app.getOptions().getGeneralOptions().getAutosaveSessionSettings() == false)
            {
                // Any other dialog result leaves both b and goodToGo true, so the check below
                // decides the outcome.
                switch (SettingsFileHandler.showSaveSettingsOnExitDialog())
                {
                    case JOptionPane.YES_OPTION:
                        // run the file/save settings action
                        DrataFen.app.getAction("saveSettings").actionPerformed(null);
                        break;

                    case JOptionPane.NO_OPTION:
                        // proceed as if the save was successful
                        goodToGo = false;
                        break;

                    case JOptionPane.CANCEL_OPTION:
                        // don't perform the close operation
                        goodToGo = false;
                        b = false;
                        break;
                }
            }
            else
            {                       
                DrataFen.app.getAction("saveSettings").actionPerformed(null);
            }
        }

        // if a previous save has been cancelled, don't try to re-save
        // but don't stop if we did a successful save
        if (goodToGo && (_settingsModified || _configurationModified))
        {
            b = false;
        }
        
        return b;
    }

//
// History Manangement
//

    /**
     *  Sets the initial JPL history values for the supplied JMenu.
     */
    public void initializeHistory(JMenu historyMenu)
    {
        // Only the first menu passed in is used. Later calls are ignored.
        if (_historyMenu==null)
        {
            _historyMenu = historyMenu;
            String vector[] = JPIniFileManager.getInstance().getIniStringList("Launchpad", "History", null);
            setupHistory(vector);
        }
    }

    /**
     *  Update the JPL history values based on changing the current JPL.
     *  That is, shuffle in the new value.
     *  @param historyFilename the new item to use
     */
    public void updateHistory(String historyFilename)
    {
        if (historyFilename!=null)
        {
            String vector[] = null;
            ArrayList newList = new ArrayList(10);
            File historyFile = new File(historyFilename);

            // add the new file entry to the top of the list
            newList.add(historyFilename);

            // add all other files to the list
            int lastIndex = _historyMenu.getItemCount();
            for (int i=0; i<lastIndex; i++)
            {
                // The item name holds the bare path, while its text carries the numeric prefix
                // added in setupHistory.
                String old = _historyMenu.getItem(i).getName();
                // Comparison uses File equality, so an earlier entry for the same path is dropped.
                // The new file then appears only once, at the top.
                if (!historyFile.equals(new File(old)))
                {
                    newList.add(old);
                }
            }

            if (newList.size() > 0)
            {
                vector = (String[])newList.toArray(new String[newList.size()]);
                JPIniFileManager.getInstance().setIniValue("Launchpad", "History", vector);
            }
            
            setupHistory(vector);
        }
    }

    /**
     *  Setup the items on the JPL history menu.
     *  This includes removing the old items, adding the new items and setting mnemonics.
     *  @param vector the list of items to add to the menu.
     */
    private void setupHistory(String vector[])
    {
        _historyMenu.removeAll();
        
        if (vector!=null)
        {
            // add the elements to the menu
            // do not allow more than 10 menu items
            int index = 0;
            for (int i = 0; i < vector.length; i++)
            {
                // get the current vector item
                File nextFile = new File(vector[i]);

                // Missing or unreadable paths are dropped without a label, so the numbering stays
                // contiguous.
                if (nextFile.isFile() && nextFile.canRead())
                {
                    String filename = vector[i];
                    String label = String.valueOf(index++)+" "+filename;

                    JMenuItem nextItem = new JMenuItem();
                    nextItem.setName(filename);
                    nextItem.setText(label);
                    nextItem.setMnemonic(label.charAt(0));
                    nextItem.addActionListener(this);

                    _historyMenu.add(nextItem);
                }

                // Only entries actually added advance index, so the menu holds at most 10 items,
                // labelled 0 to 9. Each mnemonic is therefore a single digit.
                if (index > 9)
                {
                    break;
                }
            }
            // The menu is enabled only if at least one entry survived. When vector is null the
            // menu is emptied but its enabled state is left unchanged.
            _historyMenu.setEnabled(index > 0);
        }
    }

    /**
     *  Listener for events on history menu items.  
     *  Currently only menu item selection are dealt with.
     *
     *  @param action the information about the event to process.
     */
    public void actionPerformed(ActionEvent action)
    {
        JMenuItem item = (JMenuItem)action.getSource();
        // The name is used rather than the text, because the text starts with the index digit.
        SettingsFileHandler.getInstance().loadHelper(item.getName());
    }

//
// member variables
//

    /**
     *  The single instance of this class.
     */
    private static RunSettingsMgr _instance = null;

    /**
     *  The file associated with the current RunSettings.
     */
    private File _settingsFile = null;

    /**
     *  The current RunSettings.
     */
    private RunSettings _settings = null;

    /**
     *  Did the RunSettings change since last save?
     */
    private boolean _settingsModified = false;

    /**
     *  Cached copy of value from _settingsFile.
     */
    private File _cachedSettingsFile = null;

    /**
     *  Cached copy of value from _settings.
     */
    private RunSettings _cachedSettings = null;
    
    /**
     *  Cached boolean value of settingsModified.
     */
    private boolean _cachedSettingsModified = false;

    /**
     *  The JPL history menu.
     */
    private JMenu _historyMenu = null;

    /**
     *  Did the DrataFen configuration change since last save?
     */
    private boolean _configurationModified = false;
}
