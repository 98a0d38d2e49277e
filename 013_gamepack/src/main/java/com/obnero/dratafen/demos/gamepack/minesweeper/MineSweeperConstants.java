package com.obnero.dratafen.demos.gamepack.minesweeper;

/**
 * Constants for MineSweeper demo
 */
public interface MineSweeperConstants {

    // Score values
    public static final int DEPOSIT  =   5;
    public static final int REWARD   =  30;
    public static final int PENALTY  =  -5;

    // MineMap and ControlMap labels
    public static final String MINE_MAP_LABEL               = "minemap";
    public static final String CONTROL_MAP_LABEL            = "controls";

    // Params in a MineSweeperMove
    public static final String PARAM_ROW                    = "row";
    public static final String PARAM_COLUMN                 = "column";
    public static final String PARAM_MARK_MINE              = "mark";

    // Values for the PARAM_MARK_MINE in a MineSweeperMove
    public static final String VALUE_MARK_START             = "start";
    public static final String VALUE_MARK_END               = "end";
    public static final String VALUE_TRUE                   = "true";

    // Values in a MineMap model
    public static final int CELL_MINE                       = 99999;     // Mine hidden - actually the exposed value
    public static final int CELL_MINE_EXPLODED              = 99998;     // Mine on which the user clicked
    public static final int CELL_MINE_WRONGLY_MARKED        = -3;        // Extra tag for exposed control map
    public static final int CELL_UNEXPOSED                  = -2;        // A grid cell we did not move to yet
    public static final int CELL_MARKED_AS_MINE             = -1;        // Cell marked as a mine
    public static final int CELL_EXPOSED                    =  0;        // Basically just tag - actual value must be an adjacent mine count


    /**
     * Keys read from the map given to the MineSweeperModel constructor; SIZE must hold an Integer
     * and DIFFICULTY a Float.
     */
    public static final String INIT_PARAM_SIZE              = "SIZE";
    public static final String INIT_PARAM_DIFFICULTY        = "DIFFICULTY";

    /**
     * With these defaults a new board holds between 10 and 19 mines.
     */
    public static final int DEFAULT_SIZE                    = 10;
    public static final float DEFAULT_DIFFICULTY            = 0.2f;

}
