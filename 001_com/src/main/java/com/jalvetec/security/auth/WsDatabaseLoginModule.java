/*
 * A JAAS login module that checks a name, password and host against the user record held by
 * WsSecurityManagerImpl, and on success gives the subject a WsPrincipal that carries the user's
 * profile. initialize must come first; login builds the principal, commit adds it to the subject,
 * abort drops it and logout removes it. Each refusal is a LoginException whose message is one of
 * the WsSecurityManager reason constants.
 */
package com.jalvetec.security.auth;

import com.jalvetec.security.WsPrincipal;
import com.jalvetec.security.WsProfile;
import com.jalvetec.security.WsSecurityManager;
import com.jalvetec.security.WsSecurityManagerImpl;
import com.jalvetec.security.WsUserDetails;

import java.text.ParseException;
import java.util.Date;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextInputCallback;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

/**
 * Checks a login against the users table, through the security manager's admin operator. A
 * failure's message is the WsSecurityManager reason.
 */
public class WsDatabaseLoginModule implements LoginModule {

    private Subject subject;
    private CallbackHandler callbackHandler;
    /**
     * Set by a successful login, then read by commit and logout.
     */
    private WsPrincipal principal;

    public void initialize(Subject subject, CallbackHandler callbackHandler, Map<String, ?> sharedState,
            Map<String, ?> options) {
        this.subject = subject;
        this.callbackHandler = callbackHandler;
    }

    public boolean login() throws LoginException {
        NameCallback name = new NameCallback("Username");
        PasswordCallback password = new PasswordCallback("Password", false);
        TextInputCallback host = new TextInputCallback("Hostname");
        // Any failure of the handler, an unsupported callback included, is reported as UNKNOWN.
        try {
            callbackHandler.handle(new Callback[] { name, password, host });
        } catch (Exception ex) {
            throw new LoginException(WsSecurityManager.UNKNOWN);
        }
        WsSecurityManagerImpl manager = WsSecurityManagerImpl.getInstance();
        // Looks the user up by name alone, with the ID left null.
        WsUserDetails user = manager.getUser(new WsUserDetails(null, name.getName()));
        // An unknown user and a wrong or missing password give the same reason; the checks run in
        // this fixed order, so a banned user who gives a wrong password is told only that the
        // password is incorrect.
        if (user == null || password.getPassword() == null
                || !user.getPassword().equals(new String(password.getPassword()))) {
            throw new LoginException(WsSecurityManager.USER_PASSWORD_INCORRECT);
        }
        if (user.isBanned()) {
            throw new LoginException(WsSecurityManager.USER_BANNED);
        }
        // A null or empty stored host lets the user connect from any host; otherwise the host text
        // must match it exactly.
        if (user.getHostname() != null && user.getHostname().length() > 0 && !user.getHostname().equals(host.getText())) {
            throw new LoginException(WsSecurityManager.USER_NOT_ALLOWED_TO_CONNECT_FROM_HOST);
        }
        try {
            // The LoginException thrown here is not a ParseException, so it passes the catch
            // unchanged; only a stored date that cannot be parsed becomes UNKNOWN.
            if (new Date().after(WsUserDetails.parseDate(user.getPassExpireDate(), 2))) {
                throw new LoginException(WsSecurityManager.PASSWORD_EXPIRED);
            }
        } catch (ParseException ex) {
            throw new LoginException(WsSecurityManager.UNKNOWN);
        }
        WsProfile profile = manager.getProfile(user.getProfileID());
        principal = new WsPrincipal(user.getUserID(), user.getUsername(), profile);
        return true;
    }

    public boolean commit() throws LoginException {
        subject.getPrincipals().add(principal);
        return true;
    }

    public boolean abort() throws LoginException {
        principal = null;
        return true;
    }

    public boolean logout() throws LoginException {
        subject.getPrincipals().remove(principal);
        return true;
    }
}
