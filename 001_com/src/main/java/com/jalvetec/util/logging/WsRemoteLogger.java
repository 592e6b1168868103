package com.jalvetec.util.logging;

import com.jalvetec.util.ID;

/**
 * A log handler that applications register with to receive the records logged.
 */
public interface WsRemoteLogger {

    void register(ID appID, ID sessionID);

    void unregister(ID appID, ID sessionID);
}
