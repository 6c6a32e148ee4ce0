/*
 * Opens the transmission search page by letting ActionHelper set the initial where clause under
 * the TRANSMISSION_FILTER_PERIOD prefix, then forwarding.
 */
package com.ibm.epp.actions;

import com.ibm.epp.frame.ControllerServlet;

import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GotoFileSearch extends IAction {

	private static final String copyright =
			"Licensed materials - Property of IBM  5655-FIN 5724-D96  " +
			"(C) Copyright IBM Corp. 2008,2011  All Rights Reserved. US Government Users Restricted Rights - " +
			"Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
	
    // ------------------------------------------------------------------------
	// Controller servlet action to go to the transmission search page
    // ------------------------------------------------------------------------
	
    private static String resource = "transmission";
	/**
	 * Uses the transmission resource, the same one FragSearch and GotoFragSearch check, so view
	 * access on it opens both the file and fragment search pages.
	 */
	private static ResourcePermission[] resperms = {
		new ResourcePermission("file_search.jsp-goto", resource, "view"),
	};
	protected ResourcePermission[] getResPerms() { return resperms; }
	private static String[] triggers;
	public String[] getTriggers() { return triggers; }

    public void run(ControllerServlet svlt, HttpServletRequest request, HttpServletResponse response)
		throws Exception
		{
    	logger.log(Level.FINER, request, "(ControllerServlet.goto_file_search)");
		// The argument list matches GotoBatchSearch and GotoFragSearch except for the prefix and
		// resource; keep the resource before the alias O, because this overload takes them in that
		// order.
		ActionHelper.setWhereClauseWhenPageInit(svlt, request,"TRANSMISSION_FILTER_PERIOD","FILTERPERIODDEFAULT","ASSPECIFIED","CREATED","STATUS_DATE", resource, "O");
    	ActionHelper.forward(request, response);
    }
}
