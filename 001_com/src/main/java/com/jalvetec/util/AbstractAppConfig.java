/*
 * Typed reads over a Properties object that subclasses fill; each getter returns its default only
 * when the key is absent.
 */
package com.jalvetec.util;

import java.util.Properties;

/**
 * Settings read from the application's properties file, which the system property
 * APP_CONF_FILE_KEY names.
 */
public abstract class AbstractAppConfig {

    public static final String APP_CONF_FILE_KEY = "com.jalvetec.appConfFile";
    public static final String DEFAULT_APP_CONF_FILE = "app.properties";

    protected Properties properties = new Properties();

    public String getString(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        String value = properties.getProperty(key);
        // The value is trimmed before parsing, so " 30 " gives 30, but a value that is not a
        // number throws NumberFormatException instead of falling back to the default.
        return value == null ? defaultValue : Integer.parseInt(value.trim());
    }

    public long getLong(String key, long defaultValue) {
        String value = properties.getProperty(key);
        return value == null ? defaultValue : Long.parseLong(value.trim());
    }
}
