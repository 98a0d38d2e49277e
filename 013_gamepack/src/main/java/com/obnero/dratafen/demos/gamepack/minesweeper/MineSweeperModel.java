package com.obnero.dratafen.demos.gamepack.minesweeper;

import com.obnero.dratafen.demos.gamepack.framework.GameConstants;
import com.obnero.dratafen.demos.gamepack.framework.GameModel;
import com.obnero.dratafen.demos.gamepack.framework.GameMove;
import com.obnero.dratafen.demos.gamepack.framework.GameSnapshot;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Map;
import java.util.Random;

/**
 * Board state. mineMap holds the mines and adjacent counts fixed at creation, and userMap holds
 * what the player has exposed or marked. Both are size by size, indexed [row][column].
 */
public class MineSweeperModel extends GameModel implements MineSweeperConstants, java.io.Serializable {

    // Fields
    private int size;
    private float difficulty;
    protected int[][] mineMap;
    protected int[][] userMap;
    private int mineCount = 0;
    private boolean mineMarkerToggling;

    /**
     * Reused by every getSnapshot() call; transient, so it is not part of the serialized state.
     */
    private transient int[][] snapshotMap;

	// constructor to pass Map parameters
	public MineSweeperModel(Map initParams) {
		super();
		// Both keys must be present with exactly these types; a null or empty map, or any other
		// value type, is rejected.
		if(initParams != null && initParams.size() > 0) {
			Object size = initParams.get(INIT_PARAM_SIZE);
			if(size != null && size instanceof Integer) {
				Object difficulty = initParams.get(INIT_PARAM_DIFFICULTY);
				if(difficulty != null && difficulty instanceof Float) {
					int newSize = ((Integer)size).intValue();
					float newDifficulty = ((Float)difficulty).floatValue();
									
					init(newSize,newDifficulty);
				}
				else {
					throw new IllegalArgumentException ("DIFFICULTY not found in given Map");
				}
			}
			else {
				throw new IllegalArgumentException ("SIZE not found in given Map");
			}
		}
		else {
			throw new IllegalArgumentException ("SIZE,DIFFICULTY not found in given Map");
		}				

	} // constructor ends

	// default constructor
    public MineSweeperModel() {
        super();
        init(DEFAULT_SIZE, DEFAULT_DIFFICULTY);
    } // constructor ends

    // main constructor taking  boardsize & difficultylevel as args
    public MineSweeperModel(int newSize, float newDifficulty) {
        super();
        init(newSize, newDifficulty);
    } // constructor ends

    private void init(int newSize, float newDifficulty) {

		// A zero or negative size or difficulty is rejected before any map is built.
		if(newSize <= 0 || newDifficulty <= 0)
			throw new IllegalArgumentException("Invalid parameters");

        size = newSize;
        difficulty = newDifficulty;
        mineMarkerToggling = false;
        initializeMineMap();
        initializeUserMap();

		snapshotMap = new int[size][size];

    } // init() ends

    public int getSize() {
        return size;
    } // getSize() ends

    public float getDifficulty() {
        return difficulty;
    } // getDifficulty() ends

    /**
     * Only the user map changes here; the mine map and the game-over state are never touched.
     */
    protected void toggleMineMarker(int row, int column) {
        int previousCellExposure = userMap[row][column];

        // If the given cell has already been exposed, do nothing
        if (previousCellExposure == CELL_EXPOSED)
            return;

        // If it is a cell marked as mine earlier, unmark it
        if (previousCellExposure == CELL_MARKED_AS_MINE)
            userMap[row][column] = CELL_UNEXPOSED;
        // If it is a cell not marked earlier, mark it as mine
        else
            userMap[row][column] = CELL_MARKED_AS_MINE;
    } // toggleMineMarker() ends

    public boolean isMineMarkerToggling() {
        return mineMarkerToggling;
    } // isMineMarkerToggling() ends

    // sets up whether we are toggling mine markers or exposing cells
    protected void setMineMarkerToggling( boolean toggling ) {
        mineMarkerToggling = toggling;
    } // setMineMarkerToggling() ends

    // returns the value exposed to the user
    protected int exposeCell(int row, int column) {
		// Returns the mine-map value, either an adjacent count or CELL_MINE. A marked cell is
		// returned without being exposed, so a marked mine cannot be triggered.
		int cellVal;

        cellVal = mineMap[row][column];

		// If the given cell has already been exposed, do nothing
		if (userMap[row][column] == CELL_EXPOSED) {
			return cellVal;	
		}
		// If the cell is marked as a mine by the user, then it cannot be exposed.
		// Remove the mine marking and then call this method again.
		else if (userMap[row][column] == CELL_MARKED_AS_MINE) {
			return cellVal;
		}
		// One of the remaining cases applies - if the cell has not been exposed,
		// expose it and apply any further processing.
		else {
			// Set before recursing so that a neighbour that reaches this cell again stops at the
			// already-exposed check; without it the flood fill would never end.
			userMap[row][column] = CELL_EXPOSED;
		}

		// If the given cell has no adjacent mines, then all adjacent cells without any mines
		// can be exposed as well. 
		if (cellVal == CELL_EXPOSED) {
            // Bounds are clamped to the board, and a bound equal to the cell's own row or column
            // means that side is off the board and is skipped. For example, row 0 gives rowS 0, so
            // no row above is visited.
            int rowS = Math.max( 0, row-1 );
            int columnS = Math.max( 0, column-1);
            int rowM = row;
            int columnM = column;
            int rowE = Math.min( size-1, row+1 );
            int columnE = Math.min( size-1, column+1);

            if (rowS != rowM) {
				if (columnS != columnM) {
					if (mineMap[rowS][columnS] >= 0)
						exposeCell(rowS,columnS);
				}

				if (mineMap[rowS][columnM] >= 0)					
					exposeCell(rowS,columnM);

				if (columnE != columnM) {
					if (mineMap[rowS][columnE] >= 0)
						exposeCell(rowS,columnE);
				}
			}

			if (columnS != columnM) {
				if (mineMap[rowM][columnS] >= 0)
					exposeCell(rowM,columnS);
			}

			if (columnE != columnM) {
				if (mineMap[rowM][columnE] >= 0)
					exposeCell(rowM,columnE);
			}

			if (rowE != rowM) {
				if (columnS != columnM) {
					if (mineMap[rowE][columnS] >= 0)
						exposeCell(rowE,columnS);
				}

				if (mineMap[rowE][columnM] >= 0)					
					exposeCell(rowE,columnM);

				if (columnE != columnM) {
					if (mineMap[rowE][columnE] >= 0)
						exposeCell(rowE,columnE);
				}
			}
		}

		// If the cell has been found to contain a mine
	  	// game over !!
        if (cellVal == CELL_MINE) {
            setGameOver( true );
            setWinner(GameConstants.WINNER_IS_COMPUTER);

			// Put a marker on the cell where mine was found
			userMap[row][column] = CELL_MINE_EXPLODED;
			// Expose all unexposed mines
			exposeAllMines();
		}

		return cellVal;
    } // exposeCell() ends

	/**
	 * Reveals only mines that are still unexposed. Marked mines stay marked, and the exploded cell
	 * keeps its tag.
	 */
	private void exposeAllMines() {
        for (int i = 0; i < size; i++) {
            for (int j = 0; j < size; j++) {
				if (mineMap[i][j] == CELL_MINE && userMap[i][j] == CELL_UNEXPOSED) {
					userMap[i][j] = CELL_EXPOSED;
				}
			}
		}
	} // exposeAllMines() ends

    protected boolean isCellExposed(int row, int column) {
        // True for CELL_EXPOSED and also for CELL_MINE_EXPLODED, since every value of 0 or more
        // counts as exposed.
        return userMap[row][column] >= CELL_EXPOSED;
    } // isCellExposed() ends

    // Given row, column, peek at adjacent cells in the board to find
    // out the number of mines near it.
    protected int getAdjacentMineCount(int row, int column) {
        // Checks up to eight neighbours: a corner cell has three and an edge cell five. Mines must
        // already be placed as CELL_MINE for the count to be right.
        int mineCount = 0;
            
        int rowS = Math.max( 0, row-1 );
        int columnS = Math.max( 0, column-1);
        int rowM = row;
        int columnM = column;
        int rowE = Math.min( size-1, row+1 );
        int columnE = Math.min( size-1, column+1);

        if (rowS != rowM) {
            if (columnS != columnM) {
                if (mineMap[rowS][columnS] == CELL_MINE)
                    mineCount++;
            }
            

            if (mineMap[rowS][columnM] == CELL_MINE)
                mineCount++;
            
                
            if (columnE != columnM) {
                if (mineMap[rowS][columnE] == CELL_MINE)
                    mineCount++;
            }
            
        }

        if (columnS != columnM) {
            if (mineMap[rowM][columnS] == CELL_MINE)
                mineCount++;
        }


        if (columnE != columnM) {
            if (mineMap[rowM][columnE] == CELL_MINE) 
                mineCount++;
            
        }

        if (rowE != rowM) {
            if (columnS != columnM) {
                if (mineMap[rowE][columnS] == CELL_MINE) 
                    mineCount++;
                
            }
            
                
            if (mineMap[rowE][columnM] == CELL_MINE)
                mineCount++;
            
                
            if (columnE != columnM) {
                if (mineMap[rowE][columnE] == CELL_MINE)
                    mineCount++;
            }
        }

        return mineCount;
    } // getAdjacentMineCount() ends

    // Overriding from GameModel
    public void play( GameMove move ) {

		// Any other GameMove type is rejected.
		if(!(move instanceof MineSweeperMove)) {
             throw new IllegalArgumentException("Param not an instance of MineSweeperMove");
    	}

		MineSweeperMove mineSweeperMove = (MineSweeperMove)move;

		int row = mineSweeperMove.getRow();
		int col = mineSweeperMove.getCol();
		int toggle = mineSweeperMove.getMarkMine();
	
        // A row or column of -1 means no cell action, so the move can only switch the marking
        // mode.
        if (row >= 0 && col >= 0) {
            // Mine marking is on. so toggle the mine marker
            if (isMineMarkerToggling())
                toggleMineMarker( row,col );
            else
                exposeCell( row,col );
        }

        // Switch mine marking on or off if requested; -1 leaves it unchanged
	    if (toggle != -1) {
            // The cell action above used the mode in force before this move; a new mode applies
            // from the next move on.
            if ( toggle == 1 )
                setMineMarkerToggling( true );
            else if (toggle == 0)
                setMineMarkerToggling( false );
	    }

        // Check if user has won by marking all mines in the grid
        // correctly
        if ( !isGameOver() &&  userIsWinner() ) {
            setGameOver( true );
            setWinner( GameConstants.WINNER_IS_USER );
        }

 
    } // play() ends

    /**
     * A win needs no CELL_UNEXPOSED cell left and exactly mineCount marks. Exposing a mine ends
     * the game first, so here every mine is marked, and equal counts mean there are no wrong
     * marks. The outer loop stops after the first row that holds an unexposed cell.
     */
    private boolean userIsWinner() {
        int markedMineCount = 0;
        boolean done = true;
        
        for (int i = 0; i < size && done ; i++) {
            for (int j = 0; j < size ; j++) {
                if ( userMap[i][j] == CELL_UNEXPOSED )
                    done = false;
                else if ( userMap[i][j] == CELL_MARKED_AS_MINE )
                    ++markedMineCount;
            }
        }
        
        if ( done )
            done = ( markedMineCount == mineCount );

        return done;
    } // userIsWinner() ends

    /** 
     * Returns a {@link GameSnapshot} 
     *  with information about the current instance of the game played.
     */
    public GameSnapshot getSnapshot() {

		// Exposed cells show their mine-map value and hidden cells their user-map tag. Once the
		// game is over, marks on non-mine cells become CELL_MINE_WRONGLY_MARKED and so drop out of
		// this count.
		int mineMarkedCount = 0;
        boolean gameOver = isGameOver();
        if (snapshotMap == null)
            snapshotMap = new int[size][size];
        
        for ( int i = 0; i < size ; i++ ) {
            for ( int j = 0 ; j < size ; j++ ) {
				// Make a copy of mine map
				snapshotMap[i][j] = mineMap[i][j];

				// Take a snapshot of the user map
				if (!isCellExposed(i,j)) {
					
					// For unexposed cells, copy user map as is		
					snapshotMap[i][j] = userMap[i][j];

					// For hidden mines - that are wrongly marked by user
					// show a special indication so that the user knows
					// which mines were marked wrongly
					if (gameOver && mineMap[i][j] != CELL_MINE && userMap[i][j] == CELL_MARKED_AS_MINE) {
						snapshotMap[i][j] = CELL_MINE_WRONGLY_MARKED;
					}
				}
				// For the mine (which caused game over), display a special indication
				// so user knows that this was the one
				else if (userMap[i][j] == CELL_MINE_EXPLODED) {				
					snapshotMap[i][j] = userMap[i][j];
				}

				// Keep track of count of cells marked as mines
				if (snapshotMap[i][j] == CELL_MARKED_AS_MINE)
					++mineMarkedCount;
       		}
		}
    
		// The same snapshotMap array is passed on every call and refilled each time.
		return new MineSweeperSnapshot(size, difficulty, mineMarkerToggling, snapshotMap, mineCount, isGameOver(), getWinner(), mineMarkedCount);
    } // getSnapshot() ends

    protected void initializeMineMap () {

        // Initialize the mine map to zeros
        mineMap = new int[size][size];
        for (int i = 0; i < size; i++) {
            int [] row = mineMap[i];
            java.util.Arrays.fill(row,0);
        }
        
        // Now decide mine placement based on desired difficulty level
        int mineRow, mineColumn;
        int minesToPlace;
        // The mine count is at least size. With size 10 and difficulty 0.2, nextInt(20) yields 0
        // to 19, giving 10 to 19 mines.
        Random random = new Random();
        
        // Desired count of mines
        mineCount = Math.min( size * size, Math.max( size, random.nextInt( Math.max( 1, (int)(size * size * difficulty) ) ) ) );
        minesToPlace = mineCount;
        // Draws that land on a cell already mined are retried, so exactly mineCount distinct cells
        // get a mine.
        while ( minesToPlace > 0 ) {
            mineRow = random.nextInt( size );
            mineColumn = random.nextInt( size );
            
            if ( mineMap[mineRow][mineColumn] != CELL_MINE ) {
                mineMap[mineRow][mineColumn] = CELL_MINE;
                minesToPlace--;
            }
        }

		// Fill up the mine adjacency count in the remaining cells
        for ( int i = 0 ; i < size; i++ ) {
            for ( int j = 0 ; j < size ; j++ ) {
	            if (mineMap[i][j] != CELL_MINE) {
					// Counts are filled in only after every mine is placed, so each count sees the
					// final layout.
					mineMap[i][j] = getAdjacentMineCount(i,j);
				}
			}
		}
	} // initializeMineMap() ends

    protected void initializeUserMap () {
        
        // Initialize the user viewport map to a negative value
        // that is not represented on the mine map
        userMap = new int[size][size];
        for (int i = 0; i < size; i++) {
            int [] row = userMap[i];
            java.util.Arrays.fill(row, CELL_UNEXPOSED);
        }
    } // initializeUserMap() ends

} // class MineSweeperModel ends
