package com.jalvetec.security;

import com.jalvetec.net.http.server.WsHttpServerUpdateable;
import com.jalvetec.net.http.server.WsRequeststHandler;
import com.jalvetec.security.admin.WsAdminOpcodes;
import com.jalvetec.security.admin.WsAdminOperator;
import com.jalvetec.security.admin.WsSecurityInfrastructureInitializer;
import com.jalvetec.security.admin.sql.WsDatabaseAdminOperator;
import com.jalvetec.security.admin.sql.WsSecurityDatabaseInitializer;
import com.jalvetec.security.auth.WsCallbackHandler;
import com.jalvetec.sql.WsDatabaseManager;
import com.jalvetec.util.AbstractAppConfig;
import com.jalvetec.util.AppConfig;
import com.jalvetec.util.ErrorMessage;
import com.jalvetec.util.ID;
import com.jalvetec.util.OpCode;
import com.jalvetec.util.ReturnValue;
import com.jalvetec.util.WsPasswordEncrypterDecrypter;
import com.jalvetec.util.WsUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

public class WsSecurityManagerImpl implements WsSecurityManager, WsHttpServerUpdateable
{
        private boolean firstTimeMode = true;
        private int maxActiveSessions = 10;
        private WsPasswordEncrypterDecrypter passwordHandler;
        private static final long SESSION_EXPIRATION_CHECK_INTERVAL = 60000;//1 min
        private static final String SECURITY_CONFIG_FILE_KEY = "DatabaseLoginModule";
        private Logger logger = Logger.getLogger("security");
        private Random random = new SecureRandom();
        private AppConfig securityProps = AppConfig.getInstance();
        private long maxSessionIdleTime = 3*60*1000;
        private static WsSecurityManagerImpl instance = null;
        private Map<ID, WsSession> sessionMap = Collections.synchronizedMap(new HashMap<ID, WsSession>());
        private WsAdminOperator adminOperator;
        private WsAuditTrail auditTrail;
        private int concurrentSessions = 0;
        private Vector<SecurityListener> listeners = new Vector<SecurityListener> ();
        private String version = "";
        private AuditOperationsFilter auditOperaionFilter = null;

        
        /**
         * Set the amount of time in milliseconds for which a session can be idle.
		 *
         * @param maxSessionIdleTime
         */
        public void setMaxSessionIdleTime(long maxSessionIdleTime) {
			if(logger.isLoggable(Level.CONFIG)){
				logger.config("maxSessionIdleTime=" + maxSessionIdleTime);
			}
            this.maxSessionIdleTime = maxSessionIdleTime;
        }

        public WsPasswordEncrypterDecrypter getPasswordEncDec() {
            return passwordHandler;
        }

        private WsSecurityManagerImpl()
        {
                Thread t = new Thread("RemoveExpiredSessionsThread")
                        {
                                @Override
                                public void run()
                                {
                                    try
                                    {
                                        sleep(SESSION_EXPIRATION_CHECK_INTERVAL);
                                    }
                                    catch (InterruptedException e1)
                                    {
                                        e1.printStackTrace();
                                    }
                                    
                                        while(true)
                                        {
                                            try
                                            {
                                                removeExpiredSessions();
                                            }
                                            catch (Exception e)
                                            {
                                                e.printStackTrace();
                                            }
                                            finally
                                            {
                                                try
                                                {
                                                    sleep(SESSION_EXPIRATION_CHECK_INTERVAL);
                                                }
                                                catch (InterruptedException e)
                                                {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                }
                        };
                t.setDaemon(true);
                t.start();
                try
				{
					passwordHandler = new WsPasswordEncrypterDecrypter(SecurityGlobals.PASSWORD_KEY);
				} catch (Exception ex)
				{
					logger.warning("Password encryptor descryptor init failed");
				}
                File file = new File(System.getProperty(AbstractAppConfig.APP_CONF_FILE_KEY,
                        AbstractAppConfig.DEFAULT_APP_CONF_FILE));
                if (!file.exists())
                {
                    firstTimeMode = true;
                }
                else
                {
                    firstTimeMode = false;
                    String driver = securityProps.getString("securityDatabaseDriver", "com.mysql.jdbc.Driver");
                    String url = null, username = null, password = null;
                    url = securityProps.getString("securityDatabaseUrl", "jdbc:mysql://localhost:3306/security");
                    username = securityProps.getString("securityDatabaseUsername", "root");
                    password = securityProps.getString("securityDatabasePassword", "");
					try
					{
						password = passwordHandler.decryptPassword(password);
					}catch (Exception ex)
					{
						logger.warning(ex.getMessage());
						throw new IllegalStateException("Security database password can not be decrypted", ex);
					}

                    init(driver, url, username, password);
                }
        }
        
        private void initDatabase(WsDatabaseManager databaseManager)
        {
            WsSecurityInfrastructureInitializer initializer = new WsSecurityDatabaseInitializer(
                    databaseManager);
            initializer.initialize();
            // create audit trail and adminOperator 
            adminOperator = new WsDatabaseAdminOperator(databaseManager);
            auditTrail = new WsDatabaseAuditTrail(databaseManager);
        }
        
        public void disableAuditTrail(){
        	auditTrail = null;
        }
        
        private WsDatabaseManager createDatabaseManager(String driver, String url, String username, String password)
        {
            WsDatabaseManager databaseManager = null;
            // create DB manager for security infrastructure  
            if (username != null && password != null && username.length() != 0 && password.length() != 0)
            {
                try
                {
                    databaseManager = WsDatabaseManager.createManager(driver, url, username,
                            password);
                }
                catch (SQLException ex)
                {
                    log(ex);
                }
            }
            else
            {
                try
                {
                    databaseManager = WsDatabaseManager.createManager(driver, url);
                }
                catch (SQLException ex)
                {
                    log(ex);
                }
            }
            return databaseManager;
        }
        
        public static synchronized WsSecurityManagerImpl getInstance()
        {
                if (instance == null)
                {
                        instance = new WsSecurityManagerImpl();
                }

                return instance;
        }

        public long getMaxSessionIdleTime()
        {
                return maxSessionIdleTime;
        }

        public boolean isSecurityFirstTime()
        {
                return firstTimeMode;
        }

        public synchronized ID addSession(String username, String password, String hostname, ReturnValue reason)
        {       
                ID sessionID = null;
                if(firstTimeMode)
                {
                    String ePassword = null;
                    try
					{
						ePassword = passwordHandler.encryptPassword("Admin");
					} catch (Exception e)
					{
						
					}
                    if(username.equals("Admin") && password.equals(ePassword))
                    {
                        sessionID = SecurityGlobals.FIRST_TIME_SESSION_ID;
                        WsProfile profile = new WsProfile(new ID(new Integer(1)), "FirstUse");
                        profile.addOpCode(WsAdminOpcodes.OPCODE_SET_CONFIG);
                        WsPrincipal principal = new WsPrincipal(new ID(Integer.valueOf("1")), "Admin", profile);
                        Subject subject = new Subject();
                        subject.getPrincipals().add(principal);
                        WsSession session = new WsSession(sessionID, new ID(Integer.valueOf("1")), "Admin", subject, "");
                        sessionMap.put(sessionID, session);
                        reason.setValue(WsSecurityManager.SUCCESSFUL_LOGIN);
                        concurrentSessions++;
                        fireUserLoggedIn("Admin", sessionID);
                    }
                    else
                    {
                        reason.setValue(WsSecurityManager.USER_PASSWORD_INCORRECT);
                    }
                }
                else
                {
                    if (concurrentSessions >= maxActiveSessions)
                    {
                        reason.setValue(SESSIONS_LIMIT);
                        logger.info("Login Failure, reason: " + SESSIONS_LIMIT);
                        return null;
                    }
                        LoginContext loginContext = null;
                        
                        try
                        {
                                loginContext = new LoginContext(SECURITY_CONFIG_FILE_KEY,
                                                new WsCallbackHandler(username, password, hostname));
                        }
                        catch (LoginException ex)
                        {
                                logger.warning("Exception occured while initiating LoginContext");
                                reason.setValue(UNKNOWN);
                                return null;
                        }
                        
                        try
                        {
                                loginContext.login();
                        }
                        catch (LoginException ex)
                        {
                            reason.setValue(suggestReason(ex.getMessage()));
                            logger.info("Login Failure, reason: "+ex.getMessage());
                            try
                            {
                                toAudit(ex.getMessage(), username, hostname, false);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                            return null;
                        }
                        
                        logger.info("Login succeeded");
                        reason.setValue(WsSecurityManager.SUCCESSFUL_LOGIN);
                        sessionID = new ID(new Integer(Math.abs(random.nextInt())));
                        Subject subject = loginContext.getSubject();
                        WsPrincipal principal = (WsPrincipal)subject.getPrincipals().toArray()[0];
                        WsSession session = new WsSession(sessionID, principal.getUserID(), principal.getUsername(), subject, hostname);
                        sessionMap.put(sessionID, session);
                        toAudit(new OpCode("Login"), session, true, null);
                        concurrentSessions++;
                        fireUserLoggedIn(principal.getUsername(), sessionID);
                }
                return sessionID;
        }

        private Object suggestReason(String reason)
        {
            if(reason.equals(WsSecurityManager.USER_PASSWORD_INCORRECT.toString()))
                return USER_PASSWORD_INCORRECT;
            else if(reason.equals(WsSecurityManager.PASSWORD_EXPIRED.toString()))
                return PASSWORD_EXPIRED;
            else if(reason.equals(WsSecurityManager.USER_BANNED.toString()))
                return USER_BANNED;
            else if(reason.equals(WsSecurityManager.USER_NOT_ALLOWED_TO_CONNECT_FROM_HOST.toString()))
                return USER_NOT_ALLOWED_TO_CONNECT_FROM_HOST;
            else
                return UNKNOWN;
        }

        public synchronized void removeSession(ID sessionID)
        {
            if(sessionMap.containsKey(sessionID))
            {
                WsSession session = sessionMap.get(sessionID);
                toAudit(new OpCode("Logout"), session, true, null);
                fireUserLoggedOut(session.getUsername(), sessionID);
                concurrentSessions--;
            }
            else
            {
                logger.warning("can not identify session: " + sessionID);
            }
            sessionMap.remove(sessionID);
        }

        public synchronized boolean isSessionValid(ID sessionID)
        {
            boolean valid = false;
            WsSession session = sessionMap.get(sessionID);
            
            if (session != null)
            {
                session.updateLastAccess();
                valid = true;
            }	
            return valid;
        }

        public synchronized boolean isAuthorized(ID sessionID, OpCode opcode, Object data)
        {
                if(firstTimeMode)
                {
                    return true;
                }
                
                if(sessionMap.containsKey(sessionID))
                {
                        WsSession session = sessionMap.get(sessionID);
                        WsPrincipal principal = (WsPrincipal)session.getSubject().getPrincipals().toArray()[0] ;
                        WsProfile profile = principal.getProfile();
                        if(profile.containsOpCode(opcode))
                        {
                            return authorized(opcode, session, data);
                        }
                        else
                        {
                            if(opcode.equals(WsAdminOpcodes.OPCODE_GET_PROFILE))
                            {
                                if (data instanceof WsProfile)
                                {
                                    if(profile.equals(data))
                                    {
                                        return authorized(opcode, session, data);
                                    }
                                    else
                                    {
                                        return notAuthorized(opcode, session, data);
                                    }
                                }
                            }
                            else if(opcode.equals(WsAdminOpcodes.OPCODE_GET_USER) || opcode.equals(WsAdminOpcodes.OPCODE_UPDATE_USER))
                            {
                                if (data instanceof WsUserDetails)
                                {
                                    if(session.getUsername().equals(((WsUserDetails)data).getUsername()))
                                    {
                                        return authorized(opcode, session, data);
                                    }
                                }
                                else
                                {
                                    return notAuthorized(opcode, session, data);
                                }
                            }
                            else
                            {
                                return notAuthorized(opcode, session, data);
                            }
                        }	
                }
                else
                {
                    logger.warning("can not identify session: " + sessionID);
                }
                return false;
        }

        private boolean authorized(OpCode opcode, WsSession session, Object data)
        {
            //handle here audit trail
            toAudit(opcode, session, true, data);
            return true;
        }

        private boolean notAuthorized(OpCode opcode, WsSession session, Object data)
        {
            //handle here audit trail
            toAudit(opcode, session, false, data);
            return false;
        }

        private void toAudit(OpCode opcode, WsSession session, boolean allowed, Object data)
        {
            if(auditTrail == null)
            	return;
        	
            // check if we need to log audit of this operation type
            if(auditOperaionFilter != null && !auditOperaionFilter.shouldLog(opcode, data))
                return;
            
            try
            {
                auditTrail.addRecord(session, opcode.getDescription(), session.getUserAddress(), allowed);
            }
            catch (SQLException ex)
            {
                log(ex);
            }
        }

        private void toAudit(String description, String userName, String userAddres, boolean allowed)
        {
            if(auditTrail == null){
            	return;
            }
            try
            {
                auditTrail.addRecord(userName, description, userAddres, allowed);
            }
            catch (SQLException ex)
            {
                log(ex);
            }
        }

        private synchronized void removeExpiredSessions()
        {
            synchronized(sessionMap) {
                Iterator<ID> iter = sessionMap.keySet().iterator();
                while (iter.hasNext()) {
                    ID sessionID = iter.next();
                    WsSession session = sessionMap.get(sessionID);

                    if (session.isExpired(maxSessionIdleTime)) {
                        logger.info(String.format("Session of %s is expired, last access was at %s, %d sec ago, maxSessionIdleTime=%d sec", session.getSubject().getPrincipals(), new Date(session.getLastAccess()), (System.currentTimeMillis()- session.getLastAccess())/1000, maxSessionIdleTime/1000));
                        logger.info("Session will be removed");
                        iter.remove();
                        concurrentSessions--;
                        try {
                            fireUserLoggedOut(session.getUsername(), sessionID);
                        } catch (Exception e) {
                            logger.log(Level.WARNING, "Error occured while notifying listeners. Reasone: " + e.getMessage(), e);
                        }
                    } else if (session.isAbout2Expire(maxSessionIdleTime)) {
                        logger.info(String.format("Session of %s is about to expire, last access was at %s, %d seconds ago, maxSessionIdleTime=%d sec", session.getSubject().getPrincipals(), new Date(session.getLastAccess()), (System.currentTimeMillis() - session.getLastAccess())/1000, maxSessionIdleTime/1000));
                    }
                }
            }
        }

        public Object doAdministrativeOperation(ID sessionID, OpCode opcode, Object data)
        {
            if(WsAdminOpcodes.adminOpCodesGroup.contains(opcode))
            {
                if(opcode.equals(WsAdminOpcodes.OPCODE_SET_CONFIG))
                {
                    if(data == null)
                    {
                        return getConfigParams();
                    }
                    return setConfigParams(data);
                }
                
                try
                {
                    return adminOperator.doAdminOperation(opcode, data);
                }
                catch (Exception ex)
                {
                    log(ex);
                }
            }
            else
            {
                return WsSecurityManager.OPCODE_NOT_RECOGNIZED;
            }
            return WsSecurityManager.OPERATION_FAILED;
        }

        private Object getConfigParams()
        {
            Properties properties = new Properties();
            try
            {
                FileInputStream in = new FileInputStream(SecurityGlobals.SECURITY_CONF_FILE);
                try
                {
                    properties.load(in);
                }
                finally
                {
                    in.close();
                }
            }
            catch (Exception ex)
            {
                return new ErrorMessage(ex.getMessage());
            }
            
            String dPassword = properties.getProperty("securityDatabasePassword", "");
            try
            {
                dPassword = passwordHandler.decryptPassword(dPassword);
            }
            catch (Exception e)
            {
                ;
            }
            properties.setProperty("securityDatabasePassword", dPassword);
            dPassword = properties.getProperty("dataDatabasePassword", "");
            try
            {
                dPassword = passwordHandler.decryptPassword(dPassword);
            }
            catch (Exception e)
            {
                ;
            }
            properties.setProperty("dataDatabasePassword", dPassword);
            
            Vector<String> sysConfKeys = WsUtils.getSysConfigParams();
            for (String key : sysConfKeys)
            {
                properties.setProperty(key, AppConfig.getInstance().getString(key, ""));
            }
            return properties;
        }
        
        private Object setConfigParams(Object data)
        {
                if(data != null && data instanceof Map)
                {
                    Map<?, ?> params = (Map<?, ?>)data;
                    Properties properties = new Properties();
                    if(!firstTimeMode)
                    {
                        try
                        {
                            FileInputStream in = new FileInputStream(SecurityGlobals.SECURITY_CONF_FILE);
                            try
                            {
                                properties.load(in);
                            }
                            finally
                            {
                                in.close();
                            }
                        }
                        catch (IOException ex)
                        {
                            return new ErrorMessage(ex.getMessage());
                        }
                    }
                    String url = null, password = null, username = null; 
                    if(firstTimeMode && !params.containsKey("securityDatabaseUrl"))
                    {
                        return new ErrorMessage("Security database url is missing");
                    }
                    if(params.containsKey("securityDatabaseUrl"))
                    {
                        url = params.remove("securityDatabaseUrl").toString();
                        properties.setProperty("securityDatabaseUrl", url);
                    }
                    else
                    {
                        url = properties.getProperty("securityDatabaseUrl");
                    }
                    
                    if(params.containsKey("securityDatabaseUsername"))
                    {   
                        username = params.remove("securityDatabaseUsername").toString();
                        properties.setProperty("securityDatabaseUsername", username);
                    }
                    else
                    {
                        username = properties.getProperty("securityDatabaseUsername", null);
                    }
                    
                    if(params.containsKey("securityDatabasePassword"))
                    {
                        password = params.remove("securityDatabasePassword").toString();
                        //encrypt password
						String ePassword = null;
						try
						{
							ePassword = passwordHandler.encryptPassword(password);
						} catch (Exception ex)
						{
							if(firstTimeMode)
	                            return new ErrorMessage(ex.getMessage());
						}
						properties.setProperty("securityDatabasePassword", ePassword);
                    }
                    else
                    {
                        password = properties.getProperty("securityDatabasePassword", null);
                        if(password != null)
                        {
                            try
                            {
                                password = passwordHandler.decryptPassword(password);
                            }
                            catch (Exception ex)
                            {
                                password = null;
                            }
                        }
                    }
                    if(params.containsKey("dataDatabaseUrl"))
                    {
                        properties.setProperty("dataDatabaseUrl", params.remove("dataDatabaseUrl").toString());
                    }
                    if(params.containsKey("dataDatabaseUsername"))
                    {
                        properties.setProperty("dataDatabaseUsername", params.remove("dataDatabaseUsername").toString());
                    }
                    if(params.containsKey("dataDatabasePassword"))
                    {
                        String ePassword = params.remove("dataDatabasePassword").toString();
                        //encrypt password
						try
						{
							ePassword = passwordHandler.encryptPassword(ePassword);
						} catch (Exception e)
						{
							
						}
                        properties.setProperty("dataDatabasePassword", ePassword);
                    }
                    String key;
                    Iterator<?> iter = params.keySet().iterator();
                    while(iter.hasNext())
                    {
                        key = (String)iter.next();
                        properties.setProperty(key, params.get(key).toString());
                    }
                    
                    try
                    {
                        FileOutputStream out = new FileOutputStream(SecurityGlobals.SECURITY_CONF_FILE);
                        try
                        {
                            properties.store(out, "This file was generated automatically, do not edit this file.");
                        }
                        finally
                        {
                            out.close();
                        }
                    }
                    catch (IOException ex)
                    {
                        return new ErrorMessage(ex.getMessage());
                    }
                    //init Security infrastructure.
                    try
                    {
                        init(properties.getProperty("securityDatabaseDriver"), url, username, password);
                    }
                    catch (IllegalStateException ex)
                    {
                        return new ErrorMessage(ex.getMessage());
                    }
                    firstTimeMode = false;
                    return OPERATION_SUCCESS;
                }

                return OPERATION_FAILED;
        }

        private void log(Exception ex)
        {
                logger.warning(ex.getClass().getName() + ": " + ex.getMessage());
        }

        public synchronized void removeSession(WsProfile profile)
        {
                WsSession session;
            WsProfile userProfile;
                Iterator<ID> iter = sessionMap.keySet().iterator();
                
                while(iter.hasNext())
                {
                        session = sessionMap.get(iter.next());
                        userProfile = ((WsPrincipal)session.getSubject().getPrincipals().toArray()[0]).getProfile();
                        if(userProfile.equals(profile))
                        {
                                iter.remove();
                                concurrentSessions--;
                                fireUserLoggedOut(session.getUsername(), session.getSessionID());
                        }
                }
        }

		@Override
		public void removeSession(WsUserDetails userDetails){
			removeSession(userDetails.getUsername());
		}
		
        public synchronized void removeSession(String username)
        {
                Iterator<ID> iter = sessionMap.keySet().iterator();
                ID key;
                WsSession session;
                while(iter.hasNext())
                {
                        key = iter.next();
                        session = sessionMap.get(key);
                        if(session.getUsername().equals(username))
                        {
                                iter.remove();
                                concurrentSessions--;
                                fireUserLoggedOut(session.getUsername(), session.getSessionID());
                        }
                }
        }

        public void forceLogout(Object data)
        {
            logger.info(String.format("User %s was forced to logout", data));
            try
            {
                adminOperator.doAdminOperation(WsAdminOpcodes.OPCODE_FORCE_LOGOUT, data);
            }
            catch (Exception e)
            {
                logger.log(Level.WARNING, e.getMessage(), e);
            }
        }
        
        public synchronized Collection<String> getActiveUsers()
        {
                Vector<String> users = new Vector<String> ();
                for(WsSession session : sessionMap.values())
                {
                        users.add(session.getUsername());
                }
                return users;
        }
        
        public void init(String driver, String url, String username, String password)
        {
            if(url == null || url.length() == 0)
            {
                String s = "Database url was not specified";
                logger.warning(s);
                throw new IllegalArgumentException(s);
            }
            if(driver == null || driver.length() == 0)
            {
                driver = "com.mysql.jdbc.Driver";
            }
            WsDatabaseManager databaseManager = createDatabaseManager(driver, url, username, password);
            if(databaseManager == null)
            {
                throw new IllegalStateException("Can not connect to the security database " + url);
            }
            initDatabase(databaseManager);
        }

        /** 
         * This method is used to administrative operations only
         */
        public void onHttpRequest(WsRequeststHandler handler,
                String requestID, ID sessionID, ID sourceAppID, OpCode opcode, Object data)
                throws Exception
        {
               Object o = doAdministrativeOperation(sessionID, opcode, data);
               handler.requestHandled(this, requestID, sessionID, sourceAppID, opcode, o);
        }

        public ID getAppID()
        {
            return appID;
        }
        
        public synchronized boolean isUserLoggedIn(WsUserDetails userDetails)
        {
            Iterator<ID> iter = sessionMap.keySet().iterator();
            ID key;
            WsSession session;
            while(iter.hasNext())
            {
                key = iter.next();
                session = sessionMap.get(key);
                if(session.getUsername().equals(userDetails.getUsername()))
                {
                    return true;
                }
            }
            return false;
        }
        
     	public void addSecurityListener(SecurityListener l)
     	{
     	    if(!listeners.contains(l))
     			listeners.add(l);
     	}
     	
     	public void removeSecurityListener(SecurityListener l)
     	{
     		listeners.remove(l);
     	}
     	
     	protected void fireUserLoggedIn(String username, ID sessionID)
     	{
     	    logger.info(String.format("User %s[SessionID=%s] is logged in", username, sessionID));
     	    Iterator<SecurityListener> iter = listeners.iterator();
     	    SecurityListener listener;
     	    while(iter.hasNext()) {
     	        listener = iter.next();
     	        listener.userLoggedIn(username, sessionID);
     	    }
     	}
     	
     	protected void fireUserLoggedOut(String username, ID sessionID)
     	{
     	    logger.info(String.format("User %s[SessionID=%s] is logged out", username, sessionID));
     	    Iterator<SecurityListener> iter = listeners.iterator();
     	    SecurityListener listener;
     	    while(iter.hasNext()) {
     	        listener = iter.next();
     	        listener.userLoggedOut(username, sessionID);
     	    }
     	}
     	
     	public void setNumberOfActivetSessions(int maxSessions)
     	{
	    	if(logger.isLoggable(Level.CONFIG)){
				logger.config("maxActiveSessions=" + maxSessions);
			}
     	    this.maxActiveSessions = maxSessions;
     	}

     	public synchronized String getUserAddress(ID sessionID)
     	{
     	    WsSession session = sessionMap.get(sessionID);
     	    
     	    if (session != null)
     	        return session.getUserAddress();
     	    
     	    return null;
     	}
     	
     	public synchronized Map<ID, WsSession> getSessions()
        {
     	    return sessionMap;
        }

        public WsUserDetails getUserDetails(ID sessionId)
        {
           WsSession session = sessionMap.get(sessionId);
           
           WsUserDetails details = null;
           try
           {
               if(session != null) {
                   details =  (WsUserDetails) adminOperator
                               .doAdminOperation(
                                       WsAdminOpcodes.OPCODE_GET_USER,
                                       new WsUserDetails(session.getUserID(),
                                               session.getUsername()));
               }
           }
           catch (Exception e) {
               logger.warning("Failed to get user details");
               logger.log(Level.WARNING, e.getMessage(), e);
            }
           
           return details;
        }

    public WsUserDetails getUser(WsUserDetails data)
    {
        try
        {
            return (WsUserDetails) adminOperator.doAdminOperation(
                    WsAdminOpcodes.OPCODE_GET_USER, data);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    public WsProfile getProfile(ID profileId)
    {
        WsProfile profile = null;
        try
        {
            if(profileId != null) {
                profile = (WsProfile) adminOperator.doAdminOperation(
                                WsAdminOpcodes.OPCODE_GET_PROFILE, new WsProfile(
                                        profileId, null));
            }
        }
        catch (Exception e) {
            logger.warning("Failed to get user profile");
            logger.log(Level.WARNING, e.getMessage(), e);
        }
        return profile;
    }

    public String getVersion()
    {
        return version;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }

    public void flushAuditTrailRecords()
    {
        logger.info("Saving audit trail records to database");
        if(auditTrail != null)
            auditTrail.flushRecords();
    }

    public void setAuditOperaionFilter(AuditOperationsFilter auditOperaionFilter)
    {
        this.auditOperaionFilter = auditOperaionFilter;
    }
}
