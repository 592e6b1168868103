/*
 * Holds one user's row as a plain serializable bean, with a getter and setter for each field. The
 * static formatDate and parseDate convert dates between the database form (format 1) and the user
 * form (format 2). The password expiry date is kept as a string in format 2. A caller that writes
 * it to the database therefore parses it with format 2 and formats it with format 1. An example is
 * the conversion of 31/12/9999 to 9999-12-31.
 */
package com.jalvetec.security;

import com.jalvetec.util.ID;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A user as the users table holds it. The password expiry date is held in the form shown to
 * users (format 2).
 */
public class WsUserDetails implements Serializable {

    /**
     * Indexed by format number. Index 0 holds no pattern, so the usable formats are 1 and 2 only.
     */
    private static final String[] DATE_FORMATS = { null, "yyyy-MM-dd", "dd/MM/yyyy" };

    private ID userID;
    private String username;
    private String password;
    private ID profileID;
    /**
     * Kept in dd/MM/yyyy form, not as a Date. parseDate(value, 2) turns it back into a Date.
     */
    private String passExpireDate;
    private String hostname;
    private String firstName;
    private String lastName;
    private String department;
    private String location;
    private String phone;
    private String email;
    private boolean banned;
    private boolean firstTime;
    private String recoverPasswordAnswer1;
    private String recoverPasswordAnswer2;
    private String recoverPasswordQuestion1;
    private String recoverPasswordQuestion2;

    /**
     * Leaves every field null or false, for callers that fill it through the setters.
     */
    public WsUserDetails() {
    }

    /**
     * Sets only the ID and username. All other fields stay null or false.
     */
    public WsUserDetails(ID userID, String username) {
        this.userID = userID;
        this.username = username;
    }

    /**
     * @param format 1 for the database's yyyy-MM-dd, 2 for the form shown to users
     */
    public static String formatDate(Date date, int format) {
        // A new SimpleDateFormat is built for each call because instances are not safe to share
        // across threads. For example, NEVER_EXPIRES gives 9999-12-31 with format 1 and 31/12/9999
        // with format 2.
        return new SimpleDateFormat(DATE_FORMATS[format]).format(date);
    }

    /**
     * @param format 1 for the database's yyyy-MM-dd, 2 for the form shown to users
     */
    public static Date parseDate(String date, int format) throws ParseException {
        // SimpleDateFormat is lenient by default, so 31/02/2020 in format 2 rolls over to 2 March
        // 2020. Text after a parsed date is ignored. A ParseException is thrown only when no date
        // can be read at the start of the string.
        return new SimpleDateFormat(DATE_FORMATS[format]).parse(date);
    }

    public ID getUserID() {
        return userID;
    }

    public void setUserID(ID userID) {
        this.userID = userID;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public ID getProfileID() {
        return profileID;
    }

    public void setProfileID(ID profileID) {
        this.profileID = profileID;
    }

    public String getPassExpireDate() {
        return passExpireDate;
    }

    public void setPassExpireDate(String passExpireDate) {
        this.passExpireDate = passExpireDate;
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isBanned() {
        return banned;
    }

    public void setBanned(boolean banned) {
        this.banned = banned;
    }

    public boolean isFirstTime() {
        return firstTime;
    }

    public void setFirstTime(boolean firstTime) {
        this.firstTime = firstTime;
    }

    public String getRecoverPasswordAnswer1() {
        return recoverPasswordAnswer1;
    }

    public void setRecoverPasswordAnswer1(String recoverPasswordAnswer1) {
        this.recoverPasswordAnswer1 = recoverPasswordAnswer1;
    }

    public String getRecoverPasswordAnswer2() {
        return recoverPasswordAnswer2;
    }

    public void setRecoverPasswordAnswer2(String recoverPasswordAnswer2) {
        this.recoverPasswordAnswer2 = recoverPasswordAnswer2;
    }

    public String getRecoverPasswordQuestion1() {
        return recoverPasswordQuestion1;
    }

    public void setRecoverPasswordQuestion1(String recoverPasswordQuestion1) {
        this.recoverPasswordQuestion1 = recoverPasswordQuestion1;
    }

    public String getRecoverPasswordQuestion2() {
        return recoverPasswordQuestion2;
    }

    public void setRecoverPasswordQuestion2(String recoverPasswordQuestion2) {
        this.recoverPasswordQuestion2 = recoverPasswordQuestion2;
    }

    public String toString() {
        // Returns the username, so a user built with the no-arg constructor prints as null.
        return username;
    }
}
