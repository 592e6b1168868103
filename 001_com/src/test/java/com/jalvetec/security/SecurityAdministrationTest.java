/*
 * Exercises the administrative operations of WsSecurityManagerImpl against a test database that
 * has its schema: adding, reading, updating and removing users, changing a password, forcing a
 * logout, reading profiles, and requests that arrive through onHttpRequest. Every operation runs
 * in the Admin session opened once before all tests, and the results are checked both through the
 * manager's answers and by reading the users table directly. All tests share one database, so each
 * test uses its own user name.
 */
package com.jalvetec.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalvetec.net.http.mail.WsMessagesManagerImpl;
import com.jalvetec.security.admin.WsAdminOpcodes;
import com.jalvetec.security.admin.WsSecurityAdminClient;
import com.jalvetec.util.ErrorMessage;
import com.jalvetec.util.ID;
import com.jalvetec.util.OpCode;
import com.jalvetec.util.ReturnValue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

public class SecurityAdministrationTest {

    private static WsSecurityManagerImpl manager;
    /**
     * Session opened once in start and used by every admin call.
     */
    private static ID admin;

    @BeforeClass
    public static void start() throws Exception {
        SecurityDatabase.start(true);
        manager = WsSecurityManagerImpl.getInstance();
        admin = manager.addSession("Admin", SecurityDatabase.encrypt("Admin"), "localhost", new ReturnValue());
    }

    /**
     * Runs one administrative operation as Admin and returns the manager's raw answer, whose type
     * depends on the opcode.
     */
    private static Object admin(OpCode opcode, Object data) {
        return manager.doAdministrativeOperation(admin, opcode, data);
    }

    /**
     * Builds a user whose password is the encrypted user name and whose profile is profile 2, so
     * the user can log in with its own name as the password.
     */
    private static WsUserDetails user(String username) throws Exception {
        WsUserDetails user = new WsUserDetails(null, username);
        user.setPassword(SecurityDatabase.encrypt(username));
        user.setProfileID(new ID(Integer.valueOf(2)));
        user.setEmail(username + "@example.org");
        user.setFirstTime(true);
        return user;
    }

    /**
     * Takes, and so empties, the messages queued for the admin client's application and returns
     * their opcodes in order.
     */
    private static List<OpCode> announced() {
        List<OpCode> opcodes = new ArrayList<OpCode>();
        for (WsMessagesManagerImpl.Message m : WsMessagesManagerImpl.getInstance().takeMessages(WsSecurityAdminClient.APP_ID)) {
            opcodes.add(m.opcode);
        }
        return opcodes;
    }

    /**
     * Reads the stored expiry text straight from the users table, bypassing the manager's date
     * conversion.
     */
    private static String expiryDate(String username) throws Exception {
        try (Connection connection = SecurityDatabase.connect()) {
            ResultSet rs = connection.createStatement().executeQuery(
                    "SELECT PASSEXPIREDATE FROM users WHERE USERNAME='" + username + "'");
            rs.next();
            return rs.getString(1);
        }
    }

    @Test
    public void usersAreAddedReadUpdatedAndRemoved() throws Exception {
        // Drains the messages left by earlier tests so that the final list holds only this test's
        // operations.
        announced();
        Collection<?> before = (Collection<?>) admin(WsAdminOpcodes.OPCODE_GET_USER, null);
        WsUserDetails added = (WsUserDetails) admin(WsAdminOpcodes.OPCODE_ADD_USER, user("alice"));
        // The new user's ID is one more than the number of users before, so with 3 users before,
        // alice gets ID 4.
        assertEquals(new ID(Integer.valueOf(before.size() + 1)), added.getUserID());
        // With no expiry given, the stored date is the far-future default.
        assertEquals("9999-12-31", expiryDate("alice"));
        assertEquals("Username already exists", ((ErrorMessage) admin(WsAdminOpcodes.OPCODE_ADD_USER, user("alice"))).getMessage());

        WsUserDetails byID = (WsUserDetails) admin(WsAdminOpcodes.OPCODE_GET_USER, new WsUserDetails(added.getUserID(), null));
        assertEquals("alice", byID.getUsername());
        assertEquals("alice@example.org", byID.getEmail());
        assertTrue(byID.isFirstTime());
        assertEquals(WsUserDetails.formatDate(SecurityGlobals.NEVER_EXPIRES, 2), byID.getPassExpireDate());
        assertEquals(before.size() + 1, ((Collection<?>) admin(WsAdminOpcodes.OPCODE_GET_USER, null)).size());

        byID.setLastName("Liddell");
        byID.setBanned(true);
        // A successful update answers with an empty string.
        assertEquals("", admin(WsAdminOpcodes.OPCODE_UPDATE_USER, byID));
        WsUserDetails byName = (WsUserDetails) admin(WsAdminOpcodes.OPCODE_GET_USER, new WsUserDetails(null, "alice"));
        assertEquals("Liddell", byName.getLastName());
        assertTrue(byName.isBanned());

        byName.setBanned(false);
        admin(WsAdminOpcodes.OPCODE_UPDATE_USER, byName);
        // alice is unbanned first so that she can open a session, which her removal must then end.
        ID session = manager.addSession("alice", byName.getPassword(), "localhost", new ReturnValue());
        admin(WsAdminOpcodes.OPCODE_REMOVE_USER, byName);
        assertFalse(manager.isSessionValid(session));
        assertNull(admin(WsAdminOpcodes.OPCODE_GET_USER, new WsUserDetails(null, "alice")));
        // The refused duplicate add is not announced; only the four operations that changed data
        // are.
        assertEquals(List.of(WsAdminOpcodes.OPCODE_ADD_USER, WsAdminOpcodes.OPCODE_UPDATE_USER,
                WsAdminOpcodes.OPCODE_UPDATE_USER, WsAdminOpcodes.OPCODE_REMOVE_USER), announced());
    }

    @Test
    public void passwordChangeNeedsTheOldPasswordAndMovesTheExpiryOn() throws Exception {
        WsUserDetails bob = user("bob");
        bob.setPassExpireDate(WsUserDetails.formatDate(new Date(System.currentTimeMillis() + 10 * 86400000L), 2));
        admin(WsAdminOpcodes.OPCODE_ADD_USER, bob);
        try (Connection connection = SecurityDatabase.connect()) {
            // The expiry is forced into the past behind the manager's back, so the later check
            // shows that the change moved it forward.
            connection.createStatement().executeUpdate("UPDATE users SET PASSEXPIREDATE='2020-01-01' WHERE USERNAME='bob'");
        }
        Map<String, Object> change = new HashMap<String, Object>();
        change.put("username", "bob");
        change.put("oldPassword", SecurityDatabase.encrypt("wrong"));
        change.put("newPassword", SecurityDatabase.encrypt("secret"));
        // A wrong old password answers USER_PASSWORD_INCORRECT and leaves the old password in
        // place, as the next change shows.
        assertEquals(WsSecurityManager.USER_PASSWORD_INCORRECT, admin(WsAdminOpcodes.OPCODE_CHANGE_PASSWORD, change));

        change.put("oldPassword", SecurityDatabase.encrypt("bob"));
        admin(WsAdminOpcodes.OPCODE_CHANGE_PASSWORD, change);
        WsUserDetails changed = (WsUserDetails) admin(WsAdminOpcodes.OPCODE_GET_USER, new WsUserDetails(null, "bob"));
        assertEquals(SecurityDatabase.encrypt("secret"), changed.getPassword());
        // Changing the password clears the first-time flag that the user helper set.
        assertFalse(changed.isFirstTime());
        assertTrue(expiryDate("bob").compareTo(WsUserDetails.formatDate(new Date(), 1)) > 0);

        change.put("username", "Admin");
        change.put("oldPassword", SecurityDatabase.encrypt("Admin"));
        change.put("newPassword", SecurityDatabase.encrypt("Admin"));
        admin(WsAdminOpcodes.OPCODE_CHANGE_PASSWORD, change);
        // Admin's expiry stays at the far-future date after a password change.
        assertEquals("9999-12-31", expiryDate("Admin"));
    }

    @Test
    public void usersAreForcedToLogOut() throws Exception {
        admin(WsAdminOpcodes.OPCODE_ADD_USER, user("carol"));
        WsUserDetails carol = new WsUserDetails(null, "carol");
        manager.addSession("carol", SecurityDatabase.encrypt("carol"), "localhost", new ReturnValue());
        assertEquals(true, admin(WsAdminOpcodes.OPCODE_IS_USER_LOGGED_IN, carol));
        // Logout is forced once through the opcode and once by calling forceLogout directly, and
        // both leave carol logged out.
        admin(WsAdminOpcodes.OPCODE_FORCE_LOGOUT, carol);
        assertEquals(false, admin(WsAdminOpcodes.OPCODE_IS_USER_LOGGED_IN, carol));

        manager.addSession("carol", SecurityDatabase.encrypt("carol"), "localhost", new ReturnValue());
        manager.forceLogout("carol");
        assertEquals(false, admin(WsAdminOpcodes.OPCODE_IS_USER_LOGGED_IN, carol));
    }

    @Test
    public void profilesAreReadWithTheirOpcodes() {
        WsProfile administrator = (WsProfile) admin(WsAdminOpcodes.OPCODE_GET_PROFILE, new WsProfile(new ID(Integer.valueOf(1)), null));
        assertEquals("Administrator", administrator.getName());
        // Profile 1 carries the whole administrative opcode group, while profile 2 has none.
        assertEquals(WsAdminOpcodes.adminOpCodesGroup, administrator.getOpCodes());
        assertEquals(0, manager.getProfile(new ID(Integer.valueOf(2))).getOpCodes().size());
    }

    @Test
    public void adminRequestsAreAnsweredThroughTheHandler() throws Exception {
        List<Object> answers = new ArrayList<Object>();
        // Each handler lambda records the result it receives; the assertions read the answers
        // right after the calls, so they rely on onHttpRequest answering before it returns.
        manager.onHttpRequest((source, requestID, sessionID, sourceAppID, opcode, result) -> answers.add(result), "1",
                admin, WsSecurityAdminClient.APP_ID, WsAdminOpcodes.OPCODE_GET_PROFILE, new WsProfile(new ID(Integer.valueOf(2)), null));
        manager.onHttpRequest((source, requestID, sessionID, sourceAppID, opcode, result) -> answers.add(result), "2",
                admin, WsSecurityAdminClient.APP_ID, new OpCode("Reboot"), null);
        assertEquals("User", ((WsProfile) answers.get(0)).getName());
        // An opcode the manager does not know is answered with OPCODE_NOT_RECOGNIZED.
        assertEquals(WsSecurityManager.OPCODE_NOT_RECOGNIZED, answers.get(1));
    }
}
