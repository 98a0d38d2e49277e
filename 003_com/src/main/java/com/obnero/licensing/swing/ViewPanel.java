package com.obnero.licensing.swing;

import com.obnero.licensing.LicenseProperties;
import com.obnero.licensing.util.I18n;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * This class displays the Properties as a table, and it allows the user to save the properties to disk.
 */
public class ViewPanel extends JPanel implements ActionListener
{

/** The save button. */
protected JButton saveButton = new JButton();

/** Table component. */
protected JTable table = new JTable();

/** Table model. */
protected PropertiesTableModel model;

/** The <code>LicenseProperties</code> instance populating the table. */
protected LicenseProperties properties;

/** The file chooser for save dialog. */
protected JFileChooser fileChooser = null;

/** Current directory from which to open. */
protected File currentDirectory = null;

/**
 * Constructor to create a panel for displaying <code>LicenseProperties</code> in a
 * <code>JTable</code>. Should be added to a <code>JFrame</code> or <code>JDialog</code>.
 */
public ViewPanel()
{
    // Starts with null properties. The table model holds null until setProperties is called with a
    // value.
    this(null);
}

/**
 * Constructor to create a panel for displaying <code>LicenseProperties</code> in a
 * <code>JTable</code>. Should be added to a <code>JFrame</code> or <code>JDialog</code>.
 * @param properties the license properties
 */
public ViewPanel(LicenseProperties properties)
{
    super();
    this.properties = properties;

    // The model must exist before the setProperties call at the end of this constructor, because
    // that call writes into it.
    model = new PropertiesTableModel(properties);
    setLayout(new GridBagLayout());
    table.setModel(model);
    table.setPreferredScrollableViewportSize(new Dimension(350, 170));
    saveButton.setText(I18n.get("button.save"));
    saveButton.addActionListener(this);

    // The table cell has weights of 1.0 so it takes all extra space when resized. The save button
    // keeps its preferred size in the top-right of the row below.
    add(new JScrollPane(table), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                                                       GridBagConstraints.NORTHWEST,
                                                       GridBagConstraints.BOTH,
                                                       new Insets(2, 2, 2, 2), 0, 0));
    add(saveButton, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST,
                                           GridBagConstraints.NONE,
                                           new Insets(2, 2, 2, 2), 0, 0));
    setProperties(properties);
}

/**
 * Get the table that will show the data.
 * @return the JTable
 */
public JTable getTable()
{
    return table;
}

/**
 * Set the license properties.
 * @param lp the license properties to display
 */
public void setProperties(LicenseProperties lp)
{
    properties = lp;
    model.setLicenseProperties(properties);
}

/**
 * Returns the license properties being displayed.
 * @return a <code>LicenseProperties</code> object
 */
public LicenseProperties getProperties()
{
    return properties;
}

/**
 * Sets current directory
 * @param en current directory
 */
public void setCurrentDirectory(File en)
{
    currentDirectory = en;
}

/**
 * Gets the current directory
 * @return current directory
 */
public File getCurrentDirectory()
{
    return currentDirectory;
}

/**
 * Save the properties to disk.
 */
public void save()
{
    // The chooser is created once and kept, so later saves reopen where the user last browsed.
    // currentDirectory is applied only at this first creation.
    if (fileChooser == null)
    {
        fileChooser = new JFileChooser();
        fileChooser.addChoosableFileFilter(new LicenseFileFilter());
        if (currentDirectory != null)
        {
            fileChooser.setCurrentDirectory(currentDirectory);
        }
    }

    if (fileChooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
    {
        File userFile = fileChooser.getSelectedFile();
        // The typed name is replaced by the standard license file name derived from it, in the
        // same folder. The overwrite check below applies to this derived name.
        String libName = LicenseProperties.getStandardFilename(userFile.getName());

        userFile = new File(userFile.getParent(), libName);
        if (userFile.exists())
        {
            // Declining the overwrite returns without writing and without any message.
            if (JOptionPane.showConfirmDialog(this, I18n.get("info.file.overwrite"),
                    I18n.get("title.saveLicense"),
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION)
            {
                // User did not confirm overwrite
                return;
            }
        }

        try
        {
            FileOutputStream f = new FileOutputStream(userFile);
            properties.store(f);
            f.close();
        }
        catch (IOException e)
        {
            // Any IOException from opening or writing is shown to the user as a generic write
            // error.
            JOptionPane.showMessageDialog(this, I18n.get("error.license.writing"),
                    I18n.get("title.saveLicense"),
                    JOptionPane.ERROR_MESSAGE);
        }
    }
}

/**
 * Display the panel in a dialog on the screen.  It will now be a top-level window.
 * @param frame the <code>Component</code> that will be the parent of
 * the Dialog (typically a <code>JFrame</code>)
 * @return true always
 */
public boolean showAsDialog(Component frame)
{
    // JOptionPane wraps the panel with a single default button. Its dialog is modal, so show()
    // blocks until it is closed.
    Dialog d = new JOptionPane(this, JOptionPane.PLAIN_MESSAGE, JOptionPane.DEFAULT_OPTION).createDialog(frame, 
                                             I18n.get("title.licenseProperties"));

    d.setResizable(true);
    d.show();

    // Returns true however the dialog was closed.
    return true;
}

/** {@inheritDoc} */
public void actionPerformed(ActionEvent e)
{
    // Only events from the save button trigger a save.
    if (e.getSource() == saveButton)
    {
        save();
    }
}

/**
 * For testing purposes, this will create an empty table and display it in a dialog.
 * @param args command line arguments
 */
public static void main(String [] args)
{
    ViewPanel lp = null;
    try
    {
        lp = new ViewPanel();
        lp.setProperties(new LicenseProperties());
    }
    catch (RuntimeException e)
    {
        e.printStackTrace();
    }
    lp.showAsDialog(null);
    // Exit explicitly, because the AWT threads started by the dialog keep the JVM alive after it
    // closes.
    System.exit(0);
}

}
