// Stand-in for the AdventNet SNMP API (not served by any registry): a plain value class, an OID
// with its value; the SNMP traffic itself goes through SNMP4J.
package com.adventnet.snmp.snmp2;

public class SnmpVarBind {

    private final String objectID;
    private final SnmpVar variable;

    /**
     * @param objectID the dotted OID
     * @param value the value as a Java object, null where the agent had none
     */
    public SnmpVarBind(String objectID, Object value) {
        this.objectID = objectID;
        this.variable = new SnmpVar(value);
    }

    public String getObjectID() {
        return objectID;
    }

    public SnmpVar getVariable() {
        return variable;
    }
}
