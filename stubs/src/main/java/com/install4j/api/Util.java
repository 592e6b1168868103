// Stand-in for the install4j API (the installer builder that hosts 002_part; not served by any
// registry): only what the scripts call.
package com.install4j.api;

public class Util {

    /**
     * Shows a message to the user; this stand-in has no installer window, so it prints it.
     */
    public static void showMessage(String message) {
        System.out.println(message);
    }
}
