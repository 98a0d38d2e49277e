package com.obnero.dratafen.demos.gamepack.framework;

import java.io.Serializable;

/**
 *   Abstract representation of a user.
 */
public interface GameUser extends Serializable {

	/** returns the logical name of the user */
	String getName();

	/** returns the number of points the user has acquired */
	int getPoints();

	/** adds the given number of points to the user's score */
	boolean addPoints(int points);
}

/* end GameUser.java */
