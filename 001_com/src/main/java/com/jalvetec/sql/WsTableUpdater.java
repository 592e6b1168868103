/*
 * Builds one UPDATE from the column=value pairs given to addUpdate and the equality conditions
 * given to restrictTo, joined by AND, and binds their values in that same order. Neither list is
 * cleared by update, so a second call runs the same statement again.
 */
package com.jalvetec.sql;

import com.jalvetec.util.ID;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Updates the columns of a table's rows that match the restrictions; the values are bound as
 * parameters, an ID by its value.
 */
public class WsTableUpdater {

    private final String table;
    private final Vector<String> columns = new Vector<String>();
    private final Vector<Object> values = new Vector<Object>();
    private final Vector<String> restrictColumns = new Vector<String>();
    private final Vector<Object> restrictValues = new Vector<Object>();

    public WsTableUpdater(String table) {
        this.table = table;
    }

    public void addUpdate(String column, Object value) {
        columns.add(column + "=?");
        values.add(value);
    }

    public void restrictTo(String column, Object value) {
        restrictColumns.add(column + "=?");
        restrictValues.add(value);
    }

    /**
     * @return the number of rows updated
     */
    public int update(Connection connection) throws SQLException {
        String sql = "UPDATE " + table + " SET ";
        for (int i = 0; i < columns.size(); i++) {
            sql += (i == 0 ? "" : ",") + columns.get(i);
        }
        for (int i = 0; i < restrictColumns.size(); i++) {
            // For addUpdate(NAME, x) and restrictTo(ID, 5) the SQL is UPDATE table SET NAME=?
            // WHERE ID=?; with no restriction there is no WHERE, and every row of the table is
            // updated.
            sql += (i == 0 ? " WHERE " : " AND ") + restrictColumns.get(i);
        }
        // The update values come before the restriction values, matching the order of the
        // placeholders in the SQL.
        Vector<Object> parameters = new Vector<Object>(values);
        parameters.addAll(restrictValues);
        PreparedStatement statement = connection.prepareStatement(sql);
        try {
            for (int i = 0; i < parameters.size(); i++) {
                Object value = parameters.get(i);
                statement.setObject(i + 1, value instanceof ID ? ((ID) value).getValue() : value);
            }
            return statement.executeUpdate();
        } finally {
            statement.close();
        }
    }
}
