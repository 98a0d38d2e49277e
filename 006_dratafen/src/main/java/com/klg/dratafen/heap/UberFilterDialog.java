/*
 * Dialog that edits a view's name filters, allocation filters and deep-trace flag. It loads them
 * from the view's ini settings into FilterGroupPanel instances and, on OK, saves the edited lists
 * back and exposes only the enabled entries. The constructor must read the settings before initUI
 * and set the checkbox after it. Only actionPerformed fills enabledNameFilters,
 * enabledAllocationFilters and applyFilters, so the getters return null and false until OK is
 * pressed.
 */
package com.klg.dratafen.heap;

import com.klg.dratafen.HeapFilterData;
import com.klg.dratafen.JPIniFileManager;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.components.JPDialog;
import com.klg.dratafen.components.JPPanel;
import com.klg.dratafen.heap.datasource.HeapConstants;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;

public class UberFilterDialog extends JPDialog {

  /**
   * UBER_FILTER_DIALOG_NAME is both the name passed to JPDialog and the key for the title lookup
   * in initUI; the other two are resource keys for the titled borders of the two filter groups.
   */
  public static final String UBER_FILTER_DIALOG_NAME = "uberFilterDialog";
  public static final String NAME_FILTER_DESCRIPTION = "nameFilterDescription";
  public static final String ALLOCATION_FILTER_DESCRIPTION = "allocationFilterDescription";

  private FilterGroupPanel nameFilterPanel;
  private FilterGroupPanel allocationFilterPanel;

  /**
   * Handed to the FilterGroupPanel instances and replaced on OK by what the panels return; these
   * hold every entry, enabled or not.
   */
  private Vector nameFilters;
  private Vector allocationFilters;
  private JCheckBox deepTraces;

  // 1 means allocation filters are shown and applied
  private final int desiredState;
  /**
   * Ini section used for every setting this dialog reads and writes.
   */
  private final String viewName;

  /**
   * Results for the caller, built only on OK; null until the first OK and left unchanged by any
   * other button.
   */
  private Vector enabledNameFilters;
  private Vector enabledAllocationFilters;
  private boolean applyFilters;

  public UberFilterDialog(String viewName, boolean allowDeepTraces, int desiredState,
                          String helpString) {
    super(UBER_FILTER_DIALOG_NAME, true, false, true);

    setHelpString(helpString);

    this.desiredState = desiredState;
    this.viewName = viewName;

    // Entries starting with "*.*.*()" are skipped, including the "*.*.*():true" placeholder that
    // actionPerformed saves for an empty list, so a list saved with zero filters reloads as an
    // empty vector.
    String[] filters = JPIniFileManager.getInstance().getIniStringListTabbed(viewName, "NameFilters", null);
    nameFilters = new Vector();
    if (filters != null) {
      for (int ii = 0; ii < filters.length; ++ii) {
        if (!filters[ii].startsWith("*.*.*()")) {
          nameFilters.add(new HeapFilterData(filters[ii]));
        }
      }
    }

    // Allocation filters are loaded whatever desiredState is, but they are only shown and saved
    // when it is USE_CASE.
    filters = JPIniFileManager.getInstance().getIniStringListTabbed(viewName, "AllocationFilters", null);
    allocationFilters = new Vector();
    if (filters != null) {
      for (int ii = 0; ii < filters.length; ++ii) {
        if (!filters[ii].startsWith("*.*.*()")) {
          allocationFilters.add(new HeapFilterData(filters[ii]));
        }
      }
    }

    // Without allowDeepTraces the stored flag is not read, and no checkbox is built either.
    boolean allTraces = false;
    if (allowDeepTraces) {
      allTraces = JPIniFileManager.getInstance().getIniBoolean(this.viewName, "DeepTraces", false);
    }


    // Must run before the checkbox is touched, because initUI creates deepTraces. It stays null
    // unless desiredState is USE_CASE and allowDeepTraces is true.
    initUI(allowDeepTraces, desiredState);
    if (deepTraces != null) {
      deepTraces.setSelected(allTraces);
    }
    setResizable(false);
  }

  private void initUI(boolean allowDeepTraces, int desiredState) {
    JPPanel namePanel = new JPPanel();
    namePanel.setLayout(new BorderLayout());
    namePanel.setBorder(BorderFactory.createTitledBorder(
        BorderFactory.createLineBorder(Color.lightGray),
        JPResourceManager.getInstance().getString(NAME_FILTER_DESCRIPTION)));

    nameFilterPanel = new FilterGroupPanel(nameFilters);
    namePanel.add(nameFilterPanel, BorderLayout.CENTER);

    JPPanel drawingArea = new JPPanel();
    drawingArea.setLayout(new BorderLayout(5, 10));
    drawingArea.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

    drawingArea.add(namePanel, BorderLayout.CENTER);

    // Other states add only the name group, leaving allocationFilterPanel null.
    if (desiredState == HeapConstants.USE_CASE) {
      JPPanel allocationPanel = new JPPanel();
      allocationPanel.setLayout(new BorderLayout());
      allocationPanel.setBorder(BorderFactory.createTitledBorder(
          BorderFactory.createLineBorder(Color.lightGray),
          JPResourceManager.getInstance().getString(ALLOCATION_FILTER_DESCRIPTION)));

      allocationFilterPanel = new FilterGroupPanel(allocationFilters);
      allocationPanel.add(allocationFilterPanel, BorderLayout.CENTER);
      if (allowDeepTraces) {
        JPPanel deepPanel = new JPPanel();
        deepPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        // The checkbox is placed under the allocation filter group, so deep traces are offered
        // only together with allocation filters.
        deepTraces = new JCheckBox(JPResourceManager.getInstance().getString("useDeepTraces"));
        deepPanel.add(deepTraces);
        allocationFilterPanel.add(deepPanel, BorderLayout.SOUTH);
      }

      drawingArea.add(allocationPanel, BorderLayout.SOUTH);
    }
    setDrawingArea(drawingArea);

    setTitle(JPResourceManager.getInstance().getTitle(UBER_FILTER_DIALOG_NAME));
  }

  public Vector getNameFilters() {
    return enabledNameFilters;
  }

  public Vector getAllocationFilters() {
    return enabledAllocationFilters;
  }

  public boolean getDeepTraces() {
    // Reports false whenever no checkbox was built, so callers need no null check.
    return (deepTraces == null) ? false : deepTraces.isSelected();
  }

  public boolean getApplyFilters() {
    return applyFilters;
  }

  public void actionPerformed(ActionEvent ev) {
    if (getButtonHit(ev) == OK) {
      // When desiredState is not USE_CASE, allocationFilterPanel is null and must not be read, so the
      // allocation list is cleared instead.
      nameFilters = nameFilterPanel.getFilters();
      if (desiredState == HeapConstants.USE_CASE) {
        allocationFilters = allocationFilterPanel.getFilters();
      } else {
        allocationFilters = new Vector(0);
      }

      // Each filter is saved through toParam; an empty list is saved as the single "*.*.*():true"
      // entry instead of an empty array.
      String[] settings = new String[nameFilters.size()];
      if (settings.length == 0) {
        settings = new String[1];
        settings[0] = "*.*.*():true";
      } else {
        for (int ii = 0; ii < settings.length; ++ii) {
          settings[ii] = ((HeapFilterData) nameFilters.get(ii)).toParam();
        }
      }
      JPIniFileManager.getInstance().setIniValueTabbed(viewName, "NameFilters", settings);

      // Outside USE_CASE the stored allocation list and DeepTraces value are not written, so they
      // are kept for a later USE_CASE dialog on the same view.
      if (desiredState == HeapConstants.USE_CASE) {
        settings = new String[allocationFilters.size()];
        if (settings.length == 0) {
          settings = new String[1];
          settings[0] = "*.*.*():true";
        } else {
          for (int ii = 0; ii < settings.length; ++ii) {
            settings[ii] = ((HeapFilterData) allocationFilters.get(ii)).toParam();
          }
        }
        JPIniFileManager.getInstance().setIniValueTabbed(viewName, "AllocationFilters", settings);

        if (deepTraces != null) {
          JPIniFileManager.getInstance().setIniValue(viewName, "DeepTraces", getDeepTraces());
        }
      }

      // The caller gets only enabled filters and never an empty list: three name filters that are
      // all disabled yield a vector holding one new "*.*.*()" filter.
      enabledNameFilters = new Vector(nameFilters.size());
      for (int ii = 0; ii < nameFilters.size(); ++ii) {
        if (((HeapFilterData) nameFilters.get(ii)).enabled) {
          enabledNameFilters.add(nameFilters.get(ii));
        }
      }
      if (enabledNameFilters.size() == 0) {
        enabledNameFilters.add(new HeapFilterData("*.*.*()"));
      }
      if (desiredState == HeapConstants.USE_CASE) {
        enabledAllocationFilters = new Vector(allocationFilters.size());
        for (int ii = 0; ii < allocationFilters.size(); ++ii) {
          if (((HeapFilterData) allocationFilters.get(ii)).enabled) {
            enabledAllocationFilters.add(allocationFilters.get(ii));
          }
        }
        if (enabledAllocationFilters.size() == 0) {
          enabledAllocationFilters.add(new HeapFilterData("*.*.*()"));
        }
      } else {
        // Outside USE_CASE the allocation result is always that single "*.*.*()" filter.
        enabledAllocationFilters = new Vector(1);
        enabledAllocationFilters.add(new HeapFilterData("*.*.*()"));
      }

      // applyFilters tells the caller whether OK was pressed; every other button sets it false.
      applyFilters = true;
    } else {
      applyFilters = false;
    }
    // The result fields are set before the base class handles the button.
    super.actionPerformed(ev);
  }
}
