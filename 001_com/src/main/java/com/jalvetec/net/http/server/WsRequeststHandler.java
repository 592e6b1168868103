package com.jalvetec.net.http.server;

import com.jalvetec.util.ID;
import com.jalvetec.util.OpCode;

/**
 * The server that carries requests; the application hands it the answer of each request.
 */
public interface WsRequeststHandler {

    /**
     * requestID and sessionID are those the server passed to onHttpRequest.
     */
    void requestHandled(WsHttpServerUpdateable source, String requestID, ID sessionID, ID sourceAppID, OpCode opcode,
            Object result);
}
