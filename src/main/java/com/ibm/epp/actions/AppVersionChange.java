/*
 * Stores the application version chosen for editing in the session, or clears it when no version
 * is given; unlike the search actions, it forwards nowhere itself.
 */
package com.ibm.epp.actions;

import com.ibm.epp.frame.ControllerServlet;

import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Changes or removes the AppVerIDEdit session attribute, the application
 * version being edited.
 * 
 * @see ApplicationChange
 */
public class AppVersionChange extends IAction {
	private static final String copyright = "Licensed materials - Property of Example Vendor  " + "5655-FIN 5724-D96 "
			+ " (C) Copyright Example Vendor 2008,2011 " + " All Rights Reserved. "
			+ "US Government Users Restricted Rights - Use, duplication or disclosure"
			+ " restricted by GSA ADP Schedule Contract with Example Vendor.";

	/**
	 * The single entry uses wildcards for both resource and permission.
	 */
	private static ResourcePermission[] resperms = { new ResourcePermission("changeAppVersion", "*", "*") };

	private static String[] triggers;

	@Override
	public String[] getTriggers() {
		return triggers;
	}

	@Override
	protected ResourcePermission[] getResPerms() {
		return resperms;
	}

	@Override
	public void run(ControllerServlet svlt, HttpServletRequest request, HttpServletResponse response) throws Exception {
		logger.log(Level.FINER, request, "(ControllerServlet.action_application_change)");
		// A missing or empty appVerID removes AppVerIDEdit. Any other value goes through
		// Integer.parseInt, so a non-numeric value throws NumberFormatException out of run and
		// leaves the session unchanged.
		String sAppVerID = request.getParameter("appVerID");
		if (sAppVerID != null && sAppVerID.length() > 0)
			request.getSession().setAttribute("AppVerIDEdit", new Integer(Integer.parseInt(sAppVerID)));
		else
			request.getSession().removeAttribute("AppVerIDEdit");
	}
}
