<%@ include file="shell.jspf" %><%
  String created = Utilities.getFilterPeriodParams(session, "RESOLUTION_FILTER_PERIOD_1", "FILTERPERIODDEFAULT");
  String statusDate = Utilities.getFilterPeriodParams(session, "RESOLUTION_FILTER_PERIOD_2", "ASSPECIFIED");
  String order = "ASC".equals(Utilities.getEPPUserConfigValue(session, "opSearchOrderByDefault")) ? "ASC" : "DESC";
%>
<h2><%= msgs.getString("Title.resolution_search") %></h2>
<pmp:form id="resolution_search"><div class="filter">
<pmp:parameter2 name="ResolutionID" label="Label.ID"/>
<pmp:parameter2 name="CID" label="Label.CID"/>
<pmp:parameter2 name="SUBTYPE" type="select" category="SUBTYPE_RESOLUTION" label="Label.SubType"/>
<pmp:parameter2 name="STATUS" type="select" category="STATUS" label="Label.Status"/>
<pmp:parameter2 name="ASSIGNEE" label="Label.Assignee"/>
<pmp:parameter2 name="PRIORITY" label="Label.Priority"/>
<pmp:parameter2 name="Created" type="datetimeperiod" label="Label.Created" value="<%= created %>"/>
<pmp:parameter2 name="StatusDate" type="datetimeperiod" label="Label.StatusDate" value="<%= statusDate %>"/>
<pmp:filterControl name="resolution_search" search="subNamedForm('resolution_search', 'resolution_search.jsp', 'resolution_search.jsp', 'search')"
  reset="document.forms['resolution_search'].reset()"></pmp:filterControl>
<%= dbMgr == null ? "" : dbMgr.getListHTML(request, "SELECT O.ID, O.TYPE OBJTYPE, O.SUBTYPE, O.STATUS, O.STATUS_DATE, O.CREATED,"
    + " O.CID, A.ASSIGNEE, A.PRIORITY FROM " + SQLHelper.qualifyTableName(request, "OBJ_BASE") + " O JOIN "
    + SQLHelper.qualifyTableName(request, "ACTIVITY_BASE") + " A ON A.OBJ_ID = O.ID ORDER BY O.ID " + order, null, true) %>
<%@ include file="resolve_button.jspf" %>
</pmp:form>
<%@ include file="foot.jspf" %>
