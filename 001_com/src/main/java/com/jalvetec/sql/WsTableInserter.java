/*
 * Collects rows in memory with addRow and writes them in insert through one prepared INSERT that
 * runs once per row. Each column gets a placeholder, so columns {A, B} give INSERT INTO table
 * (A,B) VALUES (?,?).
 */
package com.jalvetec.sql;

import com.jalvetec.util.ID;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import java.util.Vector;

/**
 * Inserts rows into a table; the values are bound as parameters, an ID by its value.
 */
public class WsTableInserter {

    private final String table;
    private final String[] columns;
    private final Vector<List<?>> rows = new Vector<List<?>>();

    public WsTableInserter(String table, String[] columns) {
        this.table = table;
        this.columns = columns;
    }

    /**
     * @param row the values, in the order of the columns
     */
    public void addRow(List<?> row) {
        rows.add(row);
    }

    public void insert(Connection connection) throws SQLException {
        // An empty column array fails here with ArrayIndexOutOfBoundsException.
        String names = columns[0];
        String marks = "?";
        for (int i = 1; i < columns.length; i++) {
            names += "," + columns[i];
            marks += ",?";
        }
        PreparedStatement statement = connection.prepareStatement(
                "INSERT INTO " + table + " (" + names + ") VALUES (" + marks + ")");
        try {
            for (List<?> row : rows) {
                for (int i = 0; i < columns.length; i++) {
                    // A row with fewer values than columns fails on get; extra values are ignored.
                    Object value = row.get(i);
                    statement.setObject(i + 1, value instanceof ID ? ((ID) value).getValue() : value);
                }
                statement.executeUpdate();
            }
        } finally {
            statement.close();
        }
        // The rows are cleared only after all of them have been written; if one fails, every row
        // stays queued, including those already inserted.
        rows.clear();
    }
}
