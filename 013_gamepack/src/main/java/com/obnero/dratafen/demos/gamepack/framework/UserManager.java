package com.obnero.dratafen.demos.gamepack.framework;

/**
 *  Interface definition for managing application users who are playing
 *  games.
 */
public interface UserManager extends Configurable {

	/**
	 * Initialisation hook, declared the same way as SessionManager.init.
	 */
	boolean init();

	/**
	 *  Validate username/password and return a GameUser object (if valid)
	 */
	GameUser validateUser(String username, String password);

	/**
	 *  Create a new user with the given  name and password.
	 */
	GameUser signupUser(String name, String password, String email);

	/**
	 *  Clear/delete all users
	 */
	void removeAllUsers();

	/**
	 *  Return an error message indicating the last exception that occurred
	 *  while working with the user data store.
	 */
	String getLastError();
}

/* end UserManager.java */
