/*
 * Keeps game users in one gameuser table through plain JDBC. Each operation borrows a connection
 * from the database manager in GameGlobal and hands it back in a finally block. The constructor
 * runs init, which creates the table when the metadata does not list it; later queries depend on
 * that table. validateUser and signupUser return a JDBCGameUser built from the matching row, which
 * keeps id, name and password but reads and changes points in the table on every call. SQL errors
 * are caught, their message stored as the calling thread's last error, and null or false is
 * returned.
 */
package com.obnero.dratafen.demos.gamepack.framework.user;

import com.obnero.dratafen.demos.gamepack.framework.GameGlobal;
import com.obnero.dratafen.demos.gamepack.framework.GameUser;
import com.obnero.dratafen.demos.gamepack.framework.UserManager;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;

import org.apache.log4j.Category;

/**
 * The user manager which accesses/modifies the user database through JDBC
 */
public class JDBCUserManager implements UserManager {

	private static final Category log = Category.getInstance(JDBCUserManager.class.getName());
	private static final String tableName = "gameuser";
	public GameGlobal gameGlobal = GameGlobal.getInstance();
	// Each request thread keeps its own error, so a concurrent call cannot change it before it is read
	private final ThreadLocal lastError = new ThreadLocal();
	/**
	 * Points written into each new row. Changing it through setInitPoint affects only later
	 * signups.
	 */
	private int initPoint = 10;

	public JDBCUserManager() {
		// Makes sure the table exists before any query. A failure is only recorded as the last
		// error, so construction still succeeds without a table.
		init();
	}

	public String getLastError() {
		return (String) lastError.get();
	}


	private void setLastError(String s) {
		lastError.set(s);
	}

	/**
	 * Closes the result set before the statement. It logs close failures instead of throwing, so a
	 * failed close in a finally block cannot replace the method's result or skip the connection
	 * return after it.
	 */
	private static void closeQuietly(ResultSet rs, Statement stmt) {
		try {
			if (rs != null)
				rs.close();
		} catch (SQLException e) {
			log.warn(e.getMessage());
		}
		try {
			if (stmt != null)
				stmt.close();
		} catch (SQLException e) {
			log.warn(e.getMessage());
		}
	}

	/**
	 * Initialize the 'user' database setting.
	 */
	public boolean init() {
		Connection con = null;
		boolean rc = true;
		Statement stmt = null;
		ResultSet rs = null;
		setLastError(null);

		try {
			con = gameGlobal.getDatabaseManager().getConnection();
			stmt = con.createStatement();

			/* Check the table */
			log.info("");
			log.info("Checking Meta data ...");
			log.info("======================");
			DatabaseMetaData dmd = con.getMetaData();

			log.info("");
			log.info("*** Table Info:");
			// Looks the table up by name. An empty result means it is absent, and it is then
			// created with id as the primary key.
			rs = dmd.getTables(null, null, tableName, null);
			if (!rs.next()) {
				// needs to create the table
				log.info("");
				log.info("CREATE TABLE " + tableName + " ...");
				log.info("=====================");

				String sql = "CREATE TABLE " + tableName + " (id CHAR(25) " +
							 "not null primary key, " +
							 "password CHAR(12) not null, name CHAR(25) not null, " +
							 " points INT)";
				stmt.executeUpdate(sql);
			}
		} catch (SQLException e) {
			setLastError(e.getMessage());
			e.printStackTrace();
			rc = false;
		} finally {
			closeQuietly(rs, stmt);
			try {
				// Runs in finally, so the connection is handed back on success and on error. con
				// is still null here if getConnection itself failed.
				gameGlobal.getDatabaseManager().returnConnection(con);
			} catch (SQLException e) {
				setLastError(e.getMessage());
				e.printStackTrace();
			}
		}
		return rc;
	}

	public GameUser validateUser(String id, String passwd) {
		Connection con = null;
		PreparedStatement stmt = null;
		JDBCGameUser gu = null;
		setLastError(null);

		try {
			con = gameGlobal.getDatabaseManager().getConnection();

			// Id and password are both bound, so a row matches only when both agree; no row means
			// either one is wrong.
			String sql = "SELECT * FROM  " + tableName + " WHERE id = ? AND password=?";
			stmt = con.prepareStatement(sql);
			stmt.setString(1, id);
			stmt.setString(2, passwd);
			ResultSet rs = stmt.executeQuery();
			if (rs.next())
				gu = new JDBCGameUser(rs);
			else {
				setLastError("Can't find the user with this name and password");
			}
		} catch (SQLException e) {
			setLastError(e.getMessage());
		} finally {
			closeQuietly(null, stmt);
			try {
				gameGlobal.getDatabaseManager().returnConnection(con);
			} catch (SQLException e) {
				setLastError(e.getMessage());
				e.printStackTrace();
			}
		}
		return gu;
	}

	/**
	 * Create a GameUser instance in JDBC database
	 */
	public GameUser signupUser(String id, String passwd, String name) {
		Connection con = null;
		PreparedStatement insert = null;
		PreparedStatement stmt = null;
		JDBCGameUser gu = null;
		setLastError(null);

		try {
			con = gameGlobal.getDatabaseManager().getConnection();

			// Values follow the column order of the CREATE TABLE in init: id, password, name,
			// points.
			String sql = "INSERT INTO " + tableName + " VALUES (?,?,?,?)";
			insert = con.prepareStatement(sql);
			insert.setString(1, id);
			insert.setString(2, passwd);
			insert.setString(3, name);
			insert.setInt(4, initPoint);
			// A duplicate id breaks the primary key, so executeUpdate throws. Its message becomes
			// the last error and the result is null.
			insert.executeUpdate();
			// Reads the new row back to build the user the same way validateUser does.
			sql = "SELECT * FROM " + tableName + " WHERE id = ? AND password=?";
			stmt = con.prepareStatement(sql);
			stmt.setString(1, id);
			stmt.setString(2, passwd);
			ResultSet rs = stmt.executeQuery();
			if (rs.next()) {
				gu = new JDBCGameUser(rs);
			} else {
				setLastError("Can't find the user with this id and password");
			}
		} catch (SQLException e) {
			setLastError(e.getMessage());
		} finally {
			// Each statement is closed in its own call, so a null insert or stmt is skipped
			// without affecting the other.
			closeQuietly(null, insert);
			closeQuietly(null, stmt);
			try {
				gameGlobal.getDatabaseManager().returnConnection(con);
			} catch (SQLException e) {
				setLastError(e.getMessage());
				e.printStackTrace();
			}
		}
		return gu;
	}


	public int getInitPoint() {
		return initPoint;
	}

	public void setInitPoint(int initPoint) {
		this.initPoint = initPoint;
	}

	/**
	 * This store has no modes: there is no mode list, setMode and isModeAvailable return false,
	 * and getMode returns null.
	 */
	public Iterator getSupportedModes() {
	   	return null;
	}


	public boolean setMode(Object mode) {
	   	return false;
	}


	public Object getMode() {
	   	return null;
	}


	public boolean isModeAvailable(Object mode) {
	   	return false;
	}


	/**
	 * Totally remove all the users from database
	 */
	public void removeAllUsers() {
		Connection con = null;
		Statement stmt = null;
		setLastError(null);

		try {
			con = gameGlobal.getDatabaseManager().getConnection();
			stmt = con.createStatement();

			String sql;
			// Deletes every row but keeps the table, so signups work again without calling init.
			sql = "DELETE FROM " + tableName;
			stmt.executeUpdate(sql);

		} catch (SQLException e) {
			setLastError(e.getMessage());
		} finally {
			closeQuietly(null, stmt);
			try {
				gameGlobal.getDatabaseManager().returnConnection(con);
			} catch (SQLException e) {
				setLastError(e.getMessage());
				e.printStackTrace();
			}
		}
	}

	/**
	 * Caches the row's id, name and password. Points are not cached, so getPoints and addPoints
	 * each query the row by id.
	 */
	private class JDBCGameUser implements GameUser {
		private String id;
		private String name;
		private String password;

		private JDBCGameUser(ResultSet rs) throws SQLException {
			id = rs.getString("id");
			name = rs.getString("name");
			password = rs.getString("password");
		}

		/**
		 * Returns the name read when the object was built, not the current value in the table.
		 */
		public String getName() {
		   	return name;
		}

		public int getPoints() {
			Connection con = null;
			PreparedStatement stmt = null;
			// Stays 0 when no row has this id or the query fails, so 0 does not prove the user has
			// no points.
			int pts = 0;

			try {
				con = gameGlobal.getDatabaseManager().getConnection();

				String sql = "SELECT points FROM " + tableName +
							 " WHERE id = ?";
				stmt = con.prepareStatement(sql);
				stmt.setString(1, id);
				ResultSet rs = stmt.executeQuery();

				if (rs.next()) {
					pts = rs.getInt(1);
				}

			} catch (SQLException e) {
				// points stay 0 on failure
			} finally {
				closeQuietly(null, stmt);
				try {
					gameGlobal.getDatabaseManager().returnConnection(con);
				} catch (SQLException e) {
					setLastError(e.getMessage());
					e.printStackTrace();
				}
			}
			return pts;
		}

		public boolean addPoints(int p) {
			Connection con = null;
			PreparedStatement stmt = null;
			boolean rc = false;

			try {
				con = gameGlobal.getDatabaseManager().getConnection();

				// Builds the update from the sign of p. For p = 5 it adds 5. For p = -3 it
				// subtracts 3 and adds a condition that points be at least 3, so a deduction that
				// would go below zero matches no row.
				String sql = "UPDATE " + tableName + " SET " +
							 "points=points" + (p >= 0 ? "+" : "-") +
							 (p >= 0 ? p : -p) +
							 " WHERE id = ?" +
							 (p >= 0 ? "" : ("AND points>=" + (-p)));
				log.info(sql);
				stmt = con.prepareStatement(sql);
				stmt.setString(1, id);
				// True only when a row changed; an unknown id or too few points gives false.
				if (stmt.executeUpdate() > 0)
					rc = true;
			} catch (SQLException e) {
				// no points are changed on failure
			} finally {
				// The connection is handed back even when the update failed, and any error there
				// becomes the last error.
				closeQuietly(null, stmt);
				try {
					gameGlobal.getDatabaseManager().returnConnection(con);
				} catch (SQLException e) {
					setLastError(e.getMessage());
					e.printStackTrace();
				}
			}
			return rc;
		}
	}
}
