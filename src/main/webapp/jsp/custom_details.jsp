<% if (session.getAttribute("USER_NAME") == null) { %><jsp:forward page="nosession.jsp"/><% } %><%@ include file="shell.jspf" %><%@ page import="com.ibm.epp.data.*" %><%
  // GotoCustomDetails left the row in CURRENT_BO and, for table OBJ, the object's view row in BOBJ.
  BusinessObject bo = (BusinessObject) session.getAttribute("CURRENT_BO");
  ReadOnlyObject obj = (ReadOnlyObject) request.getAttribute("BOBJ");
%>
<h2><%= msgs.getString("Title.custom_details") %></h2>
<table class="details" id="customDetails">
<% for (Iterator it = (bo == null) ? Collections.emptyIterator() : bo.getColNames(); it.hasNext(); ) {
     String col = (String) it.next(); %>
<tr><th><%= HTMLEscaper.escape(col) %></th><td><%= HTMLEscaper.escape(bo.getStringVal(col)) %></td></tr>
<% }
   for (Iterator it = (obj == null) ? Collections.emptyIterator() : obj.getColNames(); it.hasNext(); ) {
     String col = (String) it.next(); %>
<tr><th><%= HTMLEscaper.escape(col) %></th><td><%= HTMLEscaper.escape(obj.getStringVal(col)) %></td></tr>
<% } %>
</table>
<%@ include file="foot.jspf" %>
