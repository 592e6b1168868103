/*
 * Gathers the security manager's application ID, the result strings it answers with, and the
 * session removal that user administration calls.
 */
package com.jalvetec.security;

import com.jalvetec.util.ID;

/**
 * The security manager: the answers it gives, and the session removal that user administration
 * calls.
 */
public interface WsSecurityManager {

    /**
     * The ID that requests addressed to the security manager carry.
     */
    ID appID = new ID("com.jalvetec.security.WsSecurityManager");

    String SUCCESSFUL_LOGIN = "Login succeeded";
    String USER_PASSWORD_INCORRECT = "Username or password incorrect";
    String PASSWORD_EXPIRED = "Password expired";
    String USER_BANNED = "User banned";
    String USER_NOT_ALLOWED_TO_CONNECT_FROM_HOST = "User not allowed to connect from this host";
    String UNKNOWN = "Unknown reason";
    String SESSIONS_LIMIT = "Sessions limit reached";
    String OPERATION_SUCCESS = "Operation succeeded";
    String OPERATION_FAILED = "Operation failed";
    /**
     * Returned for any opcode that an operator does not handle.
     */
    String OPCODE_NOT_RECOGNIZED = "Opcode not recognized";

    void removeSession(WsUserDetails userDetails);
}
