package com.ibm.epp.actions;

import com.ibm.epp.frame.ControllerServlet;

import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * CreateReport. 
 */
public class CreateReport extends IAction {
	
	/** Copyright statement. */
	private static final String copyright = 
		"Licensed materials - Property of IBM  5655-FIN 5724-D96 "+
		" (C) Copyright IBM Corp. 2008,2011  All Rights Reserved."+
		" US Government Users Restricted Rights - Use, duplication"+
		" or disclosure restricted by GSA ADP Schedule Contract with"+
		" IBM Corp."; //$NON-NLS-1$

	/** Permissions required for res:/act */
	private static ResourcePermission[] resperms =
		new ResourcePermission[0];
	private static String[] triggers;

	/**
	 * The constructor adds nothing to IAction's.
	 */
	public CreateReport() {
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
		// An empty array, so this action declares no resource permissions.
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

		// The action only logs at FINER. It writes nothing to the response and forwards nowhere.
		logger.log(Level.FINER,
			request, "(OBSOLETE: ControllerServlet.action_create_report)"); //$NON-NLS-1$
		
	} // run

} // CreateReport
