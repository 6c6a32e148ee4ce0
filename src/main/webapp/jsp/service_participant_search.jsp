<%@ include file="shell.jspf" %><% String res = "service_participant"; %><%@ include file="config_search.jspf" %>
<%@ include file="foot.jspf" %>
