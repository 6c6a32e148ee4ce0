<%@ include file="head.jspf" %><%
  Object sessionErr = session.getAttribute("sessionErr");
  String lang = Utilities.getEPPConfigValue(application, "lang");
%>
<% if (errmsg != null) { %><div class="errmsg"><%= errmsg %></div><% } %>
<% if (sessionErr != null) { %><div class="errmsg" id="sessionErr"><%= sessionErr %></div><% } %>
<form method="post" action="process">
<input type="hidden" name="from" value="nosession.jsp"/>
<input type="hidden" name="to" value="welcome.jsp"/>
<input type="hidden" name="task" value="signin"/>
<label for="username"><%= msgs.getString("Label.UserName") %>:</label> <input type="text" name="username" id="username"/>
<label for="locale"><%= msgs.getString("Label.Language") %>:</label>
<select name="locale" id="locale"><% for (String l : (lang == null ? "en" : lang).split(",")) { %><option value="<%= HTMLEscaper.escape(l.trim()) %>"><%= HTMLEscaper.escape(l.trim()) %></option><% } %></select>
<input type="submit" value="<%= msgs.getString("Button.SignIn") %>"/>
</form>
<%@ include file="foot.jspf" %>
