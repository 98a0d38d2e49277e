package com.obnero.dratafen.demos.gamepack.framework;

/**
 * A general class for game fault
 *
 */
public interface GameFault {
  /**
   * Execute a fault implicitly as a part of the
   * method execution in the game model
   *
   * @return None
   */
  public void execFault();

  /**
   * Provide a way to implicitly stop the fault
   * when it's happeding outside the method execution
   * as a part of the thread execution
   *
   * @return None
   */
  public void stopFault();
}
