/*
 * Base for request actions: each subclass lists ResourcePermission entries, and constructing an
 * instance registers it in a static trigger table shared by all actions. A caller finds an action
 * with getAction using from, to and task, then calls the six-argument run. That run records a
 * breadcrumb when the matched entry allows it and checks the user's permission before invoking the
 * subclass's three-argument run. Lookups try the most specific key first, from-to-task, then
 * to-task, then task alone, all lowercased with any query string removed.
 */
package com.ibm.epp.actions;

import com.ibm.epp.frame.ControllerServlet;
import com.ibm.epp.frame.Logger;
import com.ibm.ima.security.authorization.IMAUser;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class IAction {

    /**
     * Shared by every subclass, mapping trigger to action instance; a later registration with the
     * same trigger replaces the earlier one.
     */
    private static Map actionMap = new HashMap();
    private Map resPermMap = new HashMap();

    protected static final Logger logger = Logger.getLogger(IAction.class.getName());

    protected static class ResourcePermission {

        public static boolean NO_BREADCRUMB = false;
        public static boolean BREADCRUMB = true;

        private String trigger;
        private String type;
        private String resource;
        private String permission;
        private boolean secured;
        private boolean breadcrumb = true;

        public ResourcePermission(String trigger, String resource, String permission) {
            this(trigger, null, resource, permission, BREADCRUMB);
        }

        public ResourcePermission(String trigger, String resource, String permission, boolean breadcrumb) {
            this(trigger, null, resource, permission, breadcrumb);
        }

        public ResourcePermission(String trigger, String type, String resource, String permission) {
            this(trigger, type, resource, permission, BREADCRUMB);
        }

        /**
         * Lowercasing the trigger matches the keys built by processRequestParam; type defaults to
         * GUI. Resource and permission must be non-null because equals is called on them.
         */
        public ResourcePermission(String trigger, String type, String resource, String permission, boolean breadcrumb) {
            this.trigger = trigger.toLowerCase();
            this.type = (type == null) ? "GUI" : type;
            this.resource = resource;
            this.permission = permission;
            // Unsecured only when both resource and permission are *, and then checkAuthorization
            // skips the security manager.
            this.secured = !resource.equals("*") || !permission.equals("*");
            this.breadcrumb = breadcrumb;
        }

        public String getTrigger() {
            return trigger;
        }

        public String getType() {
            return type;
        }

        public String getResource() {
            return resource;
        }

        public String getPermission() {
            return permission;
        }

        public boolean isSecured() {
            return secured;
        }

        public boolean isBreadcrumb() {
            return (breadcrumb == BREADCRUMB);
        }
    }; // ResourcePermission

    /**
     * Registration runs in the constructor, so getResPerms must already return the subclass's
     * array; the subclasses' static arrays are set up before any instance is built.
     */
    public IAction() {
        registerAction();
    }

    public final void registerAction() {
        ResourcePermission[] resperms = getResPerms();
        for (int i = 0; i < resperms.length; i++) {
            actionMap.put(resperms[i].getTrigger(), this);
            resPermMap.put(resperms[i].getTrigger(), resperms[i]);
        }
    }

    public abstract String[] getTriggers();

    protected abstract ResourcePermission[] getResPerms();

    /**
     * Example: from txn_list.jsp?id=7, to TXN_SEARCH.JSP and task goto become txn_list.jsp,
     * txn_search.jsp and goto. The key txn_list.jsp-txn_search.jsp-goto is tried first, then
     * txn_search.jsp-goto, which is GotoTxnSearch's trigger, then goto. Returns null when none
     * match.
     */
    private final ResourcePermission getResPerm(String from, String to, String task) {
        from = processRequestParam(from);
        to = processRequestParam(to);
        task = processRequestParam(task);
        ResourcePermission resPerm = (ResourcePermission)resPermMap.get(from + '-' + to + '-' + task);
        if (resPerm == null) {
            resPerm = (ResourcePermission)resPermMap.get(to + '-' + task);
        }
        if (resPerm == null) {
            resPerm = (ResourcePermission)resPermMap.get(task);
        }
        return resPerm;
    }

    public abstract void run(ControllerServlet svlt, HttpServletRequest request,
                             HttpServletResponse response) throws Exception;

    /**
     * Default flow: breadcrumb, then authorization, which runs the three-argument run only when
     * allowed; an override replaces both steps.
     */
    public void run(ControllerServlet svlt, HttpServletRequest request,
                    HttpServletResponse response,
                    String from, String to, String task) throws Exception {
        ResourcePermission rp = getResPerm(from, to, task);
        if (rp.isBreadcrumb()) {
            addBreadcrumb(svlt, request, from, to, task);
        }
        checkAuthorization(svlt, request, response, rp);
    }

    protected final void addBreadcrumb(ControllerServlet svlt, HttpServletRequest request, String from, String to,
                                       String task) {
        // No breadcrumb for the listed tasks, for targets containing _summary.jsp or _filter.jsp,
        // or when from is empty; from and to must be non-null here. The request's id parameter is
        // passed along with the crumb.
        if (!"changeApp".equals(task) && !"changeAppVersion".equals(task) && !"resolve".equals(task) &&
            !"save".equals(task) && !"delete".equals(task) && !"refresh".equals(task) && to.indexOf("_summary.jsp") == -1 &&
            to.indexOf("_filter.jsp") == -1 && from.length() > 0) {
            String id = request.getParameter("id");
            svlt.trackBreadcrumbs(request, from, to, task, id);
        }
    }

    /**
     * For checks made inside an action body: inAction is true so run is not re-entered, and the
     * result lets the caller decide what follows. A null type means GUI.
     */
    protected final boolean checkAuthorization(ControllerServlet svlt, HttpServletRequest request,
                                               HttpServletResponse response,
                                               String type, String resource, String permission,
                                               Integer appID) throws Exception {
        return checkAuthorization(svlt, request, response, false, (type == null) ? "GUI" : type, resource, permission, appID, true);
    }

    private final boolean checkAuthorization(ControllerServlet svlt, HttpServletRequest request,
                                             HttpServletResponse response,
                                             boolean authorized,
                                             String type, String resource, String permission,
                                             Integer appID, boolean inAction) throws Exception {
        // A caller may pass authorized true to skip the lookup, and with security or authorization
        // switched off every request is allowed. The resource is trimmed and lowercased, and the
        // app argument is null, so appID only reaches the failure log.
        if (!authorized) {
            if (svlt.getPMPSecurityManager().isSecurityEnabled() && svlt.getPMPSecurityManager().isAuthorizationEnabled()) {
                String userName = (String)request.getSession().getAttribute("USER_NAME");
                IMAUser user = svlt.getPMPSecurityManager().getUser(userName);
                authorized =
                    svlt.getPMPSecurityManager().getAuthorizationManager().isUserAuthorized(user, type, resource.trim().toLowerCase(),
                                                                                            permission, null);
            } else {
                authorized = true;
            }
        } // if !authorized set
        // On success the body runs only on the dispatch path, where inAction is false; on failure
        // the security manager's failure handler gets the response.
        if (authorized) {
            if (!inAction) {
                run(svlt, request, response);
            }
        } else {
            logger.log(Level.WARNING, request,
                       "Resource Authorization Failed: type = " + type + ", resource = " + resource + ", permission = " +
                       permission + ", appID = " + appID);
            svlt.getPMPSecurityManager().resourceAuthorizationFailed(request, response);
        }
        return authorized;
    } // #end checkAuth

    /**
     * An unsecured entry starts as authorized, so no user lookup happens; GLOBAL_APP_ID from the
     * session serves only the log message.
     */
    private final boolean checkAuthorization(ControllerServlet svlt, HttpServletRequest request,
                                             HttpServletResponse response, ResourcePermission rp) throws Exception {
        return checkAuthorization(svlt, request, response, !rp.isSecured(),
                                  rp.getType(), rp.getResource(), rp.getPermission(),
                                  (Integer)request.getSession().getAttribute("GLOBAL_APP_ID"), false);
    }

    public final static IAction getAction(String from, String to, String task) {
        String fromL = processRequestParam(from);
        String toL = processRequestParam(to);
        String taskL = processRequestParam(task);
        IAction action = (IAction)actionMap.get(fromL + '-' + toL + '-' + taskL);
        if (action == null) {
            action = (IAction)actionMap.get(toL + '-' + taskL);
        }
        if (action == null) {
            action = (IAction)actionMap.get(taskL);
        }
        // A miss prints the raw parameters and the whole trigger map to standard output, and null
        // is returned.
        if (action == null) {
            System.out.println("from=" + from + ", to=" + to + ", task=" + task);
            System.out.println(actionMap.toString());
        }
        return action;
    }

    /**
     * Tells whether from, to and task lead to an action the named user may reach, without running
     * it. It is false when nothing is registered and true when security or authorization is off or
     * the task is signin; otherwise the security manager decides with the given appID.
     */
    public final static boolean isActionAuthorized(ControllerServlet svlt, HttpServletRequest request,
                                                   String userName, String from, String to, String task, Integer appID) {
        IAction action = getAction(from, to, task);
        if (action != null) {
            boolean bSecurityOn = svlt.getPMPSecurityManager().isSecurityEnabled() &&
                svlt.getPMPSecurityManager().isAuthorizationEnabled();
            if (bSecurityOn && !"signin".equals(task)) {
                IMAUser user = svlt.getPMPSecurityManager().getUser(userName);
                ResourcePermission rp = action.getResPerm(from, to, task);
                if (!svlt.getPMPSecurityManager().getAuthorizationManager().isUserAuthorized(user, rp.getType(),
                                                                                             rp.getResource(),
                                                                                             rp.getPermission(),
                                                                                             appID)) {
                    logger.log(Level.FINEST, request,
                               userName + " not authorized: type = " + rp.getType() + " resource = " + rp.getResource() +
                               " permission = " + rp.getPermission() + " appID=" + ((appID == null) ? "" : appID));
                    action = null;
                }
            }
        } // if action != null
        return (action != null);
    }

    /**
     * Example: Mapper?x=1 gives mapper. Null becomes the empty string, so a null from and to with
     * task search yield the keys --search and -search before search.
     */
    private static String processRequestParam(String s) {
        if (s != null) {
            int i = s.indexOf('?');
            if (i >= 0) {
                s = s.substring(0, i);
            }
            return s.toLowerCase();
        } else {
            return "";
        }
    }

} // end Abstract action class
