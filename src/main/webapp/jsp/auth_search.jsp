<%@ include file="shell.jspf" %><% String res = "security"; %><%@ include file="config_search.jspf" %>
<%@ include file="foot.jspf" %>
