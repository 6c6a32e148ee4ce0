<% if (session.getAttribute("USER_NAME") == null) { %><jsp:forward page="nosession.jsp"/><% } %><%@ include file="shell.jspf" %>
<p id="welcome"><%= msgs.getString("Note.Welcome") %></p>
<%@ include file="foot.jspf" %>
