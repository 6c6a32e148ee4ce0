/*
 * Turns the securities search form into a filter: each WhereClause.add call maps one request field
 * to a column, a value type and a comparison, and a trade date plus two configurable date ranges
 * are added after. The period type chosen for each range, and the start and end entries read
 * through ActionHelper, use session keys prefixed SECURITIES_FILTER_PERIOD. Once every condition
 * is added, updateRequest puts the result on the request and the call forwards.
 */
package com.ibm.epp.actions;

import com.ibm.epp.frame.ControllerServlet;
import com.ibm.epp.frame.WhereClause;

import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SecuritiesSearch extends IAction {
	private static final String copyright = "Licensed materials - Property of Example Corp  5655-FIN 5724-D96  (C) Copyright Example Corp. 2008,2011  All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	/**
	 * Used both as the resource of each permission below and as the resource WhereClause is built
	 * for.
	 */
	private static String resource = "txn_securities";

	/**
	 * The search and refresh elements of securities_search.jsp both need view rights on this
	 * resource.
	 */
	private static ResourcePermission[] resperms = {
		new ResourcePermission("securities_search.jsp-search", resource, "view"),
		new ResourcePermission("securities_search.jsp-refresh", resource, "view"),
	};

	@Override
	protected ResourcePermission[] getResPerms() {
		return resperms;
	}
	
	/** JSP elements that trigger this Action */
	private static String[] triggers;

	@Override
	public String[] getTriggers() { return triggers; }

	/**
	 * Process the action for Securities Search.
	 * 
	 */
	@Override
	public void run(ControllerServlet svlt, HttpServletRequest request, HttpServletResponse response) throws Exception {
		logger.log(Level.FINER, request, "(ControllerServlet.action_securitiesSearch)");
		
		// Column names below carry no table prefix, and both addDateRange calls pass null as their
		// last argument, in line with the empty string given here.
		WhereClause whereClause = new WhereClause(svlt, request, resource, "", false);
		
		// Save the search filter period to session
		String filter1Type = request.getParameter("Created");
		String filter2Type = request.getParameter("StatusDate");
		// The raw parameter is stored even when it is absent, so a missing field sets the session
		// value to null.
		request.getSession().setAttribute("SECURITIES_FILTER_PERIOD_1", filter1Type);
		request.getSession().setAttribute("SECURITIES_FILTER_PERIOD_2", filter2Type);
		
		// TxnID is the only field typed EPPID; free-text identifiers compare with LIKE, while code
		// fields such as SUBTYPE, STATUS and CURRENCY use EQUAL.
		whereClause.add("TxnID", "ID", WhereClause.EPPID, WhereClause.EQUAL); 
		whereClause.add("AltID", "ALT_ID", WhereClause.STRING, WhereClause.LIKE);
		whereClause.add("CID", "CID", WhereClause.STRING, WhereClause.LIKE);
		whereClause.add("UID", "UID", WhereClause.STRING, WhereClause.LIKE);
		whereClause.add("SUBTYPE", "SUBTYPE", WhereClause.STRING, WhereClause.EQUAL); 
		whereClause.add("O_STATUS", "STATUS", WhereClause.STRING, WhereClause.EQUAL);
		whereClause.add("MASTER_FLAG", "MASTER_FLAG", WhereClause.STRING, WhereClause.EQUAL);		
		whereClause.add("CURRENCY", "CURRENCY", WhereClause.STRING, WhereClause.EQUAL); 
		whereClause.add("SrcAcnt", "ACCOUNT", WhereClause.STRING, WhereClause.LIKE); 
		whereClause.add("Cust", "CUSTOMER", WhereClause.STRING, WhereClause.LIKE);		
		whereClause.add("FinInst", "FINANCIAL_INSTRUMENT", WhereClause.STRING, WhereClause.LIKE); 
		whereClause.add("FundManager", "FUND_MANAGER", WhereClause.STRING, WhereClause.LIKE); 
		whereClause.add("AcctHolder", "ACCOUNT_HOLDER", WhereClause.STRING, WhereClause.LIKE);

		// Two entries on one column bound it from both sides: STARTRANGE 100 and ENDRANGE 500 pair
		// GREATER_EQUAL 100 with LESS_EQUAL 500 on AMOUNT, and the _Q pair does the same for
		// QUANTITY.
		whereClause.add("STARTRANGE", "AMOUNT", WhereClause.DECIMAL, WhereClause.GREATER_EQUAL);
		whereClause.add("ENDRANGE", "AMOUNT", WhereClause.DECIMAL, WhereClause.LESS_EQUAL);
		whereClause.add("STARTRANGE_Q", "QUANTITY", WhereClause.DECIMAL, WhereClause.GREATER_EQUAL);
		whereClause.add("ENDRANGE_Q", "QUANTITY", WhereClause.DECIMAL, WhereClause.LESS_EQUAL);
		whereClause.addDate("TD", "TRADE_DATE");

		// Get the start and end of both date ranges from the entry fields on the search screen
		String createdStart = ActionHelper.getDateTimeEntry(request, "Created_1", "SECURITIES_FILTER_PERIOD_1_START");
		// Each call pairs a request field with a session key, one for each end of each range.
		String createdEnd = ActionHelper.getDateTimeEntry(request, "Created_2", "SECURITIES_FILTER_PERIOD_1_END");
		String statusStart = ActionHelper.getDateTimeEntry(request, "StatusDate_1", "SECURITIES_FILTER_PERIOD_2_START");
		String statusEnd = ActionHelper.getDateTimeEntry(request, "StatusDate_2", "SECURITIES_FILTER_PERIOD_2_END");
		
		// Each range goes to its column together with the period type read at the top, CREATED for
		// the first and STATUS_DATE for the second.
		whereClause.addDateRange(filter1Type, "CREATED", createdStart, createdEnd, null);
		whereClause.addDateRange(filter2Type, "STATUS_DATE", statusStart, statusEnd, null);
		
		// Update the request with the where clause and forward
		whereClause.updateRequest();
		ActionHelper.forward(request, response);
	}

	
}
