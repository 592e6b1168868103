package com.jalvetec.security;

import com.jalvetec.util.AbstractAppConfig;
import com.jalvetec.util.WsPasswordEncrypterDecrypter;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Properties;

/**
 * The MariaDB database `security` that the README's test command starts, emptied for each test
 * class; each test class runs in a JVM of its own.
 */
public class SecurityDatabase {

    static final String URL = "jdbc:mysql://localhost:3306/security";

    static Connection connect() throws Exception {
        return DriverManager.getConnection(URL, "security", "security");
    }

    /**
     * Passwords reach the manager already encrypted with SecurityGlobals.PASSWORD_KEY, both for
     * logins and for stored users.
     */
    static String encrypt(String password) throws Exception {
        return new WsPasswordEncrypterDecrypter(SecurityGlobals.PASSWORD_KEY).encryptPassword(password);
    }

    /**
     * Empties the database and points the application at a properties file.
     *
     * @param configured whether the file holds the security database settings, as first-time
     *            mode leaves them; otherwise there is no file
     */
    static File start(boolean configured) throws Exception {
        try (Connection connection = connect(); Statement s = connection.createStatement()) {
            // Dropping the tables leaves no user, profile or audit row from an earlier test class.
            s.executeUpdate("DROP TABLE IF EXISTS users, profiles, profile_opcodes, audit");
        }
        File conf = File.createTempFile("security", ".properties");
        // createTempFile makes the file; deleting it keeps only a unique unused path, so without
        // configuration no file is at that path.
        conf.delete();
        // Tests call this before WsSecurityManagerImpl.getInstance(), so the manager reads this
        // path.
        System.setProperty(AbstractAppConfig.APP_CONF_FILE_KEY, conf.getPath());
        if (configured) {
            Properties properties = new Properties();
            properties.setProperty("securityDatabaseUrl", URL);
            properties.setProperty("securityDatabaseUsername", "security");
            // The password is stored in the form encrypt gives, under the same key as logins.
            properties.setProperty("securityDatabasePassword", encrypt("security"));
            try (FileOutputStream out = new FileOutputStream(conf)) {
                properties.store(out, null);
            }
        }
        return conf;
    }
}
