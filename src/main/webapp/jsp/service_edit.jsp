<%@ include file="shell.jspf" %><%@ page import="com.ibm.epp.data.*" %><% String cfgTable = "SERVICE", cfgRes = "service"; %><%@ include file="config_edit.jspf" %>
<%@ include file="foot.jspf" %>
