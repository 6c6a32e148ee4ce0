/*
 * Runs the mapper search and its refresh. The triggers mapper-search and mapper-refresh match as
 * to-task keys, so to mapper with task search or refresh reaches this action once view permission
 * on mapper is confirmed. It builds the mapper where clause from the request and applies it with
 * updateRequest. It then names the results page, title key, resource and action, and forwards.
 */
package com.ibm.epp.actions;

import com.ibm.epp.frame.ControllerServlet;
import com.ibm.epp.frame.WhereClause;

import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
  * Processes the mapper_search action.<br><p>
**/

public class MapperSearch extends IAction {
    private static String resource = "mapper";
    private static IAction.ResourcePermission[] resperms = {
        new IAction.ResourcePermission("mapper-search", resource, "view"),
        new IAction.ResourcePermission("mapper-refresh", resource, "view")
        };
    private static String[] triggers = null;

    protected IAction.ResourcePermission[] getResPerms() {
        return resperms;
    }

    public String[] getTriggers() {
        return triggers;
    }

    public void run(ControllerServlet svlt, HttpServletRequest request,
                    HttpServletResponse response) throws Exception {
        logger.log(Level.FINER, request, "(ControllerServlet.action_mapperSearch)");

        WhereClause whereClause = new WhereClause(svlt, request, resource, "AV", true);

        // Each add pairs a request field with a column expression, a value type and a comparison:
        // NAME and DESCRIPTION by LIKE, FORMAT_ID as a decimal, and INBOUND and DELETE_FLAG by
        // equality.
        whereClause.add("NAME", "NAME", WhereClause.STRING, WhereClause.LIKE);
        whereClause.add("DESCRIPTION", "M.DESCRIPTION", WhereClause.STRING, WhereClause.LIKE);
        whereClause.add("FORMAT_ID", "FORMAT_ID", WhereClause.DECIMAL, WhereClause.EQUAL);
        whereClause.add("INBOUND", "INBOUND", WhereClause.STRING, WhereClause.EQUAL);
        whereClause.add("DELETE_FLAG", "M.DELETE_FLAG", WhereClause.STRING, WhereClause.EQUAL);

        whereClause.updateRequest();

        request.setAttribute("TO_PAGE", "search_results.jsp");
        request.setAttribute("TITLE", "Title.MapperSearch");
        request.setAttribute("RESOURCE", "mapper");
        request.setAttribute("ACTION", "view");

        ActionHelper.forward(request, response);
    }
}
