<%@ include file="shell.jspf" %><%@ page import="com.ibm.epp.data.*" %><% String cfgTable = "MAPPER", cfgRes = "mapper"; %><%@ include file="config_details.jspf" %>
<%@ include file="foot.jspf" %>
