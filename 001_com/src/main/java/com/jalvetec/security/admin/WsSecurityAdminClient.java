package com.jalvetec.security.admin;

import com.jalvetec.util.ID;

/**
 * The security administration client, the application that user changes are announced to.
 */
public interface WsSecurityAdminClient {

    /**
     * Built from the interface's full name, like the security manager's ID.
     */
    ID APP_ID = new ID("com.jalvetec.security.admin.WsSecurityAdminClient");
}
