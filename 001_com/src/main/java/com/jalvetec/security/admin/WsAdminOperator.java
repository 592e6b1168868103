package com.jalvetec.security.admin;

import com.jalvetec.util.OpCode;

/**
 * Carries out the security administration operations.
 */
public interface WsAdminOperator {

    /**
     * data is the operation's argument, and the result is its answer.
     */
    Object doAdminOperation(OpCode opcode, Object data) throws Exception;
}
