<%@ include file="head.jspf" %><% session.invalidate(); %>
<p id="loggedOut"><%= msgs.getString("Note.LoggedOut") %></p>
<p><a href="process"><%= msgs.getString("Button.SignIn") %></a></p>
<%@ include file="foot.jspf" %>
