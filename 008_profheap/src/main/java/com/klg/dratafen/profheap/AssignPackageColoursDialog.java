/*
 * Shows a modal dialog where the user picks colours for three predetermined package groups through
 * combo boxes, and for individual packages through an embedded table panel. The three combos share
 * one list of colour names read once from the resource bundle. Each combo starts on the name that
 * PackageColourAssignmentsManager currently reports for its group. OK and Apply write the three
 * selected names to the "PackageColourAssignments" ini section and then have the table panel save
 * its own rows. OK and Cancel only hide the dialog. addPackage forwards to the table panel, which
 * the constructors build through createContent.
 */
package com.klg.dratafen.profheap;

import com.klg.dratafen.ConsoleMainFrame;
import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPIniFileManager;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.JPUtil;
import com.klg.dratafen.DrataFen;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * this dialog allows the user to assign colours to categories
 */
public class AssignPackageColoursDialog extends JDialog implements ActionListener {

    /**
     * Filled once by the static block with twelve Color values in a fixed order; being static, it
     * is shared by every dialog instance.
     */
    private static Vector colourVector = new Vector(); // of Colours
    /**
     * Built once in the static block and passed to all three combos, so every combo offers the
     * same choices in the same order.
     */
    private static Vector colourStringVector; // of String

    private JButton okButton;
    private JButton cancelButton;
    private JButton helpButton;
    private JButton applyButton;

    private AssignPackageColoursTablePanel tablePanel;

    // these are the three combos for colour-coding predetermined package groups

    private JComboBox frameworksCombo;
    private JComboBox jdkCombo;
    private JComboBox serverCombo;


    static {
        // add the colours the user can choose

        colourVector.add(Color.BLUE);
        colourVector.add(Color.RED);
        colourVector.add(Color.GREEN);
        // Color has no brown constant, so this one is built from RGB components.
        colourVector.add(new Color(139, 69, 19)); // brown
        colourVector.add(Color.CYAN);
        colourVector.add(Color.GRAY);
        colourVector.add(Color.MAGENTA);
        colourVector.add(Color.ORANGE);
        colourVector.add(Color.PINK);
        colourVector.add(Color.BLACK);
        colourVector.add(Color.DARK_GRAY);
        colourVector.add(Color.LIGHT_GRAY);

        colourStringVector = new Vector();
        // the colour names come from the resource bundle as a comma-separated list
        String[] colours = JPResourceManager.getInstance().getString("packageColourChoices")
                .split(",");
        for (int i = 0; i < colours.length; i++) {
            colourStringVector.add(colours[i]);
        }

    }


    /**
     * Creates a new <code>AssignPackageColoursDialog</code>
     */
    public AssignPackageColoursDialog(ConsoleMainFrame f) {
        // Passing true makes the dialog modal, owned by the given frame.
        super(f, true);
        createContent();
    }

    public AssignPackageColoursDialog() {
        // Uses the application's top frame as the owner when no frame is supplied.
        super(DrataFen.app.getTopFrame(), true);
        createContent();
    }


    /**
     * The table model returns the row that already holds this name, or inserts a new row at the
     * top; the panel then selects that row.
     */
    public void addPackage(String packageName) {
        tablePanel.addPackage(packageName);
    }

    private void createContent() {
        JPResourceManager manager = JPResourceManager.getInstance();

        // sets the title
        setTitle(manager.getTitle("assignPackageColoursDialog"));

        // create the panels
        getContentPane().setLayout(new BorderLayout(0, 5));

        // first the top panel for predefined package groups
        JPanel packageGroupPanel = new JPanel();
        // Zero rows with two columns lets the grid grow by one row per label and combo pair.
        packageGroupPanel.setLayout(new GridLayout(0, 2, 5, 5));
        packageGroupPanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(JPResourceManager.getInstance()
                        .getString("PredeterminedPackageGroups")), // NOI18N
                BorderFactory.createEmptyBorder(5, 5, 5, 5)));


        // create the three combos; their contents are in the resource bundle

        PackageColourAssignmentsManager assignManager = PackageColourAssignmentsManager.getInstance();

        packageGroupPanel.add(new JLabel(JPResourceManager.getInstance().getLabel("frameworks"))); // NOI18N
        frameworksCombo = new JComboBox(colourStringVector);
        packageGroupPanel.add(frameworksCombo);
        // The combo is not editable, so a stored name that matches no choice leaves the current
        // selection unchanged.
        frameworksCombo.setSelectedItem(assignManager.getFrameworksColorString());

        packageGroupPanel.add(new JLabel(JPResourceManager.getInstance().getLabel("jdk"))); // NOI18N
        jdkCombo = new JComboBox(colourStringVector);
        packageGroupPanel.add(jdkCombo);
        jdkCombo.setSelectedItem(assignManager.getJDKColorString());

        packageGroupPanel.add(new JLabel(JPResourceManager.getInstance().getLabel("serverColour"))); // NOI18N
        serverCombo = new JComboBox(colourStringVector);
        packageGroupPanel.add(serverCombo);
        serverCombo.setSelectedItem(assignManager.getServerColorString());


        // done with the combos
        getContentPane().add(packageGroupPanel, BorderLayout.NORTH);


        // now put the user-defined assignments in a JTable

        tablePanel = new AssignPackageColoursTablePanel();
        // CENTER gets whatever space NORTH and SOUTH leave, so the table grows when the dialog is
        // resized.
        getContentPane().add(tablePanel, BorderLayout.CENTER);


        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        String str;

        // HELP
        helpButton = new JButton();
        str = manager.getLabel("help");
        str = JPUtil.removeMnemonic(str, helpButton);
        helpButton.setText(str);

        boolean hasHelp = true;

        if (hasHelp) {
            // The help button is wired to the help system instead of this listener, which is why
            // actionPerformed never checks for it.
            JPApplication.appl.getHelp().enableButtonHelp(
                    manager.getHelp("assignPackageColoursDialog"), helpButton);
        }


        // OK

        okButton = new JButton();
        str = manager.getLabel("ok");
        str = JPUtil.removeMnemonic(str, okButton);
        okButton.setText(str);
        // OK, Cancel and Apply all share this listener; actionPerformed tells them apart by the
        // event source.
        okButton.addActionListener(this);

        // Cancel
        cancelButton = new JButton();
        str = manager.getLabel("cancel");
        str = JPUtil.removeMnemonic(str, cancelButton);
        cancelButton.setText(str);
        cancelButton.addActionListener(this);

        // Apply
        applyButton = new JButton();
        str = manager.getLabel("apply");
        str = JPUtil.removeMnemonic(str, applyButton);
        applyButton.setText(str);
        applyButton.addActionListener(this);


        // add the buttons to the button panel
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        buttonPanel.add(applyButton);
        if (hasHelp) {
            buttonPanel.add(helpButton);
        }


        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        // pack must run first because setLocationRelativeTo centres the dialog using its current
        // size.
        pack();
        setLocationRelativeTo(DrataFen.app.getTopFrame());
    }

    /**
     * called by the ok, cancel and apply buttons
     *
     * @param e an <code>ActionEvent</code> value
     */
    public void actionPerformed(ActionEvent e) {

        // OK saves and then hides; hiding does not dispose, so the same instance can be shown
        // again.
        if (e.getSource() == okButton) {
            saveNewAssignments();
            setVisible(false);
        } else if (e.getSource() == applyButton) {
            // Apply saves without closing, so the user can keep editing.
            saveNewAssignments();
        } else if (e.getSource() == cancelButton) {
            // Cancel hides without writing anything, and the widgets are not reset here.
            setVisible(false);

        }
    }


    private void saveNewAssignments() {
        // Each selected item is cast to String, which holds because the combos contain only the
        // resource names.
        JPIniFileManager.getInstance().setIniValue("PackageColourAssignments", "frameworksColor", (String) frameworksCombo.getSelectedItem());
        JPIniFileManager.getInstance().setIniValue("PackageColourAssignments", "jdkColor", (String) jdkCombo.getSelectedItem());
        JPIniFileManager.getInstance().setIniValue("PackageColourAssignments", "serverColor", (String) serverCombo.getSelectedItem());

        // The group colours are written first, and only then does the table save its rows; that
        // table save ends by calling assignmentsUpdated on PackageColourAssignmentsManager.
        tablePanel.saveColourAssignments();
    }




}
