/*
 * Reacts to a change of the global application held in GLOBAL_APP_ID. It resolves that
 * application's version into APP_CURRENT_VERSION_ID, drops CURRENT_BO, rebuilds the menu JSON for
 * the new application and forwards to TO_PAGE if one is set. The version lookup tries
 * APP_CURRENT_VERSION_V first and falls back to APP_VERSION_V.
 */
package com.ibm.epp.actions;

import com.ibm.epp.data.EPP_ID;
import com.ibm.epp.data.ReadOnlyObject;
import com.ibm.epp.frame.ControllerServlet;
import com.ibm.epp.frame.Menu;

import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Updates the current application version and the menu after the global
 * application (GLOBAL_APP_ID) has changed.
 * 
 * @see Menu#setDirty()
 */
public class ApplicationChange extends IAction {
	private static final String copyright = "Licensed materials - Property of Example Vendor  " + "5655-FIN 5724-D96 "
			+ " (C) Copyright Example Vendor 2008,2011 " + " All Rights Reserved. "
			+ "US Government Users Restricted Rights - Use, duplication or disclosure"
			+ " restricted by GSA ADP Schedule Contract with Example Vendor.";

	private static ResourcePermission[] resperms = { new ResourcePermission("changeApp", "*", "*") };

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
		Object objAppID = request.getSession().getAttribute("GLOBAL_APP_ID");
		if (objAppID != null) {
			int appID = ((Integer) objAppID).intValue();
			logger.log(Level.FINER, request, "APP_ID=" + appID);
			EPP_ID eppAppID = new EPP_ID(appID);
			ReadOnlyObject bo = new ReadOnlyObject(request, "APP_CURRENT_VERSION_V", "APP_ID", eppAppID);
			// A set new-record flag means the view had no row for this APP_ID, as the warning
			// states, so the lookup is retried against APP_VERSION_V.
			if (bo.getNewRecordFlag()) {
				logger.log(Level.WARNING, request, "APP_ID " + eppAppID.toString()
						+ " has no APP_CURRENT_VERSION_ID");
				bo = new ReadOnlyObject(request, "APP_VERSION_V", "APP_ID", eppAppID);
				if (bo.getNewRecordFlag()) {
					// The user must add a version before he can get his work
					// done.
					request.getSession().removeAttribute("APP_CURRENT_VERSION_ID");
					logger.log(Level.WARNING, request, "APP_ID " + eppAppID.toString()
							+ " has no VERSION information!");
				}
			}
			// bo is whichever lookup ran last, so the version comes from APP_CURRENT_VERSION_V
			// when that view has a row and otherwise from APP_VERSION_V; when both lack one,
			// nothing is stored.
			if (!bo.getNewRecordFlag()) {
				int appVerID = bo.getInt("APP_VERSION_ID");
				request.getSession().setAttribute("APP_CURRENT_VERSION_ID", new Integer(appVerID));
				logger.log(Level.FINER, request, "APP_CURRENT_VERSION_ID=" + appVerID);
			}
		} else {
			// A null GLOBAL_APP_ID stands for all applications, so no single version applies and
			// the old one is removed.
			logger.log(Level.FINER, request, "APP_ID=null (All Apps)");
			request.getSession().removeAttribute("APP_CURRENT_VERSION_ID");
		}
		request.getSession().removeAttribute("CURRENT_BO");

		Menu menu = (Menu) request.getSession().getAttribute("PMPMENU");
		// The menu is marked dirty before getJSON so the JSON is built again for the new
		// application; objAppID is passed through as is, null included.
		menu.setDirty();
		request.getSession().setAttribute(
				"MENU_JSON",
				menu.getJSON(svlt, request, (String) request.getSession().getAttribute("USER_NAME"),
						(Integer) objAppID));

		ActionHelper.forward(request, response);
	}
}
