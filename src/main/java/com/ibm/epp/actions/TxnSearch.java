package com.ibm.epp.actions;

import com.ibm.epp.frame.ControllerServlet;
import com.ibm.epp.frame.WhereClause;

import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 
 * Transaction Search action.
 */
public class TxnSearch extends IAction {
	private static final String copyright = "Licensed materials - Property of Example Corp  5655-FIN 5724-D96  (C) Copyright Example Corp. 2008,2011  All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	/**
	 * The same transaction view permission covers the triggers of both the search page and the
	 * reconciliation details page.
	 */
	private static String resource = "transaction";

	/** Permissions that controls whether a user is able to perform this action */
	private static ResourcePermission[] resperms = {
		new ResourcePermission("txn_search.jsp-search", resource, "view"),
		new ResourcePermission("txn_search.jsp-refresh", resource, "view"),
		new ResourcePermission("txn_recon_details.jsp-search", resource, "view"),
		new ResourcePermission("txn_recon_details.jsp-refresh", resource, "view"),
	};
	
	@Override
	protected ResourcePermission[] getResPerms() {
		return resperms;
	}
	
	/** JSP elements that trigger this Action */
	private static String[] triggers;
	
	@Override
	public String[] getTriggers() { return triggers; }

	@Override
	public void run(ControllerServlet svlt, HttpServletRequest request, HttpServletResponse response) throws Exception {
		logger.log(Level.FINER, request, "(ControllerServlet.action_txnSearch)");
		
		// Clear out the previous where-clause
		request.getSession().setAttribute("TXN_RECON_TXN_WHERE_CLAUSE", null);

		// Columns are qualified with TXN to match this prefix. The date ranges below pass the same
		// "TXN".
		WhereClause whereClause = new WhereClause(svlt, request, resource, "TXN", false);
		
		// Save the search filter periods to the session
		String filter1Type = request.getParameter("Created");
		String filter2Type = request.getParameter("StatusDate");
		// The period types go under TRANSACTION_ session keys, which are kept apart from the
		// SECURITIES_ keys.
		request.getSession().setAttribute("TRANSACTION_FILTER_PERIOD_1", filter1Type);
		request.getSession().setAttribute("TRANSACTION_FILTER_PERIOD_2", filter2Type);
		
		// TxnID is the only field added as EPPID. The other text fields use STRING.
		whereClause.add("TxnID", 		"TXN.ID", 			WhereClause.EPPID, WhereClause.EQUAL); 
		whereClause.add("AltID", 		"TXN.ALT_ID", 		WhereClause.STRING, WhereClause.LIKE);
		whereClause.add("CID", 			"TXN.CID", 			WhereClause.STRING, WhereClause.LIKE);
		whereClause.add("UID", 			"TXN.UID", 			WhereClause.STRING, WhereClause.LIKE);

		whereClause.add("SUBTYPE", 		"TXN.SUBTYPE", 		WhereClause.STRING, WhereClause.EQUAL); 
		whereClause.add("O_STATUS", 	"TXN.STATUS", 		WhereClause.STRING, WhereClause.EQUAL);
		whereClause.add("MASTER_FLAG", 	"TXN.MASTER_FLAG", 	WhereClause.STRING, WhereClause.EQUAL);

		// Get the start and end of both date ranges from the entry fields on the search screen
		String createdStart = ActionHelper.getDateTimeEntry(request, "Created_1", "TRANSACTION_FILTER_PERIOD_1_START");
		// Session key names follow TRANSACTION_FILTER_PERIOD_n_START/_END, matching the period
		// keys stored above.
		String createdEnd = ActionHelper.getDateTimeEntry(request, "Created_2", "TRANSACTION_FILTER_PERIOD_1_END");
		String statusStart = ActionHelper.getDateTimeEntry(request, "StatusDate_1", "TRANSACTION_FILTER_PERIOD_2_START");
		String statusEnd = ActionHelper.getDateTimeEntry(request, "StatusDate_2", "TRANSACTION_FILTER_PERIOD_2_END");
		
		// The filter type is null when its request parameter is absent.
		whereClause.addDateRange(filter1Type, "CREATED", createdStart, createdEnd, "TXN");
		whereClause.addDateRange(filter2Type, "STATUS_DATE", statusStart, statusEnd, "TXN");
		
		// Update the request with the where clause and forward
		whereClause.updateRequest();
		// The where clause must be in the request before forwarding.
		ActionHelper.forward(request, response);
	}
}
