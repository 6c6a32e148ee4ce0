<%@ include file="shell.jspf" %><%@ page import="com.ibm.epp.data.*,java.sql.ResultSet" %><%
  // set by GotoResolveAction and Resolve: objects selected in a list are the session's resolution_summary (id to
  // the list's row) with MULTIPLE_IDS, else the current object is CURRENT_BO (a participant's: its compound
  // object); RES_ACTION_QUERY lists the state's actions, RES_ACTION_AUTH_LIST those the user may take
  Map summary = (Map) session.getAttribute("resolution_summary");
  List objs = new ArrayList();
  String ids;
  if (summary != null) {
    for (Iterator it = summary.values().iterator(); it.hasNext();) {
      Map row = (Map) it.next();
      if (row != null) objs.add(new String[] { (String) row.get("id"), (String) row.get("objtype"), (String) row.get("status"), (String) row.get("status_date") });
    }
    ids = (String) request.getAttribute("MULTIPLE_IDS");
  } else {
    Object cur = session.getAttribute("CURRENT_BO");
    BusinessObject bo = (BusinessObject) ((cur instanceof CompoundObject) ? ((CompoundObject) cur).getBusinessObjects()[1] : cur);
    ids = bo.getId().toString();
    objs.add(new String[] { ids, bo.getStringVal("TYPE"), bo.getStringVal("STATUS"), bo.getStringVal("STATUS_DATE") });
  }
  String[] cols = { "ID", "OBJTYPE", "STATUS", "STATUS_DATE" };
  String auth = String.valueOf(session.getAttribute("RES_ACTION_AUTH_LIST"));
  String action = request.getParameter("ACTION_ID");
  String comment = request.getParameter("COMMENT"), ref = request.getParameter("TXN_REFERENCE");
%>
<h2><%= msgs.getString("Title.resolution_action") %></h2>
<table class="eppList"><tr><% for (int i = 0; i < cols.length; i++) { %><th><%= msgs.getString("Column." + cols[i]) %></th><% } %></tr>
<% for (Iterator it = objs.iterator(); it.hasNext();) { String[] o = (String[]) it.next(); %><tr><% for (int i = 0; i < o.length; i++) { %><td><%= HTMLEscaper.escape(o[i] == null ? "" : o[i].trim()) %></td><% } %></tr>
<% } %></table>
<form method="post" action="process">
<input type="hidden" name="from" value="resolution_action.jsp"/><input type="hidden" name="to" value="resolution_action.jsp"/>
<input type="hidden" name="task" value="resolve"/><input type="hidden" name="id" value="<%= HTMLEscaper.escape(ids == null ? "" : ids) %>"/>
<label for="ACTION_ID"><%= msgs.getString("Label.AllowableActions") %>:</label> <select name="ACTION_ID" id="ACTION_ID"><option value=""></option>
<%
  DBView vw = new DBView((String) session.getAttribute("RES_ACTION_QUERY"), request);
  try {
    ResultSet rs = vw.getResultSet();
    while (rs != null && rs.next()) {
      String a = rs.getString(1).trim();
%><option value="<%= HTMLEscaper.escape(a) %>"<%= a.equals(action) ? " selected" : "" %><%= auth.indexOf("'" + a + "'") < 0 ? " disabled" : "" %>><%= HTMLEscaper.escape(a) %></option>
<%  }
  } finally {
    vw.close();
  }
%></select>
<label for="COMMENT"><%= msgs.getString("Label.Comment") %>:</label> <input type="text" name="COMMENT" id="COMMENT" size="40" value="<%= HTMLEscaper.escape(comment == null ? "" : comment) %>"/>
<label for="TXN_REFERENCE"><%= msgs.getString("Label.TxnReference") %>:</label> <input type="text" name="TXN_REFERENCE" id="TXN_REFERENCE" value="<%= HTMLEscaper.escape(ref == null ? "" : ref) %>"/>
<input type="submit" value="<%= msgs.getString("Button.Resolve") %>"/>
<input type="submit" value="<%= msgs.getString("Button.Cancel") %>" onclick="this.form.task.value='resolve_cancel'"/>
<% if (request.getAttribute("RESOLUTION_SUBMITTED") != null) { %><input type="submit" value="<%= msgs.getString("Button.Continue") %>" onclick="this.form.task.value='continue'; this.form.to.value='all_alerts.jsp'"/><% } %>
</form>
<%@ include file="foot.jspf" %>
