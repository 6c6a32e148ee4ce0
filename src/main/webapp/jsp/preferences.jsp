<% if (session.getAttribute("USER_NAME") == null) { %><jsp:forward page="nosession.jsp"/><% } %><%@ include file="shell.jspf" %><%
  String lang = Utilities.getEPPConfigValue(application, "lang");
  // field name, preference key, choices (null for a text box)
  String[][] fields = {
    { "locale", "locale", (lang == null ? "en" : lang) },
    { "list_rows_page", "numberRowsPerList", null },
    { "table_scroll", "scrollTables", "true,false" },
    { "scroll_thresh", "scrollThresh", null },
    { "auto_search", "opSearchAuto", "true,false" },
    { "order_search", "opSearchOrderByDefault", "ASC,DESC" } };
%>
<h2><%= msgs.getString("Title.Preferences") %></h2>
<form id="prefs" method="post" action="process">
<input type="hidden" name="from" value="preferences.jsp"/><input type="hidden" name="to" value="preferences.jsp"/>
<input type="hidden" name="task" value="save_prefs"/>
<table>
<% for (String[] f : fields) {
     String cur = Utilities.getEPPUserConfigValue(request, f[1]);
     cur = (cur == null) ? "" : cur.trim(); %>
<tr><td><label for="<%= f[0] %>"><%= msgs.getString("Label.Pref." + f[0]) %>:</label></td><td>
<% if (f[2] == null) { %><input type="text" name="<%= f[0] %>" id="<%= f[0] %>" value="<%= HTMLEscaper.escape(cur) %>" size="6"/>
<% } else { %><select name="<%= f[0] %>" id="<%= f[0] %>"><% for (String c : f[2].split(",")) { c = c.trim(); %><option value="<%= HTMLEscaper.escape(c) %>"<%= c.equals(cur) ? " selected" : "" %>><%= HTMLEscaper.escape(c) %></option><% } %></select>
<% } %></td></tr>
<% } %>
</table>
<input type="submit" value="<%= msgs.getString("Button.SavePrefs") %>"/>
</form>
<%@ include file="foot.jspf" %>
