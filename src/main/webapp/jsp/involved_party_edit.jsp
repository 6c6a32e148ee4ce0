<%@ include file="shell.jspf" %><%@ page import="com.ibm.epp.data.*" %><% String cfgTable = "PARTY", cfgRes = "involved_party"; %><%@ include file="config_edit.jspf" %>
<%@ include file="foot.jspf" %>
