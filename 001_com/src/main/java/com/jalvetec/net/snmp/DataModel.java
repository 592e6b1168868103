package com.jalvetec.net.snmp;

import java.util.Vector;

/**
 * Receives the answers to the SNMP requests that it queued in the data server; the variable
 * bindings are com.adventnet.snmp.snmp2.SnmpVarBind.
 */
public interface DataModel {

    /**
     * ErrorNumber is the response's error status, and varBinds still carry the bindings that came
     * back.
     */
    void onSNMPError(String IP, int ErrorNumber, int requestID, Vector varBinds);

    /**
     * Also called when the request could not be sent at all.
     */
    void onSNMPTimeout(String IP, int requestID);

    void onTrap(Vector varBinds, String community, String ip);

    void onUpdateScalar(String IP, Vector varBinds, int requestID);

    void onUpdateTable(String IP, Vector varBinds, int requestID);
}
