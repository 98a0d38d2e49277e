/*
 * Settings category that shows a filter table for a run and, below it, a disabled list of the
 * active J2SE configuration's elements with a button that proposes default filters from them.
 * loadSettings must run before createView, setMainClass or setElements, because it builds the
 * FilterPanel from the RunSettings and fills the element list, and those methods use both.
 * storeSettings writes the table back into a RunSettings. When checkFilters is set,
 * validateSettings ends any open cell edit and reports a NoFilters error if the table has no
 * active filter. Pressing the button hands the listed element names to a J2SEFilterGenerator that
 * is built on first use around the same FilterPanel.
 */
package com.klg.dratafen.launchpad;

import com.klg.dratafen.ErrorDescription;
import com.klg.dratafen.ErrorPanel;
import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.RunSettings;
import com.klg.dratafen.components.JPTextArea;
import com.klg.dratafen.configurations.J2SEConfiguration;
import com.klg.dratafen.configurations.J2SEConfigurationManager;
import com.klg.dratafen.options.BasicMutableSettings;
import com.klg.dratafen.wizard.FilterPanel;
import com.klg.dratafen.wizard.FilterTableModel;
import com.raldaro.commonui.editor.Editable;
import com.raldaro.commonui.panel.PreferredHeightPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;

/** The [Filter] launch pad settings category.
  */
public class FilterSettings extends BasicMutableSettings implements ActionListener {

  /**
   * Resource key for the category name; the constructor passes it through getResource.
   */
  protected static final String CATEGORY = "FilterCategory";

  protected static final String DESCRIPTION = "FilterDescription";

  protected static final String HELP_KEY = "Filter";

  /**
   * Passed to the superclass together with an empty string as the constructor's object array.
   */
  protected static final String DUMMY_KEY = "Dummy";

  /** The filter panel */
  protected FilterPanel filterPanel;

  /** The name of the main class */
  protected String mainClassName;
  
  /** Whether to check the filters upon validation. */
  protected boolean checkFilters;

  /** The number of rows for the table */
  protected int numTableRows;
  
  /**
   * Disabled list showing the active configuration's element names; built on the first
   * loadSettings call.
   */
  protected JList elementsList;
  
  protected DefaultListModel elementsListModel;
  
  protected JButton generateDefaultsButton;
  
  /**
   * Created on the first button press around the filterPanel existing at that time, then reused.
   */
  protected J2SEFilterGenerator filterGenerator;
  
  /**
   * Handed unchanged to the FilterPanel when loadSettings first builds it.
   */
  protected int mode;
  
  /**
   * Filter checking on validation starts switched on, and the table is given eight rows.
   */
  public FilterSettings(String mainClassName, int mode) {
      super(getResource(CATEGORY), getResource(DESCRIPTION), new Object[] { DUMMY_KEY, "" });
      setHelpKey(HELP_KEY);
      this.mainClassName = mainClassName;
      this.numTableRows = 8;
      this.checkFilters = true;
      this.mode = mode;
  }
  
  /**
   * Builds with no main class name and then overrides checkFilters, so validateSettings can be
   * turned into a no-op.
   */
  public FilterSettings(boolean checkFilters, int mode) {
     this(null, mode);
     this.checkFilters = checkFilters;
  }

  /**
   * The first call builds the panel and the list; later calls only point the panel at the new
   * RunSettings and empty the list before refilling it, so repeated loads don't duplicate
   * elements. The argument must be a RunSettings and the active configuration a J2SEConfiguration,
   * or the casts throw. Always returns true.
   */
  public boolean loadSettings(Object object){
    super.loadSettings(object);
    if(filterPanel == null){
        filterPanel = new FilterPanel((RunSettings)object, numTableRows, mainClassName, mode);
    }
    else{
        filterPanel.setRunSettings((RunSettings)object);
    }
    filterPanel.getTable().ensureCapacity();
    
    if(elementsList == null){
        elementsList = new JList();
        elementsListModel = new DefaultListModel();
        elementsList.setModel(elementsListModel);
        elementsList.setEnabled(false);
        elementsList.setVisibleRowCount(5);
    }
    else{
        elementsListModel.clear();
    }
    // Elements are added in the configuration's order, element i at list position i.
    Vector elements = ((J2SEConfiguration)J2SEConfigurationManager.getInstance().getActiveConfiguration()).getJ2SEElements();
    for(int i=0 ; i<elements.size() ; i++){
        elementsListModel.add(i, elements.get(i));
    }
    
    return true;
  }

  public void storeSettings(Object object){
    super.storeSettings(object);
    
    // An object that is not a RunSettings gets only the superclass store.
    if(!(object instanceof RunSettings)) { return; }

    if(filterPanel != null){
        filterPanel.saveSettings((RunSettings)object);
    }
  }

  /**
   * Uses filterPanel and elementsListModel without null checks, so loadSettings has to have run
   * first.
   */
  protected Component createView(){
    Border border = BorderFactory.createEmptyBorder(0, 5, 0, 0);
    // Table model changes are reported to the inherited modifiedListener.
    filterPanel.getTable().getModel().addTableModelListener(modifiedListener);

    JPanel tablePanel = new PreferredHeightPanel();
    tablePanel.setLayout(new BorderLayout());
    tablePanel.setBorder(border);
    tablePanel.add(filterPanel, BorderLayout.CENTER);
    
    JPanel elementsPanel = new PreferredHeightPanel();
    elementsPanel.setLayout(new BorderLayout(5, 5));
    Border titledBorder = BorderFactory.createTitledBorder(JPResourceManager.getInstance().getString("ElementsTitle"));
    elementsPanel.setBorder(BorderFactory.createCompoundBorder(titledBorder, EMPTY_BORDER));

    Font font = new Font("Dialog", Font.PLAIN, 12);

    JPTextArea textArea = new JPTextArea("ElementsText", 20, false);
    textArea.setBorder(border);
    textArea.setFont(font);
    textArea.setBackground(elementsPanel.getBackground());
    elementsPanel.add(textArea, BorderLayout.NORTH);
    elementsPanel.add(new JScrollPane(elementsList), BorderLayout.CENTER);

    // The elements panel takes the table panel's preferred width so the two stack at equal width,
    // with a fixed preferred height of 239 pixels.
    Dimension size = elementsPanel.getPreferredSize();
    size.width = tablePanel.getPreferredSize().width;
    size.height = 230 + 9;
    elementsPanel.setPreferredSize(size);
    
    JPanel buttonsPanel = new PreferredHeightPanel();
    buttonsPanel.setLayout(new BorderLayout());
    JPanel pane = new PreferredHeightPanel();
    pane.setLayout(new FlowLayout(FlowLayout.LEFT));
    generateDefaultsButton = new JButton(JPResourceManager.getInstance().getString("GenerateDefaults"));
    generateDefaultsButton.addActionListener(this);
    pane.add(generateDefaultsButton);
    buttonsPanel.add(pane, BorderLayout.NORTH);
    elementsPanel.add(buttonsPanel, BorderLayout.SOUTH);

    JPanel contentPanel = new JPanel();
    contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
    contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    contentPanel.add(tablePanel);
    contentPanel.add(Box.createVerticalStrut(15));
    contentPanel.add(elementsPanel);

    JPanel mainPanel = new JPanel();
    mainPanel.setLayout(new BorderLayout());
    mainPanel.add(contentPanel, BorderLayout.WEST);
    // With no elements when the view is built, the button starts disabled; setElements can enable
    // it later.
    if(elementsListModel.isEmpty()) { generateDefaultsButton.setEnabled(false); }
    return mainPanel;
  }

  /**
   * This category exposes no Editable entries: the count is 0 and every index gives null.
   */
  public int getEditableCount(){ return 0; }

  public Editable getEditable(int i){ return null; }
  
  /**
   * Adds at most one error. Context 1 asks the table model for active filters with argument 2;
   * every other context uses -1.
   */
  public void validateSettings(Vector errors, int contextId) {
    if(!checkFilters) { return; }
    // Ends any open cell edit first, so a value still in the editor is counted.
    if(filterPanel != null) { filterPanel.getTable().editingStopped(null); }
    boolean hasFilters = false;
    if(contextId == 1) {
        hasFilters = ((FilterTableModel)filterPanel.getTable().getModel()).tableHasActiveFilters(2);
    }
    else {
        hasFilters = ((FilterTableModel)filterPanel.getTable().getModel()).tableHasActiveFilters(-1);
    }
    // An empty PreferredHeightPanel serves as the detail component of the ErrorPanel.
    if (!hasFilters) {
      PreferredHeightPanel noFiltersPanel = new PreferredHeightPanel();
      ErrorPanel panel = new ErrorPanel("NoFiltersHelp", noFiltersPanel);
      errors.add(new ErrorDescription("NoFilters", panel));
    }
  }

  /**
   * Needs the panel built by loadSettings.
   */
  public void setMainClass(String mainClassName) {
      filterPanel.updateMainClassName(mainClassName);
  }
  
  /**
   * Replaces the list contents in order. The button exists only after createView, hence the null
   * check, and is enabled just when v has at least one entry. Example: an empty vector clears the
   * list and disables the button.
   */
  public void setElements(Vector v) {
      elementsListModel.removeAllElements();
      for(int i=0 ; i<v.size() ; i++){
          elementsListModel.add(i, v.get(i));
      }
      if(generateDefaultsButton != null) { generateDefaultsButton.setEnabled(v.size() != 0); }
  }

  public void actionPerformed(ActionEvent evt) {
      // Built once, on the first press, and reused for later presses.
      if(filterGenerator == null) { filterGenerator = new J2SEFilterGenerator(filterPanel); }
      try{
          // The wait cursor is reset in the finally block even if generation throws.
          JPApplication.appl.setWaitCursor(true);
          // Copies the list model into a Vector in display order, the form generateFilterDefaults
          // takes.
          Vector elementNames = new Vector(elementsListModel.size());
          for(int i=0 ; i<elementsListModel.size() ; i++) { elementNames.add(elementsListModel.get(i)); }
          filterGenerator.generateFilterDefaults(elementNames);
      }
      finally{
          JPApplication.appl.setWaitCursor(false);
      }
  }
}
