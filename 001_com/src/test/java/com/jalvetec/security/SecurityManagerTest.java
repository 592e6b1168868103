/*
 * Runs the security manager singleton against an emptied security database with its settings file
 * present. The class setup logs Admin in and adds a plain user. Each test logs in through login,
 * which encrypts the password with the same key as the stored settings. The tests check the reason
 * that addSession writes into a ReturnValue, the session limit, listener calls on login and
 * logout, and per-profile authorization with its audit rows. The manager, the admin session and
 * the user row are static and shared, so tests remove the sessions they open and reset the limit
 * and filter they change.
 */
package com.jalvetec.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalvetec.security.admin.WsAdminOpcodes;
import com.jalvetec.util.ID;
import com.jalvetec.util.ReturnValue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A start with the properties file present, against the security database.
 */
public class SecurityManagerTest {

    /**
     * SecurityDatabase.start runs before getInstance, so the system property naming the properties
     * file is already set when the singleton is first requested.
     */
    private static WsSecurityManagerImpl manager;
    /**
     * The session every addUser call runs under, and the session the authorization test expects to
     * be allowed OPCODE_REMOVE_USER.
     */
    private static ID admin;

    @BeforeClass
    public static void start() throws Exception {
        SecurityDatabase.start(true);
        manager = WsSecurityManagerImpl.getInstance();
        // start dropped the users table, yet Admin logs in here with password Admin; every later
        // addUser depends on this session.
        admin = login("Admin", "Admin", "localhost", new ReturnValue());
        // The account the tests log in with; addUser makes its password equal to its name.
        addUser("user", null, false, null);
    }

    /**
     * The password is encrypted before addSession, as the stored one is. On refusal the result is
     * null and reason holds the cause, which failure relies on.
     */
    static ID login(String username, String password, String host, ReturnValue reason) throws Exception {
        return manager.addSession(username, SecurityDatabase.encrypt(password), host, reason);
    }

    /**
     * Each user gets its own name as password and profile ID 2. A null hostname places no host
     * limit, as user logging in from both localhost and workstation shows.
     */
    static void addUser(String username, String hostname, boolean banned, String passExpireDate) throws Exception {
        WsUserDetails user = new WsUserDetails(null, username);
        user.setPassword(SecurityDatabase.encrypt(username));
        user.setProfileID(new ID(Integer.valueOf(2)));
        user.setHostname(hostname);
        user.setBanned(banned);
        user.setPassExpireDate(passExpireDate);
        // Sent through the admin session, so Admin must already be logged in.
        manager.doAdministrativeOperation(admin, WsAdminOpcodes.OPCODE_ADD_USER, user);
    }

    /**
     * Asserts the login is refused and returns the reason code. For example, failure("user",
     * "wrong", "localhost") gives USER_PASSWORD_INCORRECT.
     */
    private static Object failure(String username, String password, String host) throws Exception {
        ReturnValue reason = new ReturnValue();
        assertNull(login(username, password, host, reason));
        return reason.getValue();
    }

    @Test
    public void loginFailsWithTheMatchingReason() throws Exception {
        addUser("banned", null, true, null);
        addUser("pinned", "console", false, null);
        addUser("expired", null, false, "01/01/2020");
        // The settings file was written, so the manager is not in first-time mode.
        assertFalse(manager.isSecurityFirstTime());
        // An unknown user gets the same reason as a wrong password for a known one.
        assertEquals(WsSecurityManager.USER_PASSWORD_INCORRECT, failure("nobody", "nobody", "localhost"));
        assertEquals(WsSecurityManager.USER_PASSWORD_INCORRECT, failure("user", "wrong", "localhost"));
        assertEquals(WsSecurityManager.USER_BANNED, failure("banned", "banned", "localhost"));
        // pinned was added with hostname console, so localhost is refused.
        assertEquals(WsSecurityManager.USER_NOT_ALLOWED_TO_CONNECT_FROM_HOST, failure("pinned", "pinned", "localhost"));
        assertEquals(WsSecurityManager.PASSWORD_EXPIRED, failure("expired", "expired", "localhost"));

        // The same account succeeds from console. The session is removed so it does not count as
        // active in other tests.
        ReturnValue reason = new ReturnValue();
        ID pinned = login("pinned", "pinned", "console", reason);
        assertEquals(WsSecurityManager.SUCCESSFUL_LOGIN, reason.getValue());
        manager.removeSession(pinned);

        // no login configuration names the login module
        Configuration jaas = Configuration.getConfiguration();
        // Every JAAS entry lookup now returns null, so the reason is UNKNOWN rather than a
        // password error. The earlier configuration is restored in finally so later logins work.
        Configuration.setConfiguration(new Configuration() {
            public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
                return null;
            }
        });
        try {
            assertEquals(WsSecurityManager.UNKNOWN, failure("user", "user", "localhost"));
        } finally {
            Configuration.setConfiguration(jaas);
        }
    }

    @Test
    public void noLoginPastTheSessionLimit() throws Exception {
        // Allows exactly one more session than are open. If only Admin is logged in, size is 1 and
        // the limit becomes 2, so the next login fits and the one after it is refused.
        manager.setNumberOfActivetSessions(manager.getActiveUsers().size() + 1);
        ReturnValue reason = new ReturnValue();
        ID session = login("user", "user", "localhost", reason);
        assertNotNull(session);
        assertEquals(WsSecurityManager.SESSIONS_LIMIT, failure("user", "user", "localhost"));
        manager.removeSession(session);
        // Sets the limit to 10 for the other tests that share the manager.
        manager.setNumberOfActivetSessions(10);
    }

    @Test
    public void sessionsLastUntilLogoutAndListenersAreTold() throws Exception {
        // Filled in call order by the listener below.
        List<String> events = new ArrayList<String>();
        SecurityListener listener = new SecurityListener() {
            public void userLoggedIn(String username, ID sessionID) {
                events.add("in " + username);
            }

            public void userLoggedOut(String username, ID sessionID) {
                events.add("out " + username);
            }
        };
        manager.addSecurityListener(listener);
        ID session = login("user", "user", "workstation", new ReturnValue());
        assertTrue(manager.isSessionValid(session));
        assertEquals("workstation", manager.getUserAddress(session));
        assertTrue(manager.getActiveUsers().contains("user"));
        assertTrue(manager.isUserLoggedIn(new WsUserDetails(null, "user")));

        // Logout happens before the listener is removed, so userLoggedOut still reaches it.
        manager.removeSession(session);
        manager.removeSecurityListener(listener);
        assertFalse(manager.isSessionValid(session));
        assertFalse(manager.isUserLoggedIn(new WsUserDetails(null, "user")));
        assertEquals(Arrays.asList("in user", "out user"), events);
    }

    @Test
    public void authorizationFollowsTheProfileAndIsAudited() throws Exception {
        // user has profile 2. It may update its own record and read profile 2, but may not remove
        // users or read profile 1.
        ID session = login("user", "user", "workstation", new ReturnValue());
        assertTrue(manager.isAuthorized(admin, WsAdminOpcodes.OPCODE_REMOVE_USER, null));
        assertFalse(manager.isAuthorized(session, WsAdminOpcodes.OPCODE_REMOVE_USER, null));
        assertTrue(manager.isAuthorized(session, WsAdminOpcodes.OPCODE_UPDATE_USER, new WsUserDetails(null, "user")));
        assertTrue(manager.isAuthorized(session, WsAdminOpcodes.OPCODE_GET_PROFILE, new WsProfile(new ID(Integer.valueOf(2)), null)));
        assertFalse(manager.isAuthorized(session, WsAdminOpcodes.OPCODE_GET_PROFILE, new WsProfile(new ID(Integer.valueOf(1)), null)));
        // the filter keeps profile requests out of the audit trail
        manager.setAuditOperaionFilter((opcode, data) -> !opcode.equals(WsAdminOpcodes.OPCODE_GET_PROFILE));
        // Still allowed, but the filter returns false for GET_PROFILE, so this check writes no
        // audit row.
        assertTrue(manager.isAuthorized(session, WsAdminOpcodes.OPCODE_GET_PROFILE, new WsProfile(new ID(Integer.valueOf(2)), null)));
        // Cleared before logout so the Logout row is audited.
        manager.setAuditOperaionFilter(null);
        manager.removeSession(session);
        // Flushed before the query below so the rows just produced are in the table.
        manager.flushAuditTrailRecords();

        List<String> audited = new ArrayList<String>();
        try (Connection connection = SecurityDatabase.connect()) {
            // Reads the six newest rows for user, newest first. Adding each at index 0 puts them
            // back in the order they were written.
            ResultSet rs = connection.createStatement().executeQuery(
                    "SELECT DESCRIPTION, ADDRESS, ALLOWED FROM audit WHERE USERNAME='user' ORDER BY ID DESC LIMIT 6");
            while (rs.next()) {
                audited.add(0, rs.getString(1) + " " + rs.getString(2) + " " + rs.getInt(3));
            }
        }
        // Each entry is description, address and allowed flag. The address is the host given at
        // login, and the two 0 rows are the refused checks at 188 and 191.
        assertEquals(Arrays.asList("Login workstation 1", "Remove User workstation 0", "Update User workstation 1",
                "Get Profile workstation 1", "Get Profile workstation 0", "Logout workstation 1"), audited);
    }
}
