/*
 * Builds the filter for resolution searches and forwards the request. As in the payment search,
 * run stores the two chosen date-filter types in the session, registers field filters, and adds
 * optional windows on CREATED and STATUS_DATE. Here the WhereClause and both date ranges get the
 * "O" qualifier, which matches the O.-prefixed columns. updateRequest runs after all filters, just
 * before the forward.
 */
package com.ibm.epp.actions;

import com.ibm.epp.frame.ControllerServlet;
import com.ibm.epp.frame.WhereClause;

import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *  Resolution search.
 */
public class ResolutionSearch extends IAction {

    /** The copyright informaiton */
	private static final String copyright = "Licensed materials - Property of Example Corp.  (C) Copyright Example Corp.  All Rights Reserved.";

    private static String resource = "resolution";
    
    private static ResourcePermission [] resperms = new ResourcePermission[]{
                                		new ResourcePermission("resolution_search.jsp-search", resource, "view"),
                                		new ResourcePermission("resolution_search.jsp-refresh", resource, "view")};
      
    private static String [] triggers = null;
    		
    public ResolutionSearch() {}
    
    @Override
    protected ResourcePermission [] getResPerms() {
        return resperms; 
    }
    
    @Override
    public String[] getTriggers() {
        return triggers; 
    }


    @Override
    public void run(ControllerServlet svlt, HttpServletRequest request, HttpServletResponse response)
	throws Exception {

		logger.log(Level.FINER, request, "(ControllerServlet.action_resolutionSearch)");
        // "O" matches the prefix on the ID, CID, SUBTYPE and STATUS columns registered below.
        WhereClause whereClause = new WhereClause(svlt, request, resource, "O", false);
        String filter1Type = request.getParameter("Created");
        String filter2Type = request.getParameter("StatusDate");
        // Stored under the RESOLUTION_FILTER_PERIOD keys, which share their prefix with the
        // window-bound keys read below.
        request.getSession().setAttribute("RESOLUTION_FILTER_PERIOD_1", filter1Type);
        request.getSession().setAttribute("RESOLUTION_FILTER_PERIOD_2", filter2Type);
		
		// ResolutionID is matched as an EPPID value.
		whereClause.add("ResolutionID",        "O.ID",     WhereClause.EPPID, WhereClause.EQUAL);
		whereClause.add("CID",         "O.CID",   WhereClause.STRING, WhereClause.LIKE);
		whereClause.add("SUBTYPE",         "O.SUBTYPE",    WhereClause.STRING, WhereClause.EQUAL);
		whereClause.add("STATUS", "O.STATUS", WhereClause.STRING, WhereClause.EQUAL);
		// ASSIGNEE and PRIORITY use bare column names without the O. prefix, and both are matched
		// with LIKE.
		whereClause.add("ASSIGNEE",         "ASSIGNEE",    WhereClause.STRING, WhereClause.LIKE);
		whereClause.add("PRIORITY", "PRIORITY", WhereClause.STRING, WhereClause.LIKE);
		// Windowing
		String windowingCreatedDateStart = ActionHelper.getDateTimeEntry(request, "Created_1", "RESOLUTION_FILTER_PERIOD_1_START");
		String windowingCreatedDateEnd = ActionHelper.getDateTimeEntry(request, "Created_2", "RESOLUTION_FILTER_PERIOD_1_END");
		String windowingStatusDateStart = ActionHelper.getDateTimeEntry(request, "StatusDate_1", "RESOLUTION_FILTER_PERIOD_2_START");
		// The StatusDate pair bounds the STATUS_DATE window, and the Created pair above bounds
		// CREATED.
		String windowingStatusDateEnd = ActionHelper.getDateTimeEntry(request, "StatusDate_2", "RESOLUTION_FILTER_PERIOD_2_END");
		// Conditionally add the CREATED to the where clause
		whereClause.addDateRange(filter1Type, "CREATED", windowingCreatedDateStart, windowingCreatedDateEnd, "O");
		// Conditionally add the STATUS_DATE to the where clause
		whereClause.addDateRange(filter2Type, "STATUS_DATE", windowingStatusDateStart, windowingStatusDateEnd, "O");
		// Called once both date ranges, each qualified with "O", are registered.
		whereClause.updateRequest();

		// --------------------------------
        // -- forward
		ActionHelper.forward(request, response);

	}

}
