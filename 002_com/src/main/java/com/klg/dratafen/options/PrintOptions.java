/*
 * Holds three print options (the Acrobat Reader executable path, whether each component starts a
 * new page, and whether a dialog appears before printing), loads them from and saves them to the
 * ini file, and builds a panel to edit them. The constructor sets the defaults and the static KEYS
 * array, whose order gives each option's index in getEditable, getView and refreshUI. createView
 * wires a text field with a browse button and two check boxes, each reporting edits to the dirty
 * listener. A static helper works out how many rows a PDF or HTML/text output will contain.
 */
package com.klg.dratafen.options;

import com.klg.dratafen.BrowseCallbackAdapter;
import com.klg.dratafen.JPIniFileManager;
import com.klg.dratafen.DrataFen;
import com.klg.dratafen.components.BrowseButton;
import com.klg.dratafen.components.JPLabel;
import com.raldaro.commonui.editor.Editable;
import com.raldaro.commonui.editor.views.BooleanCheckBoxView;
import com.raldaro.commonui.editor.views.TextFieldView;
import com.raldaro.commonui.panel.PreferredHeightPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class PrintOptions extends BasicMutableSettings {

    protected static final String CATEGORY = "PrintCategory";
    protected static final String DESCRIPTION = "PrintDescription";
    protected static final String HELP_KEY = "Print";

    protected static final String ACROBAT_READER_KEY = "AcrobatReader";
    protected static final String COMPONENT_START_NEW_PAGE_KEY = "ComponentStartNewPage";
    protected static final String SHOW_DIALOG_BEFORE_PRINTING_KEY = "ShowDialogBeforePrinting";

    /**
     * Reassigned by each constructor; index 0 is the path, while 1 and 2 are the two check box
     * flags.
     */
    protected static String KEYS[];

    /**
     * When false, storeSettings, and so setAcrobatReaderLocation, writes nothing to the ini file.
     */
    protected boolean saveSettings = true;
    /**
     * Set true only at the end of createView; until then refreshUI does nothing.
     */
    protected boolean viewInitialized = false;

    public PrintOptions() {
        // Keys and values alternate: an empty path, no new page per component, and the dialog
        // shown before printing.
        super(
            getResource(CATEGORY),
            getResource(DESCRIPTION),
            new Object[] { 
                ACROBAT_READER_KEY, 
                "", 
                COMPONENT_START_NEW_PAGE_KEY,
                Boolean.FALSE, 
                SHOW_DIALOG_BEFORE_PRINTING_KEY,
                Boolean.TRUE 
            }
        );

        KEYS = new String[] {
                ACROBAT_READER_KEY, COMPONENT_START_NEW_PAGE_KEY, SHOW_DIALOG_BEFORE_PRINTING_KEY
        };

        setHelpKey(HELP_KEY);
    }

    /**
     * Returns the number of rows that will be printed or exported.
     *
     * @param exportToPdf whether printing or exporting to PDF
     * @param options the Options object, must not be null if printing to PDF is true
     * @param numRows the number of rows in the model. Used as the default return value.
     * 
     * @return the number of rows that will be printed or exported
     */
    public static int getNumOutputRows(boolean exportToPdf,
                                       Options options,
                                       int numRows) {
        // The limit comes from the options passed in for PDF output and from the application's own
        // table export options otherwise. Only a FIRST_VALUE mode caps the count; any other mode
        // returns numRows unchanged.
        if (exportToPdf) {
            PrintContentOptions printContentOptions = options.getPrintContentOptions();
            // In FIRST_VALUE mode the output is capped at the configured count but never exceeds
            // numRows. With a count of 50, 200 rows give 50; with a count of 500, 200 rows give
            // 200.
            if (printContentOptions.getRowsToPrint() == PrintContentOptions.FIRST_VALUE) {
                numRows = Math.min(printContentOptions.getRowsToPrintCount(), numRows);
            }
        } else {
            // The check runs only with assertions enabled; this branch never reads the parameter.
            assert options == null : "options should be null when isPDF is false";

            // With an HTML/text export count of 100, a model of 40 rows gives 40 and a model of
            // 1000 rows gives 100.
            TableExportOptions tableExportOptions = DrataFen.app.getOptions().getTableExportOptions();
            if (tableExportOptions.getHtmlTextRowsToExport() == TableExportOptions.FIRST_VALUE) {
                numRows = Math.min(tableExportOptions.getHtmlTextRowsToExportCount(), numRows);
            }

        }
        return numRows;
    }

    public void setSaveSettings(boolean b) {
        saveSettings = b;
    }

    /**
     * Reads the path as a String through the typed form of get.
     */
    public String getAcrobatReaderLocation() {
        return (String) get(ACROBAT_READER_KEY, stringClass());
    }

    /**
     * Saves at once: storeSettings writes all three options, not only the path.
     */
    public void setAcrobatReaderLocation(String location) {
        put(ACROBAT_READER_KEY, location);
        storeSettings(null);
    }

    public boolean getStartNewPageForComponent() {
        return getBoolean(COMPONENT_START_NEW_PAGE_KEY);
    }

    public boolean getShowDialogBeforePrinting() {
        return getBoolean(SHOW_DIALOG_BEFORE_PRINTING_KEY);
    }

    /**
     * A missing or empty path entry keeps the current path. The two flags go through
     * loadBooleanSetting with false and true, the same values as the constructor defaults. The
     * argument is ignored and the result is always true.
     */
    public boolean loadSettings(Object object) {
        JPIniFileManager iniFileManager = JPIniFileManager.getInstance();
        String path = iniFileManager.getIniString(CATEGORY, ACROBAT_READER_KEY, null);

        if (path != null && path.length() != 0) {
            put(ACROBAT_READER_KEY, path);
        }

        loadBooleanSetting(CATEGORY, COMPONENT_START_NEW_PAGE_KEY, false);
        loadBooleanSetting(CATEGORY, SHOW_DIALOG_BEFORE_PRINTING_KEY, true);

        return true;
    }

    /**
     * Writes the path as a string and the two flags as booleans, all under CATEGORY; the argument
     * is not used.
     */
    public void storeSettings(Object object) {
        if (saveSettings) {
            JPIniFileManager.getInstance().setIniValue(CATEGORY, ACROBAT_READER_KEY, getAcrobatReaderLocation());
            JPIniFileManager.getInstance().setIniValue(CATEGORY, COMPONENT_START_NEW_PAGE_KEY, getStartNewPageForComponent());
            JPIniFileManager.getInstance().setIniValue(CATEGORY, SHOW_DIALOG_BEFORE_PRINTING_KEY, getShowDialogBeforePrinting());
        }
    }

    /**
     * The casts assume index 0 is a text field and indexes 1 and 2 are check boxes, as built in
     * getEditable.
     */
    protected void refreshUI() {
        if (viewInitialized) {
            ((JTextField) getView(0)).setText(getAcrobatReaderLocation());
            ((JCheckBox) getView(1)).setSelected(getStartNewPageForComponent());
            ((JCheckBox) getView(2)).setSelected(getShowDialogBeforePrinting());
        }
    }

    /**
     * Two check boxes sit in a one-column grid above the path row, which holds a label, the
     * 25-column field and a browse button whose callback is bound to the field and to
     * JFileChooser.FILES_ONLY. The stack gets a 5 pixel gap and a 10 pixel margin, and it sits at
     * the west of a BorderLayout so it keeps its preferred width.
     */
    protected Component createView() {
        CompoundBorder pathBorder = new CompoundBorder(createTitledBorder("AcrobatReaderExecutable"), EMPTY_BORDER);

        JPanel pathPanel = new PreferredHeightPanel();
        pathPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 0));

        JTextField view = (JTextField) getView(0);
        // Only the path field needs a document listener; the check boxes report through action
        // listeners below.
        view.getDocument().addDocumentListener(new TextFieldDocumentListener());

        pathPanel.add(new JPLabel("acrobatReaderLocation"));
        pathPanel.add(view);
        BrowseCallbackAdapter callback = new BrowseCallbackAdapter(view, JFileChooser.FILES_ONLY);
        pathPanel.add(new BrowseButton(callback));
        pathPanel.setBorder(pathBorder);

        JPanel settingsPanel = new PreferredHeightPanel();
        settingsPanel.setLayout(new GridLayout(0, 1));

        JCheckBox startNewPageCheckBox = (JCheckBox) getView(1);
        // Check box captions are looked up as resources under the option keys themselves.
        startNewPageCheckBox.setText(getResource(KEYS[1]));
        settingsPanel.add(startNewPageCheckBox);
        startNewPageCheckBox.addActionListener(new AbstractAction() {
            public void actionPerformed(ActionEvent actionEvent) {
                notifyDirtyListener(true);
            }
        });


        JCheckBox showDialogCheckBox = (JCheckBox) getView(2);
        showDialogCheckBox.setText(getResource(KEYS[2]));
        settingsPanel.add(showDialogCheckBox);
        showDialogCheckBox.addActionListener(new AbstractAction() {
            public void actionPerformed(ActionEvent actionEvent) {
                notifyDirtyListener(true);
            }
        });


        JPanel stackPanel = new JPanel();
        stackPanel.setLayout(new BoxLayout(stackPanel, BoxLayout.Y_AXIS));
        stackPanel.setBorder(new EmptyBorder(10, 10, 10, 10));

        stackPanel.add(settingsPanel);
        stackPanel.add(Box.createVerticalStrut(5));
        stackPanel.add(pathPanel);

        JPanel topPanel = new JPanel();
        topPanel.setLayout(new BorderLayout());
        topPanel.add(stackPanel, BorderLayout.WEST);

        // Set last, after all three views are placed and wired, so refreshUI only touches
        // components already in the panel.
        viewInitialized = true;

        return topPanel;
    }

    protected Component getView(int i) {
        return getEditable(i).getView();
    }

    protected Editable[] mEditables;

    public int getEditableCount() {
        return KEYS.length;
    }

    /**
     * Creates the three editables on first use and caches them: a String path in a 25-column text
     * field and two Boolean flags in check box views. An index outside 0 to 2 throws
     * ArrayIndexOutOfBoundsException.
     */
    public Editable getEditable(int i) {
        if (mEditables == null) {
            mEditables = new Editable[getEditableCount()];

            mEditables[0] = new EditableOption(KEYS[0], "", new TextFieldView(25), this, KEYS[0], stringClass());
 
           mEditables[1] = new EditableOption(KEYS[1], "", new BooleanCheckBoxView(), this, KEYS[1], booleanClass());
 
           mEditables[2] = new EditableOption(KEYS[2], "", new BooleanCheckBoxView(), this, KEYS[2], booleanClass());
        }

        return mEditables[i];
    }

    /**
     * Every insert, removal or attribute change in the path field marks the options dirty.
     */
    private class TextFieldDocumentListener implements DocumentListener {
        public void changedUpdate(DocumentEvent documentEvent) {
            notifyDirtyListener(true);
        }

        public void insertUpdate(DocumentEvent documentEvent) {
            notifyDirtyListener(true);
        }

        public void removeUpdate(DocumentEvent documentEvent) {
            notifyDirtyListener(true);
        }
    }


    static Class stringClass;

    /**
     * Lazily cached String class, the value type of the path option.
     */
    static Class stringClass() {
        return stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass;
    }

    /**
     * A ClassNotFoundException becomes a NoClassDefFoundError that keeps the original as its
     * cause, so callers need not catch a checked exception.
     */
    static Class classForName(String className) {
        try {
            try {
                return Class.forName(className);
            }
            catch(ClassNotFoundException e) {
                throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
            }
        }
        catch(Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Throws the given Throwable unchanged; the unchecked cast to T lets a checked exception
     * escape without a throws clause, and the RuntimeException return type only lets callers write
     * throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Lazily cached Boolean class, the value type of both check box options.
     */
    static Class booleanClass() {
        return booleanClass == null ? (booleanClass = classForName("java.lang.Boolean")) : booleanClass;
    }

    static Class booleanClass;
}
