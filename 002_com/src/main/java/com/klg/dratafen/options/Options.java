package com.klg.dratafen.options;

import com.klg.dratafen.JPAction;
import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPJavaHelp;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.JPUtil;
import com.klg.dratafen.DrataFen;
import com.klg.dratafen.util.OSUtilities;
import com.raldaro.commonui.editor.Editables;
import com.raldaro.commonui.editor.EditablesTreeNode;
import com.raldaro.commonui.editor.TreeEditor;
import com.raldaro.commonui.editor.TreeEditorPropertySheet;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * This class manages the Options objects.
 */
public class Options {

    /***********************************************************************
     ** MEMBER VARIABLES
     ***********************************************************************/

    /**
     * Property Editor
     */
    protected TreeEditorPropertySheet mEditor;

    /**
     * GeneralOptions object identifier
     */
    protected static final String GENERAL_KEY = "GeneralOptions";

    /**
     * AppearanceOptions object identifier
     */
    protected static final String APPEARANCE_KEY = "AppearanceOptions";

    /**
     * SessionOptions object identifier
     */
    protected static final String SESSION_KEY = "SessionOptions";

    /**
     * AdvancedOptions object identifier
     */
    protected static final String ADVANCED_KEY = "AdvancedOptions";

    /**
     * TableExportOptions object identifier
     */
    protected static final String EXPORT_TABLE_KEY = "ExportTableOptions";

    /**
     * PrintOptions object identifier
     */
    protected static final String PRINT_KEY = "PrintOptions";

    /**
     * PrintContentOptions object identifier
     */
    protected static final String PRINT_CONTENT_KEY = "PrintContentOptions";

    /**
     * PrintHeaderFooterOptions object identifier
     */
    protected static final String PRINT_HEADER_FOOTER_KEY = "PrintHeaderFooterOptions";

    /**
     * DisplayDataOptions object identifier
     */
    protected static final String DISPLAY_KEY = "DisplayDataOptions";

    /**
     * MessageOptions object identifier
     */
    protected static final String MESSAGE_KEY = "MessageOptions";

    /**
     * SourcePathOptions object identifier
     */
    protected static final String SOURCEPATH_KEY = "SourcePathOptions";

    /**
     * preferred size of the options editor
     */
    protected static Dimension PREFERRED_SIZE = OSUtilities.isUnix ? new Dimension(685, 575)
            : new Dimension(585, 575);

    /**
     * GeneralOptions object
     */
    protected GeneralOptions mGeneralOptions;

    /**
     * TableExportOptions object
     */
    protected TableExportOptions mTableExportOptions;

    /**
     * PrintOptions object
     */
    protected PrintOptions mPrintOptions;

    /**
     * PrintContentOptions object
     */
    protected PrintContentOptions mPrintContentOptions;

    /**
     * PrintHeaderFooterOptions object
     */
    protected PrintHeaderFooterOptions mPrintHeaderFooterOptions;

    /**
     * DisplayDataOptions object
     */
    protected DisplayDataOptions mDisplayDataOptions;

    /**
     * MessageOptions object
     */
    protected MessageOptions mMessageOptions;

    /**
     * SessionOptions object
     */
    protected SessionOptions mSessionOptions;

    /**
     * AdvancedOptions object
     */
    protected AdvancedOptions mAdvancedOptions;

    /**
     * SourcePathOptions object
     */
    protected SourcePathOptions mSourcePathOptions;

    /**
     * AppearanceOptions object
     */
    protected AppearanceOptions mAppearanceOptions;

    /**
     * Map of option identifiers to Option objects
     */
    protected Map mOptionsMap = new HashMap();


    /***********************************************************************
     ** CONSTRUCTORS
     ***********************************************************************/

    /**
     * Constructor
     */
    public Options() {

        // All seven groups are built before any is put in the map, so no key in mOptionsMap ever
        // maps to null.
        this.mTableExportOptions = new TableExportOptions();
        this.mPrintOptions = new PrintOptions();
        this.mPrintContentOptions = new PrintContentOptions();
        this.mPrintHeaderFooterOptions = new PrintHeaderFooterOptions();
        this.mSourcePathOptions = new SourcePathOptions();
        this.mAppearanceOptions = new AppearanceOptions();
        this.mAdvancedOptions = new AdvancedOptions();

        // The map covers the same seven groups that loadOptions and storeOptions handle. A group
        // added to the constructor needs a line in all three places.
        this.mOptionsMap.put(EXPORT_TABLE_KEY, mTableExportOptions);
        this.mOptionsMap.put(PRINT_KEY, mPrintOptions);
        this.mOptionsMap.put(PRINT_CONTENT_KEY, mPrintContentOptions);
        this.mOptionsMap.put(PRINT_HEADER_FOOTER_KEY, mPrintHeaderFooterOptions);
        this.mOptionsMap.put(SOURCEPATH_KEY, mSourcePathOptions);
        this.mOptionsMap.put(APPEARANCE_KEY, mAppearanceOptions);
        this.mOptionsMap.put(ADVANCED_KEY, mAdvancedOptions);

    }


    /***********************************************************************
     ** PUBLIC METHODS
     ***********************************************************************/

    /**
     * Load the options from JPIni file
     */
    public void loadOptions() {
        // Each group is passed null. PrintContentOptions ignores the argument and reads from the
        // ini file, falling back to its own defaults.
        this.mTableExportOptions.loadSettings(null);
        this.mPrintOptions.loadSettings(null);
        this.mPrintContentOptions.loadSettings(null);
        this.mPrintHeaderFooterOptions.loadSettings(null);
        this.mSourcePathOptions.loadSettings(null);
        this.mAppearanceOptions.loadSettings(null);
        this.mAdvancedOptions.loadSettings(null);
    }


    /**
     * Store the options to a JPIni file
     */
    public void storeOptions() {
        // A group may skip the write. PrintContentOptions writes nothing while its saveSettings
        // flag is false.
        this.mTableExportOptions.storeSettings(null);
        this.mPrintOptions.storeSettings(null);
        this.mPrintContentOptions.storeSettings(null);
        this.mPrintHeaderFooterOptions.storeSettings(null);
        this.mSourcePathOptions.storeSettings(null);
        this.mAppearanceOptions.storeSettings(null);
        this.mAdvancedOptions.storeSettings(null);
    }


    /**
     * Get the GeneralOptions object
     */
    public GeneralOptions getGeneralOptions() {
        // This returns whatever was last assigned to mGeneralOptions. The constructor does not
        // assign it.
        return mGeneralOptions;
    }


    /**
     * Get the DisplayDataOptions object
     */
    public DisplayDataOptions getDisplayDataOptions() {
        return mDisplayDataOptions;
    }


    /**
     * Get the TableExportOptions object
     */
    public TableExportOptions getTableExportOptions() {
        return mTableExportOptions;
    }


    /**
     * Get the PrintOptions object
     */
    public PrintOptions getPrintOptions() {
        return mPrintOptions;
    }


    /**
     * Get the PrintContentOptions object
     */
    public PrintContentOptions getPrintContentOptions() {
        return mPrintContentOptions;
    }


    /**
     * Get the PrintHeaderFooterOptions object
     */
    public PrintHeaderFooterOptions getPrintHeaderFooterOptions() {
        return mPrintHeaderFooterOptions;
    }


    /**
     * Get the MessageOptions object
     */
    public MessageOptions getMessageOptions() {
        return mMessageOptions;
    }


    /**
     * Get the SessionOptions object
     */
    public SessionOptions getSessionOptions() {
        return mSessionOptions;
    }


    /**
     * Get the AdvancedOptions object
     */
    public AdvancedOptions getAdvancedOptions() {
        return mAdvancedOptions;
    }


    /**
     * Get the SourcePathOptions object
     */
    public SourcePathOptions getSourcePathOptions() {
        return mSourcePathOptions;
    }


    /**
     * Get the AppearanceOptions object
     */
    public AppearanceOptions getAppearanceOptions() {
        return mAppearanceOptions;
    }


    /**
     * Get a message property list
     */
    public String getMessageProperty() {
        // A fresh, empty Hashtable is passed on every call, so nothing carries over between calls.
        return mMessageOptions.getMessageProperty(new Hashtable());
    }


    /**
     * Edit the options
     */
    public void editOptions() {
        // Empty for now
    }


    /**
     * Customized options editor for DrataFen
     */
    protected class OptionsEditor extends TreeEditorPropertySheet
            implements TreeSelectionListener {

        /**
         * This is kept so that setHelpForPath can bind the current help topic to the dialog.
         */
        protected JDialog dialog;
        /**
         * This is filled by createHelpButton. Until then setHelpForPath has no button to attach
         * help to.
         */
        protected JButton helpButton;


        /**
         * Creates the options editor for the given tree root.
         */
        public OptionsEditor(TreeNode node) {
            // The dialog is owned by the application's top frame and takes its title from the
            // "OptionsDialogTitle" resource.
            super(JPApplication.appl.getTopFrame(),
                    JPResourceManager.getInstance().getString("OptionsDialogTitle"),
                    node);
        }


        /**
         * The base dialog setup runs first. Then the size is forced to PREFERRED_SIZE, which is
         * 685x575 on Unix and 585x575 elsewhere, overriding any size the base class chose.
         */
        protected void initDialog(JDialog dialog) {
            super.initDialog(dialog);

            this.dialog = dialog;
            dialog.setSize(PREFERRED_SIZE);
            // This cast assumes the base editor component is a TreeEditor.EditorComponent.
            JTree tree = ((TreeEditor.EditorComponent) getEditorComponent()).getTree();

            // Handle the help button. Initial help topic.

            if (tree.getSelectionPath() != null)
                setHelpForPath(tree.getSelectionPath());

            // The listener is added after the initial topic is set, so the existing selection is
            // handled once here, and later changes go through valueChanged.
            tree.addTreeSelectionListener(this);
        }


        /* Customize button labels */
        protected JButton createOkButton() {
            JButton okButton = new JButton();

            String okButtonText = JPResourceManager.getInstance().getLabel("ok");
            // The button shows the text returned by JPUtil.removeMnemonic, not the raw resource
            // label. The button is passed in with it.
            okButtonText = JPUtil.removeMnemonic(okButtonText, okButton);

            okButton.setText(okButtonText);

            return okButton;
        }


        /**
         * Create a localized Cancel button with the appropriate mnemonic.
         */
        protected JButton createCancelButton() {
            JButton cancelButton = new JButton();

            String cancelButtonText = JPResourceManager.getInstance().getLabel("cancel");
            cancelButtonText = JPUtil.removeMnemonic(cancelButtonText, cancelButton);

            cancelButton.setText(cancelButtonText);

            return cancelButton;
        }


        /**
         * Create a localized Help button with the appropriate mnemonic.
         */
        protected JButton createHelpButton() {
            // This is stored in the field as well as returned, because setHelpForPath needs it to
            // bind the help topic.
            helpButton = new JButton();

            String helpButtonText = JPResourceManager.getInstance().getLabel("help");
            helpButtonText = JPUtil.removeMnemonic(helpButtonText, helpButton);

            helpButton.setText(helpButtonText);

            return helpButton;
        }


        /**
         * Create a localized Apply button with the appropriate mnemonic.
         */
        protected JButton createApplyButton() {
            JButton applyButton = new JButton();

            String applyButtonText = JPResourceManager.getInstance().getLabel("apply");
            applyButtonText = JPUtil.removeMnemonic(applyButtonText, applyButton);

            applyButton.setText(applyButtonText);
            // The button starts disabled, so Apply cannot be used before anything has been edited.
            applyButton.setEnabled(false);

            return applyButton;
        }


        /**
         * Listen tree selection changes.
         */
        public void valueChanged(TreeSelectionEvent e) {
            // A selection event can carry a null path. That case is skipped so the help topic
            // stays as it was.
            if (e.getPath() != null)
                setHelpForPath(e.getPath());

            return;
        }


        protected void setHelpForPath(TreePath path) {
            // Every tree node must be an EditablesTreeNode, or this cast throws
            // ClassCastException.
            EditablesTreeNode node = (EditablesTreeNode) path.getLastPathComponent();

            Editables editables = node.getEditables();

            // A node without editables, such as a grouping node, leaves the previous help topic in
            // place.
            if (editables == null) return;

            int count = getEditorViewCount();

            for (int index = 0; index < count; index++) {
                // Views are matched by reference identity, not by equals. Only the first matching
                // view is used.
                if (this.getEditorView(index).getEditables() == editables) {
                    // Every editor view must be a BasicMutableSettings, because the help key is
                    // read from it.
                    BasicMutableSettings options = (BasicMutableSettings)
                            getEditorView(index);

                    JPJavaHelp help = JPApplication.appl.getHelp();

                    String helpKey = JPResourceManager.getInstance()
                            .getHelp(options.getHelpKey());

                    // Help may be unavailable. A NullPointerException from either call is
                    // swallowed, and the dialog keeps working without a new topic.
                    try {
                        help.enableHelp(dialog, helpKey);
                        help.enableButtonHelp(helpKey, helpButton);
                    } catch (NullPointerException e) {
                        // Ignored: help could not be enabled.
                    }

                    break;
                }
            }
        }


        /**
         * Source path options are written to the ini file before the base OK handling runs. The
         * other groups are not stored here.
         */
        protected void doOkay() {
            // Store the source path options.
            Options.this.mSourcePathOptions.storeSettings(null);

            super.doOkay();
        }

    }

    /**
     * Class manages the options editor menu action
     */
    public static class Action extends JPAction {

        /**
         * Action name used to identify the action
         */
        public static final String ACTION_NAME = "options";


        /**
         * Constructs an instance of the action
         */
        public Action() {
            // The registered action name is "options".
            super(ACTION_NAME, true);
        }


        /**
         * Edit options
         */
        public void actionPerformed(ActionEvent e) {
            // The application-wide Options instance handles the request through editOptions.
            DrataFen.app.getOptions().editOptions();
        }
    }
}
