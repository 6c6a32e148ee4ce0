/*
 * Builds a reconciliation query that compares, for each service participant, the count and total
 * amount of transactions on its incoming channel with those on its outgoing channel, and labels
 * each row as a match or a discrepancy. Filters for service, participant and creation date go into
 * an inner WHERE shared by both per-channel subselects, and the service filter also into the outer
 * WHERE. An invalid date yields an HTML error list in errmsg instead of a query; otherwise the SQL
 * text is stored as WHERE_CLAUSE, and the request is forwarded either way.
 */
package com.ibm.epp.actions;

import com.ibm.epp.frame.ControllerServlet;
import com.ibm.epp.frame.HTMLEscaper;
import com.ibm.epp.frame.Messages;
import com.ibm.epp.frame.SQLHelper;
import com.ibm.epp.frame.Utilities;

import java.util.Objects;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 
 * Transaction Reconciliation Search action.
 * 
 * Builds the reconciliation query for the Transaction Reconciliation screen from the user's selections
 * and stores it in the request as WHERE_CLAUSE.
 */
public class TxnReconcilSearchSearch extends IAction {
	private static final String copyright = "Licensed materials - Property of Example Corp  5655-FIN 5724-D96  (C) Copyright Example Corp. 2008,2011  All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	/** Permissions that controls whether a user is able to perform this action */
	private static ResourcePermission[] resperms = {
		new ResourcePermission("txn_recon_search.jsp-search", "transaction", "view"),
		new ResourcePermission("txn_recon_search.jsp-refresh", "transaction", "view"),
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
	 * Joins the participant table to either subselect, since the full outer join can leave IN_T or
	 * OUT_T empty for a participant.
	 */
	private static final String OUTER_WHERE = "(SVC_P.ID = IN_T.SVC_P_ID OR SVC_P.ID = OUT_T.SVC_P_ID) ";
	
	@Override
	public void run(ControllerServlet svlt, HttpServletRequest request, HttpServletResponse response) throws Exception {
		logger.log(Level.FINER, request, "(ControllerServlet.action_txnReconSearch)");

		// Clear out the previous where-clause
		request.getSession().setAttribute("TXN_RECON_TXN_WHERE_CLAUSE", null);
		
		String innerWhereClause = "";
		// The outer clause starts with the join condition, and later filters are appended to it
		// with AND.
		String outerWhereClause = OUTER_WHERE;
		String err = "";
		SQLHelper sqlHelper = SQLHelper.getInstance();

		// SERVICE (only numeric ids are put into the query)
		if( request.getParameter("SERVICE") != null && !request.getParameter("SERVICE").equals("")
				&& request.getParameter("SERVICE").matches("-?\\d+")) {
			// Only an optional minus sign and digits pass the match, and that text goes straight
			// into the SQL; SERVICE=12 adds SVC_P.SERVICE_ID=12 to the inner clause and AND
			// SVC_P.SERVICE_ID=12 to the outer one.
			innerWhereClause += ( (innerWhereClause != "") ? " AND " : "") +
				" SVC_P.SERVICE_ID=" + request.getParameter("SERVICE");
			outerWhereClause += " AND SVC_P.SERVICE_ID=" + request.getParameter("SERVICE") + " ";
		}
		
		String participantSelected = request.getParameter("SVC_PARTICIPANT");
		if( participantSelected != null && !participantSelected.equals("") && !participantSelected.equals("null")
				&& participantSelected.matches("-?\\d+")) {
			// The participant filter goes into the inner clause only; the string null is rejected
			// along with empty and non-numeric values.
			innerWhereClause += ( (innerWhereClause != "") ? " AND " : "") +
				" SVC_P.ID=" + request.getParameter("SVC_PARTICIPANT");
		}
	
		
		// CREATED
		String createdStart = Objects.toString(request.getParameter("C1_YEAR"), "").concat("-").concat(Objects.toString(request.getParameter("C1_MONTH"), ""))
			.concat("-").concat(Objects.toString(request.getParameter("C1_DAY"), ""));
		
		// Year, month and day are joined with hyphens, with no padding. Left blank or absent,
		// they give no date.
		if (!createdStart.equals("--")) {
			// Year 2011, month 3 and day 7 give 2011-3-7, which is checked here; a failing date
			// adds an escaped list item and blocks the query.
			if (!Utilities.IsValidDate(createdStart))
				err += "<li>" + ((Messages)request.getSession().getAttribute("MESSAGES")).getString("ControllerServlet.InvalidDate",
					HTMLEscaper.escape(createdStart)) + "</li>";
			else {	
				innerWhereClause += (innerWhereClause != "") ? " AND " : "";
				innerWhereClause += sqlHelper.getDateOnlyWhereClause("O.CREATED", createdStart);
 
				request.getSession().setAttribute("TXT_RECON_DATE", createdStart);
			}
		}
		
		// Generate whereclause only if there were no errors
		if( err.length() == 0 ) {
			
			// Groups per participant: COUNT(TXN.OBJ_ID) skips the null rows left by the outer
			// joins and COALESCE turns null amounts into 0, so a participant whose rows have no
			// transactions counts 0 and sums 0.
			String inSubSelect = "SELECT SVC_P.ID SVC_P_ID, COUNT(TXN.OBJ_ID) COUNT, SUM(COALESCE(TXN.AMOUNT, 0)) AMT " +
				"FROM (" + SQLHelper.qualifyTableName(request, "SVC_PARTICIPANT") + " SVC_P " +
					"LEFT OUTER JOIN " + SQLHelper.qualifyTableName(request, "TRANSMISSION_V") + " PT " +
						"ON SVC_P.CHANNEL_IN_ID = PT.CHANNEL_ID  " +
					"LEFT OUTER JOIN " + SQLHelper.qualifyTableName(request, "TRANSACTION_BASE") + " TXN " +
						"ON PT.ID = TXN.TRANSMISSION_ID " +
					"LEFT OUTER JOIN " + SQLHelper.qualifyTableName(request, "OBJ_BASE") + " O " +
						"ON O.ID = TXN.OBJ_ID " +
					"/* EPP_MB_CLAUSE */" +
				") " + (innerWhereClause.length() == 0 ? " " : "WHERE " + innerWhereClause) + " " +
				"GROUP BY SVC_P.SERVICE_ID, SVC_P.ID";

			// Same select, joined on the outgoing channel instead of the incoming one
			String outSubSelect = inSubSelect.replaceAll("CHANNEL_IN_ID", "CHANNEL_OUT_ID");

			// DISCREP is txn_in_out_match only when count and amount both agree; IN 5 and 100.00
			// against OUT 5 and 100.00 match, OUT 4 does not, and a side missing from the full
			// outer join compares as null and falls to the discrepancy label.
			String query = 
				"SELECT CASE WHEN (IN_T.AMT = OUT_T.AMT AND IN_T.COUNT =OUT_T.COUNT) THEN 'txn_in_out_match' ELSE 'txn_in_out_discrep' END DISCREP, " +
					"SVC_P.SERVICE_ID SVC_ID, SVC_P.ID SVC_P_ID, IN_T.COUNT IN_COUNT, IN_T.AMT IN_AMT, OUT_T.COUNT OUT_COUNT, OUT_T.AMT OUT_AMT " +
				"FROM " + SQLHelper.qualifyTableName(request, "SVC_PARTICIPANT") + " SVC_P, " +
					"(" + inSubSelect + ") " +
						"IN_T FULL OUTER JOIN " +
					"(" + outSubSelect + ") " +
						"OUT_T " +
					"ON IN_T.SVC_P_ID = OUT_T.SVC_P_ID " +
				(outerWhereClause.length() == 0 ? " " : "WHERE " + outerWhereClause);
			
			logger.log(Level.FINEST, request, query);
			request.setAttribute("WHERE_CLAUSE", query);
		}
		// errmsg is set on every path: an empty string, or the collected items wrapped in a ul
		// element.
		request.setAttribute("errmsg", err.equals("")?"":("<ul>" + err + "</ul>"));
		ActionHelper.forward(request, response);
	}
}
