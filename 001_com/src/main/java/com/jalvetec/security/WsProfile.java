/*
 * Holds one profile and the operations its users may perform. Two profiles are equal when their
 * IDs are equal, whatever their names or opcodes.
 */
package com.jalvetec.security;

import com.jalvetec.util.ID;
import com.jalvetec.util.OpCode;

import java.io.Serializable;
import java.util.Vector;

/**
 * A profile: the operations its users may do.
 */
public class WsProfile implements Serializable {

    private final ID id;
    private final String name;
    private final Vector<OpCode> opcodes = new Vector<OpCode>();

    public WsProfile(ID id, String name) {
        this.id = id;
        this.name = name;
    }

    public ID getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the stored Vector itself, so a caller's changes alter this profile.
     */
    public Vector<OpCode> getOpCodes() {
        return opcodes;
    }

    public void addOpCode(OpCode opcode) {
        opcodes.add(opcode);
    }

    public boolean containsOpCode(OpCode opcode) {
        // Each entry is compared with OpCode.equals.
        return opcodes.contains(opcode);
    }

    public boolean equals(Object o) {
        // Only the ID is compared, which matches hashCode.
        return o instanceof WsProfile && id.equals(((WsProfile) o).id);
    }

    public int hashCode() {
        return id.hashCode();
    }
}
