/*
 * Keeps one shared AppConfig and replaces it with a freshly read one whenever the file's
 * modification time differs from the time seen when the current instance was made.
 */
package com.jalvetec.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Logger;

/**
 * The application's properties file, read again when it has changed since it was last read.
 */
public class AppConfig extends AbstractAppConfig {

    private static AppConfig instance = null;
    private final File file = new File(System.getProperty(APP_CONF_FILE_KEY, DEFAULT_APP_CONF_FILE));
    /**
     * Taken at field initialisation, before the constructor reads the file; File.lastModified
     * gives 0 for a missing file.
     */
    private final long lastModified = file.lastModified();

    private AppConfig() {
        try {
            InputStream in = new FileInputStream(file);
            try {
                properties.load(in);
            } finally {
                in.close();
            }
        } catch (IOException ex) {
            // A missing or unreadable file leaves the properties empty, so every getter returns
            // its default.
            Logger.getLogger("config").info("No settings read from " + file + ": " + ex.getMessage());
        }
    }

    public static synchronized AppConfig getInstance() {
        if (instance == null || instance.file.lastModified() != instance.lastModified) {
            instance = new AppConfig();
        }
        return instance;
    }
}
