package com.jalvetec.security;

import com.jalvetec.util.AbstractAppConfig;
import com.jalvetec.util.ID;

import java.util.Date;
import java.util.GregorianCalendar;

public class SecurityGlobals {

    /**
     * The session of the Admin login while security is not configured yet.
     */
    public static final ID FIRST_TIME_SESSION_ID = new ID(Integer.valueOf(-1));

    /**
     * The security configuration is kept in the application's properties file.
     */
    public static final String SECURITY_CONF_FILE = System.getProperty(AbstractAppConfig.APP_CONF_FILE_KEY,
            AbstractAppConfig.DEFAULT_APP_CONF_FILE);

    /**
     * Password expiry date of a password that never expires, at local midnight as a DATE column
     * gives it back.
     */
    public static final Date NEVER_EXPIRES = new GregorianCalendar(9999, 11, 31).getTime();

    /**
     * Key of the cipher that encrypts passwords.
     */
    public static final String PASSWORD_KEY = "0123456789012345678901234567890";
}
