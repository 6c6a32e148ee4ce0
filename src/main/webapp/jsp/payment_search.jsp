<%@ include file="shell.jspf" %><%
  String created = Utilities.getFilterPeriodParams(session, "TRANSACTION_FILTER_PERIOD_1", "FILTERPERIODDEFAULT");
  String statusDate = Utilities.getFilterPeriodParams(session, "TRANSACTION_FILTER_PERIOD_2", "ASSPECIFIED");
  String order = "ASC".equals(Utilities.getEPPUserConfigValue(session, "opSearchOrderByDefault")) ? "ASC" : "DESC";
%>
<h2><%= msgs.getString("Title.payment_search") %></h2>
<pmp:form id="payment_search"><div class="filter">
<pmp:parameter2 name="TxnID" label="Label.ID"/>
<pmp:parameter2 name="AltID" label="Label.AltID"/>
<pmp:parameter2 name="CID" label="Label.CID"/>
<pmp:parameter2 name="UID" label="Label.UID"/>
<pmp:parameter2 name="T_TYPE" type="select" category="OBJ_TYPE" label="Label.ObjType"/>
<pmp:parameter2 name="SUBTYPE" type="select" category="SUBTYPE_TXN_PAYMENT" label="Label.SubType"/>
<pmp:parameter2 name="O_STATUS" type="select" category="STATUS" label="Label.Status"/>
<pmp:parameter2 name="PAYMENT_TYPE" label="Label.PaymentType"/>
<pmp:parameter2 name="PAYMENT_METHOD" label="Label.PaymentMethod"/>
<pmp:parameter2 name="MASTER_FLAG" type="select" category="YES_NO" label="Label.MasterFlag"/>
<pmp:parameter2 name="SETTLEMENT_SYSTEM" label="Label.SettlementSystem"/>
<pmp:parameter2 name="CURRENCY" label="Label.Currency"/>
<pmp:parameter2 name="BANK_CODE" label="Label.BankCode"/>
<pmp:parameter2 name="SrcAcnt" label="Label.SrcAccount"/>
<pmp:parameter2 name="DEST_BANK_CODE" label="Label.DestBankCode"/>
<pmp:parameter2 name="DestAcnt" label="Label.DestAccount"/>
<pmp:parameter2 name="STARTRANGE" label="Label.AmountFrom"/>
<pmp:parameter2 name="ENDRANGE" label="Label.AmountTo"/>
<pmp:parameter2 name="DC_FLAG" label="Label.DCFlag"/>
<pmp:parameter2 name="VD" label="Label.ValueDate"/>
<pmp:parameter2 name="Created" type="datetimeperiod" label="Label.Created" value="<%= created %>"/>
<pmp:parameter2 name="StatusDate" type="datetimeperiod" label="Label.StatusDate" value="<%= statusDate %>"/>
<pmp:filterControl name="payment_search" search="subNamedForm('payment_search', 'payment_search.jsp', 'payment_search.jsp', 'search')"
  reset="document.forms['payment_search'].reset()"></pmp:filterControl>
<%= dbMgr == null ? "" : dbMgr.getListHTML(request, "SELECT ID, TYPE OBJTYPE, SUBTYPE, STATUS, STATUS_DATE, CREATED, ALT_ID,"
    + " PAYMENT_TYPE, AMOUNT, CURRENCY, VALUE_DATE FROM " + SQLHelper.qualifyTableName(request, "TXN_PAYMENT_V")
    + " ORDER BY ID " + order, null, true) %>
<%@ include file="resolve_button.jspf" %>
</pmp:form>
<%@ include file="foot.jspf" %>
