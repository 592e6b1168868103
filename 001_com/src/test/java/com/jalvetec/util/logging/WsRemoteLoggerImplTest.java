/*
 * Attaches a WsRemoteLoggerImpl as a java.util.logging handler and drives it through
 * onHttpRequest, whose Vector argument names a function followed by its parameters. Between
 * register and unregister for the viewer's ID and session, each log record is queued as a message
 * for that viewer, and the test reads it back from the messages manager. A parameter list that
 * fits no function ends in NoSuchMethodException.
 */
package com.jalvetec.util.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jalvetec.net.http.mail.WsMessagesManagerImpl;
import com.jalvetec.util.ID;
import com.jalvetec.util.OpCode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Test;

public class WsRemoteLoggerImplTest {

    private static final ID VIEWER = new ID("log viewer");
    private static final ID SESSION = new ID(Integer.valueOf(7));

    @Test
    public void recordsReachTheRegisteredApplicationUntilItUnregisters() throws Exception {
        WsRemoteLoggerImpl remote = new WsRemoteLoggerImpl();
        Logger logger = Logger.getLogger("remote test");
        logger.addHandler(remote);
        List<String> answered = new ArrayList<String>();

        // register takes the application ID and the session, and every call is answered through
        // the handler with its request ID.
        remote.onHttpRequest((source, id, s, a, o, result) -> answered.add(id), "call 1", null, VIEWER, new OpCode(),
                new Vector<Object>(Arrays.asList("register", VIEWER, SESSION)));
        logger.info("link down");
        remote.onHttpRequest((source, id, s, a, o, result) -> answered.add(id), "call 2", null, VIEWER, new OpCode(),
                new Vector<Object>(Arrays.asList("unregister", VIEWER, SESSION)));
        // Logged after unregister, so it does not reach the viewer.
        logger.info("link up");

        assertEquals(Arrays.asList("call 1", "call 2"), answered);
        List<WsMessagesManagerImpl.Message> messages = WsMessagesManagerImpl.getInstance().takeMessages(VIEWER);
        // Only the record logged while registered arrives. It carries the registered session and a
        // Vector of logAdded followed by the LogRecord.
        assertEquals(1, messages.size());
        assertEquals(SESSION, messages.get(0).sessionID);
        Vector<?> params = (Vector<?>) messages.get(0).data;
        assertEquals("logAdded", params.get(0));
        assertEquals("link down", ((LogRecord) params.get(1)).getMessage());
    }

    @Test(expected = NoSuchMethodException.class)
    public void anUnknownFunctionIsRefused() throws Exception {
        // register without the session matches no function.
        new WsRemoteLoggerImpl().onHttpRequest((source, id, s, a, o, result) -> assertNull(result), "call", null,
                VIEWER, new OpCode(), new Vector<Object>(Arrays.asList("register", VIEWER)));
    }
}
