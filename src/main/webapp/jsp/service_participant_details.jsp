<%@ include file="shell.jspf" %><%@ page import="com.ibm.epp.data.*" %><%
  // set by viewDetails (or the save): BOBJ the participant's row, CURRENT_BO the participant with its object,
  // and the names of its service and channels
  ReadOnlyObject sp = (ReadOnlyObject) request.getAttribute("BOBJ");
  String spId = String.valueOf(request.getAttribute("EPP_OBJ_ID"));
  Object appName = request.getAttribute("APP_NAME"), appVersion = request.getAttribute("APP_VERSION");
  if (appName == null && sp != null) {
    ReadOnlyObject av = new ReadOnlyObject(request, "APP_VERSION_V", "APP_VERSION_ID", sp.getEPP_ID("APP_VERSION_ID"));
    appName = av.getStringVal("APP_NAME");
    appVersion = av.getStringVal("VERSION");
  }
  String[][] rows = { { "Column.APP_NAME", String.valueOf(appName) }, { "Column.VERSION", String.valueOf(appVersion) },
      { "Label.Service", (String) request.getAttribute("svc_name") },
      { "Column.CHANNEL_IN_DESC", (String) request.getAttribute("in_chan_name") },
      { "Column.CHANNEL_OUT_DESC", (String) request.getAttribute("out_chan_name") } };
%>
<h2><%= msgs.getString("Title.service_participant_details") %> <%= HTMLEscaper.escape(spId) %></h2>
<% if (sp != null) { %><table class="details">
<% for (int i = 0; i < rows.length; i++) { %>
<tr><th><%= msgs.getString(rows[i][0]) %></th><td><%= HTMLEscaper.escape(String.valueOf(rows[i][1])) %></td></tr>
<% }
   for (Iterator it = sp.getColNames(); it.hasNext();) { String col = (String) it.next(); %>
<tr><th><%= msgs.getString("Column." + col) %></th><td><%= HTMLEscaper.escape(sp.getStringVal(col)) %></td></tr>
<% } %>
</table>
<a class="button" href="process?from=service_participant_details.jsp&amp;to=service_participant_edit.jsp&amp;task=goto&amp;id=<%= HTMLEscaper.escape(spId) %>"><%= msgs.getString("Button.Edit") %></a>
<form method="post" action="process"><input type="hidden" name="from" value="service_participant_details.jsp"/>
<input type="hidden" name="to" value="service_participant_search.jsp"/><input type="hidden" name="task" value="delete"/>
<input type="submit" value="<%= msgs.getString("Button.Delete") %>"/></form>
<% } %>
<%@ include file="foot.jspf" %>
