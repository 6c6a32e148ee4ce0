<%@ include file="shell.jspf" %><%
  // the day: as posted, else the day of the last reconciliation, else today
  String year = request.getParameter("C1_YEAR"), month = request.getParameter("C1_MONTH"), day = request.getParameter("C1_DAY");
  if (year == null || month == null || day == null) {
    String last = (String) session.getAttribute("TXT_RECON_DATE");
    String[] ymd = (last != null ? last : new java.text.SimpleDateFormat("yyyy-MM-dd").format(new Date())).split("-");
    year = ymd[0]; month = ymd[1]; day = ymd[2];
  }
  boolean searched = request.getAttribute("WHERE_CLAUSE") != null;
%>
<h2><%= msgs.getString("Title.txn_recon_search") %></h2>
<pmp:form id="txn_recon_search"><div class="filter">
<pmp:parameter2 name="SERVICE" type="select" category="__EPP_SERVICE" label="Label.Service"/>
<pmp:parameter2 name="SVC_PARTICIPANT" type="select" sql="SELECT ID, NAME FROM $DBSchema.SVC_PARTICIPANT WHERE DELETE_FLAG = 'N' ORDER BY NAME" label="Label.SvcParticipant"/>
<pmp:parameter2 name="C1_YEAR" label="Label.Year" size="4em" value="<%= year %>"/>
<pmp:parameter2 name="C1_MONTH" label="Label.Month" size="2em" value="<%= month %>"/>
<pmp:parameter2 name="C1_DAY" label="Label.Day" size="2em" value="<%= day %>"/>
<pmp:filterControl name="txn_recon_search" search="subNamedForm('txn_recon_search', 'txn_recon_search.jsp', 'txn_recon_search.jsp', 'search')"
  reset="document.forms['txn_recon_search'].reset()"></pmp:filterControl>
<input type="button" class="button" value="<%= msgs.getString("Button.ReconTransactions") %>"
  onclick="subNamedForm('txn_recon_search', 'txn_recon_search.jsp', 'txn_recon_details.jsp', 'search')"/>
<%-- the action puts the whole query in WHERE_CLAUSE; the list sums the totals into the session --%>
<%= searched ? new DBManagerTxnReconSearch(request).getListHTML(request, null, null, false) : "" %>
<% if (searched) { %>
<table class="eppList" id="reconTotals"><tr><th></th><th><%= msgs.getString("Column.IN_COUNT") %></th><th><%= msgs.getString("Column.IN_AMT") %></th>
<th><%= msgs.getString("Column.OUT_COUNT") %></th><th><%= msgs.getString("Column.OUT_AMT") %></th>
<th><%= msgs.getString("Label.DiscrepCount") %></th><th><%= msgs.getString("Label.DiscrepAmount") %></th></tr>
<tr><th><%= msgs.getString("Label.Total") %></th>
<% String[] totals = { "IN_NUM", "IN_AMT", "OUT_NUM", "OUT_AMT", "DISCREP_NUM", "DISCREP_AMT" };
   for (int i = 0; i < totals.length; i++) { %><td id="TXN_RECON_TOTAL_<%= totals[i] %>"><%= session.getAttribute("TXN_RECON_TOTAL_" + totals[i]) %></td><% } %>
</tr></table>
<% } %>
</pmp:form>
<%@ include file="foot.jspf" %>
