package com.ibm.epp.frame;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * DBManager, kept in the session as DB_MANAGER. It holds the breadcrumb trail of the session,
 * builds the input fields of the parameter tags and writes the lists of the search pages.
 * <p>
 * Methods for the pages:
 * <ul>
 * <li><code>String getBreadcrumbHTML()</code>: the trail as links (Breadcrumb.getLink) joined by
 * Breadcrumb.getSeparator(), oldest first; "" when empty.</li>
 * <li><code>String getLastBreadcrumbJavaScript()</code>: the value a page posts as lastgoback to
 * replace the newest crumb rather than add one.</li>
 * <li><code>String getListHTML(HttpServletRequest request, String query, String detailsTo,
 * boolean resolvable)</code>: runs <code>query</code> (select and from, perhaps a WHERE and an
 * ORDER BY) with the request attributes WHERE_CLAUSE and WHERE_PARAM_0..n (WHERE_PARAM_COUNT) that
 * the action set, and returns an HTML table of at most getNumberRowsPerList() rows. A WHERE_CLAUSE
 * that is itself a SELECT is the complete query and <code>query</code> is then ignored; with no
 * query at all "" is returned. Column headers are the messages "Column.&lt;COLUMN NAME&gt;", else
 * the name. The ID column of each row links to
 * <code>./process?from=&lt;TO_PAGE&gt;&amp;to=&lt;detailsTo&gt;&amp;task=viewDetails&amp;id=&lt;id&gt;</code>
 * (detailsTo null means obj_details.jsp; the id is "ID,APP_VERSION_ID" when the row has an
 * APP_VERSION_ID column). When <code>resolvable</code> each row starts with a check box
 * <code>_sel_&lt;id&gt;</code>. The rows are kept in session "cached_list" (id to a Hashtable of
 * formatted values keyed by lower-case column name). An SQL error is logged and a message is
 * returned in place of the table.</li>
 * </ul>
 */
public class DBManager
{
  private static final String copyright = "Licensed materials - Property of Example Corp.  All Rights Reserved.";

  private static final Logger logger = Logger.getLogger(DBManager.class.getName());

  /** The session this manager belongs to; user preferences are read from it. */
  private HttpSession session;

  /** The breadcrumb trail, oldest first. */
  private List crumbs = new ArrayList();

  public DBManager(HttpServletRequest request)
  {
    session = request.getSession();
  }

  // ---------------------------------------------------------------- breadcrumbs

  /**
   * Adds a crumb to the trail. A crumb that was clicked in the trail (fromIndex &gt;= 0) drops it
   * and the crumbs after it; a crumb equal to one in the trail cuts the trail back to that one.
   * The new crumb then becomes the newest.
   * @param crumb the page reached
   * @param fromIndex index of the crumb clicked, or -1
   * @param request Servlet request
   */
  public synchronized void addCrumb(Breadcrumb crumb, int fromIndex, HttpServletRequest request)
  {
    logger.log(Level.FINE, request, "(DBManager.addCrumb) " + crumb + ", " + fromIndex);
    setTitle(crumb, request);
    int cut = (fromIndex >= 0 && fromIndex < crumbs.size()) ? fromIndex : -1;
    for (int i = 0; cut == -1 && i < crumbs.size(); i++)
    {
      if (((Breadcrumb) crumbs.get(i)).equals(crumb))
      {
        cut = i;
      }
    }
    if (cut != -1)
    {
      crumbs.subList(cut, crumbs.size()).clear();
    }
    crumbs.add(crumb);
  }

  /**
   * Replaces the newest crumb (adds it to an empty trail).
   * @param crumb the page reached
   * @param request Servlet request
   */
  public synchronized void modifyLastBreadcrumb(Breadcrumb crumb, HttpServletRequest request)
  {
    logger.log(Level.FINE, request, "(DBManager.modifyLastBreadcrumb) " + crumb);
    setTitle(crumb, request);
    if (!crumbs.isEmpty())
    {
      crumbs.remove(crumbs.size() - 1);
    }
    crumbs.add(crumb);
  }

  /**
   * Gets a crumb counted from the newest.
   * @param n 0 for the newest, 1 for the one before it...
   * @return the crumb, or an empty crumb when the trail is shorter
   */
  public synchronized Breadcrumb getLastNthBreadcrumb(int n)
  {
    int i = crumbs.size() - 1 - n;
    return (i >= 0 && n >= 0) ? (Breadcrumb) crumbs.get(i) : new Breadcrumb(null, null, null, null);
  }

  /**
   * Gets the javascript of the newest crumb, as a page posts it back in lastgoback.
   * @return javascript, or null when the trail is empty
   */
  public synchronized String getLastBreadcrumbJavaScript()
  {
    return crumbs.isEmpty() ? null : ((Breadcrumb) crumbs.get(crumbs.size() - 1)).getJavaScript(crumbs.size() - 1);
  }

  /**
   * Called by the security manager once a request is authorized. Crumbs take effect when they are
   * added, so that the trail fills with security off too, and nothing is left to do here.
   */
  public void commitBreadCrumbs()
  {
    logger.log(Level.FINE, session, "(DBManager.commitBreadCrumbs)");
  }

  /**
   * Gets the trail as links, oldest first.
   * @return html
   */
  public synchronized String getBreadcrumbHTML()
  {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < crumbs.size(); i++)
    {
      Breadcrumb crumb = (Breadcrumb) crumbs.get(i);
      if (i > 0)
      {
        sb.append(crumb.getSeparator());
      }
      sb.append(crumb.getLink(i));
    }
    return sb.toString();
  }

  /**
   * Sets the title of a crumb from the message "Title.&lt;to page without .jsp&gt;" of the session's
   * language, or the page name when there is no such message.
   */
  private void setTitle(Breadcrumb crumb, HttpServletRequest request)
  {
    String page = crumb.getTo();
    page = (page.indexOf('?') == -1) ? page : page.substring(0, page.indexOf('?'));
    page = page.endsWith(".jsp") ? page.substring(0, page.length() - ".jsp".length()) : page;
    // before sign-in the session has no MESSAGES yet: initLocale sets them up for its language
    String title = Messages.getMessages(Utilities.initLocale(request)).getString("Title." + page);
    crumb.setTitle(HTMLEscaper.escape(title.startsWith("{") ? page : title));
  }

  // ---------------------------------------------------------------- parameter fields

  /**
   * Builds the HTML of an input field: a select (options from CLASSIFICATION by SCHEME = category,
   * from the table of an "__EPP_&lt;TABLE&gt;" category, or from sql: first column the value, second
   * the label), a checkbox, or else a text box. Unless fieldonly is "1", a label cell and the field
   * cell are returned (two td elements; the page writes the tr). Flags are "1" or "true".
   * @return html
   */
  public String getParameterHTML(String name, String id, String type, String label, String labelStyle, String category,
      String sql, String colspan, String fieldonly, String size, String maxlength, String value, String mandatory,
      String readOnly, String onChange, String multiple, String noBlank, HttpServletRequest request)
  {
    logger.log(Level.FINE, request, "(DBManager.getParameterHTML) " + name);
    id = (id == null || id.length() == 0) ? name : id;
    value = (value == null) ? "" : value;
    StringBuffer sb = new StringBuffer();
    sb.append(" name=\"").append(esc(name)).append("\" id=\"").append(esc(id)).append("\"");
    if (isSet(mandatory))
    {
      sb.append(" class=\"mandatory\"");
    }
    if (isSet(readOnly))
    {
      sb.append(" disabled=\"true\"");
    }
    if (onChange != null && onChange.length() > 0)
    {
      sb.append(" onchange=\"").append(esc(onChange)).append("\"");
    }
    String attrs = sb.toString();
    sb.setLength(0);

    if ("select".equals(type))
    {
      sb.append("<select").append(attrs);
      if (isSet(multiple))
      {
        sb.append(" multiple=\"multiple\"");
      }
      if (size != null && size.length() > 0)
      {
        sb.append(" style=\"width: ").append(esc(size)).append("\"");
      }
      sb.append(">");
      if (!isSet(noBlank))
      {
        sb.append("<option value=\"\"></option>");
      }
      appendOptions(sb, category, sql, value, isSet(multiple), request);
      sb.append("</select>");
    }
    else if ("checkbox".equals(type))
    {
      sb.append("<input type=\"checkbox\"").append(attrs);
      if ("Y".equalsIgnoreCase(value) || "on".equals(value) || isSet(value))
      {
        sb.append(" checked=\"checked\"");
      }
      sb.append("/>");
    }
    else
    {
      sb.append("<input type=\"text\"").append(attrs).append(" value=\"").append(esc(value)).append("\"");
      if (size != null && size.length() > 0)
      {
        sb.append(" size=\"").append(esc(size)).append("\"");
      }
      if (maxlength != null && maxlength.length() > 0)
      {
        sb.append(" maxlength=\"").append(esc(maxlength)).append("\"");
      }
      sb.append("/>");
    }

    if ("1".equals(fieldonly))
    {
      return sb.toString();
    }
    Messages msgs = (Messages) request.getSession().getAttribute("MESSAGES");
    StringBuffer row = new StringBuffer("<td");
    if (labelStyle != null && labelStyle.length() > 0)
    {
      row.append(" class=\"").append(esc(labelStyle)).append("\"");
    }
    row.append(">");
    if (label != null && label.length() > 0)
    {
      row.append("<label for=\"").append(esc(id)).append("\">").append(msgs.getString(label)).append(":</label>");
    }
    row.append("</td><td colspan=\"").append(esc(colspan == null ? "1" : colspan)).append("\">");
    row.append(sb).append("</td>");
    return row.toString();
  }

  /**
   * Appends the options of a select, the selected ones marked.
   */
  private void appendOptions(StringBuffer sb, String category, String sql, String value, boolean multiple,
      HttpServletRequest request)
  {
    Locale locale = (Locale) request.getSession().getAttribute("LOCALE");
    Object[] params = null;
    if (sql == null || sql.length() == 0)
    {
      if (category == null || category.length() == 0)
      {
        return;
      }
      if (category.startsWith("__EPP_"))
      {
        // the columns DBView.CodeLookup reads for these schemes
        String table = category.substring("__EPP_".length());
        String idColumn = category.equals("__EPP_APP_CURRENT_VERSION_V") ? "APP_ID" : "ID";
        String labelColumn = category.equals("__EPP_FORMAT") ? "DESCRIPTION"
            : category.equals("__EPP_APP_VERSION") ? "APPLICATION_ID"
            : category.equals("__EPP_APP_CURRENT_VERSION_V") ? "APP_VERSION_ID" : "NAME";
        sql = "SELECT DISTINCT " + idColumn + ", " + labelColumn + " FROM " + SQLHelper.qualifyTableName(request, table)
            + " ORDER BY 2";
      }
      else
      {
        String table = DBView.isTablePresent(request, "CLASSIFICATION_V") ? "CLASSIFICATION_V" : "CLASSIFICATION";
        sql = "SELECT DISTINCT CODE, DESCRIPTION FROM " + SQLHelper.qualifyTableName(request, table)
            + " WHERE SCHEME=? AND DELETE_FLAG='N' ORDER BY 2";
        params = new Object[] { category };
      }
    }
    else
    {
      sql = SQLHelper.applyTableSchema(request, sql);
    }

    String[] selected = multiple ? value.split(",") : new String[] { value };
    DBView vw = new DBView(request);
    try
    {
      if (params != null)
      {
        vw.setParams(params);
      }
      vw.setQuery(request, sql);
      ResultSet rs = vw.getResultSet();
      if (rs == null)
      {
        return;
      }
      boolean hasLabel = rs.getMetaData().getColumnCount() > 1;
      while (rs.next())
      {
        String code = Format.tableText(rs.getString(1));
        String desc = hasLabel ? Format.tableText(rs.getString(2)) : code;
        if (locale != null)
        {
          desc = Utilities.getLocalizedDescription(desc, locale);
        }
        sb.append("<option value=\"").append(esc(code)).append("\"");
        for (int i = 0; i < selected.length; i++)
        {
          if (code.equals(selected[i].trim()))
          {
            sb.append(" selected=\"selected\"");
            break;
          }
        }
        sb.append(">").append(esc(desc)).append("</option>");
      }
    }
    catch (SQLException e)
    {
      DBView.LogSQLException(e, request.getSession(), Level.WARNING);
    }
    finally
    {
      vw.close();
    }
  }

  // ---------------------------------------------------------------- lists

  /**
   * Runs the query of a search page and writes its rows as an HTML table (see the class comment).
   * @param request Servlet request holding WHERE_CLAUSE and WHERE_PARAM_n
   * @param query select and from of the page, perhaps a WHERE and an ORDER BY
   * @param detailsTo page that shows a row's details, null for obj_details.jsp
   * @param resolvable true to write a _sel_&lt;id&gt; check box on each row
   * @return html
   */
  public String getListHTML(HttpServletRequest request, String query, String detailsTo, boolean resolvable)
  {
    logger.log(Level.FINE, request, "(DBManager.getListHTML)");
    Messages msgs = (Messages) request.getSession().getAttribute("MESSAGES");
    Object where = request.getAttribute("WHERE_CLAUSE");
    String sql;
    if (where instanceof String && ((String) where).trim().toUpperCase().startsWith("SELECT"))
    {
      sql = (String) where;
    }
    else if (query == null || query.length() == 0)
    {
      return "";
    }
    else
    {
      // the WHERE_CLAUSE goes before an ORDER BY of the page's query
      int orderPos = query.toUpperCase().lastIndexOf(" ORDER BY ");
      String orderBy = (orderPos == -1) ? "" : query.substring(orderPos);
      StringBuffer sb = new StringBuffer(orderPos == -1 ? query : query.substring(0, orderPos));
      sql = (where == null ? sb.toString() : SQLHelper.appendWhereClause(request, sb)) + orderBy;
    }
    String from = (String) request.getAttribute("TO_PAGE");
    from = (from == null || from.indexOf('?') == -1) ? from : from.substring(0, from.indexOf('?'));
    detailsTo = (detailsTo == null) ? "obj_details.jsp" : detailsTo;

    Map cache = new HashMap();
    StringBuffer html = new StringBuffer("<table class=\"eppList\">");
    DBView vw = null;
    try
    {
      sql = MultiBankHelper.applyMultiBankClause(request, sql);
      vw = new DBView(sql, request);
      ResultSet rs = vw.getResultSet();
      if (rs == null)
      {
        return "<div class=\"error\">" + msgs.getString("Note.ListError") + "</div>";
      }
      doPreBuildListXML(request);
      ResultSetMetaData rsmd = rs.getMetaData();
      int numCols = rsmd.getColumnCount();
      String[] colName = new String[numCols];
      html.append("<tr>");
      if (resolvable)
      {
        html.append("<th></th>");
      }
      for (int i = 0; i < numCols; i++)
      {
        String label = rsmd.getColumnLabel(i + 1).toUpperCase();
        colName[i] = label.toLowerCase();
        String text = msgs.getString("Column." + label);
        html.append("<th>").append(text.startsWith("{") ? esc(label) : text).append("</th>");
      }
      html.append("</tr>");

      int maxRows = getNumberRowsPerList();
      int rows = 0;
      boolean more = false;
      while (rs.next())
      {
        if (rows == maxRows)
        {
          more = true;
          break;
        }
        rows++;
        Hashtable row = new Hashtable();
        getColumsValue(row, numCols, rs, rsmd, colName, request);
        String id = (String) row.get("id");
        if (id != null && id.length() > 0)
        {
          cache.put(id, row);
        }
        html.append("<tr>");
        if (resolvable)
        {
          html.append("<td>");
          if (id != null && id.length() > 0)
          {
            html.append("<input type=\"checkbox\" name=\"_sel_").append(esc(id)).append("\"/>");
          }
          html.append("</td>");
        }
        for (int i = 0; i < numCols; i++)
        {
          String val = esc((String) row.get(colName[i]));
          html.append("<td>");
          if ("id".equals(colName[i]) && id != null && id.length() > 0)
          {
            String appVer = (String) row.get("app_version_id");
            String detailsId = (appVer == null || appVer.length() == 0) ? id : id + "," + appVer;
            String href = "./process?from=" + URLEncoder.encode(from == null ? "" : from, "UTF-8") + "&to="
                + URLEncoder.encode(detailsTo, "UTF-8") + "&task=viewDetails&id=" + URLEncoder.encode(detailsId, "UTF-8");
            html.append("<a href=\"").append(esc(href)).append("\">").append(val).append("</a>");
          }
          else
          {
            html.append(val);
          }
          html.append("</td>");
        }
        html.append("</tr>");
      }
      html.append("</table>");
      if (more)
      {
        html.append("<div class=\"note\">").append(msgs.getString("Note.ListTruncated", String.valueOf(maxRows)))
            .append("</div>");
      }
    }
    catch (SQLException e)
    {
      DBView.LogSQLException(e, request.getSession(), Level.WARNING);
      return "<div class=\"error\">" + msgs.getString("Note.ListError") + "</div>";
    }
    catch (Exception e)
    {
      logger.log(Level.WARNING, request, e);
      return "<div class=\"error\">" + msgs.getString("Note.ListError") + "</div>";
    }
    finally
    {
      if (vw != null)
      {
        vw.close();
      }
    }
    request.getSession().setAttribute("cached_list", cache);
    return html.toString();
  }

  /**
   * Hook called before the rows of a list are read.
   * @param request Servlet request
   */
  protected void doPreBuildListXML(HttpServletRequest request)
  {
  }

  /**
   * Puts the formatted value of each column of the current row into colsValue, keyed by colName.
   * @param colsValue row values
   * @param numCols number of columns
   * @param rs result set on the row
   * @param rsmd its meta data
   * @param colName lower-case column names
   * @param request Servlet request
   * @exception SQLException
   */
  protected void getColumsValue(Hashtable colsValue, int numCols, ResultSet rs, ResultSetMetaData rsmd, String[] colName,
      HttpServletRequest request) throws SQLException
  {
    Locale locale = (Locale) request.getSession().getAttribute("LOCALE");
    for (int i = 0; i < numCols; i++)
    {
      String fieldValue = formatFieldValue(rs, rsmd, i + 1, request.getSession(), locale);
      colsValue.put(colName[i], fieldValue == null ? "" : fieldValue);
    }
  }

  /**
   * Formats one column of the current row for display: timestamps with Format.tableTimestamp,
   * dates with Format.tableDate, decimals with a scale and floating point values with
   * Format.tableAmount, everything else as trimmed text.
   * @param col column number, from 1
   * @return the text, "" for null
   */
  protected String formatFieldValue(ResultSet rs, ResultSetMetaData rsmd, int col, HttpSession session, Locale locale)
      throws SQLException
  {
    locale = (locale == null) ? Locale.ENGLISH : locale;
    int type = rsmd.getColumnType(col);
    if (type == Types.TIMESTAMP)
    {
      return Format.tableTimestamp(rs.getTimestamp(col), locale);
    }
    if (type == Types.DATE)
    {
      return Format.tableDate(rs.getDate(col), locale);
    }
    boolean floating = (type == Types.DOUBLE || type == Types.FLOAT || type == Types.REAL);
    if (floating || ((type == Types.DECIMAL || type == Types.NUMERIC) && rsmd.getScale(col) > 0))
    {
      BigDecimal amount = rs.getBigDecimal(col);
      return (amount == null) ? "" : Format.tableAmount(amount, locale);
    }
    return Format.tableText(rs.getString(col));
  }

  /**
   * Gets the number of rows a list shows: the user preference numberRowsPerList.
   * @return rows
   */
  protected int getNumberRowsPerList()
  {
    try
    {
      return Integer.parseInt(Utilities.getEPPUserConfigValue(session, "numberRowsPerList").trim());
    }
    catch (RuntimeException e)
    {
      logger.log(Level.WARNING, session, "numberRowsPerList is not a number");
      return Integer.MAX_VALUE;
    }
  }

  private static boolean isSet(String flag)
  {
    return "1".equals(flag) || "true".equalsIgnoreCase(flag);
  }

  private static String esc(String s)
  {
    return (s == null) ? "" : HTMLEscaper.escape(s);
  }
}
