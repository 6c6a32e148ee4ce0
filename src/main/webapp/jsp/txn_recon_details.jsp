<%@ include file="shell.jspf" %><%
  // -search and -refresh come here through TxnSearch or PaymentSearch (both register them): the
  // query's only table is TRANSACTION_V as TXN, so TxnSearch's TXN.<column> and PaymentSearch's
  // unqualified columns name the same columns. The page adds the chosen participant's
  // transactions (those of the transmissions on its in or out channel) on the reconciled day.
  String participant = request.getParameter("SVC_PARTICIPANT");
  String where = (String) request.getAttribute("WHERE_CLAUSE");
  boolean listed = where != null && participant != null && participant.matches("\\d+");
  String reconDay = (String) session.getAttribute("TXT_RECON_DATE");
  if (listed) {
    Integer count = (Integer) request.getAttribute("WHERE_PARAM_COUNT");
    int n = (count == null) ? 0 : count.intValue();
    StringBuffer sb = new StringBuffer(where.length() == 0 ? " WHERE " : where + " AND ");
    sb.append("TXN.TRANSMISSION_ID IN (SELECT PT.ID FROM ").append(SQLHelper.qualifyTableName(request, "TRANSMISSION_V"))
      .append(" PT JOIN ").append(SQLHelper.qualifyTableName(request, "SVC_PARTICIPANT"))
      .append(" SVC_P ON PT.CHANNEL_ID IN (SVC_P.CHANNEL_IN_ID, SVC_P.CHANNEL_OUT_ID) WHERE SVC_P.ID = ?)");
    request.setAttribute("WHERE_PARAM_" + n++, Long.valueOf(participant));
    if (reconDay != null) {
      Calendar cal = Calendar.getInstance();
      cal.setTime(java.sql.Timestamp.valueOf(reconDay + " 00:00:00"));
      sb.append(" AND TXN.CREATED >= ? AND TXN.CREATED < ?");
      request.setAttribute("WHERE_PARAM_" + n++, new java.sql.Timestamp(cal.getTimeInMillis()));
      cal.add(Calendar.DATE, 1);
      request.setAttribute("WHERE_PARAM_" + n++, new java.sql.Timestamp(cal.getTimeInMillis()));
    }
    request.setAttribute("WHERE_CLAUSE", sb.toString());
    request.setAttribute("WHERE_PARAM_COUNT", new Integer(n));
  }
  String order = "ASC".equals(Utilities.getEPPUserConfigValue(session, "opSearchOrderByDefault")) ? "ASC" : "DESC";
%>
<h2><%= msgs.getString("Title.txn_recon_details") %></h2>
<p><%= msgs.getString("Label.ReconDate") %>: <%= reconDay == null ? "" : HTMLEscaper.escape(reconDay) %></p>
<pmp:form id="txn_recon_details"><div class="filter">
<pmp:parameter2 name="SVC_PARTICIPANT" type="select" sql="SELECT ID, NAME FROM $DBSchema.SVC_PARTICIPANT WHERE DELETE_FLAG = 'N' ORDER BY NAME" label="Label.SvcParticipant"/>
<pmp:parameter2 name="TxnID" label="Label.ID"/>
<pmp:parameter2 name="AltID" label="Label.AltID"/>
<pmp:parameter2 name="CID" label="Label.CID"/>
<pmp:parameter2 name="UID" label="Label.UID"/>
<pmp:parameter2 name="SUBTYPE" type="select" category="SUBTYPE_TRANSACTION" label="Label.SubType"/>
<pmp:parameter2 name="O_STATUS" type="select" category="STATUS" label="Label.Status"/>
<pmp:parameter2 name="MASTER_FLAG" type="select" category="YES_NO" label="Label.MasterFlag"/>
<pmp:filterControl name="txn_recon_details" search="subNamedForm('txn_recon_details', 'txn_recon_details.jsp', 'txn_recon_details.jsp', 'search')"
  reset="document.forms['txn_recon_details'].reset()"></pmp:filterControl>
<%= (dbMgr == null || !listed) ? "" : dbMgr.getListHTML(request, "SELECT TXN.ID, TXN.TYPE OBJTYPE, TXN.SUBTYPE, TXN.STATUS,"
    + " TXN.STATUS_DATE, TXN.CREATED, TXN.TRANSMISSION_ID, TXN.ALT_ID, TXN.AMOUNT, TXN.CURRENCY FROM "
    + SQLHelper.qualifyTableName(request, "TRANSACTION_V") + " TXN ORDER BY TXN.ID " + order, null, true) %>
</pmp:form>
<%@ include file="foot.jspf" %>
