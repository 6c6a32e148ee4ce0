<% if (session.getAttribute("USER_NAME") == null) { %><jsp:forward page="nosession.jsp"/><% } %><%@ include file="shell.jspf" %><%@ page import="com.ibm.epp.data.EPP_ID,java.net.URLEncoder" %><%
  // CustomSearch left the parsed report in REPORT_DEFN, its parameter values in WHERE_PARAM_n, and
  // CUSTOM_SEARCH_FILTER when a parameter is missing.
  CustomQuery qry = (CustomQuery) session.getAttribute("REPORT_DEFN");
  String filter = (String) request.getAttribute("CUSTOM_SEARCH_FILTER");
  String key = String.valueOf(request.getParameter("searchKey"));
  String filterURL = "custom_search_filter.jsp?searchKey=" + URLEncoder.encode(key, "UTF-8");
%>
<h2 id="reportTitle"><%= HTMLEscaper.escape(DBView.CodeLookup(EPP_ID.INVALID, key, "REPORT_%", request, (Locale) session.getAttribute("LOCALE"))) %></h2>
<p><a href="<%= HTMLEscaper.escape(filterURL) %>"><%= msgs.getString("Label.ReportParameters") %></a></p>
<% if (filter != null) { %><script><%= filter %>;</script>
<% } else if (qry != null && dbMgr != null) {
    String list = dbMgr.getListHTML(request, SQLHelper.applyTableSchema(request, qry.getSql()), null, false);
    if (qry.getDetailsPKCol().length() > 0) {
      // each row's link opens the report's details (GotoCustomDetails) with the row's ID as key value
      String from = (String) request.getAttribute("TO_PAGE");
      String url = qry.getDetailsURL();
      list = list.replace(HTMLEscaper.escape("./process?from=" + URLEncoder.encode(from, "UTF-8")
          + "&to=obj_details.jsp&task=viewDetails&id="), url.substring(0, url.lastIndexOf('=') + 1));
    } %>
<div id="reportList"><%= list %></div>
<% } %>
<%@ include file="foot.jspf" %>
