/*
 * Handles the batch search form. It builds a WhereClause over the table aliased O from the ID,
 * CID, UID, subtype, status and batch-date fields, plus two date ranges, one on CREATED and one on
 * STATUS_DATE, then forwards to batch_search.jsp. Each range's period type and bounds go into the
 * session under BATCH_FILTER_PERIOD_1 and _2 with _START and _END suffixes. These are the keys the
 * two-range ActionHelper.setWhereClauseWhenPageInit reads when given BATCH_FILTER_PERIOD.
 */
package com.ibm.epp.actions;

import com.ibm.epp.frame.ControllerServlet;
import com.ibm.epp.frame.WhereClause;

import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BatchSearch extends IAction {
	private static final String copyright = "Licensed materials - Property of Example Vendor  " + "5655-FIN 5724-D96 "
			+ " (C) Copyright Example Vendor 2008,2011 " + " All Rights Reserved. "
			+ "US Government Users Restricted Rights - Use, duplication or disclosure"
			+ " restricted by GSA ADP Schedule Contract with Example Vendor.";

	private static String resource = "batch";
	private static ResourcePermission[] resperms = { new ResourcePermission("batch_search.jsp-search", resource, "view"),
			new ResourcePermission("batch_search.jsp-refresh", resource, "view") };
	private static String[] triggers;

	@Override
	public String[] getTriggers() {
		return triggers;
	}

	@Override
	protected ResourcePermission[] getResPerms() {
		return resperms;
	}

	@Override
	public void run(ControllerServlet svlt, HttpServletRequest request, HttpServletResponse response) throws Exception {
		logger.log(Level.FINER, request, "(ControllerServlet.action_batchSearch)");
		// access to the app_id on the table "O"
		WhereClause whereClause = new WhereClause(svlt, request, resource, "O", false);
		String filter1Type = request.getParameter("Created");
		String filter2Type = request.getParameter("StatusDate");
		// keep the chosen filter periods in the session
		request.getSession().setAttribute("BATCH_FILTER_PERIOD_1", filter1Type);
		request.getSession().setAttribute("BATCH_FILTER_PERIOD_2", filter2Type);
		// request parameter, db column, value type code, comparison code
		whereClause.add("BatID", "O.ID", WhereClause.EPPID, WhereClause.EQUAL);
		// CID and UID are compared with LIKE, while the ID, subtype and status need an exact
		// match.
		whereClause.add("CID", "O.CID", WhereClause.STRING, WhereClause.LIKE);
		whereClause.add("UID", "O.UID", WhereClause.STRING, WhereClause.LIKE);
		whereClause.add("SUBTYPE", "O.SUBTYPE", WhereClause.STRING, WhereClause.EQUAL);
		whereClause.add("STATUS", "O.STATUS", WhereClause.STRING, WhereClause.EQUAL);
		// The batch date is a single date field mapped to B.BATCH_DATE, separate from the two
		// ranges below.
		whereClause.addDate("BD", "B.BATCH_DATE");
		// Each bound joins the D and T parameters of its prefix, e.g. Created_1D followed by
		// Created_1T gives the created start, and saves the result in the session.
		String createdStart = ActionHelper.getDateTimeEntry(request, "Created_1", "BATCH_FILTER_PERIOD_1_START");
		String createdEnd = ActionHelper.getDateTimeEntry(request, "Created_2", "BATCH_FILTER_PERIOD_1_END");
		String statusStart = ActionHelper.getDateTimeEntry(request, "StatusDate_1", "BATCH_FILTER_PERIOD_2_START");
		String statusEnd = ActionHelper.getDateTimeEntry(request, "StatusDate_2", "BATCH_FILTER_PERIOD_2_END");
		whereClause.addDateRange(filter1Type, "CREATED", createdStart, createdEnd, "O");
		whereClause.addDateRange(filter2Type, "STATUS_DATE", statusStart, statusEnd, "O");
		whereClause.updateRequest();
		request.setAttribute("TO_PAGE", "batch_search.jsp");
		ActionHelper.forward(request, response);
	}
}
