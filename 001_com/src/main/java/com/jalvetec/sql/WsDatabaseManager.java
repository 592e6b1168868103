/*
 * Opens JDBC connections to a single URL through DriverManager, with or without credentials. The
 * constructor loads the driver class, then opens and closes one connection, so a wrong driver, URL
 * or login fails when the manager is created rather than on first use.
 */
package com.jalvetec.sql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Hands out connections to one database.
 */
public class WsDatabaseManager {

    private final String url;
    private final String username;
    private final String password;

    private WsDatabaseManager(String driver, String url, String username, String password) throws SQLException {
        try {
            Class.forName(driver);
        } catch (ClassNotFoundException ex) {
            throw new SQLException("Database driver not found: " + driver, ex);
        }
        this.url = url;
        this.username = username;
        this.password = password;
        getConnection().close();
    }

    /**
     * Leaves the credentials null, so getConnection passes the URL alone.
     */
    public static WsDatabaseManager createManager(String driver, String url) throws SQLException {
        return new WsDatabaseManager(driver, url, null, null);
    }

    public static WsDatabaseManager createManager(String driver, String url, String username, String password)
            throws SQLException {
        return new WsDatabaseManager(driver, url, username, password);
    }

    /**
     * @return a new connection, which the caller closes
     */
    public Connection getConnection() throws SQLException {
        // Only a null username selects the URL-only call; an empty username is still sent along
        // with the password.
        return username == null ? DriverManager.getConnection(url) : DriverManager.getConnection(url, username, password);
    }
}
