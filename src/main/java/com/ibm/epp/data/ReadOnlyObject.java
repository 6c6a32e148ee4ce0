package com.ibm.epp.data;

import com.ibm.epp.frame.DBView;
import com.ibm.epp.frame.Logger;
import com.ibm.epp.frame.SQLHelper;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;

/**
 * General read only object.
 * 
 */
public class ReadOnlyObject {
    private static final String copyright = "Licensed materials - Property of Example Corp  " +
        "5655-FIN 5724-D96  (C) Copyright Example Corp. 2006,2011  All Rights Reserved. " +
        "US Government Users Restricted Rights - Use, duplication or disclosure " +
        "restricted by GSA ADP Schedule Contract with Example Corp.";
    private static final Logger logger = Logger.getLogger(ReadOnlyObject.class.getName());
    private EPP_ID id;
    private String sId;
    private String idCol;
    private String table;
    private TableMetaData metadata = null;
    private Object[] colVal;
    private boolean newRecordFlag = true;
    private boolean integerIDFlag = true;
    private boolean isMultiObjectsOnOnePage = false;
    private HttpServletRequest request;
    private String selectColumns;
    private String guard;

    public EPP_ID getId() {
        return id;
    }

    /**
     * Returns the string representation of the id. This
     * method is being used in query to get values into
     * object attributes. For integer ID, no need to add
     * extra single quotes. But for non-integer, add
     * single quotes.
     */
    public String getIdString() {
        return (getIntegerIDFlag()) ? String.valueOf(id)
                : "'" + (sId == null ? null : sId.replace("'", "''")) + "'";
    }

    public void setId(EPP_ID nId) {
        id = nId;
    }

    public void setId(String sIdVal) {
        sId = sIdVal;
        if (getIntegerIDFlag())
            setId(new EPP_ID(sIdVal));
    }

    public String getIdCol() {
        return idCol;
    }

    public void setIdCol(String sIdCol) {
        idCol = sIdCol;
    }

    public String getTable() {
        return table;
    }

    public void setTable(String sTable) {
        table = SQLHelper.qualifyTableName(request, sTable);
    }

    /**
     * The flag indicates if the record represented by id 
     * exists in the table.
     */
    public boolean getNewRecordFlag() {
        return newRecordFlag;
    }

    public void setNewRecordFlag(boolean bNewRecord) {
        newRecordFlag = bNewRecord;
    }

    /**
     * The flag indicates if the ID used in the parameter is an integer or not.
     * This is needed because value construction for String and numeric data
     * types are different. 
     */
    public boolean getIntegerIDFlag() {
        return integerIDFlag;
    }

    public void setIntegerIDFlag(boolean bIntegerIDFlag) {
        integerIDFlag = bIntegerIDFlag;
    }

    /**
     * Normal constructor. Integer ID flag is being set by default.
     * 
     * @param sTable
     *            The table where the key value resides.
     * @param nId
     *            The key value.
     */
    public ReadOnlyObject(HttpServletRequest request, String sTable, EPP_ID nId) {
        this(request, sTable, nId, false);
    }

    /**
     * Same as above except that we can specify a guard string for the
     * 'SQL WHERE' clause. The guard string must start with AND and the name of the column.
     * For example <code>AND org_id=99</code>.
     * 
     * @param request
     * @param sTable
     * @param nId
     * @param guard
     */
    public ReadOnlyObject(HttpServletRequest request, String sTable, EPP_ID nId, String guard) {
        logger.log(Level.FINE, request, "(ReadOnlyObject.ReadOnlyObject)");

        this.request = request;
        setIdCol("ID");
        setId(nId);
        setTable(sTable);

        this.guard = guard;

        initialize();
    }

    /**
     * Same normal constructor, except the multi-objects-on-one-page flag
     * can be set
     * @param sTable
     * @param nId
     * @param isMultiObjectsOnOnePage
     */
    public ReadOnlyObject(HttpServletRequest request, String sTable, EPP_ID nId,
            boolean isMultiObjectsOnOnePage) {
        logger.log(Level.FINE, request, "(ReadOnlyObject.ReadOnlyObject)");

        this.request = request;
        setIdCol("ID");
        setId(nId);
        setTable(sTable);

        this.isMultiObjectsOnOnePage = isMultiObjectsOnOnePage;
        initialize();
    }

    /**
     * Same normal constructor (except that key column is specified).
     */
    public ReadOnlyObject(HttpServletRequest request, String sTable, String sIdCol, EPP_ID nId) {
        logger.log(Level.FINE, request, "(ReadOnlyObject.ReadOnlyObject)");

        this.request = request;
        setIdCol(sIdCol);
        setId(nId);
        setTable(sTable);

        initialize();
    }

    /**
     * Initialize the set of table column metadata,
     * preparing both query and value holder for the table
     * attributes.
     */
    
    
   private void initialize(){
        logger.log(Level.FINE, request, "(ReadOnlyObject.initialize)");

        DBView vw = null;

        try {
            selectColumns = (String) request.getSession().getAttribute(
                    "RO_OBJ_SEL_" + getTable());

            if (selectColumns == null) 
            {
                vw = new DBView("SELECT * FROM " + getTable() + " WHERE " + getIdCol() + "=" + 0,
                        request);
                try 
                {
                    ResultSet rs = vw.getResultSet();

                    ResultSetMetaData rsmd = rs.getMetaData();

                    int numCols = rsmd.getColumnCount();

                    StringBuffer select = new StringBuffer("SELECT ");

                    metadata = new TableMetaData();

                    for (int i = 0; i < numCols; i++) {
                        String colName = rsmd.getColumnName(i + 1).toUpperCase();
                        int type = rsmd.getColumnType(i + 1);

                        if ((type == Types.BLOB) || (type == Types.CLOB)) {
                            metadata.addColumnInfo(colName + "_LENGTH", Types.INTEGER, i);
                            select.append("LENGTH(");
                            select.append("\"" + colName + "\"");
                            select.append(") ");
                            select.append(colName);
                            select.append("_LENGTH");
                        } else {
                            metadata.addColumnInfo(colName, type, i);
                            select.append("\"" + colName + "\"");
                        }
                        if (i + 1 < numCols)
                            select.append(',');
                    }
                    select.append(" FROM " + getTable() + " WHERE ");

                    selectColumns = select.toString();

                    request.getSession().setAttribute("RO_OBJ_SEL_" + getTable(), selectColumns);
                    request.getSession().setAttribute("RO_OBJ_META_" + getTable(), metadata);
                } finally {
                    vw.close();
                    vw = null;
                }
            }

            if (metadata == null) {
                metadata = (TableMetaData) request.getSession().getAttribute(
                        "RO_OBJ_META_" + getTable());
            }

            colVal = new Object[metadata.size()];

            String qry = selectColumns + getIdCol() + "=" + getIdString();
            if (guard != null) {
                qry += " " + guard;
            }

            vw = new DBView(qry, request);
            ResultSet rs = vw.getResultSet();

            if (rs.next()) {
                setNewRecordFlag(false);

                for (Iterator iter = metadata.getTypeInfo(); iter.hasNext();) {
                    TableMetaData.ITypeAndIndex typeIndex = (TableMetaData.ITypeAndIndex) iter
                            .next();
                    if (Types.TIMESTAMP == typeIndex.getType()) {
                        colVal[typeIndex.getIndex()] = rs.getTimestamp(typeIndex.getIndex() + 1);
                    } else {
                        colVal[typeIndex.getIndex()] = rs.getObject(typeIndex.getIndex() + 1);
                    }
                }
            }
           
        } catch (SQLException ex) {
            DBView.LogSQLException(ex, request.getSession(), Level.WARNING);	
        } finally {
            if (vw != null)
                vw.close();
        }
    }

    /**
     * Logs the column metadata information of the read only object. Log message sent only if
     * logging level for FINEST is set.
     */
    public void log() {
        if (logger.isEnabled(Level.FINEST)) {
            logger.log(Level.FINEST, request, "(ReadOnlyObject.log)");
            logger.log(Level.FINEST, request, metadata.toString());
        }
    }

    /**
     * Get attribute value
     * @param sCol Column name
     * @return Object
     */
    public Object getVal(String sCol) {

        logger.log(Level.FINER, request, "(ReadOnlyObject.getVal)");

        Object retObj = null;

        TableMetaData.ITypeAndIndex typeIndex = metadata.getColumnInfo(sCol);
        if (typeIndex != null) {
            retObj = colVal[typeIndex.getIndex()];
        }

        return retObj;

    }

    /**
     * Get string attribute value
     * @param sCol Column name
     * @return String
     */
    public String getStringVal(String sCol) {

        logger.log(Level.FINER, request, "(ReadOnlyObject.getStringVal)");

        Object obj = getVal(sCol);

        return (obj == null) ? "" : obj.toString();
    }

    /**
     * Get integer attribute value
     * @param sCol Column name
     * @return int
     */
    public int getInt(String sCol) {

        logger.log(Level.FINER, request, "(ReadOnlyObject.getInt)");

        Object obj = getVal(sCol);
        return Integer.valueOf(obj.toString()).intValue();
    }

    /**
     * Get integer attribute value
     * @param sCol Column name
     * @param nullVal Value to return if attribute is null 
     * @return int
     */
    public int getInt(String sCol, int nullVal) {

        logger.log(Level.FINER, request, "(ReadOnlyObject.getInt)");

        Object obj = getVal(sCol);

        if (obj == null) {
            return nullVal;
        } else
            return Integer.valueOf(obj.toString()).intValue();
    }

    /**
     * Get EPP_ID attribute value
     * @param sCol Column name
     * @return EPP_ID
     */
    public EPP_ID getEPP_ID(String sCol) {

        logger.log(Level.FINER, request, "(ReadOnlyObject.getEPP_ID)");

        Object obj = getVal(sCol);
        try {
            return (obj == null) ? EPP_ID.INVALID : new EPP_ID(obj.toString());
        } catch (NumberFormatException e) {
            return EPP_ID.INVALID;
        }
    }
    
    /**
     * Determines if the object will be used to manage more than one object on one page
     * @return boolean
     */
    public boolean isMultiObjectsOnOnePage() {
        return isMultiObjectsOnOnePage;
    }

    /**
     * Extract data from request based on request attribute type.
     * @param request HttpServletRequest
     * @param requestAttributeName String
     * @return Object
     */
    private Object getRequestParameterValue(HttpServletRequest request, String requestAttributeName) {
        logger.log(Level.FINER, request, "(ReadOnlyObject.getRequestParameterValue)");
        Object ret = null;

        if (requestAttributeName.endsWith("DATE")) {
            String year = request.getParameter(requestAttributeName + "_YEAR");
            String month = request.getParameter(requestAttributeName + "_MONTH");
            String day = request.getParameter(requestAttributeName + "_DAY");

            if (year != null && year.length() > 0 && month != null && month.length() > 0
                    && year != null && year.length() > 0) {
                String dateStr = year + "-" + month + "-" + day;
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    Date date = df.parse(dateStr);
                    ret = new java.sql.Date(date.getTime());
                } catch (ParseException ex) {
                    logger.log(Level.WARNING, request, ex);
                }
            }
        } else if (requestAttributeName.endsWith("TIME")) {
            //HH:MM
            String hour = request.getParameter(requestAttributeName + "_HOUR");
            if (hour != null) {
                hour = paddingString(hour, 2, '0', true);
                String minute = request.getParameter(requestAttributeName + "_MINUTE");
                if (minute != null) {
                    minute = paddingString(minute, 2, '0', true);
                    if ((hour != null && hour.length() > 0) &&
                            (minute != null && minute.length() > 0)) {
                        ret = hour + ":" + minute;
                    }
                } else {
                    ret = request.getParameter(requestAttributeName);
                }
            } else {
                ret = request.getParameter(requestAttributeName);
            }
        } else {
            ret = request.getParameter(requestAttributeName);
        }

        return ret;
    }

    /**
     * Pads the input string with n instance of input character. The padding is done on the left
     * if left is true, otherwise padding is done to the right side of the string.
     * @param s input string to be padded
     * @param n integer to represent the length of the string
     * @param c character to append to fill in the missing n-string length
     * @param paddingLeft boolean
     * @return String
     */
    public synchronized String paddingString(String s, int n, char c, boolean paddingLeft) {
        StringBuffer str = new StringBuffer(s);
        int strLength = str.length();
        if (n > 0 && n > strLength) {
            for (int i = 0; i <= n; i++) {
                if (paddingLeft) {
                    if (i < (n - strLength))
                        str.insert(0, c);
                } else {
                    if (i > strLength)
                        str.append(c);
                }
            }
        }
        return str.toString();
    }

    /**
     * Get the set of column names.
     */
    public Iterator getColNames() {
        return metadata.getColNames();
    }

    /**
     * Check if the type of the field is string given the field name 
     */
    public boolean isString(String colName) {
        TableMetaData.ITypeAndIndex f = metadata.getColumnInfo(colName);
        return f.getType() == java.sql.Types.CHAR || f.getType() == java.sql.Types.CLOB
                || f.getType() == java.sql.Types.VARCHAR;
    }

    /**
     * Check if the type of the field is date given the field name 
     */
    public boolean isDate(String colName) {
        TableMetaData.ITypeAndIndex f = metadata.getColumnInfo(colName);
        return f.getType() == java.sql.Types.DATE;
    }

    /**
     * Check if the type of the field is time stamp given the field name 
     */
    public boolean isTimestamp(String colName) {
        TableMetaData.ITypeAndIndex f = metadata.getColumnInfo(colName);
        return f.getType() == java.sql.Types.TIMESTAMP;
    }

    /**
     * Check if the type of the field is time given the field name 
     */
    public boolean isTime(String colName) {
        TableMetaData.ITypeAndIndex f = metadata.getColumnInfo(colName);
        return f.getType() == java.sql.Types.TIME;
    }

}
