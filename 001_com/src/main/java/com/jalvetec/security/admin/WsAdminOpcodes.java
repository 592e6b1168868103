/*
 * Defines the opcodes of security administration and a list that groups them. The initializer
 * grants each opcode in that list to the Administrator profile.
 */
package com.jalvetec.security.admin;

import com.jalvetec.util.OpCode;

import java.util.Arrays;
import java.util.List;

/**
 * The security administration operations.
 */
public class WsAdminOpcodes {

    /**
     * The initializer stores each description string in profile_opcodes, so a changed description
     * no longer matches rows that are already stored.
     */
    public static final OpCode OPCODE_SET_CONFIG = new OpCode("Set Security Configuration");
    public static final OpCode OPCODE_ADD_USER = new OpCode("Add User");
    public static final OpCode OPCODE_GET_USER = new OpCode("Get User");
    public static final OpCode OPCODE_UPDATE_USER = new OpCode("Update User");
    public static final OpCode OPCODE_REMOVE_USER = new OpCode("Remove User");
    public static final OpCode OPCODE_CHANGE_PASSWORD = new OpCode("Change Password");
    public static final OpCode OPCODE_FORCE_LOGOUT = new OpCode("Force Logout");
    public static final OpCode OPCODE_IS_USER_LOGGED_IN = new OpCode("Is User Logged In");
    public static final OpCode OPCODE_GET_PROFILE = new OpCode("Get Profile");

    /**
     * A fixed-size list in declaration order. Elements cannot be added to it or removed from it.
     */
    public static final List<OpCode> adminOpCodesGroup = Arrays.asList(OPCODE_SET_CONFIG, OPCODE_ADD_USER,
            OPCODE_GET_USER, OPCODE_UPDATE_USER, OPCODE_REMOVE_USER, OPCODE_CHANGE_PASSWORD, OPCODE_FORCE_LOGOUT,
            OPCODE_IS_USER_LOGGED_IN, OPCODE_GET_PROFILE);
}
