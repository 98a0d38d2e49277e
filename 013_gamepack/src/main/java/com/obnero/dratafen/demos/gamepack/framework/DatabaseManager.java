package com.obnero.dratafen.demos.gamepack.framework;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * An interface for managing database connection
 *
 */
public interface DatabaseManager extends Configurable{
    /**
     * These are the key names for the four settings that config receives: driver class, URI, user
     * and password. Changing a value breaks any lookup that uses the old name.
     */
    public static final String DB_DRV = "driver";
    public static final String DB_URI = "uri";
    public static final String DB_USR = "user";
    public static final String DB_PWD = "password";

    /** Gets the last error */
    public String getLastError();

    /** Initializes a database connection pool
     */
    public boolean init();

    /** Configures to connect to the database
     *
     * @param driverName A database driver class
     * @param uri A database URI
     * @param user A database user
     * @param password A database password
     */
    public void config(String driverName, String uri, String user, String password);

    /** Gets a database connection object from the connection pool
     *
     * @return A database connection object
     * @exception SQLException
     */
    public Connection getConnection() throws SQLException;

    /** Returns a database connection to the connection pool
     *
     * @param conn A database connection object
     * @exception SQLException
     */
    public void returnConnection(Connection conn) throws SQLException;
}
