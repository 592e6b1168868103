package com.jalvetec.net.http.server;

import com.jalvetec.util.ID;
import com.jalvetec.util.OpCode;

/**
 * An application that the server hands requests to; it answers each through the handler.
 */
public interface WsHttpServerUpdateable {

    /**
     * The requestID passed here is the one the application gives back to requestHandled.
     */
    void onHttpRequest(WsRequeststHandler handler, String requestID, ID sessionID, ID sourceAppID, OpCode opcode,
            Object data) throws Exception;

    ID getAppID();
}
