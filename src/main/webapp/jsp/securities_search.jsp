<%@ include file="shell.jspf" %><%
  String created = Utilities.getFilterPeriodParams(session, "SECURITIES_FILTER_PERIOD_1", "FILTERPERIODDEFAULT");
  String statusDate = Utilities.getFilterPeriodParams(session, "SECURITIES_FILTER_PERIOD_2", "ASSPECIFIED");
  String order = "ASC".equals(Utilities.getEPPUserConfigValue(session, "opSearchOrderByDefault")) ? "ASC" : "DESC";
%>
<h2><%= msgs.getString("Title.securities_search") %></h2>
<pmp:form id="securities_search"><div class="filter">
<pmp:parameter2 name="TxnID" label="Label.ID"/>
<pmp:parameter2 name="AltID" label="Label.AltID"/>
<pmp:parameter2 name="CID" label="Label.CID"/>
<pmp:parameter2 name="UID" label="Label.UID"/>
<pmp:parameter2 name="SUBTYPE" type="select" category="SUBTYPE_TXN_SECURITIES" label="Label.SubType"/>
<pmp:parameter2 name="O_STATUS" type="select" category="STATUS" label="Label.Status"/>
<pmp:parameter2 name="MASTER_FLAG" type="select" category="YES_NO" label="Label.MasterFlag"/>
<pmp:parameter2 name="CURRENCY" label="Label.Currency"/>
<pmp:parameter2 name="SrcAcnt" label="Label.SrcAccount"/>
<pmp:parameter2 name="Cust" label="Label.Customer"/>
<pmp:parameter2 name="FinInst" label="Label.FinInst"/>
<pmp:parameter2 name="FundManager" label="Label.FundManager"/>
<pmp:parameter2 name="AcctHolder" label="Label.AcctHolder"/>
<pmp:parameter2 name="STARTRANGE" label="Label.AmountFrom"/>
<pmp:parameter2 name="ENDRANGE" label="Label.AmountTo"/>
<pmp:parameter2 name="STARTRANGE_Q" label="Label.QuantityFrom"/>
<pmp:parameter2 name="ENDRANGE_Q" label="Label.QuantityTo"/>
<pmp:parameter2 name="TD" label="Label.TradeDate"/>
<pmp:parameter2 name="Created" type="datetimeperiod" label="Label.Created" value="<%= created %>"/>
<pmp:parameter2 name="StatusDate" type="datetimeperiod" label="Label.StatusDate" value="<%= statusDate %>"/>
<pmp:filterControl name="securities_search" search="subNamedForm('securities_search', 'securities_search.jsp', 'securities_search.jsp', 'search')"
  reset="document.forms['securities_search'].reset()"></pmp:filterControl>
<%= dbMgr == null ? "" : dbMgr.getListHTML(request, "SELECT ID, TYPE OBJTYPE, SUBTYPE, STATUS, STATUS_DATE, CREATED, ALT_ID,"
    + " CUSTOMER, FINANCIAL_INSTRUMENT, QUANTITY, AMOUNT, CURRENCY, TRADE_DATE FROM "
    + SQLHelper.qualifyTableName(request, "TXN_SECURITIES_V") + " ORDER BY ID " + order, null, true) %>
<%@ include file="resolve_button.jspf" %>
</pmp:form>
<%@ include file="foot.jspf" %>
