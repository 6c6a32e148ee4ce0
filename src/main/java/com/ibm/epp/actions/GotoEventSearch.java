/*
 * Opens the event search page: ActionHelper prepares its initial where clause under the
 * EVENT_FILTER_PERIOD prefix, then the request is forwarded.
 */
package com.ibm.epp.actions;

import com.ibm.epp.frame.ControllerServlet;

import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GotoEventSearch extends IAction {

	private static final String copyright =
			"Licensed materials - Property of IBM  5655-FIN 5724-D96  " +
			"(C) Copyright IBM Corp. 2008,2011  All Rights Reserved. US Government Users Restricted Rights - " +
			"Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
	
    // ------------------------------------------------------------------------
	// Controller servlet action to go to the event search page
    // ------------------------------------------------------------------------
	
    private static String resource = "event";
	/**
	 * The goto entry requires view access on the event resource.
	 */
	private static ResourcePermission[] resperms = {
		new ResourcePermission("event_search.jsp-goto", resource, "view"),
	};
	protected ResourcePermission[] getResPerms() { return resperms; }
	private static String[] triggers;
	public String[] getTriggers() { return triggers; }

    public void run(ControllerServlet svlt, HttpServletRequest request, HttpServletResponse response)
		throws Exception
		{
    	logger.log(Level.FINER, request, "(ControllerServlet.goto_event_search)");
		// Unlike the other search pages, only the CREATED column is given, the second column
		// argument is null and no table alias is passed, so this call uses the five-argument
		// overload ending in the resource.
		ActionHelper.setWhereClauseWhenPageInit(svlt, request,"EVENT_FILTER_PERIOD","FILTERPERIODDEFAULT","CREATED",null, resource);
    	ActionHelper.forward(request, response);
    }
}
