/*
 * Collects audit records in memory for a subclass to persist. Both addRecord overloads end in the
 * username form. flushRecords is left to subclasses, which decide where records go and when they
 * leave the list.
 */
package com.jalvetec.security;

import java.sql.SQLException;
import java.util.Date;
import java.util.Vector;

/**
 * Keeps a record of each login and authorization decision until the records are flushed.
 */
public abstract class WsAuditTrail {

    protected static class Record {
        /**
         * Set when the record is created, so it is the time of the event and not of the flush.
         */
        final Date time = new Date();
        final String username;
        final String description;
        final String userAddress;
        final boolean allowed;

        Record(String username, String description, String userAddress, boolean allowed) {
            this.username = username;
            this.description = description;
            this.userAddress = userAddress;
            this.allowed = allowed;
        }
    }

    /**
     * A Vector, so records can be added while another thread flushes. Subclasses remove only what
     * they saved.
     */
    protected final Vector<Record> records = new Vector<Record>();

    public void addRecord(WsSession session, String description, String userAddress, boolean allowed)
            throws SQLException {
        // Only the session's username is kept, not the session itself.
        addRecord(session.getUsername(), description, userAddress, allowed);
    }

    public void addRecord(String username, String description, String userAddress, boolean allowed)
            throws SQLException {
        records.add(new Record(username, description, userAddress, allowed));
    }

    /**
     * Saves the records kept and lets them go.
     */
    public abstract void flushRecords();
}
