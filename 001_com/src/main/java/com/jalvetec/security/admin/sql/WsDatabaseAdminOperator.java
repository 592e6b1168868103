/*
 * Dispatches each admin opcode to a table handler whose connection is opened per call and closed
 * in finally. Profile reads go to the profiles handler, and every other opcode goes to the users
 * handler. An opcode that no branch matches gets OPCODE_NOT_RECOGNIZED as its result.
 */
package com.jalvetec.security.admin.sql;

import com.jalvetec.security.WsSecurityManager;
import com.jalvetec.security.WsUserDetails;
import com.jalvetec.security.admin.WsAdminOpcodes;
import com.jalvetec.security.admin.WsAdminOperator;
import com.jalvetec.sql.WsDatabaseManager;
import com.jalvetec.util.OpCode;

/**
 * Hands each admin operation to the handler of its table, with a connection of its own.
 */
public class WsDatabaseAdminOperator implements WsAdminOperator {

    private final WsDatabaseManager databaseManager;

    public WsDatabaseAdminOperator(WsDatabaseManager databaseManager) {
        this.databaseManager = databaseManager;
    }

    public Object doAdminOperation(OpCode opcode, Object data) throws Exception {
        // Always created. For OPCODE_GET_PROFILE it gets no connection, but no branch for that
        // opcode uses it.
        WsUsersTableHandler users = new WsUsersTableHandler();
        WsAdminTableHandler handler = opcode.equals(WsAdminOpcodes.OPCODE_GET_PROFILE) ? new WsProfilesTableHandler()
                : users;
        // Only the chosen handler receives the connection. If getConnection fails, the method
        // throws before the try, so nothing is left to close.
        handler.connection = databaseManager.getConnection();
        try {
            if (opcode.equals(WsAdminOpcodes.OPCODE_ADD_USER)) {
                return users.add(data);
            } else if (opcode.equals(WsAdminOpcodes.OPCODE_GET_USER) || opcode.equals(WsAdminOpcodes.OPCODE_GET_PROFILE)) {
                // Both opcodes call get on the handler chosen above, which reads users or profiles
                // depending on the opcode.
                return handler.get(data);
            } else if (opcode.equals(WsAdminOpcodes.OPCODE_UPDATE_USER)) {
                return users.update(data);
            } else if (opcode.equals(WsAdminOpcodes.OPCODE_REMOVE_USER)) {
                return users.remove(data);
            } else if (opcode.equals(WsAdminOpcodes.OPCODE_CHANGE_PASSWORD)) {
                return users.changePassword(data);
            } else if (opcode.equals(WsAdminOpcodes.OPCODE_IS_USER_LOGGED_IN)) {
                // Data that is not a WsUserDetails causes a ClassCastException here, which
                // propagates to the caller.
                return users.isUserLoggedIn((WsUserDetails) data);
            } else if (opcode.equals(WsAdminOpcodes.OPCODE_FORCE_LOGOUT)) {
                // Accepts either a WsUserDetails or a String. Any other type causes a
                // ClassCastException.
                return data instanceof WsUserDetails ? users.forceLogout((WsUserDetails) data)
                        : users.forceLogout((String) data);
            }
            // OPCODE_SET_CONFIG matches no branch above and also gets this string back.
            return WsSecurityManager.OPCODE_NOT_RECOGNIZED;
        } finally {
            handler.connection.close();
        }
    }
}
