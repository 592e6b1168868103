package com.jalvetec.util;

import java.io.Serializable;

/**
 * Identifier of a user, profile, session, application or topology object: an Integer or a String,
 * equal by value. toString() is the value alone, since SQL is built with it.
 */
public class ID implements Serializable {

    private final Object value;

    public ID(Integer value) {
        this.value = value;
    }

    public ID(String value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    /**
     * A null value makes equals and hashCode throw. An Integer and a String never match: new ID(1)
     * differs from new ID("1").
     */
    public boolean equals(Object o) {
        return o instanceof ID && value.equals(((ID) o).value);
    }

    public int hashCode() {
        return value.hashCode();
    }

    public String toString() {
        return value.toString();
    }
}
