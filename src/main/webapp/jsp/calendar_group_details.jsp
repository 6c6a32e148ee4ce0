<%@ include file="shell.jspf" %><%@ page import="com.ibm.epp.data.*" %><% String cfgTable = "CALENDAR_GROUP", cfgRes = "calendar_group"; %><%@ include file="config_details.jspf" %>
<%@ include file="foot.jspf" %>
