/*
 * Builds an event search filter from request parameters and forwards the request to the event
 * search page. run stores the chosen creation period in the session, registers filters on
 * "E"-aliased event columns with a WhereClause, adds a creation date range from two date-time
 * entries, then calls updateRequest before setting TO_PAGE and forwarding. The static resource
 * name "event" is used both in the permission table and by the WhereClause.
 */
package com.ibm.epp.actions;

import com.ibm.epp.frame.ControllerServlet;
import com.ibm.epp.frame.WhereClause;

import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * EventSearch. 
 */
public class EventSearch extends IAction {
	
	/** Copyright statement. */
	private static final String copyright = 
		"Licensed materials - Property of IBM  5655-FIN 5724-D96 "+
		" (C) Copyright IBM Corp. 2008,2011  All Rights Reserved."+
		" US Government Users Restricted Rights - Use, duplication"+
		" or disclosure restricted by GSA ADP Schedule Contract with"+
		" IBM Corp."; //$NON-NLS-1$

	/** Permissions required for res:/act */
	private static String resource = "event"; //$NON-NLS-1$
	/**
	 * Both entries, for the search and refresh triggers of event_search.jsp, ask for "view" on the
	 * event resource, and getResPerms returns this same array.
	 */
	private static ResourcePermission[] resperms = new ResourcePermission[] { 
		new ResourcePermission("event_search.jsp-search", resource, "view"), //$NON-NLS-1$ //$NON-NLS-2$
		new ResourcePermission("event_search.jsp-refresh", resource, "view") //$NON-NLS-1$ //$NON-NLS-2$
	};

	/**
	 * Never assigned in this class, so getTriggers returns null.
	 */
	private static String[] triggers;

	public EventSearch() {
		super();
	};
	
	/**
	 * @see com.ibm.epp.actions.IAction#getTriggers()
	 */
	@Override
	public String[] getTriggers() {
		return triggers;
	}

	/**
	 * @see com.ibm.epp.actions.IAction#getResPerms()
	 */
	@Override
	protected ResourcePermission[] getResPerms() {
		return resperms;
	}

	/**
	 * The action itself.
	 * @param svlt The invoking servlet.
	 * @param request The associated request.
	 * @param response The associated response.
	 * @throws Exception Yes.
	 */
	public void run(ControllerServlet svlt, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		logger.log(Level.FINER, request, "(ControllerServlet.action_eventSearch)"); //$NON-NLS-1$
        
        // The "E" alias here matches the "E." prefix on every column passed to add below.
        WhereClause whereClause = new WhereClause(svlt, request, resource, "E", false); //$NON-NLS-1$
        
        String filter1Type = request.getParameter ("Created"); //$NON-NLS-1$
        
        // The raw Created value goes into the session as is, so a missing parameter stores null.
        request.getSession().setAttribute ("EVENT_FILTER_PERIOD", filter1Type); //$NON-NLS-1$
        whereClause.add ("EvtID", "E.ID", WhereClause.EPPID, WhereClause.EQUAL); //$NON-NLS-1$ //$NON-NLS-2$
        whereClause.add ("TYPE", "E.TYPE", WhereClause.STRING, WhereClause.EQUAL); //$NON-NLS-1$ //$NON-NLS-2$
        whereClause.add ("PRIORITY", "E.PRIORITY", WhereClause.STRING, WhereClause.EQUAL); //$NON-NLS-1$ //$NON-NLS-2$
        whereClause.add ("SEVERITY", "E.SEVERITY", WhereClause.STRING, WhereClause.EQUAL); //$NON-NLS-1$ //$NON-NLS-2$
        // LIKE is used only for the two component columns; the ID, type, priority and severity
        // filters use EQUAL.
        whereClause.add ("SOURCE_COMPONENT", "E.SOURCE_COMPONENT", WhereClause.STRING, WhereClause.LIKE); //$NON-NLS-1$ //$NON-NLS-2$
        whereClause.add ("REPORTER_COMPONENT", "E.REPORTER_COMPONENT", WhereClause.STRING, WhereClause.LIKE); //$NON-NLS-1$ //$NON-NLS-2$
        
        String createdStart = ActionHelper.getDateTimeEntry(request,
				"Created_1", "EVENT_FILTER_PERIOD_START");  //$NON-NLS-1$ //$NON-NLS-2$
		String createdEnd = ActionHelper.getDateTimeEntry(request,
				"Created_2", "EVENT_FILTER_PERIOD_END"); //$NON-NLS-1$ //$NON-NLS-2$
        
        // The period kind from Created and the two date-time strings from Created_1 and Created_2
        // together form the range on the CREATED column.
        whereClause.addDateRange (filter1Type, "CREATED", createdStart, createdEnd, null); //$NON-NLS-1$
        
        // Called after every add and addDateRange, so all the filters above are registered before
        // the request is updated.
        whereClause.updateRequest();
        
        // The isEnabled guard skips building the concatenated string when FINEST logging is off.
        if (logger.isEnabled(Level.FINEST)) {
        	logger.log(Level.FINEST, request, "WHERE_CLAUSE = " + whereClause); //$NON-NLS-1$
        }
        
        // forward receives only the request and response, so the target page is passed in this
        // attribute.
        request.setAttribute ("TO_PAGE", "event_search.jsp"); //$NON-NLS-1$ //$NON-NLS-2$

		ActionHelper.forward(
			request, response);
		
	} // run
	
	
} // EventSearch
