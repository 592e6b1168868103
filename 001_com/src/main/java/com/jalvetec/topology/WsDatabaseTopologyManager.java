/*
 * Fills a topology manager from a database while it is constructed: the public constructors create
 * a WsDatabaseManager, and the private one opens a single connection, asks the factory for all
 * objects and adds each through addTopologyObject. The connection is closed even when the factory
 * or an add throws, and that exception then leaves the constructor.
 */
package com.jalvetec.topology;

import com.jalvetec.sql.WsDatabaseManager;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Topology manager whose topology is loaded from a database by the caller's factory.
 */
public abstract class WsDatabaseTopologyManager extends WsAbstractTopologyManager {

    protected WsDatabaseManager databaseManager;
    protected WsTopologyObjectFactory factory;

    public WsDatabaseTopologyManager(WsTopologyObjectFactory factory, String driver, String url, String username,
            String password) throws SQLException {
        this(factory, WsDatabaseManager.createManager(driver, url, username, password));
    }

    public WsDatabaseTopologyManager(WsTopologyObjectFactory factory, String driver, String url) throws SQLException {
        this(factory, WsDatabaseManager.createManager(driver, url));
    }

    private WsDatabaseTopologyManager(WsTopologyObjectFactory factory, WsDatabaseManager databaseManager)
            throws SQLException {
        this.factory = factory;
        this.databaseManager = databaseManager;
        Connection connection = databaseManager.getConnection();
        try {
            // Objects are added in the order of the factory's list.
            for (ITopologyObject topoObject : factory.createTopologyObjects(connection)) {
                addTopologyObject(topoObject);
            }
        } finally {
            connection.close();
        }
    }
}
