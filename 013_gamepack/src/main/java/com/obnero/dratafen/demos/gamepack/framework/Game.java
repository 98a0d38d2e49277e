package com.obnero.dratafen.demos.gamepack.framework;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * An interface for a Game class
 *
 */
public interface Game extends Configurable {
    /**
     * Quits the game
     *
     * @param request Request object
     * @param response Response object
     * @exception GameException
     */
    public void gameQuit(HttpServletRequest request, HttpServletResponse response)
        throws GameException;

    /**
     * Play the game
     *
     * @param request Request object
     * @param response Response object
     * @exception GameException
     * @exception IOException
     */
    public void gameAction(HttpServletRequest request, HttpServletResponse response)
        throws GameException, IOException;
}
