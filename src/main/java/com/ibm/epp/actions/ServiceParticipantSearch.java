/*
 * Builds the service participant search filter from the form fields and forwards to
 * service_participant_search.jsp. Each add call maps a request field to an SP-prefixed participant
 * column with a value type and comparison, and updateRequest publishes the finished clause before
 * the target page is set.
 */
package com.ibm.epp.actions;

import com.ibm.epp.frame.ControllerServlet;
import com.ibm.epp.frame.WhereClause;

import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ServiceParticipantSearch extends IAction {
	private static final String copyright = "Licensed materials - Property of Example Corp  5655-FIN 5724-D96  (C) Copyright Example Corp. 2008,2011  All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	private static String resource = "service_participant";

	/**
	 * Search and refresh both require view rights on service_participant.
	 */
	private static ResourcePermission[] resperms = {
		new ResourcePermission("service_participant-search", resource, "view"),
		new ResourcePermission("service_participant-refresh", resource, "view")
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
	 * Process the action for Service Participant Search.
	 * 
	 */
	@Override
	public void run(ControllerServlet svlt, HttpServletRequest request, HttpServletResponse response) throws Exception {
		logger.log(Level.FINER, request, "(ControllerServlet.action_serviceParticipantSearch)");
	
		WhereClause whereClause = new WhereClause(svlt, request, resource, "AV", true);
		// ID and the service id are compared as exact DECIMAL values; name and channel
		// descriptions use LIKE, and rank, role and delete flag need an exact string match.
		whereClause.add("ID", 		"SP.ID", 				WhereClause.DECIMAL, WhereClause.EQUAL);
		whereClause.add("NAME", 	"SP.NAME", 				WhereClause.STRING, WhereClause.LIKE);
		whereClause.add("SERVICE", 	"SP.SERVICE_ID", 		WhereClause.DECIMAL, WhereClause.EQUAL);
		whereClause.add("RANK", 		"SP.RANK", 			WhereClause.STRING, WhereClause.EQUAL);
		whereClause.add("ROLE", 		"SP.ROLE", 			WhereClause.STRING, WhereClause.EQUAL);
		whereClause.add("CHANNEL_IN", 	"SP.CHANNEL_IN_DESC", 	WhereClause.STRING, WhereClause.LIKE);
		whereClause.add("CHANNEL_OUT", 	"SP.CHANNEL_OUT_DESC", 	WhereClause.STRING, WhereClause.LIKE);		
		whereClause.add("DELETE_FLAG", 	"SP.DELETE_FLAG", 		WhereClause.STRING, WhereClause.EQUAL);

		whereClause.updateRequest();
		// Set after updateRequest and before forward, naming service_participant_search.jsp as the
		// page for the results.
		request.setAttribute("TO_PAGE", "service_participant_search.jsp");
		ActionHelper.forward(request, response);
	}

}
