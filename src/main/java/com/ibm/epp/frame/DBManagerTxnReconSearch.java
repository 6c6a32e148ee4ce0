package com.ibm.epp.frame;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Locale;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;

/** 
 * DBManagerTxnReconSearch is a class used to handle the transaction recon. search result.<br>  
 *  We need to sum up the total of some numeric fields, so we have to override getColumsValue(...) method here.<br> 
 *  We also track if the service participant has been maintained to link with the channels or not,<br>
 *  If yes, display the discrepancy type as discrepancy, and if no, display that as "transactions in and tranactions out match".
 */
public class DBManagerTxnReconSearch extends DBManager
{
  private static final String copyright = "Licensed materials - Property of Example Corp.  All Rights Reserved.";
  // set up logger
  private static final Logger logger = Logger.getLogger(DBManagerTxnReconSearch.class.getName());
  
  /**
   * These totals accumulate across every row this instance formats; they are never reset.
   */
  private int txn_in_num = 0;
  private int txn_out_num = 0;
  private BigDecimal txn_in_amt = new BigDecimal(0);
  private BigDecimal txn_out_amt = new BigDecimal(0);
   
  public DBManagerTxnReconSearch(HttpServletRequest request)
  {
    super(request);
  }   
   
   protected int getNumberRowsPerList()
   {
      return 10000;
   }
   
  protected void doPreBuildListXML(HttpServletRequest request)
  {
    // Zeros are stored first so an empty result does not show totals left from an earlier search.
    request.getSession().setAttribute("TXN_RECON_TOTAL_IN_NUM", "0"); 
    request.getSession().setAttribute("TXN_RECON_TOTAL_OUT_NUM", "0");
    request.getSession().setAttribute("TXN_RECON_TOTAL_IN_AMT", "0.00");
    request.getSession().setAttribute("TXN_RECON_TOTAL_OUT_AMT", "0.00");
    request.getSession().setAttribute("TXN_RECON_TOTAL_DISCREP_AMT", "0.00");
    request.getSession().setAttribute("TXN_RECON_TOTAL_DISCREP_NUM", "0");
  }  
   
  /**
   * Get the column values in Hashtable for the acutal table view to use.
   * With special handling of the transaction recon report, we accumulate<br>
   * tran_in_num, tran_out_num, tran_in_amt, tran_out_amt so that we can get the total values.<br>
   * @param colsValue the column value after add column value.
   * @param numCols the number of columns used to display.
   * @param rs the connection ResultSet.
   * @param rsmd the connection ResultSetMetaData.
   * @param colName column name
   * @param request Servlet request
   * @exception SQLException
   */
  protected void getColumsValue(Hashtable colsValue, int numCols, ResultSet rs, ResultSetMetaData rsmd, String[] colName, HttpServletRequest request) throws SQLException 
  {
    logger.log(Level.FINE, request, "(DBManagerTxnReconSearch.getColumsValue)"); 
    
    Locale locale = (Locale) request.getSession().getAttribute("LOCALE");
    
    // format the field value using the general formatter
    for (int i = 0; i < numCols; i++)
    {
      // The formatted value is for display; the raw string below is used for the sums.
      String fieldValue = formatFieldValue(rs, rsmd, i + 1, request.getSession(), locale);
      colsValue.put(colName[i], fieldValue == null ? "" : fieldValue);

      String value = rs.getString(i+1);
      
      try
      {
        if ("IN_COUNT".equalsIgnoreCase(rsmd.getColumnName(i+1)))
        {
          // SQL NULL and the text "null" both count as zero. A value that fails to parse is logged
          // and skipped, and the remaining columns are still processed.
          txn_in_num += (value != null && !value.equals("null")) ? Integer.parseInt(value) : 0;        
        }
        else if ("OUT_COUNT".equalsIgnoreCase(rsmd.getColumnName(i+1)))
        {
          txn_out_num += (value != null && !value.equals("null")) ? Integer.parseInt(value) : 0;
        }
        else if ("IN_AMT".equalsIgnoreCase(rsmd.getColumnName(i+1)))
        {
          txn_in_amt = txn_in_amt.add((value != null && !value.equals("null")) ? new BigDecimal(value) : new BigDecimal(0));
        }
        else if ("OUT_AMT".equalsIgnoreCase(rsmd.getColumnName(i+1)))

        {
          txn_out_amt = txn_out_amt.add((value != null && !value.equals("null")) ? new BigDecimal(value) : new BigDecimal(0));
        }
      }
      catch(Exception ex)
      {
        logger.log(Level.SEVERE, request, "Exception when sum up for the transaction recon: ");
        logger.log(Level.SEVERE, request, ex);        
      }
    }
    
    // The session totals are rewritten after each row, so they hold running totals until the last
    // row. In 5/120.00 against out 3/100.00 gives a discrepancy of 2 and 20.00.
    request.getSession().setAttribute("TXN_RECON_TOTAL_IN_NUM", Format.tableInteger(txn_in_num)); 
    request.getSession().setAttribute("TXN_RECON_TOTAL_OUT_NUM", Format.tableInteger(txn_out_num));
    request.getSession().setAttribute("TXN_RECON_TOTAL_IN_AMT", Format.tableAmount(txn_in_amt, locale));
    request.getSession().setAttribute("TXN_RECON_TOTAL_OUT_AMT", Format.tableAmount(txn_out_amt, locale));
    request.getSession().setAttribute("TXN_RECON_TOTAL_DISCREP_AMT", Format.tableAmount(txn_in_amt.subtract(txn_out_amt), locale));
    request.getSession().setAttribute("TXN_RECON_TOTAL_DISCREP_NUM", Format.tableInteger(txn_in_num-txn_out_num));
    
    // The keys "discrep" and "svc_p_id" must appear in colName, or this check is skipped.
    String discrep = (String)colsValue.get("discrep");
    
    if ("txn_in_out_discrep".equals(discrep))
    {     
      String svcParticipantId = (String)colsValue.get("svc_p_id");      
      if (svcParticipantId ==null || svcParticipantId.length() ==0 || "null".equalsIgnoreCase(svcParticipantId))
      {
        // no service participant id, keep the discrepancy as it is
        return;
      }
      else
      { 
         // The id is inserted unquoted, so it must be numeric text.
         String query = "SELECT CHANNEL_IN_ID, CHANNEL_OUT_ID FROM " + SQLHelper.qualifyTableName(request, "SVC_PARTICIPANT") +" WHERE ID=" + svcParticipantId;          
         DBView channelDB = null;
         try
         {
           channelDB = new DBView(query, request);
           ResultSet channelRs = channelDB.getResultSet();
           if (channelRs.next())
           {
             String inChannel = channelRs.getString("CHANNEL_IN_ID");
             String outChannel = channelRs.getString("CHANNEL_OUT_ID");
             // If either channel is missing, the row is shown as matching. With no participant
             // row, the discrepancy is left unchanged.
             if (inChannel ==null || inChannel.length() ==0 || inChannel.equalsIgnoreCase("null") ||
               outChannel ==null || outChannel.length() ==0 || outChannel.equalsIgnoreCase("null"))
             {
               // one of the channels is not linked to the service participant
                colsValue.put("discrep", "txn_in_out_match");               
             }
           }
        }
        finally
        {
          // The view is closed even when an SQLException propagates to the caller.
          if (channelDB != null)
          {
             channelDB.close();
          }
        }
      }
    }
  }
}
