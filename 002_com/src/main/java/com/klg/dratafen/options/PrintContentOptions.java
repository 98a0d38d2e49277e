/*
 * Keeps the three print-content settings (detail level, which rows to print, and the row count),
 * loads them from and stores them to the ini file under one category, and builds the Swing panel
 * that edits them. The editables are created lazily by getEditable, and their index order (0
 * detail level, 1 rows to print, 2 row count) follows KEYS and is relied on by createView,
 * refreshUI and getView. createView attaches listeners that mark the settings dirty on any click
 * or keystroke and sets viewInitialized, which refreshUI needs before it pushes values back into
 * the controls. storeSettings writes nothing while saveSettings is false.
 */
package com.klg.dratafen.options;

import com.klg.dratafen.JPIniFileManager;
import com.raldaro.commonui.button.MasterButton;
import com.raldaro.commonui.editor.Editable;
import com.raldaro.commonui.editor.views.IntegerRadioButtonGroup;
import com.raldaro.commonui.editor.views.IntegerTextFieldView;
import com.raldaro.commonui.panel.PreferredHeightPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Class expands the treeeditor option container
 * class.
 */

public class PrintContentOptions extends BasicMutableSettings {


    /***********************************************************************
     ** MEMBER VARIABLES
     ***********************************************************************/

    /**
     * Options Category
     */
    protected final static String CATEGORY = "PrintContentCategory";

    /**
     * Options Description
     */
    protected final static String DESCRIPTION = "PrintContentDescription";

    /**
     * Key for help topic
     */
    protected final static String HELP_KEY = "PrintContent";

    /**
     * Detail Level property key
     */
    protected final static String DETAIL_LEVEL_KEY = "DetailLevel";

    /**
     * Low detail level property value
     */
    public final static int LOW_VALUE = 0;

    /**
     * Medium detail level property value
     */
    public final static int MEDIUM_VALUE = 1;

    /**
     * High detail level property value
     */
    public final static int HIGH_VALUE = 2;

    /**
     * Rows To Print property key
     */
    public final static String ROWS_TO_PRINT_KEY = "RowsToPrint";

    /**
     * All rows value
     */
    public final static int ALL_VALUE = 0;

    /**
     * First rows value
     */
    public final static int FIRST_VALUE = 1;

    /**
     * Rows To Print Count property key
     */
    protected final static String ROWS_TO_PRINT_COUNT_KEY = "RowsToPrintCount";

    /**
     * Property keys
     */
    protected static String[] KEYS;

    /**
     * Flag indicates whether or not to save the printing settings
     */
    protected boolean saveSettings = true;

    /**
     * Flag indicates that whether the view has been
     * initialized.
     */
    protected boolean viewInitialized = false;

    /**
     * Editables
     */
    protected Editable[] mEditables;


    /***********************************************************************
     ** CONSTRUCTORS
     ***********************************************************************/

    /**
     * Default constructor
     */
    public PrintContentOptions() {
        // Localize the category and description
        super(getResource(CATEGORY),
                getResource(DESCRIPTION),
                new Object[]{DETAIL_LEVEL_KEY, new Integer(HIGH_VALUE),
                             ROWS_TO_PRINT_KEY, new Integer(ALL_VALUE),
                             ROWS_TO_PRINT_COUNT_KEY, new Integer(20)});
        // KEYS is static but is reassigned on every construction, and its order fixes the editable
        // indices used by getEditable, getView and refreshUI.
        KEYS = new String[]{
            DETAIL_LEVEL_KEY,
            ROWS_TO_PRINT_KEY,
            ROWS_TO_PRINT_COUNT_KEY
        };
        // The help key is looked up by the options editor to pick the help topic when this page is
        // selected in the tree.
        setHelpKey(HELP_KEY);
    }


    /***********************************************************************
     ** PUBLIC METHODS
     ***********************************************************************/

    /**
     * Set the flag indicating whether or not to store settings.
     */
    public void setSaveSettings(boolean flag) {
        // Only storeSettings reads this flag; loading and editing still work when it is false.
        saveSettings = flag;
    }


    /**
     * Get the detail level
     */
    public int getDetailLevel() {
        return getInt(DETAIL_LEVEL_KEY);
    }


    /**
     * Get the rows to print
     */
    public int getRowsToPrint() {
        // Compared against ALL_VALUE (0) and FIRST_VALUE (1), the two values offered by the radio
        // group at index 1.
        return getInt(ROWS_TO_PRINT_KEY);
    }


    /**
     * Get the rows to print count
     */
    public int getRowsToPrintCount() {
        return getInt(ROWS_TO_PRINT_COUNT_KEY);
    }


    /**
     * Load my preferences
     */
    public boolean loadSettings(Object object) {
        // These defaults are the same as the constructor's, so a missing ini entry gives the same
        // values as a fresh object: high detail, all rows, count 20.
        loadIntegerSetting(CATEGORY, DETAIL_LEVEL_KEY, HIGH_VALUE);
        loadIntegerSetting(CATEGORY, ROWS_TO_PRINT_KEY, ALL_VALUE);
        loadIntegerSetting(CATEGORY, ROWS_TO_PRINT_COUNT_KEY, 20);
        // Always reports success; nothing in this method signals failure.
        return true;
    }


    /**
     * Store my preferences
     */
    public void storeSettings(Object object) {
        // When saveSettings is false the whole write is skipped and the ini file keeps whatever
        // values it had before.
        if (saveSettings) {
            JPIniFileManager.getInstance().setIniValue(CATEGORY, DETAIL_LEVEL_KEY, getDetailLevel());
            JPIniFileManager.getInstance().setIniValue(CATEGORY, ROWS_TO_PRINT_KEY, getRowsToPrint());
            JPIniFileManager.getInstance().setIniValue(CATEGORY, ROWS_TO_PRINT_COUNT_KEY, getRowsToPrintCount());
        }
    }


    /***********************************************************************
     ** PROTECTED METHODS
     ***********************************************************************/

    /**
     * Called by the base class to allow the editor to update
     * the UI.
     */
    protected void refreshUI() {

        // The controls get their labels and listeners only in createView, so before that has run
        // this method changes nothing.
        if (viewInitialized) {
            IntegerRadioButtonGroup group;

            // Index 0 is the detail level; its value view is the radio group built in getEditable,
            // so setValue selects the matching button.
            group = (IntegerRadioButtonGroup) ((EditableOption)
                    getEditable(0)).getValueView();
            group.setValue(getDetailLevel());

            group = (IntegerRadioButtonGroup) ((EditableOption)
                    getEditable(1)).getValueView();
            group.setValue(getRowsToPrint());

            // Setting the text fires the document listener added in createView, so a refresh also
            // calls notifyDirtyListener(true).
            JTextField field = (JTextField) getView(2);
            field.setText(String.valueOf(getRowsToPrintCount()));
        }
    }


    /**
     * Create the options UI.
     */
    protected Component createView() {

        // Create print detail level controls

        IntegerRadioButtonGroup group;

        group = (IntegerRadioButtonGroup) ((EditableOption)
                getEditable(0)).getValueView();
        
        // Every button in the group gets a listener, so any click marks the page dirty and the
        // editor knows there are unsaved changes.
        JRadioButton[] buttons = group.getButtons();

        for (int index = 0; index < buttons.length; index++) {
            buttons[index].addActionListener(new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    notifyDirtyListener(true);
                }
            });
        }

        // Button positions follow the int array given in getEditable, so 0, 1 and 2 are LOW_VALUE,
        // MEDIUM_VALUE and HIGH_VALUE and the labels must stay in that order.
        JRadioButton lowButton = group.getButtonAt(0);
        lowButton.setText(getResource("PrintLowDetail"));

        JRadioButton mediumButton = group.getButtonAt(1);
        mediumButton.setText(getResource("PrintMediumDetail"));

        JRadioButton highButton = group.getButtonAt(2);
        highButton.setText(getResource("PrintHighDetail"));

        Border titledBorder = createTitledBorder("PrintDetailLevelTitle");
        Border combinedBorder = new CompoundBorder(titledBorder, EMPTY_BORDER);

        JPanel detailLevelPanel = new PreferredHeightPanel();
        detailLevelPanel.setBorder(combinedBorder);
        // Zero rows with one column stacks the buttons vertically, one per row, however many are
        // added.
        detailLevelPanel.setLayout(new GridLayout(0, 1));
        detailLevelPanel.add(lowButton);
        detailLevelPanel.add(mediumButton);
        detailLevelPanel.add(highButton);


        // Create print rows controls

        group = (IntegerRadioButtonGroup) ((EditableOption)
                getEditable(1)).getValueView();

        buttons = group.getButtons();

        for (int index = 0; index < buttons.length; index++) {
            buttons[index].addActionListener(new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    notifyDirtyListener(true);
                }
            });
        }

        JRadioButton allRowsButton, firstRowsButton;

        // Position 0 is ALL_VALUE and position 1 is FIRST_VALUE, matching the array order in
        // getEditable.
        allRowsButton = group.getButtonAt(0);
        allRowsButton.setText(getResource("AllRows"));

        firstRowsButton = group.getButtonAt(1);
        firstRowsButton.setText(getResource("FirstRows"));

        titledBorder = createTitledBorder("RowsToPrintTitle");
        combinedBorder = new CompoundBorder(titledBorder, EMPTY_BORDER);

        // The index 2 view is cast straight to JTextField, so the IntegerTextFieldView created in
        // getEditable must supply a JTextField.
        JTextField rowCountField = (JTextField) getView(2);
        // Each insert, removal or attribute change in the count field marks the page dirty.
        rowCountField.getDocument().addDocumentListener(new TextFieldDocumentListener());


        // The MasterButton is built only to link firstRowsButton with rowCountField; the reference
        // is not kept.
        new MasterButton(firstRowsButton, rowCountField);

        JPanel panel = new JPanel();
        // Zero gaps and left alignment place the count field directly after the "first rows"
        // button on one line.
        panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        panel.add(firstRowsButton);
        panel.add(rowCountField);

        JPanel rowsToPrintPanel = new PreferredHeightPanel();
        rowsToPrintPanel.setBorder(combinedBorder);
        rowsToPrintPanel.setLayout(new GridLayout(0, 1));
        rowsToPrintPanel.add(allRowsButton);
        rowsToPrintPanel.add(panel);

        // Create contained panel

        JPanel contentPanel = new JPanel();
        contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
        contentPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
        contentPanel.add(detailLevelPanel);
        contentPanel.add(Box.createVerticalStrut(5));
        contentPanel.add(rowsToPrintPanel);

        JPanel basePanel = new JPanel();
        basePanel.setLayout(new BorderLayout());
        // Adding to WEST keeps the content at its preferred width on the left instead of
        // stretching it across the dialog.
        basePanel.add(contentPanel, BorderLayout.WEST);

        // Set only after all controls are wired, which is what lets refreshUI start updating them.
        viewInitialized = true;

        return basePanel;
    }


    /**
     * Get the View for a particular index.
     */
    protected Component getView(int index) {
        return getEditable(index).getView();
    }


    /**
     * Get the number of Editables
     */
    public int getEditableCount() {
        // The count comes from KEYS, so KEYS must have been assigned before the first call to
        // getEditable.
        return KEYS.length;
    }


    /**
     * Create the editables lazily.
     */
    public Editable getEditable(int index) {
        // Built once on first use; later calls return the same objects, so views and their
        // listeners are shared between createView and refreshUI.
        if (mEditables == null) {
            mEditables = new Editable[getEditableCount()];

            // Each editable is bound to this settings object under its key with Integer as the
            // value type, and has an empty description.
            mEditables[0] = new EditableOption(KEYS[0], "",
                    new IntegerRadioButtonGroup(new int[]{LOW_VALUE, MEDIUM_VALUE, HIGH_VALUE}),
                    this, KEYS[0], Integer.class);

            mEditables[1] = new EditableOption(KEYS[1], "",
                    new IntegerRadioButtonGroup(new int[]{ALL_VALUE, FIRST_VALUE}),
                    this, KEYS[1], Integer.class);

            mEditables[2] = new EditableOption(KEYS[2], "",
                    new IntegerTextFieldView(3, 0, Integer.MAX_VALUE),
                    this, KEYS[2], Integer.class);
        }
        // An index outside 0 to 2 throws ArrayIndexOutOfBoundsException.
        return mEditables[index];
    }


    /***********************************************************************
     ** CONTAINED CLASSES
     ***********************************************************************/

    /**
     * Document Listener class for the row count text field.
     */
    private class TextFieldDocumentListener implements DocumentListener {


        /**
         * All three document events are treated alike, so any change to the field's document marks
         * the page dirty.
         */
        public void changedUpdate(DocumentEvent e) {
            notifyDirtyListener(true);
        }


        public void insertUpdate(DocumentEvent e) {
            notifyDirtyListener(true);
        }


        public void removeUpdate(DocumentEvent e) {
            notifyDirtyListener(true);
        }
    }

}
