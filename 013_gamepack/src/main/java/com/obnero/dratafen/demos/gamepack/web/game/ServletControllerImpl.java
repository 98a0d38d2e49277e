/*
 * Runs the game model in the web tier by forwarding each controller operation to one GameHandler
 * kept for this controller's lifetime. newGame creates the model and then starts it; play and
 * getSnapshot pass straight through without wrapping.
 */
package com.obnero.dratafen.demos.gamepack.web.game;

import com.obnero.dratafen.demos.gamepack.framework.GameException;
import com.obnero.dratafen.demos.gamepack.framework.GameHandler;
import com.obnero.dratafen.demos.gamepack.framework.GameMove;
import com.obnero.dratafen.demos.gamepack.framework.GameSnapshot;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Game controller whose game model runs in the web tier, held by a GameHandler.
 */
public class ServletControllerImpl extends AbstractControllerImpl {

    /**
     * One handler per controller, reused by every newGame on it.
     */
    private GameHandler handler = new GameHandler();

    public ServletControllerImpl(HttpServletRequest request, HttpServletResponse response)
        throws GameException
    {
        super(request, response);
    }

    protected void newGame(String modelClassName, Map initParams) throws GameException {
        handler.newGame(modelClassName, initParams);
        // startGame follows newGame, so the model is started before the first move reaches play.
        handler.startGame();
    }

    protected void play(GameMove move) {
        handler.play(move);
    }

    protected GameSnapshot getSnapshot() {
        return handler.getSnapshot();
    }
}
