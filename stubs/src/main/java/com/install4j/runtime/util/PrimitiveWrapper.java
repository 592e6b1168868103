// Stand-in for the install4j runtime (the installer builder that hosts 002_part; not served by
// any registry): boxes a script's primitive result.
package com.install4j.runtime.util;

public class PrimitiveWrapper {

    public static Object wrap(boolean value) {
        return Boolean.valueOf(value);
    }
}
