/*
 * Keeps game users as EJBUser entity beans: each operation looks up EJBUserHome by its JNDI name
 * through EJBGetter, then finds, creates or removes beans. No exception leaves a public method.
 * Each call clears the calling thread's error and stores any failure message there, so callers
 * read getLastError after a null result. Users are returned wrapped in EJBUserWrapper, which
 * forwards every call to the remote bean. The Config set through setMode decides how signupUser
 * fills a new bean.
 */
package com.obnero.dratafen.demos.gamepack.framework.user;

import com.obnero.dratafen.demos.gamepack.ejb.user.EJBUser;
import com.obnero.dratafen.demos.gamepack.ejb.user.EJBUserHome;
import com.obnero.dratafen.demos.gamepack.framework.GameUser;
import com.obnero.dratafen.demos.gamepack.framework.UserManager;
import com.obnero.dratafen.demos.gamepack.util.EJBGetter;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.ejb.RemoveException;
import javax.naming.NamingException;

/**
 * The user manager which accesses/modifies the user database through EJBUser
 */
public class EJBUserManager implements UserManager {
	// Each request thread keeps its own error, so a concurrent call cannot change it before it is read
	private final ThreadLocal lastError = new ThreadLocal();
	/**
	 * Starting points written into each new user by signupUser, in both modes.
	 */
	private int initPoints = 10;
	/**
	 * Starts in single-call mode; setMode replaces it, and signupUser reads it on each signup.
	 */
	private Config config = new Config(false);

	public EJBUserManager() {
	}

	public String getLastError() {
		return (String) lastError.get();
	}

	private void setLastError(String s) {
		lastError.set(s);
	}


	public boolean init() {
		return true;
	}


	public GameUser validateUser(String id, String passwd) {
		setLastError(null);
		GameUser uw = null;

		try {
			EJBUserHome home = (EJBUserHome) EJBGetter.getEJBHome("game/EJBUser", "com.obnero.dratafen.demos.gamepack.ejb.user.EJBUserHome");
			// Loads every user bean and compares id and password one by one. A matching id with a
			// wrong password keeps the scan going; the first bean matching both ends it.
			Collection c = home.findAll();
			Object[] userList = c.toArray();
			for (int i = 0; i < userList.length; i++) {
				EJBUser user = (EJBUser) userList[i];
				if (user.getId().equals(id)) {
					if (user.getPassword().equals(passwd)) {
						uw = new EJBUserWrapper(user);
						break;
					}
				}
			}
			// This one message covers an unknown id, a wrong password and an empty store alike.
			if (uw == null)
				setLastError("User Id or Password incorrect");

		} catch (NamingException e) {
			e.printStackTrace();
			setLastError(e.getMessage());
		} catch (FinderException e) {
			setLastError(e.getMessage());
		} catch (RemoteException e) {
			setLastError(e.getMessage());
		}
		return uw;
	}

	public GameUser signupUser(String id, String passwd, String name) {
		setLastError(null);
		EJBUserWrapper gu = null;

		try {
			EJBUserHome home = (EJBUserHome) EJBGetter.getEJBHome("game/EJBUser", "com.obnero.dratafen.demos.gamepack.ejb.user.EJBUserHome");
			EJBUser user;
			try {
				// A missing key normally arrives as ObjectNotFoundException from the finder. A
				// null return is turned into the same exception, so both reach the create branch.
				if ((user = home.findByPrimaryKey(id)) == null)
					throw new ObjectNotFoundException();
				else {
					// An existing id is reported as the last error plus a null result, not by an
					// exception.
					setLastError("User Id already in use, please try another User Id");
					return null;
				}
			} catch (ObjectNotFoundException e) {
				// User not found - create a new one
				if (!config.isMultiCall())
					user = home.create(id, passwd, name, initPoints);
				else {
					// Multi-call mode creates the bean with only its id, then sets each field with
					// a separate remote call.
					user = home.create(id);
					user.setPassword(passwd);
					user.setName(name);
					user.setPoints(initPoints);
				}
			}
			gu = new EJBUserWrapper(user);
		} catch (NamingException e) {
			e.printStackTrace();
			setLastError(e.getMessage());
		} catch (RemoteException e) {
			e.printStackTrace();
			setLastError(e.getMessage());
		} catch (FinderException e) {
			e.printStackTrace();
			setLastError(e.getMessage());
		} catch (CreateException e) {
			e.printStackTrace();
			setLastError(e.getMessage());
		}
		return gu;
	}

	public Iterator getSupportedModes() {
	  	// Lists single-call first, then multi-call. Their toString texts are the strings setMode
	  	// accepts.
	  	ArrayList modes = new ArrayList(2);
	  	modes.add(new Config(false));
	  	modes.add(new Config(true));
		return modes.iterator();
	}


	/**
	 * Totally remove all the users from database
	 */
	public void removeAllUsers() {
		setLastError(null);

		try {
			EJBUserHome home = (EJBUserHome) EJBGetter.getEJBHome("game/EJBUser", "com.obnero.dratafen.demos.gamepack.ejb.user.EJBUserHome");
			Collection c = home.findAll();
			Object[] userList = c.toArray();
			// Removes beans one at a time. A RemoveException or RemoteException ends the loop, and
			// the beans not yet reached stay in place.
			for (int i = 0; i < userList.length; i++) {
				EJBUser user = (EJBUser) userList[i];
				user.remove();
			}

		} catch (NamingException e) {
 			e.printStackTrace();
			 setLastError(e.getMessage());
		} catch (FinderException e) {
			 setLastError(e.getMessage());
		} catch (RemoteException e) {
			 setLastError(e.getMessage());
		} catch (RemoveException e) {
			 setLastError(e.getMessage());
		}
	}

	/**
	 * Set the 'update points' method mode. The value may be a Config or a
	 * java.lang.String distinguishing the two available mode types:
	 * "Make single EJB calls", "Make multiple EJB calls"
	 */
	public boolean setMode(Object mode) {
		// The string is compared to the multi-call text ignoring case: "make MULTIPLE ejb calls"
		// selects multi-call, and any other text, such as "foo", selects single-call. A null mode
		// fails both instanceof tests and returns false.
		if (mode instanceof String) {
			config = new Config((String) mode);
		} else if (mode instanceof Config) {
			config = (Config) mode;
		} else
			return false;
		return true;
	}


	public Object getMode() {
		return config;
	}

	public boolean isModeAvailable(Object mode) {
		// Only a Config counts as available, though setMode also takes a String.
		if (!(mode instanceof Config)) {
			return false;
		}
		return true;
	}

	/**
	 * Holds the remote reference, so each getter is a live remote call. A RemoteException becomes
	 * the calling thread's last error, with null, 0 or false returned.
	 */
	private class EJBUserWrapper implements GameUser {
		EJBUser user;
		private EJBUserWrapper(EJBUser user) {
			this.user = user;
		}
		public String getName() {
			try {
				return user.getName();
			} catch (RemoteException e) {
				setLastError(e.getMessage());
				return null;
			}
		}

		public int getPoints() {
			try {
				return user.getPoints();
			} catch (RemoteException e) {
				setLastError(e.getMessage());
				return 0;
			}
		}

		public boolean addPoints(int points) {
			try {
				return user.addPoints(points);
			} catch (RemoteException e) {
				setLastError(e.getMessage());
				return false;
			}
		}
	}

	private static class Config {
		private boolean multiCall;

		private Config(boolean c) {
			multiCall = c;
		}

	  	private Config(String s) {
		  	multiCall = s.equalsIgnoreCase("Make multiple EJB calls");
	  	}

		private boolean isMultiCall() {
			return multiCall;
		}

		public String toString() {
	   		return multiCall ? "Make multiple EJB calls" : "Make single EJB calls";
	  	}

		public boolean equals(Object c) {
			if (!(c instanceof Config)) {
				return false;
			}
		  	return multiCall == ((Config)c).isMultiCall();
	  	}
	}
}
