package com.obnero.dratafen.demos.gamepack.ejb.game;

import com.obnero.dratafen.demos.gamepack.framework.GameException;
import com.obnero.dratafen.demos.gamepack.framework.GameHandler;
import com.obnero.dratafen.demos.gamepack.framework.GameMove;
import com.obnero.dratafen.demos.gamepack.framework.GameSnapshot;

import java.util.Map;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.apache.log4j.Category;

/**
 * A class representing an EJB that implements some simple games
 * and uses GameHandler to do game control
 *
 */
public class GameHandlerBean implements SessionBean {
  private static final Category log = Category.getInstance(GameHandlerBean.class.getName());

  /**
   * The handler is created with the bean, so it is never null here.
   */
  protected GameHandler _handler = null;

  /**
   * A constructor for the game object
   */
  public GameHandlerBean() {
    // The handler's own model stays null until newGame succeeds.
    _handler = new GameHandler();
  }

  public void newGame(String className, Map initParams) throws GameException {
    _handler.newGame(className, initParams);
  }

  public void startGame() throws GameException {
    _handler.startGame();
  }

  /**
   * Plays the game
   *
   * @param move a general instance of GameMove
   * @return None
   */
  public void play(GameMove move) {
    // This has no init check. newGame must succeed first, because GameHandler uses its model
    // without a null test.
    _handler.play(move);
  }

  /**
   * Returns a general snapshot of the game
   *
   * @param None
   * @return GameSnapshot a snapshot object
   */
  public GameSnapshot getSnapshot() {
    return _handler.getSnapshot();
  }

  /* EJB interface implementation */
  public void ejbCreate () {

  }

  public void ejbRemove () {

  }

  public void ejbActivate () {

  }

  public void ejbPassivate () {

  }

  public void setSessionContext(SessionContext sc) {

  }
}
