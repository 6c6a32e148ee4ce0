/*
 * Builds the service search filter from the ID, NAME and DELETE_FLAG fields and forwards with the
 * attributes the shared search_results.jsp page is given: a title message key, the resource name
 * and the view action.
 */
package com.ibm.epp.actions;

import com.ibm.epp.frame.ControllerServlet;
import com.ibm.epp.frame.WhereClause;

import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ServiceSearch extends IAction {
	private static final String copyright = "Licensed materials - Property of Example Corp  5655-FIN 5724-D96  (C) Copyright Example Corp. 2008,2011  All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	private static String resource = "service";

	private static ResourcePermission[] resperms = {
		new ResourcePermission("service-search", resource, "view"),
		new ResourcePermission("service-refresh", resource, "view")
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
	 * Process the action for Service Search.
	 * 
	 */
	@Override
	public void run(ControllerServlet svlt, HttpServletRequest request, HttpServletResponse response) throws Exception {
		logger.log(Level.FINER, request, "(ControllerServlet.action_serviceSearch)");
	
		// Columns here carry no prefix, unlike the SP-qualified columns of the participant search
		// that passes the same AV alias.
		WhereClause whereClause = new WhereClause(svlt, request, resource, "AV", true);
		// ID is an exact DECIMAL match and NAME a LIKE comparison.
		whereClause.add("ID", 			"ID", 			WhereClause.DECIMAL, WhereClause.EQUAL);
		whereClause.add("NAME", 		"NAME", 		WhereClause.STRING, WhereClause.LIKE);
		whereClause.add("DELETE_FLAG", 	"DELETE_FLAG", 	WhereClause.STRING, WhereClause.EQUAL);

		whereClause.updateRequest();
		// The value search sets the same four attributes for the same page, with its own title key
		// and resource.
		request.setAttribute("TO_PAGE", "search_results.jsp");
			request.setAttribute("TITLE", "Title.ServiceSearch");
			request.setAttribute("RESOURCE", "service");
			request.setAttribute("ACTION", "view");
		ActionHelper.forward(request, response);
	}

}
