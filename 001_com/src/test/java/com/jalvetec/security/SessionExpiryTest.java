/*
 * Checks that the manager's own thread ends an idle session. The test sets an idle limit of 1000
 * on the singleton and opens an Admin session. It then waits on a latch that the listener's
 * userLoggedOut releases, and afterwards checks that the session is invalid and no user remains
 * active.
 */
package com.jalvetec.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalvetec.util.ID;
import com.jalvetec.util.ReturnValue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class SessionExpiryTest {

    @Test
    public void theExpiryThreadRemovesIdleSessions() throws Exception {
        SecurityDatabase.start(true);
        WsSecurityManagerImpl manager = WsSecurityManagerImpl.getInstance();
        manager.setMaxSessionIdleTime(1000);
        // A count of one, so the first logout releases the wait.
        CountDownLatch loggedOut = new CountDownLatch(1);
        manager.addSecurityListener(new SecurityListener() {
            public void userLoggedIn(String username, ID sessionID) {
            }

            public void userLoggedOut(String username, ID sessionID) {
                loggedOut.countDown();
            }
        });
        ID session = manager.addSession("Admin", SecurityDatabase.encrypt("Admin"), "localhost", new ReturnValue());
        // Exactly one active user, so the later count of 0 shows this session itself was removed.
        assertEquals(1, manager.getActiveUsers().size());

        // the thread looks for idle sessions once a minute
        assertTrue(loggedOut.await(75, TimeUnit.SECONDS));
        assertFalse(manager.isSessionValid(session));
        assertEquals(0, manager.getActiveUsers().size());
    }
}
