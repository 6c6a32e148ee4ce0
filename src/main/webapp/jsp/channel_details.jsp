<%@ include file="shell.jspf" %><%@ page import="com.ibm.epp.data.*" %><% String cfgTable = "CHANNEL", cfgRes = "channel"; %><%@ include file="config_details.jspf" %>
<%@ include file="foot.jspf" %>
