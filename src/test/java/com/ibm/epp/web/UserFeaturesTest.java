/*
 * Tests favourites, preferences, the filter picker and custom reports through the web application.
 * The @BeforeAll method stores two report definitions for admin as REPORT rows, adds a
 * classification row that puts one of them on the menu, and inserts four events with IDs 7700001
 * to 7700004. Events 1 to 3 are UFT_A and event 4 is UFT_B; they are created on the first, second
 * and third days at 08:00, with events 3 and 4 both on the third day. runReport posts the
 * UFT_EVENTS filter form. Each test signs in a fresh Browser under its own user, and its
 * assertions read both the returned page and the rows the features write.
 */
package com.ibm.epp.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Favourites, preferences, the filter picker and custom reports. Events 7700001-7700099 are this class's. */
class UserFeaturesTest
{
  /**
   * Favourites show up in the welcome page's menu data, so tests reload this page to see each
   * change.
   */
  private static final String WELCOME = "jsp/process?from=welcome.jsp&to=welcome.jsp&task=goto";

  /** Events of a type from a time on, with a details link per row. */
  @BeforeAll
  static void report() throws Exception
  {
    String xml = "<customQuery menu='UFT' title='UFT_EVENTS' resource='event' permission='view'"
        + " qry='SELECT ID, TYPE, SEVERITY, CREATED FROM $DBSchema.EVENT WHERE ID BETWEEN 7700001 AND 7700099"
        + " /*[*/ AND TYPE = ? /*]*/ /*[*/ AND CREATED &gt;= ? /*]*/ ORDER BY ID'>"
        + "<param input='text' type='string' label='Column.TYPE'/><param input='text' type='datetime' label='Column.CREATED'/>"
        + "<details from='custom_search.jsp' to='custom_details.jsp' task='goto' table='EVENT'><pk column='ID' value='ID'/></details>"
        + "</customQuery>";
    String fixed = "<customQuery menu='UFT' title='UFT_FIXED' resource='event' permission='view' qry='SELECT ID, TYPE FROM"
        + " $DBSchema.EVENT WHERE ID BETWEEN 7700001 AND 7700099 AND TYPE = /*[String=UFT_B]*/ ? ORDER BY ID'></customQuery>";
    // Quotes are doubled to put the XML inside SQL string literals. The classification row, with
    // scheme REPORT_UFT and code UFT_EVENTS, gives the menu entry its name "Events from a time".
    // No such row is added for UFT_FIXED, so the test reaches it through its searchKey.
    WebApp.sql("INSERT INTO PMP.UI_USR_PREFS VALUES ('admin', 'REPORT', 'UFT_EVENTS', '" + xml.replace("'", "''") + "')",
        "INSERT INTO PMP.UI_USR_PREFS VALUES ('admin', 'REPORT', 'UFT_FIXED', '" + fixed.replace("'", "''") + "')",
        "INSERT INTO PMP.CLASSIFICATION (ID, APP_VERSION_ID, SCHEME, CODE, DESCRIPTION, DELETE_FLAG)"
            + " VALUES (7700001, 2, 'REPORT_UFT', 'UFT_EVENTS', 'Events from a time', 'N')",
        "INSERT INTO PMP.EVENT (ID, TYPE, SEVERITY, CREATED) VALUES (7700001, 'UFT_A', 'LOW', TIMESTAMP('2024-01-01 08:00:00')),"
            + " (7700002, 'UFT_A', 'HIGH', TIMESTAMP('2024-01-02 08:00:00')), (7700003, 'UFT_A', 'HIGH', TIMESTAMP('2024-01-03 08:00:00')),"
            + " (7700004, 'UFT_B', 'HIGH', TIMESTAMP('2024-01-03 08:00:00'))");
  }

  /**
   * Parameter 0 gets the type; parameter 1 gets the date, split into a date input and a time input
   * with the time fixed at 09:00. So a second-day date keeps events from the second day at 09:00
   * on, which drops event 7700002, created on that day at 08:00.
   */
  private static String runReport(WebApp.Browser b, String type, String date) throws Exception
  {
    return b.post("jsp/process", "from", "custom_search_filter.jsp", "to", "custom_search.jsp", "task", "search",
        "searchKey", "UFT_EVENTS", "filter_param_0", type, "filter_param_1", date, "filter_param_1D", date,
        "filter_param_1T", "T09:00:00");
  }

  @Test
  void favouritesAreSavedRenamedAndDeletedInTheMenu() throws Exception
  {
    WebApp.Browser b = new WebApp.Browser();
    b.signIn("favUser");
    WebApp.Browser early = new WebApp.Browser();
    // early signs in as the same user before any favourite exists; it is used later to rename a
    // favourite that its menu does not know.
    early.signIn("favUser");
    String url = "/process?from=menu.jsp&to=batch_search.jsp&task=search&id=1";
    // Two favourites share one address, so after one is deleted the other is still there to check.
    b.post("jsp/process", "task", "saveFav", "favLabel", "My Page", "favURL", url);
    b.post("jsp/process", "task", "saveFav", "favLabel", "Other", "favURL", url);
    String page = b.get(WELCOME);
    // The menu id replaces the space with an underscore, so "My Page" becomes favourite_My_Page;
    // contentUrl is the saved address with "." in front.
    assertTrue(page.contains("{'id': 'favourite_My_Page', 'name':'My Page'") && page.contains("'contentUrl':'." + url + "'"), page);
    // the filter page is the favourite's "to" page as read from its address
    assertTrue(page.contains("'searchUrl':'./process?from=menu.jsp&to=batch_search_filter.jsp&task=goto&id=1'"), page);
    // A new session sees the favourite too, so it is stored and not only kept in the session.
    assertTrue(new WebApp.Browser().signIn("favUser").contains("'favourite_My_Page'"));

    b.post("jsp/process", "task", "renameFav", "favLabel", "My Page", "newLabel", "Renamed");
    page = b.get(WELCOME);
    assertTrue(page.contains("'favourite_Renamed'") && !page.contains("'favourite_My_Page'"), page);
    // Renaming changes the stored row rather than adding a second one.
    assertEquals("1", WebApp.value("SELECT COUNT(*) FROM PMP.UI_USR_PREFS WHERE USER_NAME='favUser' AND LABEL='Renamed'"));
    // a session signed in before the favourite was saved has no menu item for it
    assertFalse(early.post("jsp/process", "task", "renameFav", "favLabel", "Other", "newLabel", "Other 2").contains("class=\"errmsg\""));

    b.post("jsp/process", "task", "deleteFav", "favLabel", "Renamed");
    page = b.get(WELCOME);
    assertTrue(!page.contains("'favourite_Renamed'") && page.contains("'favourite_Other'"), page);

    b.post("jsp/process", "task", "deleteAllFav");
    assertFalse(b.get(WELCOME).contains("'favourite_Other'"));
    assertEquals("0", WebApp.value("SELECT COUNT(*) FROM PMP.UI_USR_PREFS WHERE USER_NAME='favUser' AND TYPE='FAVOURITE'"));
  }

  @Test
  void favouriteLabelWithInvalidCharactersIsRefused() throws Exception
  {
    WebApp.Browser b = new WebApp.Browser();
    b.signIn("favBad");
    // The angle brackets make the label invalid: the answer names the error and no row is written.
    String answer = b.post("jsp/process", "task", "saveFav", "favLabel", "bad<label>", "favURL", "/process?to=welcome.jsp");
    assertTrue(answer.contains("Favourites name contains invalid characters"), answer);
    assertEquals("0", WebApp.value("SELECT COUNT(*) FROM PMP.UI_USR_PREFS WHERE USER_NAME='favBad' AND TYPE='FAVOURITE'"));
    assertFalse(b.get(WELCOME).contains("'favourite_bad"));
  }

  @Test
  void savedPreferencesChangeListLengthAndOperationMenuTask() throws Exception
  {
    WebApp.Browser b = new WebApp.Browser();
    b.signIn("prefUser");
    // With the default 20 rows per list, all three UFT_A events are shown, including 7700003.
    assertTrue(runReport(b, "UFT_A", "").contains(">7700003<"));
    assertTrue(b.get("jsp/process?from=welcome.jsp&to=preferences.jsp&task=goto").contains("name=\"list_rows_page\" id=\"list_rows_page\" value=\"20\""));

    // list_rows_page 2 cuts every list to two rows; order_search ASC comes back selected; with
    // auto_search true, the menu link to batch_search carries task=search.
    String page = b.post("jsp/process", "from", "preferences.jsp", "to", "preferences.jsp", "task", "save_prefs", "locale", "en",
        "list_rows_page", "2", "table_scroll", "false", "scroll_thresh", "30", "auto_search", "true", "order_search", "ASC");
    assertTrue(page.contains("id=\"list_rows_page\" value=\"2\"") && page.contains("<option value=\"ASC\" selected>"), page);
    assertTrue(page.contains("to=batch_search.jsp&task=search'"), page);
    page = runReport(b, "UFT_A", "");
    // The report is ordered by ID, so two rows means 7700001 and 7700002; 7700003 is cut, and the
    // page says that only the first 2 rows are shown.
    assertTrue(page.contains(">7700002<") && !page.contains(">7700003<") && page.contains("Only the first 2 rows"), page);
    assertTrue(WebApp.value("SELECT VALUE FROM PMP.UI_USR_PREFS WHERE USER_NAME='prefUser' AND TYPE='GENERAL'").contains("numberRowsPerList=2"));

    // a preferences row written by hand (SqlTool) reads back as written
    WebApp.sql("INSERT INTO PMP.UI_USR_PREFS VALUES ('prefText', 'GENERAL', 'PREFERENCES', 'locale=en\nscrollThresh=25 é')");
    b = new WebApp.Browser();
    b.signIn("prefText");
    page = b.get("jsp/process?from=welcome.jsp&to=preferences.jsp&task=goto");
    // The newline inside the stored value separates the two settings, so scrollThresh is read on
    // its own.
    assertTrue(page.contains("id=\"scroll_thresh\" value=\"25 é\""), page);
  }

  @Test
  void filterInputsUnpickedInThePickerAreHidden() throws Exception
  {
    WebApp.Browser b = new WebApp.Browser();
    b.signIn("picker");
    String search = "jsp/process?from=menu.jsp&to=batch_search.jsp&task=goto";
    String page = b.get(search);
    // Before any choice is saved, CID is shown and the hidden list is empty.
    assertTrue(page.contains("id=\"CID_disp\"") && page.contains("filter_ctrl.setHiddenList(''"), page);
    // all_opts names every input of the group and each showHide_ field marks a ticked one; CID is
    // not ticked, so it is saved as false and hidden.
    b.post("jsp/process", "from", "menu.jsp", "to", "batch_search.jsp", "task", "save_cfg_group_prefs", "cfg_group", "batch_search",
        "all_opts", "BatID,CID,STATUS", "showHide_BatID", "on", "showHide_STATUS", "on");
    page = b.get(search);
    assertTrue(page.contains("filter_ctrl.setHiddenList('CID')"), page);
    // The choice is stored as name[flag] pairs, in the order of all_opts, under the group name
    // followed by _cfg.
    assertTrue(WebApp.value("SELECT VALUE FROM PMP.UI_USR_PREFS WHERE USER_NAME='picker' AND TYPE='GENERAL'")
        .contains("batch_search_cfg=BatID[true],CID[false],STATUS[true]"));
  }

  @Test
  void reportFromTheMenuAsksForParametersRunsAndOpensRowDetails() throws Exception
  {
    WebApp.Browser b = new WebApp.Browser();
    String page = b.signIn("reporter");
    // The menu entry takes its name from the classification description and opens the report by
    // its searchKey.
    assertTrue(page.contains("'name':'Events from a time'")
        && page.contains("'contentUrl':'./process?from=menu.jsp&to=custom_search.jsp&task=search&searchKey=UFT_EVENTS'"), page);

    page = b.get("jsp/process?from=menu.jsp&to=custom_search.jsp&task=search&searchKey=UFT_EVENTS");
    // The results page loads its filter separately through updateSearch, so the filter page is
    // fetched on its own here.
    assertTrue(page.contains("updateSearch('custom_search_filter.jsp?searchKey=UFT_EVENTS')"), page);
    page = b.get("jsp/custom_search_filter.jsp?searchKey=UFT_EVENTS");
    // The datetime parameter is shown as a date input, named with a D suffix, which runReport
    // fills together with the time input.
    assertTrue(page.contains("name=\"filter_param_0\"") && page.contains("name=\"filter_param_1D\""), page);

    page = runReport(b, "UFT_A", "2024-01-02");
    // Type UFT_A from the second day at 09:00 leaves only 7700003: 7700001 is too early and
    // 7700004 is UFT_B.
    assertTrue(page.contains(">7700003<") && !page.contains(">7700001<") && !page.contains(">7700004<"), page);
    // an empty parameter drops its part of the query
    page = runReport(b, "", "2024-01-02");
    // Without a type, both third-day events remain, and the date still excludes 7700001.
    assertTrue(page.contains(">7700003<") && page.contains(">7700004<") && !page.contains(">7700001<"), page);

    // Finds the details link in 7700004's row; its &amp; entities are turned back into & before
    // the link is requested.
    Matcher link = Pattern.compile("href=\"\\./(process\\?[^\"]*id=7700004)\"").matcher(page);
    assertTrue(link.find(), page);
    page = b.get("jsp/" + link.group(1).replace("&amp;", "&"));
    // The details page finds the row by its primary key ID and shows its TYPE.
    assertTrue(page.contains("id=\"customDetails\"") && page.contains("<td>UFT_B</td>"), page);
    // a value written in the query itself is bound to its marker
    page = b.get("jsp/process?from=menu.jsp&to=custom_search.jsp&task=search&searchKey=UFT_FIXED");
    // Only 7700004 is UFT_B, so the fixed report lists it alone.
    assertTrue(page.contains(">7700004<") && !page.contains(">7700003<"), page);
  }
}
