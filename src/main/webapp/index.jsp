<% response.sendRedirect("jsp/process"); %>
