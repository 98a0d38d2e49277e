/*
 * Carries one player move: a cell and an optional switch of mine marking, with -1 meaning none in
 * each field.
 */
package com.obnero.dratafen.demos.gamepack.minesweeper;

import com.obnero.dratafen.demos.gamepack.framework.GameMove;

public class MineSweeperMove implements GameMove {

	// Fields
	private int _row = -1, _col = -1, _markMine = -1;

	// Constructor
	public MineSweeperMove(int row, int col, int markMine) {		

		// markMine accepts only -1, 0 or 1 (1 turns marking on, 0 off); only a lower bound of -1
		// is enforced for row and column.
		if(row < -1 || col < -1 || markMine < -1 || markMine > 1)
			throw new IllegalArgumentException("Invalid params");

		_row = row;
		_col = col;
		_markMine = markMine;

	} // constructor ends

	// Getters
	public int getRow() {
		return _row;
	} // getRow() ends

	public int getCol() {
		return _col;
	} // getCol() ends

	public int getMarkMine() {
		return _markMine;
	} // getMarkMine() ends

	// Other methods
	public String toString() {
		StringBuffer buf = new StringBuffer(30); 

		buf.append("row = " + _row).append(",");
		buf.append("col = " + _col).append(",");
		buf.append("markMine = " + _markMine).append("\n");

		return buf.toString();
	} // toString() ends

} // class MineSweeperMove ends
