/*
 * Shared names and default values for the Match Game: the INIT_ strings are parameter keys and the
 * unprefixed ints are the matching defaults, paired by name, covering the points deposit and
 * reward, the starting match count and layout sizes.
 */
package com.obnero.dratafen.demos.gamepack.matchgame;

/**
 * These constants are used/shared by MatchGame* classes.
 */
public interface MatchGameConstants {
  // Initialisation parameter keys
  public static final String INIT_DEPOSIT = "deposit";
  public static final String INIT_REWARD = "reward";
  public static final String INIT_START_SET = "start_set";
  public static final String INIT_WIDTH = "width";
  public static final String INIT_HEIGHT = "height";
  public static final String INIT_V_MARGIN = "v_margin";
  public static final String INIT_H_MARGIN = "h_margin";
  public static final String INIT_V_BOX_SIZE = "v_size";
  public static final String INIT_H_BOX_SIZE = "h_size";

  // Default values
  public static final int DEPOSIT = 5;
  public static final int REWARD = 10;
  /**
   * The renderer's instructions quote this count, and its map grid has exactly 20 cells, so a
   * larger set would not all be drawn.
   */
  public static final int SET = 20;
  public static final int WIDTH = 500;
  public static final int HEIGHT = 150;
  public static final int V_MARGIN = 20;
  public static final int H_MARGIN = 10;
  public static final int V_SIZE = 20;
  public static final int H_SIZE = 15;
}
