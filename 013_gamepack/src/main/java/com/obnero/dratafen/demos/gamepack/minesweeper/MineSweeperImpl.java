package com.obnero.dratafen.demos.gamepack.minesweeper;

import com.obnero.dratafen.demos.gamepack.framework.GameException;
import com.obnero.dratafen.demos.gamepack.framework.GameImpl;
import com.obnero.dratafen.demos.gamepack.framework.GameMove;
import com.obnero.dratafen.demos.gamepack.framework.GameRenderer;
import com.obnero.dratafen.demos.gamepack.framework.GameScore;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Mine Sweeper as the game controllers see it
 */
public class MineSweeperImpl extends GameImpl implements MineSweeperConstants {

    private MineSweeperRenderer renderer = new MineSweeperRenderer();
    private MineSweeperScore score = new MineSweeperScore();

    /**
     * A board of the default size and difficulty.
     */
    public Map getInitParams() {
        Map initParams = new HashMap();
        initParams.put(INIT_PARAM_SIZE, Integer.valueOf(DEFAULT_SIZE));
        initParams.put(INIT_PARAM_DIFFICULTY, Float.valueOf(DEFAULT_DIFFICULTY));
        return initParams;
    }

    /**
     * Reads the move from the request: the cell from row and column (none when missing), and a
     * switch of the marking mode from mark, "start" or "true" to mark mines and "end" to expose
     * cells again.
     */
    public GameMove getGameMove(HttpServletRequest req) throws GameException {
        String mark = req.getParameter(PARAM_MARK_MINE);
        int markMine = -1;
        if (VALUE_MARK_START.equals(mark) || VALUE_TRUE.equals(mark)) {
            markMine = 1;
        } else if (VALUE_MARK_END.equals(mark)) {
            markMine = 0;
        }
        try {
            return new MineSweeperMove(getInt(req, PARAM_ROW), getInt(req, PARAM_COLUMN), markMine);
        }
        catch (IllegalArgumentException e) {
            // NumberFormatException included
            throw new MineSweeperException("Invalid move", e);
        }
    }

    private int getInt(HttpServletRequest req, String name) {
        String value = req.getParameter(name);
        return (value == null) ? -1 : Integer.parseInt(value);
    }

    public GameRenderer getRenderer() {
        return renderer;
    }

    public String getGameModelClassName() {
        return MineSweeperModel.class.getName();
    }

    public GameScore getGameScore() {
        return score;
    }
}
