package com.klg.dratafen.wizard;

/**
 * Simple interface capturing getting the selected code in a GUI from
 * some kind of viewer component.
 */
public interface CodeViewIF
{
  public String getName();
  /**
   * A returned spec may hold several comma-separated specs; the table view splits them into rows.
   */
  public CodeIF[] getSelectedCode();
}
