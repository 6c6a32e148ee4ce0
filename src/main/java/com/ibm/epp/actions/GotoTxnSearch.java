/*
 * Handles the goto into the transaction search page. The trigger txn_search.jsp-goto is keyed as
 * to-task, so a request with to txn_search.jsp and task goto selects this action, which needs view
 * permission on the transaction resource. Once the inherited run has authorized it, the page's
 * where clause is prepared and the request forwarded.
 */
package com.ibm.epp.actions;

import com.ibm.epp.frame.ControllerServlet;

import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Processes the txn_search action<br><p>
 */

@SuppressWarnings({"unchecked"})
public class GotoTxnSearch extends IAction {
    private static String resource = "transaction";
    private static IAction.ResourcePermission[] resperms = {
        new IAction.ResourcePermission("txn_search.jsp-goto", resource, "view")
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
        logger.log(Level.FINER, request, "(ControllerServlet.goto_txn_search)");
        // Hands the filter-period attribute and default names, the CREATED and STATUS_DATE
        // columns, the resource and TXN to the shared page-init helper.
        ActionHelper.setWhereClauseWhenPageInit(svlt, request, "TRANSACTION_FILTER_PERIOD", "FILTERPERIODDEFAULT",
                                                "ASSPECIFIED", "CREATED", "STATUS_DATE", resource, "TXN");
        ActionHelper.forward(request, response);
    } // end run
}
