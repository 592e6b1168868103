package com.jalvetec.security;

import com.jalvetec.util.ID;

/**
 * Told of each login and logout.
 */
public interface SecurityListener {

    /**
     * sessionID is the session the login opened. The logout call passes the same one.
     */
    void userLoggedIn(String username, ID sessionID);

    void userLoggedOut(String username, ID sessionID);
}
