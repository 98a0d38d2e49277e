package com.obnero.dratafen.demos.gamepack.framework;

import com.obnero.dratafen.demos.gamepack.framework.config.GamePackGame;

import java.util.Enumeration;

/**
 *	Object that contains session information for players.
 *  The only interesting methods for the game controllers is to get
 *  & set attributes applied to the session.
 */
public interface GameSession {

	/* Attribute names */

	static final String ATTR_USER        = "user";
	/**
	 * Keys for values held in the session. Interface fields are implicitly public, static and
	 * final, so the modifiers here add nothing.
	 */
	static final String ATTR_GAME        = "game";
	static final String ATTR_GAMEPACK    = "gpgame";
	static final String ATTR_GAMESESSION = "gameSession";
	static final String ATTR_REQUESTS    = "requests";

	/** adds the Game object to the session */
	void setGame(Game game);

	/** returns the Game object from the session; may be null */
	Game getGame();

	/** discard the game from the session (call this when the game is over) */
	void removeGame();

	/** adds GamePackGame object to session */
	void setGamePackGame(GamePackGame game);

	/** returns the GamePackGame object in the session; may be null */
	GamePackGame getGamePackGame();

	/** removes the GamePackGame object from the session */
	void removeGamePackGame();

	/** get the ID of the session */
	String getId();

	/** returns GameUser of currently logged in player */
	GameUser getUser();

	/** associates the given GameUser with this session */
	void setUser(GameUser user);

	/** logs out the current user */
	void logoutUser();

	/** returns the value of an attribute bound to the session; may be null */
	Object getAttribute(String name);

	/** returns an Enumeration of all the attribute names bound to the session */
	Enumeration getAttributeNames();

	/** binds an object value to the given attribute name in the session */
	void setAttribute(String name, Object value);

	/** removes any object bound to the given attribute name in the session */
	void removeAttribute(String name);

	/** explicetly invalidates (prematurely destroys) the session */
	void invalidate();

	/**
	 * GameUtils.refreshContents passes the URL it builds through encodeURL before writing it into
	 * the page.
	 */
	String encodeURL(String url);
	String encodeRedirectURL(String url);
}

/* end GameSession.java */
