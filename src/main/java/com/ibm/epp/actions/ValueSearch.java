/*
 * Builds the value list search filter from the category, key, value and delete flag fields,
 * publishes it with updateRequest, and forwards with the page, title key, resource and action that
 * the shared search_results.jsp is given.
 */
package com.ibm.epp.actions;

import com.ibm.epp.frame.ControllerServlet;
import com.ibm.epp.frame.WhereClause;

import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Value List Search action.
 */
public class ValueSearch extends IAction {
	private static final String copyright = "Licensed materials - Property of Example Corp  5655-FIN 5724-D96  (C) Copyright Example Corp. 2008,2011  All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	/**
	 * Serves as the permission resource, the WhereClause resource and the RESOURCE attribute set
	 * for the results page.
	 */
	private static String resource = "value";

	/** Permissions that controls whether a user is able to perform this action */
	private static ResourcePermission[] resperms = {
		new ResourcePermission("value-search", resource, "view"),
		new ResourcePermission("value-refresh", resource, "view")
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
	 * Process the action for Value Search.
	 * 
	 */
	@Override
	public void run(ControllerServlet svlt, HttpServletRequest request, HttpServletResponse response) throws Exception {
		logger.log(Level.FINER, request, "(ControllerServlet.action_valueSearch)");
		
		WhereClause whereClause = new WhereClause(svlt, request, resource, "AV", true);
		// Category and delete flag need an exact match, while key and value use LIKE.
		whereClause.add("S_CATEGORY", "CATEGORY", WhereClause.STRING, WhereClause.EQUAL);
		whereClause.add("S_KEY", 	"KEY", 		WhereClause.STRING, WhereClause.LIKE);
		whereClause.add("S_VALUE", 	"VALUE", 	WhereClause.STRING, WhereClause.LIKE);
		whereClause.add("DELETE_FLAG", 	"DELETE_FLAG", 	WhereClause.STRING, WhereClause.EQUAL);
		
		whereClause.updateRequest();
		// These attributes are set after updateRequest, with view as the action and
		// Title.ValueSearch as the title message key.
		request.setAttribute("TO_PAGE", "search_results.jsp");
		request.setAttribute("TITLE", "Title.ValueSearch");
		request.setAttribute("RESOURCE", resource);
		request.setAttribute("ACTION", "view");
		ActionHelper.forward(request, response);
	}
}
