<% response.sendRedirect("jsp/process?from=index.jsp&to=welcome.jsp&task=goto"); %>
