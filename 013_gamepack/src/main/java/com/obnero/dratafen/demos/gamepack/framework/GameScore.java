package com.obnero.dratafen.demos.gamepack.framework;

import java.io.Serializable;

/**
 * A general class representing rule of scoring
 *
 */
public interface GameScore extends Serializable {

    /**
     * Get the the startupPoints
     *
     * @return int
     */
    public int getStartupPoints();

    /**
     * Each method maps a finished game's points to the points awarded for a win or a loss.
     */
    public int getWinningPoints(int gamePoints);

    public int getLosingPoints(int gamePoints);
}
