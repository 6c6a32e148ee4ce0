/*
 * Forwards to a logout page chosen from the to value, swapping the security logout page for the
 * plain logout page when the security manager reports that security is disabled. Only the
 * six-argument run does this; the standard three-argument run refuses the call.
 */
package com.ibm.epp.actions;

import com.ibm.epp.frame.ControllerServlet;

import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GotoLogout extends IAction {

	private static final String copyright =
			"Licensed materials - Property of IBM  5655-FIN 5724-D96  " +
			"(C) Copyright IBM Corp. 2008,2011  All Rights Reserved. US Government Users Restricted Rights - " +
			"Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

    // ------------------------------------------------------------------------
	// Controller servlet action to go to the logout page
    // ------------------------------------------------------------------------

	private static ResourcePermission[] resperms = {
		new ResourcePermission("logout.jsp-goto", "*", "*"),
		new ResourcePermission("epp_security_logout.jsp-goto", "*", "*"),
	};
	/**
	 * Both logout pages are listed with the wildcard '*' for resource and action.
	 */
	protected ResourcePermission[] getResPerms() { return resperms; }
	private static String[] triggers;
	public String[] getTriggers() { return triggers; }

    // not supported for this action; always throws
    public void run(ControllerServlet svlt, HttpServletRequest request, HttpServletResponse response) throws Exception {
        throw new Exception();
    }
    
    
    // ------------------------------------------------------------------------
	// Forward to the requested "to" page, falling back to logout.jsp when the
	// security logout page is requested but security is not enabled
    // ------------------------------------------------------------------------

    public void run(ControllerServlet svlt, HttpServletRequest request, HttpServletResponse response, 
    		String from, String to, String task)
    throws Exception
    {
    	logger.log(Level.FINER, request, "(ControllerServlet.goto_logout)");  	
		
		// TO_PAGE is set to the requested page first, so the check below only has to override it
		// in the one fallback case.
		request.setAttribute("TO_PAGE", to);
		
		if (to.equals("epp_security_logout.jsp")) {
			// Example: if to is epp_security_logout.jsp and security is off, TO_PAGE becomes
			// logout.jsp; if security is on, or for any other to value, it stays as given.
			if (!svlt.getPMPSecurityManager().isSecurityEnabled()) {
				request.setAttribute("TO_PAGE", "logout.jsp");
			}
		} 
		
		ActionHelper.forward(request, response);
		
    }

}
