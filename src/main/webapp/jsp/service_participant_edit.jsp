<%@ include file="shell.jspf" %><%@ page import="com.ibm.epp.data.*" %><%
  // the participant of CURRENT_BO (set by its details page) or of a failed save; else a new participant of the
  // service whose details page ("ID,APP_VERSION_ID") this came from
  Object current = request.getAttribute("FAIL_BO");
  current = (current == null) ? session.getAttribute("CURRENT_BO") : current;
  CompoundObject co;
  if (current instanceof CompoundObject && "service_participant".equals(((CompoundObject) current).getResourceIdentifier())) {
    co = (CompoundObject) current;
  } else {
    String[] svc = String.valueOf(request.getParameter("id")).split(",");
    EPP_ID newId = DBView.newID(session);
    BusinessObject sp = new ConfigObject(request, "SVC_PARTICIPANT_BASE", "OBJ_ID", newId, true);
    BusinessObject obj = new BusinessObject(request, "OBJ_BASE", newId, true);
    sp.setVal("OBJ_ID", newId.getIdObj());
    obj.setVal("ID", newId.getIdObj());
    obj.setVal("TYPE", "SERVICE_PARTICIPANT");
    obj.setVal("CREATED", new java.sql.Timestamp(System.currentTimeMillis()));
    if (svc.length == 2) {
      sp.setVal("SERVICE_ID", svc[0]);
      sp.setVal("APP_VERSION_ID", svc[1]);
      obj.setVal("APP_ID", new ReadOnlyObject(request, "APP_VERSION_V", "APP_VERSION_ID", new EPP_ID(svc[1])).getVal("APP_ID"));
    }
    co = new CompoundObject("service_participant");
    co.add(sp);
    co.add(obj);
  }
  session.setAttribute("CURRENT_BO", co);
  BusinessObject[] bos = co.getBusinessObjects();
  BusinessObject editBo = bos[0].getUnqualifiedTableName().equalsIgnoreCase("OBJ_BASE") ? bos[1] : bos[0];
  String editPrefix = "SVC_PARTICIPANT_BASE_", editFrom = "service_participant_edit.jsp", editTo = "service_participant_details.jsp";
%>
<h2><%= msgs.getString("Title.service_participant_edit") %> (<%= HTMLEscaper.escape(String.valueOf(editBo.getIdString())) %>)</h2>
<%@ include file="edit_form.jspf" %>
<%@ include file="foot.jspf" %>
