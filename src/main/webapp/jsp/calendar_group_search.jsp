<%@ include file="shell.jspf" %><% String res = "calendar_group"; %><%@ include file="config_search.jspf" %>
<%@ include file="foot.jspf" %>
