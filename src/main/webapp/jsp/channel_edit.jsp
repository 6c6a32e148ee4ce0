<%@ include file="shell.jspf" %><%@ page import="com.ibm.epp.data.*" %><% String cfgTable = "CHANNEL", cfgRes = "channel"; %><%@ include file="config_edit.jspf" %>
<%@ include file="foot.jspf" %>
