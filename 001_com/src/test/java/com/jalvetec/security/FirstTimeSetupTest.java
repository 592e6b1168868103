/*
 * Tests first-time mode of WsSecurityManagerImpl: Admin logs in with a fixed session and sets the
 * configuration through OPCODE_SET_CONFIG. Once the security database settings are complete, the
 * manager leaves first-time mode and Admin logs in through the database.
 */
package com.jalvetec.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalvetec.security.admin.WsAdminOpcodes;
import com.jalvetec.util.ErrorMessage;
import com.jalvetec.util.ID;
import com.jalvetec.util.ReturnValue;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;

public class FirstTimeSetupTest {

    @Test
    public void adminConfiguresSecurityInFirstTimeMode() throws Exception {
        // The returned file is the properties file that the manager writes its configuration to.
        File conf = SecurityDatabase.start(false);
        WsSecurityManagerImpl manager = WsSecurityManagerImpl.getInstance();
        assertTrue(manager.isSecurityFirstTime());
        ReturnValue reason = new ReturnValue();

        // The password check is case-sensitive, so the lowercase password is refused and the
        // reason is set.
        assertNull(manager.addSession("Admin", SecurityDatabase.encrypt("admin"), "localhost", reason));
        assertEquals(WsSecurityManager.USER_PASSWORD_INCORRECT, reason.getValue());
        ID session = manager.addSession("Admin", SecurityDatabase.encrypt("Admin"), "localhost", reason);
        // In first-time mode the session is the fixed FIRST_TIME_SESSION_ID.
        assertEquals(SecurityGlobals.FIRST_TIME_SESSION_ID, session);
        assertEquals(WsSecurityManager.SUCCESSFUL_LOGIN, reason.getValue());

        Map<String, Object> config = new HashMap<String, Object>();
        config.put("securityDatabaseUsername", "security");
        // A configuration that lacks the database URL and password is refused with an
        // ErrorMessage.
        assertTrue(manager.doAdministrativeOperation(session, WsAdminOpcodes.OPCODE_SET_CONFIG, config) instanceof ErrorMessage);
        config.put("securityDatabaseUrl", SecurityDatabase.URL);
        config.put("securityDatabasePassword", "security");
        config.put("statusSnmpTimeout", "3000");
        assertEquals(WsSecurityManager.OPERATION_SUCCESS,
                manager.doAdministrativeOperation(session, WsAdminOpcodes.OPCODE_SET_CONFIG, config));
        assertFalse(manager.isSecurityFirstTime());

        Properties written = new Properties();
        try (FileInputStream in = new FileInputStream(conf)) {
            written.load(in);
        }
        // The password is stored encrypted in the file, while reading the configuration back with
        // null data returns it decrypted.
        assertEquals(SecurityDatabase.encrypt("security"), written.getProperty("securityDatabasePassword"));
        Properties read = (Properties) manager.doAdministrativeOperation(session, WsAdminOpcodes.OPCODE_SET_CONFIG, null);
        assertEquals("security", read.getProperty("securityDatabasePassword"));
        assertEquals(SecurityDatabase.URL, read.getProperty("securityDatabaseUrl"));
        assertEquals("3000", read.getProperty("statusSnmpTimeout"));

        // the schema is there: Admin logs in through the database
        ID admin = manager.addSession("Admin", SecurityDatabase.encrypt("Admin"), "localhost", reason);
        assertNotEquals(null, admin);
        // The new session carries the administrator's right to add users.
        assertTrue(manager.isAuthorized(admin, WsAdminOpcodes.OPCODE_ADD_USER, null));
    }
}
