package com.obnero.dratafen.demos.gamepack.framework;

/**
 *	Represents a bare representation of the game at a particular
 *	point in time.  This class is immutable.
 */
public abstract class GameSnapshot implements GameConstants {

	protected boolean _gameOver = false;
	protected int     _winner   = 1;

	/**
	 * Construct a new Snapshot object.
	 *
	 * @param gameover boolean that signals whether this snapshot represents
	 *                 the end of the game
	 * @param winner   integer indicator of who won the game (valid only at end
	 *                 of game); must be 1, 0 or -1
	 */
	public GameSnapshot(boolean gameover, int winner) {
		// Only 1, 0 and -1 are accepted. Any other value throws before either field is assigned,
		// so a snapshot never holds another winner.
		if (winner == 1 ||
		    winner == 0 ||
		    winner == -1) {
			_gameOver = gameover;
			_winner = winner;
		} else {
			throw new IllegalArgumentException("Invalid winner");
		}
	}

	public boolean isGameOver() {
		return _gameOver;
	}

	/**
	 * Meaningful only when isGameOver() returns true.
	 */
	public int getWinner() {
		return _winner;
	}
}

/* end GameSnapshot.java */
