package com.ibm.epp.actions;

import com.ibm.epp.frame.ControllerServlet;

import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Goto extends IAction {

	private static final String copyright =
			"Licensed materials - Property of IBM  5655-FIN 5724-D96  " +
			"(C) Copyright IBM Corp. 2008,2011  All Rights Reserved. US Government Users Restricted Rights - " +
			"Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
	
    // ------------------------------------------------------------------------
	// Controller servlet action to go to a page
    // ------------------------------------------------------------------------

	private static ResourcePermission[] resperms = {
		new ResourcePermission("goto", "*", "*"),
	};
	protected ResourcePermission[] getResPerms() { return resperms; }
	private static String[] triggers;
	public String[] getTriggers() {
		return triggers;
	}

    public void run(ControllerServlet svlt, HttpServletRequest request, HttpServletResponse response)
		throws Exception
		{
    	logger.log(Level.FINER, request, "(ControllerServlet.action_goto)");
    	
		// Get required parameters
		String from = request.getParameter("from");
		String to = request.getParameter("to");

		// Both parameters are dereferenced, so a missing "to" or "from" throws
		// NullPointerException. startsWith lets the page names carry trailing query text.
		if (to.startsWith("service_participant_edit.jsp") && from.startsWith("service_details.jsp")) {
			// Drop the current business object kept in the session when going from the
			// service details page to the service participant edit page
			request.getSession().removeAttribute("CURRENT_BO");
		}
    	// Forwards whether or not CURRENT_BO was removed.
    	ActionHelper.forward(request, response);
    }

}
