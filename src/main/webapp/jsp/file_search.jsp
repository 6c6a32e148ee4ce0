<%@ include file="shell.jspf" %><%
  String created = Utilities.getFilterPeriodParams(session, "TRANSMISSION_FILTER_PERIOD_1", "FILTERPERIODDEFAULT");
  String statusDate = Utilities.getFilterPeriodParams(session, "TRANSMISSION_FILTER_PERIOD_2", "ASSPECIFIED");
  String order = "ASC".equals(Utilities.getEPPUserConfigValue(session, "opSearchOrderByDefault")) ? "ASC" : "DESC";
%>
<h2><%= msgs.getString("Title.file_search") %></h2>
<pmp:form id="file_search"><div class="filter">
<pmp:parameter2 name="TransID" label="Label.ID"/>
<pmp:parameter2 name="CID" label="Label.CID"/>
<pmp:parameter2 name="UID" label="Label.UID"/>
<pmp:parameter2 name="FILENAME" label="Label.FileName"/>
<pmp:parameter2 name="MASTER_FLAG" type="select" category="YES_NO" label="Label.MasterFlag"/>
<pmp:parameter2 name="PARTY" type="select" category="__EPP_PARTY" label="Label.Party"/>
<pmp:parameter2 name="CHANNEL" type="select" category="__EPP_CHANNEL" label="Label.Channel"/>
<pmp:parameter2 name="SUBTYPE" type="select" category="SUBTYPE_TRANSMISSION" label="Label.SubType"/>
<pmp:parameter2 name="STATUS" type="select" category="STATUS" label="Label.Status"/>
<pmp:parameter2 name="Created" type="datetimeperiod" label="Label.Created" value="<%= created %>"/>
<pmp:parameter2 name="StatusDate" type="datetimeperiod" label="Label.StatusDate" value="<%= statusDate %>"/>
<pmp:filterControl name="file_search" search="subNamedForm('file_search', 'file_search.jsp', 'file_search.jsp', 'search')"
  reset="document.forms['file_search'].reset()"></pmp:filterControl>
<%= dbMgr == null ? "" : dbMgr.getListHTML(request, "SELECT O.ID, O.TYPE OBJTYPE, O.SUBTYPE, O.STATUS, O.STATUS_DATE, O.CREATED,"
    + " O.CID, T.FILENAME, T.PARTY_ID, T.CHANNEL_ID FROM " + SQLHelper.qualifyTableName(request, "OBJ_BASE") + " O JOIN "
    + SQLHelper.qualifyTableName(request, "TRANSMISSION_BASE") + " T ON T.OBJ_ID = O.ID ORDER BY O.ID " + order, null, true) %>
<%@ include file="resolve_button.jspf" %>
</pmp:form>
<%@ include file="foot.jspf" %>
