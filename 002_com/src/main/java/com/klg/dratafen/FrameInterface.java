/*
 * Contract for a top-level application frame: its name, menu bar, title, exit-on-close flag and
 * main child, plus writeIni and close.
 */
package com.klg.dratafen;

import com.klg.dratafen.components.JPMenuBar;

import java.awt.Component;

public interface FrameInterface {
  String getName();
  JPMenuBar getMenubar();
  String getTitle();
  void setTitle(String title);
  boolean getExitOnClose();
  
  /*************************************************
   * This method returns the main child
   ************************************************/
  Component getMainChild();
  void writeIni();
  void close();
}
