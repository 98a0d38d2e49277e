package com.obnero.dratafen.demos.gamepack.framework;

import com.obnero.dratafen.demos.gamepack.matchgame.MatchGameModel;
import com.obnero.dratafen.demos.gamepack.minesweeper.MineSweeperModel;

import java.util.Map;

import org.apache.log4j.Category;

/**
 * A class representing an general interface of game implementations
 *
 */
public abstract class GameModel {
  private static final Category log =
      Category.getInstance(GameModel.class.getName());

  /**
   * This is false until a subclass calls setGameOver(true).
   */
  protected boolean _gameOver = false;

  /**
   * This starts as not known. setWinner allows only the three GameConstants codes.
   */
  protected int _winner = GameConstants.WINNER_NOT_SURE;

  public GameModel() {}

  /**
   * Returns a general snapshot of the game
   *
   * @param None
   * @return A snapshot object
   */
  public abstract GameSnapshot getSnapshot();

  /**
   * Checks if game is over
   *
   * @param None
   * @return boolean if it's game over
   */
  public boolean isGameOver()  {
    return _gameOver;
  }

  /**
   * Sets if game is over
   *
   * @param value game over status
   */
  protected void setGameOver(boolean value) {
    _gameOver = value;
  }

  /**
   * Gets playing result on who's winnnig
   *
   * @return 1 winner still unknown
   *         0 user winner
   *        -1 computer winner
   */
  public int getWinner() {
    return _winner;
  }

  /**
   * Sets the winner as one of playing result
   *
   * @parm winner the winner's identifier
   *      1 winner still unknown
   *      0 user winner
   *      -1 computer winner
   */
  protected void setWinner(int winner) {
    // Any other value throws IllegalArgumentException, and the current winner stays as it was.
    if (winner != GameConstants.WINNER_NOT_SURE &&
        winner != GameConstants.WINNER_IS_USER &&
        winner != GameConstants.WINNER_IS_COMPUTER)
    {
      throw new IllegalArgumentException("Invalid winner");
    }

    _winner = winner;
  }

  /**
   * Plays the game
   *
   * @param move a general instance of GameMove
   * @return None
   */
  public abstract void play(GameMove move);

  /**
   * Creates a new instance of GameModel based on the model type passed in.
   *
   * @param String the model type to create
   * @exception ClassNoFoundException thrown if unable to load the class or
   *      create an instance of it.
   */
  public static GameModel newInstance_StaticBinding(String modelType, Map initParams)
      throws ClassNotFoundException
  {
    log.info("GameModel creating :" + modelType);
    GameModel gameModel = null;

    // Matching is by suffix, so both "x.y.MatchGameModel" and "MatchGameModel" build a
    // MatchGameModel. A null modelType throws NullPointerException here.
    if (modelType.endsWith("MatchGameModel")) {
      gameModel = new MatchGameModel(initParams);
    } else if (modelType.endsWith("MineSweeperModel")) {
      gameModel = new MineSweeperModel(initParams);
    } else {
      // Every other name fails here, and callers wrap this exception as RemoteException or
      // GameException.
      throw new ClassNotFoundException(modelType + " not found.");
    }

    return gameModel;
  }
}
