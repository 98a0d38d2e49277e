/*
 * MineSweeper game error; constructors given a cause store it in the inherited _cause field.
 */
package com.obnero.dratafen.demos.gamepack.minesweeper;

import com.obnero.dratafen.demos.gamepack.framework.GameException;

public class MineSweeperException extends GameException {

    public MineSweeperException() {

    }

    public MineSweeperException(String msg) {
        super(msg);
    }

    public MineSweeperException(String msg, Throwable cause) {
        super(msg);
        _cause = cause;
    }

    public MineSweeperException(Throwable cause) {
        // A null cause gives a null message rather than failing on toString().
        super(cause == null ? null : cause.toString());
        _cause = cause;
    }

}
