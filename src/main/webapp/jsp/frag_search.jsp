<%@ include file="shell.jspf" %><%
  String created = Utilities.getFilterPeriodParams(session, "FRAGMENT_FILTER_PERIOD_1", "FILTERPERIODDEFAULT");
  String statusDate = Utilities.getFilterPeriodParams(session, "FRAGMENT_FILTER_PERIOD_2", "ASSPECIFIED");
  String order = "ASC".equals(Utilities.getEPPUserConfigValue(session, "opSearchOrderByDefault")) ? "ASC" : "DESC";
%>
<h2><%= msgs.getString("Title.frag_search") %></h2>
<pmp:form id="frag_search"><div class="filter">
<pmp:parameter2 name="FragID" label="Label.ID"/>
<pmp:parameter2 name="CID" label="Label.CID"/>
<pmp:parameter2 name="UID" label="Label.UID"/>
<pmp:parameter2 name="SUBTYPE" type="select" category="SUBTYPE_FRAGMENT" label="Label.SubType"/>
<pmp:parameter2 name="STATUS" type="select" category="STATUS" label="Label.Status"/>
<pmp:parameter2 name="Created" type="datetimeperiod" label="Label.Created" value="<%= created %>"/>
<pmp:parameter2 name="StatusDate" type="datetimeperiod" label="Label.StatusDate" value="<%= statusDate %>"/>
<pmp:filterControl name="frag_search" search="subNamedForm('frag_search', 'frag_search.jsp', 'frag_search.jsp', 'search')"
  reset="document.forms['frag_search'].reset()"></pmp:filterControl>
<%= dbMgr == null ? "" : dbMgr.getListHTML(request, "SELECT O.ID, O.TYPE OBJTYPE, O.SUBTYPE, O.STATUS, O.STATUS_DATE, O.CREATED,"
    + " O.CID, O.UID FROM " + SQLHelper.qualifyTableName(request, "OBJ_BASE") + " O JOIN "
    + SQLHelper.qualifyTableName(request, "FRAGMENT_BASE") + " F ON F.OBJ_ID = O.ID ORDER BY O.ID " + order, null, true) %>
<%@ include file="resolve_button.jspf" %>
</pmp:form>
<%@ include file="foot.jspf" %>
