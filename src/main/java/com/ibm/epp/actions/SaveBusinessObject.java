/*
 * Saves the session's current editable object from the request after an authorization check, then
 * prepares the next page. run checks "create" or "edit" permission, depending on the object's
 * new-record flag, against DETAILS_APP_ID. It then applies a message-set check for format_edit.jsp
 * before updateFromRequest and save. On success it sets TO_PAGE and rewrites the newest
 * breadcrumb. On failure it returns to the originating page with the failed object and an HTML
 * error list. When authorization fails, run forwards nowhere itself.
 */
package com.ibm.epp.actions;

import com.ibm.epp.data.BusinessObject;
import com.ibm.epp.data.CompoundObject;
import com.ibm.epp.data.IObjectPersist;
import com.ibm.epp.frame.Breadcrumb;
import com.ibm.epp.frame.ControllerServlet;
import com.ibm.epp.frame.DBManager;
import com.ibm.epp.frame.Messages;

import java.sql.SQLException;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SaveBusinessObject extends IAction
{
	private static final String copyright = "Licensed materials - Property of Example  5655-FIN 5724-D96  (C) Copyright Example Corp. 2008,2011  All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	private static ResourcePermission[] resperms = { new ResourcePermission("save", "*", "*")
	};
	
	private static String[] triggers;
	
	protected ResourcePermission[] getResPerms()
	{
		return resperms;
	}
	
	public String[] getTriggers()
	{
		return triggers;
	}

	public void run(ControllerServlet svlt,
                    HttpServletRequest request, HttpServletResponse response)
                                                       throws Exception
	{
		logger.log(Level.FINER, request, "(ControllerServlet.action_saveBusinessObject)");
		String err = "";
		boolean bAuth = true;
		IObjectPersist bo = (IObjectPersist)request.getSession().getAttribute("CURRENT_BO");
		Integer respermAppID = (Integer)request.getSession().getAttribute("DETAILS_APP_ID");
		// With no app ID in the session, -1 is passed to the permission check.
		respermAppID = (respermAppID == null) ? -1 : respermAppID;
		Messages msgs = (Messages)request.getSession().getAttribute("MESSAGES");
		if (bo == null)
		{
			logger.log(Level.WARNING, request, "ControllerServlet.NoSessionBO");
			err += "<li>" + msgs.getString("ControllerServlet.NoSessionBO") + "</li>";
		}
		else
		{
			String resource = bo.getResourceIdentifier();
			boolean bNew = bo.getNewRecordFlag();
			bAuth = checkAuthorization(svlt, request, response, null, resource,
			                              bNew ? "create" : "edit",
			                              respermAppID);
			if (bAuth)
			{
				String from = request.getParameter("from");
				if ("format_edit.jsp".equals(from))
				{
					String domain = request.getParameter("MSG_DOMAIN");
					String msgSet = request.getParameter("MSG_SET");
					// Editing a format in the MRM message domain requires a message set name.
					if ("MRM".equals(domain) && (msgSet == null || msgSet.length() == 0))
						err += "<li>" + msgs.getString("ControllerServlet.NoMRMMsgSet") + "</li>";
				}
				if (err.length() == 0)
				{
					bo.updateFromRequest(request);
					if (bo.save())
					{
						String toPage = request.getParameter("to");
						if (null == toPage)
						{
							request.removeAttribute("TO_PAGE");
						}
						else
						{
							String idStr = "";
							String newTask = "goto";
							// Search pages are opened without an ID and with the session object
							// cleared; other pages get "?id=" plus the saved object's ID.
							if (toPage.endsWith("_search.jsp"))
							{
								request.getSession().setAttribute("CURRENT_BO", null);
							}
							else
							{
								idStr = bo.getIdString();
								// For a service participant, the compound's part not backed by
								// OBJ_BASE is the participant. Its details are loaded, and its own
								// ID and task viewDetails go into the URL and the breadcrumb.
								if (toPage.startsWith("service_participant_") ||
									"service_participant_edit.jsp".equals(from))
								{
									//service participant was just edited
									BusinessObject[] boArray = ((CompoundObject)bo).getBusinessObjects();
									BusinessObject sp = boArray[0];
									if (boArray[0].getUnqualifiedTableName().equalsIgnoreCase("OBJ_BASE"))
									{
										sp = boArray[1];
									}
									ViewDetails.loadSvcParticipantDetails(
											request, sp.getEPP_ID("OBJ_ID"));
									idStr = sp.getId().toString();
									newTask = "viewDetails";
								}
								toPage += "?id=" + idStr;
							}
							request.setAttribute("TO_PAGE", toPage);
							DBManager mgr = (DBManager)request.getSession().getAttribute("DB_MANAGER");
							// The breadcrumb stores the from and to parameters as sent, not the
							// toPage rewritten above.
							mgr.modifyLastBreadcrumb(new Breadcrumb(request.getParameter("from"),
											  request.getParameter("to"),
											  newTask,
											  idStr), request);
						}
					}
					else
					{
						String id = bo.getIdString();
						err += "<li>" + msgs.getString("ControllerServlet.SaveBOError") + "</li>";
						Exception e = bo.getLastError();
						if (null != e && e instanceof SQLException)
						{
							SQLException se = (SQLException) e;
							String sqlState = se.getSQLState();
							// SQLSTATE 23505 is the standard code for a unique-constraint
							// violation.
							if ("23505".equals(sqlState))
							{
								err += "<li>Business object was not unique in the database.</li>";
							}
						}
						// An unsaved record reports its ID as "0" or "'null'"; both become
						// "undefined" in the return URL.
						if ("0".equals(id) || "'null'".equals(id))
							id = "undefined";
						request.setAttribute("TO_PAGE", request.getParameter("from") + "?id=" + id);
						request.setAttribute("FAIL_BO", bo);
						// The failed object travels to the page as FAIL_BO and is removed from the
						// session.
						request.getSession().setAttribute("CURRENT_BO", null);
					}
				}
				else
				{
					request.setAttribute("TO_PAGE", request.getParameter("from"));
				}	
			}
		}
		if (bAuth)
		{
			if (err.length() > 0)
			{
				request.setAttribute("errmsg", "<ul>" + err + "</ul>");
			}
			ActionHelper.forward(request, response);
		}
	}
}
