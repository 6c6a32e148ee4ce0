/*
 * Builds a CustomQuery from a report definition written in XML, either stored in the UI_USR_PREFS
 * table or read from any stream, using a SAX parser. parse(String, request) fetches the stored
 * text and passes it to parse(InputStream), which registers this object as the handler.
 * startElement and endElement then fill the shared qry field as elements arrive. The bInLink and
 * bInDetails flags track whether a nested param or pk sits inside a link or details element. Calls
 * on one instance share these fields, so they must not overlap.
 */
package com.ibm.epp.frame;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CustomQueryParser extends DefaultHandler
{
  private static final String copyright = "Licensed materials - Property of Example Corp.  All Rights Reserved.";

  private static final Logger logger = Logger.getLogger(CustomQueryParser.class.getName());
  
  private CustomQuery qry;
  /**
   * Set on a start tag and cleared on the matching end tag, so they hold only while the parser is
   * between the two.
   */
  private boolean bInLink, bInDetails;  // to determine if this param is part of a link

  public CustomQuery parse(String reportKey, HttpServletRequest request) throws Exception 
  {
    // Cleared first so that a missing row or a failed read returns null instead of a query from an
    // earlier call.
    qry = null;
    DBView vw = null;
    // escape quotes so the key cannot break out of the SQL literal
    String safeKey = reportKey == null ? null : reportKey.replace("'", "''");
    // get the xml from the database
    String sql = "SELECT VALUE from " + SQLHelper.qualifyTableName(request, "UI_USR_PREFS") 
      + " WHERE TYPE = 'REPORT' AND LABEL='" + safeKey + "' ";
    try
    {
      vw = new DBView(sql, request);
      ResultSet rs = vw.getResultSet();

      // Only the first matching row is read; with no row, qry stays null and the error branch
      // below runs.
      if (rs.next())
      {
        // Trimmed because the SAX parser rejects whitespace before an XML declaration.
        ByteArrayInputStream input = new ByteArrayInputStream(rs.getString(1).trim().getBytes("UTF-8"));
        parse(input);
        if (qry != null)
        {
          logger.log(Level.FINEST, request, qry.toString());          
        }
      }
    }
    catch (SQLException e)
    {
      // The SQL error is logged and not rethrown, so the caller sees null and the errmsg
      // attribute. A SAXException from parsing still propagates, though finally still closes the
      // view.
      DBView.LogSQLException(e, null, Level.WARNING);
    }
    finally
    {
      if (vw != null)
      {
        vw.close();
      }
    }

    if (qry == null)
    {
      String errMsg = "Invalid Custom Query [" + sql + "]";
      logger.log(Level.WARNING, request, errMsg);
      request.setAttribute("errmsg", errMsg);
    }
    
    return qry;
  }
  
  public CustomQuery parse(InputStream input) throws Exception
  {
    qry = null;
    SAXParserFactory factory = SAXParserFactory.newInstance();
    // do not resolve external entities or DTDs
    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    SAXParser p = factory.newSAXParser();
    p.parse(input, this);
    return qry;
  }
  
  public void characters(char[] ch, int start, int length) throws SAXException
  {
    // do nothing
  }

  public void endElement(String uri, String localName, String qName) throws SAXException
  {
    // Closing customQuery or param needs no work; only link and details close tags clear their
    // flags.
    if ("customQuery".equals(qName))
    {
      return;
    }
    if ("param".equals(qName))
    {
      return;
    }
    if ("link".equals(qName))
    {
      bInLink = false;
      return;
    }
    if ("details".equals(qName))
    {
      bInDetails = false;
      return;
    }
  }

  public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
  {
    if ("customQuery".equals(qName))
    {
      bInLink = false;
      qry = new CustomQuery(attributes.getValue("menu"), attributes.getValue("title"), attributes.getValue("resource"), attributes.getValue("permission"), attributes.getValue("qry"));
      return;
    }
    if ("param".equals(qName))
    {
      // Inside a link, the param becomes an auto-numbered link parameter (filter_param_0,
      // filter_param_1, ...). Otherwise it becomes a filter parameter whose name is based on the
      // current size of the parameter list.
      if (bInLink)
      {
        qry.addLinkParam(attributes.getValue("value"));
      }
      else
      {
        qry.addParam(attributes.getValue("input"), attributes.getValue("type"), attributes.getValue("label"), attributes.getValue("category"), attributes.getValue("sql"), attributes.getValue("size"), attributes.getValue("maxlength"), attributes.getValue("value"));
      }
      
      return;
    }
    if ("link".equals(qName))
    {
      // Each attribute becomes a name=value pair in attribute order; the first one starts the
      // "./process?" URL.
      int size = attributes.getLength();
      for (int i = 0; i < size; i++)
      {
        qry.addLinkParam(attributes.getQName(i),attributes.getValue(i));
      }
      bInLink = true;
      return;
    }
    if ("details".equals(qName))
    {
      int size = attributes.getLength();
      for (int i = 0; i < size; i++)
      {
        qry.addDetailParam(attributes.getQName(i),attributes.getValue(i));
      }
      bInDetails = true;
      return;
    }
    // A pk outside a details element is ignored.
    if ("pk".equals(qName))
    {
      if (bInDetails)
      {
        qry.addDetailPK(attributes.getValue("column"), attributes.getValue("value"));
      }

      return;
    }
  }

  public static void main(String[] args)
  {
    try
    {
      InputStream is = new FileInputStream(args[0]);
      CustomQueryParser instance = new CustomQueryParser();
      CustomQuery custQry = instance.parse(is);

      System.out.println(custQry.getSql());
    
      // removeParam(1) below counts '?' markers in SQL that this call may already have shortened.
      custQry.removeParam(0);

      System.out.println(custQry.getSql());
    
      custQry.removeParam(1);
    
      System.out.println(custQry.getSql());
    }
    catch(Throwable t)
    {
      t.printStackTrace();
    }
  }
}
