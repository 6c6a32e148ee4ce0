/*
 * Opens the custom details page for one row. It checks view access on the lower-cased table name,
 * wraps the table, key column and id in a BusinessObject kept in the session as CURRENT_BO, and
 * for the obj table also loads a read-only object from the view named by the row's TYPE, then
 * forwards.
 */
package com.ibm.epp.actions;

import com.ibm.epp.data.BusinessObject;
import com.ibm.epp.data.EPP_ID;
import com.ibm.epp.data.ReadOnlyObject;
import com.ibm.epp.frame.ControllerServlet;

import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GotoCustomDetails extends IAction {

	private static final String copyright =
			"Licensed materials - Property of IBM  5655-FIN 5724-D96  " +
			"(C) Copyright IBM Corp. 2008,2011  All Rights Reserved. US Government Users Restricted Rights - " +
			"Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

    // ------------------------------------------------------------------------
	// Controller servlet action to go to the custom details page
    // ------------------------------------------------------------------------

	private static ResourcePermission[] resperms = {
		new ResourcePermission("custom_details.jsp-goto", "*", "*"),
	};
	protected ResourcePermission[] getResPerms() { return resperms; }
	private static String[] triggers;
	public String[] getTriggers() { return triggers; }
	
    public void run(ControllerServlet svlt, HttpServletRequest request, HttpServletResponse response)
		throws Exception {
    	logger.log(Level.FINER, request, "(ControllerServlet.custom_details)");
    	
		// Get required parameters
		String table = request.getParameter("table");
		String pk = request.getParameter("pk");
		String id = request.getParameter("id");
		String idStr = request.getParameter("idstr");

		// Authorize action
		if (checkAuthorization(svlt, request, response, null, table.toLowerCase(), "view", null)) {
			// Create BusinessObject bean to contain parameters
			BusinessObject bo = null;
			// The id parameter takes priority: idstr is used only when id is absent, and it is
			// passed as a plain string instead of being wrapped in an EPP_ID.
			if (id != null) {
				bo = new BusinessObject(request, table, pk, new EPP_ID(id));
			} else {
				bo = new BusinessObject(request, table, pk, idStr);
			}
			
			if ("obj".equalsIgnoreCase(table)) {
				String sObjType = bo.getStringVal("TYPE");
				
				// read the object from the generalized read only view XXX_V
				ReadOnlyObject txnObj = new ReadOnlyObject(request, sObjType.trim()+"_V ", bo.getId());
				// The read-only object goes only into request scope as BOBJ, while the
				// BusinessObject below is stored in the session.
				request.setAttribute("BOBJ", txnObj);
			}		
		
			// Store bean in session and forward to details page
			request.getSession().setAttribute("CURRENT_BO", bo);
			
	    	// Forwarding happens only inside the authorized branch; when checkAuthorization
	    	// returns false, this method forwards nothing itself.
	    	ActionHelper.forward(request, response);
		}
   }
}
