package com.obnero.dratafen.demos.gamepack.minesweeper;

import com.obnero.dratafen.demos.gamepack.framework.GameScore;

/**
 * Scoring class for Mine Sweeper
 */
public class MineSweeperScore implements GameScore, MineSweeperConstants {

    // Deposit a certain amount for each game
    public int getStartupPoints() {
        return -DEPOSIT;
    }

    // Reward scaled by the multiplier
    public int getWinningPoints(int multiplier) {
        return multiplier * REWARD;
    }

    // Losing costs a penalty on top of the deposit
    public int getLosingPoints(int multiplier) {
        return multiplier * PENALTY;
    }
}
