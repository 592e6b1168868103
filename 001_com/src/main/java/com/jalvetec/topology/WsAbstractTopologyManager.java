package com.jalvetec.topology;

import com.jalvetec.util.ID;
import com.jalvetec.util.WsUtils;

import java.util.Iterator;
import java.util.Vector;

public abstract class WsAbstractTopologyManager {

    /**
     * Flat list of every object; parent links are held as IDs on the children, not by nesting.
     */
    protected Vector<ITopologyObject> topology = new Vector<ITopologyObject>();
    private Vector<ITopologyListener> topoListeners = new Vector<ITopologyListener>();

    /**
     * Returns the topology object with specified ID
     * 
     * @param objectID
     *            Object ID
     * @return null if the object not found
     */
    public ITopologyObject getTopololgyObject(ID objectID) {
	// Linear scan by ID. The first match wins, and a null objectID throws.
	for (int i = 0; i < topology.size(); i++) {
	    ITopologyObject topoObject = topology.get(i);
	    if (objectID.equals(topoObject.getID())) {
		return topoObject;
	    }
	}
	return null;
    }

    /**
     * Returns the IDevice object with specified ip address
     * 
     * @param ipAddress
     *            Ip address
     * @return null if the device not found
     */
    public IDevice getDevice(String ipAddress) {
	for (int i = 0; i < topology.size(); i++) {
	    ITopologyObject topoObject = topology.get(i);
	    if (topoObject instanceof IDevice) {
		IDevice device = (IDevice) topoObject;
		// Addresses are compared as exact strings, so a device with a null address throws here.
		if (device.getIpAddress().equals(ipAddress)) {
		    return device;
		}
	    }
	}
	return null;
    }

    /**
     * Returns the ISnmpDevice object with specified ip address
     * 
     * @param ipAddress
     *            Ip address
     * @return null if the device not found
     */
    public ISnmpDevice getSnmpDevice(String ipAddress, int port) {
	for (int i = 0; i < topology.size(); i++) {
	    ITopologyObject topoObject = topology.get(i);
	    if (topoObject instanceof ISnmpDevice) {
		ISnmpDevice device = (ISnmpDevice) topoObject;
		// Both address and SNMP port must match, so one address can hold several SNMP agents.
		if (device.getIpAddress().equals(ipAddress) && device.getSnmpPort() == port) {
		    return device;
		}
	    }
	}
	return null;
    }


    /**
     * Adds topology object to the topology
     * 
     * @param topoObject
     *            topology object
     * @return true if added successfully, false otherwise
     */
    public boolean addTopologyObject(ITopologyObject topoObject) {
	// Objects are unique by ID; an object whose ID is already present is rejected rather than
	// replaced.
	if (getTopololgyObject(topoObject.getID()) == null) {
	    topology.add(topoObject);
	    fireTopologyObjectAdded(topoObject);
	    return true;
	}
	return false;
    }

    /**
     * Removes a topology object together with all its children from the topology
     * 
     * @param topoObject
     *            topology object
     * @return true if removed successfully, false otherwise
     */
    public boolean removeTopologyObject(ITopologyObject topoObject) {
	int idx = indexOf(topoObject);
	if (idx > -1) {
	    fireTopologyObjectRemoved(topology.remove(idx));
	}
	// Only direct children whose parent ID equals the removed ID are dropped, not grandchildren.
	// Children are removed even when the object itself was absent, and an object with a null
	// parent ID throws.
	for (Iterator<ITopologyObject> iter = topology.iterator(); iter.hasNext();) {
	    ITopologyObject object = iter.next();
	    if (object.getParentID().equals(topoObject.getID())) {
		iter.remove();
		fireTopologyObjectRemoved(object);
	    }
	}
	return idx > -1;
    }

    /**
     * Returns the index of topology object
     * 
     * @param topoObject
     *            topology object
     * @return -1 if topology object doesnot exist
     */
    protected int indexOf(ITopologyObject topoObject) {
	for (int i = 0; i < topology.size(); i++) {
	    if (topology.get(i).getID().equals(topoObject.getID())) {
		return i;
	    }
	}
	return -1;
    }

    /**
     * Updates topology object properties in the topology
     * 
     * @param topoObject
     *            topology object
     * @return true if updated successfully, false otherwise
     */
    public boolean updateTopologyObject(ITopologyObject topoObject) {
	// The object is found twice, once here and once in the loop below. A failed property copy is
	// printed and reported as false.
	if (getTopololgyObject(topoObject.getID()) != null) {
	    for (int i = 0; i < topology.size(); i++) {
		ITopologyObject o = topology.get(i);
		if (o.getID().equals(topoObject.getID())) {
		    // copy all properties from topoObject to o
		    try {
			// Properties are copied into the stored instance rather than replacing it, so existing
			// references see the new values.
			WsUtils.copy(topoObject, o);
			fireTopologyObjectUpdated(o);
			return true;
		    } catch (Exception e) {
			e.printStackTrace();
		    }
		    break;
		}
	    }
	}
	return false;
    }

    public Vector<ITopologyObject> getTopology() {
	// The live vector is returned, so callers can change the topology without going through add or
	// remove.
	return topology;
    }

    public Vector<ISnmpDevice> getSnmpDeviceList() {
	Vector<ISnmpDevice> v = new Vector<ISnmpDevice>();

	for (Iterator<ITopologyObject> iter = topology.iterator(); iter.hasNext();) {
	    Object topoObject = iter.next();
	    if (topoObject instanceof ISnmpDevice) {
		v.add((ISnmpDevice) topoObject);
	    }
	}
	return v;
    }

    /**
     * Adds a topology listener object in which the interested objects can be notified when the topology changes
     * 
     * @param listener
     *            listener object
     */
    public void addTopologyListener(ITopologyListener listener) {
	// A listener is added only once, even if registered repeatedly.
	if (!topoListeners.contains(listener)) {
	    topoListeners.add(listener);
	}
    }

    /**
     * Removes a topology listener object from the topology objects list
     * 
     * @param listener
     *            listener object
     */
    public void removeTopologyListener(ITopologyListener listener) {
	topoListeners.remove(listener);
    }

    /**
     * Fires object added event for all topology listeners
     * 
     * @param topoObject
     *            topoogy object that added
     */
    protected void fireTopologyObjectAdded(ITopologyObject topoObject) {
	// Listeners are called in registration order on the caller's thread, and an exception from one
	// stops the remaining listeners.
	for (int i = 0; i < topoListeners.size(); i++) {
	    topoListeners.get(i).topologyObjectAdded(topoObject);
	}
    }

    /**
     * Fires object updated event for all topology listeners
     * 
     * @param topoObject
     *            topoogy object that updated
     */
    protected void fireTopologyObjectUpdated(ITopologyObject topoObject) {
	for (int i = 0; i < topoListeners.size(); i++) {
	    topoListeners.get(i).topologyObjectUpdated(topoObject);
	}
    }

    /**
     * Fires object removed event for all topology listeners
     * 
     * @param topoObject
     *            topoogy object that removed
     */
    protected void fireTopologyObjectRemoved(ITopologyObject topoObject) {
	for (int i = 0; i < topoListeners.size(); i++) {
	    topoListeners.get(i).topologyObjectRemoved(topoObject);
	}
    }
}
