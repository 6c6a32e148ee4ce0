<%@ include file="shell.jspf" %><%@ page import="com.ibm.epp.data.*" %><% String cfgTable = "FORMAT", cfgRes = "format"; %><%@ include file="config_edit.jspf" %>
<%@ include file="foot.jspf" %>
