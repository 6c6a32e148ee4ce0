/*
 * Handles the classification search: it maps the scheme, code, sequence, description and delete
 * flag fields into a WhereClause and forwards to the shared search_results.jsp with its own TITLE,
 * RESOURCE and ACTION attributes.
 */
package com.ibm.epp.actions;

import com.ibm.epp.frame.ControllerServlet;
import com.ibm.epp.frame.WhereClause;

import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ClassificationSearch extends IAction {
	private static final String copyright = "Licensed materials - Property of Example Vendor  " + "5655-FIN 5724-D96 "
			+ " (C) Copyright Example Vendor 2008,2011 " + " All Rights Reserved. "
			+ "US Government Users Restricted Rights - Use, duplication or disclosure"
			+ " restricted by GSA ADP Schedule Contract with Example Vendor.";

	private static String resource = "classification";
	private static ResourcePermission[] resperms = {
		new ResourcePermission("classification-search", resource, "view"),
		new ResourcePermission("classification-refresh", resource, "view") };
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
		logger.log(Level.FINER, request, "(ControllerServlet.action_classSearch)");

		WhereClause whereClause = new WhereClause(svlt, request, resource, "AV", true);

		// request parameter, db column, value type code, comparison code
		whereClause.add("S_SCHEME", "SCHEME", WhereClause.STRING, WhereClause.EQUAL);
		whereClause.add("S_CODE", "CODE", WhereClause.STRING, WhereClause.LIKE);
		whereClause.add("S_SEQUENCE", "SEQUENCE", WhereClause.DECIMAL, WhereClause.EQUAL);
		whereClause.add("S_DESCRIPTION", "DESCRIPTION", WhereClause.STRING, WhereClause.LIKE);
		whereClause.add("DELETE_FLAG", "DELETE_FLAG", WhereClause.STRING, WhereClause.EQUAL);

		whereClause.updateRequest();
		// All four attributes go in before forward so the result page finds them; RESOURCE matches
		// the classification resource named in resperms.
		request.setAttribute("TO_PAGE", "search_results.jsp");
		request.setAttribute("TITLE", "Title.ClassSearch");
		request.setAttribute("RESOURCE", "classification");
		request.setAttribute("ACTION", "view");
		ActionHelper.forward(request, response);
	}
}
