/*
 * Handles the security search form: it maps the group, type, resource and permission fields onto
 * equality tests in a WhereClause, then forwards to auth_search.jsp.
 */
package com.ibm.epp.actions;

import com.ibm.epp.frame.ControllerServlet;
import com.ibm.epp.frame.WhereClause;

import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AuthorizationSearch extends IAction {
	private static final String copyright = "Licensed materials - Property of Example Vendor  " + "5655-FIN 5724-D96 "
	+ " (C) Copyright Example Vendor 2008,2011 " + " All Rights Reserved. "
	+ "US Government Users Restricted Rights - Use, duplication or disclosure"
	+ " restricted by GSA ADP Schedule Contract with Example Vendor.";

	private static String resource = "security";
	private static ResourcePermission[] resperms = {
		new ResourcePermission("security-search", resource, "view"),
		new ResourcePermission("security-refresh", resource, "view") 
	};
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
		logger.log(Level.FINER, request, "(ControllerServlet.action_securitySearch)");

		// An empty alias is passed here, and the column names below carry no table prefix.
		WhereClause whereClause = new WhereClause(svlt, request, resource, "", false);


		// request parameter, db column, value type code, comparison code
		whereClause.add("GROUP_NAME", "GROUP_NAME", WhereClause.STRING, WhereClause.EQUAL);
		// TYPE and RESOURCE are written as double-quoted SQL identifiers, so the database reads
		// them as column names rather than keywords; quoted names are matched case-sensitively.
		whereClause.add("TYPE", "\"TYPE\"", WhereClause.STRING, WhereClause.EQUAL);
		whereClause.add("RESOURCE", "\"RESOURCE\"", WhereClause.STRING, WhereClause.EQUAL);
		whereClause.add("PERMISSION", "PERMISSION", WhereClause.STRING, WhereClause.EQUAL);

		whereClause.updateRequest();
		// Set before forward, which dispatches only when TO_PAGE is present.
		request.setAttribute("TO_PAGE", "auth_search.jsp");
		ActionHelper.forward(request, response);
	}
}
