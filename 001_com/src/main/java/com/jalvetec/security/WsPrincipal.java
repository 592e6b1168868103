/*
 * Names a logged in user for JAAS and holds the ID and profile that the permission checks read.
 * getName and getUsername both return the same username.
 */
package com.jalvetec.security;

import com.jalvetec.util.ID;

import java.security.Principal;

/**
 * A logged in user with the user's profile.
 */
public class WsPrincipal implements Principal {

    private final ID userID;
    private final String username;
    private final WsProfile profile;

    public WsPrincipal(ID userID, String username, WsProfile profile) {
        this.userID = userID;
        this.username = username;
        this.profile = profile;
    }

    public String getName() {
        return username;
    }

    public ID getUserID() {
        return userID;
    }

    public String getUsername() {
        return username;
    }

    public WsProfile getProfile() {
        return profile;
    }
}
