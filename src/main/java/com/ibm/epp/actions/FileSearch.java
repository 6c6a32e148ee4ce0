package com.ibm.epp.actions;

import com.ibm.epp.frame.ControllerServlet;
import com.ibm.epp.frame.WhereClause;

import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * FileSearch. 
 */
public class FileSearch extends IAction {
	
	/** Copyright statement. */
	private static final String copyright = 
		"Licensed materials - Property of IBM  5655-FIN 5724-D96 "+
		" (C) Copyright IBM Corp. 2008,2011  All Rights Reserved."+
		" US Government Users Restricted Rights - Use, duplication"+
		" or disclosure restricted by GSA ADP Schedule Contract with"+
		" IBM Corp."; //$NON-NLS-1$

	/** Permissions required for res:/act */
	private static String resource = "transmission"; //$NON-NLS-1$
	private static ResourcePermission[] resperms =
		new ResourcePermission[] {
			new ResourcePermission("file_search.jsp-search", resource, "view"), //$NON-NLS-1$ //$NON-NLS-2$
			new ResourcePermission("file_search.jsp-refresh", resource, "view") //$NON-NLS-1$ //$NON-NLS-2$
	};
	private static String[] triggers;

	public FileSearch() {
		super();
	};
	
	/**
	 * @see com.ibm.epp.actions.IAction#getResPerms()
	 */
	@Override
	protected ResourcePermission[] getResPerms() {
		return resperms;
	}
	
	/**
	 * @see com.ibm.epp.actions.IAction#getTriggers()
	 */
	@Override
	public String[] getTriggers() {
		return triggers;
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

		logger.log(Level.FINER, request, "(ControllerServlet.action_fileSearch)"); //$NON-NLS-1$

		// Fields below use both O.* and T.* columns. Date ranges are qualified with "O".
		WhereClause whereClause = new WhereClause(svlt, request, resource, "O", false); //$NON-NLS-1$
		
 		String filter1Type = request.getParameter ("Created"); //$NON-NLS-1$
 		String filter2Type = request.getParameter ("StatusDate"); //$NON-NLS-1$
 		
		// The two period filters are independent. The _1 and _2 suffixes match the start and end
		// session keys below.
		request.getSession().setAttribute ("TRANSMISSION_FILTER_PERIOD_1", filter1Type); //$NON-NLS-1$
		request.getSession().setAttribute ("TRANSMISSION_FILTER_PERIOD_2", filter2Type); //$NON-NLS-1$
		
		whereClause.add ("TransID", "O.ID", WhereClause.EPPID, WhereClause.EQUAL); //$NON-NLS-1$ //$NON-NLS-2$
		whereClause.add ("CID", "O.CID", WhereClause.STRING, WhereClause.LIKE); //$NON-NLS-1$ //$NON-NLS-2$
		whereClause.add ("UID", "O.UID", WhereClause.STRING, WhereClause.LIKE); //$NON-NLS-1$ //$NON-NLS-2$
		whereClause.add ("MASTER_FLAG", "O.MASTER_FLAG", WhereClause.STRING, WhereClause.EQUAL); //$NON-NLS-1$ //$NON-NLS-2$
		whereClause.add ("PARTY", "T.PARTY_ID", WhereClause.EPPID, WhereClause.EQUAL); //$NON-NLS-1$ //$NON-NLS-2$
		whereClause.add ("CHANNEL", "T.CHANNEL_ID", WhereClause.EPPID, WhereClause.EQUAL); //$NON-NLS-1$ //$NON-NLS-2$
		whereClause.add ("SUBTYPE", "O.SUBTYPE", WhereClause.STRING, WhereClause.EQUAL); //$NON-NLS-1$ //$NON-NLS-2$
		whereClause.add ("STATUS", "O.STATUS", WhereClause.STRING, WhereClause.EQUAL); //$NON-NLS-1$ //$NON-NLS-2$
		whereClause.add ("FILENAME", "T.FILENAME", WhereClause.STRING, WhereClause.LIKE); //$NON-NLS-1$ //$NON-NLS-2$
	
		// Created_1/_2 and StatusDate_1/_2 are the start/end request fields for each range.
		String createdStart = ActionHelper.getDateTimeEntry(request,
				"Created_1", "TRANSMISSION_FILTER_PERIOD_1_START");  //$NON-NLS-1$ //$NON-NLS-2$
		String createdEnd = ActionHelper.getDateTimeEntry(request,
				"Created_2", "TRANSMISSION_FILTER_PERIOD_1_END"); //$NON-NLS-1$ //$NON-NLS-2$

		String statusStart = ActionHelper.getDateTimeEntry(request,
				"StatusDate_1", "TRANSMISSION_FILTER_PERIOD_2_START");  //$NON-NLS-1$ //$NON-NLS-2$
		String statusEnd = ActionHelper.getDateTimeEntry(request,
				"StatusDate_2", "TRANSMISSION_FILTER_PERIOD_2_END"); //$NON-NLS-1$ //$NON-NLS-2$
		
		// Each range applies to its own column of the O alias.
		whereClause.addDateRange(filter1Type, "CREATED", createdStart, createdEnd, "O"); //$NON-NLS-1$ //$NON-NLS-2$
		whereClause.addDateRange(filter2Type, "STATUS_DATE", statusStart, statusEnd, "O"); //$NON-NLS-1$ //$NON-NLS-2$
		
		// Keep this after every add and addDateRange call.
		whereClause.updateRequest();
		
		// forward takes no page argument, so TO_PAGE must be set before it.
		request.setAttribute ("TO_PAGE", "file_search.jsp"); //$NON-NLS-1$ //$NON-NLS-2$

		ActionHelper.forward(
				request, response);
		
	} // run

} // FileSearch
