<%@ include file="shell.jspf" %><%
  String created = Utilities.getFilterPeriodParams(session, "EVENT_FILTER_PERIOD", "FILTERPERIODDEFAULT");
  String order = "ASC".equals(Utilities.getEPPUserConfigValue(session, "opSearchOrderByDefault")) ? "ASC" : "DESC";
%>
<h2><%= msgs.getString("Title.event_search") %></h2>
<pmp:form id="event_search"><div class="filter">
<pmp:parameter2 name="EvtID" label="Label.ID"/>
<pmp:parameter2 name="TYPE" label="Label.EventType"/>
<pmp:parameter2 name="PRIORITY" label="Label.Priority"/>
<pmp:parameter2 name="SEVERITY" label="Label.Severity"/>
<pmp:parameter2 name="SOURCE_COMPONENT" label="Label.SourceComponent"/>
<pmp:parameter2 name="REPORTER_COMPONENT" label="Label.ReporterComponent"/>
<pmp:parameter2 name="Created" type="datetimeperiod" label="Label.Created" value="<%= created %>"/>
<pmp:filterControl name="event_search" search="subNamedForm('event_search', 'event_search.jsp', 'event_search.jsp', 'search')"
  reset="document.forms['event_search'].reset()"></pmp:filterControl>
<%-- events are not objects (no status, no details page): the ID is shown as EVENT_ID, without a link --%>
<%= dbMgr == null ? "" : dbMgr.getListHTML(request, "SELECT E.ID EVENT_ID, E.TYPE, E.PRIORITY, E.SEVERITY, E.SOURCE_COMPONENT,"
    + " E.REPORTER_COMPONENT, E.CREATED FROM " + SQLHelper.qualifyTableName(request, "EVENTS_V") + " E ORDER BY E.ID " + order,
    null, false) %>
</pmp:form>
<%@ include file="foot.jspf" %>
