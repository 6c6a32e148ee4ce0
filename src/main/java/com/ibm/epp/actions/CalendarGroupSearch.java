/*
 * Handles the calendar group search: it maps the ID, name, description and delete flag fields into
 * a WhereClause and forwards to calendar_group_search.jsp.
 */
package com.ibm.epp.actions;

import com.ibm.epp.frame.ControllerServlet;
import com.ibm.epp.frame.WhereClause;

import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CalendarGroupSearch extends IAction {
	private static final String copyright = "Licensed materials - Property of Example Vendor  " + "5655-FIN 5724-D96 "
			+ " (C) Copyright Example Vendor 2008,2011 " + " All Rights Reserved. "
			+ "US Government Users Restricted Rights - Use, duplication or disclosure"
			+ " restricted by GSA ADP Schedule Contract with Example Vendor.";

	private static String resource = "calendar_group";
	private static ResourcePermission[] resperms = {
		new ResourcePermission("calendar_group-search", resource, "view"),
		new ResourcePermission("calendar_group-refresh", resource, "view") };

	private static String[] triggers;

	@Override
	protected ResourcePermission[] getResPerms() {
		return resperms;
	}

	@Override
	public String[] getTriggers() {
		return triggers;
	}

	@Override
	public void run(ControllerServlet svlt, HttpServletRequest request, HttpServletResponse response) throws Exception {
		logger.log(Level.FINER, request, "(ControllerServlet.action_calendarSearch)");
		// Unlike the alert and batch searches, the alias here is AV and the last argument is true,
		// while the filter columns below use the CG prefix.
		WhereClause whereClause = new WhereClause(svlt, request, resource, "AV", true);

		// request parameter, db column, value type code, comparison code
		whereClause.add("ID", "CG.ID", WhereClause.DECIMAL, WhereClause.EQUAL);
		// Name and description use LIKE, while the ID and delete flag need an exact match.
		whereClause.add("NAME", "CG.NAME", WhereClause.STRING, WhereClause.LIKE);
		whereClause.add("DESCRIPTION", "CG.DESCRIPTION", WhereClause.STRING, WhereClause.LIKE);
		// DELETE_FLAG is given without the CG prefix.
		whereClause.add("DELETE_FLAG", "DELETE_FLAG", WhereClause.STRING, WhereClause.EQUAL);

		whereClause.updateRequest();
		// Set before forward, which reads TO_PAGE to pick the page.
		request.setAttribute("TO_PAGE", "calendar_group_search.jsp");
		ActionHelper.forward(request, response);
	}
}
