package com.obnero.dratafen.demos.gamepack.framework;

import java.util.Iterator;

/**
 * An interface for configuration
 *
 */
public interface Configurable {
  /**
   * Get an iterator of supported mode object
   *
   * @return Iterator
   */
  public Iterator getSupportedModes();

  /**
   * Set the mode for this manager 
   * If the mode is not in the list, return false
   * w/o changing the mode
   *
   * @param modeOgb
   * @return true or false
   */
  public boolean setMode(Object modeOgb);

  /**
   * Get the current mode
   *
   * @return Object
   */
  public Object getMode();

  /**
   * Check if the mode is available
   *
   * @param modeOgb
   * @return true or false
   */
  public boolean isModeAvailable(Object modeOgb);
}
