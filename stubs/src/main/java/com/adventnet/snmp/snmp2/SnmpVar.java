// Stand-in for the AdventNet SNMP API (not served by any registry): a plain value class holding
// the value of a variable binding.
package com.adventnet.snmp.snmp2;

public class SnmpVar {

    private final Object varObject;

    public SnmpVar(Object varObject) {
        this.varObject = varObject;
    }

    public Object getVarObject() {
        return varObject;
    }
}
