<% if (session.getAttribute("USER_NAME") == null) { %><jsp:forward page="nosession.jsp"/><% } %><%@ include file="shell.jspf" %><%@ page import="com.ibm.epp.data.EPP_ID" %><%
  // The parameters of the report named by searchKey; each posts as filter_param_n (a datetime as
  // filter_param_nD and filter_param_nT, with filter_param_n set when a date is given).
  String key = request.getParameter("searchKey");
  CustomQuery qry = (key == null) ? null : new CustomQueryParser().parse(key, request);
%>
<% if (qry != null) { %>
<h2><%= HTMLEscaper.escape(DBView.CodeLookup(EPP_ID.INVALID, key, "REPORT_%", request, (Locale) session.getAttribute("LOCALE"))) %></h2>
<form id="custom_filter" method="post" action="process">
<input type="hidden" name="from" value="custom_search_filter.jsp"/><input type="hidden" name="to" value="custom_search.jsp"/>
<input type="hidden" name="task" value="search"/><input type="hidden" name="searchKey" value="<%= HTMLEscaper.escape(key) %>"/>
<table>
<% for (Iterator it = qry.getParams(); it.hasNext(); ) {
     Properties p = (Properties) it.next();
     String name = p.getProperty("name");
     String value = p.getProperty("value", "");
     if ("datetime".equalsIgnoreCase(p.getProperty("type"))) {
       String[] dt = value.split("T", 2); %>
<tr><td><label for="<%= name %>D"><%= msgs.getString(p.getProperty("label")) %>:</label></td><td>
<input type="hidden" name="<%= name %>" value="<%= HTMLEscaper.escape(dt[0]) %>"/>
<input type="text" name="<%= name %>D" id="<%= name %>D" value="<%= HTMLEscaper.escape(dt[0]) %>" size="10" onchange="this.form.elements['<%= name %>'].value = this.value"/>
<input type="text" name="<%= name %>T" value="T<%= HTMLEscaper.escape(dt.length > 1 ? dt[1] : "00:00:00") %>" size="9"/></td></tr>
<%   } else { %>
<tr><%= dbMgr.getParameterHTML(name, null, p.getProperty("input"), p.getProperty("label"), null, p.getProperty("category"),
      p.getProperty("sql"), "1", "0", p.getProperty("size"), p.getProperty("maxlength"), value, "0", "0", null, null, null, request) %></tr>
<%   }
   } %>
</table>
<input type="submit" value="<%= msgs.getString("Button.Search") %>"/>
</form>
<% } %>
<%@ include file="foot.jspf" %>
