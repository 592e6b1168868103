/*
 * Writes every pending audit record to the audit table in one inserter batch. Records are removed
 * from the list only after the insert succeeds, so a failed flush keeps them for the next attempt.
 */
package com.jalvetec.security;

import com.jalvetec.sql.WsDatabaseManager;
import com.jalvetec.sql.WsTableInserter;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Audit trail whose records are flushed to the audit table.
 */
public class WsDatabaseAuditTrail extends WsAuditTrail {

    /**
     * The column order must match the value order given to addRow below.
     */
    private static final String[] COLUMNS = { "TIME", "USERNAME", "DESCRIPTION", "ADDRESS", "ALLOWED" };
    private final WsDatabaseManager databaseManager;

    public WsDatabaseAuditTrail(WsDatabaseManager databaseManager) {
        this.databaseManager = databaseManager;
    }

    public synchronized void flushRecords() {
        WsTableInserter inserter = new WsTableInserter("audit", COLUMNS);
        // Takes a snapshot of the records, so records added during the insert stay queued for the
        // next flush.
        Record[] flushed = records.toArray(new Record[0]);
        for (Record r : flushed) {
            inserter.addRow(Arrays.asList(new Timestamp(r.time.getTime()), r.username, r.description, r.userAddress,
                    r.allowed ? 1 : 0));
        }
        try {
            Connection connection = databaseManager.getConnection();
            try {
                inserter.insert(connection);
                // Runs only after a successful insert, and removes the snapshot's records only.
                records.removeAll(Arrays.asList(flushed));
            } finally {
                connection.close();
            }
        } catch (SQLException ex) {
            // Failures are logged and not thrown, so audit trouble does not stop the caller.
            Logger.getLogger("security").log(Level.WARNING, "Audit trail records not saved: " + ex.getMessage(), ex);
        }
    }
}
