<%@ include file="head.jspf" %><%
  Throwable exception = (Throwable) request.getAttribute("EXCEPTION");
  if (exception == null) exception = (Throwable) session.getAttribute("EXCEPTION");
%>
<div class="errmsg"><%= errmsg != null ? errmsg : msgs.getString("Note.Error") %></div>
<% if (exception != null && "true".equalsIgnoreCase(Utilities.getEPPConfigValue(application, "enableExceptionView"))) {
     java.io.StringWriter trace = new java.io.StringWriter();
     exception.printStackTrace(new java.io.PrintWriter(trace)); %>
<pre><%= HTMLEscaper.escape(trace.toString()) %></pre>
<% } %>
<p><a href="process?from=error.jsp&amp;to=welcome.jsp&amp;task=goto"><%= msgs.getString("Title.Console") %></a></p>
<%@ include file="foot.jspf" %>
