<%@ include file="head.jspf" %><%
  Object sessionErr = session.getAttribute("sessionErr");
  String lang = Utilities.getEPPConfigValue(application, "lang");
  String remoteUser = request.getRemoteUser();
%>
<% if (sessionErr != null) { %><div class="errmsg" id="sessionErr"><%= sessionErr %></div><% } %>
<% if (remoteUser == null) { %>
<% if (request.getParameter("error") != null) { %><div class="errmsg" id="loginErr"><%= msgs.getString("Note.LoginFailed") %></div><% } %>
<form method="post" action="<%= request.getContextPath() %>/j_security_check">
<label for="j_username"><%= msgs.getString("Label.UserName") %>:</label> <input type="text" name="j_username" id="j_username"/>
<label for="j_password"><%= msgs.getString("Label.Password") %>:</label> <input type="password" name="j_password" id="j_password"/>
<input type="submit" value="<%= msgs.getString("Button.SignIn") %>"/>
</form>
<% } else { %>
<form method="post" action="<%= request.getContextPath() %>/jsp/process">
<input type="hidden" name="from" value="epp_security_nosession.jsp"/>
<input type="hidden" name="to" value="welcome.jsp"/>
<input type="hidden" name="task" value="signin"/>
<%= msgs.getString("Label.UserName") %>: <span id="remoteUser"><%= HTMLEscaper.escape(remoteUser) %></span>
<label for="locale"><%= msgs.getString("Label.Language") %>:</label>
<select name="locale" id="locale"><% for (String l : (lang == null ? "en" : lang).split(",")) { %><option value="<%= HTMLEscaper.escape(l.trim()) %>"><%= HTMLEscaper.escape(l.trim()) %></option><% } %></select>
<input type="submit" value="<%= msgs.getString("Button.SignIn") %>"/>
</form>
<% } %>
<%@ include file="foot.jspf" %>
