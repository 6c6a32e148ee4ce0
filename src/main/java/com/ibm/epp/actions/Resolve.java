/*
 * Submits a resolution action for either one business object or a batch of rows cached in the
 * session, sends it through a messaging service, then forwards to the next page. run copies the
 * form parameters into a ResolutionData; if mandatory fields are missing, it re-runs the
 * "viewDetails" action to show the form again with an error. Otherwise the session map
 * "resolution_summary" chooses the path: resolveMultiple when it is present, resolveSingle when it
 * is absent. For task "resolve", both paths look up the dual-control flag, call sendResolution and
 * reload the resolve data through GotoResolveAction. navigateTo then forwards according to the
 * task.
 */
package com.ibm.epp.actions;

import com.ibm.epp.data.BusinessObject;
import com.ibm.epp.data.CompoundObject;
import com.ibm.epp.data.EPP_ID;
import com.ibm.epp.data.ReadOnlyObject;
import com.ibm.epp.frame.Breadcrumb;
import com.ibm.epp.frame.ControllerServlet;
import com.ibm.epp.frame.DBManager;
import com.ibm.epp.frame.DBView;
import com.ibm.epp.frame.Messages;
import com.ibm.epp.frame.MessagingService;
import com.ibm.epp.frame.SQLHelper;
import com.ibm.epp.frame.Utilities;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Resolve extends IAction
{
	private static final String copyright = "Licensed materials - Property of Example  5655-FIN 5724-D96  (C) Copyright Example Corp. 2008,2011  All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
	
	/**
	 * Binds three triggers to the "resolution_action" resource: both submit paths need "execute",
	 * while "resolve_cancel" needs only "view".
	 */
	private static ResourcePermission[] resperms =
	{
		new ResourcePermission("resolution_action.jsp-resolve",          "resolution_action", "execute"),
		new ResourcePermission("resolution_action.jsp-all_alerts.jsp-continue", "resolution_action", "execute"),
		new ResourcePermission("resolve_cancel",                         "resolution_action", "view"   )
	};
	
	private static String[] triggers;
    
    protected ResourcePermission[] getResPerms() {
        return resperms;
    }
    
    /**
     * Per-request holder for the form values and the per-object status snapshot that
     * sendResolution passes to MessagingService.send. run, the resolve helpers and
     * lookupAuthRequiredFlag fill it in turn. The strings default to "" so later trim() calls do
     * not meet null; objStatus is the exception.
     */
    public static class ResolutionData {
    	
    	/**
    	 * Status date and type of one object as the user saw them. doResolveSingle compares the
    	 * snapshot with a fresh database read to detect a change made meanwhile.
    	 */
    	public static class ObjData {
    		private String objType;
    		private String objStatusDate = "";
    		public ObjData(String objType, String objStatusDate) {
    			this.objType = objType;
    			this.objStatusDate = objStatusDate;
    		}
    		public String getObjStatusDate() {
    			return objStatusDate;
    		}
    		public String getObjType() {
    			return objType;
    		}
    	}
    	
    	private Map objData = new HashMap(); //key=objID, value=ResolutionData.ObjData
    	private String actionName = "";
    	private String comment = "";
    	private String txnReference = "";
    	private String user = "";
    	/**
    	 * Holds DUAL_CONTROL_FLAG from lookupAuthRequiredFlag; "Y" makes sendResolution report
    	 * that the action awaits authorization, and it stays "" when no matching row exists.
    	 */
    	private String authRequiredFlag = "";
    	/**
    	 * Stays null until resolveSingle or doResolveMultiple sets it; doResolveSingle and
    	 * sendResolution dereference it.
    	 */
    	private String objStatus;
    }
    
    public String[] getTriggers()
    {
    	return triggers;
    }
    
	/**
	 * Always throws, so this action can only be driven through the overload that receives from, to
	 * and task.
	 */
	public void run(ControllerServlet svlt,
                    HttpServletRequest request, HttpServletResponse response)
                                                       throws Exception
	{
		throw new Exception();
	}
	
	public void run(ControllerServlet svlt,
                    HttpServletRequest request, HttpServletResponse response,
                    String from, String to, String task)
                                                       throws Exception
    {
        // Collects the label of each missing mandatory field, each followed by "<br>"; any content
        // sends the user back to the form.
        String errmsg = "";
        Messages msgs = (Messages)request.getSession().getAttribute("MESSAGES");
        logger.log(Level.FINER, request, "(ControllerServlet.action_resolve...)");
        ResolutionData data = new ResolutionData();
        // verify user
        if ((request.getSession().getAttribute("USER_NAME") != null) && !request.getSession().getAttribute("USER_NAME").equals(""))
            data.user = (String)request.getSession().getAttribute("USER_NAME");
        // verify parameters
        if ((request.getParameter("ACTION_ID") != null) && !request.getParameter("ACTION_ID").equals(""))
            data.actionName = request.getParameter("ACTION_ID");
        else errmsg += msgs.getString("Label.AllowableActions") + "<br>";
        if ((request.getParameter("COMMENT") != null) && !request.getParameter("COMMENT").equals(""))
            data.comment = request.getParameter("COMMENT");
        else errmsg += msgs.getString("Label.Comment") + "<br>";
        // TXN_REFERENCE is mandatory only for the "Ops Acknowledge" action; for any other action a
        // blank value stays "".
        if ((request.getParameter("TXN_REFERENCE") != null) && !request.getParameter("TXN_REFERENCE").equals(""))
            data.txnReference = request.getParameter("TXN_REFERENCE");
        else if ("Ops Acknowledge".equals(data.actionName))
        	errmsg += msgs.getString("Label.TxnReference") + "<br>";
        logger.log(Level.FINER, request, "action_resolve() - 1");
        // A non-null map here means batch mode, both for the resolve path below and for
        // navigateTo.
        Map cachedTable = (Map)request.getSession().getAttribute("resolution_summary");
        // Cancel skips validation so the user can leave a half-filled form.
        if (!"resolve_cancel".equals(task) && errmsg.length() > 0)
        {
        	request.setAttribute("errmsg", msgs.getString("Note.MandatoryField") + "<br>" + errmsg);
        	request.setAttribute("ACTION_ID", data.actionName);
        	request.setAttribute("COMMENT", data.comment);
        	DBManager dbManager = (DBManager)request.getSession().getAttribute("DB_MANAGER");
        	// The newest breadcrumb records the page the user came from. If that is a search page
        	// (the "_search.jsp" suffix must not be at index 0) or all_alerts.jsp, and a batch is
        	// cached, the form is shown again from there with the selected IDs.
        	String oldFrom = dbManager.getLastNthBreadcrumb(0).getFrom();
        	if ((cachedTable != null) && 
        		(oldFrom.indexOf("_search.jsp")>0 || oldFrom.equals("all_alerts.jsp")))
        	{
        		request.setAttribute("MULTIPLE_IDS", request.getParameter("id"));
        		from = oldFrom;
        	}
        	// When no viewDetails action is registered for this from/to pair, the error page is
        	// shown instead.
        	IAction action = IAction.getAction(from, to, "viewDetails");
        	if (action != null)
        		action.run(svlt, request, response, from, to, "viewDetails");
        	else
        	{
        		request.setAttribute("TO_PAGE", "/jsp/error.jsp");
        		RequestDispatcher rd = request.getRequestDispatcher("/jsp/error.jsp");
        		rd.forward(request, response);
        	}
        	return;
        }
        if (cachedTable != null)
            resolveMultiple(svlt, request, response, task, cachedTable, data);
        else
            resolveSingle(svlt, request, response, task, data);
        // After "resolve" the batch state is kept so the resolution page can show it again;
        // "continue" and cancel clear every batch-related attribute before leaving.
        if (!"resolve".equals(task))
        {
        	request.getSession().removeAttribute("resolution_summary");
            	request.removeAttribute("MULTIPLE_IDS");
            request.getSession().removeAttribute("MULTIPLE_IDS_STATE");
    		request.getSession().removeAttribute("RES_ACTION_AUTH_LIST");
    		request.getSession().removeAttribute("RES_ACTION_QUERY");
        }
        navigateTo(svlt, request, response, task, cachedTable != null);
	}
	
	
	/**
	 * CURRENT_BO is the object whose details page submitted the form. A CompoundObject is treated
	 * as a service participant: its second business object is used and its details come from
	 * SVC_PARTICIPANT_V. Otherwise the view is the trimmed TYPE plus "_V", e.g. "TXN " gives
	 * "TXN_V". Detail attributes for the page are loaded whatever the task.
	 */
	private void resolveSingle(ControllerServlet svlt,
                               HttpServletRequest request, HttpServletResponse response,
                               String task, ResolutionData data) throws Exception {
		
		boolean bSvcP = false;
		Object object = request.getSession().getAttribute("CURRENT_BO");
		if (object instanceof CompoundObject) {
			bSvcP = true;
			object = ((CompoundObject)object).getBusinessObjects()[1];
		}
		BusinessObject bo = (BusinessObject)object;
		
		String objType = bo.getStringVal("TYPE").trim();
        String tableName = bSvcP ? "SVC_PARTICIPANT_V" : objType + "_V";
        EPP_ID objID = bo.getId();
		EPP_ID appID = bo.getEPP_ID("APP_ID");
        ReadOnlyObject txnObj = new ReadOnlyObject(request, tableName, "ID", objID);
		
        if ("resolve".equals(task)) {
        	// The snapshot comes from the session copy, i.e. the version the user was looking at,
        	// not from the database.
        	data.objStatus = bo.getStringVal("STATUS");
        	data.objData.put(objID.toString(), new ResolutionData.ObjData(objType, bo.getStringVal("STATUS_DATE")));
            // The EPP_ID is converted to Integer through its string form, so a non-numeric ID
            // throws NumberFormatException.
            doResolveSingle(svlt, request, response, objID, new Integer(appID.toString()), data);
        }
        if (bSvcP)
        	ViewDetails.loadSvcParticipantDetails(request, objID);
        else {
            request.setAttribute("EPP_ID", txnObj.getId());
            request.setAttribute("BOBJ", txnObj);
            request.setAttribute("EPP_OBJ_ID", objID);
            request.setAttribute("HIST_OBJ", false);
        }
	}
	
	/**
	 * Batch counterpart of resolveSingle. It resolves only for task "resolve" and stores the
	 * shared status for the resolution page; it always passes the selected IDs through to the
	 * page.
	 */
	private void resolveMultiple(ControllerServlet svlt,
                                 HttpServletRequest request, HttpServletResponse response,
                                 String task, Map cachedTable, ResolutionData data)
                                                                throws Exception
    {
        logger.log(Level.FINER, request, "resolveMultiple()");
        if ("resolve".equals(task))
		{
			doResolveMultiple(svlt, request, response, cachedTable, data);
			request.getSession().setAttribute("MULTIPLE_IDS_STATE", data.objStatus);
		}
        request.setAttribute("MULTIPLE_IDS", request.getParameter("id"));
	}
	
	
	/**
	 * Concurrency check before sending: the OBJ_BASE row is read again, and if its STATUS or
	 * STATUS_DATE differs from the snapshot nothing is sent and errmsg names the action and the
	 * object type. In both cases the fresh object replaces CURRENT_BO. The allowed actions are
	 * reloaded for the status the user saw, together with whether the user's authorization
	 * conflicts for this object.
	 */
	private void doResolveSingle(ControllerServlet svlt,
                                 HttpServletRequest request, HttpServletResponse response,
                                 EPP_ID objID, Integer appID, ResolutionData data) throws Exception {
		logger.log(Level.FINER, request, "ControllerServlet.action_resolve : doResolve");
		lookupAuthRequiredFlag(request, data, appID);

		if (logger.isEnabled(Level.FINEST))
		{
			logger.log(Level.FINEST, request, "Resolve parameter submitted:");
			logger.log(Level.FINEST, request, "action=" + data.actionName.trim() +
		           "; comment=" + data.comment.trim());
		}
		
		BusinessObject preCheck = new BusinessObject(request, "OBJ_BASE", objID);
		String err = null;
		
		Messages msgs = (Messages)request.getSession().getAttribute("MESSAGES");
		
		ResolutionData.ObjData objData = (ResolutionData.ObjData)data.objData.get(objID.toString());
		
		if (!data.objStatus.equals(preCheck.getStringVal("STATUS")) ||
			!objData.objStatusDate.equals(preCheck.getStringVal("STATUS_DATE")))
		{	
			String[] subs = new String[2];
			subs[0] = data.actionName.trim();
			subs[1] = objData.objType;
			err = msgs.getString("Note.ResolveActionObjChanged", subs);
		}
		if (null == err) {
			sendResolution(request, msgs, data);
		} else {
			request.setAttribute("errmsg", err);
		}
		request.getSession().setAttribute("CURRENT_BO", preCheck);
		boolean userAuthConflict = GotoResolveAction.isUserAuthConflict(request, new ArrayList(Arrays.asList(new String[] {objID.toString()})));
		GotoResolveAction.lookupResolveData(svlt, request, data.objStatus, appID, userAuthConflict);
	}
	
	/**
	 * Builds the snapshot from the cached rows. Each row's display-formatted status date (pattern
	 * "d MMM yyyy, HH:mm.ss") is reformatted to "yyyy-MM-dd HH:mm:ss.SSS", with milliseconds
	 * always ".000". The status is taken from the first row the iterator returns. Unlike the
	 * single path, nothing is compared against the database before sending.
	 */
	private void doResolveMultiple(ControllerServlet svlt,
                                   HttpServletRequest request, HttpServletResponse response,
                                   Map cachedTable, ResolutionData data) throws Exception {
		logger.log(Level.FINER, request, "ControllerServlet.action_resolve : doResolve");
		SimpleDateFormat srcFmt = new SimpleDateFormat("d MMM yyyy, HH:mm.ss");
		SimpleDateFormat destFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		ArrayList objectIDList = new ArrayList();
		for (Iterator rows = cachedTable.values().iterator(); rows.hasNext(); ) {
			logger.log(Level.FINER, request, "row");
			Map row = (Map)rows.next();
			// A date not matching the source pattern throws ParseException, aborting the whole
			// batch before anything is sent.
			Date statusDate = srcFmt.parse((String)row.get("status_date"));
			data.objData.put(row.get("id"), new ResolutionData.ObjData((String)row.get("objtype"), destFmt.format(statusDate)));
			objectIDList.add((String)row.get("id"));
			if (data.objStatus == null) {
				data.objStatus = (String)row.get("status");
			}
		}
		logger.log(Level.FINER, request, "done");
		StringBuffer sbObjIDs = new StringBuffer();
		Utilities.listToStringBuffer(objectIDList, sbObjIDs, false);
		// Only the first application ID returned for the selected objects is used, both for the
		// flag lookup and for reloading the resolve data.
		Integer appID = (Integer)Utilities.getAppIDsForObjList(request, sbObjIDs.toString()).get(0);
		// TODO should maybe ensure there's only one distinct / common appID in the list ?
		lookupAuthRequiredFlag(request, data, appID);
		if (logger.isEnabled(Level.FINEST))
		{
			logger.log(Level.FINEST, request, "Resolve parameter submitted:");
			logger.log(Level.FINEST, request, "action=" + data.actionName.trim() +
		           "; comment=" + data.comment.trim());
		}
		Messages msgs = (Messages)request.getSession().getAttribute("MESSAGES");
		sendResolution(request, msgs, data);
		
		boolean userAuthConflict = GotoResolveAction.isUserAuthConflict(request, objectIDList);

		GotoResolveAction.lookupResolveData(svlt, request, data.objStatus, appID, userAuthConflict);
	}
	
	/**
	 * Sends the resolution and reports the outcome as a request attribute. A send failure is
	 * logged, and its message goes into errmsg without setting RESOLUTION_SUBMITTED. On success
	 * infomsg carries either the authorization-required note (flag "Y") or the submitted note.
	 */
	private void sendResolution(HttpServletRequest request, Messages msgs, ResolutionData data) throws Exception {
		String result = null;
    	MessagingService svc = new MessagingService(request.getSession());
		try {
			svc.send(data.actionName.trim(),
			         data.user.trim(),
			         data.authRequiredFlag,
			         data.comment.trim(),
			         data.txnReference.trim(),
			         data.objData,
			         data.objStatus.trim());
		} catch (Exception ex) {
			logger.log(Level.SEVERE, request, ex);
			result = "An error occurred sending your resolution request '" + data.actionName.trim() + "':  <br>" + ex.getLocalizedMessage() + " ...";
			request.setAttribute("errmsg", result);
			return;
		}
		if ("Y".equals(data.authRequiredFlag)) {
			result = msgs.getString("Note.ResolveActionAuthRequired", data.actionName.trim());
		} else {
			result = msgs.getString("Note.ResolveActionSubmitted", data.actionName.trim());
		}
		request.setAttribute("RESOLUTION_SUBMITTED", "RESOLUTION_SUBMITTED");
		request.setAttribute("infomsg", result);
	}
	
	/**
	 * Builds the query by concatenation, putting the action name and status inside quoted literals
	 * and the app ID as an unquoted number. Only the first row counts, and its flag is trimmed. An
	 * SQLException is logged at WARNING and not rethrown, so the flag keeps its previous value;
	 * the view is closed in every case.
	 */
	private void lookupAuthRequiredFlag(HttpServletRequest request, ResolutionData data, Integer appID) {
		StringBuffer aQuerySB = new StringBuffer("select DUAL_CONTROL_FLAG from ");
		aQuerySB.append(SQLHelper.qualifyTableName(request, "FSM_RESOLVE_ACT_V "));
		aQuerySB.append(" WHERE RESOLUTION_ACTION = '");
		// escape quotes in the string literals
		aQuerySB.append(escapeQuotes(data.actionName));
		aQuerySB.append("' AND STATE = '");
		aQuerySB.append(escapeQuotes(data.objStatus));
		aQuerySB.append("' AND APP_ID = ");
		aQuerySB.append(appID);
		aQuerySB.append(" ORDER BY RESOLUTION_ACTION ");
		DBView vw = new DBView(aQuerySB.toString(), request);
		try {
			ResultSet rs = vw.getResultSet();
			if (rs.next()) {
				data.authRequiredFlag = rs.getString("DUAL_CONTROL_FLAG").trim();
			}
		} catch (SQLException ex) {
			DBView.LogSQLException(ex, request.getSession(), Level.WARNING);
		} finally {
			vw.close();
		}
	}
	
	/**
	 * Doubling each single quote keeps the value inside one SQL literal, e.g. it's becomes it''s.
	 * Null is returned unchanged, which StringBuffer.append writes as the text "null".
	 */
	private static String escapeQuotes(String value) {
		return (value == null) ? null : value.replace("'", "''");
	}
	
	/**
	 * For "resolve", a batch goes back to resolution_action.jsp and a single object goes to
	 * obj_details.jsp with task viewDetails. Because TO_PAGE already carries "?tabid=1", the id,
	 * from, to and task values are joined with "&". "continue" rewrites the newest breadcrumb to
	 * reopen the origin page, with task "search" for a batch or "viewDetails" for one object. Any
	 * other task simply returns to the origin page.
	 */
	static void navigateTo(ControllerServlet svlt,
                           HttpServletRequest request, HttpServletResponse response,
                           String task, boolean bMultiple)
                                           throws IOException, ServletException
	{
		DBManager dbManager = (DBManager)request.getSession().getAttribute("DB_MANAGER");
		if ("resolve".equals(task))
		{
			if (bMultiple)
			{
				request.setAttribute("TO_PAGE", "resolution_action.jsp?tabid=1");
			}
			else
			{
				request.setAttribute("TO_PAGE", "obj_details.jsp?tabid=1");
				task = "viewDetails";
			}
			String from = request.getParameter("from");
			String to = (String)request.getAttribute("TO_PAGE");
			String id = request.getParameter("id");
			// A missing or "undefined" id falls back to the EPP_ID attribute that resolveSingle
			// sets; in batch mode that attribute is absent, so id can stay as it was.
			if (id == null || id.equals("undefined"))
			{
				EPP_ID eppID = (EPP_ID)request.getAttribute("EPP_ID");
				if (eppID != null)
					id = eppID.toString();
			}
			ActionHelper.forward(request, response, request.getAttribute("TO_PAGE").toString() +
				"&id="   + id   + 
				"&from=" + from + 
				"&to="   + to   + 
				"&task=" + task  );
		} 
		else if ("continue".equals(task)) 
		{
			String from = dbManager.getLastNthBreadcrumb(0).getFrom();
			logger.log(Level.FINER, request, "Modifying breadcrumb trail");
			Breadcrumb crumb = new Breadcrumb(from, from, bMultiple ? "search" : "viewDetails", request.getParameter("id"));
			logger.log(Level.FINER, request, crumb.toString());
			dbManager.modifyLastBreadcrumb(crumb, request);
			request.setAttribute("TO_PAGE", from);
			ActionHelper.forward(request, response);
		} 
		else
		{
			String from = dbManager.getLastNthBreadcrumb(0).getFrom();
			request.setAttribute("TO_PAGE", from);
			ActionHelper.forward(request, response);
		}
	}
	
	/**
	 * Builds the same detail URL as the resolve branch of navigateTo, with task fixed to
	 * "viewDetails". The TO_PAGE attribute must already be set and contain a query string, since
	 * parameters are joined with "&" and a null attribute throws on toString.
	 */
	static void fwdToDetails(ControllerServlet svlt,
                             HttpServletRequest request, HttpServletResponse response)
                                           throws IOException, ServletException
	{
		String from = request.getParameter("from");
		String to = (String)request.getAttribute("TO_PAGE");
		String id = request.getParameter("id");
		String task = "viewDetails";
		ActionHelper.forward(request, response, request.getAttribute("TO_PAGE").toString() +
			 "&id="   + id   + 
		     "&from=" + from + 
		     "&to="   + to   + 
		     "&task=" + task  );
	}
}
