<%@ include file="shell.jspf" %><%@ page import="com.ibm.epp.data.*" %><% String cfgTable = "MAPPER", cfgRes = "mapper"; %><%@ include file="config_edit.jspf" %>
<%@ include file="foot.jspf" %>
