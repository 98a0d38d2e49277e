package com.klg.dratafen;

/**
 * This is used to display indeterminate and determinate progress bars.
 */
public interface  ProgressInterface {


  /**
   * Fields in an interface are implicitly public, static and final.
   */
  static final int QUARTER_SECOND = 250; // 250 milliseconds (1/4 of a second)

  /**
   * get the length of the task (max value).
   */
  public int getLengthOfTask();

  /**
   * start goes.
   */
  public void go();

  /**
   * get the current value.
   */
  public int getCurrent();

  /**
   * stop goes.
   */
  public void stop();

  /**
   * if returns true then we finished.
   */
  public boolean done();
}
