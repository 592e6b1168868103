/*
 * A serializable operation key whose equality and hash depend only on the description, null
 * handled, so OpCodes built separately from the same text match in lists and maps.
 */
package com.jalvetec.util;

import java.io.Serializable;

/**
 * An operation, known by its description.
 */
public class OpCode implements Serializable {

    private final String description;

    /**
     * The default OpCode has an empty description.
     */
    public OpCode() {
        this("");
    }

    public OpCode(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public boolean equals(Object o) {
        if (!(o instanceof OpCode)) {
            return false;
        }
        String other = ((OpCode) o).description;
        return description == null ? other == null : description.equals(other);
    }

    public int hashCode() {
        return description == null ? 0 : description.hashCode();
    }
}
