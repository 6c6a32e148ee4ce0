/*
 * Checks the resolve flow end to end: alerts chosen on all_alerts.jsp or opened from an object's
 * details lead to resolution_action.jsp, and a resolve post puts one XML command on the commandQ
 * JMS queue, while refused or stale requests put nothing there. command reads that queue, and
 * drain empties it before each test, so each test sees only its own commands. failed inserts
 * FAILED transactions with a fixed status date that gotoResolve's one-day range selects. Tests
 * assert both the page text and the queue content, using a short receive timeout to show that
 * nothing more was sent.
 */
package com.ibm.epp.web;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.jms.Connection;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Resolving alerts (job 21): from a list's selection and from an object's details, the command read
 * from commandQ, and the missing comment and changed object. Object IDs 4600000001-4600000999.
 */
class ResolveTest
{
  /** A FAILED transaction of PAYMENTS whose status date is 2003-04-05 10:00. */
  private static String failed(long id)
  {
    // The status date is fixed so gotoResolve's one-day range finds the row, while CREATED is now.
    return "INSERT INTO PMP.OBJ_BASE (ID, TYPE, SUBTYPE, STATUS, STATUS_DATE, CREATED, APP_ID) VALUES (" + id
        + ", 'TRANSACTION', 'INBOUND', 'FAILED', TIMESTAMP('2003-04-05 10:00:00'), CURRENT_TIMESTAMP, 1)";
  }

  /** The next command on commandQ, or null after ms milliseconds. */
  private static String command(long ms) throws Exception
  {
    WebApp.base();
    // WebApp.base() runs before connecting; with create=false ActiveMQ starts no new vm broker, so
    // the pmp broker must already be up.
    try (Connection con = new ActiveMQConnectionFactory("vm://pmp?create=false").createConnection())
    {
      con.start();
      Session s = con.createSession(false, Session.AUTO_ACKNOWLEDGE);
      // receive(ms) waits at most ms milliseconds and returns null if nothing arrives; with
      // AUTO_ACKNOWLEDGE the message read is consumed, so each call takes one command off the
      // queue.
      TextMessage m = (TextMessage) s.createConsumer(s.createQueue("commandQ")).receive(ms);
      return (m == null) ? null : m.getText();
    }
  }

  @BeforeEach
  void drain() throws Exception
  {
    // Keep reading with a 200 ms wait until the queue is empty, so commands left by an earlier
    // test are not taken for this test's.
    while (command(200) != null)
    {
    }
  }

  /** Lists the alerts of 2003-04-05 on all_alerts.jsp and asks to resolve the two given. */
  private static String gotoResolve(WebApp.Browser b, long id1, long id2) throws Exception
  {
    b.signIn("resolver");
    // The one-day status-date range selects the failed rows; the list must offer the _sel_ box for
    // id2 and the resolveSelected call.
    String list = b.post("jsp/process", "from", "all_alerts.jsp", "to", "all_alerts.jsp", "task", "search",
        "StatusDate", "ASSPECIFIED", "StatusDate_1D", "2003-04-05", "StatusDate_1T", "", "StatusDate_2D", "2003-04-05",
        "StatusDate_2T", "");
    assertTrue(list.contains("name=\"_sel_" + id2 + "\"") && list.contains("resolveSelected("), list);
    // Checked boxes post as on, as a browser would, and goto to resolution_action.jsp then shows
    // the resolve page for both selected objects.
    return b.post("jsp/process", "from", "all_alerts.jsp", "to", "resolution_action.jsp", "task", "goto", "id", "FAILED",
        "_sel_" + id1, "on", "_sel_" + id2, "on");
  }

  @Test
  void resolveTwoListedAlertsSendsOneCommandThenContinue() throws Exception
  {
    WebApp.sql(failed(4600000001L), failed(4600000002L));
    WebApp.Browser b = new WebApp.Browser();
    String page = gotoResolve(b, 4600000001L, 4600000002L);
    assertTrue(page.contains(">4600000002<") && page.contains(">Ops Acknowledge<") && page.contains(">Retry<"), page);
    // The id field lists both objects comma-separated; one post must give one command naming both.
    page = b.post("jsp/process", "from", "resolution_action.jsp", "to", "resolution_action.jsp", "task", "resolve",
        "id", "4600000001, 4600000002", "ACTION_ID", "Ops Acknowledge", "COMMENT", "checked by hand",
        "TXN_REFERENCE", "REF-46");
    assertTrue(page.contains("Action Ops Acknowledge was submitted.") && page.contains("value=\"Continue\""), page);
    // Wait up to five seconds for the command, then look for each expected element in its XML
    // text, including user, comment and reference.
    String cmd = command(5000);
    for (String s : new String[] { "<ObjectId>4600000001</ObjectId>", "<ObjectId>4600000002</ObjectId>",
        "<CommandType>Ops Acknowledge</CommandType>", "<UserID>resolver</UserID>", "<UserComment>checked by hand</UserComment>",
        "<TextValue>REF-46</TextValue>", "<AuthRequiredFlag>false</AuthRequiredFlag>" })
    {
      assertTrue(cmd != null && cmd.contains(s), s + " missing: " + cmd);
    }
    // A second read within 500 ms must find nothing, so both objects went out in one command.
    assertNull(command(500));
    // Continue leads back to the alert list.
    page = b.post("jsp/process", "from", "resolution_action.jsp", "to", "all_alerts.jsp", "task", "continue",
        "id", "4600000001, 4600000002", "ACTION_ID", "Ops Acknowledge", "COMMENT", "checked by hand",
        "TXN_REFERENCE", "REF-46");
    assertTrue(page.contains("name=\"all_alerts\""), page);
  }

  @Test
  void resolveOneObjectFromItsDetails() throws Exception
  {
    WebApp.sql(failed(4600000011L));
    WebApp.Browser b = new WebApp.Browser();
    b.signIn("resolver");
    String page = b.get("jsp/process?from=all_alerts.jsp&to=obj_details.jsp&task=viewDetails&id=4600000011");
    assertTrue(page.contains("to=resolution_action.jsp"), page);
    page = b.get("jsp/process?from=obj_details.jsp&to=resolution_action.jsp&task=viewDetails&id=4600000011");
    assertTrue(page.contains(">4600000011<") && page.contains(">Retry<"), page);
    page = b.post("jsp/process", "from", "resolution_action.jsp", "to", "resolution_action.jsp", "task", "resolve",
        "id", "4600000011", "ACTION_ID", "Retry", "COMMENT", "again");
    // Retry is submitted with AuthRequiredFlag true, unlike Ops Acknowledge above, and the page
    // says it needs authorization.
    assertTrue(page.contains("Action Retry was submitted and needs authorization."), page);
    String cmd = command(5000);
    assertTrue(cmd != null && cmd.contains("<ObjectId>4600000011</ObjectId>") && cmd.contains("<CommandType>Retry<")
        && cmd.contains("<AuthRequiredFlag>true</AuthRequiredFlag>"), cmd);
  }

  @Test
  void singleResolveAfterAListResolveTargetsOnlyTheCurrentObject() throws Exception
  {
    WebApp.sql(failed(4600000041L), failed(4600000042L), failed(4600000043L));
    WebApp.Browser b = new WebApp.Browser();
    gotoResolve(b, 4600000041L, 4600000042L);
    b.post("jsp/process", "from", "resolution_action.jsp", "to", "resolution_action.jsp", "task", "resolve",
        "id", "4600000041, 4600000042", "ACTION_ID", "Retry", "COMMENT", "both");
    // Reading the list command here clears it from the queue, so the next read is the single
    // resolve's command.
    assertTrue(command(5000).contains("<ObjectId>4600000042</ObjectId>"));
    // left through a list link, not Continue: the old selection must not follow
    b.get("jsp/process?from=all_alerts.jsp&to=obj_details.jsp&task=viewDetails&id=4600000043");
    // Reaching the resolve page from 43's details must show 43 and none of the earlier selection.
    String page = b.get("jsp/process?from=obj_details.jsp&to=resolution_action.jsp&task=viewDetails&id=4600000043");
    assertTrue(page.contains(">4600000043<") && !page.contains(">4600000041<"), page);
    b.post("jsp/process", "from", "resolution_action.jsp", "to", "resolution_action.jsp", "task", "resolve",
        "id", "4600000043", "ACTION_ID", "Retry", "COMMENT", "one");
    String cmd = command(5000);
    // The command names 43 and not 41.
    assertTrue(cmd != null && cmd.contains("<ObjectId>4600000043</ObjectId>") && !cmd.contains("4600000041"), cmd);
  }

  @Test
  void missingCommentIsRefusedThenCancel() throws Exception
  {
    WebApp.sql(failed(4600000021L), failed(4600000022L));
    WebApp.Browser b = new WebApp.Browser();
    gotoResolve(b, 4600000021L, 4600000022L);
    String page = b.post("jsp/process", "from", "resolution_action.jsp", "to", "resolution_action.jsp", "task", "resolve",
        "id", "4600000021, 4600000022", "ACTION_ID", "Retry", "COMMENT", "");
    // An empty COMMENT is refused with the mandatory-field message, and the page keeps both
    // selected objects.
    assertTrue(page.contains("Please fill in these mandatory fields:<br>Comment") && page.contains(">4600000022<"), page);
    // Nothing was sent for the refused request.
    assertNull(command(500));
    // resolve_cancel leaves for the alert list.
    page = b.post("jsp/process", "from", "resolution_action.jsp", "to", "resolution_action.jsp", "task", "resolve_cancel",
        "id", "4600000021, 4600000022");
    assertTrue(page.contains("name=\"all_alerts\""), page);
  }

  @Test
  void objectChangedSinceShownIsNotSent() throws Exception
  {
    WebApp.sql(failed(4600000031L));
    WebApp.Browser b = new WebApp.Browser();
    b.signIn("resolver");
    b.get("jsp/process?from=all_alerts.jsp&to=obj_details.jsp&task=viewDetails&id=4600000031");
    b.get("jsp/process?from=obj_details.jsp&to=resolution_action.jsp&task=viewDetails&id=4600000031");
    // Only the status date changes here, and that is enough for the resolve below to be refused.
    WebApp.sql("UPDATE PMP.OBJ_BASE SET STATUS_DATE = CURRENT_TIMESTAMP WHERE ID = 4600000031");
    String page = b.post("jsp/process", "from", "resolution_action.jsp", "to", "resolution_action.jsp", "task", "resolve",
        "id", "4600000031", "ACTION_ID", "Retry", "COMMENT", "again");
    assertTrue(page.contains("Action Retry was not sent: the TRANSACTION has changed since it was shown."), page);
    assertNull(command(500));
  }
}
