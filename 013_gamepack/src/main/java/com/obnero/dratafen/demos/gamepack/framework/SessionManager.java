package com.obnero.dratafen.demos.gamepack.framework;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *  Abstract representation of all operations that a servlet contain
 *  should for managing game session information.
 */
public interface SessionManager extends Configurable {

	/** Called for intialization */
	boolean init();

	/** Return the GameSession for a given request */
	GameSession getSession(HttpServletRequest sreq, HttpServletResponse sres);

	/** Remove the session associated with the request */
	void removeSession(HttpServletRequest sreq);
}

/* end SessionManager.java */
