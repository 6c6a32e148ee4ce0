<%@ include file="shell.jspf" %><%@ page import="com.ibm.epp.data.*" %><% String cfgTable = "VALUE", cfgRes = "value"; %><%@ include file="config_edit.jspf" %>
<%@ include file="foot.jspf" %>
