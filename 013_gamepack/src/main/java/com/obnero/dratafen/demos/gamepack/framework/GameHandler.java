package com.obnero.dratafen.demos.gamepack.framework;

import java.io.Serializable;
import java.util.Map;

import org.apache.log4j.Category;

/**
 * A class for the app to manage a game
 *
 */
public class GameHandler implements Serializable {
  private static final Category log =
      Category.getInstance(GameHandler.class.getName());

  private GameModel _gameModel = null;

  public GameHandler() {}

  public void newGame(String modelType, Map initParams) throws GameException {
    // The old model is dropped before creation. If creation fails, the handler is left with no
    // game at all.
    if (_gameModel != null) {
      _gameModel = null;
    }

    _gameModel = getGameModel(modelType, initParams);
    log.info("Calling newGame to create a new GameModel");
  }

  /**
   * This does nothing. A game is playable as soon as newGame returns.
   */
  public void startGame() throws GameException {}

  /**
   * Plays the game
   *
   * @param move a general instance of GameMove
   * @return None
   */
  public void play(GameMove move) {
    // This needs a successful newGame first. Otherwise _gameModel is null.
    _gameModel.play(move);
  }

  /**
   * Returns a general snapshot of the game
   *
   * @param None
   * @return GameSnapshot a snapshot object
   */
  public GameSnapshot getSnapshot() {
    return _gameModel.getSnapshot();
  }

  public String toString() {
    StringBuffer buf = new StringBuffer(50);
    buf.append("_gameModel = ").append(_gameModel).append("\n");
    return buf.toString();
  }

  protected GameModel getGameModel(String modelType, Map initParams)
      throws GameException
  {
    try {
        return GameModel.newInstance_StaticBinding(modelType, initParams);
    } catch (Exception e) {
        // Any failure is wrapped, including ClassNotFoundException for an unknown type. The
        // message is the cause's toString().
        throw new GameException(e);
    }

  }
}
