/*
 * Holds the table-export preferences as five keyed values: HTML detail level, which rows to
 * export, the row count, the CSV delimiter code, and whether CSV output gets column headings.
 * loadSettings reads them from the ini file through JPIniFileManager, and storeSettings writes
 * them back through the typed getters. getEditable lazily builds one EditableOption per entry of
 * KEYS. createView then fetches those editables by index, relabels their radio buttons and check
 * box, and stacks them in titled panels. Every button, the check box and the row-count field call
 * notifyDirtyListener(true) on each edit. The indices 0 to 4 used in createView must stay in step
 * with KEYS order.
 */
package com.klg.dratafen.options;

import com.klg.dratafen.JPIniFileManager;
import com.klg.dratafen.DrataFen;
import com.raldaro.commonui.button.MasterButton;
import com.raldaro.commonui.editor.Editable;
import com.raldaro.commonui.editor.views.BooleanCheckBoxView;
import com.raldaro.commonui.editor.views.IntegerRadioButtonGroup;
import com.raldaro.commonui.editor.views.IntegerTextFieldView;
import com.raldaro.commonui.panel.PreferredHeightPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.text.DecimalFormat;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

public class TableExportOptions extends BasicMutableSettings {
    protected static final String CATEGORY = "TableExportCategory";
    protected static final String DESCRIPTION = "TableExportDescription";
    protected static final String HELP_KEY = "TableExport";
    protected static final String HTML_TEXT_DETAIL_LEVEL_KEY = "HtmlTextDetailLevel";
    /**
     * Detail-level codes, in the same order as the values given to the first radio group in
     * getEditable, so button 0 is LOW.
     */
    public static final int LOW_VALUE = 0;
    public static final int MEDIUM_VALUE = 1;
    public static final int HIGH_VALUE = 2;
    protected static final String HTML_TEXT_ROWS_TO_EXPORT_KEY = "HtmlTextRowsToExport";
    /**
     * Row-selection codes: ALL exports every row, FIRST limits output to the count stored under
     * HTML_TEXT_ROWS_TO_EXPORT_COUNT_KEY.
     */
    public static final int ALL_VALUE = 0;
    public static final int FIRST_VALUE = 1;
    protected static final String HTML_TEXT_ROWS_TO_EXPORT_COUNT_KEY = "HtmlTextRowsToExportCount";
    protected static final String CSV_FILE_DELIMITER_KEY = "CSVFileDelimiter";
    /**
     * Delimiter codes double as indices into delimiters, so COMMA_VALUE 0 maps to ',' and
     * TAB_VALUE 3 to a tab.
     */
    public static final int COMMA_VALUE = 0;
    public static final int COLON_VALUE = 1;
    public static final int SEMI_COLON_VALUE = 2;
    public static final int TAB_VALUE = 3;
    public static final int SPACE_VALUE = 4;
    protected static final String CSV_EXPORT_COLUMN_HEADINGS_KEY = "CSVExportColumnHeadings";
    /**
     * Static but filled in by the constructor, so getEditableCount and getEditable need an
     * instance to have been built first.
     */
    protected static String[] KEYS;
    /**
     * Order must match the COMMA..SPACE codes, because getCSVFileDelimiterChar indexes this array
     * directly with the stored code.
     */
    private static char[] delimiters = {',', ':', ';', '\t', ' '};
    protected Editable[] mEditables;
    /**
     * Class objects cached on first use by getEditable through classForName and shared by every
     * instance.
     */
    static Class integerClass;
    static Class booleanClass;

    public TableExportOptions() {
        // The array gives each key followed by its default: detail LOW, rows ALL, count 20,
        // delimiter COMMA and headings false. loadSettings replaces the comma default with a
        // locale-based choice when the ini file has no valid value.
        super(getResource("TableExportCategory"), getResource("TableExportDescription"), new Object[]{HTML_TEXT_DETAIL_LEVEL_KEY, LOW_VALUE, HTML_TEXT_ROWS_TO_EXPORT_KEY, ALL_VALUE, HTML_TEXT_ROWS_TO_EXPORT_COUNT_KEY, 20, CSV_FILE_DELIMITER_KEY, COMMA_VALUE, CSV_EXPORT_COLUMN_HEADINGS_KEY, Boolean.FALSE});
        KEYS = new String[]{HTML_TEXT_DETAIL_LEVEL_KEY, HTML_TEXT_ROWS_TO_EXPORT_KEY, HTML_TEXT_ROWS_TO_EXPORT_COUNT_KEY, CSV_FILE_DELIMITER_KEY, CSV_EXPORT_COLUMN_HEADINGS_KEY};
        setHelpKey(HELP_KEY);
    }

    public int getHtmlTextDetailLevel() {
        return getInt(HTML_TEXT_DETAIL_LEVEL_KEY);
    }

    public int getHtmlTextRowsToExport() {
        return getInt(HTML_TEXT_ROWS_TO_EXPORT_KEY);
    }

    public int getHtmlTextRowsToExportCount() {
        return getInt(HTML_TEXT_ROWS_TO_EXPORT_COUNT_KEY);
    }

    public char getCSVFileDelimiterChar() {
        // The index is always in range, because getCSVFileDelimiter returns either an in-range
        // stored code or 0 or 2. A stored 2, for example, yields ';'.
        return delimiters[getCSVFileDelimiter()];
    }

    public int getCSVFileDelimiter() {
        int delimiter = getInt(CSV_FILE_DELIMITER_KEY);
        // Out of range: comma where the decimal separator is '.', otherwise semicolon
        if (delimiter < 0 || delimiter >= delimiters.length) {
            // The fallback is worked out again on each call and is not put back into the settings,
            // so the stored value stays out of range until storeSettings writes this getter's
            // result.
            delimiter = new DecimalFormat().getDecimalFormatSymbols().getDecimalSeparator() == '.' ? COMMA_VALUE : SEMI_COLON_VALUE;
        }
        return delimiter;
    }

    public boolean getCSVExportColumnHeadings() {
        return getBoolean(CSV_EXPORT_COLUMN_HEADINGS_KEY);
    }

    @Override
    public boolean loadSettings(Object source) {
        // These defaults match the constructor's except the delimiter, which is handled separately
        // below.
        loadIntegerSetting(CATEGORY, HTML_TEXT_DETAIL_LEVEL_KEY, LOW_VALUE);
        loadIntegerSetting(CATEGORY, HTML_TEXT_ROWS_TO_EXPORT_KEY, ALL_VALUE);
        loadIntegerSetting(CATEGORY, HTML_TEXT_ROWS_TO_EXPORT_COUNT_KEY, 20);
        // -1 stands for "not in the ini file". Like any out-of-range stored value, it falls
        // through to the locale-based choice below. In a locale whose decimal separator is ',',
        // this gives a semicolon.
        int defaultValue = JPIniFileManager.getInstance().getIniInt(CATEGORY, CSV_FILE_DELIMITER_KEY, -1);
        if (defaultValue < 0 || defaultValue >= delimiters.length) {
            defaultValue = new DecimalFormat().getDecimalFormatSymbols().getDecimalSeparator() == '.' ? COMMA_VALUE : SEMI_COLON_VALUE;
        }
        // Stored as an Integer to match the Integer type that getEditable gives the delimiter
        // editable.
        put(CSV_FILE_DELIMITER_KEY, Integer.valueOf(defaultValue));
        loadBooleanSetting(CATEGORY, CSV_EXPORT_COLUMN_HEADINGS_KEY, false);
        // No load failure is reported; the method returns true in every case.
        return true;
    }

    @Override
    public void storeSettings(Object source) {
        JPIniFileManager ini = JPIniFileManager.getInstance();
        // Values go out through the getters, so an out-of-range delimiter is saved as its
        // locale-based fallback, for example 2 under a ',' decimal locale.
        ini.setIniValue(CATEGORY, HTML_TEXT_DETAIL_LEVEL_KEY, getHtmlTextDetailLevel());
        ini.setIniValue(CATEGORY, HTML_TEXT_ROWS_TO_EXPORT_KEY, getHtmlTextRowsToExport());
        ini.setIniValue(CATEGORY, HTML_TEXT_ROWS_TO_EXPORT_COUNT_KEY, getHtmlTextRowsToExportCount());
        ini.setIniValue(CATEGORY, CSV_FILE_DELIMITER_KEY, getCSVFileDelimiter());
        ini.setIniValue(CATEGORY, CSV_EXPORT_COLUMN_HEADINGS_KEY, getCSVExportColumnHeadings());
    }

    @Override
    protected Component createView() {
        // The casts rely on getEditable's layout: indices 0, 1 and 3 hold IntegerRadioButtonGroup
        // views, 2 a text field and 4 a check box.
        IntegerRadioButtonGroup detailLevel = (IntegerRadioButtonGroup) ((EditableOption) getEditable(0)).getValueView();
        JRadioButton[] detailLevelButtons = detailLevel.getButtons();
        for (int i = 0; i < detailLevelButtons.length; i++) {
            // Each click marks the settings dirty so registered dirty listeners learn of the
            // change.
            detailLevelButtons[i].addActionListener(new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent actionEvent) {
                    TableExportOptions.this.notifyDirtyListener(true);
                }
            });
        }
        // Buttons are fetched by position, which matches the LOW, MEDIUM, HIGH order of the
        // group's values.
        JRadioButton lowDetailView = detailLevel.getButtonAt(0);
        lowDetailView.setText(getResource("LowDetail"));
        JRadioButton mediumDetailView = detailLevel.getButtonAt(1);
        mediumDetailView.setText(getResource("MediumDetail"));
        JRadioButton highDetailView = detailLevel.getButtonAt(2);
        highDetailView.setText(getResource("HighDetail"));
        CompoundBorder detailBorder = new CompoundBorder(createTitledBorder("DetailLevelTitle"), EMPTY_BORDER);
        JPanel detailPanel = new PreferredHeightPanel();
        detailPanel.setAlignmentX(0.0f);
        detailPanel.setBorder(detailBorder);
        // Zero rows with one column lets the grid grow to as many single-column rows as buttons
        // are added.
        detailPanel.setLayout(new GridLayout(0, 1));
        detailPanel.add(lowDetailView);
        detailPanel.add(mediumDetailView);
        detailPanel.add(highDetailView);
        IntegerRadioButtonGroup rowsExport = (IntegerRadioButtonGroup) ((EditableOption) getEditable(1)).getValueView();
        JRadioButton[] rowsExportButtons = rowsExport.getButtons();
        for (int i = 0; i < rowsExportButtons.length; i++) {
            rowsExportButtons[i].addActionListener(new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent actionEvent) {
                    TableExportOptions.this.notifyDirtyListener(true);
                }
            });
        }
        JRadioButton allView = rowsExport.getButtonAt(0);
        allView.setText(getResource("AllRows"));
        JRadioButton firstView = rowsExport.getButtonAt(1);
        firstView.setText(getResource("FirstRows"));
        CompoundBorder rowsBorder = new CompoundBorder(createTitledBorder("RowsToExportTitle"), EMPTY_BORDER);
        // Index 2 is the row-count editable. Its document listener marks the settings dirty on
        // every insert, removal or attribute change.
        JTextField firstCount = (JTextField) getView(2);
        Document firstCountModel = firstCount.getDocument();
        firstCountModel.addDocumentListener(new TextFieldDocumentListener());
        new MasterButton(firstView, firstCount);
        JPanel rowsPanel2 = new JPanel();
        // Alignment 0 is FlowLayout.LEFT with no gaps, so the count field sits directly after the
        // "first rows" button.
        rowsPanel2.setLayout(new FlowLayout(0, 0, 0));
        rowsPanel2.add(firstView);
        rowsPanel2.add(firstCount);
        JPanel rowsPanel1 = new PreferredHeightPanel();
        rowsPanel1.setAlignmentX(0.0f);
        rowsPanel1.setBorder(rowsBorder);
        rowsPanel1.setLayout(new GridLayout(0, 1));
        rowsPanel1.add(allView);
        rowsPanel1.add(rowsPanel2);
        IntegerRadioButtonGroup delimiter = (IntegerRadioButtonGroup) ((EditableOption) getEditable(3)).getValueView();
        JRadioButton[] delimiterButtons = delimiter.getButtons();
        for (int i = 0; i < delimiterButtons.length; i++) {
            delimiterButtons[i].addActionListener(new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent actionEvent) {
                    TableExportOptions.this.notifyDirtyListener(true);
                }
            });
        }
        // Positions 0 to 4 follow the COMMA, COLON, SEMI_COLON, TAB, SPACE code order, and
        // therefore also the delimiters array.
        JRadioButton delimiterButton1 = delimiter.getButtonAt(0);
        delimiterButton1.setText(getResource("Comma"));
        JRadioButton delimiterButton2 = delimiter.getButtonAt(1);
        delimiterButton2.setText(getResource("Colon"));
        JRadioButton delimiterButton3 = delimiter.getButtonAt(2);
        delimiterButton3.setText(getResource("SemiColon"));
        JRadioButton delimiterButton4 = delimiter.getButtonAt(3);
        delimiterButton4.setText(getResource("Tab"));
        JRadioButton delimiterButton5 = delimiter.getButtonAt(4);
        delimiterButton5.setText(getResource("Space"));
        CompoundBorder delimiterBorder = new CompoundBorder(createTitledBorder("CSVFileDelimiterTitle"), EMPTY_BORDER);
        JPanel delimiterPanel = new PreferredHeightPanel();
        delimiterPanel.setAlignmentX(0.0f);
        delimiterPanel.setBorder(delimiterBorder);
        delimiterPanel.setLayout(new GridLayout(0, 1));
        delimiterPanel.add(delimiterButton1);
        delimiterPanel.add(delimiterButton2);
        delimiterPanel.add(delimiterButton3);
        delimiterPanel.add(delimiterButton4);
        delimiterPanel.add(delimiterButton5);
        CompoundBorder csvBorder = new CompoundBorder(createTitledBorder("CSVSettingsTitle"), EMPTY_BORDER);
        JCheckBox columnHeadingsCheck = (JCheckBox) getView(4);
        // The check box label comes from the resource named by its key, KEYS[4].
        columnHeadingsCheck.setText(getResource(KEYS[4]));
        columnHeadingsCheck.addActionListener(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                TableExportOptions.this.notifyDirtyListener(true);
            }
        });
        JPanel csvPanel = new PreferredHeightPanel();
        csvPanel.setAlignmentX(0.0f);
        csvPanel.setBorder(csvBorder);
        csvPanel.setLayout(new GridLayout(0, 1));
        csvPanel.add(columnHeadingsCheck);
        // With a desktop license only the CSV controls are disabled; the HTML controls stay
        // editable, and all values are still loaded and stored.
        if (DrataFen.app.isUsingDesktopLicense()) {
            columnHeadingsCheck.setEnabled(false);
            delimiterButton1.setEnabled(false);
            delimiterButton2.setEnabled(false);
            delimiterButton3.setEnabled(false);
            delimiterButton4.setEnabled(false);
            delimiterButton5.setEnabled(false);
        }
        JPanel westPanel = new JPanel();
        JPanel panel = new JPanel();
        // Axis 1 is BoxLayout.Y_AXIS. The four panels stack vertically with 5-pixel struts, and
        // their alignmentX of 0 keeps them left-aligned.
        panel.setLayout(new BoxLayout(panel, 1));
        panel.setBorder(new EmptyBorder(10, 10, 10, 10));
        panel.add(detailPanel);
        panel.add(Box.createVerticalStrut(5));
        panel.add(rowsPanel1);
        panel.add(Box.createVerticalStrut(5));
        panel.add(delimiterPanel);
        panel.add(Box.createVerticalStrut(5));
        panel.add(csvPanel);
        westPanel.setLayout(new BorderLayout());
        // Placing the stack in the West region keeps it at its preferred width instead of
        // stretching it to the container.
        westPanel.add(panel, "West");
        return westPanel;
    }

    protected Component getView(int index) {
        return getEditable(index).getView();
    }

    public int getEditableCount() {
        // Always five, one per KEYS entry, which getEditable relies on when sizing mEditables.
        return KEYS.length;
    }

    /**
     * Builds all five editables on the first call and caches them in mEditables, so later calls
     * and createView share the same view objects. Each editable uses its key as both name and
     * settings key, with this object as owner and Integer or Boolean as value type. An index above
     * 4 throws ArrayIndexOutOfBoundsException.
     */
    public Editable getEditable(int index) {
        Class headingsType;
        Class delimiterType;
        if (this.mEditables == null) {
            this.mEditables = new Editable[getEditableCount()];
            this.mEditables[0] = new EditableOption(KEYS[0], "", new IntegerRadioButtonGroup(new int[]{LOW_VALUE, MEDIUM_VALUE, HIGH_VALUE}), this, KEYS[0], integerClass == null ? (integerClass = classForName("java.lang.Integer")) : integerClass);
            this.mEditables[1] = new EditableOption(KEYS[1], "", new IntegerRadioButtonGroup(new int[]{ALL_VALUE, FIRST_VALUE}), this, KEYS[1], integerClass == null ? (integerClass = classForName("java.lang.Integer")) : integerClass);
            this.mEditables[2] = new EditableOption(KEYS[2], "", new IntegerTextFieldView(3, 0, Integer.MAX_VALUE), this, KEYS[2], integerClass == null ? (integerClass = classForName("java.lang.Integer")) : integerClass);
            Editable[] editableArr = this.mEditables;
            String delimiterName = KEYS[3];
            IntegerRadioButtonGroup delimiterView = new IntegerRadioButtonGroup(new int[]{COMMA_VALUE, COLON_VALUE, SEMI_COLON_VALUE, TAB_VALUE, SPACE_VALUE});
            String delimiterKey = KEYS[3];
            // Same lazy caching as the ternaries above, written out for the delimiter type.
            if (integerClass == null) {
                delimiterType = classForName("java.lang.Integer");
                integerClass = delimiterType;
            } else {
                delimiterType = integerClass;
            }
            editableArr[3] = new EditableOption(delimiterName, "", delimiterView, this, delimiterKey, delimiterType);
            Editable[] editableArr2 = this.mEditables;
            String headingsName = KEYS[4];
            BooleanCheckBoxView headingsView = new BooleanCheckBoxView();
            String headingsKey = KEYS[4];
            if (booleanClass == null) {
                headingsType = classForName("java.lang.Boolean");
                booleanClass = headingsType;
            } else {
                headingsType = booleanClass;
            }
            editableArr2[4] = new EditableOption(headingsName, "", headingsView, this, headingsKey, headingsType);
        }
        return this.mEditables[index];
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError with the
     * original as its cause, so getEditable needs no try block.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Any change to the row-count text, including each keystroke, deletion or attribute change,
     * marks the settings dirty.
     */
    private class TextFieldDocumentListener implements DocumentListener {
        @Override
        public void insertUpdate(DocumentEvent documentEvent) {
            TableExportOptions.this.notifyDirtyListener(true);
        }

        @Override
        public void removeUpdate(DocumentEvent documentEvent) {
            TableExportOptions.this.notifyDirtyListener(true);
        }

        @Override
        public void changedUpdate(DocumentEvent documentEvent) {
            TableExportOptions.this.notifyDirtyListener(true);
        }
    }
}
