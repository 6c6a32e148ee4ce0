/*
 * Runs SQL for servlet pages over pooled JDBC connections. An instance keeps one connection,
 * statement and result set for the query given to setQuery, and callers read the result through
 * getResultSet and release it with close(). Static helpers use a shared instance and borrow a
 * fresh pooled connection per call: single-value lookups, code-to-description lookups, id
 * generation, and table and column checks. Queries that name a table in the operational list go to
 * a second JNDI data source, and setQuery reopens the connection when a new query switches between
 * the two sources. Code descriptions are cached per session in nested maps, and table column sets
 * are cached in PseudoStaticDataCache.
 */
package com.ibm.epp.frame;

import com.ibm.epp.data.EPP_ID;
import com.ibm.websphere.ce.cm.StaleConnectionException;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.sql.DataSource;

public class DBView {

	private static final String copyright = "Licensed materials - Property of Example Corp. All Rights Reserved."; //$NON-NLS-1$

	// Logger for this class
	private static final Logger logger = Logger.getLogger(DBView.class.getName());

	private static final boolean LOG_FINALIZER = false;
	
	/**
	 * Extends Error rather than Exception, so it is unchecked and passes through catch (Exception)
	 * blocks; methods that must not fail on it catch it in a separate clause.
	 */
	public static class NoDBConnection extends Error {				
		public NoDBConnection() {
			super();
		}
		public NoDBConnection(Throwable e) {
			super(e);
		}		
	}
	
	/**
	 * Closes a DBView when the garbage collector finalizes it, and logs where the guard was
	 * created if close() found resources still open.
	 */
	private static class Finalizer {
		
		private DBView obj;
		/**
		 * Created when the guard is constructed, so its stack trace records the code that made the
		 * guard; it is never thrown, only formatted into the log.
		 */
		private final Exception e = new Exception();
		
		public Finalizer(DBView obj) {
			this.obj = obj;
		}	
				
		protected void finalize() throws Throwable {
			
			logger.log(Level.SEVERE, obj.session, "(DBView.finalize)"); //$NON-NLS-1$
			
			// close() returns a bitmap of the resources it found open; zero means the view was
			// already fully released.
			int result = obj.close();
			
			if (result != 0) {
				logger.log(Level.SEVERE, obj.session,"(DBView.finalize) - had to close resources - " + result); //$NON-NLS-1$			

				logger.log(Level.SEVERE, obj.session, Logger.formatThrowableTrace(e));
			}
		}
	}
	
	private Finalizer finalizer = null;	
	
	/**
	 * The result set belongs to the statement and the statement to the connection; close()
	 * releases them in that order.
	 */
	private Connection con;  // The database connection
	private Statement stmt;
	private ResultSet rs;
  /**
   * Last query passed to setQuery; count() builds its count query from this text, so it must be
   * set first.
   */
  private String query = null;
  /**
   * Null when the view was built without a request; it is then passed to the logger as is, and the
   * session-less pool lookup is used.
   */
  private HttpSession session;
  
  /**
   * Positional bind values for the next prepared query; when non-null they take priority over the
   * request's WHERE_PARAM_ attributes in setQuery.
   */
  private List params = null;
  /**
   * Copies the array into a new list, so later changes to the caller's array do not change the
   * bindings; a null array throws NullPointerException.
   */
  public void setParams(Object [] params) {
      this.params = new ArrayList();
      for(int i=0; i<params.length; i++) {
          this.params.add(params[i]);
      }
  }
  /**
   * After this, setQuery falls back to the request attributes or to markers parsed from the query
   * text.
   */
  public void resetParams() {
      this.params = null;
  }
  
  /**
   * Shared by all static helpers. It has no session, so its own log lines carry none, and the data
   * sources it looks up stay in its fields and are reused by later calls.
   */
  private static final DBView staticInstance = new DBView();
  /**
   * operationalQuery describes the current query and operationalCon the source of the open
   * connection; setQuery reopens the connection when the two differ.
   */
  private boolean operationalQuery = false;
  private boolean operationalCon = false;

  private static final String NON_OP_JNDI_REF = "java:comp/env/pmpDS"; //$NON-NLS-1$
  private static final String OP_JNDI_REF = "java:comp/env/pmpDSOp"; //$NON-NLS-1$
  /**
   * Looked up on first use and then reused for the life of the instance.
   */
  private DataSource NON_OP_DS = null;
  private DataSource OP_DS = null;
  
  /**
   * When true, setQuery does not log SQL exceptions; isColumnPresent sets it because probing a
   * table that may not exist is expected to fail.
   */
  private boolean ignoreSQLException = false;
  /**
   * Upper bound on setQuery attempts, counting the first one, when stale connections keep being
   * reported.
   */
  private static int MAX_ATTEMPT_CNT = 10;

  /**
   * Compared with upper-cased query tokens, after any schema prefix is removed, to decide which
   * data source a query uses.
   */
  private static final String [] operationalTables = { 
      "ALERTS_V", "AUDIT_LOG_V", "BATCHES_V", "BATCH_V", "BATCH_BASE", 
      "EVENTS_V", "OBJ_V", "OBJ_VALUE", "OBJ_OBJ_REL", "OBJ_REL_V",
      "TRANSACTION_V", "TRANSMISSION_V", "EVENT", "ERROR",
      "TRANSMISSION_BASE", "OBJ", "OBJ_BASE", "OBJ_BATCH_V",
      "TRANSACTION_BASE", "TXN_PAYMENT", "TXN_SECURITIES",
      "TRANSACTION_BASE_V", "TXN_PAYMENT_V", "TXN_SECURITIES_V"
  };

  private static final List opTablesList = Arrays.asList(operationalTables);
    
  public DBView() {
	  logger.log(Level.FINE, session, "(DBView.DBView)"); //$NON-NLS-1$
  }

  public DBView(HttpServletRequest request) {
	  logger.log(Level.FINE, session, "(DBView.DBView)"); //$NON-NLS-1$
	  // A null request is allowed and leaves the view without a session.
	  session = request == null ? null : request.getSession();
  }
  
  // Constructor with a query
  public DBView(String qry, HttpServletRequest request) throws NoDBConnection {
	  // The session field is not set yet here, so these log lines carry no session.
	  if(logger.isEnabled(Level.FINE)) {
		  logger.log(Level.FINE, session,"(DBView.DBView)"); //$NON-NLS-1$
		  logger.log(Level.FINE, session,"qry[" + qry + "]"); //$NON-NLS-1$ //$NON-NLS-2$
	  }
	  session = request == null ? null : request.getSession();
	  // The query runs inside the constructor, so getResultSet is ready as soon as the object
	  // exists.
	  setQuery(request, qry);
  }

  /**
   * Builds a new InitialContext on each call and turns a naming failure into NoDBConnection;
   * callers keep the result in a field so the lookup is not repeated.
   */
  private DataSource getDataSource(String dataSrcName) throws NoDBConnection {

	  DataSource dSrc = null;
	  
	  try {
		  InitialContext ctx = new InitialContext();
		  logger.log(Level.FINEST, "Looking up datasource[" + dataSrcName + "]");
		  dSrc = (DataSource) ctx.lookup(dataSrcName);
	  } catch (NamingException e) {
		  logger.log(Level.SEVERE, e);
		  throw new NoDBConnection(e);
	  }
	  
	  return dSrc;
  }
  
  /**
   * Returns true when at least one warning is present and logs each entry in the chain by
   * following getNextWarning; warnings are only reported, never treated as failures.
   */
  private static boolean CheckForWarning(SQLWarning warn) throws SQLException 
  {
	  logger.log(Level.FINE, "(DBView.CheckForWarning)"); //$NON-NLS-1$
	  boolean rc = false;
      if (warn != null) {
    	  logger.log(Level.WARNING, "*** Warning ***"); //$NON-NLS-1$
          rc = true; 
          while (warn != null) {
        	  logger.log(Level.WARNING, "SQLState: " + warn.getSQLState()); //$NON-NLS-1$
        	  logger.log(Level.WARNING, "Message:  " + warn.getMessage()); //$NON-NLS-1$
        	  logger.log(Level.WARNING, "Vendor:   " + warn.getErrorCode()); //$NON-NLS-1$
        	  warn = warn.getNextWarning();
          }
      }
	  return rc;
  }

  public static void LogSQLException_Req(SQLException ex, HttpServletRequest request, Level lvl) {
      // Only extracts the session, if any, and delegates.
      LogSQLException(ex, (request == null ? null : request.getSession()), lvl);
  }
  
  public static void LogSQLException(SQLException ex, HttpSession session, Level lvl) {
	  logger.log(Level.FINE, session, "(DBView.LogSQLException)"); //$NON-NLS-1$
	  // Returns early when lvl is disabled, so the session error attributes below are set only
	  // when that level is being logged.
	  if (!logger.isEnabled(lvl)) return;
	  
	  logger.log(lvl, session, "*** SQLException caught ***"); //$NON-NLS-1$

	  if (session != null) {  	  
		  logger.log(Level.FINEST, "Logged to session."); //$NON-NLS-1$
		  
		  // Stores a fixed user-facing message and the exception itself in the session for pages
		  // to show; any earlier values are replaced.
		  session.setAttribute("errmsg", "A database access error has occurred while processing this page."); //$NON-NLS-1$ //$NON-NLS-2$
		  session.setAttribute("SQLEXCEPTION", ex); //$NON-NLS-1$
	  } else {
		  logger.log(Level.FINEST, "Session is null"); //$NON-NLS-1$		  
	  }
      // Follows the getNextException chain so chained causes from the driver are logged too.
      while (ex != null) {
    	  logger.log(lvl, session,"SQLState: " + ex.getSQLState()); //$NON-NLS-1$
    	  logger.log(lvl, session,"Message:  " + ex.getMessage()); //$NON-NLS-1$
    	  logger.log(lvl, session,"Vendor:   " + ex.getErrorCode()); //$NON-NLS-1$
    	  logger.log(lvl, session,Logger.formatThrowableTrace(ex)); //$NON-NLS-1$
          ex = ex.getNextException();
      }
  }
  
  /**
   * Session-less variant that looks up the data source directly instead of through the shared
   * cache. The caller owns the returned connection and must close it, which gives it back to the
   * pool.
   */
  public Connection GetConnectionFromPool() throws NoDBConnection {
	  logger.log(Level.FINE, "(DBView.GetConnectionFromPool)"); //$NON-NLS-1$
	  Connection newCon = null;
      try {
    	  if (NON_OP_DS == null) {
    		  NON_OP_DS = getDataSource(NON_OP_JNDI_REF);
    	  }
	      newCon = NON_OP_DS.getConnection();	      
	      // Connection warnings are logged only and do not stop the connection from being
	      // returned.
	      CheckForWarning(newCon.getWarnings());
      } catch(SQLException e) {
    	  LogSQLException(e, null, Level.SEVERE);      	
    	  throw new NoDBConnection(e);
      } catch (Exception e) {
    	  logger.log(Level.SEVERE, e);
    	  throw new NoDBConnection(e);
      }
      return newCon;
  }

  /**
   * Double-checked lookup: the field is tested without a lock, then under a lock the shared cache
   * is read, and JNDI is consulted only when the cache also has nothing, with the result published
   * back to the cache.
   */
  public Connection GetConnectionFromPool(HttpSession session) throws NoDBConnection {
	  logger.log(Level.FINE, session, "(DBView.GetConnectionFromPool)"); //$NON-NLS-1$
	  Connection newCon = null;
      try {
    	  if (NON_OP_DS == null) {
    		  // Locking on the shared key object serializes the read-then-store across threads and
    		  // instances, so two first callers do not both perform the lookup and store.
    		  synchronized(PseudoStaticDataCache.DATA_SOURCE) {
    			  NON_OP_DS = (DataSource) PseudoStaticDataCache.getObject(session,PseudoStaticDataCache.DATA_SOURCE);
    			  if (NON_OP_DS == null) {
    				  NON_OP_DS = getDataSource(NON_OP_JNDI_REF);
    				  PseudoStaticDataCache.putObject(session, PseudoStaticDataCache.DATA_SOURCE, NON_OP_DS);
    			  }
    		  }    		  
    	  }
	      newCon = NON_OP_DS.getConnection();	      
	      CheckForWarning(newCon.getWarnings());
      } catch(SQLException e) {
    	  LogSQLException(e,session,Level.SEVERE);      	
    	  throw new NoDBConnection(e);
      } catch (Exception e) {
          logger.log(Level.SEVERE, session,e);
    	  throw new NoDBConnection(e);
      }
      return newCon;
  }
  
  /**
   * Same pattern as the non-operational pool, with its own cache key and lock, so the two sources
   * initialize independently.
   */
  public Connection GetOpConnectionFromPool(HttpSession session) throws NoDBConnection {
	  logger.log(Level.FINE, "(DBView.GetOpConnectionFromPool)"); //$NON-NLS-1$
	  Connection newCon = null;
      try {
    	  if (OP_DS == null) {
    		  synchronized(PseudoStaticDataCache.DATA_SOURCE_OP) {
    			  OP_DS = (DataSource) PseudoStaticDataCache.getObject(session,PseudoStaticDataCache.DATA_SOURCE_OP);
    			  if (OP_DS == null) {
    				  OP_DS = getDataSource(OP_JNDI_REF);
    				  PseudoStaticDataCache.putObject(session,PseudoStaticDataCache.DATA_SOURCE_OP, OP_DS);
    			  }
    		  }    		  
    	  }
	      newCon = OP_DS.getConnection();
	      CheckForWarning(newCon.getWarnings());
      } catch(SQLException e) {
          LogSQLException(e,session,Level.SEVERE);
          throw new NoDBConnection(e);
      } catch (Exception e) {
          logger.log(Level.SEVERE, session,e);
          throw new NoDBConnection(e);
      }
      return newCon;
  }
  
  /**
   * The request must not be null because its session is read here; the key is bound as a string.
   */
  public static String DBLookup(String tableName, String colName, String keyVal, String keyName, HttpServletRequest request) {
	  return staticInstance.nsDBLookup(tableName, colName, keyVal, keyName, true, request.getSession());
  }
  
  public static String DBLookup(String tableName, String colName, String keyVal, String keyName, boolean useQuotes, HttpServletRequest request) {
	  return staticInstance.nsDBLookup(tableName, colName, keyVal, keyName, useQuotes, request.getSession());
  }
  
  /**
   * Adds an APP_VERSION_ID filter to the lookup; the version value is written into the SQL text,
   * not bound.
   */
  public static String DBLookup(String tableName, String colName, String keyVal, String keyName, EPP_ID appVerID, boolean useQuotes, HttpServletRequest request) {
	  return staticInstance.nsDBLookup(tableName, colName, keyVal, keyName, appVerID, useQuotes, request.getSession());
  }  
  
  /**
   * Builds SELECT colName FROM qualified table WHERE keyName=?, binds only the key, and returns
   * the first row's value. For example, table T, column C, key column K, key "5" with useQuotes
   * false gives SELECT C FROM <qualified T> WHERE K=? with 5 bound as a number.
   */
  private String nsDBLookup(String tableName, String colName, String keyVal, String keyName, boolean useQuotes, HttpSession session) 
  {
	  logger.log(Level.FINE,session, "(DBView.DBLookup)"); //$NON-NLS-1$  
	  // Returned unchanged when no row matches or any failure is caught below.
	  String retVal = "";
	  Connection cn = null;	  
	  try {
	  	cn = GetConnectionFromPool(session);
	  	if (cn != null) {
          String qry = "SELECT " + colName + " FROM " + SQLHelper.qualifyTableName(session, tableName) + " WHERE " + keyName + "=?";    //$NON-NLS-1$ //$NON-NLS-2$    	  	
          
          if(logger.isEnabled(Level.FINER)) logger.log(Level.FINER, session, "qry = " + qry);
          PreparedStatement stmt = cn.prepareStatement(qry);
          bindLookupKey(stmt, keyVal, useQuotes);
          ResultSet lookupRS = stmt.executeQuery();
          if (lookupRS.next()) {                	
              // Read by column label; a NULL value in the row makes the method return null instead
              // of the empty default.
              retVal = lookupRS.getString(colName);
          }
          lookupRS.close();               
          stmt.close();
	  	}      
      } catch(SQLException ex) {
    	  LogSQLException(ex, session,Level.WARNING);
      } catch(Exception ex) {
          logger.log(Level.WARNING, session,ex);
      } catch(NoDBConnection e) {
      	logger.log(Level.SEVERE,session,e);
      } finally {
      	// Runs on every path so the borrowed connection goes back to the pool; close errors are
      	// swallowed so the result still returns.
      	try { if (cn != null) cn.close(); } catch (SQLException e) {}
      }
	  return retVal;
  }
  
  private String nsDBLookup(String tableName, String colName, String keyVal, String keyName, EPP_ID appVerID, boolean useQuotes, HttpSession session) 
  {
  	logger.log(Level.FINE,session, "(DBView.DBLookup)"); //$NON-NLS-1$  
	  String retVal = "";
	  Connection cn = null;	  
	  try {
	  	cn = GetConnectionFromPool(session);
	  	if (cn != null) {
          // appVerID is added through its string form, so the filter depends on EPP_ID.toString
          // producing a numeric literal.
          String qry = "SELECT " + colName + " FROM " + SQLHelper.qualifyTableName(session, tableName) + " WHERE " + keyName + "=?" + " AND APP_VERSION_ID = " + appVerID;    //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$    	  	
          
          if(logger.isEnabled(Level.FINER)) logger.log(Level.FINER, session, "qry = " + qry);
          PreparedStatement stmt = cn.prepareStatement(qry);
          bindLookupKey(stmt, keyVal, useQuotes);
          ResultSet lookupRS = stmt.executeQuery();
          if (lookupRS.next()) {                	
              retVal = lookupRS.getString(colName);
          }
          lookupRS.close();               
          stmt.close();
	  	}      
      } catch(SQLException ex) {
    	  LogSQLException(ex, session,Level.WARNING);
      } catch(Exception ex) {
          logger.log(Level.WARNING, session,ex);
      } catch(NoDBConnection e) {
      	logger.log(Level.SEVERE,session,e);
      } finally {
      	try { if (cn != null) cn.close(); } catch (SQLException e) {}
      }
	  return retVal;
  }
   
  /**
   * useQuotes chooses string or numeric binding. The numeric path trims first, so "  42 " binds
   * 42, while a non-numeric key throws NumberFormatException, which the callers catch and log
   * before returning "".
   */
  private static void bindLookupKey(PreparedStatement stmt, String keyVal, boolean useQuotes) throws SQLException {
	  if (useQuotes) {
		  stmt.setString(1, keyVal);
	  } else {
		  stmt.setBigDecimal(1, new BigDecimal(keyVal.trim()));
	  }
  }
   
  public  static String AppIDLookup(EPP_ID appVerID, HttpServletRequest request)
  {
	  // Passes the version id as the code; a version with no matching row gives the INVALID id
	  // text, not the id itself.
	  return staticInstance.nsCodeLookup(appVerID, appVerID.toString(),"__EPP_APP_VERSION", request, null); //$NON-NLS-1$
  }

  public  static String AppCurrentVersionIDLookup(EPP_ID appID, HttpServletRequest request)
  {
	  // Uses the INVALID version because the APP_ tables are not filtered by version; the code is
	  // the application id.
	  return staticInstance.nsCodeLookup(EPP_ID.INVALID, appID.toString(),"__EPP_APP_CURRENT_VERSION_V", request, null); //$NON-NLS-1$
  }
  
  public  static String CodeLookup(EPP_ID appVerID, String code, String scheme, HttpServletRequest request)
  {
    return staticInstance.nsCodeLookup(appVerID, code, scheme, request, null);    
  }

  public  static String CodeLookup(EPP_ID appVerID, String code, String scheme, HttpServletRequest request, Locale locale)
  {
    return staticInstance.nsCodeLookup(appVerID, code, scheme, request, locale);    
  }

  /**
   * Returns the description for code in scheme, checking the session cache first and querying on a
   * miss. The fallback is the code itself, or the INVALID id text for the two application schemes,
   * when nothing is found or a query fails.
   */
  private String nsCodeLookup(EPP_ID appVerID, String code, String scheme, HttpServletRequest request, Locale locale)
  {
	  // The local session is declared below, so this logs with the instance field, which is null
	  // on the shared instance.
	  logger.log(Level.FINE,session, "(DBView.CodeLookup)"); //$NON-NLS-1$
	  
	  // request must not be null; the session it yields holds the lookup cache.
	  HttpSession session = request.getSession();
      boolean bLog = logger.isEnabled(Level.FINEST);
      // Default result: unknown codes come back as the raw code text.
      String retVal = code;
      
      // Null or empty codes are returned as is without touching the cache or the database.
      if (code != null && code.length() > 0) { 
    	  Connection cn = null;  
    	  try {
    		  
    		  // search code in cache first
    		  String val = lookupInCache(appVerID,scheme,code,session);    		  
    		  // Cached entries include fallback values stored after earlier misses, so a hit does
    		  // not prove that a row exists.
    		  if (val != null) {
    	            if(bLog) logger.log(Level.FINEST, session, "" + appVerID + ", " + scheme + ", " + code + " = " + val + " found in cache.");
    	            retVal = val;
    		  } else {
    			  cn = GetConnectionFromPool(session);
    			  if (cn != null) {
    				  List bindValues = new ArrayList();
    				  String qry = "";
    				  String nonClassificationColumn = null;
    				  String idColumn = "ID";
    				  
    				  // Schemes starting with __EPP_ name a table directly instead of a
    				  // classification scheme. __EPP_FORMAT reads DESCRIPTION, the two application
    				  // schemes read version columns, and any other __EPP_X reads NAME from table
    				  // X.
    				  if (scheme.startsWith("__EPP_")) {
    					  if (scheme.equals("__EPP_FORMAT")) {
    						  nonClassificationColumn = "DESCRIPTION";
    					  } else if (scheme.equals("__EPP_APP_VERSION")) {
    						  nonClassificationColumn = "APPLICATION_ID";
    					  	  // For version lookups the fallback is the INVALID id text, so
    					  	  // callers can tell a miss from a real id.
    					  	  retVal = EPP_ID.INVALID.toString();
    					  } else if (scheme.equals("__EPP_APP_CURRENT_VERSION_V")) {
    						  nonClassificationColumn = "APP_VERSION_ID";
    						  // The current-version view is keyed by application id, not by ID.
    						  idColumn = "APP_ID";
    					  retVal = EPP_ID.INVALID.toString();
    					  } else {
    						  nonClassificationColumn = "NAME";
    					  }
    				  }

    				  if (nonClassificationColumn != null) {
    					  // Removes the prefix to get the table name; for example
    					  // __EPP_APP_VERSION becomes APP_VERSION.
    					  String table = scheme.substring("__EPP_".length());
    					  qry = "SELECT " + nonClassificationColumn + " AS DESCRIPTION FROM " 
    					  	+ SQLHelper.qualifyTableName(session, table) + " WHERE " 
    						+ idColumn + "=?";
    					  // These tables are keyed numerically, so the code is parsed after
    					  // trimming; a non-numeric code throws NumberFormatException, which is
    					  // caught below, leaves the default and caches nothing.
    					  bindValues.add(new BigDecimal(code.trim()));
    					  // Tables whose names start with APP_ are not filtered by version; every
    					  // other direct table gets the version written into the SQL.
    					  qry = qry +	(table.startsWith("APP_") ? "" : " AND APP_VERSION_ID=" + appVerID);
    				  } else {
    					  // Prefers the CLASSIFICATION_V view when it exists. The check uses
    					  // isTablePresent, whose column sets are cached, so the probe query
    					  // normally runs once.
    					  String classTable = SQLHelper.qualifyTableName(request, isTablePresent(request,"CLASSIFICATION_V") ? "CLASSIFICATION_V" : "CLASSIFICATION" );
    					  qry = "SELECT DESCRIPTION FROM " + classTable + " WHERE CODE=?";                
    					  bindValues.add(code);
                          // With a valid version the query is limited to it; otherwise it searches
                          // all versions but only rows whose DELETE_FLAG is 'N'.
                          if (appVerID.isValidId()) {
                              qry += " AND APP_VERSION_ID=" + appVerID;
                          }
                          else {
                              qry += " AND DELETE_FLAG='N'";
                          }                
                          if (scheme != null && !scheme.equals("")) {
                              // A scheme containing '%' is treated as a LIKE pattern and matches
                              // several schemes; otherwise it must match exactly.
                              if (scheme.indexOf('%')!=-1)
                                  qry += " AND SCHEME LIKE ?";
                              else
                                  qry += " AND SCHEME=?";
                              bindValues.add(scheme);
                          }
                      }
    				  if(logger.isEnabled(Level.FINER)) logger.log(Level.FINER, session, "qry = " + qry);
                      PreparedStatement stmt = cn.prepareStatement(qry);
                      // JDBC positions are 1-based, so values are bound in the order they were
                      // added while the query was built.
                      for (int i = 0; i < bindValues.size(); i++) {
                          stmt.setObject(i + 1, bindValues.get(i));
                      }
                      ResultSet lookupRS = stmt.executeQuery();             
                      // Only the first matching row is used; when several versions or schemes
                      // match, which one wins depends on the order the database returns.
                      if (lookupRS.next()) 
                      {                    
                          retVal = lookupRS.getString("DESCRIPTION");
                          if(bLog) logger.log(Level.FINEST, session, "" + appVerID + ", " + scheme + ", " + code + " = " + retVal + ".");
                          if(locale != null) {
                              // Localization runs after the raw value is logged; the localized
                              // text is what gets cached.
                              retVal = Utilities.getLocalizedDescription(retVal, locale);
                              if(bLog) logger.log(Level.FINEST, session, "" + appVerID + ", " + scheme + ", " + code + " = " + retVal + ".");
                          }
                      }
                
                      // Stores the result even when no row matched, so the fallback value is
                      // cached and served until clearCache. The cache key has no locale, so a
                      // stored value is returned to later calls whatever locale they pass.
                      addToCache(appVerID,scheme,code,retVal,session);
                    
                      lookupRS.close();         
                      stmt.close();    			  	                      
    			  }
    		  }                    
          } catch(SQLException ex) {
        	  // A failed query leaves retVal at its default and nothing is added to the cache.
        	  LogSQLException(ex, session,Level.WARNING);
          } catch(Exception ex) {
              logger.log(Level.WARNING, session,ex);
          } finally {
          	try { if (cn != null) cn.close(); } catch (SQLException e) {}
          }
      }
	  return retVal;
  }

  /**
   * Drops the whole code cache for the session, so every later lookup queries the database again.
   */
  public static void clearCache(HttpSession session) {
	  session.removeAttribute("SCHEME_CODE_CACHE");
  }
  
  /**
   * Walks version, then scheme, then code through three nested maps and returns null at the first
   * level that is missing. It locks on the session so it cannot read while addToCache is changing
   * the plain HashMaps.
   */
  private static String lookupInCache(EPP_ID appVerID, String scheme, String code, HttpSession session) {
	  synchronized(session) {
		  Map appVerMap = (Map) session.getAttribute("SCHEME_CODE_CACHE");
		  if (appVerMap != null) {
			  Map schemeMap = (Map) appVerMap.get(appVerID);
			  if (schemeMap != null) {
				  Map schemeCodeMap = (Map) schemeMap.get(scheme);
				  if (schemeCodeMap != null) {
					  return (String) schemeCodeMap.get(code);
				  }
			  }
		  }		  
	  }
	  return null;
  }
  
  /**
   * Creates any missing level lazily and then stores the value, replacing an existing entry for
   * the same code. A null val is ignored, so null is never cached and lookupInCache's null always
   * means a miss.
   */
  public static void addToCache(EPP_ID appVerID, String scheme, String code, String val, HttpSession session) {
	  synchronized(session) {
		  if (val == null) return;
		  Map appVerMap = (Map) session.getAttribute("SCHEME_CODE_CACHE");
		  if (appVerMap == null) {
			  appVerMap = new HashMap();
			  session.setAttribute("SCHEME_CODE_CACHE", appVerMap);
		  }
		  
		  Map schemeMap = (Map) appVerMap.get(appVerID);
		  if (schemeMap == null) {
			  schemeMap = new HashMap();
			  appVerMap.put(appVerID, schemeMap);
		  }
		  
		  Map schemeCodeMap = (Map) schemeMap.get(scheme);
		  if (schemeCodeMap == null) {
			  schemeCodeMap = new HashMap();
			  schemeMap.put(scheme, schemeCodeMap);
		  }
		  
		  schemeCodeMap.put(code,val);
	  }
  }
  
  // Set the query to run
  public void setQuery(HttpServletRequest request, String qry, int fetchsize) throws NoDBConnection {
	  // Runs qry and leaves its statement and result set on this instance, reusing the open
	  // connection when it comes from the right source. Up to MAX_ATTEMPT_CNT attempts are made
	  // when the connection is reported stale.
	  logger.log(Level.FINE, request, "(DBView.setQuery)"); //$NON-NLS-1$
	  
	  int attemptCount = 0;
	  // Starts true so the loop runs once; each attempt resets it, and only the stale-connection
	  // branch sets it again, which is what causes a retry.
	  boolean bStale = true;
	  
	  while(bStale && attemptCount < MAX_ATTEMPT_CNT) {	      
	      try {
	          
	          attemptCount++;
	          bStale = false;
	          
	          this.query = qry;
              // A null qry throws NullPointerException in isQueryOperational; it is logged by the
              // catch (Exception) clause and the loop ends with no result set.
              operationalQuery = isQueryOperational(query);
	          // When the source matches, only the old statement is closed, which under JDBC also
	          // closes its result set.
	          if (con == null) {
	              openConnection();
	          }
	          else if (operationalQuery != operationalCon) {
	              // A query for the other data source needs a connection from that pool, so
	              // everything is closed and reopened.
	              close();
	              openConnection();
	          }
	          else if (stmt != null) {
	              stmt.close();
	          }
	          
	          // An empty query leaves the connection open with no new statement or result set.
	          if (qry != null && !qry.equals("")) {
	              
	              // A plain statement is used when there is no request or no '?' after the first
	              // character; a '?' at position 0 does not count as a parameter marker.
	              if (request == null || qry.indexOf("?") <= 0) {
	                  // A non-negative fetchsize gives a scrollable, read-only statement using
	                  // that fetch size; the -1 passed by the two-argument overload gives a
	                  // default forward-only statement.
	                  if (fetchsize >= 0) {
	                      stmt = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);                  
	                      stmt.setFetchSize(fetchsize);
	                  } else {
	                      stmt = con.createStatement();    
	                  }
	                  
	                  if(logger.isEnabled(Level.FINER)) logger.log(Level.FINER, request, "qry = " + qry);                    
	                  rs = stmt.executeQuery(qry);
	              } else {
	                  logger.log(Level.FINE, request, "(DBView.setQuery) - prepared");
	                  if(logger.isEnabled(Level.FINER)) logger.log(Level.FINER, request, "qry = " + qry);
	                  
	                  // Prepared statements are created on the connection returned by
	                  // SQLHelper.getNativeConnection, not on the pooled wrapper itself.
	                  Connection nativeCon = SQLHelper.getInstance().getNativeConnection(con);
	                  
	                  PreparedStatement pStmt;
	                  if (fetchsize >= 0) {
	                      pStmt = nativeCon.prepareStatement(qry,ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
	                      pStmt.setFetchSize(fetchsize);
	                  } else {
	                      pStmt = nativeCon.prepareStatement(qry);
	                  }
	                  
	                  Integer paramCnt = (Integer) JspHelper.getRequestAttribute(request,"WHERE_PARAM_COUNT", Integer.class);
	                  
	                  // Binding order of precedence: explicit params, then request attributes
	                  // WHERE_PARAM_0 up to WHERE_PARAM_COUNT-1, then markers parsed from the
	                  // query text.
	                  if(params != null) { //user passed in params
	                      for(int i=0; i<params.size(); i++) {
	                          Object o = params.get(i);
	                          if(o instanceof String) {
	                              String s = (String)o;
	                              logger.log(Level.FINE, request, "s = " + s);
	                              // Strings go through SQLHelper's string setter and everything
	                              // else through setObject.
	                              SQLHelper.getInstance().setPreparedStatementString(i+1,s,pStmt);
	                          } else {
	                              logger.log(Level.FINE, request, "o = " + o);
	                              pStmt.setObject(i+1,o);
	                          }	                          
	                      }
	                  } else if(paramCnt != null && paramCnt.intValue() > 0) { //parameters were set in the request
	                      logger.log(Level.FINE, request, "paramCnt = " + paramCnt);	                      
	                      for(int i=0; i<paramCnt.intValue(); i++) {
	                          Object o = JspHelper.getRequestAttribute(request,"WHERE_PARAM_" + i);
	                          if(o instanceof String) {
	                              String s = (String) o;
	                              logger.log(Level.FINE, request, "s = " + s);
	                              SQLHelper.getInstance().setPreparedStatementString(i+1,s,pStmt);
	                          } else {
	                              logger.log(Level.FINE, request, "o = " + o);
	                              pStmt.setObject(i+1,o);
	                          }
	                      }                      
	                  } else { //get the parameters out of the sql query string
	                      logger.log(Level.FINE, request, "paramCnt = " + paramCnt);
	                      
	                      // Parameter i is described by a [Type=value] marker in the text before
	                      // the i-th '?'. For example, a part ending in "A=[Long=5]" binds the
	                      // Long 5 at position i+1. split drops trailing empty strings, so text
	                      // after the last '?' only counts when it is not empty.
	                      String [] parts = qry.split("\\?");
	                      logger.log(Level.FINE,request,"paramCount = "+ parts.length);
	                      for(int paramCount=0; paramCount<parts.length; paramCount++) {
	                          String paramName = "WHERE_PARAM_" + paramCount;             
	                          logger.log(Level.FINE,request,"paramName = "+paramName);
	                          int idx1 = parts[paramCount].indexOf('[');
	                          int idx2 = parts[paramCount].indexOf(']');
	                          // The marker needs a '[' after the first character and a later ']';
	                          // parts without one leave that position unbound.
	                          if(idx1 > 0 && idx2 > 0 && idx2>idx1) {
	                              String paramS = parts[paramCount].substring(idx1+1,idx2);
	                              // Only the text between the first and second '=' is used, so
	                              // "String=a=b" binds "a". A type not listed below leaves
	                              // valueObject null, and null is what gets stored and bound.
	                              String [] typeAndVal = paramS.split("=");
	                              String type = typeAndVal[0];
	                              logger.log(Level.FINE,request,type+" = "+typeAndVal[1]);
	                              
	                              Object valueObject = null;
	                              if("String".equalsIgnoreCase(type)) {
	                                  valueObject = typeAndVal[1];
	                              } else if("Long".equalsIgnoreCase(type)) {
	                                  valueObject = Long.valueOf(typeAndVal[1]);
	                              } else if("Double".equalsIgnoreCase(type)) {
	                                  valueObject = Double.valueOf(typeAndVal[1]);
	                              } else if("Timestamp".equalsIgnoreCase(type)) {
	                                  valueObject = Timestamp.valueOf(typeAndVal[1]);
	                              } else if("Date".equalsIgnoreCase(type)) {
	                                  valueObject = Date.valueOf(typeAndVal[1]);
	                              }
	                              
	                              // The parsed values are saved in the request, so a later
	                              // setQuery on the same request, such as the count query from
	                              // count(), binds them through the WHERE_PARAM_COUNT branch.
	                              request.setAttribute(paramName,valueObject);
	                              pStmt.setObject(paramCount+1,valueObject);
	                          }                      
	                      }                      
	                      // Counts every split part, including parts that had no marker.
	                      request.setAttribute("WHERE_PARAM_COUNT", new Integer(parts.length));
	                  }	                  
	                  // Kept in stmt so close() also releases the prepared statement.
	                  stmt = pStmt;
	                  rs = pStmt.executeQuery();
	              }
	          }          
	      } catch (StaleConnectionException sce) {
            // This code and SQLState pair is not treated as stale: it is logged once, the
            // connection is dropped, and the loop ends without a retry.
            if (sce.getErrorCode() == -204 && "42704".equals(sce.getSQLState())) {
                if (!ignoreSQLException) {
                    LogSQLException_Req(sce, request, Level.WARNING);            
                }
                this.closeConnection();
                con = null;                
            } else {
                // Any other stale error triggers a retry: the connection is dropped, so the next
                // attempt opens a new one after a 100 ms pause.
                bStale = true;
                logger.log(Level.WARNING, request, "*** Stale Connection Detected [" + attemptCount + "] ***");
                this.closeConnection();
                con = null;
                if (!ignoreSQLException) {
                    LogSQLException_Req(sce, request, Level.WARNING);            
                }
                try { Thread.sleep(100); } catch (Exception e) {}
            }            
	      } catch(SQLException ex) {
	    	  // Other SQL errors end the loop without a retry, and logging is skipped when
	    	  // ignoreSQLException is set.
	    	  if (!ignoreSQLException) {
	    	      LogSQLException_Req(ex, request, Level.WARNING);            
	    	  }
          } catch(Exception ex) {
	          logger.log(Level.WARNING, request, ex);
	      }	      
	  }
  }
  
  public void setQuery(HttpServletRequest request, String qry) throws NoDBConnection  {
      // -1 selects the default forward-only statement.
      setQuery(request, qry,-1);
  }
  
  // Return the query
  public String getQuery() {
	  logger.log(Level.FINE, session, "(DBView.getQuery)"); //$NON-NLS-1$
    return this.query;
  }

  // Return the connection
  public Connection getCon() {
	  logger.log(Level.FINE, session, "(DBView.getCon)"); //$NON-NLS-1$
    return con;
  }  
  
  // Return the resultset
  public ResultSet getResultSet() {
	  logger.log(Level.FINE, session, "(DBView.getResultSet)"); //$NON-NLS-1$
    return (rs);
  }

  // Returns a bitmap of the resources that were still open:
  // 1 = result set, 2 = statement, 4 = connection.
  public int close() {
	  // Example: with the result set and connection open but no statement, the method returns 1 +
	  // 4 = 5.
	  logger.log(Level.FINE, session, "(DBView.close)"); //$NON-NLS-1$
    int retval = 0;
    try {
      if (rs != null) {
      	retval += 1;
        rs.close();
      }
      if (stmt != null) {
      	retval += 2;
        stmt.close();
      }
      // The connection counts only when it is not already closed, so one that closeConnection
      // already closed adds nothing.
      if (isConnected()) {
      	retval += 4;
      	this.closeConnection();
      }
      // Fields are cleared only when no exception occurred, and after that a second close()
      // returns 0.
      this.rs = null;
      this.stmt = null;
      this.con = null;
    } catch(SQLException ex) {
        LogSQLException(ex,session,Level.WARNING);
    } catch(Exception ex) {
        logger.log(Level.WARNING, session,ex);
    }
    return retval;
  }


  /**
   * A null or closed connection gives false; an error from isClosed is logged and also gives
   * false.
   */
  public boolean isConnected() {
	  logger.log(Level.FINE, session, "(DBView.isConnected)"); //$NON-NLS-1$
    boolean fConnected = false;
    try {
        fConnected = (con == null ? false : !con.isClosed());
    } catch(SQLException ex) {
        LogSQLException(ex,session,Level.WARNING);        
    } catch(Exception ex) {
        logger.log(Level.WARNING, session,ex);
    }
    return fConnected;
  }

  /**
   * Chooses the pool from operationalQuery and records the choice in operationalCon.
   * NoDBConnection is an Error, so it passes through these catch blocks and through setQuery's,
   * and pool failures reach setQuery's caller.
   */
  private boolean openConnection() {
	  logger.log(Level.FINE, session, "(DBView.openConnection)"); //$NON-NLS-1$
      try {
          if (operationalQuery) {
              con = GetOpConnectionFromPool(session);
          }
          else {
              // Views without a session use the lookup that bypasses the shared data source cache.
              con = (session == null ? GetConnectionFromPool() : GetConnectionFromPool(session));
          }
          operationalCon = operationalQuery;
          
          if(logger.isEnabled(Level.FINEST)) {
        	  logger.log(Level.FINEST, session, "Txn Isolation" + getTxnIsolationString(con.getTransactionIsolation()));	
	          DatabaseMetaData dma = con.getMetaData();
	          logger.log(Level.FINEST, session, "Connected to: " + dma.getURL());
	          logger.log(Level.FINEST, session, "Driver: " + dma.getDriverName());
	          logger.log(Level.FINEST, session, "Version: " + dma.getDriverVersion());
          }
      } catch(SQLException ex) {
        LogSQLException(ex, session,Level.WARNING);
      } catch(Exception ex) {
          logger.log(Level.WARNING, session,ex);
      }

      return isConnected();
  }

  /**
   * Turns a JDBC isolation constant into its name for logging; unknown values give
   * TRANSACTION_UNKNOWN.
   */
  private String getTxnIsolationString(int txnIso) {
	  String retval = "";
	  switch (txnIso) {
	  case Connection.TRANSACTION_NONE : retval = "TRANSACTION_NONE";
	  break;
	  case Connection.TRANSACTION_READ_UNCOMMITTED : retval = "TRANSACTION_READ_UNCOMMITTED";
	  break;
	  case Connection.TRANSACTION_READ_COMMITTED : retval = "TRANSACTION_READ_COMMITTED";
	  break;
	  case Connection.TRANSACTION_REPEATABLE_READ : retval = "TRANSACTION_REPEATABLE_READ";
	  break;
	  case Connection.TRANSACTION_SERIALIZABLE : retval = "TRANSACTION_SERIALIZABLE";
	  break;
	  default : retval = "TRANSACTION_UNKNOWN";
	  break;
	  }
	  return retval;
  }
  
  
  /**
   * Closes the connection but leaves the field set, so isConnected reports false through isClosed;
   * setQuery clears con itself after calling this.
   */
  public void closeConnection() {
	  logger.log(Level.FINE, session, "(DBView.closeConnection)"); //$NON-NLS-1$
      try {
          if (con != null) {
              con.close();
          }
      } catch(SQLException ex) {
        LogSQLException(ex,session,Level.WARNING);
      } catch(Exception ex) {
          logger.log(Level.WARNING, session,ex);
      }
  }
    
  // Execute a statement
  public boolean execute(String sql) {
	  // Runs one SQL statement on a separately borrowed connection, leaving this view's connection
	  // and result set alone. It returns true whenever execution finishes without an exception.
	  logger.log(Level.FINE, session, "(DBView.execute)"); //$NON-NLS-1$
    boolean ret = false;
    Connection cn = null;
    try
    {
    	if (sql != null && !sql.equals("")) {    
    		cn = GetConnectionFromPool(session);
    		if (cn != null) {
          		Statement stmt = cn.createStatement();
          		if(logger.isEnabled(Level.FINER)) logger.log(Level.FINER, session, "sql = " + sql); //$NON-NLS-1$
          		ret = stmt.execute(sql);
          		stmt.close();
          		// Replaces the value from Statement.execute, so an update that returns no result
          		// set still reports true.
          		ret = true;    		
    
    		}
        }
    }
    catch(SQLException ex) {
 	   LogSQLException(ex, session,Level.WARNING);
    } catch(Exception ex) {
        logger.log(Level.WARNING, session,ex);
    } finally {
    	try { if (cn != null) cn.close(); } catch (SQLException e) {}
    }
    return ret;

  }  
      
  /**
   * Accepts suggestedId only if no OBJ_BASE row has that id and it is above the highest id at or
   * below 1000000000; otherwise a sequence id is drawn from newID. For example, with that maximum
   * at 500, 600 unused is accepted but 400 is replaced. SQL errors give INVALID, while
   * NoDBConnection propagates because it is an Error.
   */
  public static EPP_ID newStaticDataObjID(HttpSession session, EPP_ID suggestedId) throws SQLException {
      EPP_ID newID = EPP_ID.INVALID;
      logger.log(Level.FINE,session, "(DBView.newStaticDataObjID)"); //$NON-NLS-1$
      Connection cn = null;
      try {
          cn = staticInstance.GetConnectionFromPool(session);
          if (cn != null) {              
              Statement stmt = cn.createStatement();
              String objTable = SQLHelper.qualifyTableName(session, "OBJ_BASE");
              String sql = "SELECT A.MAX_ID, B.MATCH_ID FROM (SELECT MAX(ID) MAX_ID FROM " + objTable + " WHERE ID <= 1000000000) A, (SELECT COUNT(ID) MATCH_ID FROM " + objTable + " WHERE ID = " + suggestedId.toString() + ") B";
              logger.log(Level.FINER,session,"qry = "+ sql); //$NON-NLS-1$
              ResultSet rs = stmt.executeQuery(sql);                      
              if (rs.next()) {                  
                  long maxObj = rs.getLong(1);
                  int countObj = rs.getInt(2);
                  logger.log(Level.FINEST, session, "maxObj = " + maxObj); //$NON-NLS-1$
                  logger.log(Level.FINEST, session, "countObj = " + countObj); //$NON-NLS-1$                      
                  // A duplicate id or one not above the current maximum of that range both fall
                  // back to the procedure-generated id.
                  if (countObj > 0 || suggestedId.getId() <= maxObj) {
                      newID = newID(session);                      
                  } else {
                	  // We can use the suggested id.
                	  newID = suggestedId;
                  }
              }
              stmt.close();
          }
      }
      catch(SQLException e) {
          LogSQLException(e,session,Level.WARNING);
          newID = EPP_ID.INVALID;
      } finally {
      	try { if (cn != null) cn.close(); } catch (SQLException e) {}
      }
      return newID;
  }

  /**
   * Returns MAX(ID)+1 for the given version. With no rows, getLong reads SQL NULL as 0, so the
   * first id is 1. The table name is used exactly as given, without qualification.
   */
  public static EPP_ID newStaticDataID(HttpSession session, String table, Integer appVerID) throws SQLException {
      EPP_ID newID = EPP_ID.INVALID;
      logger.log(Level.FINE,session,"(DBView.newStaticDataID)"); //$NON-NLS-1$
	  Connection cn = null;	  
      try {
          cn = staticInstance.GetConnectionFromPool(session);
          if (cn != null) {
              Statement stmt = cn.createStatement();
              String sql = "SELECT MAX(ID) FROM " + table + " WHERE APP_VERSION_ID="+appVerID;
              logger.log(Level.FINER, session, "qry = " + sql); //$NON-NLS-1$
              ResultSet rs = stmt.executeQuery(sql);
              if (rs.next()) {
                  long i = rs.getLong(1);
                  logger.log(Level.FINEST,session,"MAX(ID) = " + i); //$NON-NLS-1$
                  // Pre-increment, so the new id is one above the current maximum.
                  newID = new EPP_ID(++i);  
              }
              stmt.close();
          }
      }
      catch(SQLException e) {
          LogSQLException(e,session,Level.WARNING);
          newID = EPP_ID.INVALID;
      } finally {
      	try { if (cn != null) cn.close(); } catch (SQLException e) {}
      }
      return newID;
  }
  
  public static EPP_ID newID(HttpSession session) throws SQLException {
      // Ids from the IDPROC procedure.
      return staticInstance.nsNewID(session, "IDPROC"); //$NON-NLS-1$
  }
                                                                     
  public static EPP_ID newEventID(HttpSession session) throws SQLException {
      // Event ids come from a separate procedure, EVENTIDPROC, so they form their own sequence.
      return staticInstance.nsNewID(session, "EVENTIDPROC"); //$NON-NLS-1$
  }

  /**
   * Calls the qualified procedure with one BIGINT out parameter and wraps the value it returns.
   * SQLException is not caught here, so it reaches the caller, while finally still returns the
   * connection to the pool.
   */
  public EPP_ID nsNewID(HttpSession session, String sIDProc) throws SQLException {
      EPP_ID newID = EPP_ID.INVALID;
      logger.log(Level.FINE,session,"(DBView.newID)"); //$NON-NLS-1$
	  Connection cn = null;  
      try {
          cn = GetConnectionFromPool(session);
          if (cn != null) {
              CallableStatement cstmt = cn.prepareCall("{CALL " + SQLHelper.qualifyProcedureName(session, sIDProc) +"(?)}"); //$NON-NLS-1$
              cstmt.registerOutParameter(1, Types.BIGINT);
              cstmt.execute();
              newID = new EPP_ID(cstmt.getLong(1));
              cstmt.close();
          }
      }
      finally {
      	try { if (cn != null) cn.close(); } catch (SQLException e) {}
      }
      return newID;
  }
  
  /**
   * Splits on single spaces, upper-cases each token, keeps the part after the last '.', and
   * returns true on the first token in the operational list. For example, "select * from s.obj_v"
   * matches OBJ_V. Tokens with attached commas, parentheses or line breaks, such as "OBJ,", do not
   * match.
   */
  private boolean isQueryOperational(String query)
  {
	  logger.log(Level.FINE,session,"isQueryOperational()");
	  boolean ret = false;
	  
	  String [] queryElements = query.split(" ");
	  for(int i=0; i<queryElements.length; i++) {
	      String qryElement = queryElements[i].toUpperCase();
	      String [] qryElements = qryElement.split("\\.");
	      if (qryElements.length > 1) {
	          qryElement = qryElements[qryElements.length-1];
	      }
	      if(opTablesList.contains(qryElement)) {
	          ret = true;
	          break;
	      }
	  }
	  if(logger.isEnabled(Level.FINER)) logger.log(Level.FINER,session,"isQueryOperational() = " + ret);
	  return ret;
  }
  
  /**
   * Replaces the select list with COUNT(*), or with COUNT(DISTINCT first column), and cuts off a
   * trailing ORDER BY or GROUP BY. For example, "select distinct a, b from t order by a" becomes
   * "select  COUNT(DISTINCT a)  from t ". It expects lower-case "select " and " from ".
   */
  private String buildCountQuery(String unitQuery)
  {
	  String selectMarker = "select "; //$NON-NLS-1$
	  String fromMarker = " from "; //$NON-NLS-1$
	  String countQuery = ""; //$NON-NLS-1$
	  String distinctMarker = "distinct "; //$NON-NLS-1$
	  
	  // Save the index right after the select keyword
	  int selEndPos = unitQuery.toLowerCase().indexOf(selectMarker) + 
	                        selectMarker.length();
	  // Save the index of start of From clause
	  int fromPos = unitQuery.toLowerCase().indexOf(fromMarker);
	  
	  // lastIndexOf targets the outermost trailing clause; the search ignores case because it runs
	  // on a lower-cased copy while positions are taken from the original.
	  int orderbyPos = unitQuery.toLowerCase().lastIndexOf("order by");
	  int groupbyPos = unitQuery.toLowerCase().lastIndexOf("group by");
		
	  if (groupbyPos > -1) {
	      int wherePos = unitQuery.toLowerCase().lastIndexOf("where");
	      // A "where" after the "group by" means that group by belongs to an inner query, so it is
	      // kept.
	      if (wherePos > groupbyPos) {
	          groupbyPos = -1;
	      }
	  }
	  
	  int endPos = unitQuery.length();
	  if (orderbyPos != -1) {
	      if (orderbyPos < endPos) {
	          endPos = orderbyPos;
	      }
	  }
	  if (groupbyPos != -1) {
		  if (groupbyPos < endPos) {
		      endPos = groupbyPos;
		  }
	  }
	  
	  // Remove the original select clause and 
	  // add "COUNT(*) " to its position.
	  String removed = unitQuery.substring(selEndPos, fromPos);
	  // Default case: No 'distinct' in the select clause
      String insert = " COUNT(*) "; //$NON-NLS-1$
      int distinctPos = removed.toLowerCase().indexOf(distinctMarker);
      if(distinctPos != -1) {
          // 'distinct' in the query
          String column = removed.substring(
                  distinctPos + distinctMarker.length());
          int commaIndex = column.indexOf(',');
          if(commaIndex != -1) {
            // more than one column. Ex. distinct col1, col2
            // extract col1
            column = column.substring(0, commaIndex);
          } 
          insert = " COUNT(DISTINCT " + //$NON-NLS-1$ 
                          column.trim() + ") "; //$NON-NLS-1$
      }
	  // Takes the prefix up to the end of "select ", the new count expression, and the text from "
	  // from " to the cut point.
	  countQuery = unitQuery.substring(0, selEndPos) + insert +
	            	                unitQuery.substring(fromPos, endPos);
	  
	  if(logger.isEnabled(Level.FINER)) logger.log(Level.FINER, session, "countQuery = " + countQuery); //$NON-NLS-1$
	  return countQuery;
  }

    // Strips any trailing order by / group by clause so the query can be wrapped in a count
    private String buildCountQuery2(String unitQuery)
    {
        String fromMarker = " from "; //$NON-NLS-1$
        String countQuery = ""; //$NON-NLS-1$
        String distinctMarker = "distinct "; //$NON-NLS-1$
        
        // Starts at 0 so the whole select list is kept; countRows wraps the result in an outer
        // COUNT(*) instead of rewriting it.
        int selEndPos = 0;
        // Save the index of start of From clause
        int fromPos = unitQuery.toLowerCase().indexOf(fromMarker);
        
        int orderbyPos = unitQuery.toLowerCase().lastIndexOf("order by");
        int groupbyPos = unitQuery.toLowerCase().lastIndexOf("group by");
          
        if (groupbyPos > -1) {
            int wherePos = unitQuery.toLowerCase().lastIndexOf("where");
            if (wherePos > groupbyPos) {
                groupbyPos = -1;
            }
        }
        
        int endPos = unitQuery.length();
        if (orderbyPos != -1) {
            if (orderbyPos < endPos) {
                endPos = orderbyPos;
            }
        }
        if (groupbyPos != -1) {
          if (groupbyPos < endPos) {
              endPos = groupbyPos;
          }
        }
        
        // Only trailing ORDER BY or GROUP BY clauses are removed, using the same rules as
        // buildCountQuery.
        countQuery = unitQuery.substring(selEndPos, endPos);
        
        if(logger.isEnabled(Level.FINER)) logger.log(Level.FINER, session, "countQuery = " + countQuery); //$NON-NLS-1$
        return countQuery;
    }
    
  public int count(HttpServletRequest request)
  {
      logger.log(Level.FINE,session,"(DBView.count)"); //$NON-NLS-1$
      // -1 means the count could not be obtained.
      int ret = -1;
      // Requires a prior setQuery with a non-null query, because buildCountQuery2 reads the query
      // text directly.
      ret = countRows(request, buildCountQuery2(this.query));
      if (logger.isEnabled(Level.FINEST)) logger.log(Level.FINEST, session, "Count[" + ret + "]"); //$NON-NLS-1$ //$NON-NLS-2$
      return ret;
  }  
  
  private int countRows(HttpServletRequest request, String query)
  {
	  int ret = -1;
	  Connection cn = null;
	  DBView counterView = null;
      try
      {                
          if (query != null) {              
              // For example, "select a from t where x=? order by a" becomes SELECT COUNT(*) FROM
              // (select a from t where x=? ) A.
              String countQuery = "SELECT COUNT(*) FROM (" + query + ") A"; //$NON-NLS-1$
              if (logger.isEnabled(Level.FINER)) logger.log(Level.FINER, session, "countRows[" + countQuery + "]"); //$NON-NLS-1$ //$NON-NLS-2$
              // A separate view runs the count on its own connection. With the same request, its
              // '?' markers are bound from the WHERE_PARAM_ attributes that the original query
              // left there.
              counterView = new DBView(countQuery, request);
              ResultSet countRS = counterView.getResultSet();
              if (countRS != null && countRS.next()) {                    
                  ret = countRS.getInt(1);
              }
          }
      } catch(SQLException ex) {
          LogSQLException(ex,session,Level.WARNING);
      } catch(Exception ex) {
          logger.log(Level.WARNING, session,ex);
      } finally {
      	try { if (cn != null) cn.close(); } catch (SQLException e) {}
      	if (counterView != null) {
      		// Closing the counting view releases its statement and connection whether or not the
      		// count succeeded.
      		counterView.close();
      	}
      }
      if (logger.isEnabled(Level.FINER)) logger.log(Level.FINER, session, "countRows[" + ret + "]"); //$NON-NLS-1$ //$NON-NLS-2$
      return ret;
  }
  
  /**
   * Finds a table's columns by selecting one row, using SQLHelper's getOneRow suffix, and reading
   * the result metadata. Sets are cached per table name in a synchronized map shared through
   * PseudoStaticDataCache. A failed probe leaves an empty set that is not cached, so the table is
   * probed again on the next call.
   */
  public static boolean isColumnPresent(HttpServletRequest request, String tableName, String column) throws NoDBConnection {
      
      boolean result = false;
      
      Map dbMetaData;
      // The lock only guards creating the shared map; later reads and writes rely on the
      // synchronized map itself.
      synchronized(PseudoStaticDataCache.DB_TABLE_META_DATA) {
          dbMetaData = (Map)PseudoStaticDataCache.getObject(request, PseudoStaticDataCache.DB_TABLE_META_DATA);
          if(dbMetaData == null) {
              dbMetaData = Collections.synchronizedMap(new HashMap());
              PseudoStaticDataCache.putObject(request, PseudoStaticDataCache.DB_TABLE_META_DATA, dbMetaData);
          }
      }
      
      Set table = (Set) dbMetaData.get(tableName);
      if(table == null) {
          table = new HashSet();
          String sql = "Select * from " + SQLHelper.qualifyTableName(request,tableName) + SQLHelper.getInstance().getOneRow();
          DBView dbview = new DBView(request);
          try {
              // A missing table is an expected outcome here, so its SQL exception is not logged.
              dbview.ignoreSQLException = true;
              dbview.setQuery(request, sql);
              ResultSet rs = dbview.getResultSet();
              if (rs != null) {
                  try {
                      ResultSetMetaData meta = rs.getMetaData();
                      for(int i=0; i<meta.getColumnCount(); i++) {
                          table.add(meta.getColumnName(i+1));
                      }
                      // Cached only after the metadata is read, so tables that failed to probe are
                      // not remembered as having no columns.
                      dbMetaData.put(tableName, table);
                  } catch(Exception e) {
                      logger.log(Level.WARNING, request, e);
                  }
              }
          } finally {
              // Closes the probe view even when setQuery throws NoDBConnection.
              dbview.close();
          }
      }
      
      if (column != null) {
          // The match is exact and case-sensitive against the names the driver reports.
          result = table.contains(column);
      } else {
          // With no column given, the table counts as present when the probe returned at least one
          // column.
          result = table.size() > 0;
      }
      
      return result;
  }
  
  public static boolean isTablePresent(HttpServletRequest request, String tableName) throws NoDBConnection {
      // Same probe with no column, so the result reflects only whether column metadata could be
      // read.
      return isColumnPresent(request, tableName, null);
  }
}
