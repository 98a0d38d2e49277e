/*
 * Swing form for an application's launch settings: main class, working directory, program
 * arguments and classpath. The caller supplies the main class field and shares it. The argument
 * and classpath fields are read-only and are paired with table-editor buttons that receive the
 * Vectors the getters return. One ModifiedListener watches all four field documents, and two
 * static fields keep the last main class file and classpath directory across every panel instance.
 */
package com.klg.dratafen.wizard;

import com.klg.dratafen.BrowseCallbackAdapter;
import com.klg.dratafen.BrowseCallbackIF;
import com.klg.dratafen.JPClassChooser;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.DrataFen;
import com.klg.dratafen.components.BrowseButton;
import com.klg.dratafen.launchpad.ModifiedListener;
import com.raldaro.commonui.panel.PreferredHeightPanel;
import com.raldaro.dratafen.support.jplfile.JplFileConstants;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.io.File;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.text.JTextComponent;

public class ApplicationSettingsPanel extends JPanel {
    private JPanel mainClassPanel;

    private JTextField mainClassField;
    private JTextField programArgumentsField;
    private JTextField workingDirectoryField;
    private JTextField classpathField;

    private Vector programArguments;
    private Vector classpath;
    private Vector j2seElements;

    /**
     * Shared by all panels; it is set on each approved main class selection and preselected the
     * next time the chooser opens.
     */
    static File mainClassFile;
    /**
     * Being static, a directory reached in one panel's classpath browser is where the next browser
     * opens; it is null until the first browse ends.
     */
    static File currDir;  // used only for jar file dialogs

    public ApplicationSettingsPanel(JTextField mainClass) {
        JPResourceManager rm = JPResourceManager.getInstance();

        // Indents each field label three pixels from the left.
        final EmptyBorder border = new EmptyBorder(0, 3, 0, 0);
        this.mainClassField = mainClass;
        this.programArgumentsField = new JTextField(35);
        programArguments = new Vector();
        workingDirectoryField = new JTextField(35);
        classpathField = new JTextField(35);
        classpath = new Vector();
        j2seElements = new Vector();
        ModifiedListener listener = new ModifiedListener();

        mainClassPanel = new PreferredHeightPanel();
        mainClassPanel.setLayout(new BorderLayout());
        // A char plus a String concatenates, so the label starts with an asterisk, the
        // required-field mark explained by the note built further down.
        JLabel mainClassLabel = new JLabel('*' + rm.getString("MainClass"));
        mainClassLabel.setBorder(border);
        mainClassPanel.add(mainClassLabel, BorderLayout.NORTH);

        JPanel mainClassTextAndButtonPanel = new PreferredHeightPanel();
        mainClassTextAndButtonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 0));
        mainClassField.getDocument().addDocumentListener(listener);
        mainClassTextAndButtonPanel.add(mainClassField);
        // The browse callback writes the chosen class into this same field and may clear the
        // program arguments.
        mainClassTextAndButtonPanel.add(new BrowseButton(new MainClassCallback(mainClass)));
        mainClassPanel.add(mainClassTextAndButtonPanel, BorderLayout.CENTER);

        JPanel workingDirPanel = new PreferredHeightPanel();
        workingDirPanel.setLayout(new BorderLayout());
        JLabel workingDirLabel = new JLabel(rm.getString("WorkingDirectory"));
        workingDirLabel.setBorder(border);
        workingDirPanel.add(workingDirLabel, BorderLayout.NORTH);

        JPanel workingDirTextAndButtonPanel = new PreferredHeightPanel();
        workingDirTextAndButtonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 0));
        workingDirectoryField.getDocument().addDocumentListener(listener);
        workingDirTextAndButtonPanel.add(workingDirectoryField);
        BrowseCallbackAdapter browseCallback = new BrowseCallbackAdapter(workingDirectoryField, JFileChooser.DIRECTORIES_ONLY);
        workingDirTextAndButtonPanel.add(new BrowseButton(browseCallback));
        workingDirPanel.add(workingDirTextAndButtonPanel, BorderLayout.CENTER);

        JPanel programArgumentsPanel = new PreferredHeightPanel();
        programArgumentsPanel.setLayout(new BorderLayout());
        JLabel argsLabel = new JLabel(rm.getString("ProgramArguments"));
        argsLabel.setBorder(border);
        programArgumentsPanel.add(argsLabel, BorderLayout.NORTH);

        JPanel argumentsTextAndButtonPanel = new PreferredHeightPanel();
        argumentsTextAndButtonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 0));
        // Not directly editable; the table button beside it is given this field and the
        // programArguments Vector, the same object getClassArguments returns.
        programArgumentsField.setEditable(false);
        // Starts from an empty Vector joined with the space, tab and newline delimiters that the
        // table button also uses.
        programArgumentsField.setText(Utils.createOneString(new Vector(), " \t\n"));
        programArgumentsField.getDocument().addDocumentListener(listener);
        argumentsTextAndButtonPanel.add(programArgumentsField);
        argumentsTextAndButtonPanel.add(Utils.createTableButton(DrataFen.app.getTopFrame(), programArgumentsField, programArguments, " \t\n", "ArgumentsPerLine", "ProgramArguments"));
        programArgumentsPanel.add(argumentsTextAndButtonPanel, BorderLayout.CENTER);

        JPanel classpathPanel = new PreferredHeightPanel();
        classpathPanel.setLayout(new BorderLayout());
        JLabel classpathLabel = new JLabel('*' + rm.getString("Classpath"));
        classpathLabel.setBorder(border);
        classpathPanel.add(classpathLabel, BorderLayout.NORTH);


        JPanel classpathTextAndButtonPanel = new PreferredHeightPanel();
        classpathTextAndButtonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 0));
        classpathField.setEditable(false);
        classpathField.setText(Utils.createOneString(new Vector(), JplFileConstants.PATH_DELIMITER));
        classpathField.getDocument().addDocumentListener(listener);
        classpathTextAndButtonPanel.add(classpathField);

        // The editor's callback gets a JTextField of its own that is never added to the panel, and
        // the same editor object is passed twice to the classpath button below.
        FileCellEditor editor = new FileCellEditor(new PathCallback(new JTextField()));

        // The button receives the classpath and j2seElements Vectors, which getClasspath and
        // getJ2SEElements return, plus the working directory field.
        classpathTextAndButtonPanel.add(Utils.createClasspathTableButton(classpathField, classpath, j2seElements, JplFileConstants.PATH_DELIMITER, "ClasspathPerLine", editor, editor, workingDirectoryField));
        classpathPanel.add(classpathTextAndButtonPanel, BorderLayout.CENTER);

        JPanel requiredLabelPanel = new PreferredHeightPanel();
        requiredLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

        JLabel requiredLabel = new JLabel(rm.getString("RequiredFields"));
        requiredLabel.setFont(new Font("Dialog", Font.ITALIC, 10));

        requiredLabelPanel.add(requiredLabel);

        // Stacks the four field groups and the note vertically with 5-pixel gaps inside a 10-pixel
        // margin.
        JPanel p = new JPanel();
        p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
        p.setBorder(new EmptyBorder(10, 10, 10, 10));
        p.add(mainClassPanel);
        p.add(Box.createVerticalStrut(5));
        p.add(workingDirPanel);
        p.add(Box.createVerticalStrut(5));
        p.add(programArgumentsPanel);
        p.add(Box.createVerticalStrut(5));
        p.add(classpathPanel);
        p.add(Box.createVerticalStrut(5));
        p.add(requiredLabelPanel);

        setLayout(new BorderLayout());
        // At WEST the column keeps its preferred width instead of stretching across the panel.
        add(p, BorderLayout.WEST);
    }

	public JTextField getMainClassText() {
		return mainClassField;
	}

	public JTextField getClasspathText() {
		return classpathField;
	}

    /**
     * Trimmed, so spaces typed around the name are dropped.
     */
    public String getMainClass() {
        return mainClassField.getText().trim();
    }

    public String getWorkingDir() {
        return workingDirectoryField.getText().trim();
    }

    /**
     * Returns the live Vector shared with the classpath table, not a copy.
     */
    public Vector getClasspath() {
        return classpath;
    }

    public Vector getClassArguments() {
        return programArguments;
    }

    public Vector getJ2SEElements() {
        return j2seElements;
    }

    /**
     * Classpath chooser callback that allows files and directories with multiple selection,
     * opening in the shared currDir and remembering it.
     */
    static final class PathCallback extends BrowseCallbackAdapter {
        private JFileChooser  fc;

        public PathCallback(JTextField tx) {
            super(tx, JFileChooser.FILES_AND_DIRECTORIES);
        }

        public JFileChooser browseStart() {
            this.fc = super.browseStart();
            // The code filter is added only when the chooser holds fewer than two filters, so a
            // chooser that already has two or more gets no extra one.
            if(fc.getChoosableFileFilters().length < 2){
                fc.setFileFilter(Utils.createCodeFileFilter());
            }
            // A null currDir, before any browse has ended, makes JFileChooser open in the user's
            // default directory.
            fc.setCurrentDirectory(currDir);
            fc.setMultiSelectionEnabled(true);
            return fc;
        }

        public void browseEnd(JFileChooser fc, int state){
           super.browseEnd(fc, state);
           // The directory is recorded for approve and cancel alike, since state is not checked.
           ApplicationSettingsPanel.currDir = fc.getCurrentDirectory();
        }
    }
    
    /**
     * An inner class, so it can clear this panel's program arguments and set its working
     * directory; its chooser is created once per callback and reused.
     */
    final class MainClassCallback implements BrowseCallbackIF {
            private JPClassChooser fc;
            private JTextField textComponent;

            public MainClassCallback(JTextField textComponent) {
                super();
                this.textComponent = textComponent;
            }

            public JFileChooser browseStart() {
                fc = fc == null ? new JPClassChooser(mainClassPanel) : fc; 
                if(mainClassFile != null){
                    fc.setSelectedFile(mainClassFile);
                }
                return fc;
            }

            /**
             * The cast to JPClassChooser assumes the chooser passed in is the one browseStart
             * returned.
             */
            public void browseEnd(JFileChooser fc, int state) {
                if (state == JFileChooser.APPROVE_OPTION) {
                    // Records the approved file in the shared static field and continues only when
                    // a file was selected.
                    if((mainClassFile=fc.getSelectedFile())!=null){
                        //  If the class name has changed, then wipe out any program
                        //  command-line arguments.  Selecting a different class can
                        //  make the program arguments different (e.g., JBoss).
                        if (!textComponent.getText().equals(((JPClassChooser) fc).getSelectedClassName())) {
                            // Clears both the shown text and the backing Vector so they stay in
                            // step. For example, a field holding "a.Main" and a chooser giving
                            // "b.Server" clears them, while picking "a.Main" again keeps them.
                            programArgumentsField.setText("");
                            programArguments.removeAllElements();
                        }
                        textComponent.setText(((JPClassChooser) fc).getSelectedClassName());
                        // The working directory is replaced on every approved selection, even when
                        // the class is unchanged.
                        workingDirectoryField.setText(((JPClassChooser) fc).getSelectedDirPath());
                    }
                }
            }

            public JTextComponent getTextComponent() {
                return textComponent;
            }
        }
}
