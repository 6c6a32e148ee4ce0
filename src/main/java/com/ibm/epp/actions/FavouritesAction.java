package com.ibm.epp.actions;

import com.ibm.epp.data.BusinessObject;
import com.ibm.epp.frame.ControllerServlet;
import com.ibm.epp.frame.DBView;
import com.ibm.epp.frame.Menu;
import com.ibm.epp.frame.SQLHelper;

import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Saves, renames and deletes the user's favourites.
 */
public class FavouritesAction extends IAction {

	/** Copyright statement. */
	private static final String copyright = 
		"Licensed materials - Property of IBM  5655-FIN 5724-D96 "+
		" (C) Copyright IBM Corp. 2011,2011  All Rights Reserved."+
		" US Government Users Restricted Rights - Use, duplication"+
		" or disclosure restricted by GSA ADP Schedule Contract with"+
		" IBM Corp."; //$NON-NLS-1$

	/** Permissions required for res:/act */
	private static ResourcePermission[] resperms =
		new ResourcePermission[] {
			new ResourcePermission("saveFav", "*", "*"),
			new ResourcePermission("deleteFav", "*", "*"),
			new ResourcePermission("renameFav", "*", "*"),
			new ResourcePermission("deleteAllFav", "*", "*")
		};
	private static String[] triggers;

	public FavouritesAction() {
		super();
	}
	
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

		logger.log(Level.FINER, request, "(ControllerServlet.FavouritesAction)"); //$NON-NLS-1$
		String label = request.getParameter("favLabel"); //$NON-NLS-1$
		String task = request.getParameter("task"); //$NON-NLS-1$
		// The session user name is the first part of every favourite's key.
		String userName = (String) request.getSession().getAttribute(
			"USER_NAME"); //$NON-NLS-1$
		String type = "FAVOURITE";//$NON-NLS-1$

		Menu menu = (Menu) request.getSession().getAttribute("PMPMENU");//$NON-NLS-1$

		if ("saveFav".equals(task)) {//$NON-NLS-1$
			// The hyphen is last, so it is literal. An empty label matches. Commas are excluded,
			// which keeps the comma-joined key below at three parts.
			if (!label.matches("[A-Za-z0-9 ._/+()!-]*")) {//$NON-NLS-1$
				response.sendError(HttpServletResponse.SC_BAD_REQUEST,
					"Favourites name contains invalid characters. (Valid characters are A-Z 0-9 ._/+()!-.)"); //$NON-NLS-1$
				return;
			}
			// The lookup uses the composite key USER_NAME,TYPE,LABEL with values in the same
			// order.
			BusinessObject bo = new BusinessObject(request, "UI_USR_PREFS", //$NON-NLS-1$
				"USER_NAME,TYPE,LABEL", userName + "," + type + "," + label); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			// Single quotes are stripped from the URL.
			String url = request.getParameter("favURL").replaceAll("'", ""); //$NON-NLS-1$ //$NON-NLS-2$ 
			
			// An existing row means a duplicate name, rejected with 400 before anything is saved.
			if (!bo.getNewRecordFlag()) {
				response.sendError(HttpServletResponse.SC_BAD_REQUEST,
					"A Favourite with this name already exists!"); //$NON-NLS-1$
				return;
			}	
			bo.setVal("USER_NAME", userName);//$NON-NLS-1$
			bo.setVal("TYPE", type);//$NON-NLS-1$
			bo.setVal("LABEL", label);//$NON-NLS-1$
			bo.setVal("VALUE", url);//$NON-NLS-1$
			bo.save();
			
			// The menu is a session copy. It is updated only after the database write.
			if (menu != null) {
				menu.addFavourite(label, url);
			}					
		} else if ("renameFav".equals(task)){ //$NON-NLS-1$
			String oldLabel = label;
			label = request.getParameter("newLabel"); //$NON-NLS-1$
			
			// Only the new label is validated. The old one is used just to find the row.
			if (!label.matches("[A-Za-z0-9 ._/+()!-]*")) {//$NON-NLS-1$
				response.sendError(HttpServletResponse.SC_BAD_REQUEST,
					"Favourites name contains invalid characters. (Valid characters are A-Z 0-9 ._/+()!-.)"); //$NON-NLS-1$
				return;
			}
			BusinessObject bo = new BusinessObject(request, "UI_USR_PREFS", //$NON-NLS-1$
				"USER_NAME,TYPE,LABEL", userName + "," + type + "," + oldLabel); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

			bo.setVal("LABEL", label);//$NON-NLS-1$
			boolean rename = bo.save();
			
			if (rename){
				if (menu != null) {
					menu.renameFavourite(oldLabel, label);
				}
			} else {
				// A failed rename returns before MENU_JSON is rebuilt.
				response.sendError(HttpServletResponse.SC_BAD_REQUEST,
					"Sorry, failed to rename favourite!"); //$NON-NLS-1$
				return;				
			}
		} else if ("deleteFav".equals(task)){ //$NON-NLS-1$
			BusinessObject bo = new BusinessObject(request, "UI_USR_PREFS", //$NON-NLS-1$
				"USER_NAME,TYPE,LABEL", userName + "," + type + "," + label); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

			String result = bo.delete();
			// A non-empty result from delete means failure.
			if (result.length() > 0) {
				response.sendError(HttpServletResponse.SC_BAD_REQUEST,
					"Failed to delete favourite - " + result); //$NON-NLS-1$
				return;
			}
			if (menu != null) {
				menu.deleteFavourite(label);
			}
		} else if ("deleteAllFav".equals(task)){ //$NON-NLS-1$
			boolean bDeleted = false;
			// Quotes in the user name are doubled to keep the SQL literal intact.
			String sql1 = "DELETE FROM " //$NON-NLS-1$
				+ SQLHelper.qualifyTableName(request, "UI_USR_PREFS") //$NON-NLS-1$
				+ " WHERE TYPE = 'FAVOURITE'" //$NON-NLS-1$
				+ " AND USER_NAME = '" + String.valueOf((request.getSession()).getAttribute("USER_NAME")).replace("'", "''") + "'"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			DBView vw = null;
			try {
				vw = new DBView(request);
				bDeleted = vw.execute(sql1);
			} finally {
				if (vw != null) vw.close();
			}
			if (bDeleted) {
				if (menu != null) {
					menu.deleteAllFavourites(request);
				}
			} else {
				// This path answers 500, while the other tasks answer 400.
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Failed to delete all favourites!"); //$NON-NLS-1$
				return;
			}
		} 
		// This also runs when task matches none of the branches, which only rebuilds MENU_JSON.
		if (menu != null) {
			request.getSession().setAttribute(
				"MENU_JSON", //$NON-NLS-1$
				menu.getJSON(
					svlt,
					request, 
					userName, 
					(Integer) request.getSession().getAttribute("GLOBAL_APP_ID") //$NON-NLS-1$
				)
			);
		}
	} // run
} // FavouritesAction
