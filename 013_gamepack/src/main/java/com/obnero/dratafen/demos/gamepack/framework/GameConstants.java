package com.obnero.dratafen.demos.gamepack.framework;

/**
 * A class to keep global contansts used in the games
 *
 */
public interface GameConstants {
  // Constants
  static final int WINNER_NOT_SURE     =  1;

  /**
   * The winner codes are 1 for not known, 0 for user and -1 for computer. GameModel.setWinner
   * rejects any other value.
   */
  static final int WINNER_IS_USER      =  0;

  static final int WINNER_IS_COMPUTER  = -1;

  // Game mode names
  static final String GAME_MODE_NORMAL           = "normal";

  /**
   * These strings are the mode names, so comparisons must use the exact spelling.
   */
  static final String GAME_MODE_OBJECT_CYCLING   = "objectCycling";

  static final String GAME_MODE_DEADLOCK         = "deadlock";

  static final String GAME_MODE_LOITERING_OBJECTS = "loiteringObjects";

  static final String GAME_MODE_METHOD_TIME      = "methodTime";

  // Keys for storing objects in session context
  public static final String SESSION_CONTEXT          = "Context";
}
