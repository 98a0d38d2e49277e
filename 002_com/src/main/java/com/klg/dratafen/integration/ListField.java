/*
 * Keeps the Vector passed to its constructor and returns that same reference from getList.
 */
package com.klg.dratafen.integration;

import java.util.Vector;

import javax.swing.JTextField;

class ListField {

  private final Vector list;

  public ListField(JTextField jtf, Vector list, String separator) {
    this.list = list;
  }

  public Vector getList() {
    return list;
  }
}
