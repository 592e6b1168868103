// Stand-in for the AdventNet SNMP API (not served by any registry): a plain exception class.
package com.adventnet.snmp.mibs;

public class MibException extends Exception {
}
