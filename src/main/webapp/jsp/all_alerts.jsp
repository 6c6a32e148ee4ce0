<%@ include file="shell.jspf" %><%
  String statusDate = Utilities.getFilterPeriodParams(session, "ALL_ALERT_FILTER_PERIOD", "TODAY");
  String order = "ASC".equals(Utilities.getEPPUserConfigValue(session, "opSearchOrderByDefault")) ? "ASC" : "DESC";
%>
<h2><%= msgs.getString("Title.all_alerts") %></h2>
<pmp:form id="all_alerts"><div class="filter">
<pmp:parameter2 name="ObjID" label="Label.ID"/>
<pmp:parameter2 name="type__" type="select" category="OBJ_TYPE" label="Label.ObjType"/>
<pmp:parameter2 name="SUBTYPE_TRANSMISSION" type="select" category="SUBTYPE_TRANSMISSION" label="Label.SUBTYPE_TRANSMISSION"/>
<pmp:parameter2 name="SUBTYPE_FRAGMENT" type="select" category="SUBTYPE_FRAGMENT" label="Label.SUBTYPE_FRAGMENT"/>
<pmp:parameter2 name="SUBTYPE_BATCH" type="select" category="SUBTYPE_BATCH" label="Label.SUBTYPE_BATCH"/>
<pmp:parameter2 name="SUBTYPE_TRANSACTION" type="select" category="SUBTYPE_TRANSACTION" label="Label.SUBTYPE_TRANSACTION"/>
<pmp:parameter2 name="SUBTYPE_TXN_PAYMENT" type="select" category="SUBTYPE_TXN_PAYMENT" label="Label.SUBTYPE_TXN_PAYMENT"/>
<pmp:parameter2 name="SUBTYPE_TXN_SECURITIES" type="select" category="SUBTYPE_TXN_SECURITIES" label="Label.SUBTYPE_TXN_SECURITIES"/>
<pmp:parameter2 name="SUBTYPE_SERVICE_PARTICIPANT" type="select" category="SUBTYPE_SERVICE_PARTICIPANT" label="Label.SUBTYPE_SERVICE_PARTICIPANT"/>
<pmp:parameter2 name="status" type="select" category="STATUS" label="Label.Status"/>
<pmp:parameter2 name="StatusDate" type="datetimeperiod" label="Label.StatusDate" value="<%= statusDate %>"/>
<pmp:filterControl name="all_alerts" search="subNamedForm('all_alerts', 'all_alerts.jsp', 'all_alerts.jsp', 'search')"
  reset="document.forms['all_alerts'].reset()"></pmp:filterControl>
<%= dbMgr == null ? "" : dbMgr.getListHTML(request, "SELECT O.ID, O.TYPE OBJTYPE, O.SUBTYPE, O.STATUS, O.STATUS_DATE, O.CREATED, O.CID FROM "
    + SQLHelper.qualifyTableName(request, "ALERTS_V") + " O ORDER BY O.ID " + order, null, true) %>
<%@ include file="resolve_button.jspf" %>
</pmp:form>
<%@ include file="foot.jspf" %>
