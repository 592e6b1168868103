package com.jalvetec.security.admin.sql;

import java.sql.Connection;
import java.util.logging.Logger;

/**
 * Base of the handlers of the security tables; the operator gives each operation an open
 * connection.
 */
public abstract class WsAdminTableHandler {

    protected static final String NULL_DATA = "Null data";
    protected static final String WRONG_DETAILS_OBJECT = "Wrong details object";

    /**
     * Set by the operator before each call and closed by it afterwards.
     */
    protected Connection connection;
    protected Logger logger = Logger.getLogger("security");

    /**
     * Errors come back as ErrorMessage rather than being thrown.
     */
    protected abstract Object get(Object data);
}
