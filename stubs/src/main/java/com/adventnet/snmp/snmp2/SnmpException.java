// Stand-in for the AdventNet SNMP API (not served by any registry): a plain exception class.
package com.adventnet.snmp.snmp2;

public class SnmpException extends Exception {

    public SnmpException(String message) {
        super(message);
    }
}
