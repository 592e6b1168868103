/*
 * Callback contract through which listeners hear when a user entry is added, updated or removed.
 */
package com.jalvetec.ui.admin;

import com.jalvetec.security.WsUserDetails;

public interface WsUsersListener {
    void userAdded(WsUserDetails user);
    void userUpdated(WsUserDetails user);
    void userRemoved(WsUserDetails user);
}
