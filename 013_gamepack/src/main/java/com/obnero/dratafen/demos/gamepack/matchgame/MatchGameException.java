package com.obnero.dratafen.demos.gamepack.matchgame;

/**
 * Exception class for Match Game.
 */

public class MatchGameException extends com.obnero.dratafen.demos.gamepack.framework.GameException {
  /**
   * Constructs a MatchGameException without a detail message.
   */
  public MatchGameException() {
  }

  /**
   * Constructs a MatchGameException with the specified detail message.
   *
   * @param message The detail message.
   */
  public MatchGameException(String message) {
    super(message);
  } 
  
  /**
   * Constructs a MatchGameException with the specified detail message and cause.
   *
   * @param message The detail message.
   * @param cause The cause.
   */
  public MatchGameException(String message, Throwable cause) {
    super(message);
    _cause = cause;
  } 
  
  /**
    * Constructs a MatchGameException with the specified cause and a
    * detail message of (cause==null ? null : cause.toString())
    * (which typically contains the class and detail message of cause). 
    *
    * @param cause the cause.  (A null value is permitted,
    *         and indicates that the cause is nonexistent or unknown.)
    */

  public MatchGameException(Throwable cause) {
      super(cause==null ? null : cause.toString());
      _cause = cause;
  }  
}
