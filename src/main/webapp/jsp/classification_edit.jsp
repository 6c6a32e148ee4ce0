<%@ include file="shell.jspf" %><%@ page import="com.ibm.epp.data.*" %><% String cfgTable = "CLASSIFICATION", cfgRes = "classification"; %><%@ include file="config_edit.jspf" %>
<%@ include file="foot.jspf" %>
