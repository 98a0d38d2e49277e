/*
 * Modal dialog that lets the user set environment variables, one row per entry with a label, a
 * text field and, for file-typed keys, a browse button. The caller constructs it with a module,
 * calls setVarList to build the rows, shows it, then reads getStatus. OK checks that each required
 * field is filled, then writes every value both into JPRunner.envProperties and into the process
 * environment through SystemInterface.setenv. Cancel only hides the dialog.
 */
package com.klg.dratafen.integration;

import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.JPUtil;
import com.klg.dratafen.SystemInterface;
import com.obnero.integration.Module;
import com.obnero.integration.ModuleSetupDescription;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Dialog that allows the user to change the value of required environment variables.
 */

class EnvVarDialog extends JDialog
    implements    ActionListener
{

    /**
     * Browse buttons use ENVVAR_BRW_CMD followed by the row index, so actionPerformed tests for it
     * by prefix rather than by equality.
     */
    public static String  ENVVAR_CANCEL_CMD = "Envvar_Cancel";
    public static String  ENVVAR_OK_CMD = "Envvar_OK";
    public static String  ENVVAR_BRW_CMD = "Envvar_Browse";

    private GridBagLayout gridbag = new GridBagLayout();

    private Module        module;
    private ModuleSetupDescription  modSetup[];

    private JPanel        middle;

    /**
     * Becomes true only after OK passes validation; Cancel leaves it unchanged.
     */
    private boolean       proceed = false;

    /**
     * Keys are setup key names and values are the environment variable names they map to.
     */
    HashMap            varList;

    JLabel             labelList[];
    JTextField         fieldList[];
    /**
     * Keys in the map's iteration order; index i links labelList, fieldList, varName, optional and
     * the browse command suffix for one row.
     */
    Object             varSet[];

    String             varName[];
    boolean            optional[];

    public EnvVarDialog(Module m)
    {
        module = m;
        // Kept for label text and for the file-type check in browseNeeded.
        modSetup = JPRunner.getAllModuleSetupDescriptions(module);
        setModal(true);
        middle = new JPanel();
        middle.setLayout(gridbag);
        JPanel  buttons = new JPanel();
        JButton ok = new JButton();
        ok.setText(JPUtil.removeMnemonic(
            JPResourceManager.getInstance().getString("okLabel"), ok));
        JButton cancel = new JButton();
        cancel.setText(JPUtil.removeMnemonic(
            JPResourceManager.getInstance().getString("cancelLabel"), cancel));
        ok.setActionCommand(ENVVAR_OK_CMD);
        cancel.setActionCommand(ENVVAR_CANCEL_CMD);
        ok.addActionListener(this);
        cancel.addActionListener(this);
        setTitle(JPResourceManager.getInstance().getString("JPIASEnvVarT"));
        buttons.add(ok);
        buttons.add(cancel);
        getRootPane().setDefaultButton(ok);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(middle);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // Packed and centred while only the buttons are present; setVarList packs again after
        // adding rows but does not re-centre.
        pack();
        Toolkit tkit = Toolkit.getDefaultToolkit();
        Dimension scrSize = tkit.getScreenSize();
        Dimension size = this.getSize();
        this.setBounds(scrSize.width/2 - size.width/2, scrSize.height/2 - size.height/2,
            size.width, size.height);
    }

    public void setVarList(HashMap vl)
    {
        int     i;

        varList = vl;
        GridBagConstraints gridbagC = new GridBagConstraints();
        Insets  labelInsets = new Insets(10,0,0,0);
        Insets  fieldInsets = new Insets(0,10,0,0);

        varSet = varList.keySet().toArray();
        labelList = new JLabel[varSet.length];
        fieldList = new JTextField[varSet.length];

        StringBuffer  sbuf = new StringBuffer(40);
        JPRunner      runner = JPRunner.getInstance();

        // Clearing the panel lets setVarList be called again to rebuild all rows.
        middle.removeAll();
        gridbagC.anchor = GridBagConstraints.WEST;
        int totalVars = varSet.length;
        optional = new boolean[totalVars];
        varName = new String[totalVars];
        for (i = 0; i < totalVars; i++) {
            // Create the Text box
            fieldList[i] = new JTextField(20);

            // Figure out the description for this environment variable
            String desc = JPRunner.retrieveLabelTxt((String)varSet[i], modSetup);

            // Check if this environment variable is optional and get its name
            varName[i] = (String)vl.get(varSet[i]);
            optional[i] = runner.checkOptional((String)varSet[i]);

            // If we have a description, create the optional and non optional
            // environment variable labels accordingly.
            // If we do NOT have a description, just create the label
            // with the name of the environment variable followed by
            // a '*' if it is optional
            if (desc != null) {
                // The buffer is reused per row; for description "Install dir", variable FOO_HOME
                // and an optional key the label reads "Install dir [FOO_HOME]*".
                sbuf.delete(0, sbuf.length());
                sbuf.append(desc);
                sbuf.append(" [");
                sbuf.append(varName[i]);
                sbuf.append("]");

                if (optional[i]) {
                    sbuf.append("*");
                }
                labelList[i] = new JLabel(sbuf.toString());
            } else {
                if (optional[i]) {
                    labelList[i] = new JLabel(varName[i] + "*");
                } else {
                    labelList[i] = new JLabel(varName[i]);
                }
            }

            labelList[i].setLabelFor(fieldList[i]);

            // Each field starts with the variable's current environment value.
            fieldList[i].setText(SystemInterface.getenv(varName[i]));

            // Row i places the label in column 0, the field in column 1 and any browse button in
            // column 2.
            gridbagC.gridy = i;

            gridbagC.gridx = 0;
            gridbagC.insets = labelInsets;
            middle.add(labelList[i], gridbagC);

            gridbagC.gridx = 1;
            gridbagC.insets = fieldInsets;
            middle.add(fieldList[i], gridbagC);

            // Does a browse button need to be added ?
            if (browseNeeded((String)varSet[i]) == true) {
                JButton browse = new JButton(
                    JPResourceManager.getInstance().getString("JPIASBrowse"));
                browse.setToolTipText(JPResourceManager.getInstance().getString("JPIASBrowseTT"));
                browse.addActionListener(this);
                // For row 3 the command is "Envvar_Browse3", which actionPerformed splits back
                // into index 3.
                browse.setActionCommand(ENVVAR_BRW_CMD + i);
                gridbagC.gridx++;
                middle.add(browse, gridbagC);
            }
        }

        // Add a note for optional arguments
        gridbagC.gridy = i + 1;
        // After the loop i equals totalVars, so the note goes on row totalVars + 1.
        gridbagC.gridx = 0;
        gridbagC.insets = new Insets(10,0,0,0);
        middle.add(new JLabel(
            JPResourceManager.getInstance().getString("JPIASOptionLabel")), gridbagC);

        this.pack();

        // Requires a non-empty map; with no entries fieldList[0] throws
        // ArrayIndexOutOfBoundsException.
        fieldList[0].requestFocus();
    }

    // If the passed environment variable is a FILE type then need to add a browse button
    private boolean browseNeeded(String keyname)
    {
        int     i;
        int     totalModSetup;

        totalModSetup = modSetup.length;
        for (i = 0; i < totalModSetup; i++) {
            // Returns true for the first description whose key name matches exactly and whose
            // value type is CLASS_FILE.
            if (modSetup[i].getKeyName().compareTo(keyname) == 0 &&
                modSetup[i].getValueType() == JPRunner.CLASS_FILE) {
                return(true);
            }
        }
        return(false);
    }

    public boolean getStatus()
    {
        return(proceed);
    }

    public void actionPerformed(ActionEvent e)
    {
        String  act = e.getActionCommand();

        // Cancel hides the dialog without touching proceed, so getStatus keeps reporting its
        // previous value.
        if (act.compareTo(ENVVAR_CANCEL_CMD) == 0) {
            setVisible(false);
            return;
        }

        if (act.startsWith(ENVVAR_BRW_CMD)) {
            int     index;

            // The row index is the text after the browse prefix.
            index = Integer.parseInt( act.substring(ENVVAR_BRW_CMD.length()));
            // The chooser opens at the path already typed in the field and accepts files or
            // directories; the field changes only when the user approves.
            JFileChooser chooser = new JFileChooser(fieldList[index].getText());
            chooser.setDialogTitle(JPResourceManager.getInstance().getString("JPIASSelectDir"));
            chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
            if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                fieldList[index].setText(chooser.getSelectedFile().getAbsolutePath());
            }
            return;
        }

        // Rows are handled in order and each is written out before the next is checked, so when a
        // later required field is empty, the earlier rows have already been stored in
        // envProperties and the environment.
        if (labelList != null) {
            for (int i = 0; i < labelList.length; i++) {
                // The field is reached through the label association set in setVarList.
                JTextField  t = (JTextField)labelList[i].getLabelFor();

                if (t.getText().compareTo("") == 0 && optional[i] == false) {
                    // need to enter an environment variable value
                    t.requestFocus();
                    return;
                }

                // put the name and value in the hash table
                JPRunner.envProperties.put(varName[i], t.getText());
                // put the name and value in the environment variables
                SystemInterface.setenv(varName[i], t.getText());
            }
        }
        // Reached only when no required field is empty.
        proceed = true;
        setVisible(false);
        return;
    }
}
