/*
 * Handles the channel search. It maps the ID, name, party, inbound, master flag, mapper, format,
 * queue name, location, transport and delete flag fields into a WhereClause. It then forwards to
 * the shared search_results.jsp with TITLE, RESOURCE and ACTION request attributes set for it.
 */
package com.ibm.epp.actions;

import com.ibm.epp.frame.ControllerServlet;
import com.ibm.epp.frame.WhereClause;

import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ChannelSearch extends IAction {
	private static final String copyright = "Licensed materials - Property of Example Vendor  " + "5655-FIN 5724-D96 "
			+ " (C) Copyright Example Vendor 2008,2011 " + " All Rights Reserved. "
			+ "US Government Users Restricted Rights - Use, duplication or disclosure"
			+ " restricted by GSA ADP Schedule Contract with Example Vendor.";

	private static String resource = "channel";
	private static ResourcePermission[] resperms = { new ResourcePermission("channel-search", resource, "view"),
			new ResourcePermission("channel-refresh", resource, "view") };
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
		logger.log(Level.FINER, request, "(ControllerServlet.action_chanSearch)");

		WhereClause whereClause = new WhereClause(svlt, request, resource, "AV", true);

		// request parameter, db column, value type code, comparison code
		whereClause.add("ChaID", "C.ID", WhereClause.DECIMAL, WhereClause.EQUAL);
		whereClause.add("NAME", "C.NAME", WhereClause.STRING, WhereClause.LIKE);
		whereClause.add("PARTY_ID", "C.PARTY_ID", WhereClause.DECIMAL, WhereClause.EQUAL);
		whereClause.add("INBOUND", "C.INBOUND", WhereClause.STRING, WhereClause.EQUAL);
		whereClause.add("MASTER_FLAG", "C.MASTER_FLAG", WhereClause.STRING, WhereClause.EQUAL);
		whereClause.add("MAPPER_ID", "C.MAPPER_ID", WhereClause.DECIMAL, WhereClause.EQUAL);
		whereClause.add("FORMAT_ID", "C.FORMAT_ID", WhereClause.DECIMAL, WhereClause.EQUAL);
		whereClause.add("Q_NAME", "C.Q_NAME", WhereClause.STRING, WhereClause.LIKE);
		whereClause.add("LOCATION", "C.LOCATION", WhereClause.STRING, WhereClause.LIKE);
		whereClause.add("TRANSPORT", "C.TRANSPORT", WhereClause.STRING, WhereClause.LIKE);
		whereClause.add("DELETE_FLAG", "DELETE_FLAG", WhereClause.STRING, WhereClause.EQUAL);

		whereClause.updateRequest();
		// These attributes must be set before forward, since forward picks the page from TO_PAGE
		// and runs JspHelper.update on a request that already holds all of them.
		request.setAttribute("TO_PAGE", "search_results.jsp");
		request.setAttribute("TITLE", "Title.ChannelSearch");
		// RESOURCE repeats the channel value also held in the resource field.
		request.setAttribute("RESOURCE", "channel");
		request.setAttribute("ACTION", "view");
		ActionHelper.forward(request, response);
	}
}
