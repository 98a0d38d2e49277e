package com.obnero.dratafen.demos.gamepack.framework;

/**
 * A general interface representing a game move
 *
 */
public interface GameMove {

}
