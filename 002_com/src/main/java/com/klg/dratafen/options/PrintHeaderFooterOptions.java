/*
 * Holds six print header and footer strings (left, center and right for each), loads them from and
 * saves them to the ini file under one category, and builds a settings panel of text fields to
 * edit them. The constructor seeds the defaults and fills the shared KEYS array, whose order fixes
 * the index of each option. getEditable lazily creates one editable per key in that index order,
 * and getView, refreshUI and createView all reach the fields by those indexes. Typing in any field
 * notifies the dirty listener, and storeSettings writes the current values back unless saving has
 * been turned off.
 */
package com.klg.dratafen.options;

import com.klg.dratafen.JPIniFileManager;
import com.klg.dratafen.components.JPLabel;
import com.klg.dratafen.report.PrintReportGenerator;
import com.klg.dratafen.wizard.Utils;
import com.raldaro.commonui.editor.Editable;
import com.raldaro.commonui.editor.views.TextFieldView;
import com.raldaro.commonui.panel.PreferredHeightPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class PrintHeaderFooterOptions extends BasicMutableSettings {

  /**
   * Placeholder tokens for header and footer text; DATE_FIELD and PAGE_FIELD make up the footer
   * defaults below.
   */
  public static final String DATE_FIELD = "$Date";
  public static final String PAGE_FIELD = "$Page";
  public static final String CLASS_FIELD = "$Class";
  public static final String APPLICATION_FIELD = "$Application";

  /**
   * If the report footer text were "Printed", the left footer default would read "Printed $Date".
   */
  public static final String LEFT_FOOTER_DEFAULT =
    PrintReportGenerator.FOOTER_TEXT + " " + DATE_FIELD;
  public static final String RIGHT_FOOTER_DEFAULT = PAGE_FIELD;

  /**
   * CATEGORY is both the resource key for the panel title and the ini section name used by
   * loadSettings and storeSettings.
   */
  protected static final String CATEGORY = "PrintHeaderFooterCategory";
  protected static final String DESCRIPTION = "PrintHeaderFooterDescription";
  protected static final String HELP_KEY = "PrintHeaderFooter";

  protected static final String LEFT_HEADER_KEY = "LeftHeader";
  protected static final String CENTER_HEADER_KEY = "CenterHeader";
  protected static final String RIGHT_HEADER_KEY = "RightHeader";
  protected static final String LEFT_FOOTER_KEY = "LeftFooter";
  protected static final String CENTER_FOOTER_KEY = "CenterFooter";
  protected static final String RIGHT_FOOTER_KEY = "RightFooter";

  /**
   * Shared by all instances and reassigned by each constructor with the same six keys in the same
   * order; that order is the index of each field in getEditable, getView and refreshUI.
   */
  protected static String KEYS[];

  /**
   * When false, storeSettings writes nothing to the ini file, though values still change in
   * memory.
   */
  protected boolean saveSettings = true;
  /**
   * Set true only at the end of createView; until then refreshUI does nothing.
   */
  protected boolean viewInitialized = false;


  public PrintHeaderFooterOptions() {
    // Keys and values alternate in the array: each key is followed by its default, empty for every
    // slot except the left and right footers.
    super(
      getResource(CATEGORY),
      getResource(DESCRIPTION),
        new Object[] {
            LEFT_HEADER_KEY, "", 
            CENTER_HEADER_KEY, "", 
            RIGHT_HEADER_KEY, "", 
            LEFT_FOOTER_KEY, LEFT_FOOTER_DEFAULT, 
            CENTER_FOOTER_KEY, "", 
            RIGHT_FOOTER_KEY, RIGHT_FOOTER_DEFAULT
        }
    );
    KEYS = new String[] {
      LEFT_HEADER_KEY, CENTER_HEADER_KEY, RIGHT_HEADER_KEY,
      LEFT_FOOTER_KEY, CENTER_FOOTER_KEY, RIGHT_FOOTER_KEY
    };
    setHelpKey(HELP_KEY);
  }


  public void setSaveSettings(boolean saveSettings) {
    this.saveSettings = saveSettings;
  }


  /**
   * Each getter casts the stored value to String, so a value of any other type would throw
   * ClassCastException here.
   */
  public String getLeftHeaderString() {
    return (String) get(LEFT_HEADER_KEY);
  }


  public String getCenterHeaderString() {
    return (String) get(CENTER_HEADER_KEY);
  }


  public String getRightHeaderString() {
    return (String) get(RIGHT_HEADER_KEY);
  }


  public String getLeftFooterString() {
    return (String) get(LEFT_FOOTER_KEY);
  }


  public String getCenterFooterString() {
    return (String) get(CENTER_FOOTER_KEY);
  }


  public String getRightFooterString() {
    return (String) get(RIGHT_FOOTER_KEY);
  }



  /**
   * Overrides each in-memory value with the ini entry of the same key when that entry exists and
   * is non-empty. A missing or empty entry keeps the current value, which at first is the
   * constructor default. The argument is ignored and the result is always true.
   */
  public boolean loadSettings(Object object) {

    JPIniFileManager iniFileManager = JPIniFileManager.getInstance();

    String value;

    value = iniFileManager.getIniString(CATEGORY, LEFT_HEADER_KEY, null);
    if(value != null && value.length() != 0) {
        put(LEFT_HEADER_KEY, value);
    }

    value = iniFileManager.getIniString(CATEGORY, CENTER_HEADER_KEY, null);
    if(value != null && value.length() != 0) {
        put(CENTER_HEADER_KEY, value);
    }

    value = iniFileManager.getIniString(CATEGORY, RIGHT_HEADER_KEY, null);
    if(value != null && value.length() != 0) {
        put(RIGHT_HEADER_KEY, value);
    }

    value = iniFileManager.getIniString(CATEGORY, LEFT_FOOTER_KEY, null);
    if(value != null && value.length() != 0) {
        put(LEFT_FOOTER_KEY, value);
    }

    value = iniFileManager.getIniString(CATEGORY, CENTER_FOOTER_KEY, null);
    if(value != null && value.length() != 0) {
        put(CENTER_FOOTER_KEY, value);
    }

    value = iniFileManager.getIniString(CATEGORY, RIGHT_FOOTER_KEY, null);
    if(value != null && value.length() != 0) {
        put(RIGHT_FOOTER_KEY, value);
    }

    return true;
  }


  /**
   * Writes all six values under CATEGORY, empty strings included; the argument is not used.
   */
  public void storeSettings(Object object) {
    if(saveSettings) {
        JPIniFileManager iniFileManager = JPIniFileManager.getInstance();
        iniFileManager.setIniValue(CATEGORY, LEFT_HEADER_KEY, getLeftHeaderString());
        iniFileManager.setIniValue(CATEGORY, CENTER_HEADER_KEY, getCenterHeaderString());
        iniFileManager.setIniValue(CATEGORY, RIGHT_HEADER_KEY, getRightHeaderString());
        iniFileManager.setIniValue(CATEGORY, LEFT_FOOTER_KEY, getLeftFooterString());
        iniFileManager.setIniValue(CATEGORY, CENTER_FOOTER_KEY, getCenterFooterString());
        iniFileManager.setIniValue(CATEGORY, RIGHT_FOOTER_KEY, getRightFooterString());
    }
  }


  /**
   * Pushes the stored values into the six text fields by index, so indexes 0 to 5 must match the
   * KEYS order set in the constructor.
   */
  protected void refreshUI() {
    if(viewInitialized) {
        ((JTextField) getView(0)).setText(getLeftHeaderString());
        ((JTextField) getView(1)).setText(getCenterHeaderString());
        ((JTextField) getView(2)).setText(getRightHeaderString());
        ((JTextField) getView(3)).setText(getLeftFooterString());
        ((JTextField) getView(4)).setText(getCenterFooterString());
        ((JTextField) getView(5)).setText(getRightFooterString());
    }
  }


  /**
   * Builds two titled grids, header and footer, each with three label and field rows at grid rows
   * 0 to 2. Labels keep their natural size in column 0, while fields in column 1 take all extra
   * width through a weight of 1.0. The grids are stacked with a 5 pixel gap inside a 10 pixel
   * margin and placed at the west of a BorderLayout, so they keep their preferred width instead of
   * stretching.
   */
  protected Component createView() {
    JPanel headerPanel = new PreferredHeightPanel();
    headerPanel.setLayout(new GridBagLayout());
    headerPanel.setBorder(new CompoundBorder(createTitledBorder("PrintHeaderTitle"), EMPTY_BORDER));

    // One listener instance is shared by all six field documents.
    TextFieldDocumentListener docListener = new TextFieldDocumentListener();

    Utils.add(new JPLabel(getResource("LeftHeaderFooter")), headerPanel, 0, 0, 1, 1,
        GridBagConstraints.NONE, null, 0, 0, GridBagConstraints.WEST);

    JTextField field = (JTextField) getView(0);
    field.getDocument().addDocumentListener(docListener);
    Utils.add(field, headerPanel, 1, 0, 1, 1,
        GridBagConstraints.HORIZONTAL, null, 1.0, 0, GridBagConstraints.WEST);

    Utils.add(new JPLabel(getResource("CenterHeaderFooter")), headerPanel, 0, 1, 1, 1,
        GridBagConstraints.NONE, null, 0, 0, GridBagConstraints.WEST);

    field = (JTextField) getView(1);
    field.getDocument().addDocumentListener(docListener);
    Utils.add(field, headerPanel, 1, 1, 1, 1,
        GridBagConstraints.HORIZONTAL, null, 1.0, 0, GridBagConstraints.WEST);

    Utils.add(new JPLabel(getResource("RightHeaderFooter")), headerPanel, 0, 2, 1, 1,
        GridBagConstraints.NONE, null, 0, 0, GridBagConstraints.WEST);

    field = (JTextField) getView(2);
    field.getDocument().addDocumentListener(docListener);
    Utils.add(field, headerPanel, 1, 2, 1, 1,
        GridBagConstraints.HORIZONTAL, null, 1.0, 0, GridBagConstraints.WEST);


    JPanel footerPanel = new PreferredHeightPanel();
    footerPanel.setLayout(new GridBagLayout());
    footerPanel.setBorder(new CompoundBorder(createTitledBorder("PrintFooterTitle"), EMPTY_BORDER));

    Utils.add(new JPLabel(getResource("LeftHeaderFooter")), footerPanel, 0, 0, 1, 1,
        GridBagConstraints.NONE, null, 0, 0, GridBagConstraints.WEST);

    field = (JTextField) getView(3);
    field.getDocument().addDocumentListener(docListener);
    Utils.add(field, footerPanel, 1, 0, 1, 1,
        GridBagConstraints.HORIZONTAL, null, 1.0, 0, GridBagConstraints.WEST);

    Utils.add(new JPLabel(getResource("CenterHeaderFooter")), footerPanel, 0, 1, 1, 1,
        GridBagConstraints.NONE, null, 0, 0, GridBagConstraints.WEST);

    field = (JTextField) getView(4);
    field.getDocument().addDocumentListener(docListener);
    Utils.add(field, footerPanel, 1, 1, 1, 1,
        GridBagConstraints.HORIZONTAL, null, 1.0, 0, GridBagConstraints.WEST);

    Utils.add(new JPLabel(getResource("RightHeaderFooter")), footerPanel, 0, 2, 1, 1,
        GridBagConstraints.NONE, null, 0, 0, GridBagConstraints.WEST);

    field = (JTextField) getView(5);
    field.getDocument().addDocumentListener(docListener);
    Utils.add(field, footerPanel, 1, 2, 1, 1,
        GridBagConstraints.HORIZONTAL, null, 1.0, 0, GridBagConstraints.WEST);


    JPanel stackPanel = new JPanel();
    stackPanel.setLayout(new BoxLayout(stackPanel, BoxLayout.Y_AXIS));
    stackPanel.setBorder(new EmptyBorder(10, 10, 10, 10));

    stackPanel.add(headerPanel);
    stackPanel.add(Box.createVerticalStrut(5));
    stackPanel.add(footerPanel);

    JPanel topPanel = new JPanel();
    topPanel.setLayout(new BorderLayout());
    topPanel.add(stackPanel, BorderLayout.WEST);

    // Set last, after every field has been placed and wired, so refreshUI only writes into fields
    // that already sit in the panel.
    viewInitialized = true;

    return topPanel;
  }

  /**
   * Callers cast the result to JTextField, so the view of every editable must be a text field.
   */
  protected Component getView(int i) {
    return getEditable(i).getView();
  }

  protected Editable[] mEditables;

  public int getEditableCount() {
    return KEYS.length;
  }

  /**
   * Builds all six editables on the first call and caches them, so later calls, and every getView,
   * return the same components. Each binds key KEYS[i] of this settings object as a String shown
   * in a 20-column text field. An index outside 0 to 5 throws ArrayIndexOutOfBoundsException.
   */
  public Editable getEditable(int i) {
    if (mEditables == null) {
      mEditables = new Editable[getEditableCount()];
      mEditables[0] = new EditableOption(KEYS[0], "", new TextFieldView(20), this, KEYS[0],
        stringClass());
      mEditables[1] = new EditableOption(KEYS[1], "", new TextFieldView(20), this, KEYS[1],
        stringClass());
      mEditables[2] = new EditableOption(KEYS[2], "", new TextFieldView(20), this, KEYS[2],
        stringClass());
      mEditables[3] = new EditableOption(KEYS[3], "", new TextFieldView(20), this, KEYS[3],
        stringClass());
      mEditables[4] = new EditableOption(KEYS[4], "", new TextFieldView(20), this, KEYS[4],
        stringClass());
      mEditables[5] = new EditableOption(KEYS[5], "", new TextFieldView(20), this, KEYS[5],
        stringClass());


    }
    return mEditables[i];
  }


  /**
   * Any insert, removal or attribute change in a field reports the options as dirty; it does not
   * copy the text into the settings itself.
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

  /**
   * Lazily cached String class, passed to each EditableOption as the value type.
   */
  static Class stringClass;

  static Class stringClass() {
    return stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass;
  }

  /**
   * A ClassNotFoundException is turned into a NoClassDefFoundError that keeps the original as its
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
   * Throws the given Throwable unchanged; the unchecked cast to T lets a checked exception escape
   * without a throws clause, and the RuntimeException return type only lets callers write throw
   * rethrow(...).
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
