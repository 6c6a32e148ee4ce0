<%@ include file="shell.jspf" %><%@ page import="com.ibm.epp.data.*" %><% String cfgTable = "PARTY", cfgRes = "involved_party"; %><%@ include file="config_details.jspf" %>
<%@ include file="foot.jspf" %>
