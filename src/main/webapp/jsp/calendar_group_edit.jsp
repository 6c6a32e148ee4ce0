<%@ include file="shell.jspf" %><%@ page import="com.ibm.epp.data.*" %><% String cfgTable = "CALENDAR_GROUP", cfgRes = "calendar_group"; %><%@ include file="config_edit.jspf" %>
<%@ include file="foot.jspf" %>
