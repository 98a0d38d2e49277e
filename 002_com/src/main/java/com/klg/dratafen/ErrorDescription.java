/*
 * Pairs a message id with its localized text, which is looked up once at construction, and with
 * the panel that asks the user for a correction; toString returns that text, which is what a JList
 * displays.
 */
package com.klg.dratafen;

public class ErrorDescription {
  private String errorMsgId;
  private String errorMsg;
  private ErrorPanel inputPanel;
  
  public ErrorDescription(String msgId, ErrorPanel panel) {
    errorMsg = JPResourceManager.getInstance().getString(msgId);
    inputPanel = panel;
    errorMsgId = msgId;
  }
  
  public ErrorPanel getInputPanel() {
    return inputPanel;
  }
  
  public String getErrorMsgId() {
    return errorMsgId;
  }
  
  public String toString() {
    return errorMsg;
  }
}
