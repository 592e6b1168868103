/*
 * Tracks one login and measures idleness from the last access, which starts at construction and is
 * reset by updateLastAccess.
 */
package com.jalvetec.security;

import com.jalvetec.util.ID;

import javax.security.auth.Subject;

/**
 * A user's session; it expires when idle longer than the manager allows.
 */
public class WsSession {

    private final ID sessionID;
    private final ID userID;
    private final String username;
    private final Subject subject;
    private final String userAddress;
    /**
     * Starts at construction, so a session that is never touched expires maxIdleTime after login.
     */
    private long lastAccess = System.currentTimeMillis();

    public WsSession(ID sessionID, ID userID, String username, Subject subject, String userAddress) {
        this.sessionID = sessionID;
        this.userID = userID;
        this.username = username;
        this.subject = subject;
        this.userAddress = userAddress;
    }

    public ID getSessionID() {
        return sessionID;
    }

    public ID getUserID() {
        return userID;
    }

    public String getUsername() {
        return username;
    }

    public Subject getSubject() {
        return subject;
    }

    public String getUserAddress() {
        return userAddress;
    }

    public long getLastAccess() {
        return lastAccess;
    }

    public void updateLastAccess() {
        lastAccess = System.currentTimeMillis();
    }

    public boolean isExpired(long maxIdleTime) {
        // The comparison is strict, so a session idle for exactly maxIdleTime has not yet expired.
        return System.currentTimeMillis() - lastAccess > maxIdleTime;
    }

    /**
     * @return true when idle for more than four fifths of the allowed time
     */
    public boolean isAbout2Expire(long maxIdleTime) {
        // For example, with maxIdleTime 600000 the limit is 600000 * 4 / 5 = 480000, so the
        // warning starts 2 minutes before expiry.
        return System.currentTimeMillis() - lastAccess > maxIdleTime * 4 / 5;
    }
}
