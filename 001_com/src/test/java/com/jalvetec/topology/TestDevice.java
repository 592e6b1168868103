/*
 * Implements ISnmpDevice with a fixed port and community and with mutable name, address and
 * status. It is built from plain ints so that tests, and the database-backed factory in
 * TopologyManagerTest, can make a device in one call.
 */
package com.jalvetec.topology;

import com.jalvetec.util.ID;

/** An SNMP device as a caller of the library would write it. */
public class TestDevice implements ISnmpDevice {

    private final ID id;
    private final ID parentID;
    private String name;
    private String ipAddress;
    /**
     * Starts as STATUS_NA. TopologyManagerTest expects STATUS_TIMEOUT here after a poll that gets
     * no answer.
     */
    private int status = WsAbstractHttpTopologyManager.STATUS_NA;

    public TestDevice(int id, int parentID, String name, String ipAddress) {
        // The boxed int inside an ID is what lookups such as getTopololgyObject(new
        // ID(Integer.valueOf(2))) match.
        this.id = new ID(Integer.valueOf(id));
        this.parentID = new ID(Integer.valueOf(parentID));
        this.name = name;
        this.ipAddress = ipAddress;
    }

    public ID getID() {
        return id;
    }

    public ID getParentID() {
        return parentID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public int getSnmpPort() {
        // Every device uses 161, so a lookup with port 162 finds none.
        return 161;
    }

    public String getGetCommunity() {
        return "public";
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
