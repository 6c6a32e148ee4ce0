package com.ibm.epp.data;

import com.ibm.epp.frame.DBView;
import com.ibm.epp.frame.Logger;
import com.ibm.epp.frame.SQLHelper;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * ONLY SINGLE RECORD SELECTS SUPPORTED<br>
 * <hr>
 *
 * The BusinessObject Class provides simple, basic business object functionality
 * for Data Resource or DAO pattern.<br>
 *
 * BusinessObject is based on a single table, by supporting one master table.<br>
 *
 * It implements Persistence with a very simple "self-save" or "save yourself" paradigm.<br>
 *
 * BusinessObject is designed to be extended by a Business-Specialized class if needed.
 *
 * A BusinessObject instance represents a physical database record.<br>
 * One BusinessObject instance will contain and use data
 * from only one physical line of data.
 *
 */
public class BusinessObject implements IObjectPersist {

	private static final String copyright = "Licensed materials - Property of Example Corp  5655-FIN 5724-D96  (C) Copyright Example Corp. 2005,2011  All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
	/**
	 * Logger
	 */
	protected static final Logger logger = Logger.getLogger(BusinessObject.class.getName());

	// The business object ID
	private EPP_ID id = EPP_ID.INVALID;
	private String sId;
	// The name of the column containing the unique record ID (default 'ID')
	private String idCol;
	// base/main table name images
	private String qualifiedTableName;
	private String unqualifiedTableName;
	// List of the column names (used to keep an ordered list)
	private ArrayList colNames = new ArrayList();
	// holds the fields keyed by lowercase column name
	private Map fields = new HashMap();
	// records and object level flag indicating if this object has been updated
	// since it was initialized/constructed
	private boolean objUpdated = false;
	// indicates if the record referenced by the BusinessObject is (not) already in table
	boolean newRecordFlag = true;
	// indicates if the entity identifier is Integer or not
	private boolean integerIDFlag = true;
	// indicates if there are multiple objects on one HttpServletRequest
	private boolean isMultiObjectsOnOnePage = false;
	// servlet session used to retrieve DB tx
	protected HttpSession session;
	// flags DB or other severe error - use to display errors in servlet.
	protected Exception lastError;

	private String resourceIdentifier;

	/**
	 * Selected "guard clause" to be applied to be added to the ending of the SELECT WHERE clause.<br>
	 * Use so that a DAO "knows" that an entity is in a specific condition.
	 */
	protected String guard;

	/**
	 * Field buffers all information about a field
	 */
	static class Field {

		private String name;
		private Object value = null;
		private int type;
		private boolean updated = false;

		/**
		 * ctor
		 * @param type java.sql.Types DB type
		 * @param name column name
		 * @param value object instance of specified type
		 */
		public Field(int type, String name, Object value) {
			this.type = type;
			this.name = name;
			this.value = value;
		}

		/**
		 * @return value "natural" object
		 */
		public Object getValue() {

			return value;
		}

		/**
		 * @param value "natural" object
		 * Setting the value also sets the <i>updated</i> flag.
		 */
		public void setValue(Object value) {
			this.value = value;
			updated = true;
		}

		/**
		 * Get the column name of the field
		 * @return name String
		 */
		public String getName() {
			return name;
		}

		/**
		 * Get the DB type of the column
		 * @return type java.sql.Types
		 */
		public int getType() {
			return type;
		}

		/**
		 * Get flag indicating if the field has been updated.
		 * @return updated true=update occurred; see setValue()
		 */
		public boolean isUpdated() {
			return updated;
		}

		/**
		 * Log-friendly display
		 * @return String
		 */
		public String toString() {

			StringBuffer sb = new StringBuffer();
			sb.append("[name=");
			sb.append(name);
			sb.append(", value=");
			sb.append(value);
			sb.append("]");
			return sb.toString();
		}

	}

	public EPP_ID getId() {
		return id;
	}

	/* (non-Javadoc)
	 * @see com.ibm.epp.data.IObjectPersist#getIdString()
	 */
	public String getIdString() {
		return getIntegerIDFlag() ? String.valueOf(id) : sId;
	}

	public void setId( EPP_ID nId ) {
		id = nId;
	}

	/* (non-Javadoc)
	 * @see com.ibm.epp.data.IObjectPersist#setId(java.lang.String)
	 */
	public void setId(String sIdVal) {
		sId = sIdVal;
		if (getIntegerIDFlag()){
			setId(new EPP_ID(sIdVal));
		}
	}

	public String getIdCol() {
		return idCol;
	}

	public void setIdCol( String sIdCol ) {
		idCol = sIdCol;
	}

	/**
	 * get schema-qualified table name
	 * @return String
	 */
	public String getTable() {
		return qualifiedTableName;
	}

	/**
	 * get schema-UNqualified table name
	 * @return String
	 */
	public String getUnqualifiedTableName() {
		return unqualifiedTableName;
	}

	public String getResourceIdentifier() {
		if( resourceIdentifier == null ){
			// default
			resourceIdentifier = getUnqualifiedTableName().trim().toLowerCase();
		}
		return resourceIdentifier;
	}

	public void setResourceIdentifier(String s) {
		resourceIdentifier = s;
	}

	/**
	 * set table name
	 * @param sTable String
	 */
	public void setTable( String sTable ) {
		unqualifiedTableName = sTable;
		qualifiedTableName = SQLHelper.qualifyTableName(session, sTable);
	}

	/**
	 * Check if the record referenced by the BusinessObject is not yet in table
	 * @return  Return true if the record is new (not yet in table);
	 */
	public boolean getNewRecordFlag() {
		return newRecordFlag;
	}

	/**
	 * Set whether the record referenced by the BusinessObject is new (not yet in table)
	 * @param bNewRecord true if the record is new
	 */
	public void setNewRecordFlag( boolean bNewRecord ){
		newRecordFlag = bNewRecord;
	}

	/**
	 * indicates if the entity identifier is a whole number or not
	 * @return flag boolean True=Integer, False=String
	 */
	public boolean getIntegerIDFlag() {
		return integerIDFlag;
	}

	/**
	 * Set the flag indicating whether the entity ID is Integer or not
	 * @param bIntegerIDFlag Integer ID Flag
	 */
	public void setIntegerIDFlag( boolean bIntegerIDFlag ) {
		integerIDFlag = bIntegerIDFlag ;
	}

	/**
	 *
	 * @param request HttpServletRequest with session attached
	 * @param sTable table name for which to build object
	 */
	public BusinessObject( HttpServletRequest request, String sTable ) {
		this(request, sTable, false);
	}

	/**
	 * Construct a new BusinessObject instance
	 * @param request HttpServletRequest with session attached
	 * @param sTable table name for which to build object
	 * @param isMultiObjectsOnOnePage boolean to set whether the page contains multi objects
	 */
	public BusinessObject( HttpServletRequest request, String sTable, boolean isMultiObjectsOnOnePage ) {
		super();
		logger.log(Level.FINE, request, "(BusinessObject - New Object)");
		session = request.getSession();
		setTable(sTable);
		setIdCol("ID");
		this.isMultiObjectsOnOnePage = isMultiObjectsOnOnePage;
		initialize(request);
	}

	/**
	 *
	 * @param request HttpServletRequest with session attached
	 * @param sTable table name for which to build object
	 * @param sIdCol name of the column containing the unique record ID
	 */
	public BusinessObject( HttpServletRequest request, String sTable, String sIdCol) {
		super();
		logger.log(Level.FINE, request, "(BusinessObject - New Object)");
		session = request.getSession();
		setIntegerIDFlag(false);
		setTable(sTable);
		setIdCol(sIdCol);
		initialize(request);
	}

	/**
	 *
	 * @param request HttpServletRequest with session attached
	 * @param sTable table name for which to build object
	 * @param nId EPP_ID identifier
	 */
	public BusinessObject( HttpServletRequest request, String sTable, EPP_ID nId ) {
		this(request, sTable, nId, false);
	}

	/**
	 * construct an object based on a single-table.
	 * specify the id column; SELECT all columns from the table matching the value
	 * @param request HttpServletRequest with session attached
	 * @param sTable table name for which to build object
	 * @param nId EPP_ID identifier
	 * @param guard selected "guard clause" to be applied to be added to the ending of the SELECT WHERE clause.<br>
	 * Use so that a DAO "knows" that an entity is in a specific condition.
	 */
	public BusinessObject( HttpServletRequest request, String sTable, EPP_ID nId, String guard ) {
		this(request, sTable, "ID", nId,false, guard );
	}

	/**
	 * construct an object based on a single-table.
	 * SELECT all columns from the table matching the value
	 * @param request HttpServletRequest with session attached
	 * @param sTable table name for which to build object
	 * @param nId EPP_ID identifier
	 * @param isMultiObjectsOnOnePage boolean to set whether the page contains multi objects
	 */
	public BusinessObject( HttpServletRequest request, String sTable, EPP_ID nId, boolean isMultiObjectsOnOnePage ) {
		this(request, sTable, "ID", nId, isMultiObjectsOnOnePage);
	}

	/**
	 * construct an object based on a single-table.
	 * specify the id column; SELECT all columns from the table matching the value
	 * @param request HttpServletRequest with session attached
	 * @param sTable table name for which to build object
	 * @param sIdCol name of the column with unique index on the table
	 * @param nId EPP_ID identifier
	 * @param isMultiObjectsOnOnePage boolean to set whether the page contains multi objects
	 */
	public BusinessObject( HttpServletRequest request, String sTable, String sIdCol, EPP_ID nId, boolean isMultiObjectsOnOnePage ) {
		this( request, sTable, sIdCol, nId, isMultiObjectsOnOnePage, null );
	}

	/**
	 * construct an object based on a single-table.
	 * specify the id column; SELECT all columns from the table matching the value
	 * AND the "guard clause", if any
	 * @param request HttpServletRequest with session attached
	 * @param sTable table name for which to build object
	 * @param sIdCol name of the column with unique index on the table
	 * @param nId EPP_ID identifier
	 * @param isMultiObjectsOnOnePage boolean to set whether the page contains multi objects
	 * @param guard selected "guard clause" to be applied to be added to the ending of the SELECT WHERE clause.<br>
	 * Use so that a DAO "knows" that an entity is in a specific condition.
	 */
	public BusinessObject( HttpServletRequest request, String sTable, String sIdCol, EPP_ID nId,boolean isMultiObjectsOnOnePage,String guard ) {
		super();
		logger.log(Level.FINE, request, "(BusinessObject - Existing Object) : " + nId);
		session = request.getSession();
		setIdCol(sIdCol);
		setId(nId);
		setTable(sTable);
		this.isMultiObjectsOnOnePage = isMultiObjectsOnOnePage;
		this.guard = guard;
		initialize(request);
	}

	/**
	 * construct a string based object based on a single-table.
	 * specify the id column; SELECT all columns from the table matching the value
	 * @param request HttpServletRequest with session attached
	 * @param sTable table name for which to build object
	 * @param sIdCol name of the column which is compound key
	 * @param sId String identifier
	 */
	public BusinessObject( HttpServletRequest request, String sTable, String sIdCol, String sId ) {
		super();
		logger.log(Level.FINE, request, "(BusinessObject - Possibly Existing Object) : " + sIdCol + "=" + sId);
		session = request.getSession();
		setIntegerIDFlag(false);
		setIdCol(sIdCol);
		setId(sId);
		setTable(sTable);
		initialize(request);
	}

	/**
	 * construct an object based on a single-table.
	 * specify the id column; SELECT all columns from the table matching the value
	 * @param request HttpServletRequest with session attached
	 * @param sTable table name for which to build object
	 * @param sIdCol name of the column with unique index on the table
	 * @param nId EPP_ID identifier
	 */
	public BusinessObject( HttpServletRequest request, String sTable, String sIdCol, EPP_ID nId ) {
		super();
		logger.log(Level.FINE, request, "(BusinessObject - Existing Object) : " + sIdCol + "=" + nId);
		session = request.getSession();
		setIdCol(sIdCol);
		setId(nId);
		setTable(sTable);
		initialize(request);
	}

	protected String getPKClause() {
		String ret = "";
		String s = getIdString();
		if (s != null) {
			String keyCol[] = getIdCol().split(",");
			for (int i = 0; i < keyCol.length; i++) {
				ret += ((i > 0 ? " AND " : "") + keyCol[i] + "=?");
			}
		} else {
			ret += ("1 != 1");
		}
		return ret;

	}

	/**
	 * setup initial instance stuff;
	 * read current DB content for the defined table record based on id
	 * IF id present
	 * method will SELECT and load Field / data values from the One Master table<br>
	 * which has it's unique index specified in getIdCol()
	 */
	private void initialize(HttpServletRequest request) {
		logger.log(Level.FINE,
				session,
				"(BusinessObject.initialize)");

		String qry = "SELECT * FROM " + getTable() + " WHERE " + getPKClause();
		if( guard != null ){
			qry += (" " + guard);
		}

		DBView vw = new DBView( request );
		if (getIdString() != null && getIdString().length() > 0) {
			String keyVal[] = getIdString().split(",");
			vw.setParams(keyVal);
		}

		vw.setQuery(request, qry );

		ResultSet rs;
		try {
			rs = vw.getResultSet();

			// map resultset properties to Fields
			ResultSetMetaData rsmd = rs.getMetaData();
			int numCols = rsmd.getColumnCount();

			colNames.clear();
			fields.clear();
			boolean bGotRecord = rs.next();
			setNewRecordFlag(! bGotRecord );

			for (int i = 1; i <= numCols; i++) {
				String colName = rsmd.getColumnName(i);
				colNames.add(colName);
				int type = rsmd.getColumnType(i);
				/*
				 * Use ResultSet to create our typed value object.
				 * Timestamps are read as timestamps so that time information is kept;
				 * character columns are read as strings.
				 */
				if( java.sql.Types.TIMESTAMP == type ){
					fields.put(rsmd.getColumnName(i).toLowerCase(),
							new Field(type, colName, bGotRecord ? rs.getTimestamp(i) : null));
				}
				else if(
						java.sql.Types.CLOB == type || java.sql.Types.VARCHAR == type || java.sql.Types.CHAR == type
						){
					fields.put(rsmd.getColumnName(i).toLowerCase(),
							new Field(type, colName, bGotRecord ? rs.getString(i) : null));
				}
				else {
					fields.put(rsmd.getColumnName(i).toLowerCase(),
							new Field(type, colName, bGotRecord ? rs.getObject(i) : null));
				}

			}

    	}
    	catch (SQLException ex) {
	    	DBView.LogSQLException(ex,
	    			session,
	    			Level.SEVERE);
	    	lastError = ex;
    	}
    	finally {
    		vw.close();
    	}
	}

	/**
	 * Log-friendly "pretty print"
	 * <p/>
	 * Writes all fields to the log.
	 */
	public void log() {
		logger.log(Level.FINER,
				session,
				"(BusinessObject.log)");

		// use the extra logging check to protect resources
    	if( logger.isEnabled( Level.FINEST ) ) {

    		for (Iterator iter = fields.values().iterator(); iter.hasNext();) {

    			Field f = (Field)iter.next();
    			// Dump the DB info
    			logger.log(Level.FINEST, session, f.toString() );

    		}
    	}
	}

	/**
	 * Wrapper method to Keep Field accessor private and handle case-insensitive column names.
	 * @param name column name
	 * @return field represented by column
	 */
	private Field getField( String name ){
		return (Field)fields.get(name.toLowerCase());
	}

    /**
     * Set a field to the specified value.
	 * @param sCol column name
	 * @param obj new value
	 * @return true if the column exists
     */
	public boolean setVal(String sCol, Object obj) {
		logger.log(Level.FINER,
				session,
				"(BusinessObject.setVal)");

    	boolean ret = false;
    	Field f = getField(sCol);
		if (f != null) {

			f.setValue(obj);
			objUpdated = true;
			ret = true;
		}

		return ret;
	}

	/* (non-Javadoc)
	 * @see com.ibm.epp.data.IObjectPersist#getVal(java.lang.String)
	 */
	public Object getVal(String sCol) {
		if( logger.isEnabled(Level.FINER) ){
			logger.log(Level.FINER,
					session,
					"(BusinessObject.getVal) - " + sCol);
		}
		Object retObj = null;
    	Field f = getField(sCol);
		if (f != null) {
			retObj = f.getValue();
		}
		return retObj;
	}

	/* (non-Javadoc)
	 * @see com.ibm.epp.data.IObjectPersist#getStringVal(java.lang.String)
	 */
	public String getStringVal(String sCol) {
		if( logger.isEnabled(Level.FINER) ){
			logger.log(Level.FINER,
					session,
					"(BusinessObject.getStringVal) - " + sCol);
		}
		Object obj = getVal(sCol);
		return obj == null ? "" : obj.toString();
	}

	/* (non-Javadoc)
	 * @see com.ibm.epp.data.IObjectPersist#getEPP_ID(java.lang.String)
	 */
	public EPP_ID getEPP_ID(String sCol) {
		if( logger.isEnabled(Level.FINER) ){
			logger.log(Level.FINER,
					session,
					"(BusinessObject.getEPP_ID) - " + sCol);
		}
		Object obj = getVal(sCol);
		try {
			return obj == null ? EPP_ID.INVALID : new EPP_ID(obj.toString());
		} catch (NumberFormatException e) {
			return EPP_ID.INVALID;
		}
	}

	/**
	 * get update statment based on single-table id column
	 * @return UPDATE statement, or null if no column was updated
	 */
	private String getUpdateStmt() {
		String updateStmt = new String( "UPDATE " + getTable() + " SET ");
       	boolean colAdded = false;
       	int paramIndex = 1;
		boolean bLog = logger.isEnabled(Level.FINEST);

        for (Iterator iter = fields.values().iterator(); iter.hasNext();) {

        	Field f = (Field)iter.next();

			if ( bLog ) {
				logger.log(Level.FINEST,
						session,
						"DBView.getUpdateStmt(): ColName='" + f.getName() + "'");
			}

			if ( f.isUpdated() && !idCol.equals(f.getName()) ) {
				if( colAdded ){
					updateStmt += ", ";
				}
				// add comma delimited list of list a=? updates
				updateStmt += (
					  "\"" + f.getName() + "\"=?"
					);
				colAdded = true;

				if ( bLog ) {
					logger.log(Level.FINEST,
							session,
							"DBView.getUpdateStmt(): added parameter " + paramIndex + " for " + f.getName() + "");
				}

				paramIndex++;
			}
		}

		if ( colAdded ) {
			updateStmt += (
				" WHERE " + getPKClause()
			);
		}
		else {
			updateStmt = null;
		}
		return updateStmt;
	}

	/**
	 * write (INSERT or UPDATE) this record
	 */
	public boolean save() {
		logger.log(Level.FINE,
				session,
				"(BusinessObject.save)");

		boolean ret = true;

		PreparedStatement prepStmt = null;
		if( objUpdated ){
			logger.log(Level.FINE,
					session,
					"(BusinessObject.save) - updated");

			Connection cn = new DBView().GetConnectionFromPool(session);
			try {
				SQLHelper sqlHelper = SQLHelper.getInstance();

				boolean bLog = true;
				if ( getNewRecordFlag() ) {
					logger.log(Level.FINE,
							session,
							"(BusinessObject.save) - New Record");

					if ( getIdCol().equalsIgnoreCase("ID")  && ! isMultiObjectsOnOnePage() ) {
						// Get PK for an INSERT
						// set the new key value into BOTH the form and the query
						// EVENT ID IS SPECIAL !!!!

						if( getTable().toUpperCase().indexOf("EVENT") != -1 ){
							// Event is unique
							setId(DBView.newEventID(session));
						}
						else {
							// else bus obj ID claims to be null;
							// this is not "allowed" for any other table
							if( getId() == EPP_ID.INVALID ){
								logger.log(Level.WARNING,
										session,
										"(BusinessObject.save) - Error - Unexpected Invalid ID");
							}
						}
						if( getId().isValidId() ){
							setVal("ID", getId().toString());
						}
					}

					StringBuffer updQry = new StringBuffer("INSERT INTO ");
					updQry.append(getTable());
					updQry.append("(");

					StringBuffer params = new StringBuffer();
					int paramCnt = 0;
					// BUILD LIST OF UPDATED COLUMNS, AND LIST OF QUESTION MARK PLACEHOLDERS
					for (Iterator iter = fields.values().iterator(); iter.hasNext();) {

						Field f = (Field)iter.next();
						if( f.isUpdated() ){
							// quote column name to avoid reserved word conflict
							updQry.append((paramCnt == 0 ? "" : ","));
							updQry.append(sqlHelper.escapeColumnName(f.getName()));
							params.append((paramCnt == 0 ? "?" : ",?"));
							paramCnt++;
						}
					}

					updQry.append(") VALUES (");
					updQry.append(params);
					updQry.append(")");
					if ( bLog ) {
						logger.log(Level.FINEST,
								session,
								"qry=[" + updQry + "]");
					}

					prepStmt = cn.prepareStatement(updQry.toString( ));

					int ii = 1;
			        for (Iterator iter = fields.values().iterator(); iter.hasNext();) {

			        	Field f = (Field)iter.next();
						if( f.isUpdated() ){
							if ( bLog ) {
								logger.log(Level.FINEST,
										session,
										"DBView.save(): setting parameter " + ii + " (" + f.getName() + ") to " + String.valueOf(f.getValue()));
							}
							if ( f.getValue() == null || f.getValue().toString().equals("") || "null".equals(f.getValue()) ) {
								prepStmt.setNull( ii, f.getType() );
							}
							else if( f.getType() == java.sql.Types.DATE  ){
								prepStmt.setDate( ii,(Date)f.getValue());
							}
							else if( f.getName().endsWith("_TIME") && f.getType() == java.sql.Types.CHAR ){
								prepStmt.setObject(ii, f.getValue().toString().replaceFirst("^T(\\d\\d:\\d\\d).*", "$1"));
							}
						    else {
								prepStmt.setObject(
									  ii
									, f.getValue()
									);
						    }
							ii++;
						}
			       	}

			        // issue insert commands
					prepStmt.executeUpdate();

				}
				else {
					logger.log(Level.FINE,
							session,
							"(BusinessObject.save) - Existing Record");

					String updateStmt = getUpdateStmt( );
					if ( bLog ) {
						logger.log(Level.FINEST,
								session,
								"DBView.save: updateStmt = " + updateStmt);
					}
					if ( updateStmt != null ) {

						prepStmt = cn.prepareStatement(updateStmt);

						int paramIndex = 1;

				        for (Iterator iter = fields.values().iterator(); iter.hasNext();) {
				        	Field f = (Field)iter.next();

							if ( f.isUpdated() && !idCol.equalsIgnoreCase(f.getName()) ) {

								if ( bLog ) {
									logger.log(Level.FINEST,
											session,
											"DBView.save(): setting parameter " + paramIndex + " (" + f.getName() + ") to " + String.valueOf(f.getValue()));
								}
								if ( f.getValue() == null || f.getValue().toString().equals("") || "null".equals(f.getValue()) ) {
									prepStmt.setNull( paramIndex, f.getType() );
								}
								else {

									if( f.getType() == java.sql.Types.DATE  ){
										prepStmt.setDate( paramIndex,(Date)f.getValue());
									}
									else if( f.getName().endsWith("_TIME") && f.getType() == java.sql.Types.CHAR ){
										prepStmt.setObject(paramIndex, f.getValue().toString().replaceFirst("^T(\\d\\d:\\d\\d).*", "$1"));
									}
									else {
										prepStmt.setObject(
											  paramIndex
											, f.getValue()
											);
									}
								}

								paramIndex++;
							}
						}

				        String keyVal[] = getIdString().split(",");
						for (int i = 0; i < keyVal.length; i++) {
							prepStmt.setObject(paramIndex,
									keyVal[i]
									);
							paramIndex++;
						}
						prepStmt.executeUpdate();
					}
				}
				newRecordFlag = false;
			}
			catch (SQLException ex) {
				DBView.LogSQLException(ex,
						session,
						Level.SEVERE);

				lastError = ex;

				// mark failure
				ret = false;
			}
			finally {
				try {
					if (prepStmt != null) {
						prepStmt.close();
					}
				}
				catch (SQLException ex) {}
				try {
					cn.close();
				}
				catch (SQLException ex) {}
			}
		}
		else {
			logger.log(Level.FINE,
					session,
					"(BusinessObject.save) - NOT updated");
		}
		return ret;
	}

    public boolean updateFromRequest(HttpServletRequest request) {
		logger.log(Level.FINE,
				request,
				"(BusinessObject.updateFromRequest)");

        boolean ret = true;
	    boolean idColUpdated = false;

        for (Iterator iter = fields.values().iterator(); iter.hasNext();) {
        	Field f = (Field)iter.next();
        	String requestAttributeName = f.getName();
        	if( isMultiObjectsOnOnePage() ){
        		requestAttributeName = getUnqualifiedTableName().replace('.', '_') + "_" + requestAttributeName;
        	}
        	Object reqVal = getRequestParameterValue( request, requestAttributeName);

	    	//Convert web check box "on" value to Y/N db value.
	    	if(f.getName().indexOf("_FLAG") > 0 ){
	    		if(reqVal == null ){
	    			reqVal = "N";
	    		}
	    		if(reqVal.equals("on")){
	    			reqVal = "Y";
	    		}
	    	}

	    	logger.log(Level.FINER,
					request,
					requestAttributeName + " = " + reqVal);

	    	if ( reqVal != null ){
	    		f.setValue(reqVal);
	    		objUpdated = true;
				if (idCol.equalsIgnoreCase(f.getName())) {
					setId(reqVal.toString());
				}
				else {
					idColUpdated |= idCol.toLowerCase().indexOf(f.getName().toLowerCase()) != -1;
				}
	    	}
		}

		if (idColUpdated) {
			String keyCol[] = getIdCol().split(",");
			if (keyCol.length > 1) {
				sId = "";
				for (int i = 0; i < keyCol.length; i++) {
					sId += String.valueOf(getVal(keyCol[i]));
					sId += (i == keyCol.length - 1 ? "" : ",");
				}

				if (getUnqualifiedTableName().trim().equalsIgnoreCase("CAL_PARTY_REL")) {
					String qry = "SELECT * FROM " + getTable() + " WHERE " + getPKClause();
					if( guard != null ){
						qry += (" " + guard);
					}

					DBView vw = new DBView( request );
					if (getIdString() != null && getIdString().length() > 0) {
						String keyVal[] = getIdString().split(",");
						vw.setParams(keyVal);
					}

					vw.setQuery(request, qry );

					ResultSet rs;
					try {
						rs = vw.getResultSet();
						setNewRecordFlag(! rs.next() );
			    	}
			    	catch (SQLException ex) {
				    	DBView.LogSQLException(ex,
				    			session,
				    			Level.SEVERE);
				    	lastError = ex;
			    	}
			    	finally {
			    		vw.close();
			    	}
				}
			}
		}
        return ret;
    }


	/**
	 * Removes the current BusinessObject from persistence data
	 * @return String blank=no errors other wise has text message from ex.getMessage()
	 */
	public String delete() {
		logger.log(Level.FINE,
				session,
				"(BusinessObject.delete)");

		String ret = "";
		PreparedStatement prepStmt = null;
		Connection cn = new DBView().GetConnectionFromPool(session);
		try {
			String query = "DELETE FROM " + getTable() + " WHERE " + getPKClause();
	    	logger.log(Level.FINER,
					session,
					"qry=[" + query + "]");

			prepStmt = cn.prepareStatement(query);
	        String keyVal[] = getIdString().split(",");
			int paramIndex = 1;
			for (int i = 0; i < keyVal.length; i++) {
				prepStmt.setObject(paramIndex,
						keyVal[i]
						);
				paramIndex++;
			}
			prepStmt.executeUpdate();
		}
		catch (SQLException ex) {
			DBView.LogSQLException(ex,
					session,
					Level.SEVERE);
			ret = ex.getMessage();
			lastError = ex;
		}
		finally {
			try {
				if (prepStmt != null) {
					prepStmt.close();
				}
			}
			catch (SQLException ex) {}
			try {
				cn.close();
			}
			catch (SQLException ex) {}
		}
		return ret;
	}

	public boolean isMultiObjectsOnOnePage() {
		return isMultiObjectsOnOnePage;
	}

	private Object getRequestParameterValue(HttpServletRequest request,String requestAttributeName){
		Object ret = null;
        if( requestAttributeName.endsWith("DATE") ){
		    String dateStr = request.getParameter(requestAttributeName);
        	if(dateStr != null ){
            	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            	try {
            		java.util.Date date = df.parse(dateStr);
					ret = new java.sql.Date(date.getTime());
				} catch (ParseException ex) {
		            logger.log(Level.WARNING,
		                    request,
		                    ex);
				}
        	}
        }
        else if( requestAttributeName.endsWith("TIME")  ){
    		String hour = request.getParameter(requestAttributeName + "_HOUR");
    		if(hour != null ){
    			hour = paddingString(hour,2,'0',true);
    			String minute = request.getParameter(requestAttributeName + "_MINUTE");
    			if(minute != null ){
    				minute = paddingString(minute,2,'0',true);
    				if( hour != null && hour.length() > 0 && minute != null && minute.length() > 0){
    					ret = hour + ":" + minute;
    				}
    			}
    			else {
    				ret = request.getParameter(requestAttributeName);
    			}
    		}
    		else {
    			ret = request.getParameter(requestAttributeName);
    		}
    	}
        else {
    		ret = request.getParameter(requestAttributeName);
        }
		return ret;
	}

    // length indicates the length after padding with char,
    // e.g. length = 3 of the string '3' with padding '0' would be '003'
    // flag equals true indicates the pading char before the string,
	// otherwise indicates the pading char after the string
	public synchronized String paddingString(String s, int n, char c, boolean paddingLeft) {
        StringBuffer str = new StringBuffer(s);
        int strLength = str.length();
        if (n > 0 && n > strLength) {
            for (int i = 0; i <= n; i++) {
	                if (paddingLeft) {
	                	if (i < n - strLength) {
	                		str.insert(0, c);
	                    }
	                } else {
	                	if (i > strLength) {
	                		str.append(c);
	                    }
	                }
            }
        }
        return str.toString();
    }

	public Exception getLastError() {
		return lastError;
	}

	public Iterator getColNames() {
		return colNames.listIterator();
	}

	public boolean isString( String colName ) {
		Field f = getField(colName);
		return ( f.type == java.sql.Types.CHAR
				|| f.type == java.sql.Types.CLOB
				|| f.type == java.sql.Types.VARCHAR
				);
	}

	public boolean isDate( String colName ) {
		Field f = getField(colName);
		return ( f.type == java.sql.Types.DATE );
	}

	public boolean isTimestamp( String colName ) {
		Field f = getField(colName);
		return ( f.type == java.sql.Types.TIMESTAMP );
	}

	public boolean isTime( String colName ) {
		Field f = getField(colName);
		return ( f.type == java.sql.Types.TIME );
	}

}
