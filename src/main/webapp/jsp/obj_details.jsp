<%@ include file="shell.jspf" %><%@ page import="com.ibm.epp.data.*,java.sql.ResultSet" %><%
  // set by viewDetails: BOBJ the type's row (its view, or a history row), CURRENT_BO the object's (OBJ_BASE or
  // H_OBJ_BASE), HIST_OBJ when the object is an earlier version
  ReadOnlyObject bobj = (ReadOnlyObject) request.getAttribute("BOBJ");
  Object current = session.getAttribute("CURRENT_BO");
  BusinessObject obj = (current instanceof BusinessObject) ? (BusinessObject) current : null;
  String objId = String.valueOf(request.getAttribute("EPP_OBJ_ID"));
  String type = (obj == null) ? "" : obj.getStringVal("TYPE").trim();
  String link = "process?from=obj_details.jsp&amp;id=" + HTMLEscaper.escape(objId) + "&amp;task=";
%>
<h2><%= msgs.getString("Title.obj_details") %> <%= HTMLEscaper.escape(type + " " + objId) %></h2>
<% if (Boolean.TRUE.equals(request.getAttribute("HIST_OBJ"))) { %><p class="note"><%= msgs.getString("Note.HistoryVersion") %></p><% } %>
<% if (obj != null && !Boolean.TRUE.equals(request.getAttribute("HIST_OBJ"))) { %><a class="button" href="<%= link %>viewDetails&amp;to=resolution_action.jsp"><%= msgs.getString("Button.Resolve") %></a><% } %>
<table class="details">
<% for (Iterator it = (obj == null) ? Collections.emptyIterator() : obj.getColNames(); it.hasNext();) { String col = (String) it.next(); %>
<tr><th><%= HTMLEscaper.escape(col) %></th><td><%= HTMLEscaper.escape(obj.getStringVal(col)) %></td></tr>
<% } %>
</table>
<h3><%= HTMLEscaper.escape(type) %></h3>
<table class="details">
<% for (Iterator it = (bobj == null) ? Collections.emptyIterator() : bobj.getColNames(); it.hasNext();) { String col = (String) it.next(); %>
<tr><th><%= HTMLEscaper.escape(col) %></th><td><%= HTMLEscaper.escape(bobj.getStringVal(col)) %></td></tr>
<% } %>
</table>
<h3><%= msgs.getString("Label.Versions") %></h3>
<ul><li><a href="<%= link %>refresh&amp;to=obj_details.jsp"><%= msgs.getString("Label.CurrentVersion") %></a></li>
<%
  // earlier versions of the object (oSeq) and of its type row (tSeq), by AUDIT_SEQ
  String[][] hist = { { "H_OBJ_BASE", "oSeq", "Label.ObjVersion" }, { "H_" + ("RESOLUTION".equals(type) ? "ACTIVITY" : type) + "_BASE", "tSeq", "Label.TypeVersion" } };
  for (int i = 0; obj != null && i < hist.length; i++) {
    DBView vw = new DBView(request);
    try {
      vw.setParams(new Object[] { objId });
      vw.setQuery(request, "SELECT AUDIT_SEQ FROM " + SQLHelper.qualifyTableName(request, hist[i][0]) + " WHERE ID=? ORDER BY AUDIT_SEQ");
      ResultSet rs = vw.getResultSet();
      while (rs != null && rs.next()) {
        String seq = rs.getString(1); %>
<li><a href="<%= link %>viewDetails&amp;to=obj_details.jsp%3F<%= hist[i][1] %>%3D<%= seq %>"><%= msgs.getString(hist[i][2], seq) %></a></li>
<%    }
    } finally {
      vw.close();
    }
  } %>
</ul>
<%@ include file="foot.jspf" %>
