/*
 * Drives the web application through WebApp.Browser and checks the returned HTML against rows read
 * from the same database with WebApp.value and WebApp.sql. Each Browser keeps its own cookies, so
 * a Browser that has signed in carries that session on every later request. Tests that need a
 * session sign in first, each under its own user name, so their preference rows stay apart.
 */
package com.ibm.epp.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Sign-in, no session, log out, language, application choice, audit log and breadcrumbs. */
class SessionJobsTest
{
  @Test
  void newUserSignsInAndGetsPreferencesMenuAndVersion() throws Exception
  {
    String page = new WebApp.Browser().signIn("newuser");
    // Either marker counts as the menu, so the test passes whichever of the two forms the page
    // renders it in.
    assertTrue(page.contains("Menu.") || page.contains("'items':["), page);
    assertTrue(page.contains("id=\"welcome\""), page);
    assertTrue(page.contains(WebApp.value("SELECT VALUE FROM PMP.VALUE WHERE KEY='VERSION'").trim()), page);
    // Signing in stores GENERAL preferences for a user who has none; 20 rows per list is the
    // default that UserFeaturesTest also finds on the preferences page.
    String prefs = WebApp.value("SELECT VALUE FROM PMP.UI_USR_PREFS WHERE USER_NAME='newuser' AND TYPE='GENERAL' AND LABEL='PREFERENCES'");
    assertNotNull(prefs);
    assertTrue(prefs.contains("numberRowsPerList=20"), prefs);
  }

  @Test
  void emptyUserNameIsRefusedWithSessionError() throws Exception
  {
    // An empty user name gives the sign-in form again with the session error block, not the
    // welcome page.
    String page = new WebApp.Browser().signIn("");
    assertTrue(page.contains("id=\"sessionErr\""), page);
    assertTrue(page.contains("name=\"username\""), page);
  }

  @Test
  void requestWithoutSessionGoesToSignIn() throws Exception
  {
    // A fresh Browser has no session cookie, so asking for a search is answered with the sign-in
    // form.
    String page = new WebApp.Browser().get("jsp/process?from=welcome.jsp&to=batch_search.jsp&task=search");
    assertTrue(page.contains("name=\"username\""), page);
    assertTrue(page.contains("value=\"signin\""), page);
  }

  @Test
  void logOutEndsTheSession() throws Exception
  {
    WebApp.Browser browser = new WebApp.Browser();
    browser.signIn("leaver");
    // After logout.jsp the Browser's cookie no longer leads to a session, so even the welcome page
    // falls back to the sign-in form.
    assertTrue(browser.get("jsp/process?from=welcome.jsp&to=logout.jsp&task=goto").contains("id=\"loggedOut\""));
    assertTrue(browser.get("jsp/process?from=welcome.jsp&to=welcome.jsp&task=goto").contains("name=\"username\""));
  }

  @Test
  void unsupportedLanguageShowsLanguageError() throws Exception
  {
    WebApp.Browser browser = new WebApp.Browser();
    browser.signIn("traveller");
    // The locale parameter can ride on any request: an unknown code gives an error that names it,
    // and a known code afterwards gives no error.
    String page = browser.get("jsp/process?from=welcome.jsp&to=welcome.jsp&task=goto&locale=xx");
    assertTrue(page.contains("class=\"errmsg\"") && page.contains("xx"), page);
    assertFalse(browser.get("jsp/process?from=welcome.jsp&to=welcome.jsp&task=goto&locale=en").contains("class=\"errmsg\""));
  }

  @Test
  void applicationChoiceIsKeptAndItsCurrentVersionSet() throws Exception
  {
    WebApp.Browser browser = new WebApp.Browser();
    browser.signIn("chooser");
    // MIN picks one application that has a current version, so the test does not depend on which
    // applications the schema loads.
    String appID = WebApp.value("SELECT MIN(APP_ID) FROM PMP.APP_CURRENT_VERSION_V");
    String page = browser.post("jsp/process", "from", "welcome.jsp", "to", "welcome.jsp", "task", "changeApp", "appID", appID);
    assertTrue(page.contains("<option value=\"" + appID + "\" selected>"), page);
    String version = WebApp.value("SELECT APP_VERSION_ID FROM PMP.APP_CURRENT_VERSION_V WHERE APP_ID = " + appID);
    page = browser.get("jsp/process?from=search_results.jsp&to=channel_edit.jsp&task=goto");
    // A new channel's heading ends in (id,version), so the regex requires the second number to be
    // the chosen application's current version; with version 5 it matches a heading ending in
    // (12,5).
    assertTrue(page.matches("(?s).*<h2>[^<]*\\(\\d+," + version + "\\)</h2>.*"), page);

    // Both batches carry CID app43, but only the first belongs to the chosen application.
    WebApp.sql("INSERT INTO PMP.OBJ_BASE (ID, TYPE, SUBTYPE, STATUS, STATUS_DATE, CREATED, CID, APP_ID) VALUES"
        + " (4300000001, 'BATCH', 'INBOUND', 'RECEIVED', CURRENT_TIMESTAMP, CURRENT_TIMESTAMP, 'app43', " + appID + "),"
        + " (4300000002, 'BATCH', 'INBOUND', 'RECEIVED', CURRENT_TIMESTAMP, CURRENT_TIMESTAMP, 'app43', 99)",
        "INSERT INTO PMP.BATCH_BASE (OBJ_ID) VALUES (4300000001), (4300000002)");
    page = browser.post("jsp/process", "from", "batch_search.jsp", "to", "batch_search.jsp", "task", "search", "CID", "app43");
    // The search thus keeps to the session's application: 4300000001 is listed and 4300000002 is
    // not.
    assertTrue(page.contains(">4300000001<") && !page.contains(">4300000002<"), page);
  }

  @Test
  void chosenApplicationVersionIsTakenByTheNextNewConfigurationObject() throws Exception
  {
    WebApp.Browser browser = new WebApp.Browser();
    browser.signIn("versioner");
    browser.post("jsp/process", "from", "welcome.jsp", "to", "welcome.jsp", "task", "changeAppVersion", "appVerID", "1");
    String newChannel = "jsp/process?from=search_results.jsp&to=channel_edit.jsp&task=goto";
    assertTrue(browser.get(newChannel).matches("(?s).*<h2>[^<]*\\(\\d+,1\\)</h2>.*"));
    // used once: the next new object has no version again
    assertFalse(browser.get(newChannel).matches("(?s).*<h2>[^<]*\\(\\d+,1\\)</h2>.*"));
  }

  @Test
  void everyRequestIsWrittenToTheAuditLog() throws Exception
  {
    WebApp.Browser browser = new WebApp.Browser();
    browser.signIn("audited");
    browser.get("jsp/process?from=welcome.jsp&to=welcome.jsp&task=goto&marker=audit1");
    // the entry is written after the page has been sent
    String query = "SELECT COUNT(*) FROM PMP.UI_AUDIT_LOG WHERE REQUEST LIKE '%marker=audit1%' AND ACTION='goto' AND ERROR_CODE=0";
    // Polls up to 50 times, 100 ms apart, which is about five seconds; the marker parameter makes
    // this request's row stand out from the rest of the log.
    for (int i = 0; i < 50 && "0".equals(WebApp.value(query)); i++)
    {
      Thread.sleep(100);
    }
    // Exactly one row: the request is logged once, with action goto and error code 0.
    assertEquals("1", WebApp.value(query));
  }
}
