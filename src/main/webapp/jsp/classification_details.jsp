<%@ include file="shell.jspf" %><%@ page import="com.ibm.epp.data.*" %><% String cfgTable = "CLASSIFICATION", cfgRes = "classification"; %><%@ include file="config_details.jspf" %>
<%@ include file="foot.jspf" %>
