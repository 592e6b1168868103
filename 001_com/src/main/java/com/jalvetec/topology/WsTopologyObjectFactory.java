package com.jalvetec.topology;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

/**
 * Creates the topology objects from the caller's database.
 */
public interface WsTopologyObjectFactory {

    /**
     * The connection belongs to the caller, who closes it after this returns.
     */
    List<ITopologyObject> createTopologyObjects(Connection connection) throws SQLException;
}
