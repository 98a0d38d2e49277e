/*
 * Holds a snapshot and manages the "ConsoleSettings" category of viewer data. Parsing drops that
 * category if it is present, and converting replaces it with an empty one. Apply and
 * applyDefaultFilter do nothing here.
 */
package com.klg.dratafen;

public class ConsoleSettings {

  protected Snapshot snapshot;

  private final static String GENERAL_CONSOLE_SETTINGS = "ConsoleSettings";

  public ConsoleSettings(Snapshot snapshot) {
    this.snapshot = snapshot;
  }

  public void parseViewerData(JPViewerData viewerData) {
    if (viewerData.getCategory(GENERAL_CONSOLE_SETTINGS) != null) {
      viewerData.removeCategory(GENERAL_CONSOLE_SETTINGS);
    }
  }

  public void convertToViewerData(JPViewerData viewerData) {
    viewerData.removeCategory(GENERAL_CONSOLE_SETTINGS);
    viewerData.createCategory(GENERAL_CONSOLE_SETTINGS);
  }

  public void apply() {
  }

  public void applyDefaultFilter() {
  }
}
