package com.ibm.epp.frame;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public final class Logger
{
    private static final String copyright = "Licensed materials - Property of Example "+
    	" 5655-FIN 5724-D96 "+
    	" (C) Copyright Example Corp. 2006,2011 "+
    	" All Rights Reserved. US Government Users Restricted Rights - "+
    	"Use, duplication or disclosure restricted by GSA ADP Schedule "+
    	"Contract with Example Corp.";
	
    /**
     * One Logger per name, shared by all callers; access is guarded by synchronized getLogger.
     */
    private final static Map loggers = new HashMap(); 

    private String name;
    private java.util.logging.Logger logger;
    
    private static boolean perUserDebug = false;
    /**
     * Upper bound on entries kept in each session's log.
     */
    private static final int maxLogSize = 5000;
    
    private static SimpleDateFormat sdf = null;
    
    static {
    	// Timestamps look like "05.03.2011 14:07:09:123".
    	sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss:SSS");
    }
    
    /**
     * Interface class for returning Enumeration
     * Used for iterating user logs.
     */
    private class Enumeration implements java.util.Enumeration
    {
        /**
         * Stays null when the session has no log, giving an empty enumeration.
         */
        private Iterator iter = null;
        
        public Enumeration(List list) {
            if(list!=null) {
                iter = list.listIterator();
            }
        }
        
        public boolean hasMoreElements() {
            return iter!=null?iter.hasNext():false;
        }
        
        public Object nextElement() {
            return iter!=null?iter.next():null;
        }
        
    }
    
    /**
     * Callers should use getLogger so instances are cached by name.
     */
    protected Logger(String name) {
        this.name = name;
        logger = java.util.logging.Logger.getLogger(name);
    }
    
    
    //retrieve a Logger object for specified name
    //retrieved Loggers stored for later access by same name  
    public synchronized static Logger getLogger(String name) {
        Logger logger = (Logger) loggers.get(name);
        if(logger==null) {
            logger = new Logger(name);
            loggers.put(name,logger);
        }
        
        return logger;
    }

	/**
	 * @return Returns the perUserDebug.
	 */
	public static final boolean isPerUserDebug() {
		return perUserDebug;
	}
	
	/**
	 * @param val enables perUserDebug if true; once enabled it stays on.
	 */
	public static final void setEnablePerUserDebug(boolean val) {
		// Static and OR-ed, so it affects every Logger; once true it cannot be switched off.
		perUserDebug |= val;
	}

	//Returns true if either perUserDebug turned on or active 
	//JAVA logging level is the passed in log level.
	public final boolean isEnabled(Level lvl){
		// With per-user debug on, this is true at every level.
		return perUserDebug || logger.isLoggable(lvl);
	}
	
	//A non-context sensitive logging method
	public void log(Level lvl, String s) {
		if(logger.isLoggable(lvl)) {
			logger.log(lvl,s);
		}
	}
	
	/**
	 * Send a Throwable msg to the log
	 * @param lvl
	 * @param t
	 */
	public void log(Level lvl, Throwable t) {
		// The stack trace is formatted even when the level is not loggable.
		log(lvl,formatThrowableTrace(t));
	}
    
	//basic request log command
	//IMPORTANT : per user debug method of logging
    public void log(Level lvl, HttpServletRequest request, String s) {
        // The session log is written whenever per-user debug is on, whatever the level.
        // getSession() creates a session if the request has none.
        if(logger.isLoggable(lvl)) {
            logger.log(lvl,s);
        }
      //Log result via per-user debug, if turned on
        if(perUserDebug&&request!=null) {
            privateLog(request.getSession(), s);
        }
    }
    
    /**
     * Send a Throwable msg to the log
     * @param lvl
     * @param t
     */
    public void log(Level lvl, HttpServletRequest request, Throwable t) {
        log(lvl,request,formatThrowableTrace(t));
    }
    
    //basic session log command
    //IMPORTANT : per user debug method of logging
    public void log(Level lvl, HttpSession session, String s) {
        if(logger.isLoggable(lvl)) {
            logger.log(lvl,s);
        }
        //Log result via per-user debug, if turned on
        if(perUserDebug&&session!=null) {
            privateLog(session, s);
        }
    }
    
    /**
     * Send a Throwable msg to the log
     * @param lvl
     * @param t
     */
    public void log(Level lvl, HttpSession session, Throwable t) {
        log(lvl,session,formatThrowableTrace(t));
    }
    
    /**
     * Send an error msg to this session log.
     * @param session
     * @param s
     */
    private static final synchronized void privateLog(HttpSession session, String s) {
        //protect against no session
        if(session==null) return;
            
        //Retrieve/initialize user session log
        List userLog = (List)session.getAttribute("SESSION_LOG");
        // The list lives in the session, so each user keeps a separate trace.
        if(userLog==null) {
            userLog = new CopyOnWriteArrayList();
            session.setAttribute("SESSION_LOG",userLog);
        }
        
        userLog.add(formatWithTimeStamp(s));
        // Drops the oldest entry, keeping at most maxLogSize entries.
        if(userLog.size()>maxLogSize) userLog.remove(0);
    }
    
    
    /**
     * Get the log trace for the user
     * Return a basic Enumeration interface
     * @param session
     */
    public final Enumeration getUserTrace(HttpSession session) {
        // The session must not be null; a session with no log yields an empty enumeration.
        List userLog = (List)session.getAttribute("SESSION_LOG");
        
        return new Enumeration(userLog);
    }
    
    //format error for logging
    //stamp with current time
    private static final String formatWithTimeStamp(String s){
        Date date = new Date(System.currentTimeMillis());

        return sdf.format(date) + " : " + s;
    }
    
    //convert out stack trace to a string
    public static String formatThrowableTrace(Throwable t){
        // The trace is decoded with the platform default charset.
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        PrintWriter pw = new PrintWriter(os);
        t.printStackTrace(pw);
        pw.flush();

        try{
            os.flush();
        }catch(IOException e){
            //do nothing. will not happen.
        }

        return os.toString();
    }
}
