package com.obnero.dratafen.demos.gamepack.framework;

/**
 *	Represents a bare representation of the game at a particular
 *	point in time.  This class is immutable.
 */
public abstract class GameSnapshot implements GameConstants {

	protected boolean _gameOver = false;
	protected int     _winner   = WINNER_NOT_SURE;

	/**
	 * Construct a new Snapshot object.
	 *
	 * @param gameover boolean that signals whether this snapshot represents
	 *                 the end of the game
	 * @param winner   integer indicator of who won the game (valid only at end
	 *                 of game); must be 1, 0 or -1
	 */
	public GameSnapshot(boolean gameover, int winner) {
		// Only the three winner codes are accepted. Any other value throws before either field is
		// assigned, so a snapshot never holds another winner.
		if (winner == WINNER_NOT_SURE ||
		    winner == WINNER_IS_USER ||
		    winner == WINNER_IS_COMPUTER) {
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
