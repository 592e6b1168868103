/*
 * Drives a topology manager subclass over a test_devices table. Each test builds a fresh Manager
 * whose factory turns the rows into TestDevice objects, and a listener records added, updated and
 * removed events by name. Tests cover lookups and edits, answers to element requests along with
 * the messages queued for the sender, and SNMP status polls. Poll results arrive asynchronously in
 * statusRequestEnded and reach the test through a queue. The settings file, written once per
 * class, makes an unanswered poll end quickly.
 */
package com.jalvetec.topology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.jalvetec.net.http.mail.WsMessagesManagerImpl;
import com.jalvetec.net.http.server.WsRequeststHandler;
import com.jalvetec.util.AbstractAppConfig;
import com.jalvetec.util.ID;

import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs against the MariaDB database `security` (the caller's devices table) and snmpd on
 * 127.0.0.1, as the README's test command starts them.
 */
public class TopologyManagerTest {

    /**
     * The credentials are part of the URL, so DriverManager.getConnection(URL) needs no separate
     * user or password.
     */
    private static final String URL = "jdbc:mysql://localhost:3306/security?user=security&password=security";
    /**
     * The source application whose message queue the element test reads and empties.
     */
    private static final ID SENDER = new ID("topology client");

    /** The concrete manager, as a caller writes it: status answers are kept for the test. */
    static class Manager extends WsAbstractHttpTopologyManager {
        /**
         * Each entry is the device and its values map. The blocking queue lets the test wait, with
         * a timeout, for an answer produced by a poll.
         */
        final LinkedBlockingQueue<Object[]> statuses = new LinkedBlockingQueue<Object[]>();

        Manager(WsTopologyObjectFactory factory) throws Exception {
            super(factory, "com.mysql.jdbc.Driver", URL, null, null, false);
        }

        protected void statusRequestEnded(ISnmpDevice snmpDevice, Map<?, ?> values) {
            statuses.add(new Object[] { snmpDevice, values });
        }
    }

    private Manager manager;
    /**
     * Synchronized because status updates can add events while the test loop reads the list.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private final List<Object> answers = new ArrayList<Object>();
    /**
     * Collects each result handed back to the caller, in request order.
     */
    private final WsRequeststHandler handler = (source, requestID, sessionID, sourceAppID, opcode, result) -> answers
            .add(result);

    @BeforeClass
    public static void createDevicesTable() throws Exception {
        // No retries and a timeout of 1000 keep the unanswered poll in the last test short, well
        // within its 5-second wait.
        File conf = File.createTempFile("topology", ".properties");
        try (FileWriter writer = new FileWriter(conf)) {
            writer.write("statusSnmpRetries=0\nstatusSnmpTimeout=1000\n");
        }
        System.setProperty(AbstractAppConfig.APP_CONF_FILE_KEY, conf.getPath());
        try (Connection connection = DriverManager.getConnection(URL); Statement s = connection.createStatement()) {
            // CREATE OR REPLACE rebuilds the table on each run, so only the two rows below exist.
            s.executeUpdate("CREATE OR REPLACE TABLE test_devices (ID INT, PARENT INT, NAME VARCHAR(64), IP VARCHAR(64))");
            s.executeUpdate("INSERT INTO test_devices VALUES (1, 0, 'site', '127.0.0.3'), (2, 1, 'agent', '127.0.0.1')");
        }
    }

    @Before
    public void loadTopology() throws Exception {
        // The factory is given a JDBC connection and reads columns in ID, PARENT, NAME, IP order.
        manager = new Manager(connection -> {
            List<ITopologyObject> devices = new ArrayList<ITopologyObject>();
            ResultSet rs = connection.createStatement().executeQuery("SELECT * FROM test_devices");
            while (rs.next()) {
                devices.add(new TestDevice(rs.getInt(1), rs.getInt(2), rs.getString(3), rs.getString(4)));
            }
            return devices;
        });
        // Registered after the constructor has loaded the table, so the two loaded objects produce
        // no events.
        manager.addTopologyListener(new ITopologyListener() {
            public void topologyObjectAdded(ITopologyObject o) {
                events.add("added " + o.getName());
            }

            public void topologyObjectUpdated(ITopologyObject o) {
                events.add("updated " + o.getName());
            }

            public void topologyObjectRemoved(ITopologyObject o) {
                events.add("removed " + o.getName());
            }
        });
    }

    @Test
    public void loadsTheObjectsThatTheFactoryCreatesFromTheDatabase() {
        // Both rows became topology objects.
        assertEquals(2, manager.getTopology().size());
        assertEquals("agent", manager.getTopololgyObject(new ID(Integer.valueOf(2))).getName());
    }

    @Test
    public void changesOfTheTopologyReachTheListeners() {
        TestDevice router = new TestDevice(3, 1, "router", "10.0.0.3");
        // Objects are keyed by ID, so the copy with ID 3 that follows is refused. router is found
        // both by address and by address plus port 161.
        assertTrue(manager.addTopologyObject(router));
        assertFalse(manager.addTopologyObject(new TestDevice(3, 1, "copy", "10.0.0.9")));
        assertSame(router, manager.getDevice("10.0.0.3"));
        assertSame(router, manager.getSnmpDevice("10.0.0.3", 161));
        assertNull(manager.getSnmpDevice("10.0.0.3", 162));

        // Update matches by ID and puts the new values into the stored object, so router itself
        // now has the new name and address. An unknown ID updates nothing.
        assertTrue(manager.updateTopologyObject(new TestDevice(3, 1, "core router", "10.0.0.4")));
        assertEquals("core router", router.getName());
        assertSame(router, manager.getDevice("10.0.0.4"));
        assertFalse(manager.updateTopologyObject(new TestDevice(9, 1, "absent", "10.0.0.9")));

        // the site goes with its direct children
        assertTrue(manager.removeTopologyObject(manager.getTopololgyObject(new ID(Integer.valueOf(1)))));
        // router went with site, so removing it again fails and no SNMP devices remain.
        assertFalse(manager.removeTopologyObject(router));
        assertEquals(0, manager.getSnmpDeviceList().size());
        // The update event already carries the new name, and the site is removed before its
        // children.
        assertEquals(Arrays.asList("added router", "updated core router", "removed site", "removed agent",
                "removed core router"), events);
    }

    @Test
    public void elementRequestsAreAnsweredAndAnnounced() throws Exception {
        // With no data, the request answers the whole topology. An IpAddress key answers whether a
        // device has that address, an unmatched Name key answers false, and a device answers the
        // stored object with its ID.
        manager.onHttpRequest(handler, "1", null, SENDER, WsAbstractHttpTopologyManager.OPCODE_GET_ELEMENT, null);
        manager.onHttpRequest(handler, "2", null, SENDER, WsAbstractHttpTopologyManager.OPCODE_GET_ELEMENT,
                Collections.singletonMap(WsAbstractHttpTopologyManager.Keys.IpAddress, "127.0.0.1"));
        manager.onHttpRequest(handler, "3", null, SENDER, WsAbstractHttpTopologyManager.OPCODE_GET_ELEMENT,
                Collections.singletonMap(WsAbstractHttpTopologyManager.Keys.Name, "nowhere"));
        manager.onHttpRequest(handler, "4", null, SENDER, WsAbstractHttpTopologyManager.OPCODE_GET_ELEMENT,
                new TestDevice(2, 0, "", ""));
        assertEquals(Arrays.asList(manager.getTopology(), true, false, manager.getTopololgyObject(new ID(Integer.valueOf(2)))),
                answers);
        answers.clear();
        // Empties the sender's queue so only messages from the edit requests are counted below.
        WsMessagesManagerImpl.getInstance().takeMessages(SENDER);

        // add takes the object; update and remove take a Vector holding the object or the ID.
        manager.onHttpRequest(handler, "5", null, SENDER, WsAbstractHttpTopologyManager.OPCODE_ADD_ELEMENT,
                new TestDevice(5, 0, "switch", "10.0.0.5"));
        manager.onHttpRequest(handler, "6", null, SENDER, WsAbstractHttpTopologyManager.OPCODE_UPDATE_ELEMENT,
                new Vector<Object>(Arrays.asList(new TestDevice(5, 0, "edge switch", "10.0.0.5"))));
        manager.onHttpRequest(handler, "7", null, SENDER, WsAbstractHttpTopologyManager.OPCODE_REMOVE_ELEMENT,
                new Vector<Object>(Arrays.asList(new ID(Integer.valueOf(5)))));
        // Edits hand null back to the caller. Each request also queues one message for the sender,
        // and the remove message carries TRUE and the manager's APP_ID.
        assertEquals(Arrays.asList(null, null, null), answers);
        assertEquals(Arrays.asList("added switch", "updated edge switch", "removed edge switch"), events);
        List<WsMessagesManagerImpl.Message> messages = WsMessagesManagerImpl.getInstance().takeMessages(SENDER);
        assertEquals(3, messages.size());
        assertEquals(WsAbstractHttpTopologyManager.OPCODE_REMOVE_ELEMENT, messages.get(2).opcode);
        assertEquals(WsAbstractHttpTopologyManager.APP_ID, messages.get(2).sourceAppID);
        assertEquals(Boolean.TRUE, messages.get(2).data);
    }

    @Test
    public void statusPollingReachesTheManager() throws Exception {
        ISnmpDevice agent = (ISnmpDevice) manager.getTopololgyObject(new ID(Integer.valueOf(2)));
        manager.networkHealthCheck(agent);
        Object[] status = manager.statuses.poll(10, TimeUnit.SECONDS);
        assertSame(agent, status[0]);
        assertTrue(((Map<?, ?>) status[1]).get("1.3.6.1.2.1.1.3.0") instanceof Long);

        // an OID outside the agent's view, alone in the list: an error answer, with no values
        manager.removeStatusOID("1.3.6.1.2.1.1.3.0");
        manager.addStatusOID("1.3.6.1.2.1.2.1.0");
        manager.networkHealthCheck(agent);
        status = manager.statuses.poll(10, TimeUnit.SECONDS);
        assertEquals(0, ((Map<?, ?>) status[1]).size());
        // Restores the OID list as it was before this poll.
        manager.removeStatusOID("1.3.6.1.2.1.2.1.0");
        manager.addStatusOID("1.3.6.1.2.1.1.3.0");

        // nothing answers on this address
        manager.removeTopologyObject(manager.getTopololgyObject(new ID(Integer.valueOf(1))));
        // With site and agent removed, silent is the only device the no-argument
        // networkHealthCheck polls.
        TestDevice silent = new TestDevice(7, 0, "silent", "127.0.0.2");
        manager.addTopologyObject(silent);
        manager.networkHealthCheck();
        // Waits up to 50 × 100 ms = 5 s for the timeout to update silent.
        for (int i = 0; i < 50 && !events.contains("updated silent"); i++) {
            Thread.sleep(100);
        }
        assertTrue(events.contains("updated silent"));
        assertEquals(WsAbstractHttpTopologyManager.STATUS_TIMEOUT, silent.getStatus());
    }
}
