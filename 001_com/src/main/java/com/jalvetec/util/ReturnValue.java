package com.jalvetec.util;

/**
 * Holder of a value that a method hands back besides its result.
 */
public class ReturnValue {

    /**
     * Stays null until the method sets it.
     */
    private Object value;

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
