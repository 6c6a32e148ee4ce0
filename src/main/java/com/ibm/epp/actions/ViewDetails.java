/*
 * Handles the view-details request: it parses the id parameter into an object ID and an optional
 * application version, loads the matching rows, checks view permission for the object's type and
 * places the data in request and session attributes for the target page. The six-argument run
 * drives everything. For service participants it hands off to loadSvcParticipantDetails, which
 * fills the same attribute keys (EPP_ID, BOBJ, EPP_OBJ_ID, HIST_OBJ, CURRENT_BO) as the generic
 * object path. Both paths end by adding a breadcrumb and forwarding, unless an authorization check
 * fails first.
 */
package com.ibm.epp.actions;

import com.ibm.epp.data.BusinessObject;
import com.ibm.epp.data.CompoundObject;
import com.ibm.epp.data.ConfigObject;
import com.ibm.epp.data.EPP_ID;
import com.ibm.epp.data.ReadOnlyObject;
import com.ibm.epp.frame.ControllerServlet;
import com.ibm.epp.frame.Messages;
import com.ibm.epp.frame.UrlParams;

import java.util.StringTokenizer;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * View Details action.
 * 
 */
public class ViewDetails extends IAction
{
    private static final String copyright = "Licensed materials - Property of Example Vendor. All Rights Reserved.";

    /**
     * Resource permissions reported through getResPerms: one for the viewDetails action and one
     * for refreshing obj_details.jsp.
     */
    private static IAction.ResourcePermission[] resperms = { new IAction.ResourcePermission("viewDetails", "*", "*"),
        new IAction.ResourcePermission("obj_details.jsp-refresh", "*", "*"),};

    private static String[] triggers;

    @Override
    protected IAction.ResourcePermission[] getResPerms()
    {
        return resperms;
    }

    @Override
    public String[] getTriggers()
    {
        return triggers;
    }

    @Override
    public void run(ControllerServlet svlt, HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        // Always throws, so only the six-argument run below serves requests.
        throw new Exception();
    }

    @Override
    public void run(ControllerServlet svlt, HttpServletRequest request, HttpServletResponse response, String from, String to, String task)
            throws Exception
    {
        logger.log(Level.FINER, request, "ControllerServlet.action_viewDetails");
        // Drops any list cached in the session before the details view is built.
        request.getSession().removeAttribute("cached_list");
        
    	System.out.println("++++++++++++++++++++++++++++++++ VIEWDETAILS +++++++++++++++++++");
    	String tableKey = request.getParameter("id");
    	System.out.println("++++++++++++++++++++++++++++++++ TABLE KEY : "  +  tableKey);
    	// The id parameter holds one to three comma-separated parts; any other count leaves id as
    	// EPP_ID.INVALID and leads to the error branch below.
    	StringTokenizer st = new StringTokenizer(tableKey,",");
    	
    	
    	EPP_ID id = EPP_ID.INVALID;
    	String strAppVerID = "";
		// Two parts are object ID and application version ID, e.g. "123,45" gives id 123 and
		// strAppVerID "45".
		if (st.countTokens() == 2) {
			String strID = st.nextToken();
			strAppVerID = st.nextToken();
			System.out.println("++++++++++++++++++++++++++++++++ ID : " + strID);
			System.out.println("++++++++++++++++++++++++++++++++ APP_VERSION_ID : " + strAppVerID);
			id = new EPP_ID(strID.trim());
		}
		else if (st.countTokens() == 3) {
			String strCat = st.nextToken();
			String strKey = st.nextToken();
			strAppVerID = st.nextToken();
			System.out.println("++++++++++++++++++++++++++++++++ CATEGORY : " + strCat);
			System.out.println("++++++++++++++++++++++++++++++++ KEY : " + strKey);
			System.out.println("++++++++++++++++++++++++++++++++ APP_VERSION_ID : " + strAppVerID);
			id = new EPP_ID(0L);
		}
		else if (st.countTokens() == 1) {
			id = new EPP_ID(request.getParameter("id"));
			request.setAttribute("EPP_ID", id);
		}
   

		// Only the two- and three-part forms set strAppVerID, so only they read APP_VERSION_V to
		// store APP_ID in the session and expose APP_NAME and APP_VERSION.
		if (strAppVerID.length() > 0) {
			ReadOnlyObject bo = new ReadOnlyObject(request,"APP_VERSION_V", "APP_VERSION_ID", new EPP_ID(strAppVerID.trim()));

			
			request.getSession().setAttribute("DETAILS_APP_ID",
					new Integer(bo.getInt("APP_ID")));

			request.setAttribute("APP_NAME", bo.getStringVal("APP_NAME"));
			request.setAttribute("APP_VERSION", bo.getStringVal("VERSION"));

		}
		
		
		// On an invalid ID the user is sent back to the from page with the localized
		// viewDetailsError message taken from the session's MESSAGES bundle.
		if (!id.isValidId())
        {
            logger.log(Level.FINER, request, "ControllerServlet.action_viewDetails : error 1");
            request.setAttribute("TO_PAGE", request.getParameter("from"));
            request.setAttribute("errmsg",
                    ((Messages) request.getSession().getAttribute("MESSAGES")).getString("ControllerServlet.viewDetailsError"));
        }
        else
        {
            if (to.startsWith("obj_") || to.startsWith("service_participant_details.jsp"))
            {
                // prefetch OBJ_BASE to get the TYPE so we can get the correct extension table
                BusinessObject bo = new BusinessObject(request, "OBJ_BASE", id);
                // This overwrites any DETAILS_APP_ID set from the application version above, this
                // time with the object's own APP_ID.
                request.getSession().setAttribute("DETAILS_APP_ID", new Integer(bo.getStringVal("APP_ID")));
                String sObjType = bo.getStringVal("TYPE");
                logger.log(Level.FINER, request, "ControllerServlet.action_viewDetails : sObjType = " + sObjType);

                // The trimmed, lowercased TYPE is the resource name for authorization and routing,
                // e.g. TXN_PAYMENT gives txn_payment.
                String resource = sObjType.trim().toLowerCase();
                // A failed check returns at once, skipping the breadcrumb and the forward.
                if (!checkAuthorization(svlt, request, response, null, resource, "view", null)) return;

                //==============================
                // Special handling for svc participant start
                if (resource.equals("service_participant"))
                {
                	loadSvcParticipantDetails(request,id);
                } // Special handling for svc participant end
                //==============================
                else
                {
                    logger.log(Level.FINER, request, "ControllerServlet.action_viewDetails : op obj");

                    // Resolutions are read from ACTIVITY_BASE by OBJ_ID; any other type is read
                    // from its view by ID, e.g. "TXN_PAYMENT_V ", whose trailing space becomes
                    // part of the SQL text.
                    String tableName = resource.equals("resolution") ? "ACTIVITY_BASE" :  sObjType.trim() + "_V ";
                    ReadOnlyObject txnObj = new ReadOnlyObject(request, tableName, resource.equals("resolution") ? "OBJ_ID" : "ID", id);
                    UrlParams toParams = new UrlParams(to);
                    String oSeq = toParams.getValue("oSeq"); // sequence of object or null to load current
                    String tSeq = toParams.getValue("tSeq"); // sequence of transaction or null to load current
                    logger.log(Level.FINER, request, "ControllerServlet.action_viewDetails : oSeq = " + oSeq);
                    logger.log(Level.FINER, request, "ControllerServlet.action_viewDetails : tSeq = " + tSeq);

                    // Each type keeps its current sequence in its own column: payment, securities,
                    // batch and transmission have prefixed names, and every other type uses
                    // AUDIT_SEQ.
                    String auditSeqName = (resource.equals("txn_payment") ? "PAY_AUDIT_SEQ"
                            : (resource.equals("txn_securities") ? "SEC_AUDIT_SEQ" : (resource.equals("batch") ? "BAT_AUDIT_SEQ"
                                    : (resource.equals("transmission") ? "PT_AUDIT_SEQ" : "AUDIT_SEQ"))));
                    // sequences go into an SQL clause, so only numeric values are accepted
                    if ((tSeq != null) && (tSeq.length() > 0) && tSeq.matches("-?\\d+") && (!tSeq.equals(String.valueOf(txnObj.getInt(auditSeqName)))))
                    { // fetch history if we are not showing current
                        logger.log(Level.FINER, request, "ControllerServlet.action_viewDetails : hist Txn");
                        // The history row is read from H_<TYPE>_BASE, and a resolution's from
                        // H_ACTIVITY_BASE.
                        txnObj = new ReadOnlyObject(request, "H_" + (resource.equals("resolution") ? "ACTIVITY" : (sObjType.trim())) + "_BASE ",
                                id, "AND AUDIT_SEQ=" + tSeq);
                    }
                    logger.log(Level.FINER, request, "ControllerServlet.action_viewDetails : txnSeq = " + txnObj.getStringVal(auditSeqName));
                    // Get the object ID from the transaction
                    EPP_ID objID = txnObj.getEPP_ID(resource.equals("resolution") ? "OBJ_ID" : "ID");
                    // get the correct object - current may be too new or old
                    boolean bHist = false;
                    // Same test for the object: a numeric oSeq that differs from the OBJ_BASE
                    // AUDIT_SEQ loads that version from H_OBJ_BASE, keyed by the object ID read
                    // from the transaction rather than by the requested id.
                    if ((oSeq != null) && (oSeq.length() > 0) && oSeq.matches("-?\\d+") && (!oSeq.equals(bo.getStringVal("AUDIT_SEQ"))))
                    { // fetch history if we are not showing current
                        logger.log(Level.FINER, request, "ControllerServlet.action_viewDetails : hist Obj");
                        bHist = true;
                        bo = new BusinessObject(request, "H_OBJ_BASE", objID, "AND AUDIT_SEQ=" + oSeq);
                    }
                    logger.log(Level.FINER, request, "ControllerServlet.action_viewDetails : objSeq = " + bo.getStringVal("AUDIT_SEQ"));
                    // set the ID to the object ID taken from the transaction
                    request.setAttribute("EPP_ID", objID);
                    // BOBJ is the transaction row, current or historical, while EPP_OBJ_ID keeps
                    // the ID the request asked for.
                    request.setAttribute("BOBJ", txnObj);
                    request.setAttribute("EPP_OBJ_ID", id);
                    request.setAttribute("HIST_OBJ", bHist); // flag this is history
                    // CURRENT_BO in the session holds either the current OBJ_BASE row or the
                    // historical one chosen above.
                    request.getSession().setAttribute("CURRENT_BO", bo);
                }
            }
            else
            {
                // For other pages the resource is the target name up to its last underscore, e.g.
                // channel_details.jsp gives channel; a name without an underscore makes substring
                // throw.
                int idx = to.lastIndexOf('_');
                String resource = to.substring(0, idx);
                if (!checkAuthorization(svlt, request, response, null, resource, "view", null)) return;
                logger.log(Level.FINER, request, "ControllerServlet.action_viewDetails : non Operational");
            }
            // TO_PAGE takes the raw to request parameter, not the to argument.
            request.setAttribute("TO_PAGE", request.getParameter("to"));
        }
        // Runs on both the error and the success path; only a failed authorization check skips it.
        addBreadcrumb(svlt, request, from, to, task);
        ActionHelper.forward(request, response);
        logger.log(Level.FINER, request, "ControllerServlet.action_viewDetails - Exit");
    }

    /**
     * Load Details - <br>
     * loads the information pertinent to the service participant
     * view details for the given id.
     * 
     */

    static void loadSvcParticipantDetails(HttpServletRequest request, EPP_ID id)
    {
        logger.log(Level.FINER, request, "ControllerServlet.action_viewDetails : svc_part");
        logger.log(Level.FINER, request, "id = " + id);
        // The participant row is read twice: as an editable ConfigObject that becomes part of
        // CURRENT_BO, and as a ReadOnlyObject exposed as BOBJ.
        BusinessObject sp = new ConfigObject(request, "SVC_PARTICIPANT_BASE", "OBJ_ID", id, true);
        BusinessObject obj = new BusinessObject(request, "OBJ_BASE", id, true);
        ReadOnlyObject spObj = new ReadOnlyObject(request, "SVC_PARTICIPANT_BASE", "OBJ_ID", id);        

        // get ids of channels and service
        EPP_ID in_chan_id = sp.getEPP_ID("CHANNEL_IN_ID");
        EPP_ID out_chan_id = sp.getEPP_ID("CHANNEL_OUT_ID");
        EPP_ID svc_id = sp.getEPP_ID("SERVICE_ID");
        if (logger.isEnabled(Level.FINEST))
        {
            logger.log(Level.FINEST, request, "CHANNEL_IN_ID = " + in_chan_id);
            logger.log(Level.FINEST, request, "CHANNEL_OUT_ID = " + out_chan_id);
            logger.log(Level.FINEST, request, "SERVICE_ID = " + svc_id);
        }

        // map the ids to names after checking if valid ids
        // store names that are passed to the details JSPs
        String in_chan_name = "";
        String out_chan_name = "";
        String svc_name = "";

        // Each name stays empty when its ID is EPP_ID.INVALID, so no lookup is made for a missing
        // channel or service.
        if (!EPP_ID.INVALID.equals(in_chan_id))
        {
            BusinessObject inChan = new BusinessObject(request, "CHANNEL", in_chan_id, true);
            in_chan_name = inChan.getStringVal("NAME");
        }

        if (!EPP_ID.INVALID.equals(out_chan_id))
        {
            BusinessObject outChan = new BusinessObject(request, "CHANNEL", out_chan_id, true);
            out_chan_name = outChan.getStringVal("NAME");
        }

        if (!EPP_ID.INVALID.equals(svc_id))
        {
            ReadOnlyObject svc = new ReadOnlyObject(request, "SERVICE", svc_id, true);
            svc_name = svc.getStringVal("NAME");
        }
        
        // Combines the participant row and the OBJ_BASE row into one object under the
        // service_participant type.
        CompoundObject bo = new CompoundObject("service_participant");
        bo.add(sp);
        bo.add(obj);
        
        // Store the objects
        request.getSession().setAttribute("CURRENT_BO", bo);
        request.setAttribute("BOBJ", spObj);
        request.setAttribute("EPP_OBJ_ID", id);
        request.setAttribute("EPP_ID", id);
        request.setAttribute("in_chan_name", in_chan_name);
        request.setAttribute("out_chan_name", out_chan_name);
        request.setAttribute("svc_name", svc_name);
        // Service participants are only shown in their current version, so HIST_OBJ is false, and
        // EPP_ID and EPP_OBJ_ID are both the requested id.
        request.setAttribute("HIST_OBJ", Boolean.FALSE);
    }
}
