/*
 * Reads one profile by ID, first its name from profiles and then its opcodes from profile_opcodes,
 * through the connection the operator assigns. Bad input and SQL failures come back as an
 * ErrorMessage result instead of an exception.
 */
package com.jalvetec.security.admin.sql;

import com.jalvetec.security.WsProfile;
import com.jalvetec.util.ErrorMessage;
import com.jalvetec.util.ID;
import com.jalvetec.util.OpCode;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads profiles with their opcodes.
 */
public class WsProfilesTableHandler extends WsAdminTableHandler {

    /**
     * @param data a WsProfile giving the ID
     * @return the profile with its opcodes, or null where there is none with that ID
     */
    protected Object get(Object data) {
        // A null or a non-profile argument is answered with an ErrorMessage, not an exception.
        if (!(data instanceof WsProfile)) {
            return new ErrorMessage(data == null ? NULL_DATA : WRONG_DETAILS_OBJECT);
        }
        ID id = ((WsProfile) data).getID();
        try {
            PreparedStatement s = connection.prepareStatement("SELECT NAME FROM profiles WHERE ID=?");
            PreparedStatement o = connection.prepareStatement("SELECT OPCODE FROM profile_opcodes WHERE PROFILEID=?");
            try {
                // The ID's raw value is bound with setObject, so the driver picks the SQL type.
                s.setObject(1, id.getValue());
                ResultSet rs = s.executeQuery();
                if (!rs.next()) {
                    // A missing profile returns null, and the opcode query is never run.
                    return null;
                }
                WsProfile profile = new WsProfile(id, rs.getString(1));
                o.setObject(1, id.getValue());
                rs = o.executeQuery();
                // Opcodes are added in the order the database returns them. Duplicate rows produce
                // duplicate entries.
                while (rs.next()) {
                    profile.addOpCode(new OpCode(rs.getString(1)));
                }
                return profile;
            } finally {
                // Closing each statement also closes its result set.
                s.close();
                o.close();
            }
        } catch (SQLException ex) {
            // The SQL error message is returned as the result.
            return new ErrorMessage(ex.getMessage());
        }
    }
}
