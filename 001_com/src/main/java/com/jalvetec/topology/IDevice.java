package com.jalvetec.topology;

/**
 * A topology object with an IP address.
 */
public interface IDevice extends ITopologyObject {

    /**
     * The address of the device, besides the fields every topology object has.
     */
    String getIpAddress();
}
