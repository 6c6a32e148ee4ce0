/*
 * Writes XML describing tree nodes to a JSP writer. queryToInfoList runs a caller-supplied query
 * and passes each row to getInfo. getInfo emits one obj element with type, sub and id attributes.
 * It adds fixed PartOf and Contains rel placeholders depending on the type, then one rel per
 * distinct relation type linking the object in OBJ_OBJ_REL. On a SQLException, each method logs it
 * and writes a dberror element in place of the remaining output. Each query's DBView is closed in
 * a finally block.
 */
package com.ibm.epp.frame;

import com.ibm.epp.data.EPP_ID;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspWriter;

/**
 * Static helper methods that write tree node information as XML
 */
public class TreeInfo
{

  private static final String copyright = "Licensed materials - Property of IBM  5655-FIN 5724-D96  (C) Copyright IBM Corp. 2005,2011  All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

  /**
   * The query must return the object id as a long in column 1, the type in column 2 and the
   * subtype in column 3. Each row triggers a further query inside getInfo.
   */
  public static void queryToInfoList(HttpServletRequest request, JspWriter out, String qry) throws IOException
  {
    DBView relsView = new DBView(qry,request);
    try
    {
      ResultSet rs = relsView.getResultSet();
      while (rs.next())
      {
        EPP_ID objId = new EPP_ID(rs.getLong(1));
        String type = rs.getString(2);
        String subType = rs.getString(3);
        getInfo(request, out, objId, type, subType);
      }
    }
    catch (SQLException e)
    {
      // Elements already written for earlier rows stay in the output, so the dberror element
      // follows them.
      DBView.LogSQLException_Req(e, request, Level.WARNING);
      out.write("<dberror>");
      out.write("SQLState: " + e.getSQLState());
      out.write("Message:  " + e.getMessage());
      out.write("Vendor:   " + e.getErrorCode());
      out.write("</dberror>");
    }
    finally
    {
      relsView.close();
    }
  }

  public static void getInfo(HttpServletRequest request, JspWriter out, EPP_ID id, String objType, String subType)
    throws IOException
  {
    // Lowercasing makes the transmission, transaction and txn_payment checks below
    // case-insensitive.
    objType = objType.trim().toLowerCase();
    subType = subType.trim().toLowerCase();
    out.write("<obj");
    out.write(" type=\"");   out.write(objType);   out.write("\"");
    out.write(" sub=\"");   out.write(subType);   out.write("\"");
    out.write(" id=\"");     out.write(id.toString());    out.write("\"");
    out.write(">");

    // Every object except a transmission gets a PartOf relation.
    if (!objType.equals("transmission"))
      out.write("<rel type=\"PartOf\"></rel>");

    // Every object except transactions and transaction payments gets a Contains relation.
    if (!objType.equals("transaction") && !objType.equals("txn_payment"))
      out.write("<rel type=\"Contains\"></rel>");

    String select =
      "SELECT DISTINCT TYPE FROM " + SQLHelper.qualifyTableName(request, "OBJ_OBJ_REL") + " WHERE ";
    // For id 42 this reads SELECT DISTINCT TYPE ... WHERE OBJ1_ID = 42 UNION SELECT DISTINCT TYPE
    // ... WHERE OBJ2_ID = 42. UNION also removes duplicates, so a type linking the object on both
    // sides is listed once.
    String qry = select + " OBJ1_ID = " + id + " UNION " + select + " OBJ2_ID = " + id;

    DBView relsView = new DBView(qry,request);
    try {
      ResultSet rs = relsView.getResultSet();
      while (rs.next())
      {
        String type = rs.getString(1);
        out.write("<rel type=\"");
        out.write(type);
        out.write("\"></rel>");
      }
    }
    catch (SQLException e)
    {
      DBView.LogSQLException_Req(e, request, Level.WARNING);
      out.write("<dberror>");
      out.write("SQLState: " + e.getSQLState());
      out.write("Message:  " + e.getMessage());
      out.write("Vendor:   " + e.getErrorCode());
      out.write("</dberror>");
    }
    finally
    {
      relsView.close();
    }
    // Written after the finally block, so the obj element is still closed when the relation query
    // fails with a SQLException.
    out.write("</obj>");
  }
}
