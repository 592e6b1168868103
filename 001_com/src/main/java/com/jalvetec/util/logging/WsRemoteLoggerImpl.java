/*
 * Relays logging records to remote listeners: as a java.util.logging Handler, publish sends each
 * record to every registered app and session through the shared messages manager, while
 * onHttpRequest lets a remote caller invoke one of this object's methods by name and reports the
 * result back.
 */
package com.jalvetec.util.logging;

import com.jalvetec.net.http.mail.WsMessagesManagerImpl;
import com.jalvetec.net.http.server.WsHttpServerUpdateable;
import com.jalvetec.net.http.server.WsRequeststHandler;
import com.jalvetec.reflect.ReflectUtils;
import com.jalvetec.util.ID;
import com.jalvetec.util.OpCode;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

public class WsRemoteLoggerImpl extends Handler
implements WsHttpServerUpdateable, WsRemoteLogger
{
	public static final ID APP_ID = new ID(
			"com.jalvetec.util.logging.WsRemoteLoggerImpl");

	
	/**
	 * Maps each listener app ID to its session; registering an app again replaces its session.
	 */
	private Map<ID, ID> listeners = new HashMap<ID, ID>();

	
	public void onHttpRequest(WsRequeststHandler server, String callID, ID serverAppID, 
			ID senderAppID, OpCode opcode, Object params) throws Exception
	{
        String funcName;
        Vector<?> paramsVect = null;
        Object retVal = null;
        if ( params != null && params instanceof Vector )
        {
            // first element is the method name, the rest are its arguments
            paramsVect = (Vector) params;
            // Removing the name leaves only the arguments, and this alters the caller's vector.
            funcName = (String) paramsVect.remove(0);
            retVal = ReflectUtils.invokeMethod(this, funcName, paramsVect);
        }
        // Still acknowledged when params is not a Vector, with a null result.
        server.requestHandled(this, callID, serverAppID, senderAppID, opcode, retVal);
	}

	
	public ID getAppID()
	{
		return APP_ID;
	}

	
	public void register(ID appID, ID sessionID)
	{
		listeners.put(appID, sessionID);
	}

	
	public void unregister(ID appID, ID sessionID)
	{
		// Only the app ID is used as key; the session argument is ignored.
		listeners.remove(appID);
	}

	
	public void close() throws SecurityException 
	{
		System.out.println();
	}

	
	public void flush() 
	{
		System.out.println();
	}
	
	
	public void publish(LogRecord record)
	{
		System.out.println("publish");
		Iterator<ID> iter = listeners.keySet().iterator();
		while ( iter.hasNext() )
		{
			ID appID = iter.next();
			ID sessionID = listeners.get(appID);
	        Vector params = new Vector();
	        // Same layout onHttpRequest reads: method name first, then its arguments.
	        params.add("logAdded");
	        params.add(record);
			WsMessagesManagerImpl.getInstance().addMessage(appID, getAppID(), sessionID, new OpCode(), params);
		}
	}
}
