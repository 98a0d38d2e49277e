package com.obnero.dratafen.demos.gamepack.framework;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * A abstract class represeting an implementation of a game.
 * Each derived implementation class provides the info for a specific game.
 *
 */
public abstract class GameImpl {

  public GameImpl() {};

  public abstract Map getInitParams();

  public abstract GameMove getGameMove(HttpServletRequest req) throws GameException;

  public abstract GameRenderer getRenderer();

  public abstract String getGameModelClassName();

  /**
   * These are the default JNDI names and home interface class names for the two game EJBs.
   * Subclasses can override them.
   */
  public String getJNDI() {
    return "game/EJBGame";
  }

  public String getEJBHome() {
    return "com.obnero.dratafen.demos.gamepack.ejb.game.GameHome";
  }

  public String getGameHandlerJNDI() {
    return "game/EJBGameHandler";
  }

  public String getGameHandlerEJBHome() {
    return "com.obnero.dratafen.demos.gamepack.ejb.game.GameHandlerHome";
  }

  public abstract GameScore getGameScore();

}
