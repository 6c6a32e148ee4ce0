package com.ibm.epp.frame;

import com.ibm.ws.rsadapter.jdbc.WSJdbcConnection;
import com.ibm.ws.rsadapter.jdbc.WSJdbcUtil;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
* DB independent interface
*/
public class SQLHelper
{

  private static final String  copyright       = "Licensed materials - Property of IBM  5655-FIN 5724-D96  (C) Copyright IBM Corp. 2005,2011  All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";


  private static final Logger logger                      = Logger.getLogger(SQLHelper.class.getName());

  private static final int    DB2                         = 0;
  private static final int    ORACLE                      = 1;
  private static final String dbNames[]                   = { "DB2", "Oracle" };
  private static final String KEYWORDS_DB2                = ";;";
  private static final String KEYWORDS_ORA                = ";UID;";
  private static final char   nines[]                     = new char[] { '9', '9', '9', '9', '9', '9', '9', '9', '9', '9', '9', '9', '9', '9', '9', '9', '9', '9', '9', '9',
      '9', '9', '9', '9', '9', '9', '9', '9', '9', '9', '9' };

  private static SQLHelper     instance                      = new SQLHelper();

  private final static SimpleDateFormat sdf                       = new SimpleDateFormat("yyyyMMddHHmmssSSS");

  private       int            dbCode                        = DB2;


  private SQLHelper()
  { 
    Connection conn = null;
    try
    {
      conn = new DBView().GetConnectionFromPool();
      DatabaseMetaData dma = conn.getMetaData();
      if (dma.getDriverName().indexOf("Oracle") != -1)
        dbCode = ORACLE;
      
    }
    catch (SQLException e)
    {
      DBView.LogSQLException(e, null, Level.WARNING);
    }
    catch (DBView.NoDBConnection e)
    {
      logger.log(Level.SEVERE, e);
    }
    finally
    {
      if (conn != null)
      {
        try
        {
          conn.close();
        }
        catch (SQLException e)
        {
          // dont care
        }
      }
    }
    logger.log(Level.FINER, "SQLHelper: Database Type = " + dbNames[dbCode]);
  }

  public String getDateTimeSQL(String dateTime)
  {
    String retval = "";
    switch (dbCode)
    {
      case DB2:
        if ("CURRENT_DATE".equals(dateTime))
          retval = "TIMESTAMP(CURRENT_DATE, TIME '00:00:00')";
        else
          retval = "TIMESTAMP('" + dateTime + "')";
        break;
      case ORACLE:
        if ("CURRENT_DATE".equals(dateTime))
          retval = "TRUNC(sysdate)";
        else
          retval = "TO_DATE('" + dateTime + "','yyyymmddhh24miss')";
        break;
    }
    return retval;
  }
  public String getTimestampLiteralFromDate(String date)
  {
    String retval = "'" + date + " 00:00:00'";
    switch (dbCode)
    {
      case DB2:
        break;
      case ORACLE:
        retval = "TIMESTAMP " + retval;
        break;
    }
    return retval;
  }
  /**
   * Returns the where clause needed to test a timestamp against a date, 
   * such as "createdOn =  '2007-01-01'"
   * @param columnName - string
   * @param dateOnly - string in form yyyy-MM-dd
   * @return     
   * @throws ParseException 
   */
  public String getDateOnlyWhereClause(String columnName,String dateOnly) throws ParseException
  {
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    Date date = sdf.parse(dateOnly);
    Calendar cal = Calendar.getInstance();
    cal.setTime(date);
    cal.add(Calendar.DATE, 1);
    String createdEnd = sdf.format(cal.getTime());      
    return " " + columnName + " >= " + getTimestampLiteralFromDate(dateOnly)
            + " AND " + columnName + " < " 
            + getTimestampLiteralFromDate(createdEnd);
  }
  /**
  * Create SQL needed to extract dates from timestamps in db
  * @param dateTime
  * @param format Used for the to_char function
  * @return SQL needed to pull date information from DB timestamps
  */
  public String getDateSQL(String dateTime,String format)
  {
    String retval = "";
    switch (dbCode)
    {
      case DB2:
        retval = "DATE(" + dateTime + ")";
        break;
      case ORACLE:
        retval = "TO_CHAR(" + dateTime + ",'" + format + "')";
        break;
    }
    return retval;
  }
  /**
  * Create SQL needed to extract dates from timestamps in db
  * @param dateTime 
  * @return SQL needed to pull date information from DB timestamps
  */
  public String getDateSQL(String dateTime)
  {
    return getDateSQL(dateTime,"yyyymmdd");
  }

  /**
  * Create SQL needed to provide criteria block covering the last period seconds
  * @param period number of seconds
  * @return SQL for the timestamp at the start of the period
  */
  public String getLastMinutesClause(String period)
  {

    String retval = "";
    switch (dbCode)
    {
      case DB2:
        retval = "CURRENT_TIMESTAMP - " + period + " SECOND ";
        break;
      case ORACLE:
        retval = "(sysdate - numtodsinterval(" + period + ", 'SECOND'))";
        break;
    }
    return retval;
  }

  /** Create SQL needed to transform floating point values into
    * numerically correct values.
    * @param column
    * @param precision
    * @param scale
    * @return SQL needed to create formatted decimal
    */
  public String getDecimalFormatSQL(String column, int precision, int scale)
  {
    String retval = "";
    switch (dbCode)
    {
      case DB2:
        retval = "DECIMAL(" + column + ", " + precision + ", " + scale + ")";
        break;

      case ORACLE:
        String sPrecision = String.copyValueOf(nines, 0, precision);
        String sScale = String.copyValueOf(nines, 0, scale);
        String format = sPrecision + "." + sScale;
        retval = "TO_CHAR(" + column + ",'" + format + "')";
        break;
    }
    return retval;

  }

  /** Escape column names that are keywords in the db of choice
    * @param columnName
    * @return escaped column name if necessary
    */
  public String escapeColumnName(String columnName)
  {
    String keywords = "";
    switch (dbCode)
    {
      case DB2:
        keywords = KEYWORDS_DB2;
        break;
      case ORACLE:
        keywords = KEYWORDS_ORA;
        break;
      
    }
    if (keywords.indexOf(";" + columnName + ";") != -1) columnName = "\"" + columnName + "\"";
    return columnName;
  }

  /** Create SQL needed to extract hours from timestamps
    * @param column
    * @return SQL to pull hour from timestamps
    */
  public String getHourSQL(String column)
  {
    String retval = "";
    switch (dbCode)
    {
      case DB2:
        retval = "HOUR(" + column + ")";
        break;

      case ORACLE:
        retval = "TO_NUMBER(TO_CHAR(" + column + ", 'HH24'))";
        break;

    }
    return retval;
  }

  /** Create SQL needed to limit queries to one row
    * @return SQL to restrict query to one row
    */
  public String getOneRow()
  {
    String retval = "";
    switch (dbCode)
    {
      case DB2:
        retval = " FETCH FIRST 1 ROWS ONLY";
        break;

      case ORACLE:
        retval = " WHERE rownum = 1";
        break;

    }
    return retval;
  }

  /**
   * Substitute $DBSchema with the correct schema for table names.
   * If the sql contains the $DBSchema and the Web App has not set the table schema
   * the sql may not work correctly.
   * @param request
   * @param sql
   * @return
   */
  public static String applyTableSchema(HttpServletRequest request, String sql)
  {
    return applyTableSchema(request.getSession(), sql);
  }
  public static String applyTableSchema(HttpSession session, String sql)
  {
    String schema = (String) session.getAttribute("DB_SCHEMA_T");
    return sql.replaceAll("\\$DBSchema", schema);
  }
  /**
   * Fully Qualify a table name with the current databases schema for procedures
   * @param request
   * @param tableName
   * @return Fully Qualified value
   */
  public static String qualifyProcedureName(HttpServletRequest request, String tableName)
  {
    return qualifyProcedureName(request.getSession(), tableName);
  }
  public static String qualifyProcedureName(HttpSession session, String tableName)
  {
    String schema = (String) session.getAttribute("DB_SCHEMA_SP");
    return qualifyTableName(schema, tableName);
  }

  /**
  * Fully Qualify a table name with the current databases schema
  * @param request
  * @param tableName
  * @return Fully Qualified value
  */
  public static String qualifyTableName(HttpServletRequest request, String tableName)
  {
    return qualifyTableName(request.getSession(), tableName);
  }
  public static String qualifyTableName(HttpSession session, String tableName)
  {
    String tName = tableName.trim();
    String schema;
    int spacePos = tName.indexOf(' ');
    if (spacePos != -1) tName = tName.substring(0,spacePos); // drop the alias after the table name
    schema = (String) session.getAttribute("DB_SCHEMA_T");
    if (tName.endsWith("_V")) schema = (String) session.getAttribute("DB_SCHEMA_V");
    return qualifyTableName(schema, tableName);
  }

  /**
  * Fully Qualify a table name with the given schema
  * @param schema
  * @param tableName
  * @return Fully Qualified value
  */
  public static String qualifyTableName(String schema, String tableName)
  {
    if (tableName.indexOf('.') != -1) {
         new Exception("************ " + tableName + " is qualified ************").printStackTrace();
         return tableName;
    }
    if (schema != null && schema.length() > 0) return (schema + "." + tableName);
    else return tableName;
  }
  /**
   * Appends WHERE_CLAUSE from request to SQL string buffer correctly adding and/ands
   * 
   * @param request
   * @param sbSQL
   * @return Complete SQL Statement
   */
  public static String appendWhereClause(HttpServletRequest request, StringBuffer sbSQL)
  {
    String whereClause = JspHelper.getStringAttribute(request, "WHERE_CLAUSE");
    logger.log(Level.FINEST, request, "whereClause = " + whereClause);
    int idxWhere = whereClause != null ? whereClause.indexOf("WHERE") : -1;
    if (idxWhere != -1) 
    { 
      if (sbSQL.indexOf("WHERE") != -1) 
      {
        sbSQL.append(" AND ");
        sbSQL.append(whereClause.substring(idxWhere+"WHERE".length()));
      }
      else 
        sbSQL.append(whereClause);
    }
    return sbSQL.toString();
  }
  /**
   * Get the non-wrapped Connection object
   * Used for typecasting
   *
   * @param conn Connection
   * @return Connection
   */
  public Connection getNativeConnection(Connection conn)
  {
    Connection retval = null;
    switch (dbCode)
    {
      case DB2:
      retval = conn;
      break;
      case ORACLE:
      retval = (Connection) WSJdbcUtil.getNativeConnection((WSJdbcConnection) conn);
      break;
    }
    return retval;
  }

  /**
  * Breathing room to add support for odd db data types;
  * sets the string parameter only for DB2
  */
  public void setPreparedStatementString(int index, String s, PreparedStatement pStmt)
    throws SQLException
  {
    switch (dbCode)
    {
      case DB2:
      pStmt.setString(index,s);
      break;
      case ORACLE:
      break;
    }
  }
  
  
  public static SQLHelper getInstance()
  { 
    return instance;
  }

}
