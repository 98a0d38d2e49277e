/*
 * Holds JDBC settings (driver class name, URL, user, password) and hands out connections opened
 * from them through DriverManager. Call config with the four values first, then init to load the
 * driver class, then getConnection for each connection needed and returnConnection to close it.
 * Mode-related methods and the Object-based config are not implemented and return null or false.
 */
package com.obnero.dratafen.demos.gamepack.framework.database;

import com.obnero.dratafen.demos.gamepack.framework.DatabaseManager;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Iterator;

public class JDBCDatabaseManager implements DatabaseManager {

    private String driver;
    private String connectionString;
    private String connectionUser;
    private String connectionPassword;
    private String lastError;

    public String getLastError() {
        return lastError;
    }

    private void setLastError(String err) {
        lastError = err;
    }

    public String getDriver() {
        return driver;
    }

    public String getConnectionString() {
        return connectionString;
    }

    public String getConnectionUser() {
        return connectionUser;
    }

    public String getConnectionPassword() {
        return connectionPassword;
    }

    /**
     * Succeeds only if config has already set a driver name that Class.forName can find; the
     * result comes straight from loadDriver.
     */
    public boolean init() {
        return loadDriver();
    }

    public boolean config(Object conf) {
        return false;
    }

    public void config(String driver, String connectionString, String connectionUser, String connectionPassword) {
        this.driver = driver;
        this.connectionString = connectionString;
        this.connectionUser = connectionUser;
        this.connectionPassword = connectionPassword;
    }

    /**
     * Loading the class by name lets the driver register itself with DriverManager; a missing
     * class prints a hint and stack trace to stderr and returns false instead of throwing.
     */
    private boolean loadDriver() {
        try {
            Class.forName(driver);
            return true;
        }
        catch (ClassNotFoundException e) {
            // This is usually brought about by a missing .ZIP/.JAR file in the CLASSPATH
            System.err.println("Could not find the database driver classes. Did you\n" + "install them as directed in the README file?");
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Opens a new physical connection on every call, with no pooling, so each caller must pass it
     * back to returnConnection.
     */
    public Connection getConnection() throws SQLException {
        return DriverManager.getConnection(connectionString, connectionUser, connectionPassword);
    }

    /**
     * A null connection is ignored, so callers can pass the result of a failed getConnection
     * without a check.
     */
    public void returnConnection(Connection con) throws SQLException {
        if (con != null) {
            con.close();
        }
    }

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
}
