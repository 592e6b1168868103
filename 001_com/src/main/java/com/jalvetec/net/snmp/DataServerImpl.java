/*
 * Sends asynchronous SNMP GET requests over one UDP session and reports each agent's answer to a
 * DataModel. The constructor starts listening, so addScalar can be called once construction
 * succeeds. For each agent, addScalar sends a copy of one PDU that holds all the OIDs. Each answer
 * is turned into SnmpVarBind values through value() and passed to the model as an update, an error
 * or a timeout.
 */
package com.jalvetec.net.snmp;

import com.adventnet.snmp.snmp2.SnmpException;
import com.adventnet.snmp.snmp2.SnmpVarBind;

import java.io.IOException;
import java.util.Vector;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.event.ResponseListener;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.Counter64;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.SMIConstants;
import org.snmp4j.smi.UnsignedInteger32;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * Sends SNMP requests to the agents (port 161) and calls the data model back with each answer.
 */
public class DataServerImpl {

    private final Snmp snmp;
    private final int retries;
    private final int timeout;

    /**
     * @param retries times a request is sent again before it times out
     * @param timeout milliseconds to wait for each answer
     */
    public DataServerImpl(int retries, int timeout, int numOfPackets, int numOfSetPackets) throws SnmpException {
        this.retries = retries;
        this.timeout = timeout;
        try {
            // The socket has to listen before a send, or the answers to asynchronous requests
            // would never reach their listeners.
            snmp = new Snmp(new DefaultUdpTransportMapping());
            snmp.listen();
        } catch (IOException ex) {
            // IOException is wrapped in SnmpException, so callers handle a single exception type.
            throw new SnmpException(ex.getMessage());
        }
    }

    /**
     * Asks each agent for the values of the OIDs.
     *
     * @param version 0 for SNMPv1, 1 for SNMPv2c
     */
    public void addScalar(final DataModel model, String[] ips, String[] communities, String[] oids,
            final int requestID, int version) {
        // One PDU is built for every agent. It lists the OIDs with no values, as a GET request
        // expects.
        PDU pdu = new PDU();
        for (String oid : oids) {
            pdu.add(new VariableBinding(new OID(oid)));
        }
        for (int i = 0; i < ips.length; i++) {
            final String ip = ips[i];
            // Agents are always reached over UDP port 161. The community at the same index as the
            // IP is used, so communities must be at least as long as ips.
            CommunityTarget<Address> target = new CommunityTarget<Address>(GenericAddress.parse("udp:" + ip + "/161"),
                    new OctetString(communities[i]));
            target.setRetries(retries);
            target.setTimeout(timeout);
            // Only 0 selects SNMPv1. Any other value, not just 1, selects SNMPv2c.
            target.setVersion(version == 0 ? SnmpConstants.version1 : SnmpConstants.version2c);
            ResponseListener listener = new ResponseListener() {
                public <A extends Address> void onResponse(ResponseEvent<A> event) {
                    ((Snmp) event.getSource()).cancel(event.getRequest(), this);
                    PDU response = event.getResponse();
                    // A null response means that all retries ran out without an answer.
                    if (response == null) {
                        model.onSNMPTimeout(ip, requestID);
                        return;
                    }
                    // The bindings are built before the error status is checked, so both
                    // onSNMPError and onUpdateScalar receive them.
                    Vector<SnmpVarBind> varBinds = new Vector<SnmpVarBind>();
                    for (VariableBinding vb : response.getVariableBindings()) {
                        varBinds.add(new SnmpVarBind(vb.getOid().toDottedString(), value(vb.getVariable())));
                    }
                    if (response.getErrorStatus() != PDU.noError) {
                        model.onSNMPError(ip, response.getErrorStatus(), requestID, varBinds);
                    } else {
                        model.onUpdateScalar(ip, varBinds, requestID);
                    }
                }
            };
            try {
                // Each target gets its own copy of the PDU, so the sends do not share one request
                // object.
                snmp.send(new PDU(pdu), target, null, listener);
            } catch (IOException ex) {
                // A failed send is reported to the model as a timeout for that agent only. The
                // remaining agents are still tried.
                model.onSNMPTimeout(ip, requestID);
            }
        }
    }

    /**
     * @return the value as a Java object: a Long for numbers, a String for the rest, null where
     *         the agent had none
     */
    private static Object value(Variable variable) {
        // Exception values such as noSuchObject or noSuchInstance, and NULL values, become null.
        if (variable.isException() || variable.getSyntax() == SMIConstants.SYNTAX_NULL) {
            return null;
        }
        // The subclasses of UnsignedInteger32, such as Counter32 and Gauge32, also match, so every
        // numeric syntax comes back as a Long.
        if (variable instanceof Integer32 || variable instanceof UnsignedInteger32 || variable instanceof Counter64) {
            return variable.toLong();
        }
        return variable.toString();
    }
}
