/*
 * With container security on, signs users in through the servlet container's form login and checks
 * what they are allowed: disabled menu items, batch lists filtered by application and owner, a
 * custom report, and a permission granted while the server runs. permissions runs once before the
 * tests and writes the permission rows, group relations and the admin's SEC_ALL report. signIn
 * posts j_security_check and then the console's own sign-in, and every test goes through it. The
 * operator and admin accounts are compared throughout.
 */
package com.ibm.epp.web;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Security on (run with -Dpmp.security=true): container sign-in, group permissions, reload, multi-bank. */
class SecurityTest
{
  /**
   * Operational view permissions: PMPADMIN all owners, PMPOPER owner 7 only; and PMPOPER may view
   * batches of application 1 only.
   */
  @BeforeAll
  static void permissions() throws Exception
  {
    // DATA_PARTY_ALL * lets PMPADMIN see every owner and DATA_PARTY 7 limits PMPOPER to owner 7;
    // the DELETE removes PMPOPER's batch view for application 2, and the SEC_ALL query has no
    // WHERE, so the owner clause must be added to it.
    WebApp.sql("INSERT INTO PMP.RES_PERM (TYPE, \"RESOURCE\", PERMISSION) VALUES ('DATA_PARTY_ALL', '*', '*'), ('DATA_PARTY', '7', '*')",
        "INSERT INTO PMP.GRP_RES_PERM_REL SELECT 'PMPADMIN', ID, 1 FROM PMP.RES_PERM WHERE TYPE = 'DATA_PARTY_ALL'",
        "INSERT INTO PMP.GRP_RES_PERM_REL SELECT 'PMPOPER', ID, 1 FROM PMP.RES_PERM WHERE TYPE = 'DATA_PARTY'",
        "DELETE FROM PMP.GRP_RES_PERM_REL WHERE GROUP_NAME = 'PMPOPER' AND APP_ID = 2 AND RESPERM_ID ="
            + " (SELECT ID FROM PMP.RES_PERM WHERE \"RESOURCE\" = 'batch' AND PERMISSION = 'view')",
        "INSERT INTO PMP.UI_USR_PREFS VALUES ('admin', 'REPORT', 'SEC_ALL', '<customQuery menu=''SEC'' title=''SEC_ALL''"
            + " resource=''batch'' permission=''view'' qry=''SELECT ID FROM $DBSchema.OBJ_BASE ORDER BY ID''/>')");
  }

  /** Signs in through the container's form, then the console's sign-in. */
  static String signIn(WebApp.Browser browser, String user, String password) throws Exception
  {
    // An unauthenticated request for the welcome page gets the container's login form, recognized
    // by its j_username field.
    String login = browser.get("jsp/process?from=index.jsp&to=welcome.jsp&task=goto");
    assertTrue(login.contains("j_username"), login);
    String page = browser.post("j_security_check", "j_username", user, "j_password", password);
    // Without a remoteUser element the container sign-in did not succeed and that page is
    // returned; otherwise the console's signin task completes the session.
    if (!page.contains("id=\"remoteUser\""))
    {
      return page;
    }
    return browser.post("jsp/process", "from", "epp_security_nosession.jsp", "to", "welcome.jsp", "task", "signin",
        "locale", "en");
  }

  @Test
  void containerSignInNamesTheUserAndWrongPasswordIsRefused() throws Exception
  {
    // A wrong password gives the login error page.
    String page = signIn(new WebApp.Browser(), "operator", "wrong");
    assertTrue(page.contains("id=\"loginErr\""), page);
    WebApp.Browser browser = new WebApp.Browser();
    page = signIn(browser, "operator", "operator");
    assertTrue(page.contains("id=\"welcome\"") && page.contains("operator"), page);
    // Logging out ends the container session: the next request is back at the login form.
    assertTrue(browser.get("jsp/process?from=welcome.jsp&to=epp_security_logout.jsp&task=goto").contains("id=\"loggedOut\""));
    assertTrue(browser.get("jsp/process?from=index.jsp&to=welcome.jsp&task=goto").contains("j_username"));
  }

  @Test
  void menuItemsTheUserMayNotUseAreDisabled() throws Exception
  {
    String operator = signIn(new WebApp.Browser(), "operator", "operator");
    // (?s) lets . cross lines; the security menu item must carry disabled true before its closing
    // brace.
    assertTrue(operator.matches("(?s).*\\{'id': 'security', [^}]*'disabled':'true'.*"), operator);
    String admin = signIn(new WebApp.Browser(), "admin", "admin");
    assertFalse(admin.contains("'disabled'"), admin);
  }

  @Test
  void batchListShowsOnlyAllowedApplicationsAndOwners() throws Exception
  {
    WebApp.sql("INSERT INTO PMP.OBJ_BASE (ID, TYPE, SUBTYPE, STATUS, STATUS_DATE, CREATED, CID, APP_ID, OWNER_ID) VALUES"
        + " (4800000001, 'BATCH', 'INBOUND', 'RECEIVED', CURRENT_TIMESTAMP, CURRENT_TIMESTAMP, 'sec48', 1, 7),"
        + " (4800000002, 'BATCH', 'INBOUND', 'RECEIVED', CURRENT_TIMESTAMP, CURRENT_TIMESTAMP, 'sec48', 2, 7),"
        + " (4800000003, 'BATCH', 'INBOUND', 'RECEIVED', CURRENT_TIMESTAMP, CURRENT_TIMESTAMP, 'sec48', 1, 8)",
        "INSERT INTO PMP.BATCH_BASE (OBJ_ID) VALUES (4800000001), (4800000002), (4800000003)");
    String[] search = { "from", "batch_search.jsp", "to", "batch_search.jsp", "task", "search", "CID", "sec48" };
    WebApp.Browser operator = new WebApp.Browser();
    signIn(operator, "operator", "operator");
    // The operator sees 4800000001 only: 4800000002 is in application 2 and 4800000003 belongs to
    // owner 8.
    String page = operator.post("jsp/process", search);
    assertTrue(page.contains(">4800000001<"), page);
    assertFalse(page.contains(">4800000002<") || page.contains(">4800000003<"), page);
    // a report whose query has no WHERE gets the owner clause too
    page = operator.get("jsp/process?from=menu.jsp&to=custom_search.jsp&task=search&searchKey=SEC_ALL");
    // The report's query selects every OBJ_BASE ID, yet owner 8's batch is filtered out.
    assertTrue(page.contains(">4800000001<") && !page.contains(">4800000003<"), page);
    // an application the user may not view shows none of its batches
    operator.get("jsp/process?from=welcome.jsp&to=welcome.jsp&task=changeApp&appID=2");
    page = operator.post("jsp/process", search);
    // The list is still drawn, but shows none of these batches.
    assertTrue(page.contains("class=\"eppList\"") && !page.contains(">4800000001<") && !page.contains(">4800000002<"), page);
    WebApp.Browser admin = new WebApp.Browser();
    signIn(admin, "admin", "admin");
    page = admin.post("jsp/process", search);
    // The admin sees every application and owner.
    assertTrue(page.contains(">4800000002<") && page.contains(">4800000003<"), page);
  }

  @Test
  void refusedResourceIsAllowedAfterPermissionAddedAndReloaded() throws Exception
  {
    String list = "jsp/process?from=menu.jsp&to=security&task=search";
    WebApp.Browser admin = new WebApp.Browser();
    signIn(admin, "admin", "admin");
    assertFalse(admin.get(list).contains("class=\"errmsg\""));
    WebApp.Browser operator = new WebApp.Browser();
    signIn(operator, "operator", "operator");
    // Without security view the operator's request ends in the generic error text.
    assertTrue(operator.get(list).contains(">The request could not be completed.<"));

    // Grant PMPOPER security view and move SECURITY_INFO.MODIFIED a second ahead; the loop below
    // waits until the server's answer changes.
    WebApp.sql("INSERT INTO PMP.GRP_RES_PERM_REL SELECT 'PMPOPER', ID, 1 FROM PMP.RES_PERM WHERE \"RESOURCE\" = 'security' AND PERMISSION = 'view'",
        "UPDATE PMP.SECURITY_INFO SET MODIFIED = CURRENT_TIMESTAMP + 1 SECOND");
    String page = "";
    // Poll every half second, up to 30 times, about 15 seconds, until a page with the content
    // element comes back.
    for (int i = 0; i < 30 && !page.contains("id=\"content\""); i++)
    {
      Thread.sleep(500);
      page = operator.get(list);
    }
    assertFalse(page.contains(">The request could not be completed.<"), page);
  }
}
