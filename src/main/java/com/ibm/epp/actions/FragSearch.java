/*
 * Handles the fragment search and refresh requests. It builds a WhereClause over the table aliased
 * O from the posted filter fields, records the chosen period types in the session, and forwards to
 * frag_search.jsp. Simple column criteria are added first, then the creation-date and status-date
 * ranges, and only then is updateRequest called, so every criterion is in the clause before it is
 * written back.
 */
package com.ibm.epp.actions;

import com.ibm.epp.frame.ControllerServlet;
import com.ibm.epp.frame.WhereClause;

import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FragSearch extends IAction {

	private static final String copyright =
			"Licensed materials - Property of IBM  5655-FIN 5724-D96  " +
			"(C) Copyright IBM Corp. 2008,2011  All Rights Reserved. US Government Users Restricted Rights - " +
			"Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
	
    // ------------------------------------------------------------------------
	// Controller servlet action to search for fragment records
    // ------------------------------------------------------------------------

    private static String resource = "transmission";
	/**
	 * Both the search and refresh entries require view access on the transmission resource, so
	 * refreshing is allowed exactly when searching is.
	 */
	private static ResourcePermission[] resperms = {
		new ResourcePermission("frag_search.jsp-search", resource, "view"),
		new ResourcePermission("frag_search.jsp-refresh", resource, "view")
	};
	protected ResourcePermission[] getResPerms() { return resperms; }
	/**
	 * Never assigned in this class, so getTriggers returns null.
	 */
	private static String[] triggers;
	public String[] getTriggers() { return triggers; }

	public void run(ControllerServlet svlt, HttpServletRequest request, HttpServletResponse response)
		throws Exception
		{
    	logger.log(Level.FINER, request, "(ControllerServlet.action_fragSearch)");
    	
        WhereClause whereClause = new WhereClause(svlt, request, resource, "O", false);
        
        String filter1Type=request.getParameter("Created");
        String filter2Type=request.getParameter("StatusDate");
        
        // Kept in the session so the selected period types are still there on later requests; a
        // missing parameter stores null, which under the servlet API removes the attribute.
        request.getSession().setAttribute("FRAGMENT_FILTER_PERIOD_1", filter1Type);
		request.getSession().setAttribute("FRAGMENT_FILTER_PERIOD_2", filter2Type);

        //
        // Add criteria (column type and comparison codes as expected by WhereClause)
        //  
        whereClause.add("FragID",   "O.ID",      WhereClause.EPPID, WhereClause.EQUAL);
        // Only CID and UID use LIKE; the other columns use EQUAL.
        whereClause.add("CID",      "O.CID",     WhereClause.STRING, WhereClause.LIKE);
        whereClause.add("UID",      "O.UID",     WhereClause.STRING, WhereClause.LIKE);
        whereClause.add("SUBTYPE",  "O.SUBTYPE", WhereClause.STRING, WhereClause.EQUAL);
        whereClause.add("STATUS",   "O.STATUS",  WhereClause.STRING, WhereClause.EQUAL);
        
		// get the date range entries for the creation date and the status date of the fragment
		String createdStart = ActionHelper.getDateTimeEntry(request, "Created_1", "FRAGMENT_FILTER_PERIOD_1_START");
		String createdEnd = ActionHelper.getDateTimeEntry(request, "Created_2", "FRAGMENT_FILTER_PERIOD_1_END");
		String statusStart = ActionHelper.getDateTimeEntry(request, "StatusDate_1", "FRAGMENT_FILTER_PERIOD_2_START");
		String statusEnd = ActionHelper.getDateTimeEntry(request, "StatusDate_2", "FRAGMENT_FILTER_PERIOD_2_END");
		// Each range uses the period type from its own filter parameter and the alias O given to
		// the WhereClause constructor, under the same FRAGMENT_FILTER_PERIOD prefix that
		// GotoFragSearch passes.
		whereClause.addDateRange(filter1Type, "CREATED", createdStart, createdEnd, "O");
		whereClause.addDateRange(filter2Type, "STATUS_DATE", statusStart, statusEnd, "O");
        
        //
        // Update and forward
        //
        whereClause.updateRequest();
        request.setAttribute("TO_PAGE", "frag_search.jsp");
    	ActionHelper.forward(request, response);
    }

}
