package com.ibm.epp.frame;

import com.ibm.epp.data.EPP_ID;

/**
 * Breadcrumb
 */
public class Breadcrumb 
{
  /**
   * The notice string is never read in this class.
   */
  private static final String copyright = "Licensed materials - Property of Example Corp.  All Rights Reserved.";

  private String from;
  private String to;
  private String task;
  private String id;
  private String title;


  /**
   * Get the from page (page before going to the "to" page)
   * @return String
   */
  public String getFrom()
  {
    return from;
  }


  /**
   * Get the page to which the breadcrumb will take us
   * @return String
   */
  public String getTo()
  {
    return to;
  }


  /**
   * Get the task (from/task) 
   * @return String
   */
  public String getTask()
  {
    return task;
  }


  /**
   * Get the ID of the current page
   * @return String
   */
  public String getId()
  {
    return id;
  }


  /**
   * Get the title to display
   * @return String
   */
  public String getTitle()
  {
    return title;
  }


  /**
   * Set the from page
   * @param sFrom page
   */
  public void setFrom(String sFrom)
  {
    // Null becomes an empty string, so getJavaScript and equals never see a null from, to, task or
    // id.
    from = (sFrom == null ? "" : sFrom);
  }


  /**
   * Set the to page
   * @param sTo page
   */
  public void setTo(String sTo)
  {
    to = (sTo == null ? "" : sTo);
  }


  /**
   * Set the task
   * @param sTask task
   */
  public void setTask(String sTask)
  {
    task = (sTask == null ? "" : sTask);
  }


  /**
   * Set the id
   * @param sID id
   */
  public void setId(String sID)
  {
    id = (sID == null ? "" : sID);
  }


  /**
   * Constructor
   * 
   * @param sFrom page
   * @param sTo page
   * @param sTask task
   * @param sID id
   */
  public Breadcrumb(String sFrom, String sTo, String sTask, String sID)
  {
    setFrom(sFrom);
    setTo(sTo);
    setTask(sTask);
    setId(sID);
  }


  /** 
   * Convert to a String.
   * @return String version of this object
   */
  public String toString()
  {
    String s = "Breadcrumb[";
    s += "from = " + from;
    s += ", to = " + to;
    s += ", task = " + task;
    s += ", id = " + id;
    s += ", title = " + title;
    s += "]";
    return s;
  }


  /**
   * Set the title to display
   * @param sTitle String to display
   */
  public void setTitle(String sTitle)
  {
    title = sTitle;

    // The id is read here, so setId must run before setTitle. A numeric id is appended to the
    // title: title "Order" and id "123" give "Order&nbsp;(123)". The title stays null until this
    // is called.
    if (EPP_ID.isValidNumericId(id))
    {
      title += "&nbsp;(" + id + ")";
    }
  }


  /**
   * Gets the javascript to submit the bread crumb.  <br>
   * Note that javascript parameters are seperated by ';'.
   * @param crumbIndex index of this crumb
   * @return javascript for the bread crumb.
   */
  public String getJavaScript(int crumbIndex)
  {
    // Task and crumbIndex share one JavaScript argument, joined with ';'. Task "edit" and index 2
    // give 'edit;2'.
    return "subForm('" + jsString(from) + "','" + jsString(to) + "','" + jsString(task) + ";" + crumbIndex + "','" + jsString(id) + "')";
  }


  /**
   * Escape a value for use inside a single-quoted javascript string.
   * @param str value
   * @return escaped value
   */
  private static String jsString(String str)
  {
    // Null stays null, but the setters never store null, so getJavaScript never passes one.
    if (str == null)
    {
      return null;
    }
    StringBuffer sb = new StringBuffer(str.length());
    for (int i = 0; i < str.length(); i++)
    {
      char c = str.charAt(i);
      switch (c)
      {
        case '\\': sb.append("\\\\"); break;
        // Quotes and angle brackets become hex escapes. A value then cannot end the JavaScript
        // string or the surrounding href attribute.
        case '\'': sb.append("\\x27"); break;
        case '"': sb.append("\\x22"); break;
        case '<': sb.append("\\x3c"); break;
        case '>': sb.append("\\x3e"); break;
        case '\n': sb.append("\\n"); break;
        case '\r': sb.append("\\r"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }


  /**
   * Gets the link html to display and control the bread crumb.
   * @return link html
   */
  public String getLink(int crumbIndex)
  {
    // '&' is escaped after jsString because the script sits inside an HTML attribute. The title is
    // inserted unchanged, so it may hold markup such as &nbsp;.
    return "<a href=\"javascript:" + getJavaScript(crumbIndex).replace("&", "&amp;") + "\">"
    + title + "</a>";
  }


  /**
   * Gets the separator html between bread crumb entries.
   * @return separator
   */
  public String getSeparator()
  {
    return "<font color=\"red\">&#160;&gt;&#160;</font>";
  }


  /**
   * Returns true if this breadcrumb matches another one. 
   * This ignores any query string in the "to" and only compares page names. 
   * First, it checks the pages, then the ids.
   * @param bc to compare with.
   * @return boolean Match yes|no
   */
  public boolean equals(Breadcrumb bc)
  {
    // Only the page part of "to" and the id are compared, so "a.jsp?x=1" matches "a.jsp". From,
    // task and title are ignored. bc must not be null.
    return strip(to).equals(strip(bc.getTo())) && id.equals(bc.getId());
  }


  /**
   * Strip off the query string from this internal page.
   * @param str page
   */
  private String strip(String str)
  {
    // "a.jsp?x=1" gives "a.jsp". With no '?', the string is returned as is.
    return (str.indexOf('?') == -1 ? str : str.substring(0, str.indexOf('?')));    
  }
}
