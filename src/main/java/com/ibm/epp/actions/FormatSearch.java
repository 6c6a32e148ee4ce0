package com.ibm.epp.actions;

import com.ibm.epp.frame.ControllerServlet;
import com.ibm.epp.frame.WhereClause;

import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * FormatSearch. 
 */
public class FormatSearch extends IAction {
	
	/** Copyright statement. */
	private static final String copyright = 
		"Licensed materials - Property of IBM  5655-FIN 5724-D96 "+
		" (C) Copyright IBM Corp. 2008,2011  All Rights Reserved."+
		" US Government Users Restricted Rights - Use, duplication"+
		" or disclosure restricted by GSA ADP Schedule Contract with"+
		" IBM Corp."; //$NON-NLS-1$

	/** Permissions required for res:/act */
	private static String resource = "format"; //$NON-NLS-1$
	private static ResourcePermission[] resperms =
		new ResourcePermission[] {
			new ResourcePermission("format-search", resource, "view"), //$NON-NLS-1$ //$NON-NLS-2$
			new ResourcePermission("format-refresh", resource, "view") //$NON-NLS-1$ //$NON-NLS-2$
	};
	private static String[] triggers;

	public FormatSearch() {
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

		logger.log(Level.FINER, request, "(ControllerServlet.action_formatSearch)"); //$NON-NLS-1$
			
		// This is the only search here passing true as the last argument. Its columns use the F.
		// prefix.
		WhereClause whereClause = new WhereClause (svlt, request, resource, "AV", true); //$NON-NLS-1$
		
		whereClause.add ("DESCRIPTION", "F.DESCRIPTION", WhereClause.STRING, WhereClause.LIKE); //$NON-NLS-1$ //$NON-NLS-2$
		whereClause.add ("MSG_SET", "F.MSG_SET", WhereClause.STRING, WhereClause.LIKE); //$NON-NLS-1$ //$NON-NLS-2$
		whereClause.add ("MSG_TYPE", "F.MSG_TYPE", WhereClause.STRING, WhereClause.LIKE); //$NON-NLS-1$ //$NON-NLS-2$
		whereClause.add ("MSG_FORMAT", "F.MSG_FORMAT", WhereClause.STRING, WhereClause.EQUAL); //$NON-NLS-1$ //$NON-NLS-2$
		whereClause.add ("MSG_DOMAIN", "F.MSG_DOMAIN", WhereClause.STRING, WhereClause.EQUAL); //$NON-NLS-1$ //$NON-NLS-2$
		// DELETE_FLAG is passed unqualified, unlike the other columns.
		whereClause.add ("DELETE_FLAG", "DELETE_FLAG", WhereClause.STRING, WhereClause.EQUAL); //$NON-NLS-1$ //$NON-NLS-2$

		
		// Keep this after every add call.
		whereClause.updateRequest();
		
		// The results page is shared, so title, resource and action come from these attributes.
		// All must be set before forward.
		request.setAttribute ("TO_PAGE", "search_results.jsp"); //$NON-NLS-1$ //$NON-NLS-2$
		request.setAttribute ("TITLE", "Title.FormatSearch"); //$NON-NLS-1$ //$NON-NLS-2$
		request.setAttribute ("RESOURCE", "format"); //$NON-NLS-1$ //$NON-NLS-2$
		request.setAttribute ("ACTION", "view"); //$NON-NLS-1$ //$NON-NLS-2$

		ActionHelper.forward(
				request, response);
		
	} // run

} // FormatSearch
