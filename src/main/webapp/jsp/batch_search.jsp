<%@ include file="shell.jspf" %><%
  String created = Utilities.getFilterPeriodParams(session, "BATCH_FILTER_PERIOD_1", "FILTERPERIODDEFAULT");
  String statusDate = Utilities.getFilterPeriodParams(session, "BATCH_FILTER_PERIOD_2", "ASSPECIFIED");
  String order = "ASC".equals(Utilities.getEPPUserConfigValue(session, "opSearchOrderByDefault")) ? "ASC" : "DESC";
%>
<h2><%= msgs.getString("Title.batch_search") %></h2>
<pmp:form id="batch_search"><div class="filter">
<pmp:parameter2 name="BatID" label="Label.ID"/>
<pmp:parameter2 name="CID" label="Label.CID"/>
<pmp:parameter2 name="UID" label="Label.UID"/>
<pmp:parameter2 name="SUBTYPE" type="select" category="SUBTYPE_BATCH" label="Label.SubType"/>
<pmp:parameter2 name="STATUS" type="select" category="STATUS" label="Label.Status"/>
<pmp:parameter2 name="BD" label="Label.BatchDate"/>
<pmp:parameter2 name="Created" type="datetimeperiod" label="Label.Created" value="<%= created %>"/>
<pmp:parameter2 name="StatusDate" type="datetimeperiod" label="Label.StatusDate" value="<%= statusDate %>"/>
<pmp:filterControl name="batch_search" search="subNamedForm('batch_search', 'batch_search.jsp', 'batch_search.jsp', 'search')"
  reset="document.forms['batch_search'].reset()"></pmp:filterControl>
<%= dbMgr == null ? "" : dbMgr.getListHTML(request, "SELECT O.ID, O.TYPE OBJTYPE, O.SUBTYPE, O.STATUS, O.STATUS_DATE, O.CREATED,"
    + " O.CID, O.UID, B.BATCH_DATE FROM " + SQLHelper.qualifyTableName(request, "OBJ_BASE") + " O JOIN "
    + SQLHelper.qualifyTableName(request, "BATCH_BASE") + " B ON B.OBJ_ID = O.ID ORDER BY O.ID " + order, null, true) %>
<%@ include file="resolve_button.jspf" %>
</pmp:form>
<%@ include file="foot.jspf" %>
