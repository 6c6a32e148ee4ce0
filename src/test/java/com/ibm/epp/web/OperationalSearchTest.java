/*
 * Inserts rows straight into the PMP tables with WebApp.sql, posts the search form of each
 * operational page through a signed-in WebApp.Browser, and checks which object IDs appear in the
 * returned HTML. obj builds the OBJ_BASE row that each typed table row sits beside. search puts
 * the from, to and task fields in front of the caller's fields. assertListed and assertNotListed
 * match an ID only as the whole text of a cell. Each test filters on CID, channel, component,
 * currency, service or assignee values of its own. A period field posted empty drops that date
 * limit, so old rows can match.
 */
package com.ibm.epp.web;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;

import org.junit.jupiter.api.Test;

/**
 * Operational searches (jobs 7-16): each page lists what its filters select from rows the test
 * inserts (IDs 4400000100-4400000999), and the goto, period and reconciliation paths.
 */
class OperationalSearchTest
{
  /**
   * An SQL expression passed as when, so the database sets the row's dates when the INSERT runs.
   */
  private static final String NOW = "CURRENT_TIMESTAMP";

  /** An OBJ_BASE row whose created and status dates are the SQL expression when. */
  private static String obj(long id, String type, String status, String cid, String when)
  {
    // Values are spliced into the SQL text and when goes in unquoted, so it must be an SQL
    // expression; SUBTYPE is set to INBOUND, MASTER_FLAG to Y, APP_ID to 1, and UID is U followed
    // by the id.
    return "INSERT INTO PMP.OBJ_BASE (ID, TYPE, SUBTYPE, STATUS, STATUS_DATE, CREATED, CID, UID, MASTER_FLAG, APP_ID)"
        + " VALUES (" + id + ", '" + type + "', 'INBOUND', '" + status + "', " + when + ", " + when + ", '" + cid
        + "', 'U" + id + "', 'Y', 1)";
  }

  /** Signs in and posts task search from and to page with the fields. */
  private static String search(WebApp.Browser b, String page, String... fields) throws Exception
  {
    // Six slots hold the three routing pairs, then the caller's name/value pairs follow; e.g.
    // fields CID, b4batA give from, page, to, page, task, search, CID, b4batA.
    String[] all = new String[fields.length + 6];
    System.arraycopy(new String[] { "from", page, "to", page, "task", "search" }, 0, all, 0, 6);
    System.arraycopy(fields, 0, all, 6, fields.length);
    return b.post("jsp/process", all);
  }

  private static String search(String page, String... fields) throws Exception
  {
    // A new Browser signed in as opsearch, for tests that need only one search.
    WebApp.Browser b = new WebApp.Browser();
    b.signIn("opsearch");
    return search(b, page, fields);
  }

  /** Rows listed by ID cell; resolvable lists also carry the _sel_ box. */
  private static void assertListed(String page, boolean resolvable, long... ids)
  {
    for (long id : ids)
    {
      // Matching >id< requires the ID to be the whole cell text, so 4400000101 does not match
      // inside a longer number; when resolvable, the row must also carry its _sel_ checkbox, used
      // to pick rows for resolving.
      assertTrue(page.contains(">" + id + "<") && (!resolvable || page.contains("name=\"_sel_" + id + "\"")),
          id + " missing: " + page);
    }
  }

  private static void assertNotListed(String page, long... ids)
  {
    for (long id : ids)
    {
      // Same whole-cell match as assertListed, so a listed neighbour with a longer ID does not
      // count.
      assertFalse(page.contains(">" + id + "<"), id + " listed: " + page);
    }
  }

  @Test
  void alertsInAStatusDateRange() throws Exception
  {
    WebApp.sql(obj(4400000101L, "TRANSACTION", "FAILED", "a4", "TIMESTAMP('2020-03-10 10:00:00')"),
        obj(4400000102L, "TRANSACTION", "FAILED", "a4", "TIMESTAMP('2020-03-12 10:00:00')"),
        obj(4400000103L, "TRANSACTION", "RECEIVED", "a4", "TIMESTAMP('2020-03-10 11:00:00')"));
    // Both day fields give the same day with empty times, so the range covers that day only: 101
    // is listed, 102 falls two days later, and 103 is excluded by its RECEIVED status.
    String page = search("all_alerts.jsp", "type__", "TRANSACTION", "StatusDate", "ASSPECIFIED",
        "StatusDate_1D", "2020-03-10", "StatusDate_1T", "", "StatusDate_2D", "2020-03-10", "StatusDate_2T", "");
    assertListed(page, true, 4400000101L);
    assertNotListed(page, 4400000102L, 4400000103L);
  }

  @Test
  void batchSearchFromTheMenuAndByCid() throws Exception
  {
    // 111 and 112 are created now with different CIDs, while 113 shares 111's CID but has an old
    // creation time; each also gets a BATCH_BASE row.
    WebApp.sql(obj(4400000111L, "BATCH", "RECEIVED", "b4batA", NOW), obj(4400000112L, "BATCH", "RECEIVED", "b4batB", NOW),
        obj(4400000113L, "BATCH", "RECEIVED", "b4batA", "TIMESTAMP('2019-01-01 10:00:00')"),
        "INSERT INTO PMP.BATCH_BASE (OBJ_ID, BATCH_DATE) VALUES (4400000111, CURRENT_DATE), (4400000112, CURRENT_DATE),"
            + " (4400000113, CURRENT_DATE)");
    WebApp.Browser b = new WebApp.Browser();
    String welcome = b.signIn("opsearch");
    // the menu's link (goto, the default period: the last 24 hours of CREATED)
    int at = welcome.indexOf("'contentUrl':'./process?from=menu.jsp&to=batch_search.jsp");
    // Take the URL from the ./ after the menu item's contentUrl key up to the next single quote,
    // dropping the ./ prefix; it is then requested under jsp/ like the form posts.
    String url = welcome.substring(welcome.indexOf("./", at) + 2, welcome.indexOf('\'', welcome.indexOf("./", at)));
    String page = b.get("jsp/" + url);
    assertTrue(page.contains("<h2>Batch Search</h2>") && page.contains("name=\"BatID\""), page);
    // The menu's default period keeps 111, created now, and drops the old 113.
    assertListed(page, true, 4400000111L);
    assertNotListed(page, 4400000113L);
    // Posting Created and StatusDate empty clears both periods, so the CID filter alone decides:
    // both b4batA rows, old and new, are listed.
    page = search(b, "batch_search.jsp", "CID", "b4batA", "Created", "", "StatusDate", "");
    assertListed(page, true, 4400000111L, 4400000113L);
    // each filter input shows its own posted value, though the page's inputs share one tag handler
    assertTrue(page.contains("name=\"CID\"  id=\"CID\" value=\"b4batA\""), page);
    // 112's CID b4batB does not match.
    assertNotListed(page, 4400000112L);
  }

  @Test
  void invalidDateIsReportedOnThePage() throws Exception
  {
    // 2020-13-45 has month 13 and day 45, so the start date cannot be parsed and the page reports
    // it in an errmsg element.
    String page = search("batch_search.jsp", "Created", "ASSPECIFIED", "Created_1D", "2020-13-45", "Created_1T", "");
    assertTrue(page.contains("class=\"errmsg\"") && page.contains("Invalid start date: 2020-13-45"), page);
  }

  @Test
  void fileSearchByChannelAndFileName() throws Exception
  {
    WebApp.sql(obj(4400000121L, "TRANSMISSION", "RECEIVED", "f4", NOW), obj(4400000122L, "TRANSMISSION", "RECEIVED", "f4", NOW),
        obj(4400000123L, "TRANSMISSION", "RECEIVED", "f4", NOW),
        "INSERT INTO PMP.TRANSMISSION_BASE (OBJ_ID, CHANNEL_ID, FILENAME) VALUES (4400000121, 4401, 'pay4.xml'),"
            + " (4400000122, 4402, 'pay4.xml'), (4400000123, 4401, 'other.xml')");
    // Only 121 has both channel 4401 and a file name containing pay4; 122 differs in channel and
    // 123 in name, so a part of a file name is enough to match.
    String page = search("file_search.jsp", "CHANNEL", "4401", "FILENAME", "pay4", "Created", "", "StatusDate", "");
    assertListed(page, true, 4400000121L);
    assertNotListed(page, 4400000122L, 4400000123L);
  }

  @Test
  void fragmentSearchCreatedToday() throws Exception
  {
    WebApp.sql(obj(4400000131L, "FRAGMENT", "RECEIVED", "g4", NOW),
        obj(4400000132L, "FRAGMENT", "RECEIVED", "g4", "CURRENT_TIMESTAMP - 2 DAY"),
        "INSERT INTO PMP.FRAGMENT_BASE (OBJ_ID) VALUES (4400000131), (4400000132)");
    // TODAY compares CREATED with the current day, so 132, created two days back, drops out.
    String page = search("frag_search.jsp", "CID", "g4", "SUBTYPE", "INBOUND", "Created", "TODAY", "StatusDate", "");
    assertListed(page, true, 4400000131L);
    assertNotListed(page, 4400000132L);
  }

  @Test
  void eventSearchInTheLastHour() throws Exception
  {
    WebApp.sql("INSERT INTO PMP.EVENT (ID, TYPE, SOURCE_COMPONENT, CREATED, APP_ID) VALUES"
        + " (4400000141, 'ERROR', 'engine4', CURRENT_TIMESTAMP, 1), (4400000142, 'ERROR', 'engine4', CURRENT_TIMESTAMP - 2 HOUR, 1),"
        + " (4400000143, 'ERROR', 'mapper', CURRENT_TIMESTAMP, 1)");
    // LASTHOUR excludes 142, two hours old, and the component filter excludes 143 from mapper;
    // event rows have no _sel_ box, so resolvable is false.
    String page = search("event_search.jsp", "SOURCE_COMPONENT", "engine4", "Created", "LASTHOUR");
    assertListed(page, false, 4400000141L);
    assertNotListed(page, 4400000142L, 4400000143L);
  }

  @Test
  void transactionSearchAndGotoKeepTheTxnAlias() throws Exception
  {
    WebApp.sql(obj(4400000151L, "TRANSACTION", "RECEIVED", "t4", NOW), obj(4400000152L, "TRANSACTION", "RECEIVED", "t4", NOW),
        obj(4400000153L, "TRANSACTION", "RECEIVED", "t4", "TIMESTAMP('2019-05-05 12:00:00')"),
        "INSERT INTO PMP.TRANSACTION_BASE (OBJ_ID, ALT_ID) VALUES (4400000151, 'b4txnA'), (4400000152, 'b4txnB'),"
            + " (4400000153, 'b4txnA')");
    WebApp.Browser b = new WebApp.Browser();
    b.signIn("opsearch");
    // AltID b4txnA matches 151 and 153 through their TRANSACTION_BASE rows, at any date, since
    // both periods are empty.
    String page = search(b, "txn_search.jsp", "AltID", "b4txnA", "Created", "", "StatusDate", "");
    assertListed(page, true, 4400000151L, 4400000153L);
    assertNotListed(page, 4400000152L);
    // The result is discarded: this search only leaves the one-day Created period in the session
    // for the goto below.
    search(b, "txn_search.jsp", "Created", "ASSPECIFIED", "Created_1D", "2019-05-05", "Created_1T", "",
        "Created_2D", "2019-05-05", "Created_2T", "", "StatusDate", "");
    // goto rebuilds the clause from the session's periods, qualified with TXN
    page = b.get("jsp/process?from=menu.jsp&to=txn_search.jsp&task=goto");
    // Only 153 was created on that day, so goto applied the stored period instead of the default
    // one.
    assertListed(page, true, 4400000153L);
    assertNotListed(page, 4400000151L, 4400000152L);
  }

  @Test
  void paymentSearchByAmountRangeAndCurrency() throws Exception
  {
    WebApp.sql(obj(4400000161L, "TXN_PAYMENT", "RECEIVED", "p4", NOW), obj(4400000162L, "TXN_PAYMENT", "RECEIVED", "p4", NOW),
        "INSERT INTO PMP.TRANSACTION_BASE (OBJ_ID, AMOUNT, CURRENCY) VALUES (4400000161, 50, 'XP4'), (4400000162, 500, 'XP4')",
        "INSERT INTO PMP.TXN_PAYMENT_BASE (OBJ_ID, PAYMENT_TYPE) VALUES (4400000161, 'CT'), (4400000162, 'CT')");
    // STARTRANGE 10 and ENDRANGE 100 bound AMOUNT: 50 is inside, 500 is not, while both share
    // currency XP4.
    String page = search("payment_search.jsp", "CURRENCY", "XP4", "STARTRANGE", "10", "ENDRANGE", "100", "Created", "",
        "StatusDate", "");
    assertListed(page, true, 4400000161L);
    assertNotListed(page, 4400000162L);
  }

  @Test
  void securitiesSearchByCustomerAndQuantity() throws Exception
  {
    WebApp.sql(obj(4400000171L, "TXN_SECURITIES", "RECEIVED", "s4", NOW), obj(4400000172L, "TXN_SECURITIES", "RECEIVED", "s4", NOW),
        "INSERT INTO PMP.TRANSACTION_BASE (OBJ_ID) VALUES (4400000171), (4400000172)",
        "INSERT INTO PMP.TXN_SECURITIES_BASE (OBJ_ID, CUSTOMER, QUANTITY) VALUES (4400000171, 'Cust4 AG', 300),"
            + " (4400000172, 'Cust4 AG', 3)");
    // Lower-case cust4 still finds customer Cust4 AG, so the customer match ignores case;
    // STARTRANGE_Q 100 keeps quantity 300 and drops 3.
    String page = search("securities_search.jsp", "Cust", "cust4", "STARTRANGE_Q", "100", "Created", "", "StatusDate", "");
    assertListed(page, true, 4400000171L);
    assertNotListed(page, 4400000172L);
  }

  @Test
  void resolutionSearchByAssignee() throws Exception
  {
    WebApp.sql(obj(4400000181L, "RESOLUTION", "RECEIVED", "r4", NOW), obj(4400000182L, "RESOLUTION", "RECEIVED", "r4", NOW),
        "INSERT INTO PMP.ACTIVITY_BASE (OBJ_ID, ASSIGNEE) VALUES (4400000181, 'ann4'), (4400000182, 'bob4')");
    // ASSIGNEE is taken from ACTIVITY_BASE: ann4 keeps 181 and drops 182, assigned to bob4.
    String page = search("resolution_search.jsp", "ASSIGNEE", "ann4", "Created", "", "StatusDate", "");
    assertListed(page, true, 4400000181L);
    assertNotListed(page, 4400000182L);
  }

  @Test
  void reconciliationTotalsDiscrepancyAndParticipantTransactions() throws Exception
  {
    // service 4490: participant 4400000190 (in 4491, out 4492) gets 2 in for 30.50 and 1 out for
    // 30.50, 4400000195 (in 4493, out 4494) 5.00 in and out; 4400000209 is from another day
    WebApp.sql("INSERT INTO PMP.SVC_PARTICIPANT_BASE (OBJ_ID, APP_VERSION_ID, NAME, SERVICE_ID, CHANNEL_IN_ID, CHANNEL_OUT_ID)"
        + " VALUES (4400000190, 2, 'recon4 P1', 4490, 4491, 4492), (4400000195, 2, 'recon4 P2', 4490, 4493, 4494)");
    // Transmission 4400000201+i arrives on channel 4491+i: 201 on P1's in channel, 202 on P1's
    // out, 203 and 204 on P2's in and out.
    long[] transmissions = { 4400000201L, 4400000202L, 4400000203L, 4400000204L };
    for (int i = 0; i < 4; i++)
    {
      WebApp.sql(obj(transmissions[i], "TRANSMISSION", "RECEIVED", "x4", NOW),
          "INSERT INTO PMP.TRANSMISSION_BASE (OBJ_ID, CHANNEL_ID) VALUES (" + transmissions[i] + ", " + (4491 + i) + ")");
    }
    // Each row is transaction ID, transmission, amount and created expression; via 201, 205 and
    // 206 give P1 2 in for 10.50 + 20.00 = 30.50, 207 via 202 is P1's 1 out for 30.50, and 208 and
    // 210 give P2 5.00 each way.
    String[][] txns = { { "4400000205", "4400000201", "10.50", NOW }, { "4400000206", "4400000201", "20.00", NOW },
        { "4400000207", "4400000202", "30.50", NOW }, { "4400000208", "4400000203", "5.00", NOW },
        { "4400000210", "4400000204", "5.00", NOW },
        { "4400000209", "4400000201", "99.00", "TIMESTAMP('2019-02-02 10:00:00')" } };
    for (String[] t : txns)
    {
      WebApp.sql(obj(Long.parseLong(t[0]), "TRANSACTION", "RECEIVED", "x4", t[3]),
          "INSERT INTO PMP.TRANSACTION_BASE (OBJ_ID, TRANSMISSION_ID, AMOUNT) VALUES (" + t[0] + ", " + t[1] + ", " + t[2] + ")");
    }
    // The day is posted as year, two-digit month and two-digit day, e.g. month 3 as 03, so the old
    // row 209 falls outside it.
    LocalDate today = LocalDate.now();
    WebApp.Browser b = new WebApp.Browser();
    b.signIn("opsearch");
    String page = search(b, "txn_recon_search.jsp", "SERVICE", "4490", "SVC_PARTICIPANT", "",
        "C1_YEAR", String.valueOf(today.getYear()), "C1_MONTH", String.format("%02d", today.getMonthValue()),
        "C1_DAY", String.format("%02d", today.getDayOfMonth()));
    // P1 is a discrepancy though its amounts match, because the counts differ: 2 in against 1 out.
    assertTrue(page.contains("<td>txn_in_out_discrep</td><td>4490</td><td>4400000190</td><td>2</td><td>30.50</td><td>1</td><td>30.50</td>"), page);
    assertTrue(page.contains("<td>txn_in_out_match</td><td>4490</td><td>4400000195</td>"), page);
    // Totals over both participants: in 2 + 1 = 3 for 30.50 + 5.00 = 35.50, out 1 + 1 = 2, with
    // one discrepancy whose amount difference is 0.00.
    assertTrue(page.contains("id=\"TXN_RECON_TOTAL_IN_NUM\">3<") && page.contains("id=\"TXN_RECON_TOTAL_IN_AMT\">35.50<")
        && page.contains("id=\"TXN_RECON_TOTAL_OUT_NUM\">2<") && page.contains("id=\"TXN_RECON_TOTAL_DISCREP_NUM\">1<")
        && page.contains("id=\"TXN_RECON_TOTAL_DISCREP_AMT\">0.00<"), page);
    // with a filter of the action that builds the clause (PaymentSearch or TxnSearch)
    page = search(b, "txn_recon_details.jsp", "SVC_PARTICIPANT", "4400000190", "CID", "x4");
    // 205, 206 and 207 run through P1's channels; 208 and 210 belong to P2, and 209 is also left
    // out though it went through transmission 201 like 205 and 206.
    assertListed(page, true, 4400000205L, 4400000206L, 4400000207L);
    assertNotListed(page, 4400000208L, 4400000209L, 4400000210L);
    // a blank day reconciles every day; a year typed '24 is shown as typed
    page = search(b, "txn_recon_search.jsp", "SERVICE", "4490", "C1_YEAR", "", "C1_MONTH", "", "C1_DAY", "");
    // With a blank date, P1 counts all three in transactions of transmission 201: 10.50 + 20.00 +
    // 99.00 = 129.50.
    assertTrue(page.contains("<td>4400000190</td><td>3</td><td>129.50</td>"), page);
    page = search(b, "txn_recon_search.jsp", "SERVICE", "4490", "C1_YEAR", "'24", "C1_MONTH", "01", "C1_DAY", "02");
    // The apostrophe makes the date invalid; the message echoes the input with the quote
    // HTML-escaped as &#39;.
    assertTrue(page.contains("Invalid date: &#39;24-01-02"), page);
  }
}
