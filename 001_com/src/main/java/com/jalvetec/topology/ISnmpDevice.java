package com.jalvetec.topology;

/**
 * A device whose status is polled over SNMP.
 */
public interface ISnmpDevice extends IDevice {

    /**
     * The port and get community used when the status is polled.
     */
    int getSnmpPort();

    String getGetCommunity();

    int getStatus();

    void setStatus(int status);
}
