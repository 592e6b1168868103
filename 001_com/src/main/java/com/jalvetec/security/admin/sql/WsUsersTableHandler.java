/*
 * Stores, reads, updates and deletes user accounts in a SQL users table on behalf of the security
 * admin layer. It also handles password changes and session checks. Each write path builds its SQL
 * from the column constants, runs it on the connection inherited from WsAdminTableHandler, and
 * then posts an admin opcode message carrying the affected WsUserDetails so that clients learn of
 * the change. Failures come back as ErrorMessage values or plain strings rather than exceptions.
 * Password expiry is kept as two columns, an absolute date and a millisecond interval, and
 * changePassword uses the interval to push the date forward.
 */
package com.jalvetec.security.admin.sql;

import com.jalvetec.net.http.mail.WsMessagesManagerImpl;
import com.jalvetec.security.SecurityGlobals;
import com.jalvetec.security.WsSecurityManager;
import com.jalvetec.security.WsSecurityManagerImpl;
import com.jalvetec.security.WsUserDetails;
import com.jalvetec.security.admin.WsAdminOpcodes;
import com.jalvetec.security.admin.WsSecurityAdminClient;
import com.jalvetec.sql.WsTableInserter;
import com.jalvetec.sql.WsTableUpdater;
import com.jalvetec.util.ErrorMessage;
import com.jalvetec.util.ID;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;

/**
 * Admin table handler for user rows; each operation takes an untyped data object and returns
 * either a result or an error value, never throwing SQLException to the caller.
 */
public class WsUsersTableHandler
    extends WsAdminTableHandler {

  /**
   * Column names of the users table, shared by the hand-written SQL and by the
   * WsTableInserter/WsTableUpdater calls, so they must match the schema; the first-time flag
   * column has no constant and is written as the literal "FIRSTTIME".
   */
  private static final String USER_ID = "ID";

  private static final String USER_NAME = "USERNAME";

  private static final String USERS_TABLE_NAME = "users";

  private static final String PASSWORD = "PASSWORD";

  private static final String PROFILE = "PROFILE";

  private static final String PASSWORD_EXPIRE_INTERVAL = "PASSEXPIREINTERVAL";

  private static final String PASSWORD_EXPIRE_DATE = "PASSEXPIREDATE";

  private static final String HOST_NAME = "HOSTNAME";

  private static final String FIRST_NAME = "FIRSTNAME";

  private static final String LAST_NAME = "LASTNAME";

  private static final String DEPARTMENT = "DEPARTMENT";

  private static final String LOCATION = "LOCATION";

  private static final String PHONE = "PHONE";

  private static final String EMAIL = "EMAIL";

  private static final String BANNED = "BANNED";

  private static final String RECOVER_PASSWORD_ANSWER_1 = "RECOVERPASSWORDANSWER1";

  private static final String RECOVER_PASSWORD_ANSWER_2 = "RECOVERPASSWORDANSWER2";

  private static final String RECOVER_PASSWORD_QUESTION_1 = "RECOVERPASSWORDQUESTION1";

  private static final String RECOVER_PASSWORD_QUESTION_2 = "RECOVERPASSWORDQUESTION2";

  protected Object add(Object data) {
    // Overwritten by the MAX(ID) query below, because an aggregate query always returns exactly
    // one row.
    int userID = 1;
    if (data != null) {
      if (data instanceof WsUserDetails) {
        WsUserDetails user = ( (WsUserDetails) data); // get user details
        try {
          // Check if username already exist
          PreparedStatement existsCheck = connection.prepareStatement(
              "SELECT " + USER_NAME +
              " FROM " + USERS_TABLE_NAME +
              " WHERE " + USER_NAME +
              "=?");
          existsCheck.setString(1, user.getUsername());
          ResultSet rs = existsCheck.executeQuery();
          // Any row with the same username rejects the add before a new ID is taken.
          if (rs.next()) {
            // found user already exists
            existsCheck.close();
            return new ErrorMessage("Username already exists");
          }
          existsCheck.close();
          // Get highest user ID in database
          Statement statement = connection.createStatement();
          rs = statement.executeQuery("SELECT MAX(" + USER_ID + ") FROM " +
                                      USERS_TABLE_NAME);
          // The new user ID is one above the highest one
          if (rs.next()) {
            // On an empty table MAX returns SQL NULL, which getInt reads as 0, so the first user
            // gets ID 1; if the highest ID is 7, the new user gets 8.
            userID = rs.getInt(1);
          }
          statement.close();
          // Add new user
          String cols[] = {
              USER_ID,
              USER_NAME,
              PASSWORD,
              PROFILE,
              PASSWORD_EXPIRE_DATE,
              PASSWORD_EXPIRE_INTERVAL,
              HOST_NAME,
              FIRST_NAME,
              LAST_NAME,
              DEPARTMENT,
              LOCATION,
              PHONE,
              EMAIL,
              BANNED,
              "FIRSTTIME",
              RECOVER_PASSWORD_ANSWER_1,
              RECOVER_PASSWORD_ANSWER_2,
              RECOVER_PASSWORD_QUESTION_1,
              RECOVER_PASSWORD_QUESTION_2
          };
          // The order of cols must match the order in which values are appended to rowData below,
          // one value per column, nineteen in all.
          final WsTableInserter userInserter = new WsTableInserter(
              USERS_TABLE_NAME, cols);
          final List rowData = new ArrayList();
          rowData.add(new Integer(++userID)); // User ID
          rowData.add(user.getUsername()); // User Name
          rowData.add(user.getPassword()); // Password
          rowData.add(user.getProfileID()); // Profile ID
          if (user.getPassExpireDate() == null) { // Password expire date
            // A missing expiry date is stored as the never-expires sentinel with a zero interval,
            // so changePassword later leaves it as it is.
            final String expdate = WsUserDetails.formatDate(
                SecurityGlobals.NEVER_EXPIRES, 1);
            rowData.add(expdate);
            rowData.add(new Long(0)); // Expire interval
          }
          else {
            Date date = new Date();
            try {
              // The incoming date is parsed in format 2 and stored in format 1; the interval is
              // the time from now to that date, e.g. a date 10 days ahead gives about 864,000,000
              // ms, and a past date gives a negative value.
              date = WsUserDetails.parseDate(user.getPassExpireDate(), 2);
            }
            catch (ParseException ex) {
              return new ErrorMessage(ex.getMessage());
            }
            rowData.add(WsUserDetails.formatDate(date, 1));
            rowData.add(new Long(date.getTime() - System.currentTimeMillis()));
          }
          rowData.add(user.getHostname()); // Hostname
          rowData.add(user.getFirstName()); // First name
          rowData.add(user.getLastName()); // Last name
          rowData.add(user.getDepartment()); // Department
          rowData.add(user.getLocation()); // Location
          rowData.add(user.getPhone()); // Phone Number
          rowData.add(user.getEmail()); // Email address
          rowData.add(new Integer(user.isBanned() ? 1 : 0)); // Banned status
          rowData.add(new Integer(user.isFirstTime() ? 1 : 0)); // Is first time
          rowData.add(user.getRecoverPasswordAnswer1()); // Recover password answer 1
          rowData.add(user.getRecoverPasswordAnswer2()); // Recover password answer 2
          rowData.add(user.getRecoverPasswordQuestion1()); // Recover password question 1
          rowData.add(user.getRecoverPasswordQuestion2()); // Recover password question 2
          userInserter.addRow(rowData);
          userInserter.insert(this.connection);
          // The connection is closed only after the insert succeeds; the notification and the
          // returned user are produced after that.
          this.connection.close();
          WsMessagesManagerImpl.getInstance().addMessage(
              WsSecurityAdminClient.APP_ID,
              WsSecurityManager.appID, WsAdminOpcodes.OPCODE_ADD_USER, user);
          // The generated ID is copied onto the caller's object so that the returned details carry
          // the new key.
          user.setUserID(new ID(new Integer(userID)));
          return user;
        }
        catch (SQLException ex) {
          return new ErrorMessage(ex.getMessage());
        }
      }
      else {
        return new ErrorMessage(WRONG_DETAILS_OBJECT);
      }
    }
    else {
      return new ErrorMessage(NULL_DATA);
    }
  }

  /**
   * Bulk add does nothing and reports success with an empty string.
   */
  protected Object addAll(Object data) {
    return "";
  }

  /**
   * A null argument returns every user, a WsUserDetails looks up one user, and any other type also
   * falls through to getAll.
   */
  protected Object get(Object data) {
    if (data == null) {
      // Return all users
      return getAll(data);
    }
    else if (data instanceof WsUserDetails) {
      // Return specific user
      String statement = "SELECT * FROM " + USERS_TABLE_NAME +
          " WHERE ";
      WsUserDetails user = ( (WsUserDetails) data); // get user details
      String searchName = null;
      // The user ID takes priority over the username; only the username path binds a parameter,
      // which is why searchName stays null on the ID path.
      if (user.getUserID() != null) {
        // Search using user id
        statement += USER_ID + "=" + user.getUserID();
      }
      else if (user.getUsername() != null) {
        // Search using username
        statement += USER_NAME + "=?";
        searchName = user.getUsername();
      }
      else {
        // Only an empty key stops the lookup here; a username lookup does not need a password.
        return new ErrorMessage("Missing username or password");
      }
      try {
        // get user details from database
        PreparedStatement s = connection.prepareStatement(statement);
        if (searchName != null) {
          s.setString(1, searchName);
        }
        ResultSet rs = s.executeQuery();
        // Null, not an ErrorMessage, signals that no row matched.
        user = null; // if user not found then null should be returned
        if (rs.next()) {
          user = new WsUserDetails(new ID(new Integer(rs.getInt(USER_ID))),
                                   rs.getString(USER_NAME));
          user.setPassword(rs.getString(PASSWORD));
          user.setProfileID(new ID(new Integer(rs.getInt(PROFILE))));
          // A NULL expiry column is shown as the epoch date, format 2, so callers always get a
          // string.
          user.setPassExpireDate(rs.getDate(PASSWORD_EXPIRE_DATE) == null ?
                                 WsUserDetails.formatDate(new Date(0), 2) :
                                 WsUserDetails.formatDate(rs.getDate(
                                     PASSWORD_EXPIRE_DATE), 2));
          user.setHostname(rs.getString(HOST_NAME));
          user.setFirstName(rs.getString(FIRST_NAME));
          user.setLastName(rs.getString(LAST_NAME));
          user.setDepartment(rs.getString(DEPARTMENT));
          user.setLocation(rs.getString(LOCATION));
          user.setPhone(rs.getString(PHONE));
          user.setEmail(rs.getString(EMAIL));
          user.setBanned(rs.getBoolean(BANNED));
          user.setFirstTime(rs.getBoolean("FIRSTTIME"));
          user.setRecoverPasswordAnswer1(rs.getString(RECOVER_PASSWORD_ANSWER_1));
          user.setRecoverPasswordAnswer2(rs.getString(RECOVER_PASSWORD_ANSWER_2));
          user.setRecoverPasswordQuestion1(rs.getString(
              RECOVER_PASSWORD_QUESTION_1));
          user.setRecoverPasswordQuestion2(rs.getString(
              RECOVER_PASSWORD_QUESTION_2));
        }
        rs.close();
        s.close();
        // Return user details to client
        return user;
      }
      catch (SQLException ex) {
        logger.warning("Error occurred while updating user '" +
                       ( (WsUserDetails) data).getUsername() +
                       "'");
        logger.log(Level.WARNING, ex.getMessage(), ex);
        return new ErrorMessage(ex.getMessage());
      }
    }
    // Return all users
    return getAll(data);
  }

  /**
   * The data argument is ignored; every row becomes a WsUserDetails, and the result is a Vector,
   * or an ErrorMessage if the query fails.
   */
  protected Object getAll(Object data) {
    try {
      Collection users = new Vector();
      String statement = "SELECT * FROM " + USERS_TABLE_NAME;
      Statement s = connection.createStatement();
      ResultSet rs = s.executeQuery(statement); // get all users
      if (rs != null) {
        while (rs.next()) {
          // Rows built here carry no user ID, password or first-time flag, unlike the single-user
          // get.
          WsUserDetails user = new WsUserDetails();
          user.setUsername(rs.getString(USER_NAME));
          user.setProfileID(new ID(new Integer(rs.getInt(PROFILE))));
          user.setPassExpireDate(rs.getDate(PASSWORD_EXPIRE_DATE) == null ?
                                 WsUserDetails.formatDate(new Date(0), 2) :
                                 WsUserDetails.formatDate(rs.getDate(
                                     PASSWORD_EXPIRE_DATE), 2));
          user.setHostname(rs.getString(HOST_NAME));
          user.setFirstName(rs.getString(FIRST_NAME));
          user.setLastName(rs.getString(LAST_NAME));
          user.setDepartment(rs.getString(DEPARTMENT));
          user.setLocation(rs.getString(LOCATION));
          user.setPhone(rs.getString(PHONE));
          user.setEmail(rs.getString(EMAIL));
          user.setBanned(rs.getBoolean(BANNED));
          user.setRecoverPasswordAnswer1(rs.getString(RECOVER_PASSWORD_ANSWER_1));
          user.setRecoverPasswordAnswer2(rs.getString(RECOVER_PASSWORD_ANSWER_2));
          user.setRecoverPasswordQuestion1(rs.getString(
              RECOVER_PASSWORD_QUESTION_1));
          user.setRecoverPasswordQuestion2(rs.getString(
              RECOVER_PASSWORD_QUESTION_2));
          users.add(user);
        }
      }
      s.close();
      rs.close();
      return users;
    }
    catch (SQLException ex) {
      logger.warning("Error occurred while reading users from database");
      logger.log(Level.WARNING, ex.getMessage(), ex);
      return new ErrorMessage(ex.getMessage());
    }
  }

  /**
   * Overwrites most columns of one existing row, keyed by ID or username; it returns an empty
   * string on success and an ErrorMessage otherwise.
   */
  protected Object update(Object data) {
    if (data != null) {
      if (data instanceof WsUserDetails) {
        WsUserDetails user = ( (WsUserDetails) data); // get user
        WsTableUpdater updater = new WsTableUpdater(
            USERS_TABLE_NAME);
        // Add updates to updater
        if (user.getPassword() != null) {
          updater.addUpdate(PASSWORD, user.getPassword()); // password
        }
        updater.addUpdate(PROFILE, user.getProfileID()); // profile ID
        // Only a real expiry date recomputes both columns; the date is compared as a format-2
        // string against the sentinel.
        if (user.getPassExpireDate() != null &&
            !user.getPassExpireDate().equals(
            WsUserDetails.formatDate(SecurityGlobals.NEVER_EXPIRES, 2))) {
          Date date = new Date();
          try {
            date = WsUserDetails.parseDate(user.getPassExpireDate(), 2);
          }
          catch (ParseException ex) {
            return new ErrorMessage(ex.getMessage());
          }
          String formattedDate = WsUserDetails.formatDate(date, 1);
          updater.addUpdate(PASSWORD_EXPIRE_DATE, formattedDate); // password expire date
          updater.addUpdate(PASSWORD_EXPIRE_INTERVAL,
                            new Long(date.getTime() -
                                     System.currentTimeMillis())); // password expire interval
        }
        else {
          // For a missing or never-expires date, only the date column is reset to the sentinel and
          // the stored interval is kept.
          updater.addUpdate(PASSWORD_EXPIRE_DATE,
                            WsUserDetails.formatDate(SecurityGlobals.NEVER_EXPIRES,
              1)); // password expire date
        }
        updater.addUpdate(HOST_NAME, user.getHostname()); // Hostname
        updater.addUpdate(FIRST_NAME, user.getFirstName()); // First name
        updater.addUpdate(LAST_NAME, user.getLastName()); // Last name
        updater.addUpdate(DEPARTMENT, user.getDepartment()); // Department
        updater.addUpdate(LOCATION, user.getLocation()); // Location
        updater.addUpdate(PHONE, user.getPhone()); // Phone
        updater.addUpdate(EMAIL, user.getEmail()); // Email
        // The banned flag is written as the string "1" or "0", whereas add inserts an Integer.
        updater.addUpdate(BANNED, String.valueOf(user.isBanned() ? 1 : 0)); // Banned status
        updater.addUpdate(RECOVER_PASSWORD_ANSWER_1,
                          user.getRecoverPasswordAnswer1()); // Recover password answer 1
        updater.addUpdate(RECOVER_PASSWORD_ANSWER_2,
                          user.getRecoverPasswordAnswer2()); // Recover password answer 2
        updater.addUpdate(RECOVER_PASSWORD_QUESTION_1,
                          user.getRecoverPasswordQuestion1()); // Recover password question 1
        updater.addUpdate(RECOVER_PASSWORD_QUESTION_2,
                          user.getRecoverPasswordQuestion2()); // Recover password question 2
        // Restrict update to the user
        if (user.getUserID() != null) {
          // Update using user id
          updater.restrictTo(USER_ID, user.getUserID());
        }
        else if (user.getUsername() != null) {
          // Update using username
          updater.restrictTo(USER_NAME, user.getUsername());
        }
        else {
          return new ErrorMessage("Error");
        }
        try {
          // update to database
          updater.update(connection);
          // Clients are notified only after the update has run without an SQLException.
          connection.close();
        }
        catch (SQLException ex) {
          return new ErrorMessage(ex.getMessage());
        }
        // Notify clients of updated user
        WsMessagesManagerImpl.getInstance().addMessage(
            WsSecurityAdminClient.APP_ID,
            WsSecurityManager.appID, WsAdminOpcodes.OPCODE_UPDATE_USER, user);
        // Return success to client
        return "";
      }
      return new ErrorMessage(WRONG_DETAILS_OBJECT);
    }
    return new ErrorMessage(NULL_DATA);
  }

  protected Object remove(Object data) {
    // The row is deleted by username only, even when a user ID is present.
    if (data != null && data instanceof WsUserDetails) {
      WsUserDetails user = ( (WsUserDetails) data);
      try {
        PreparedStatement statement = connection.prepareStatement(
            "DELETE FROM " + USERS_TABLE_NAME +
            " WHERE " +
            USER_NAME + " =?");
        statement.setString(1, user.getUsername());
        statement.executeUpdate();
        connection.close();
      }
      catch (SQLException ex) {
        return new ErrorMessage(ex.getMessage());
      }
      // After the delete, any live session for the user is dropped, then clients are told of the
      // removal; null or non-user input also ends with an empty-string result.
      WsSecurityManagerImpl.getInstance().removeSession(user);
      // notify clients of removed user
      WsMessagesManagerImpl.getInstance().addMessage(
          WsSecurityAdminClient.APP_ID,
          WsSecurityManager.appID, WsAdminOpcodes.OPCODE_REMOVE_USER, user);
    }
    // Return success to client
    return "";
  }

  /**
   * Takes a Map with the keys "username", "oldPassword" and "newPassword", plus an optional
   * "userdetails". Bad input returns the NULL_DATA or WRONG_DETAILS_OBJECT value itself rather
   * than wrapping it in an ErrorMessage.
   */
  public Object changePassword(Object data) {
    if (data == null) {
      return NULL_DATA;
    }
    if (data instanceof Map == false) {
      return WRONG_DETAILS_OBJECT;
    }
    Map userData = (Map) data;
    // get details
    String username = userData.get("username").toString();
    String oldPassword = userData.get("oldPassword").toString();
    String newPassword = userData.get("newPassword").toString();
    try {
      // Verify old password
      PreparedStatement statement = connection.prepareStatement(
          "SELECT " + PASSWORD_EXPIRE_DATE +
          "," +
          PASSWORD_EXPIRE_INTERVAL +
          " FROM " +
          USERS_TABLE_NAME +
          " WHERE " + USER_NAME +
          "=? AND " +
          PASSWORD + "=?");
      statement.setString(1, username);
      statement.setString(2, oldPassword);
      ResultSet rs = statement.executeQuery();
      // Check if password is correct
      boolean verified = rs.next();
      // Return if not verified
      if (!verified) {
        connection.close();
        return WsSecurityManager.USER_PASSWORD_INCORRECT;
      }
      java.sql.Date passExpireDate = rs.getDate(PASSWORD_EXPIRE_DATE); // Get the expire date
      long passExpireInterval = rs.getLong(PASSWORD_EXPIRE_INTERVAL); // Get the expire interval
      // For an expiring account the new expiry is now plus the stored interval, e.g. an interval
      // of 30 days moves the date to 30 days from this change; sentinel dates are written back as
      // they are.
      if (!passExpireDate.equals(SecurityGlobals.NEVER_EXPIRES)) {
        // Calculate the new expiry date using the interval
        passExpireDate = new java.sql.Date(passExpireInterval +
                                           System.currentTimeMillis());
      }
      statement.close();
      rs.close();
      // Get formatted expire date
      String passExpireDateString = WsUserDetails.formatDate(passExpireDate, 1);
      // Change password
      statement = connection.prepareStatement(
          "UPDATE " + USERS_TABLE_NAME +
          " SET " + PASSWORD +
          "=?" +
          "," + "FIRSTTIME" + "='" + "0" + "'" +
          "," + PASSWORD_EXPIRE_DATE + "=?" +
          " WHERE " + USER_NAME + "=?");
      statement.setString(1, newPassword);
      statement.setString(2, passExpireDateString);
      statement.setString(3, username);
      statement.executeUpdate();
      statement.close();
    }
    catch (SQLException ex) {
      return new ErrorMessage(ex.getMessage());
    }
    // Notify clients of updated user
    WsUserDetails user = (WsUserDetails) userData.get("userdetails");
    if (user == null) {
      user = new WsUserDetails(null, username);
    }
    WsMessagesManagerImpl.getInstance().addMessage(
        WsSecurityAdminClient.APP_ID, WsSecurityManager.appID,
        WsAdminOpcodes.OPCODE_UPDATE_USER, user);
    return user; // Return user details instead of success
  }

  public Object isUserLoggedIn(WsUserDetails user) {
    // Delegates to the security manager's session registry, and returns NULL_DATA for a null user.
    return (user != null ? WsSecurityManagerImpl.getInstance().
            isUserLoggedIn(user) : NULL_DATA);
  }

  public Object forceLogout(WsUserDetails user) {
    if (user != null) {
      // Ends the user's session through the security manager and echoes the user back as the
      // result.
      WsSecurityManagerImpl.getInstance().removeSession(user);
      return user;
    }
    return NULL_DATA;
  }

  public Object forceLogout(String username) {
    if (username == null) {
      return NULL_DATA;
    }
    // Same as the overload above, but keyed by username alone, and it returns the name that was
    // passed in.
    WsSecurityManagerImpl.getInstance().removeSession(username);
    return username;
  }

}
