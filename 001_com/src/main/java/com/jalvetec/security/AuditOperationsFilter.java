package com.jalvetec.security;

import com.jalvetec.util.OpCode;

/**
 * Decides which authorization decisions go to the audit trail.
 */
public interface AuditOperationsFilter {

    /**
     * Returns true where the decision on this opcode and data goes to the trail.
     */
    boolean shouldLog(OpCode opcode, Object data);
}
