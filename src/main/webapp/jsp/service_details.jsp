<%@ include file="shell.jspf" %><%@ page import="com.ibm.epp.data.*" %><% String cfgTable = "SERVICE", cfgRes = "service"; %><%@ include file="config_details.jspf" %>
<a class="button" href="process?from=service_details.jsp&amp;to=service_participant_edit.jsp&amp;task=goto&amp;id=<%= HTMLEscaper.escape(cfgBo.getIdString()) %>"><%= msgs.getString("Button.NewParticipant") %></a>
<%@ include file="foot.jspf" %>
