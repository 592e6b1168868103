package com.jalvetec.security.admin;

/**
 * Prepares the store that the security manager keeps its users, profiles and audit trail in.
 */
public interface WsSecurityInfrastructureInitializer {

    /**
     * Declares no checked exception: the database implementation logs failures instead.
     */
    void initialize();
}
