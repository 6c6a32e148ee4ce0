<%@ include file="shell.jspf" %><%@ page import="com.ibm.epp.data.*" %><% String cfgTable = "VALUE", cfgRes = "value"; %><%@ include file="config_details.jspf" %>
<%@ include file="foot.jspf" %>
