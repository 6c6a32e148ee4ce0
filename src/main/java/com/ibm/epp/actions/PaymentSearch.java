/*
 * Builds the filter for payment transaction searches and forwards the request. run first removes a
 * reconciliation where clause held in the session and stores the two chosen date-filter types
 * there. It then registers nineteen field filters, a value-date filter, and optional windows on
 * CREATED and STATUS_DATE. updateRequest follows all of them. Unlike the party search, it sets no
 * page, title, resource or action attributes before forwarding.
 */
package com.ibm.epp.actions;

import com.ibm.epp.frame.ControllerServlet;
import com.ibm.epp.frame.WhereClause;

import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *  Transaction search.
 */
public class PaymentSearch extends IAction {
    /** The copyright informaiton */
	private static final String copyright = "Licensed materials - Property of Example Corp.  (C) Copyright Example Corp.  All Rights Reserved.";

    private static String resource = "txn_payment";
    
    /**
     * Four "view" permissions on txn_payment: a search entry and a refresh entry for each of
     * payment_search.jsp and txn_recon_details.jsp.
     */
    private static ResourcePermission [] resperms = new ResourcePermission[]{
                                		new ResourcePermission("payment_search.jsp-search", resource, "view"),
                                		new ResourcePermission("payment_search.jsp-refresh", resource, "view"),
            							new ResourcePermission("txn_recon_details.jsp-search", resource, "view"),
            							new ResourcePermission("txn_recon_details.jsp-refresh", resource, "view")};
             
    private static String [] triggers = null;
    
    public PaymentSearch() {}
    
    @Override
    protected ResourcePermission [] getResPerms() {
        return resperms; 
    }
    
    @Override
    public String[] getTriggers() {
        return triggers; 
    }

	@Override
	public void run(ControllerServlet svlt, HttpServletRequest request, HttpServletResponse response)
	throws Exception {
		
        logger.log(Level.FINER, request, "(ControllerServlet.action_payment_search)");

        // clear the recon where clause held in the session
        request.getSession().setAttribute("TXN_RECON_TXN_WHERE_CLAUSE", null);

        // An empty qualifier and false are passed here, and the columns below carry no table
        // prefix.
        WhereClause whereClause = new WhereClause(svlt, request, resource, "", false);
        String filter1Type = request.getParameter("Created");
        String filter2Type = request.getParameter("StatusDate");
        // The filter types are kept in the session under the same prefixes as the window-bound
        // keys, TRANSACTION_FILTER_PERIOD_1 and _2, used further down.
        request.getSession().setAttribute("TRANSACTION_FILTER_PERIOD_1", filter1Type);
        request.getSession().setAttribute("TRANSACTION_FILTER_PERIOD_2", filter2Type);
        
		// TxnID is matched as an EPPID value rather than as DECIMAL or STRING.
		whereClause.add("TxnID",          "ID",          WhereClause.EPPID, WhereClause.EQUAL);
		whereClause.add("AltID",          "ALT_ID",      WhereClause.STRING, WhereClause.LIKE);
		whereClause.add("CID",            "CID",         WhereClause.STRING, WhereClause.LIKE);
		whereClause.add("UID",            "UID",         WhereClause.STRING, WhereClause.LIKE);		
		whereClause.add("T_TYPE",         "TYPE",        WhereClause.STRING, WhereClause.EQUAL);
		whereClause.add("SUBTYPE",        "SUBTYPE",     WhereClause.STRING, WhereClause.EQUAL);
		whereClause.add("O_STATUS",       "STATUS",      WhereClause.STRING, WhereClause.EQUAL);
		whereClause.add("PAYMENT_TYPE",   "PAYMENT_TYPE",     WhereClause.STRING, WhereClause.EQUAL);
		whereClause.add("PAYMENT_METHOD", "PMC",              WhereClause.STRING, WhereClause.EQUAL);
		whereClause.add("MASTER_FLAG",    "MASTER_FLAG",      WhereClause.STRING, WhereClause.EQUAL);
		whereClause.add("SETTLEMENT_SYSTEM", "SETTLEMENT_SYSTEM", WhereClause.STRING, WhereClause.EQUAL);
		whereClause.add("CURRENCY",       "CURRENCY",         WhereClause.STRING, WhereClause.EQUAL);
		whereClause.add("BANK_CODE",      "BANK_CODE",        WhereClause.STRING, WhereClause.LIKE);
		whereClause.add("SrcAcnt",        "ACCOUNT",     WhereClause.STRING, WhereClause.LIKE);
		whereClause.add("DEST_BANK_CODE", "DEST_BANK_CODE",   WhereClause.STRING, WhereClause.LIKE);
		whereClause.add("DestAcnt",       "DEST_ACCOUNT",     WhereClause.STRING, WhereClause.LIKE);
		// Two entries on the same AMOUNT column bound the amount from both sides. With STARTRANGE
		// 100 and ENDRANGE 500, the filters ask for AMOUNT greater than or equal to 100 and less
		// than or equal to 500.
		whereClause.add("STARTRANGE",     "AMOUNT",      WhereClause.DECIMAL, WhereClause.GREATER_EQUAL);
		whereClause.add("ENDRANGE",       "AMOUNT",      WhereClause.DECIMAL, WhereClause.LESS_EQUAL);
		whereClause.add("DC_FLAG",        "DEBIT_CREDIT_FLAG",     WhereClause.STRING, WhereClause.EQUAL);
		// addDate registers VD against VALUE_DATE as its own date filter, apart from the two
		// windowed ranges below.
		whereClause.addDate("VD",         "VALUE_DATE");
		
		// Windowing
		String windowingCreatedDateStart = ActionHelper.getDateTimeEntry(request, "Created_1", "TRANSACTION_FILTER_PERIOD_1_START");
		// The Created pair bounds the CREATED window and the StatusDate pair bounds the
		// STATUS_DATE window.
		String windowingCreatedDateEnd = ActionHelper.getDateTimeEntry(request, "Created_2", "TRANSACTION_FILTER_PERIOD_1_END");
		String windowingStatusDateStart = ActionHelper.getDateTimeEntry(request, "StatusDate_1", "TRANSACTION_FILTER_PERIOD_2_START");
		String windowingStatusDateEnd = ActionHelper.getDateTimeEntry(request, "StatusDate_2", "TRANSACTION_FILTER_PERIOD_2_END");
		
		// Conditionally add the CREATED to the where clause
		whereClause.addDateRange(filter1Type, "CREATED", windowingCreatedDateStart, windowingCreatedDateEnd, null);
		// Conditionally add the STATUS_DATE to the where clause
		whereClause.addDateRange(filter2Type, "STATUS_DATE", windowingStatusDateStart, windowingStatusDateEnd, null);
		
		// Called after every field filter and both date ranges are registered.
		whereClause.updateRequest();
		
		// --------------------------------
        // -- forward
		ActionHelper.forward(request, response);
		
	}
}
