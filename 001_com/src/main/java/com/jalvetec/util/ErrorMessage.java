/*
 * Wraps a failure text as a serializable result; toString returns the message itself.
 */
package com.jalvetec.util;

import java.io.Serializable;

/**
 * The answer of an operation that failed.
 */
public class ErrorMessage implements Serializable {

    private final String message;

    public ErrorMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public String toString() {
        return message;
    }
}
