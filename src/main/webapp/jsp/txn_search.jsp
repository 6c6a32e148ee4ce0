<%@ include file="shell.jspf" %><%
  String created = Utilities.getFilterPeriodParams(session, "TRANSACTION_FILTER_PERIOD_1", "FILTERPERIODDEFAULT");
  String statusDate = Utilities.getFilterPeriodParams(session, "TRANSACTION_FILTER_PERIOD_2", "ASSPECIFIED");
  String order = "ASC".equals(Utilities.getEPPUserConfigValue(session, "opSearchOrderByDefault")) ? "ASC" : "DESC";
%>
<h2><%= msgs.getString("Title.txn_search") %></h2>
<pmp:form id="txn_search"><div class="filter">
<pmp:parameter2 name="TxnID" label="Label.ID"/>
<pmp:parameter2 name="AltID" label="Label.AltID"/>
<pmp:parameter2 name="CID" label="Label.CID"/>
<pmp:parameter2 name="UID" label="Label.UID"/>
<pmp:parameter2 name="SUBTYPE" type="select" category="SUBTYPE_TRANSACTION" label="Label.SubType"/>
<pmp:parameter2 name="O_STATUS" type="select" category="STATUS" label="Label.Status"/>
<pmp:parameter2 name="MASTER_FLAG" type="select" category="YES_NO" label="Label.MasterFlag"/>
<pmp:parameter2 name="Created" type="datetimeperiod" label="Label.Created" value="<%= created %>"/>
<pmp:parameter2 name="StatusDate" type="datetimeperiod" label="Label.StatusDate" value="<%= statusDate %>"/>
<pmp:filterControl name="txn_search" search="subNamedForm('txn_search', 'txn_search.jsp', 'txn_search.jsp', 'search')"
  reset="document.forms['txn_search'].reset()"></pmp:filterControl>
<%= dbMgr == null ? "" : dbMgr.getListHTML(request, "SELECT TXN.ID, TXN.TYPE OBJTYPE, TXN.SUBTYPE, TXN.STATUS, TXN.STATUS_DATE,"
    + " TXN.CREATED, TXN.ALT_ID, TXN.AMOUNT, TXN.CURRENCY FROM " + SQLHelper.qualifyTableName(request, "TRANSACTION_V")
    + " TXN ORDER BY TXN.ID " + order, null, true) %>
<%@ include file="resolve_button.jspf" %>
</pmp:form>
<%@ include file="foot.jspf" %>
