/*
 * Holds seven colour settings, with their defaults, for the heap usage chart, line and condition
 * metrics and filtered catch blocks, and builds the options page that edits them. The constructor
 * registers key/default pairs and fills the static KEYS array, whose order fixes each editable's
 * index. getEditable lazily binds one colour button per key, and createView lays those buttons out
 * by the same indices. loadSettings reads each colour from the CATEGORY section of the ini file
 * and storeSettings writes them back. The constructor must run before getEditable or createView,
 * since both read KEYS.
 */
package com.klg.dratafen.options;

import com.klg.dratafen.JPIniFileManager;
import com.klg.dratafen.JPResourceManager;
import com.raldaro.commonui.editor.Editable;
import com.raldaro.commonui.editor.views.ColorButtonView;
import com.raldaro.commonui.panel.PreferredHeightPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

public class CombinedColourOptions extends BasicMutableSettings {

  /**
   * Default for hit conditions, used both in the constructor defaults and as the fallback in
   * loadSettings.
   */
  public static final Color DARK_GREEN = new Color(0, 102, 0);

  /**
   * Used both as the resource key for the category text in the constructor and as the ini section
   * name in loadSettings and storeSettings.
   */
  protected static final String CATEGORY = "ColourCategory";

  protected static final String DESCRIPTION = "ColourDescription";

  protected static final String HELP_KEY = "Colour";

  protected static final String ALLOCATED_MEMORY_COLOR_KEY = "AllocatedMemoryColor";

  protected static final String FREE_MEMORY_COLOR_KEY = "FreeMemoryColor";

  protected static final String HIT_LINES_COLOR_KEY = "HitLinesColor";

  protected static final String MISSED_LINES_COLOR_KEY = "MissedLinesColor";

  protected static final String HIT_CONDITIONS_COLOR_KEY = "HitConditionsColor";

  protected static final String MISSED_CONDITIONS_COLOR_KEY = "MissedConditionsColor";

  protected static final String FILTERED_CATCH_COLOR_KEY = "FilteredCatchColor";

  /**
   * Null until the first getEditable call, then one entry per KEYS index.
   */
  protected Editable[] mEditables;

  /**
   * Static, so every constructor call reassigns it for all instances. createView relies on this
   * order: indices 0–1 are the heap chart, 2–5 the metrics and 6 the filtered catch row.
   */
  protected static String[] KEYS;

  public CombinedColourOptions() {
    // The array alternates key and default colour. The same defaults are repeated in loadSettings,
    // so a change to one needs the matching change in the other.
    super(getResource(CATEGORY), getResource(DESCRIPTION), new Object[] {
        ALLOCATED_MEMORY_COLOR_KEY, new Color(195, 211, 236),
        FREE_MEMORY_COLOR_KEY, new Color(255, 255, 225),
        HIT_LINES_COLOR_KEY, Color.blue,
        MISSED_LINES_COLOR_KEY, Color.red,
        HIT_CONDITIONS_COLOR_KEY, DARK_GREEN,
        MISSED_CONDITIONS_COLOR_KEY, Color.orange,
        FILTERED_CATCH_COLOR_KEY, Color.GRAY });
    KEYS = new String[] { ALLOCATED_MEMORY_COLOR_KEY, FREE_MEMORY_COLOR_KEY, HIT_LINES_COLOR_KEY,
      MISSED_LINES_COLOR_KEY, HIT_CONDITIONS_COLOR_KEY, MISSED_CONDITIONS_COLOR_KEY, FILTERED_CATCH_COLOR_KEY };
    setHelpKey(HELP_KEY);
  }

  public Color getAllocatedMemoryColor() {
    return (Color) get(ALLOCATED_MEMORY_COLOR_KEY);
  }

  public Color getFreeMemoryColor() {
    return (Color) get(FREE_MEMORY_COLOR_KEY);
  }

  public Color getHitLinesColor() {
    return (Color) get(HIT_LINES_COLOR_KEY);
  }

  public Color getMissedLinesColor() {
    return (Color) get(MISSED_LINES_COLOR_KEY);
  }

  public Color getHitConditionsColor() {
    return (Color) get(HIT_CONDITIONS_COLOR_KEY);
  }

  public Color getMissedConditionsColor() {
    return (Color) get(MISSED_CONDITIONS_COLOR_KEY);
  }

  public Color getFilteredCatchBlocksColor() {
    return (Color) get(FILTERED_CATCH_COLOR_KEY);
  }

  @Override
  public boolean loadSettings(Object id) {
    // Each fallback equals the constructor default for that key; the method returns true whatever
    // the file holds.
    loadColorSetting(CATEGORY, ALLOCATED_MEMORY_COLOR_KEY, new Color(195, 211, 236));
    loadColorSetting(CATEGORY, FREE_MEMORY_COLOR_KEY, new Color(255, 255, 225));
    loadColorSetting(CATEGORY, HIT_LINES_COLOR_KEY, Color.blue);
    loadColorSetting(CATEGORY, MISSED_LINES_COLOR_KEY, Color.red);
    loadColorSetting(CATEGORY, HIT_CONDITIONS_COLOR_KEY, DARK_GREEN);
    loadColorSetting(CATEGORY, MISSED_CONDITIONS_COLOR_KEY, Color.orange);
    loadColorSetting(CATEGORY, FILTERED_CATCH_COLOR_KEY, Color.GRAY);
    return true;
  }

  @Override
  public void storeSettings(Object id) {
    // The superclass store runs first, then each current colour is written under its own key in
    // the CATEGORY section.
    super.storeSettings(id);
    JPIniFileManager fileManager = JPIniFileManager.getInstance();
    fileManager.setIniValue(CATEGORY, ALLOCATED_MEMORY_COLOR_KEY, getAllocatedMemoryColor());
    fileManager.setIniValue(CATEGORY, FREE_MEMORY_COLOR_KEY, getFreeMemoryColor());
    fileManager.setIniValue(CATEGORY, HIT_LINES_COLOR_KEY, getHitLinesColor());
    fileManager.setIniValue(CATEGORY, MISSED_LINES_COLOR_KEY, getMissedLinesColor());
    fileManager.setIniValue(CATEGORY, HIT_CONDITIONS_COLOR_KEY, getHitConditionsColor());
    fileManager.setIniValue(CATEGORY, MISSED_CONDITIONS_COLOR_KEY, getMissedConditionsColor());
    fileManager.setIniValue(CATEGORY, FILTERED_CATCH_COLOR_KEY, getFilteredCatchBlocksColor());
  }

  @Override
  protected Component createView() {
    JPResourceManager resourceManager = JPResourceManager.getInstance();
    CompoundBorder heapChartBorder = new CompoundBorder(createTitledBorder("HeapUsageChartColorsTitle"), EMPTY_BORDER);
    JPanel heapChartPanel = new PreferredHeightPanel();
    heapChartPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
    heapChartPanel.setBorder(heapChartBorder);
    // Zero rows lets the grid grow as pairs are added; with two columns each label sits left of
    // its colour button.
    heapChartPanel.setLayout(new GridLayout(0, 2, 5, 5));
    heapChartPanel.add(new JLabel(resourceManager.getString(KEYS[0])));
    heapChartPanel.add(getEditable(0).getView());
    heapChartPanel.add(new JLabel(resourceManager.getString(KEYS[1])));
    heapChartPanel.add(getEditable(1).getView());
    CompoundBorder metricsBorder = new CompoundBorder(createTitledBorder("MetricColorsTitle"), EMPTY_BORDER);
    JPanel metricsPanel = new PreferredHeightPanel();
    metricsPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
    metricsPanel.setBorder(metricsBorder);
    metricsPanel.setLayout(new GridLayout(0, 2, 5, 5));
    metricsPanel.add(new JLabel(resourceManager.getString(KEYS[2])));
    metricsPanel.add(getEditable(2).getView());
    metricsPanel.add(new JLabel(resourceManager.getString(KEYS[3])));
    metricsPanel.add(getEditable(3).getView());
    metricsPanel.add(new JLabel(resourceManager.getString(KEYS[4])));
    metricsPanel.add(getEditable(4).getView());
    metricsPanel.add(new JLabel(resourceManager.getString(KEYS[5])));
    metricsPanel.add(getEditable(5).getView());
    // This row gets only a 5-pixel empty margin and no titled border, so it sits below the metrics
    // group without a group title of its own.
    JPanel filteredCatchPanel = new PreferredHeightPanel();
    filteredCatchPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
    filteredCatchPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    filteredCatchPanel.setLayout(new GridLayout(0, 2, 5, 5));
    filteredCatchPanel.add(new JLabel(resourceManager.getString(KEYS[6])));
    filteredCatchPanel.add(getEditable(6).getView());
    JPanel contentPanel = new JPanel();
    contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
    contentPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
    contentPanel.add(heapChartPanel);
    // The strut puts 5 pixels between the heap and metrics groups; the metrics and filtered catch
    // panels are added with no gap.
    contentPanel.add(Box.createVerticalStrut(5));
    contentPanel.add(metricsPanel);
    contentPanel.add(filteredCatchPanel);
    JPanel basePanel = new JPanel();
    basePanel.setLayout(new BorderLayout());
    // WEST keeps the content at its preferred width and pinned to the left instead of stretched
    // across the base panel.
    basePanel.add(contentPanel, BorderLayout.WEST);
    return basePanel;
  }

  @Override
  public int getEditableCount() {
    return KEYS.length;
  }

  @Override
  public Editable getEditable(int index) {
    // Built on first request: each key gets an EditableOption bound to this object under that key,
    // typed Color, with its own colour button. An index outside 0–6 throws
    // ArrayIndexOutOfBoundsException.
    if (mEditables == null) {
      mEditables = new Editable[getEditableCount()];
      for (int t = 0; t < getEditableCount(); t++) {
        mEditables[t] = new EditableOption(KEYS[t], "", new CustomColorButtonView(), this, KEYS[t], Color.class);
      }
    }
    return mEditables[index];
  }

  // Colour button that opens a chooser and marks the options dirty when the colour changes.
  private class CustomColorButtonView extends ColorButtonView {

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
      // old comes from the event source, while the dialog seed and the update use this view; when
      // the source is this button they are the same component.
      Component button = (Component) actionEvent.getSource();
      Color old = button.getBackground();
      Color color = JColorChooser.showDialog(this, JPResourceManager.getInstance().getString("SelectColour"), getBackground());
      // showDialog returns null on cancel, which leaves the background unchanged.
      if (color != null) {
        setBackground(color);
      }
      // Dirty is reported only on a real change: picking red over blue notifies, while cancelling
      // or picking blue again over blue does not.
      if (!old.equals(button.getBackground())) {
        CombinedColourOptions.this.notifyDirtyListener(true);
      }
    }
  }
}
