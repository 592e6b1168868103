/*
 * Static helpers: the names of the system settings, a bean property copier built on java.beans
 * introspection, and a sleep that does not throw when interrupted.
 */
package com.jalvetec.util;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.Vector;

public class WsUtils {

    /**
     * @return the names of the system settings that the library reads from the application's
     *         properties file
     */
    public static Vector<String> getSysConfigParams() {
        // A new Vector is built on each call, so a caller may change it freely.
        Vector<String> keys = new Vector<String>();
        keys.add("statusSnmpRetries");
        keys.add("statusSnmpTimeout");
        keys.add("statusSnmpNumOfPackets");
        keys.add("statusSnmpNumOfSetPackets");
        keys.add("networkHealthCheckInterval");
        return keys;
    }

    /**
     * Copies every property that from can read and to can write.
     */
    public static void copy(Object from, Object to) throws Exception {
        for (PropertyDescriptor source : Introspector.getBeanInfo(from.getClass()).getPropertyDescriptors()) {
            // Properties the source cannot read are skipped; a value is copied only when the
            // target has a writable property of the same name, and the getter's result goes
            // straight to the setter.
            if (source.getReadMethod() == null) {
                continue;
            }
            for (PropertyDescriptor target : Introspector.getBeanInfo(to.getClass()).getPropertyDescriptors()) {
                if (target.getName().equals(source.getName()) && target.getWriteMethod() != null) {
                    target.getWriteMethod().invoke(to, source.getReadMethod().invoke(from));
                }
            }
        }
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ex) {
            // The interrupt flag is set again so callers can still see the interruption; the sleep
            // just ends early.
            Thread.currentThread().interrupt();
        }
    }
}
