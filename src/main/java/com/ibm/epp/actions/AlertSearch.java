/*
 * Handles the alert search form. It turns the submitted fields into a WhereClause over the table
 * aliased O, keeps the chosen status-date period and its bounds in the session, then forwards to
 * all_alerts.jsp. The session keys follow the pattern that the single-range
 * ActionHelper.setWhereClauseWhenPageInit reads, so a later initial entry can rebuild the same
 * filter.
 */
package com.ibm.epp.actions;

import com.ibm.epp.frame.ControllerServlet;
import com.ibm.epp.frame.WhereClause;

import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AlertSearch extends IAction {
	private static final String copyright = "Licensed materials - Property of Example Vendor  " + "5655-FIN 5724-D96 "
			+ " (C) Copyright Example Vendor 2008,2011 " + " All Rights Reserved. "
			+ "US Government Users Restricted Rights - Use, duplication or disclosure"
			+ " restricted by GSA ADP Schedule Contract with Example Vendor.";

	private static String[] triggers;

	private static String resource = "all_alerts";
	/**
	 * The search and refresh entries both name the all_alerts resource with the view permission.
	 */
	private static ResourcePermission[] resperms = { new ResourcePermission("all_alerts.jsp-search", resource, "view"),
			new ResourcePermission("all_alerts.jsp-refresh", resource, "view") };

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
		logger.log(Level.FINER, request, "(ControllerServlet.action_alertSearch)");
		// access to the app_id on the table "O"
		WhereClause whereClause = new WhereClause(svlt, request, resource, "O", false);
		String filter1Type = request.getParameter("StatusDate");
		// keep the chosen filter period in the session
		request.getSession().setAttribute("ALL_ALERT_FILTER_PERIOD", filter1Type);
		// request parameter, db column, value type code, comparison code
		whereClause.add("ObjID", "O.ID", WhereClause.DECIMAL, WhereClause.EQUAL);
		whereClause.add("type__", "O.TYPE", WhereClause.STRING, WhereClause.EQUAL);
		// Each of these subtype fields maps onto the same O.SUBTYPE column, so whichever subtype
		// control the form fills adds an equality test on that one column.
		whereClause.add("SUBTYPE_TRANSMISSION", "O.SUBTYPE", WhereClause.STRING, WhereClause.EQUAL);
		whereClause.add("SUBTYPE_FRAGMENT", "O.SUBTYPE", WhereClause.STRING, WhereClause.EQUAL);
		whereClause.add("SUBTYPE_BATCH", "O.SUBTYPE", WhereClause.STRING, WhereClause.EQUAL);
		whereClause.add("SUBTYPE_TRANSACTION", "O.SUBTYPE", WhereClause.STRING, WhereClause.EQUAL);
		whereClause.add("SUBTYPE_TXN_PAYMENT", "O.SUBTYPE", WhereClause.STRING, WhereClause.EQUAL);
		whereClause.add("SUBTYPE_TXN_SECURITIES", "O.SUBTYPE", WhereClause.STRING, WhereClause.EQUAL);
		whereClause.add("SUBTYPE_SERVICE_PARTICIPANT", "O.SUBTYPE", WhereClause.STRING, WhereClause.EQUAL);
		whereClause.add("status", "O.STATUS", WhereClause.STRING, WhereClause.EQUAL);
		// Each bound joins the date and time parameters of its prefix, e.g. StatusDate_1D followed
		// by StatusDate_1T. The result is also saved in the session under the _START or _END key.
		String statusStart = ActionHelper.getDateTimeEntry(request, "StatusDate_1", "ALL_ALERT_FILTER_PERIOD_START");
		String statusEnd = ActionHelper.getDateTimeEntry(request, "StatusDate_2", "ALL_ALERT_FILTER_PERIOD_END");
		whereClause.addDateRange(filter1Type, "STATUS_DATE", statusStart, statusEnd, "O");
		whereClause.updateRequest();
		// TO_PAGE has to be set before the call, because the one-argument forward only dispatches
		// when it finds this attribute.
		request.setAttribute("TO_PAGE", "all_alerts.jsp");
		ActionHelper.forward(request, response);
	}
}
