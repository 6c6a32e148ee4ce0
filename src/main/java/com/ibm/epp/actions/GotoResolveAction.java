package com.ibm.epp.actions;

import com.ibm.epp.data.BusinessObject;
import com.ibm.epp.data.CompoundObject;
import com.ibm.epp.data.EPP_ID;
import com.ibm.epp.data.ReadOnlyObject;
import com.ibm.epp.frame.ControllerServlet;
import com.ibm.epp.frame.DBView;
import com.ibm.epp.frame.Messages;
import com.ibm.epp.frame.SQLHelper;
import com.ibm.epp.frame.Utilities;
import com.ibm.ima.security.authorization.IMAUser;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/******************************************************************************
 * GotoResolveAction Resolve Current/Selected.
 * The user has selected to resolve the objects selected in a search list
 * (or all_alerts.jsp) or the currently displayed object.
 *
 * Logic
 * <ul>
 * - $IF (called from a search page or all_alerts.jsp) <br>
 * -- resolve the selected objects of the list <br>
 * - $ELSE <br>
 * -- currentBO == reloaded state of CURRENT_BO <br>
 * -- IF (currentBO.Status == CURRENT_BO.Status<br>
 * -- AND currentBO.Status_Date == CURRENT_BO.Status_Date) <br>
 * --- lookup the resolve data and forward<br>
 * -- ELSE<br>
 * --- ERROR cause Status/Status_date changed<br>
 * --- navigate to viewDetails<br>
 * -- ENDIF<br>
 * - $ENDIF<br>
 * </ul>
 */
@SuppressWarnings({"unchecked"})
public class GotoResolveAction extends IAction {
    // Both triggers need "view" on resolution_action. Triggers are lowercased when built, so they
    // match the lowercased keys that IAction.getAction looks up.
    private static IAction.ResourcePermission[] resperms = {
        new IAction.ResourcePermission("resolution_action.jsp-goto", "resolution_action", "view"),
        new IAction.ResourcePermission("resolution_action.jsp-viewDetails", "resolution_action", "view")
        };
    private static String[] triggers = null;

    protected IAction.ResourcePermission[] getResPerms() {
        return resperms;
    }

    public String[] getTriggers() {
        return triggers;
    }

    // This action replaces the six-argument run and never calls the base version. The base
    // dispatch into this method is therefore not taken, and reaching it throws.
    public void run(ControllerServlet svlt, HttpServletRequest request,
                    HttpServletResponse response) throws Exception {
        throw new Exception();
    }
    // Replaces the base run. The breadcrumb is added here and the work is dispatched directly,
    // without looking up a ResourcePermission for from/to/task. The from value must not be null.
    public void run(ControllerServlet svlt, HttpServletRequest request,
                    HttpServletResponse response,
                    String from, String to, String task) throws Exception {
        logger.log(Level.FINER, request, "(ControllerServlet.goto_resolve_action)");

        addBreadcrumb(svlt, request, from, to, task);

        // Search pages and all_alerts.jsp resolve the selected objects,
        // any other page resolves the current object.
        if (from.indexOf("_search.jsp") > 0 || from.equals("all_alerts.jsp")) {
            processMultiple(svlt, request, response);
        } else {
            processSingle(svlt, request, response);
        }
    } // run

    // Process the single goto resolve for the current object.
    private void processSingle(ControllerServlet svlt, HttpServletRequest request,
                               HttpServletResponse response) throws Exception {
        // A selection left by an earlier list resolve is dropped, so the page and Resolve take
        // the current object.
        request.getSession().removeAttribute("resolution_summary");
        request.getSession().removeAttribute("MULTIPLE_IDS_STATE");

        // Get the original BusinessObject and check for compound objects.
        // A service participant is held as a compound object.
        Object o = request.getSession().getAttribute("CURRENT_BO");
        BusinessObject oldBO = null;

        boolean bSvcP = false;
        if (o instanceof CompoundObject) {
            // Get the BO array and pull the object for checking.
            BusinessObject[] boArray = ((CompoundObject) o).getBusinessObjects();

            // Use slot 1 unless slot 0 is the OBJ_BASE object.
            oldBO = boArray[1];
            // The array must hold at least two objects. Slot 0 is used only when its table is
            // OBJ_BASE, otherwise slot 1.
            if (boArray[0].getUnqualifiedTableName().equalsIgnoreCase("OBJ_BASE")) {
                oldBO = boArray[0];
            }
            bSvcP = true;
        } else {
            oldBO = (BusinessObject)o;
        }
        // TYPE is trimmed because it feeds the view name and the changed-object message.
        String objType = (oldBO == null) ? null : oldBO.getStringVal("TYPE").trim();

        boolean bStatusOk = false;
        boolean bStatusDateOk = false;

        if (oldBO != null) {

            // Get the current BusinessObject
            // Create a new object with same ID from oldBO
            BusinessObject currentBO = new BusinessObject(request, "OBJ_BASE", oldBO.getId());

            // Compare current and old values of Status and Status date.
            bStatusOk = currentBO.getStringVal("STATUS").equals(oldBO.getStringVal("STATUS"));
            // Status and status date must both equal the reloaded values. A status set again to
            // the same value with a new date still counts as changed.
            bStatusDateOk = currentBO.getStringVal("STATUS_DATE").equals(oldBO.getStringVal("STATUS_DATE"));

            // Get the EPP_Obj object
            EPP_ID objID = oldBO.getId();
            ReadOnlyObject txnObj = null;
            // Load the current object values for reload.
            if (bSvcP) {
                // For a service participant the details loader fills the request, and CURRENT_BO
                // stays the compound object.
                ViewDetails.loadSvcParticipantDetails(request, objID);
            } else {
                // The detail view name is built from the object's TYPE plus the view suffix.
                txnObj = new ReadOnlyObject(request, oldBO.getStringVal("TYPE").trim() + "_V ", "ID", objID);
                request.setAttribute("EPP_ID", txnObj.getId());
                request.setAttribute("BOBJ", txnObj);
                request.setAttribute("EPP_OBJ_ID", objID);
                request.setAttribute("HIST_OBJ", Boolean.FALSE);

                // CURRENT_BO is replaced with the reloaded state, so later steps see the values
                // just compared.
                request.getSession().setAttribute("CURRENT_BO", currentBO);
            }

            // Resolve actions are offered only when the object is unchanged. Otherwise the user
            // goes back to the details page with Note.ObjChanged.
            if (bStatusOk && bStatusDateOk) {

                // This results in only one object ID in the list
                // being processed.
                ArrayList objectIDList = new ArrayList(Arrays.asList(new String[] {objID.toString()}));

                boolean userAuthConflict;
                // The conflict check takes a collection of string IDs, so the single ID is wrapped
                // in a list.
                userAuthConflict = isUserAuthConflict(request, objectIDList);

                // Here the old status equals the reloaded one. APP_ID comes from the reloaded
                // object.
                lookupResolveData(svlt, request, oldBO.getStringVal("STATUS"),
                                  new Integer(currentBO.getEPP_ID("APP_ID").toString()), userAuthConflict);
                ActionHelper.forward(request, response);
            } else {
                // get error message
                String err = null;
                Messages msgs = (Messages)request.getSession().getAttribute("MESSAGES");
                err = msgs.getString("Note.ObjChanged", objType);
                request.setAttribute("errmsg", err);
                Resolve.navigateTo(svlt, request, response, "viewDetails", false);
            }
        } // if old BO != null
    }  // processSingle

    // Process the multiple object resolve for the objects selected in a list.
    private void processMultiple(ControllerServlet svlt, HttpServletRequest request,
                                 HttpServletResponse response) throws Exception {

        // A state saved by an earlier multiple resolve in this session takes precedence. The id
        // parameter is read only when none is saved, and then it must be present.
        String sState = (String)request.getSession().getAttribute("MULTIPLE_IDS_STATE");

        sState = (sState == null) ? request.getParameter("id").trim() : sState;

        // Get the cached list from the prior query to the search result
        Map cachedTable = (Map)request.getSession().getAttribute("cached_list");
        // A TreeMap keeps the summary sorted by ID string, which is lexical order: "10" sorts
        // before "9".
        Map newCachedTable = new TreeMap();
        ArrayList objectIDList = new ArrayList();

        // Build the IdList object from the selected check boxes.
        StringBuffer ids = new StringBuffer();
        Enumeration enumNames = request.getParameterNames();
        while (enumNames.hasMoreElements()) {
            String name = (String)enumNames.nextElement();

            // name would be: '_sel_' + _id (objId)
            if (name.startsWith("_sel_")) {
                String id = name.substring("_sel_".length());
                // Only all-digit names are taken, so the comma list and the later IN lists hold
                // digits only.
                if (!isNumericId(id)) {
                    continue;
                }
                ids.append(id);
                ids.append(", ");
                // separate array list for userAuthConflict checking
                objectIDList.add(id);
                // The session must hold cached_list. A selected ID absent from it is stored with a
                // null value.
                newCachedTable.put(id, cachedTable.get(id));
            }
        } // end while

        // See if user Tries to resolve with nothing selected...
        if (objectIDList.isEmpty()) {
            // With nothing selected, the request returns to the page it came from.
            request.setAttribute("TO_PAGE", request.getParameter("from"));
        } else {

            // Strip the trailing ,
            if (ids.length() >= 2) {
                // For example, "12, 34, " becomes "12, 34".
                ids.setLength(ids.length() - 2);
            }

            boolean userAuthConflict;
            userAuthConflict = isUserAuthConflict(request, objectIDList);
            // In order to set the right app version, we need the resolution app id
            List resolveAppIDs = Utilities.getAppIDsForObjList(request, ids.toString());
            Integer appID = null;

            // Check to see if more than a single app id is present in the selected objects
            if (resolveAppIDs.size() != 1) {
                request.getSession().removeAttribute("DETAILS_APP_ID");
                throw new Exception("Only Objects from 1 Application can be selected for resolution!");
            }

            appID = (Integer)resolveAppIDs.get(0);

            request.getSession().setAttribute("DETAILS_APP_ID", appID);
            lookupResolveData(svlt, request, sState, appID, userAuthConflict);

            request.setAttribute("MULTIPLE_IDS", ids.toString());
            // Saved so that the next multiple resolve in this session reuses this state.
            request.getSession().setAttribute("MULTIPLE_IDS_STATE", sState);
            request.getSession().setAttribute("resolution_summary", newCachedTable);

            // no longer need this map
            request.getSession().removeAttribute("cached_list");
        }

        ActionHelper.forward(request, response);
    }   // end private void processMultiple


    /*
     * isUserAuthConflict
     *            Specifications.
     *            -  Selected objects.
     *            -  Command transaction
     *            -  Logged in user is the same as the command user
     *
     * Description.
     *            Query the selected objects and see if any is a command
     *            transaction of the same logged in user.  If so the
     *            "Authorize" resolve action is removed.
     *
     *            For example:  TXN command by User1
     *
     *            User1 logs in and when resolving the transaction cannot
     *            authorize it since he generated the TXN.  That is he cannot
     *            authorize his own activity.
     */
    static boolean isUserAuthConflict(HttpServletRequest request, Collection objectIDList) {

        // Stays false on an empty list or an SQL error, which leaves Authorize available.
        boolean result = false;    // On error, allow the user to authorise

        // Get the user name
        Messages messages = (Messages)request.getSession().getAttribute("MESSAGES");
        // This fallback name is used when the session has no USER_NAME or an empty one.
        String loggedInUserName = messages.getString("ControllerServlet.SecurityOff");
        if (request.getSession().getAttribute("USER_NAME") != null && request.getSession().getAttribute("USER_NAME").equals("") == false) {
            loggedInUserName = ((String)request.getSession().getAttribute("USER_NAME"));
        }

        // Build the IN list of the object IDs
        StringBuffer objectIDListStr = new StringBuffer("(");

        boolean firstID = true;
        Iterator objectListIterator = objectIDList.iterator();
        while (objectListIterator.hasNext()) {
            String objID = (String)objectListIterator.next();
            // Non-numeric IDs are skipped. For example, ["5", "x", "7"] gives "(5,7)".
            if (!isNumericId(objID)) {
                continue;
            }
            if (!firstID) {
                objectIDListStr.append(",");
            }
            objectIDListStr.append(objID);
            firstID = false;
        } // while
        objectIDListStr.append(")");  // object list

        // If no ID was appended, the query is skipped, since "()" is not a valid IN list.
        if (firstID) {
            return result;
        }

        StringBuffer qryUserConflict = new StringBuffer();
        qryUserConflict.append("SELECT T.ID FROM " + SQLHelper.qualifyTableName(request, "TRANSACTION_V") + " T ");
        qryUserConflict.append(" WHERE T.ID IN " + objectIDListStr.toString());
        // Single quotes are doubled for the SQL literal, so O'Neil becomes O''Neil. USER is quoted
        // as a column name.
        qryUserConflict.append(" AND \"USER\" = '" + loggedInUserName.replace("'", "''") + "'");
        qryUserConflict.append(" AND T.SUBTYPE = 'COMMAND'");

        logger.log(Level.FINEST, "************* SQL Query [" + qryUserConflict + "].");

        DBView cmdTransaction = new DBView(qryUserConflict.toString(), request);

        try {
            ResultSet rs = cmdTransaction.getResultSet();
            // One row is enough: at least one selected object is a command transaction of this
            // user.
            if (rs.next()) {
                result = true;
            }
        } catch (SQLException ex) {
            // SQL errors are logged as warnings, and the result stays false.
            DBView.LogSQLException(ex, request.getSession(), Level.WARNING);
        } finally {
            cmdTransaction.close();
        }

        logger.log(Level.FINEST, "************* SQL Query result [" + result + "].");

        // return the result
        return result;
    }

    // Accepts ASCII digits only. Null and empty give false. There is no length limit, so the value
    // may exceed any numeric type.
    private static boolean isNumericId(String id) {
        if (id == null || id.length() == 0) {
            return false;
        }
        for (int i = 0; i < id.length(); i++) {
            char c = id.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }

    /*
     * Lookup Resolve Data
     * Query the data to get a unique list of authorized resolve actions for the user
     * for the given state and application.
     */
    static void lookupResolveData(ControllerServlet svlt, HttpServletRequest request, String sState, Integer appID, boolean userAuthConflict)
    throws SQLException {

        /*
        Resolve Action Query SQL text
        SELECT RESOLUTION_ACTION
        FROM FSM_RESOLVE_ACT_V
        WHERE APP_ID = appID and STATE = State

        If the user may not execute resolution actions on the whole app,
        it is restricted to the RES_PERM entries of type RES_ACT for the
        STATE that belong to the groups the user is in.
        */

        // The full query is cached in the session for the search list,
        // the restricted one builds the list of authorized actions.

        request.getSession().setAttribute("DETAILS_APP_ID", appID);

        // With security off, the user may execute every resolve action of the application.
        boolean bGlobalExecute = true;
        StringBuffer authGroups = new StringBuffer();

        if (svlt.getPMPSecurityManager().isSecurityEnabled()) {
            bGlobalExecute = false;
            HttpSession session = request.getSession();
            String userName = (String)session.getAttribute("USER_NAME");
            IMAUser user = svlt.getPMPSecurityManager().getUser(userName);
            // Build a string for "IN" executing group
            Utilities.listToStringBuffer(user.getGroups(), authGroups, true);
            Set authAppIDs = svlt.getPMPSecurityManager().getAuthorizationManager().getUserAuthorizedAppIDs(user, "GUI",
                             "resolution_action", "execute");
            // Execute rights on the whole application apply only if its ID is among the authorized
            // ones. Otherwise actions are restricted per state through RES_PERM.
            bGlobalExecute = authAppIDs.contains(appID);
        }

        logger.log(Level.FINEST, request, "conflict = " + userAuthConflict);

        // The action is selected twice, as a and b. ORDER BY uses alias a.
        String qryRestrict = "SELECT DISTINCT RESOLUTION_ACTION a,RESOLUTION_ACTION b FROM " +
                             SQLHelper.qualifyTableName(request, "FSM_RESOLVE_ACT_V AV");
        // select RES_PERM tables if not global execute for user on the app...
        // must be added to the query.
        if (!bGlobalExecute) {
            // The permission tables go into the FROM list now, because the WHERE clause is
            // appended after it.
            qryRestrict += ", " + SQLHelper.qualifyTableName(request, "RES_PERM RP");
            qryRestrict += ", " + SQLHelper.qualifyTableName(request, "GRP_RES_PERM_REL GR");
        }

        // Quotes in the state are doubled for the SQL literal.
        qryRestrict += " WHERE AV.STATE = '" + sState.replace("'", "''") + "'";
        qryRestrict += " AND AV.APP_ID = " + appID;

        // This is the query for SearchList
        String qryFull = qryRestrict;
        // The query cached for the search list is taken before the permission and conflict
        // conditions are appended.
        qryFull += " ORDER BY a";
        logger.log(Level.FINEST, request, "RES_ACTION_QUERY = " + qryFull);
        request.getSession().setAttribute("RES_ACTION_QUERY", qryFull);

        // finish RES_PERM stuff after query cached for search list
        // Modified restrict to be restricted if not all execute on the app
        if (!bGlobalExecute) {
            qryRestrict +=
                " AND RP.\"TYPE\" = 'RES_ACT' AND RP.PERMISSION = RESOLUTION_ACTION AND RP.\"RESOURCE\" = AV.STATE";
            qryRestrict += " AND GR.RESPERM_ID = RP.ID AND GR.APP_ID = AV.APP_ID";

            qryRestrict += " AND GR.GROUP_NAME IN (";
            qryRestrict += authGroups.toString();
            qryRestrict += ")";
        }

        //Remove "Authorize" from list if user is in conflict.
        if (userAuthConflict) {
            // A user in conflict may not authorize their own command transaction.
            qryRestrict += " AND RESOLUTION_ACTION <> 'Authorize'";
        }

        logger.log(Level.FINEST, request, "qryRestrict = " + qryRestrict);
        // The list opens with a double quote and an empty quoted entry. It is closed with a double
        // quote after the rows are appended.
        StringBuffer authList = new StringBuffer("\"'', ");
        DBView authorizedView = new DBView(qryRestrict, request);
        try {
            ResultSet rs = authorizedView.getResultSet();
            Utilities.resultSetColumnToStringBuffer(rs, 1, authList, true, true);
            authList.append("\"");
            logger.log(Level.FINEST, request, "RES_ACTION_AUTH_LIST = " + authList.toString());
            request.getSession().setAttribute("RES_ACTION_AUTH_LIST", authList.toString());
        } finally {
            // Closed in finally even when reading the rows fails.
            authorizedView.close();
        }

    } // End lookupResolveData

}
