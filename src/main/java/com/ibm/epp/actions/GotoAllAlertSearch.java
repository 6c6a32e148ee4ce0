/*
 * Opens the all-alerts search page: it asks ActionHelper to set up the page's initial where
 * clause, using ALL_ALERT_FILTER_PERIOD as the filter prefix, then forwards.
 */
package com.ibm.epp.actions;

import com.ibm.epp.frame.ControllerServlet;

import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GotoAllAlertSearch extends IAction {

	private static final String copyright =
			"Licensed materials - Property of IBM  5655-FIN 5724-D96  " +
			"(C) Copyright IBM Corp. 2008,2011  All Rights Reserved. US Government Users Restricted Rights - " +
			"Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

	// Controller servlet action to go to the all alert search page
	
    private static String resource = "all_alerts";
	/**
	 * Opening the page needs view access on the all_alerts resource.
	 */
	private static ResourcePermission[] resperms = {
		new ResourcePermission("all_alerts.jsp-goto", resource, "view"),
	};
	protected ResourcePermission[] getResPerms() { return resperms; }
	private static String[] triggers;
	public String[] getTriggers() { return triggers; }

    public void run(ControllerServlet svlt, HttpServletRequest request, HttpServletResponse response)
		throws Exception
		{
    	logger.log(Level.FINER, request, "(ControllerServlet.goto_all_alerts)");
		// This shorter overload takes a single default (TODAY) and one date column, STATUS_DATE,
		// with the alias O before the resource name, the reverse of the order used by the batch
		// and file search actions.
		ActionHelper.setWhereClauseWhenPageInit(svlt, request,"ALL_ALERT_FILTER_PERIOD", "TODAY", "STATUS_DATE", "O", resource);
    	ActionHelper.forward(request, response);
    }
}
