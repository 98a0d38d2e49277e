package com.obnero.dratafen.demos.gamepack.web.game;

import com.obnero.dratafen.demos.gamepack.framework.Game;
import com.obnero.dratafen.demos.gamepack.framework.GameConstants;
import com.obnero.dratafen.demos.gamepack.framework.GameException;
import com.obnero.dratafen.demos.gamepack.framework.GameGlobal;
import com.obnero.dratafen.demos.gamepack.framework.GameImpl;
import com.obnero.dratafen.demos.gamepack.framework.GameMove;
import com.obnero.dratafen.demos.gamepack.framework.GameScore;
import com.obnero.dratafen.demos.gamepack.framework.GameSession;
import com.obnero.dratafen.demos.gamepack.framework.GameSnapshot;
import com.obnero.dratafen.demos.gamepack.framework.GameUser;
import com.obnero.dratafen.demos.gamepack.framework.GameUtils;
import com.obnero.dratafen.demos.gamepack.framework.config.GameMode;
import com.obnero.dratafen.demos.gamepack.framework.config.GamePackGame;
import com.obnero.dratafen.demos.gamepack.framework.servlet.GameController;
import com.obnero.dratafen.demos.gamepack.matchgame.MatchGameImpl;
import com.obnero.dratafen.demos.gamepack.minesweeper.MineSweeperImpl;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Category;

/**
 * Base of the game controllers. It runs the game that the session has chosen: it builds the
 * GameImpl that gamepack.xml names and shows the instructions, and on each action it takes the
 * deposit for a new game, makes the move, pays out a finished game and renders the snapshot.
 * Subclasses say where the game model lives.
 */
public abstract class AbstractControllerImpl implements Game, GameConstants {
    private static final Category log = Category.getInstance(AbstractControllerImpl.class.getName());

    /** Milliseconds that each action spends in the methodTime mode */
    private static final long METHOD_TIME = 500;

    /** Snapshots held in the loiteringObjects mode; nothing ever lets them go */
    private static final List loiteringObjects = new ArrayList();

    protected GameImpl gameImpl;
    private GamePackGame gpGame;
    private String mode = GAME_MODE_NORMAL;
    private boolean started = false;
    private boolean gameOver = false;

    /**
     * Builds the controller for the session's GamePackGame and shows the game's instructions.
     */
    public AbstractControllerImpl(HttpServletRequest request, HttpServletResponse response)
        throws GameException
    {
        GameSession session = getSession(request, response);
        gpGame = session.getGamePackGame();
        gameImpl = newGameImpl(gpGame.getClassName());

        Iterator modes = gpGame.getModes().iterator();
        while (modes.hasNext()) {
            GameMode gameMode = (GameMode) modes.next();
            if (gameMode.isDefault()) {
                mode = gameMode.getName();
            }
        }

        try {
            response.getWriter().print(gameImpl.getRenderer().render(session));
        } catch (IOException e) {
            throw new GameException(e);
        }
    }

    /**
     * Chooses the GameImpl by how the configured name ends, like the game models and managers.
     */
    private GameImpl newGameImpl(String className) throws GameException {
        if (className.endsWith("MatchGameImpl")) {
            return new MatchGameImpl();
        } else if (className.endsWith("MineSweeperImpl")) {
            return new MineSweeperImpl();
        }
        throw new GameException(className + " not found.");
    }

    /** Creates a new game model and starts it */
    protected abstract void newGame(String modelClassName, Map initParams) throws GameException;

    protected abstract void play(GameMove move) throws GameException;

    protected abstract GameSnapshot getSnapshot() throws GameException;

    /**
     * start and restart begin a new game, for the deposit, with the request's move as its first
     * move; refresh shows the game as it is; any other command makes the request's move. A game
     * that is over takes no more moves.
     */
    public void gameAction(HttpServletRequest request, HttpServletResponse response)
        throws GameException, IOException
    {
        GameSession session = getSession(request, response);
        PrintWriter out = response.getWriter();
        String command = request.getParameter(GameController.PARAM_COMMAND);
        boolean newGame = GameController.CMD_START.equals(command) || GameController.CMD_RESTART.equals(command);

        if (!newGame && !started) {
            out.print(gameImpl.getRenderer().render(session));
            return;
        }

        GameUser user = session.getUser();
        GameScore score = gameImpl.getGameScore();
        if (newGame) {
            if (!user.addPoints(score.getStartupPoints())) {
                out.println("Sorry, you do not have enough points to start a game.");
                return;
            }
            boolean created = false;
            try {
                newGame(gameImpl.getGameModelClassName(), gameImpl.getInitParams());
                created = true;
            } finally {
                if (!created) {
                    user.addPoints(-score.getStartupPoints());
                }
            }
            started = true;
            gameOver = false;
        }

        if (!gameOver && !GameController.CMD_REFRESH.equals(command)) {
            try {
                play(gameImpl.getGameMove(request));
            } catch (RuntimeException e) {
                // the model refuses the move
                throw new GameException(e.getMessage(), e);
            }
        }

        GameSnapshot snapshot = getSnapshot();
        if (snapshot.isGameOver() && !gameOver) {
            gameOver = true;
            int points = (snapshot.getWinner() == WINNER_IS_USER) ? score.getWinningPoints(1)
                                                                   : score.getLosingPoints(1);
            if (points != 0) {
                user.addPoints(points);
            }
        }
        execModeFault(snapshot);

        out.print(gameImpl.getRenderer().render(snapshot, session));
        GameUtils.refreshContents(request, response);
    }

    public void gameQuit(HttpServletRequest request, HttpServletResponse response)
        throws GameException
    {
    }

    /**
     * The faults of the loiteringObjects and methodTime modes; objectCycling is the renderer's and
     * deadlock the GameController's.
     */
    private void execModeFault(GameSnapshot snapshot) {
        if (GAME_MODE_LOITERING_OBJECTS.equals(mode)) {
            synchronized (loiteringObjects) {
                loiteringObjects.add(snapshot);
            }
        } else if (GAME_MODE_METHOD_TIME.equals(mode)) {
            spendTime();
        }
    }

    private void spendTime() {
        try {
            Thread.sleep(METHOD_TIME);
        } catch (InterruptedException e) {
            log.info("methodTime interrupted");
        }
    }

    private GameSession getSession(HttpServletRequest request, HttpServletResponse response) {
        return GameGlobal.getInstance().getSessionManager().getSession(request, response);
    }

    //-------------------------------------------------------------------------------------
    // Configurable: the modes are those of the game in gamepack.xml

    public Iterator getSupportedModes() {
        List names = new ArrayList();
        Iterator modes = gpGame.getModes().iterator();
        while (modes.hasNext()) {
            names.add(((GameMode) modes.next()).getName());
        }
        return names.iterator();
    }

    public boolean setMode(Object modeObj) {
        if (!isModeAvailable(modeObj)) {
            return false;
        }
        mode = (String) modeObj;
        return true;
    }

    public Object getMode() {
        return mode;
    }

    public boolean isModeAvailable(Object modeObj) {
        return (modeObj instanceof String) && gpGame.getMode((String) modeObj) != null;
    }
}
