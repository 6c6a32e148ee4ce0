/*
 * Applies the preferences form to the Properties object the session keeps under PREFERENCES, then
 * writes that object to the database and forwards. When the submitted locale or auto-search value
 * differs from the stored one, run also marks the session menu dirty and replaces MENU_JSON with a
 * newly generated copy. savePrefs turns the whole Properties set into text and saves it as the
 * VALUE of the UI_USR_PREFS row for the current user, so it persists everything in the session
 * object, not just the fields run changed.
 */
package com.ibm.epp.actions;

import com.ibm.epp.data.BusinessObject;
import com.ibm.epp.frame.ControllerServlet;
import com.ibm.epp.frame.Menu;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 
 * Save Preferences.
 */
public class SavePreferences extends IAction {
	
	private static final String copyright = "Licensed materials - Property of Example Corp  5655-FIN 5724-D96  (C) Copyright Example Corp. 2008,2011  All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	/** Permission that controls whether a user is able to perform this action */
	private static ResourcePermission[] resperms = {
		new ResourcePermission("save_prefs", "*", "*")
	};

	@Override
	protected ResourcePermission[] getResPerms() {
		return resperms;
	}
	
	/** JSP elements that trigger this Action */
	private static String[] triggers;

	@Override
	public String[] getTriggers() { return triggers; }

	/**
	 * Process the action for Save Preferences.  Updates the preferences stored
	 * in the session, and then persists to the database.
	 * 
	 */
	@Override
	public void run(ControllerServlet svlt, HttpServletRequest request, HttpServletResponse response) throws Exception {
		logger.log(Level.FINER, request, "(ControllerServlet.action_SavePreferences)");
		
		// The session object is edited in place, which is how savePrefs later sees these changes;
		// the session must already hold PREFERENCES, including locale and opSearchAuto, which the
		// comparison below dereferences.
		Properties prefs = (Properties)request.getSession().getAttribute("PREFERENCES");
		
		// Load parameters from request
		String sLocale = request.getParameter("locale");
		String sListRowsPage = request.getParameter("list_rows_page");
		String sTableScroll = request.getParameter("table_scroll");
		String sScrollThresh = request.getParameter("scroll_thresh");
		String sAutoSearch = request.getParameter("auto_search");
		String sOrderSearch = request.getParameter("order_search");
		
		// Update preferences
		prefs.setProperty("numberRowsPerList", sListRowsPage);
		// Properties rejects null values, so each of these form fields must be present in the
		// request.
		prefs.setProperty("scrollTables", sTableScroll);
		prefs.setProperty("scrollThresh", sScrollThresh);
		prefs.setProperty("opSearchOrderByDefault", sOrderSearch);
		
		// If the auto-search setting or the locale changed, regenerate the menu json

		if (!prefs.getProperty("opSearchAuto").equals(sAutoSearch)
			|| !prefs.getProperty("locale").equals(sLocale ) ) {
			// Both values are written only inside this branch; when neither changed they already
			// equal the stored ones.
			prefs.setProperty("locale", sLocale);
			prefs.setProperty("opSearchAuto", sAutoSearch);
			
			Menu menu = (Menu)request.getSession().getAttribute("PMPMENU");
			// The menu is marked dirty before getJSON is called, and the result replaces MENU_JSON
			// in the session for the user in USER_NAME and the app in GLOBAL_APP_ID.
			menu.setDirty();
			Integer appID = (Integer)request.getSession().getAttribute("GLOBAL_APP_ID");
    		request.getSession().setAttribute("MENU_JSON", menu.getJSON(svlt, request, (String)request.getSession().getAttribute("USER_NAME"), appID));
		}
		
		// Save
		SavePreferences.savePrefs(request);

		// Forward
		ActionHelper.forward(request, response);
	}
	
	/**
     * Persist the user's preferences
     * 
     */
	public static void savePrefs(HttpServletRequest request) {
		try {
			Properties prefs = (Properties)request.getSession().getAttribute("PREFERENCES");
			
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			prefs.store(output, "");
			String val = output.toString("UTF-8");
			
			BusinessObject bo = null;
			String userName = (String)request.getSession().getAttribute("USER_NAME");
			// Key columns and key values are paired by position in two comma-separated lists;
			// user1 gives the values user1, GENERAL and PREFERENCES.
			bo = new BusinessObject(request, "UI_USR_PREFS",
					"USER_NAME,TYPE,LABEL", 
					userName + ",GENERAL,PREFERENCES");
			bo.setVal("VALUE", val);
			bo.save();
		} catch (IOException e) {
			// Only IOException is caught; the failure is logged and the method returns normally,
			// so run still forwards afterwards.
			logger.log(Level.WARNING, "Failed to save User Preferences");
			logger.log(Level.WARNING, request, e);			
		}
	}
}
