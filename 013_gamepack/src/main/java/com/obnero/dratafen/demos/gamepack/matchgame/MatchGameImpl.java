package com.obnero.dratafen.demos.gamepack.matchgame;

import com.obnero.dratafen.demos.gamepack.framework.GameException;
import com.obnero.dratafen.demos.gamepack.framework.GameImpl;
import com.obnero.dratafen.demos.gamepack.framework.GameMove;
import com.obnero.dratafen.demos.gamepack.framework.GameRenderer;
import com.obnero.dratafen.demos.gamepack.framework.GameScore;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * The Match Game as the game controllers see it
 */
public class MatchGameImpl extends GameImpl {

  //-------- Member Variables --------//
  // Params of a move, as the renderer's form sends them
  private static final String PARAM_COUNT = "count";
  private static final String PARAM_NUM_GRAB = "numGrab";

  private MatchGameRenderer renderer = new MatchGameRenderer();
  private MatchGameScore score = new MatchGameScore();

  /**
   * The model takes no initialisation parameters.
   */
  public Map getInitParams() {
    return new HashMap();
  }

  /**
   * Reads the move from the request. The first move of a game comes without params: it lays out
   * the starting set and takes nothing.
   */
  public GameMove getGameMove(HttpServletRequest req) throws GameException {
    String count = req.getParameter(PARAM_COUNT);
    String numGrab = req.getParameter(PARAM_NUM_GRAB);
    try {
      return new MatchGameMove(count == null ? MatchGameConstants.SET : Integer.parseInt(count),
                               numGrab == null ? 0 : Integer.parseInt(numGrab));
    }
    catch (NumberFormatException e) {
      throw new MatchGameException("Invalid move", e);
    }
  }

  public GameRenderer getRenderer() {
    return renderer;
  }

  public String getGameModelClassName() {
    return MatchGameModel.class.getName();
  }

  public GameScore getGameScore() {
    return score;
  }
}
