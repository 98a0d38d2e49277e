/*
 * Adds a call-context-tree filter manager to the base console settings and stores its state in a
 * separate viewer-data category. parseViewerData reads and removes that category before the base
 * parse runs. convertToViewerData rebuilds it after the base class writes its own data.
 */
package com.klg.dratafen.profiler;

import com.klg.dratafen.ConsoleSettings;
import com.klg.dratafen.JPViewerData;
import com.klg.dratafen.Snapshot;

public class ProfilerConsoleSettings extends ConsoleSettings {


  protected JPCCTFilterManager cctFilterManager;

  private static final String PROFILER_CONSOLE_SETTINGS = "ProfilerConsoleSettings";


  public ProfilerConsoleSettings(Snapshot snapshot) {

    super(snapshot);

    // The cast requires a JPCCTSnapshot; the filter manager is bound to it for its whole life.
    cctFilterManager = new JPCCTFilterManager((JPCCTSnapshot) snapshot);

  }


  public void parseViewerData(JPViewerData data) {

    JPViewerData.Category category = data.getCategory(PROFILER_CONSOLE_SETTINGS);
    if (category != null) {
      cctFilterManager.parseViewerData(category);
      data.removeCategory(PROFILER_CONSOLE_SETTINGS);
    }

    super.parseViewerData(data);

  }


  public void convertToViewerData(JPViewerData data) {

    super.convertToViewerData(data);

    // Removing first leaves only one fresh category, whatever data already held.
    data.removeCategory(PROFILER_CONSOLE_SETTINGS);

    JPViewerData.Category category = data.createCategory(PROFILER_CONSOLE_SETTINGS);
    cctFilterManager.convertToViewerData(category);

  }


  protected JPCCTFilterManager getCCTFilterManager() {
    return cctFilterManager;
  }


  public void applyDefaultFilter() {

    cctFilterManager.applyDefaultFilter();

  }


  public void apply() {

    // Filters are skipped when the diff browser says this snapshot must run without them.
    if (!JPSnapshotDiffBrowser.requireDisableCCTFilter(snapshot))
      cctFilterManager.applyAllFilters();

  }


}
