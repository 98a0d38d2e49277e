package com.obnero.dratafen.demos.gamepack.minesweeper;

import com.obnero.dratafen.demos.gamepack.framework.GameSnapshot;

/**
 * The board as the user may see it at one point in time. A cell holds its adjacent mine count
 * (or CELL_MINE, CELL_MINE_EXPLODED) once exposed, and CELL_UNEXPOSED, CELL_MARKED_AS_MINE or
 * CELL_MINE_WRONGLY_MARKED while hidden.
 */
public class MineSweeperSnapshot extends GameSnapshot implements MineSweeperConstants {

    // Fields
    private int size;
    private boolean mineMarkerToggling;
    private int[][] map;
    private int mineCount;
    private int mineMarkedCount;

    public MineSweeperSnapshot(int size, float difficulty, boolean mineMarkerToggling, int[][] map,
                               int mineCount, boolean gameOver, int winner, int mineMarkedCount) {
        super(gameOver, winner);
        this.size = size;
        this.mineMarkerToggling = mineMarkerToggling;
        // The model refills the same array for every snapshot, so this one keeps a copy.
        this.map = new int[size][];
        for (int i = 0; i < size; i++) {
            this.map[i] = map[i].clone();
        }
        this.mineCount = mineCount;
        this.mineMarkedCount = mineMarkedCount;
    } // constructor ends

    public int getSize() {
        return size;
    }

    public boolean isMineMarkerToggling() {
        return mineMarkerToggling;
    }

    public int getCell(int row, int column) {
        return map[row][column];
    }

    /**
     * A cell is exposed when it shows a count or a mine, which are all values of 0 or more.
     */
    public boolean isCellExposed(int row, int column) {
        return map[row][column] >= CELL_EXPOSED;
    }

    public int getMineCount() {
        return mineCount;
    }

    public int getMineMarkedCount() {
        return mineMarkedCount;
    }

} // class MineSweeperSnapshot ends
