/*
 * Answers a login module's callbacks from three values fixed at construction: the user name, the
 * password and the host, which it hands over through a TextInputCallback, matching the three
 * callbacks WsDatabaseLoginModule asks for in one handle call.
 */
package com.jalvetec.security.auth;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextInputCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * Gives a login module the username, the password and, through a TextInputCallback, the host
 * that the user connects from.
 */
public class WsCallbackHandler implements CallbackHandler {

    private final String username;
    private final String password;
    private final String hostname;

    public WsCallbackHandler(String username, String password, String hostname) {
        this.username = username;
        this.password = password;
        this.hostname = hostname;
    }

    /**
     * Fills the callbacks in array order; the first callback of any other kind throws
     * UnsupportedCallbackException, and the callbacks after it stay unfilled.
     */
    public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
        for (Callback callback : callbacks) {
            // A null password is handed on as a null char array rather than failing.
            if (callback instanceof NameCallback) {
                ((NameCallback) callback).setName(username);
            } else if (callback instanceof PasswordCallback) {
                ((PasswordCallback) callback).setPassword(password == null ? null : password.toCharArray());
            } else if (callback instanceof TextInputCallback) {
                ((TextInputCallback) callback).setText(hostname);
            } else {
                throw new UnsupportedCallbackException(callback);
            }
        }
    }
}
