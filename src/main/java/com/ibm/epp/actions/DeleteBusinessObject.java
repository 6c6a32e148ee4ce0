package com.ibm.epp.actions;

import com.ibm.epp.data.IObjectPersist;
import com.ibm.epp.frame.ControllerServlet;
import com.ibm.epp.frame.Messages;

import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * DeleteBusinessObject.
 */
public class DeleteBusinessObject extends IAction {
	
	/** Copyright statement. */
	private static final String copyright = 
		"Licensed materials - Property of IBM  5655-FIN 5724-D96 "+
		" (C) Copyright IBM Corp. 2008,2011  All Rights Reserved."+
		" US Government Users Restricted Rights - Use, duplication"+
		" or disclosure restricted by GSA ADP Schedule Contract with"+
		" IBM Corp."; //$NON-NLS-1$

	/** Permissions required for res:/act */
	private static ResourcePermission[] resperms =
		new ResourcePermission[] {
			new ResourcePermission("delete", "*", "*")
		};
	private static String[] triggers;

	public DeleteBusinessObject() {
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

		logger.log(Level.FINER, request, "(ControllerServlet.action_deleteBusinessObject)"); //$NON-NLS-1$
		String err = ""; //$NON-NLS-1$
		// The object to delete comes from the session, not from a request parameter.
		IObjectPersist bo = (IObjectPersist) request.getSession().getAttribute("CURRENT_BO"); //$NON-NLS-1$
		
		// No authorization check is needed here because nothing is deleted.
		if (bo == null) {
			logger.log(Level.FINEST, request,"(null BO)"); //$NON-NLS-1$
			err += "<li>" + ((Messages)request.getSession().getAttribute("MESSAGES")). //$NON-NLS-1$
				getString("ControllerServlet.NoSessionBO") + "</li>"; //$NON-NLS-1$ //$NON-NLS-2$
			
			request.setAttribute("TO_PAGE", request.getParameter("from")); //$NON-NLS-1$ //$NON-NLS-2$
			// err is never empty on this path, so the list is always wrapped in ul.
			request.setAttribute("errmsg", (err.equals ("") ? "" : "<ul>"+err+"</ul>")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			ActionHelper.forward(request, response);
		} else {
			String resource = bo.getResourceIdentifier();
			
			// The check uses the object's own resource. On refusal CURRENT_BO stays in the
			// session.
			if (!checkAuthorization(svlt, request, response, null, resource, "delete", null)) return; // not valid

			
			String retMsg = bo.delete();
			
			Messages msgs = (Messages) request.getSession().getAttribute("MESSAGES"); //$NON-NLS-1$
			// A blank or whitespace-only message means success.
			if (retMsg.trim().length() == 0) {
				logger.log(Level.FINEST,request, "(delete ok)"); //$NON-NLS-1$					
				// Only service_participant deletions report an info message.
				if (resource.equals("service_participant")){ //$NON-NLS-1$
					retMsg = "<li>"+msgs.getString("Label.Deleted")+": "+ bo.getId()+"</li>"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					request.setAttribute("infomsg", retMsg);	//$NON-NLS-1$
				}
				request.setAttribute ("TO_PAGE", request.getParameter("to")); //$NON-NLS-1$ //$NON-NLS-2$
			} else {
				if (logger.isEnabled(Level.FINEST)) {
					logger.log(Level.FINEST, request, "(delete failed)"+retMsg); //$NON-NLS-1$
				}
				err += "<li>" + ((Messages)request.getSession().getAttribute("MESSAGES")). //$NON-NLS-1$
					getString("Note.DeleteFailed") + //$NON-NLS-1$
					": "+retMsg +"</li>"; //$NON-NLS-1$ //$NON-NLS-2$
				// On failure the user returns to the "from" page, reopened on the same row by id.
				request.setAttribute ("TO_PAGE", request.getParameter("from") +  //$NON-NLS-1$ //$NON-NLS-2$
					"?id=" + bo.getIdString ()); // currently viewing the row... //$NON-NLS-1$
			} // delete failed

			if (logger.isEnabled(Level.FINEST)) {
				logger.log(Level.FINEST, request, "(" + request.getAttribute ("TO_PAGE")+ ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
			
			// This runs after success or failure, so a repeated request takes the null-BO branch.
			request.getSession().setAttribute ("CURRENT_BO", null); // KILL it. //$NON-NLS-1$
			request.setAttribute("errmsg", (err.equals ("") ? "" : "<ul>"+err+"</ul>")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

			ActionHelper.forward(request, response);
		} // currBO != null
	}

} // DeleteBusinessObject
