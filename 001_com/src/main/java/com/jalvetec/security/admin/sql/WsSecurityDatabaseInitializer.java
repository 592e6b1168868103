/*
 * Creates the four security tables when they do not exist, then seeds the profiles and the users
 * separately, each only when its table is empty. The Administrator profile, ID 1, gets every
 * opcode in adminOpCodesGroup. The User profile, ID 2, gets none. The Admin user gets profile 1, a
 * password that never expires, and the first time flag. Every failure is logged and not thrown, so
 * the caller is never told whether initialization worked.
 */
package com.jalvetec.security.admin.sql;

import com.jalvetec.security.SecurityGlobals;
import com.jalvetec.security.WsUserDetails;
import com.jalvetec.security.admin.WsAdminOpcodes;
import com.jalvetec.security.admin.WsSecurityInfrastructureInitializer;
import com.jalvetec.sql.WsDatabaseManager;
import com.jalvetec.sql.WsTableInserter;
import com.jalvetec.util.OpCode;
import com.jalvetec.util.WsPasswordEncrypterDecrypter;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Creates the security tables where missing and, in an empty database, the Administrator profile
 * (every admin opcode), the User profile (none) and the user Admin.
 */
public class WsSecurityDatabaseInitializer implements WsSecurityInfrastructureInitializer {

    /**
     * Shared type of the free-text columns.
     */
    private static final String TEXT = " VARCHAR(255)";
    /**
     * IF NOT EXISTS makes a rerun harmless, but a table that already exists keeps its old columns.
     */
    private static final String[] TABLES = {
            "CREATE TABLE IF NOT EXISTS users (ID INT PRIMARY KEY, USERNAME VARCHAR(64) NOT NULL UNIQUE, PASSWORD"
                    + TEXT + ", PROFILE INT, PASSEXPIREDATE DATE, PASSEXPIREINTERVAL BIGINT, HOSTNAME" + TEXT
                    + ", FIRSTNAME" + TEXT + ", LASTNAME" + TEXT + ", DEPARTMENT" + TEXT + ", LOCATION" + TEXT
                    + ", PHONE" + TEXT + ", EMAIL" + TEXT + ", BANNED TINYINT DEFAULT 0, FIRSTTIME TINYINT DEFAULT 0"
                    + ", RECOVERPASSWORDANSWER1" + TEXT + ", RECOVERPASSWORDANSWER2" + TEXT
                    + ", RECOVERPASSWORDQUESTION1" + TEXT + ", RECOVERPASSWORDQUESTION2" + TEXT + ")",
            "CREATE TABLE IF NOT EXISTS profiles (ID INT PRIMARY KEY, NAME VARCHAR(64) NOT NULL)",
            "CREATE TABLE IF NOT EXISTS profile_opcodes (PROFILEID INT NOT NULL, OPCODE VARCHAR(128) NOT NULL)",
            "CREATE TABLE IF NOT EXISTS audit (ID INT AUTO_INCREMENT PRIMARY KEY, TIME DATETIME, USERNAME VARCHAR(64),"
                    + " DESCRIPTION" + TEXT + ", ADDRESS" + TEXT + ", ALLOWED TINYINT)" };

    private final WsDatabaseManager databaseManager;

    public WsSecurityDatabaseInitializer(WsDatabaseManager databaseManager) {
        this.databaseManager = databaseManager;
    }

    public void initialize() {
        try {
            Connection connection = databaseManager.getConnection();
            Statement statement = connection.createStatement();
            try {
                // The tables are created first, so the counts below always find them.
                for (String table : TABLES) {
                    statement.executeUpdate(table);
                }
                ResultSet rs = statement.executeQuery("SELECT COUNT(*) FROM profiles");
                // COUNT(*) always returns one row, so next() is not checked.
                rs.next();
                // Seeding happens only when no profiles exist. Existing profiles are never
                // changed.
                if (rs.getInt(1) == 0) {
                    WsTableInserter profiles = new WsTableInserter("profiles", new String[] { "ID", "NAME" });
                    profiles.addRow(Arrays.asList(1, "Administrator"));
                    profiles.addRow(Arrays.asList(2, "User"));
                    profiles.insert(connection);
                    WsTableInserter opcodes = new WsTableInserter("profile_opcodes", new String[] { "PROFILEID", "OPCODE" });
                    // Each opcode's description becomes one row for profile 1.
                    for (OpCode opcode : WsAdminOpcodes.adminOpCodesGroup) {
                        opcodes.addRow(Arrays.asList(1, opcode.getDescription()));
                    }
                    opcodes.insert(connection);
                }
                // Runs the next query on the same statement, which closes the previous result set;
                // rs is then reassigned.
                rs = statement.executeQuery("SELECT COUNT(*) FROM users");
                rs.next();
                // The user check does not depend on the profile check, so a database that has
                // profiles but no users still gets Admin with profile 1.
                if (rs.getInt(1) == 0) {
                    // The password is stored encrypted with the PASSWORD_KEY from SecurityGlobals.
                    String password = new WsPasswordEncrypterDecrypter(SecurityGlobals.PASSWORD_KEY).encryptPassword("Admin");
                    WsTableInserter users = new WsTableInserter("users", new String[] { "ID", "USERNAME", "PASSWORD",
                            "PROFILE", "PASSEXPIREDATE", "PASSEXPIREINTERVAL", "FIRSTTIME" });
                    users.addRow(Arrays.asList(1, "Admin", password, 1,
                            WsUserDetails.formatDate(SecurityGlobals.NEVER_EXPIRES, 1), 0L, 1));
                    users.insert(connection);
                }
            } finally {
                // The statement is closed before the connection.
                statement.close();
                connection.close();
            }
        } catch (Exception ex) {
            // Catches every Exception, so a failure partway through leaves whatever rows were
            // already written.
            Logger.getLogger("security").log(Level.WARNING, "Security database not initialized: " + ex.getMessage(), ex);
        }
    }
}
