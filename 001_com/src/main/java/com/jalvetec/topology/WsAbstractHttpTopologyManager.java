/*
 * Keeps a topology of devices, answers HTTP requests against it and polls SNMP devices for their
 * health status. onHttpRequest answers a GET with the whole topology, an existence check or one
 * object. For add, update and remove it first sends an empty acknowledgement, then applies the
 * change and queues an event for the requesting app's other sessions. init builds the SNMP data
 * server and loads status OIDs from healthcheck.properties into statusOIDList; when polling for
 * all devices is enabled, it also starts a daemon thread that calls networkHealthCheck repeatedly.
 * SNMP replies come back through the callbacks, which either build an OID-to-value map for the
 * abstract statusRequestEnded or mark the device as timed out.
 */
package com.jalvetec.topology;

import com.adventnet.snmp.snmp2.SnmpException;
import com.adventnet.snmp.snmp2.SnmpVarBind;
import com.jalvetec.net.http.mail.WsMessagesManagerImpl;
import com.jalvetec.net.http.server.WsHttpServerUpdateable;
import com.jalvetec.net.http.server.WsRequeststHandler;
import com.jalvetec.net.snmp.DataModel;
import com.jalvetec.net.snmp.DataServerImpl;
import com.jalvetec.util.AppConfig;
import com.jalvetec.util.ErrorMessage;
import com.jalvetec.util.ID;
import com.jalvetec.util.OpCode;
import com.jalvetec.util.WsUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Subclasses supply statusRequestEnded, which decides what a poll result means for a device.
 */
public abstract class WsAbstractHttpTopologyManager extends WsDatabaseTopologyManager implements WsHttpServerUpdateable,
	ActionListener, DataModel {

    /**
     * Keys for map object
     */
    public static enum Keys {
	/**
	 * Device ID
	 */
	ID,
	/**
	 * Device Name
	 */
	Name,
	/**
	 * Device IP Address
	 */
	IpAddress
    };

    /**
     * HTTP Server App Id
     */
    public static final ID APP_ID = new ID(new Integer(1199752369));

    /**
     * Status polling timeout Flag
     */
    public static final int STATUS_TIMEOUT = 19;
    /**
     * Status normal Flag
     */
    public static final int STATUS_NORMAL = 0;
    /**
     * Status minor Flag
     */
    public static final int STATUS_MINOR = STATUS_NORMAL + 1;
    /**
     * Status major Flag
     */
    public static final int STATUS_MAJOR = STATUS_MINOR + 1;
    /**
     * Status critical Flag
     */
    public static final int STATUS_CRITICAL = STATUS_MAJOR + 1;
    /**
     * Status N/A Flag
     */
    public static final int STATUS_NA = -1;

    /*
     * HTTP Server Event OPCODEs
     */
    public static final OpCode OPCODE_ADD_ELEMENT = new OpCode("Add Element");
    public static final OpCode OPCODE_REMOVE_ELEMENT = new OpCode("Remove Element");
    public static final OpCode OPCODE_UPDATE_ELEMENT = new OpCode("Update Element");
    public static final OpCode OPCODE_GET_ELEMENT = new OpCode("Get Element");
    /**
     * Built once in init with the retry, timeout and packet settings read from AppConfig; every
     * status request goes through it with this manager as the callback target.
     */
    protected DataServerImpl dataServer;
    /**
     * Default pause passed to WsUtils.sleep between polling rounds when networkHealthCheckInterval
     * is not configured.
     */
    private static final int DEF_STATUS_POLLING_INTERVAL = 10000;
    /**
     * Stays null unless init is told to poll all devices; addStatusOID checks for null before
     * touching it.
     */
    protected Thread healthCheckTimer = null;
    /**
     * OIDs requested from every device in each poll, one per trimmed line of
     * healthcheck.properties, copied into an array at the start of each round.
     */
    protected Vector<String> statusOIDList = new Vector<String>();
    /**
     * Next SNMP request id, starting at 1; it is read and incremented only inside the synchronized
     * polling methods.
     */
    protected int requestIdCounter = 1;

    /**
     * Creates new topology manager
     * 
     * @param factory
     *            Object creator factoy
     * @throws SQLException
     *             Contacting database problem
     */
    public WsAbstractHttpTopologyManager(WsTopologyObjectFactory factory, String driver, String url, String username, String password, boolean isStatusOIDForAllDevice) throws SQLException {
	super(factory, driver, url, username, password);
	init(isStatusOIDForAllDevice);
    }

    public WsAbstractHttpTopologyManager(WsTopologyObjectFactory factory, String driver, String url, String username, String password) throws SQLException {
	super(factory, driver, url, username, password);
	// This constructor and the next enable polling for all devices.
	init(true);
    }

    public WsAbstractHttpTopologyManager(WsTopologyObjectFactory factory, String driver, String url) throws SQLException {
	super(factory, driver, url);
	init(true);
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void onHttpRequest(WsRequeststHandler handler, String requestID, ID sessionID, ID sourceAppID, OpCode opcode, Object data) throws Exception {
	Object returnValue = null;
	// A GET with no data returns the live topology vector from getTopology.
	if (data == null && opcode.equals(OPCODE_GET_ELEMENT)) {
	    returnValue = getTopology();
	    handler.requestHandled(this, requestID, sessionID, sourceAppID, opcode, returnValue);
	    return;
	}

	// A GET with a map is answered here; a map with neither IpAddress nor Name answers null.
	if (opcode.equals(OPCODE_GET_ELEMENT) && data instanceof Map) {
	    Map params = (Map) data;
	    if (params.containsKey(Keys.IpAddress)) {
		// Answers true if any IDevice in the topology has exactly this IP string; an IpAddress key
		// wins over a Name key.
		returnValue = isDeviceExists(params.get(Keys.IpAddress).toString());
	    } else if (params.containsKey(Keys.Name)) {
		returnValue = isTopologyObjectExists(params.get(Keys.Name).toString());
	    }
	    handler.requestHandled(this, requestID, sessionID, sourceAppID, opcode, returnValue);
	    return;
	}

	// Any other non-null GET payload is cast to ITopologyObject and answered with the stored
	// object that has the same ID, or null.
	if (data != null && opcode.equals(OPCODE_GET_ELEMENT)) {
	    returnValue = getTopololgyObject(((ITopologyObject) data).getID());
	    handler.requestHandled(this, requestID, sessionID, sourceAppID, opcode, returnValue);
	    return;
	}


	// send acknowledgement
	handler.requestHandled(this, requestID, sessionID, sourceAppID, opcode, null);

	// Modifying opcodes were already acknowledged with null, so the requester never sees the
	// result; a null payload stops here.
	if (data == null) {
	    return;
	}

	if (data instanceof ITopologyObject) {
	    if (opcode.equals(OPCODE_ADD_ELEMENT)) {
		returnValue = addTopologyObject((ITopologyObject) data);
		// The event carries the operation's return value rather than the object, and goes to the
		// requesting app, skipping the session that caused it.
		if (!(returnValue instanceof ErrorMessage)) {
		    fireEvent(sourceAppID, getAppID(), opcode, sessionID, returnValue);
		}
		return;
	    }
	    if (opcode.equals(OPCODE_UPDATE_ELEMENT)) {
		returnValue = updateTopologyObject((ITopologyObject) data);
		if (!(returnValue instanceof ErrorMessage)) {
		    fireEvent(sourceAppID, getAppID(), opcode, sessionID, returnValue);
		}
		return;
	    }
	    if (opcode.equals(OPCODE_REMOVE_ELEMENT)) {
		returnValue = removeTopologyObject((ITopologyObject) data);
		if (!(returnValue instanceof ErrorMessage)) {
		    fireEvent(sourceAppID, getAppID(), opcode, sessionID, returnValue);
		}
		return;

	    }

	} else if (data instanceof List) {
	    if (opcode.equals(OPCODE_REMOVE_ELEMENT)) {
		// Removal by list expects ID elements; IDs that are not in the topology are skipped, and
		// each failed removal is printed so the rest of the list still runs.
		List idList = (List) data;
		for (int i = 0; i < idList.size(); i++) {
		    ID deviceId = (ID) idList.get(i);
		    ITopologyObject topologyObject = getTopololgyObject(deviceId);
		    if (topologyObject == null) {
			continue;
		    }
		    try {
			returnValue = removeTopologyObject(topologyObject);
			if (!(returnValue instanceof ErrorMessage)) {
			    fireEvent(sourceAppID, getAppID(), opcode, sessionID, returnValue);
			}
		    } catch (Exception e) {
			e.printStackTrace();
		    }
		}
		return;
	    }

	    // update list
	    if (opcode.equals(OPCODE_UPDATE_ELEMENT)) {
		// Update by list expects ITopologyObject elements and skips null entries; any other opcode
		// with a list only gets the acknowledgement.
		List topoObjects = (List) data;
		for (int i = 0; i < topoObjects.size(); i++) {
		    ITopologyObject topologyObject = (ITopologyObject) topoObjects.get(i);
		    if (topologyObject == null) {
			continue;
		    }
		    try {
			returnValue = updateTopologyObject(topologyObject);
			if (!(returnValue instanceof ErrorMessage)) {
			    fireEvent(sourceAppID, getAppID(), opcode, sessionID, returnValue);
			}
		    } catch (Exception e) {
			e.printStackTrace();
		    }
		}
		return;
	    }
	}

    }

    /**
     * Checks and returns if given IP address specified belongs to a valid device inside topology
     * 
     * @param ipAddress
     *            IP Address
     * @return true or false
     */
    private Object isDeviceExists(String ipAddress) {
	for (Iterator<ITopologyObject> iter = topology.iterator(); iter.hasNext();) {
	    ITopologyObject topologyObject = iter.next();
	    if (topologyObject instanceof IDevice) {
		IDevice device = (IDevice) topologyObject;
		if (device.getIpAddress().equals(ipAddress)) {
		    return true;
		}
	    }
	}
	return false;
    }

    /**
     * {@inheritDoc}
     */
    public ID getAppID() {
	return APP_ID;
    }

    /**
     * Queues the event for every session of the target except the session that caused it.
     */
    protected void fireEvent(ID targetID, ID sourceID, OpCode opcode, ID sessionID, Object data) {
	Vector<ID> exceptList = new Vector<ID>();
	// With a null session nothing is excluded, so every session of the target gets the message.
	if (sessionID != null) {
	    exceptList.add(sessionID);
	}
	WsMessagesManagerImpl.getInstance().addMessage(targetID, sourceID, opcode, data, exceptList);
    }

    public void actionPerformed(ActionEvent e) {
	// Any ActionEvent triggers one full polling round on the calling thread; the event itself is
	// ignored.
	networkHealthCheck();
    }

    protected synchronized void networkHealthCheck() {
	Vector polledDevices = new Vector();
	// Snapshot of the OIDs; if the list is empty, each request carries no OIDs.
	String[] oids = new String[statusOIDList.size()];
	for (int i = 0; i < oids.length; i++) {
	    oids[i] = statusOIDList.get(i);
	}

	// SNMP devices are collected first, and requests are then sent from that separate list.
	for (int i = 0; i < topology.size(); i++) {
	    Object o = topology.get(i);
	    if (o instanceof ISnmpDevice) {
		polledDevices.add(o);
	    }
	}

	for (int i = 0; i < polledDevices.size(); i++) {
	    ISnmpDevice snmpDevice = (ISnmpDevice) polledDevices.get(i);

	    // Each request takes the next counter value; the counter is never reset.
	    dataServer.addScalar(this, new String[]{snmpDevice.getIpAddress()}, new String[]{snmpDevice.getGetCommunity()}, oids,
		    requestIdCounter++, 0);
	}


    }

    public synchronized void networkHealthCheck(ISnmpDevice snmpDevice) {
	String[] oids = new String[statusOIDList.size()];
	for (int i = 0; i < oids.length; i++) {
	    oids[i] = statusOIDList.get(i);
	}

	// Same request as one device's share of a full round, and it uses the same counter.
	dataServer.addScalar(this, new String[]{snmpDevice.getIpAddress()}, new String[]{snmpDevice.getGetCommunity()}, oids,
		requestIdCounter++, 0);
    }

    public void onSNMPError(String IP, int ErrorNumber, int requestID, Vector varBinds) {
	// An SNMP error is passed on as an empty value map; getDevice yields null if the IP is not in
	// the topology.
	statusRequestEnded((ISnmpDevice) getDevice(IP), new HashMap());
    }

    public void onSNMPTimeout(String IP, int requestID) {
	ISnmpDevice device = (ISnmpDevice) getDevice(IP);
	if (device == null) {
	    return;
	}
	// The status is written only when it changes into the timeout state, so repeated timeouts
	// cause one update call, not one per timeout.
	if (device.getStatus() != STATUS_TIMEOUT) {
	    // update status
	    device.setStatus(STATUS_TIMEOUT);
	    updateTopologyObject(device);
	}
    }

    public void onTrap(Vector varBinds, String community, String ip) {
    }

    public void onUpdateScalar(String IP, Vector varBinds, int requestID) {
	Iterator iter = varBinds.iterator();
	Map values = new HashMap();
	while (iter.hasNext()) {
	    SnmpVarBind varBind = (SnmpVarBind) iter.next();
	    // Keys are OID strings and values are the raw variable objects.
	    values.put(varBind.getObjectID().toString(), varBind.getVariable().getVarObject());
	}

	// If any varbind carries a null value, the whole reply is dropped and statusRequestEnded is
	// not called for it.
	if (!values.containsValue(null)) {
	    statusRequestEnded((ISnmpDevice) getDevice(IP), values);
	}

    }

    public void onUpdateTable(String IP, Vector varBinds, int requestID) {
    }

    protected void init(boolean isStatusOIDForAllDevice) {
	try {
	    // With nothing configured this means 1 retry, a timeout of 5000 and 100 packets for each
	    // of the two packet settings.
	    dataServer = new DataServerImpl(AppConfig.getInstance().getInt("statusSnmpRetries", 1), AppConfig.getInstance().getInt(
		    "statusSnmpTimeout", 5000), AppConfig.getInstance().getInt("statusSnmpNumOfPackets", 100), AppConfig.getInstance()
		    .getInt("statusSnmpNumOfSetPackets", 100));
	} catch (SnmpException ex) {
	    // On failure the message is only printed, and dataServer stays null.
	    System.out.println(ex.getMessage());
	}

	// The resource name is resolved relative to this class's package; a blank line adds an empty
	// OID after trimming.
	BufferedReader reader = new BufferedReader(new InputStreamReader(WsAbstractHttpTopologyManager.class
		.getResourceAsStream("healthcheck.properties")));

	String line = null;
	try {
	    while ((line = reader.readLine()) != null) {
		statusOIDList.add(line.trim());
	    }
	} catch (IOException ex) {
	    System.out.println(ex.getMessage());
	}
	// Without this flag no thread is created, and polling happens only through explicit calls.
	if (isStatusOIDForAllDevice) {
	    healthCheckTimer = new Thread("NetworkHealthCheckThread") { //$NON-NLS-1$
		@Override
		public void run() {
		    for (;;) {
			try {
			    // Any Throwable from a round is logged to KeepAliveLogger, so the loop keeps
			    // running.
			    networkHealthCheck();
			} catch (Throwable e) {
			    Logger logger = Logger.getLogger("KeepAliveLogger"); //$NON-NLS-1$
			    if (logger.isLoggable(Level.WARNING)) {
				logger.warning("Error occured while network health check"); //$NON-NLS-1$
				logger.log(Level.WARNING, e.getMessage(), e);
			    }
			} finally {
			    // The pause is looked up on every round and runs in finally, so even a failed
			    // round waits before the next one.
			    WsUtils.sleep(AppConfig.getInstance().getLong("networkHealthCheckInterval", DEF_STATUS_POLLING_INTERVAL)); //$NON-NLS-1$
			}
		    }
		}
	    };
	    // Marked as a daemon so the endless loop does not keep the JVM alive.
	    healthCheckTimer.setDaemon(true);
	    healthCheckTimer.start();
	}
    }

    /**
     * Receives the OID-to-value map of a complete reply, or an empty map after an SNMP error;
     * snmpDevice may be null when the IP is unknown.
     */
    protected abstract void statusRequestEnded(ISnmpDevice snmpDevice, Map<?, ?> values);


    public void addStatusOID(String statusOID) {
	statusOIDList.add(statusOID);
	// The thread is only started when the list goes from empty to one OID, and only if polling
	// for all devices is enabled and it has not been started yet.
	if (statusOIDList.size() == 1 && healthCheckTimer != null && healthCheckTimer.getState() == Thread.State.NEW) {
	    healthCheckTimer.start();
	}

    }

    public void removeStatusOID(String statusOID) {
	// Removes only the first equal entry; the next round picks up the change because OIDs are
	// copied on every round.
	statusOIDList.remove(statusOID);
    }

    private boolean isTopologyObjectExists(String name) {
	for (Iterator<ITopologyObject> iter = topology.iterator(); iter.hasNext();) {
	    ITopologyObject topologyObject = iter.next();
	    // The name must match exactly, and the first match ends the search.
	    if (topologyObject.getName().equals(name)) {
		return true;
	    }
	}
	return false;
    }
}
