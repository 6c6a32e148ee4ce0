/*
 * Builds a parameterized SQL WHERE clause from HTTP request parameters and hands it back to the
 * request as attributes. The constructor first constrains the application ID column, using the
 * session's GLOBAL_APP_ID or, with security on, the IDs the user may view. Callers then call add,
 * addDate and addDateRange for each filter, and finally call updateRequest. Each condition appends
 * a "?" placeholder to the shared buffer and stores its typed value as a numbered request
 * attribute, so placeholder order and attribute numbering stay in step. Invalid input is collected
 * as HTML list items in a separate error buffer.
 */
package com.ibm.epp.frame;

import com.ibm.epp.data.EPP_ID;
import com.ibm.ima.security.authorization.IMAUser;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * builds a where clause via a stringbuffer based on input parameters from the request object
 */
public class WhereClause {
	private final static String copyright = "Licensed materials - Property of Acme Holdings  5655-FIN 5724-D96  "
	        + "(C) Copyright Acme Holdings 2005,2011  All Rights Reserved. "
	        + "US Government Users Restricted Rights - Use, duplication or disclosure "
	        + "restricted by GSA ADP Schedule Contract with Acme Holdings.";

	private static final Logger logger = Logger.getLogger(WhereClause.class.getName());

	private HttpServletRequest request;
	/**
	 * Starts as " WHERE ", which is 7 characters; updateRequest relies on that length to tell
	 * whether any condition was added.
	 */
	private StringBuffer whereClause =  new StringBuffer(" WHERE ");
	/**
	 * Holds one "<li>…</li>" entry per rejected value; updateRequest wraps these in a list.
	 */
	private StringBuffer err = new StringBuffer();
	/**
	 * Left lenient, unlike dateTimeSDF, so addDate accepts out-of-range fields that the range
	 * parser rejects.
	 */
	private SimpleDateFormat dateSDF = new SimpleDateFormat("yyyy-MM-dd");
	private SimpleDateFormat dateTimeSDF = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	
	/**
	 * Set only when security is enabled and read only under the same flag, so it stays null
	 * otherwise.
	 */
	private Set allowedAppIDs;
	private String userName;
	private String resource;
	private final String permission = "view";
	private final String permType = "GUI";
	private boolean securityEnabled = false;
	
	/**
	 * Operator codes for addClause; any value other than EQUAL, LIKE or LESS_EQUAL produces ">=".
	 */
	public static final int EQUAL = 101;
	public static final int LIKE = 102;
	public static final int GREATER_EQUAL = 103;
	public static final int LESS_EQUAL = 104;
	
	/**
	 * Data type codes that choose how addParam converts the raw value before storing it.
	 */
	public static final int STRING = 202;
	public static final int DECIMAL = 203;
	public static final int INTEGER = 204;
	public static final int EPPID = 205;
	public static final int DATE = 206;
	public static final int DATERANGE = 207;
	public static final int TIMESTAMP = 208;

	Messages msgs;

	/**
	 * Number of placeholders emitted so far, and also the suffix of the next WHERE_PARAM_
	 * attribute.
	 */
	private int paramCount = 0;
	
	/** indicates if AND should be appended to the where clause */
	private boolean requireAnd = false;
	
	/**
	 * Reached only through this() so the formatter setup happens once; with leniency off, an input
	 * such as month 13 fails to parse rather than rolling over.
	 */
	private WhereClause()
	{
		dateTimeSDF.setLenient(false);
	}

	/**
	 * Order matters here: msgs, securityEnabled and allowedAppIDs must all be set before addAppID
	 * runs, because it reads them to choose and report the app ID condition.
	 */
	public WhereClause(ControllerServlet svlt, HttpServletRequest request, String resource, String appIDTablePrefix, boolean joinOnAppVersionID)
	{
		this();
		this.request = request;
		this.msgs = (Messages)request.getSession().getAttribute("MESSAGES");
		
		this.securityEnabled = svlt.getPMPSecurityManager().isSecurityEnabled();
		
		if (this.securityEnabled) {
			HttpSession session = request.getSession();
			this.resource = resource;
			this.userName = (String)session.getAttribute("USER_NAME");
			IMAUser user = svlt.getPMPSecurityManager().getUser(userName);
			this.allowedAppIDs = svlt.getPMPSecurityManager().getAuthorizationManager().getUserAuthorizedAppIDs(user, permType, resource, permission);
		}
		
		// With version joining, the version ID parameter is added and the app ID condition follows
		// only when security is on.
		if (joinOnAppVersionID) {
			addAppIDVersionID(appIDTablePrefix);
		} else {
			addAppID(appIDTablePrefix);
		}
	}

	public void updateRequest()
	{
		// Anything longer than the bare " WHERE " (7 chars) means at least one condition was
		// appended; otherwise an empty string is published.
		request.setAttribute("WHERE_CLAUSE", whereClause.length() > 7 ? whereClause.toString() : "");
		if (err.length() > 0)
		{
			request.setAttribute("errmsg", "<ul>" + err.toString() + "</ul>");
			logger.log(Level.WARNING, err.toString());
		}
	}	

	public void add(String paramName, String sqlName, int dataType, int operator)
	{
		if (logger.isEnabled(Level.FINEST)) logger.log(Level.FINEST, request, "(WhereClause.add) : paramName = " + paramName + ", sqlName = " + sqlName + ", dataType = " + dataType + ", operator = " + operator);
		String paramVal = request.getParameter(paramName);
		int clauseLength = whereClause.length();
		// Buffer length and the AND flag are captured so a failed numeric conversion can undo any
		// partial text, including the AND and the "?".
		boolean hadAnd = requireAnd;
		try {
			
			if (paramVal != null && !paramVal.equals("")) {
				
				if ( dataType == WhereClause.EPPID ) {
					
					if ( !EPP_ID.isValidNumericId( paramVal ) ) {
						
						// Returns before appendAnd, so an invalid ID leaves the clause untouched
						// and records only the escaped value in the error list.
						err.append("<li>" + msgs.getString("ControllerServlet.InvalidWhereData", escapeHtml(paramVal)) + "</li>");
						return;
					}
				}
				
				appendAnd();
				
				// Several columns separated by "//" are OR-ed against the same value; for example
				// "A.NAME//B.NAME" with LIKE gives "( LOWER(A.NAME) LIKE ? OR LOWER(B.NAME) LIKE ?
				// )" and two parameters.
				String sqlNames[] = sqlName.split("//");
				if (sqlNames.length > 1) whereClause.append(" ( ");
				for (int i=0; i<sqlNames.length; i++) {
					if (i>0) whereClause.append(" OR ");
					addClause(paramVal, sqlNames[i], dataType, operator);
				}
				if (sqlNames.length > 1) whereClause.append(" ) ");
				
			}
		} catch (NumberFormatException e) {
			// Truncating to the saved length drops the " AND ", the column text and the "?" that
			// addParam appended before the conversion threw.
			whereClause.setLength(clauseLength);
			requireAnd = hadAnd;
			err.append("<li>" + msgs.getString("ControllerServlet.InvalidWhereData", escapeHtml(paramVal)) + "</li>");
		}
		if (logger.isEnabled(Level.FINEST)) logger.log(Level.FINEST, request, "(WhereClause.add) : whereClause = " + whereClause.toString());
		if (logger.isEnabled(Level.FINEST)) logger.log(Level.FINEST, request, "(WhereClause.add) : err = " + err.toString());
	}
	
	private void addAppIDVersionID(String tablePrefix)
	{
		try {
			// data column name
			
			String sqlColName = (tablePrefix!=null && tablePrefix.length()>0) ? tablePrefix + ".APP_VERSION_ID" : "APP_VERSION_ID";
			add("APP_VERSION_ID", sqlColName, DECIMAL, EQUAL);
			
			if (this.securityEnabled) addAppID(tablePrefix);	
			
		} catch (NumberFormatException e) {
			err.append("<li>" + msgs.getString("ControllerServlet.InvalidWhereData", "appVerID Number Format Exception") + "</li>");
		}
		logger.log(Level.FINEST, request, "(WhereClause.add) : whereClause = " + whereClause.toString());
		logger.log(Level.FINEST, request, "(WhereClause.add) : err = " + err.toString());
	}
	
	private void addAppID(String tablePrefix)
	{
		try {
			// data column name
			String sqlColName = (tablePrefix!=null && tablePrefix.length()>0) ? tablePrefix + ".APP_ID" : "APP_ID";
			
			Integer appID = (Integer) request.getSession().getAttribute("GLOBAL_APP_ID");
			
			if (appID != null) {
				
				// When the session's app ID is outside the user's authorized set, the column is
				// compared with -1 instead, and a warning is logged.
				if ( securityEnabled && !allowedAppIDs.contains(appID) ) {
					
					String permissionErr = new StringBuilder(64).append("type = ").append(this.permType).append(", resource = ").append(resource).append(", permission = ").append(this.permission).append(", AppID = ").append(appID).toString(); 
					logger.log(Level.WARNING, request, "(WhereClause.addAppID) : " + msgs.getString("ControllerServlet.PermissionDenied", permissionErr));
					appendAnd();
					addClause("-1", sqlColName, EPPID, EQUAL);
				
				} else {
					
					logger.log(Level.FINEST, request, "(WhereClause.addAppID) : " + sqlColName + " (appID) = " + appID);
					appendAnd();
					addClause(appID + "", sqlColName, EPPID, EQUAL);	
				}
				
			} else if ( securityEnabled ) {
				
				// No session app ID and an empty authorized set falls back to the same -1
				// comparison; a non-empty set becomes an OR list of every allowed ID.
				if ( allowedAppIDs.isEmpty()) {
					
					String permissionErr = new StringBuilder(64).append("type = ").append(this.permType).append(", resource = ").append(resource).append(", permission = ").append(this.permission).toString();
					logger.log(Level.WARNING, request, "(WhereClause.addAppID) : " + msgs.getString("ControllerServlet.PermissionDenied", permissionErr));
					appendAnd();
					addClause("-1", sqlColName, EPPID, EQUAL);
				
				} else {
					
					logger.log(Level.FINEST, request, "(WhereClause.addAppID) : " + sqlColName + " (All appIDs - user " + this.userName + " has permission) = " + allowedAppIDs);
					appendAnd();
					addArrayClause(allowedAppIDs.toArray(), sqlColName, EPPID, EQUAL);
				}
			}
			
		} catch (NumberFormatException e) {
			err.append("<li>" + msgs.getString("ControllerServlet.InvalidWhereData", "appID Number Format Exception") + "</li>");
		}
		logger.log(Level.FINEST, request, "(WhereClause.add) : whereClause = " + whereClause.toString());
		logger.log(Level.FINEST, request, "(WhereClause.add) : err = " + err.toString());
	}
	
	/**
	 * Wraps one comparison per element in parentheses; for example IDs {3, 7} give "(APP_ID=? OR
	 * APP_ID=?)" with parameters 3 and 7. The only caller checks that the set is non-empty first.
	 */
	private void addArrayClause(Object[] objParams, String sqlName, int dataType, int operator)
	{
		whereClause.append("(");
		for (int i=0; i<objParams.length; i++)
		{
			addClause(objParams[i].toString(), sqlName, dataType, operator);
			if (i+1 != objParams.length) whereClause.append(" OR ");
		}
		whereClause.append(")");
	}
	
	private void addClause(String paramVal, String sqlName, int dataType, int operator)
	{
		// LIKE lowercases both the column and the value and wraps the value in %, so "Ab" becomes
		// "%ab%" and matches anywhere in the column regardless of case.
		if (operator == LIKE) {
			whereClause.append(" LOWER(");
			whereClause.append(sqlName);
			whereClause.append(") LIKE ");
			addParam("%" + paramVal.toLowerCase() + "%", dataType);
		} else {
			
			// A STRING value that starts or ends with % is turned into a case-insensitive LIKE
			// whatever operator was requested, and its % signs are kept exactly where the user put
			// them.
			boolean bLikeOverride = paramVal.startsWith("%") || paramVal.endsWith("%");
			
			if (bLikeOverride && dataType == STRING) {
				
				whereClause.append(" LOWER(");
				whereClause.append(sqlName);
				whereClause.append(") LIKE ");
				addParam(paramVal.toLowerCase(), dataType);
			} else {
				
				whereClause.append(sqlName);
				if (operator == EQUAL) {
					whereClause.append('=');
				} else if (operator == LESS_EQUAL) {
					whereClause.append("<=");
				} else {
					whereClause.append(">=");
				}
				addParam(paramVal,  dataType);
			}
		}	
	}
	
	public void addDateRange(String filterCode, String dbFieldName, String startDate, String endDate, String tablePrefix)
	{
		if (logger.isEnabled(Level.FINEST)) logger.log(Level.FINEST, request, "(WhereClause.addDate) : type = " + filterCode+ ", dbFieldName = " + dbFieldName + ", start = " + startDate + ", end = " + endDate + ", tablePrefix = " + tablePrefix);
		// Only a null prefix is skipped; a non-null prefix is always joined with a dot.
		if (tablePrefix != null) dbFieldName = tablePrefix + "." + dbFieldName;
		
		if ("ASSPECIFIED".equals(filterCode))
		{
			// Stays -1 unless a start date parses, so the start-after-end check below can fire
			// only when both dates are valid.
			long start = -1L;
			// starting date
			if (startDate != null && !startDate.equals("nullnull") && startDate.length() > 0) {
				try {
					// A bare "yyyy-MM-dd" value (10 chars) is given a midnight time so the single
					// date-time format can parse it.
					if (startDate.length() == 10) {startDate += "T00:00:00";}
					Date dateTime = dateTimeSDF.parse(startDate);
					appendAnd();
					whereClause.append(dbFieldName);
					whereClause.append(" >= ");
					addParam(dateTime, TIMESTAMP);
					start = dateTime.getTime();
				} catch (ParseException e) {
					err.append("<li>" + msgs.getString("ControllerServlet.InvalidStartDate", escapeHtml(startDate)) + "</li>");
				}
			}
			
			// end date
			if (endDate != null && !endDate.equals("nullnull") && endDate.length() > 0) {
				try {
					boolean addDay = false;
					if (endDate.length() == 10) {endDate += "T00:00:00"; addDay = true;}
					Date dateTime = dateTimeSDF.parse(endDate);
					if (addDay)
					{
						// just date was specified so granularity should be to the day,
						// so the range runs up to the start of the following day
						long time = dateTime.getTime();
						// 86400000 ms is 24·60·60·1000, one day, added only when the end value was
						// a bare date.
						time += 86400000L;
						dateTime.setTime(time);
					}
					appendAnd();
					whereClause.append(dbFieldName);
					whereClause.append(" <= ");
					addParam(dateTime, TIMESTAMP);
					if (start > dateTime.getTime())
						err.append("<li>" + msgs.getString("ControllerServlet.StartDateAfterEndDate") + "</li>");
				} catch (ParseException e) {
					err.append("<li>" + msgs.getString("ControllerServlet.InvalidEndDate", escapeHtml(endDate)) + "</li>");
				}
			}
		} else if ("TODAY".equals(filterCode)) {
			SQLHelper sqlHelper = SQLHelper.getInstance();
			appendAnd();
			whereClause.append(dbFieldName);
			whereClause.append(" >= ");
			whereClause.append(sqlHelper.getDateTimeSQL("CURRENT_DATE"));
		} else {
			// Any other filter code is looked up through DBView.DBLookup; when the returned text
			// is not blank it is passed to getLastMinutesClause, and otherwise no condition is
			// added.
			String lastMins = DBView.DBLookup("VALUE", "VALUE", filterCode, "KEY", request);
			if (lastMins.trim().length() > 0) {
				SQLHelper sqlHelper = SQLHelper.getInstance();
				appendAnd();
				whereClause.append(dbFieldName);
				whereClause.append(" >= ");
				whereClause.append(sqlHelper.getLastMinutesClause(lastMins));
			}
		}
		
		if (logger.isEnabled(Level.FINEST)) logger.log(Level.FINEST, request, "(WhereClause.addDate) : whereClause = " + whereClause.toString());
		if (logger.isEnabled(Level.FINEST)) logger.log(Level.FINEST, request, "(WhereClause.addDate) : err = " + err.toString());
	}
	
	public void addDate(String paramName, String dbFieldName)
	{
		if (logger.isEnabled(Level.FINEST)) logger.log(Level.FINEST, request, "(WhereClause.addDate) : paramName = " + paramName + ", dbFieldName = " + dbFieldName);
		String sDate = request.getParameter(paramName);
		if (sDate != null && sDate.length() > 0) {
			try {
				Date date = dateSDF.parse(sDate);
				appendAnd();
				whereClause.append(dbFieldName);
				whereClause.append(" = ");
				addParam(date, DATE);
			} catch (ParseException e) {
				err.append("<li>" + msgs.getString("ControllerServlet.InvalidStartDate", escapeHtml(sDate)) + "</li>");
			}
		}
		if (logger.isEnabled(Level.FINEST)) logger.log(Level.FINEST, request, "(WhereClause.addDate) : whereClause = " + whereClause.toString());
		if (logger.isEnabled(Level.FINEST)) logger.log(Level.FINEST, request, "(WhereClause.addDate) : err = " + err.toString());
	}

	private void addParam(Object o, int dataType)
	{
		Long longVal;
		Double doubleVal;
		
		// The placeholder goes in before conversion, so a value that fails to convert leaves a
		// stray "?" that add removes when it rolls back.
		whereClause.append("?");
		String paramName = "WHERE_PARAM_" + paramCount;
		switch (dataType) {
			case STRING:
				request.setAttribute(paramName, o);
				break;
			
			case DECIMAL:
				// Commas become dots and spaces are removed, so "1 234,5" is parsed as 1234.5.
				doubleVal = Double.valueOf(
							((String)o).replaceAll(",", ".").replaceAll(" ", ""));
				request.setAttribute(paramName, doubleVal);
				break;
				
			case INTEGER:
			case EPPID:
				longVal = Long.valueOf((String)o);
				request.setAttribute(paramName, longVal);
				break;
				
			case DATE:
				request.setAttribute(paramName, new java.sql.Date(((Date)o).getTime()));
				break;
			case TIMESTAMP:
				request.setAttribute(paramName, new Timestamp(((Date)o).getTime()));
				break;
		}
		// The count is advanced and republished for every placeholder, including a data type with
		// no matching case, which stores no value for that slot.
		paramCount++;
		request.setAttribute("WHERE_PARAM_COUNT", new Integer(paramCount));
	}
	/**
	 * appends 'AND ' if needed
	 */
	private void appendAnd()
	{
		// The first condition only sets the flag, so it directly follows " WHERE "; every later
		// one is preceded by " AND ".
		if (requireAnd)
			whereClause.append(" AND ");
		else
			requireAnd = true;
	}

	/**
	 * encodes a text value for inclusion in the HTML error message
	 */
	private static String escapeHtml(String s)
	{
		// Input values are escaped because the error text is later rendered as HTML; a null input
		// is returned as null.
		if (s == null) return null;
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
