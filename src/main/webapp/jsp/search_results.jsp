<%@ include file="shell.jspf" %><%
  // the search action sets RESOURCE; a delete of a configuration row comes back with ?resource=
  String res = (String) request.getAttribute("RESOURCE");
  if (res == null) res = request.getParameter("resource");
%><%@ include file="config_search.jspf" %>
<%@ include file="foot.jspf" %>
