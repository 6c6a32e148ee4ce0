/*
 * Tests of the configuration pages that drive the web application through a signed-in
 * WebApp.Browser, posting or getting jsp/process with from, to and task parameters much as the
 * pages do. Each test seeds its own rows with WebApp.sql, using IDs in the 7705xxx range, then
 * checks the returned page text and reads the database back with WebApp.value. Later steps in a
 * test depend on earlier ones: a delete or save acts on the object the session last showed or
 * opened for edit, so those calls must keep their order.
 */
package com.ibm.epp.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Configuration searches, details with history, create, edit, save and delete. IDs 7705xxx. */
class ConfigurationTest
{
  /**
   * Each call makes a new Browser and signs it in as configurer, which is also the MODIFIER a save
   * records.
   */
  private static WebApp.Browser signedIn() throws Exception
  {
    WebApp.Browser b = new WebApp.Browser();
    b.signIn("configurer");
    return b;
  }

  @Test
  void channelSearchFiltersAndLinksToDetails() throws Exception
  {
    // Two channels in application version 2, of which only the first matches the name searched
    // below.
    WebApp.sql("INSERT INTO PMP.CHANNEL (ID, APP_VERSION_ID, NAME, DELETE_FLAG) VALUES (7705101, 2, 'CfgChanA', 'N'), "
        + "(7705102, 2, 'CfgChanB', 'N')");
    WebApp.Browser b = signedIn();
    // The lower-case search value still finds CfgChanA, and its ID link carries "7705101,2"
    // encoded as 7705101%2C2, since getListHTML adds APP_VERSION_ID to the id and URL-encodes it.
    String page = b.post("jsp/process", "from", "search_results.jsp", "to", "channel", "task", "search", "NAME", "cfgchana");
    assertTrue(page.contains("CfgChanA") && page.contains("to=channel_details.jsp&amp;task=viewDetails&amp;id=7705101%2C2"), page);
    assertFalse(page.contains("CfgChanB"), page);
    // A malformed ChaID yields a message naming the bad value, while the valid NAME filter still
    // lists the row.
    page = b.post("jsp/process", "from", "search_results.jsp", "to", "channel", "task", "search", "NAME", "cfgchana", "ChaID", "7705101x");
    assertTrue(page.contains("Invalid search value: 7705101x") && page.contains("CfgChanA"), page);
    page = b.get("jsp/process?from=search_results.jsp&to=channel_details.jsp&task=viewDetails&id=7705101,2");
    assertTrue(page.contains("CfgChanA") && page.contains("PAYMENTS") && page.contains("1.1"), page);
    // An empty id must give the invalid-object message, not an error page.
    page = b.get("jsp/process?from=service_participant_search.jsp&to=service_participant_details.jsp&task=viewDetails&id=");
    assertTrue(page.contains("The object ID is not valid."), page);
  }

  @Test
  void objectDetailsShowCurrentAndEarlierVersion() throws Exception
  {
    // The current rows have AUDIT_SEQ 2 and the history rows AUDIT_SEQ 1, so the details page has
    // exactly one earlier version to link to.
    WebApp.sql("INSERT INTO PMP.OBJ_BASE (ID, TYPE, STATUS, APP_ID, AUDIT_SEQ) VALUES (7705201, 'BATCH', 'COMPLETED', 1, 2)",
        "INSERT INTO PMP.BATCH_BASE (OBJ_ID, BATCH_DATE, AUDIT_SEQ) VALUES (7705201, '2021-02-02', 2)",
        "INSERT INTO PMP.H_OBJ_BASE (ID, TYPE, STATUS, APP_ID, AUDIT_SEQ) VALUES (7705201, 'BATCH', 'RECEIVED', 1, 1)",
        "INSERT INTO PMP.H_BATCH_BASE (ID, OBJ_ID, BATCH_DATE, AUDIT_SEQ) VALUES (7705201, 7705201, '2020-01-01', 1)");
    WebApp.Browser b = signedIn();
    String page = b.get("jsp/process?from=welcome.jsp&to=obj_details.jsp&task=viewDetails&id=7705201");
    // The link to the earlier version puts "obj_details.jsp?oSeq=1" into the to parameter,
    // URL-encoded so its own query survives.
    assertTrue(page.contains("COMPLETED") && page.contains("2021-02-02") && page.contains("obj_details.jsp%3FoSeq%3D1"), page);
    assertFalse(page.contains("earlier version"), page);
    // With oSeq and tSeq set to 1 the page shows the history values RECEIVED and 2020-01-01 and
    // marks itself as an earlier version.
    page = b.get("jsp/process?from=obj_details.jsp&to=obj_details.jsp%3FoSeq%3D1%26tSeq%3D1&task=viewDetails&id=7705201");
    assertTrue(page.contains("RECEIVED") && page.contains("2020-01-01") && page.contains("earlier version"), page);
    // a resolution's type row is ACTIVITY_BASE, its earlier versions H_ACTIVITY_BASE
    WebApp.sql("INSERT INTO PMP.OBJ_BASE (ID, TYPE, STATUS, APP_ID) VALUES (7705202, 'RESOLUTION', 'OPEN', 1)",
        "INSERT INTO PMP.ACTIVITY_BASE (OBJ_ID, ASSIGNEE, AUDIT_SEQ) VALUES (7705202, 'CfgNow', 2)",
        "INSERT INTO PMP.H_ACTIVITY_BASE (ID, OBJ_ID, ASSIGNEE, AUDIT_SEQ) VALUES (7705202, 7705202, 'CfgThen', 1)");
    page = b.get("jsp/process?from=welcome.jsp&to=obj_details.jsp&task=viewDetails&id=7705202");
    assertTrue(page.contains("CfgNow") && page.contains("obj_details.jsp%3FtSeq%3D1"), page);
    // Only tSeq is given here, and the page must show the history assignee in place of the current
    // one.
    page = b.get("jsp/process?from=obj_details.jsp&to=obj_details.jsp%3FtSeq%3D1&task=viewDetails&id=7705202");
    assertTrue(page.contains("CfgThen") && !page.contains("CfgNow"), page);
  }

  @Test
  void newChannelIsCreatedThenEditedAndSaved() throws Exception
  {
    // a character column ending in _TIME holds hour:minute
    WebApp.sql("ALTER TABLE PMP.CHANNEL ADD COLUMN CUTOFF_TIME CHAR(5)");
    WebApp.Browser b = signedIn();
    String page = b.post("jsp/process", "from", "search_results.jsp", "to", "channel_edit.jsp", "task", "goto", "appverid", "1");
    // The id the edit page is expected to propose is one more than the highest in version 1, for
    // example 13 after a maximum of 12, and 1 on an empty table through COALESCE.
    String id = WebApp.value("SELECT COALESCE(MAX(ID), 0) + 1 FROM PMP.CHANNEL WHERE APP_VERSION_ID = 1");
    assertTrue(page.contains("(" + id + ",1)") && page.contains("name=\"MASTER_FLAG\""), page);
    // The five columns are joined with '/', so one string comparison checks the whole saved row.
    String row = "SELECT NAME || '/' || Q_NAME || '/' || MASTER_FLAG || '/' || MODIFIER || '/' || CUTOFF_TIME FROM PMP.CHANNEL"
        + " WHERE ID = " + id + " AND APP_VERSION_ID = 1";
    // a save without a page to go to, then the same object saved again: one row, updated
    b.post("jsp/process", "from", "channel_edit.jsp", "task", "save", "NAME", "CfgNew", "Q_NAME", "Q.IN", "MASTER_FLAG", "on",
        "CUTOFF_TIME", "10:30");
    // The check box value "on" is stored as Y and MODIFIER is the signed-in user.
    assertEquals("CfgNew/Q.IN/Y/configurer/10:30", WebApp.value(row));
    // Saving again from the same edit session updates the row just written rather than inserting a
    // second one.
    page = b.post("jsp/process", "from", "channel_edit.jsp", "to", "channel_details.jsp", "task", "save", "NAME", "CfgNew",
        "Q_NAME", "Q.IN2", "MASTER_FLAG", "on", "PARTY_ID", "");
    assertTrue(page.contains("Q.IN2") && page.contains("PAYMENTS") && !page.contains("class=\"errmsg\""), page);

    page = b.get("jsp/process?from=channel_details.jsp&to=channel_edit.jsp&task=goto&id=" + id + ",1");
    assertTrue(page.contains("value=\"CfgNew\""), page);
    // MASTER_FLAG is left out of this post, so the unchecked box is stored as N.
    page = b.post("jsp/process", "from", "channel_edit.jsp", "to", "channel_details.jsp", "task", "save", "NAME", "CfgEdited",
        "Q_NAME", "Q.OUT", "CUTOFF_TIME", "10:45");
    assertTrue(page.contains("CfgEdited"), page);
    assertEquals("CfgEdited/Q.OUT/N/configurer/10:45", WebApp.value(row));
  }

  @Test
  void deleteRemovesTheShownRow() throws Exception
  {
    WebApp.sql("INSERT INTO PMP.VALUE (ID, APP_VERSION_ID, CATEGORY, KEY, VALUE) VALUES (7705301, 2, 'CFGTEST', 'GONE', 'x')");
    WebApp.Browser b = signedIn();
    // The delete below carries no id, so this view must come first to make 7705301 the object
    // shown.
    b.get("jsp/process?from=search_results.jsp&to=value_details.jsp&task=viewDetails&id=7705301,2");
    String page = b.post("jsp/process", "from", "value_details.jsp", "to", "search_results.jsp?resource=value", "task", "delete");
    assertTrue(page.contains("<h2>Values</h2>"), page);
    // The refreshed list must no longer link to the deleted row's encoded id.
    assertFalse(page.contains("id=7705301%2C2"), page);
    assertNull(WebApp.value("SELECT ID FROM PMP.VALUE WHERE ID = 7705301"));
  }

  @Test
  void serviceParticipantIsCreatedFromItsServiceFoundAndDeleted() throws Exception
  {
    WebApp.sql("INSERT INTO PMP.SERVICE (ID, APP_VERSION_ID, NAME) VALUES (7705401, 2, 'CfgSvc')",
        "INSERT INTO PMP.CHANNEL (ID, APP_VERSION_ID, NAME) VALUES (7705402, 2, 'CfgSpIn')");
    WebApp.Browser b = signedIn();
    b.get("jsp/process?from=search_results.jsp&to=service_details.jsp&task=viewDetails&id=7705401,2");
    // Opening the edit page from the service details is what ties the new participant to CfgSvc.
    String page = b.get("jsp/process?from=service_details.jsp&to=service_participant_edit.jsp&task=goto&id=7705401,2");
    assertTrue(page.contains("name=\"SVC_PARTICIPANT_BASE_NAME\""), page);
    page = b.post("jsp/process", "from", "service_participant_edit.jsp", "to", "service_participant_details.jsp", "task", "save",
        "SVC_PARTICIPANT_BASE_NAME", "CfgPart", "SVC_PARTICIPANT_BASE_CHANNEL_IN_ID", "7705402");
    // The details page shows the participant with the names of its service and its inbound
    // channel.
    assertTrue(page.contains("CfgPart") && page.contains("CfgSvc") && page.contains("CfgSpIn"), page);
    page = b.post("jsp/process", "from", "service_participant_search.jsp", "to", "service_participant", "task", "search",
        "NAME", "CfgPart");
    assertTrue(page.contains("CfgPart") && page.contains("to=service_participant_details.jsp"), page);
    // The participant's OBJ_ID is generated on save, so it is read back to view the row before
    // deleting it.
    String id = WebApp.value("SELECT OBJ_ID FROM PMP.SVC_PARTICIPANT_BASE WHERE NAME = 'CfgPart'");
    b.get("jsp/process?from=service_participant_search.jsp&to=service_participant_details.jsp&task=viewDetails&id=" + id);
    page = b.post("jsp/process", "from", "service_participant_details.jsp", "to", "service_participant_search.jsp", "task",
        "delete");
    assertTrue(page.contains("Deleted: "), page);
    assertEquals("0", WebApp.value("SELECT COUNT(*) FROM PMP.SVC_PARTICIPANT_BASE WHERE NAME = 'CfgPart'"));
  }

  @Test
  void mrmFormatWithoutMessageSetAndDuplicateKeyAreShownAndNotSaved() throws Exception
  {
    WebApp.Browser b = signedIn();
    b.post("jsp/process", "from", "search_results.jsp", "to", "format_edit.jsp", "task", "goto", "appverid", "3");
    String id = WebApp.value("SELECT COALESCE(MAX(ID), 0) + 1 FROM PMP.FORMAT WHERE APP_VERSION_ID = 3");
    // An MRM domain with an empty MSG_SET is refused; the page keeps the proposed id and nothing
    // is inserted.
    String page = b.post("jsp/process", "from", "format_edit.jsp", "to", "format_details.jsp", "task", "save", "id", id + ",3",
        "DESCRIPTION", "CfgMrm", "MSG_DOMAIN", "MRM", "MSG_SET", "");
    assertTrue(page.contains("A message set is required for the MRM domain.") && page.contains("(" + id + ",3)"), page);
    assertEquals("0", WebApp.value("SELECT COUNT(*) FROM PMP.FORMAT WHERE DESCRIPTION = 'CfgMrm'"));

    // A row is inserted under the id the edit page still holds, so the next save collides with it.
    WebApp.sql("INSERT INTO PMP.FORMAT (ID, APP_VERSION_ID, DESCRIPTION) VALUES (" + id + ", 3, 'CfgTaken')");
    page = b.post("jsp/process", "from", "format_edit.jsp", "to", "format_details.jsp", "task", "save", "DESCRIPTION", "CfgDup");
    // The duplicate is reported, the typed value stays in the field and the existing row keeps its
    // description.
    assertTrue(page.contains("not unique") && page.contains("value=\"CfgDup\""), page);
    assertEquals("CfgTaken", WebApp.value("SELECT DESCRIPTION FROM PMP.FORMAT WHERE ID = " + id + " AND APP_VERSION_ID = 3"));
  }
}
