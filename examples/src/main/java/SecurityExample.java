/*
 * Drives the security manager through one run: it points the app configuration at a fresh
 * temporary file and logs in as Admin to store the database settings. It then logs in again, adds
 * and lists a user, checks what that user may do, removes it, logs out and flushes the audit
 * trail.
 */
import com.jalvetec.security.WsSecurityManagerImpl;
import com.jalvetec.security.WsUserDetails;
import com.jalvetec.security.admin.WsAdminOpcodes;
import com.jalvetec.util.AbstractAppConfig;
import com.jalvetec.util.ID;
import com.jalvetec.util.ReturnValue;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The security manager as a server program uses it, from first-time setup to the audit trail,
 * against the MariaDB database `security` on localhost (user and password `security`).
 *
 * Run with -Djava.security.auth.login.config=001_com/src/main/resources/jaas.config
 */
public class SecurityExample {

    public static void main(String[] args) throws Exception {
        // Only the path survives, because the file is deleted right away, and the property is set
        // before getInstance is called.
        File conf = File.createTempFile("security", ".properties");
        conf.delete();
        System.setProperty(AbstractAppConfig.APP_CONF_FILE_KEY, conf.getPath());
        WsSecurityManagerImpl manager = WsSecurityManagerImpl.getInstance();
        String adminPassword = manager.getPasswordEncDec().encryptPassword("Admin");
        ReturnValue reason = new ReturnValue();

        // One ReturnValue is reused for every login, so its value is printed right after each
        // addSession.
        ID session = manager.addSession("Admin", adminPassword, "localhost", reason);
        System.out.println("First-time login of Admin: session " + session + ", " + reason.getValue());
        Map<String, String> config = new HashMap<String, String>();
        config.put("securityDatabaseUrl", "jdbc:mysql://localhost:3306/security");
        config.put("securityDatabaseUsername", "security");
        config.put("securityDatabasePassword", "security");
        System.out.println("Set configuration (" + conf + "): "
                + manager.doAdministrativeOperation(session, WsAdminOpcodes.OPCODE_SET_CONFIG, config));

        manager.removeSession(session);
        // The first session is removed before this second Admin login.
        ID admin = manager.addSession("Admin", adminPassword, "localhost", reason);
        System.out.println("Login of Admin: session " + admin + ", " + reason.getValue());
        WsUserDetails user = new WsUserDetails(null, "example");
        user.setPassword(manager.getPasswordEncDec().encryptPassword("example"));
        user.setProfileID(new ID(Integer.valueOf(2)));
        System.out.println("Add user: " + manager.doAdministrativeOperation(admin, WsAdminOpcodes.OPCODE_ADD_USER, user));
        System.out.println("Users: " + manager.doAdministrativeOperation(admin, WsAdminOpcodes.OPCODE_GET_USER, null));

        ID example = manager.addSession("example", user.getPassword(), "localhost", reason);
        System.out.println("Login of example: session " + example + ", " + reason.getValue());
        System.out.println("example may add users: " + manager.isAuthorized(example, WsAdminOpcodes.OPCODE_ADD_USER, null));
        System.out.println("example may get its own details: "
                + manager.isAuthorized(example, WsAdminOpcodes.OPCODE_GET_USER, new WsUserDetails(null, "example")));

        manager.removeSession(example);
        System.out.println("Remove user: " + manager.doAdministrativeOperation(admin, WsAdminOpcodes.OPCODE_REMOVE_USER, user));
        manager.removeSession(admin);
        // Both sessions have been removed by this point.
        System.out.println("Active users after logout: " + manager.getActiveUsers());
        manager.flushAuditTrailRecords();
        System.out.println("Audit trail flushed");
    }
}
