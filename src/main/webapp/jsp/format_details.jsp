<%@ include file="shell.jspf" %><%@ page import="com.ibm.epp.data.*" %><% String cfgTable = "FORMAT", cfgRes = "format"; %><%@ include file="config_details.jspf" %>
<%@ include file="foot.jspf" %>
