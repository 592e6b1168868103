package com.jalvetec.util;

import java.io.Serializable;
import java.util.Objects;

/**
 * An operation, known by its description.
 */
public class OpCode implements Serializable {

    private final String description;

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
        return o instanceof OpCode && Objects.equals(description, ((OpCode) o).description);
    }

    public int hashCode() {
        return Objects.hashCode(description);
    }

    public String toString() {
        return description;
    }
}
