/*
 * Keeps one queue of messages per target application until that application's messages are taken.
 * Each public addMessage builds a Message and passes it to the private synchronized addMessage,
 * which appends it to the target's queue and creates the queue on the first message. takeMessages
 * removes the whole queue in one step, so a message is handed out once. Both steps lock the same
 * instance, so adding and taking do not interleave.
 */
package com.jalvetec.net.http.mail;

import com.jalvetec.util.ID;
import com.jalvetec.util.OpCode;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Queues messages for applications until the server that serves them takes them.
 */
public class WsMessagesManagerImpl {

    /**
     * Created lazily by getInstance; that method is synchronized, so concurrent first calls still
     * create only one instance.
     */
    private static WsMessagesManagerImpl instance = null;
    /**
     * Keyed by target application ID. A key is present only while its queue holds at least one
     * message.
     */
    private final Map<ID, Vector<Message>> queues = new HashMap<ID, Vector<Message>>();

    /**
     * A queued message; sessionID is null when it is meant for every session of the application
     * but those in exceptList.
     */
    public static class Message {
        public final ID sourceAppID;
        public final ID sessionID;
        public final OpCode opcode;
        public final Object data;
        public final Vector<ID> exceptList;

        Message(ID sourceAppID, ID sessionID, OpCode opcode, Object data, Vector<ID> exceptList) {
            this.sourceAppID = sourceAppID;
            this.sessionID = sessionID;
            this.opcode = opcode;
            this.data = data;
            this.exceptList = exceptList;
        }
    }

    public static synchronized WsMessagesManagerImpl getInstance() {
        if (instance == null) {
            instance = new WsMessagesManagerImpl();
        }
        return instance;
    }

    /**
     * Goes through the session overload with a null sessionID, which gives the message an empty
     * exceptList; the message is then meant for every session.
     */
    public void addMessage(ID targetAppID, ID sourceAppID, OpCode opcode, Object data) {
        addMessage(targetAppID, sourceAppID, null, opcode, data);
    }

    /**
     * The sessionID is null, so the message is meant for all sessions except those in exceptList.
     */
    public void addMessage(ID targetAppID, ID sourceAppID, OpCode opcode, Object data, Vector<ID> exceptList) {
        addMessage(targetAppID, new Message(sourceAppID, null, opcode, data, exceptList));
    }

    /**
     * Always gives the message an empty exceptList, never null.
     */
    public void addMessage(ID targetAppID, ID sourceAppID, ID sessionID, OpCode opcode, Object data) {
        addMessage(targetAppID, new Message(sourceAppID, sessionID, opcode, data, new Vector<ID>()));
    }

    /**
     * Messages are appended in arrival order. Identical messages are kept as separate entries.
     */
    private synchronized void addMessage(ID targetAppID, Message message) {
        Vector<Message> queue = queues.get(targetAppID);
        if (queue == null) {
            queue = new Vector<Message>();
            queues.put(targetAppID, queue);
        }
        queue.add(message);
    }

    /**
     * @return the messages queued for the application, which leave the queue
     */
    public synchronized Vector<Message> takeMessages(ID targetAppID) {
        // Removing the queue rather than reading it empties it in the same locked step, so a later
        // take sees only newer messages.
        Vector<Message> messages = queues.remove(targetAppID);
        // An application with nothing queued gets an empty Vector instead of null.
        return messages == null ? new Vector<Message>() : messages;
    }
}
