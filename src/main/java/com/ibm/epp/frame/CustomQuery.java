package com.ibm.epp.frame;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

/**
 * CustomQuery data-object/bean
 */
public class CustomQuery implements IParameters
{
  private static final String copyright = "Licensed materials - Property of Example Corp.  All Rights Reserved.";

  private String menu, title, resource, permission;

  private StringBuffer sql;
  private ArrayList params = new ArrayList();
  
  private int paramIndex = 0;
  
  private StringBuffer linkURL = new StringBuffer();
  private StringBuffer detailsURL = new StringBuffer();
  private StringBuffer pkCols = new StringBuffer();
  private StringBuffer pkVals = new StringBuffer();
  private boolean pkIsString = false;

  
  public CustomQuery(String menu, String title, String resource, String permission, String sql)
  {
    this.menu = menu;
    this.title = title;
    this.resource = resource;
    this.permission = permission;
    this.sql = new StringBuffer(sql);    
  }
  
  public void addParam(String input, String type, String label, String category, String sql, String size, String maxLength, String value)
  {
    Properties p = new Properties();
    // Names follow list position: filter_param_0, filter_param_1, and so on.
    p.put("name", "filter_param_" + params.size());
    p.put("input", input);
    p.put("type", type);
    p.put("label", label);
    if (category != null)
    {
      p.put("category", category);
    }
    if (sql != null)
    {
      p.put("sql", sql);
    }
    if (size != null)
    {
      p.put("size", size);
    }
    if (maxLength != null)
    {
      p.put("maxlength", maxLength);
    }
    if (value != null)
    {
      p.put("value", value);
    }
    params.add(p);
  }

  public void addLinkParam(String value)
  {
    // by default, link parameters are autonumbered (filter_param_XXX) so it's easy to map to the parameter list
    String name = "filter_param_" + paramIndex;
    // This counter is separate from params.size(). The nth unnamed link value maps to
    // filter_param_n.
    paramIndex++;
    
    appendParam(linkURL, name, value);
  }

  public void addLinkParam(String name, String value)
  {
    // if a name is specified, treat the url like a normal process URL and tag the first parameter to the URL, otherwise, just append parameters
    if (linkURL.length() == 0)
    {
      // The first named parameter starts "./process?name=value". An unnamed parameter never writes
      // this prefix, so if one comes first the URL starts with "&amp;".
      linkURL.append("./process?");
      linkURL.append(name);
      linkURL.append("=");
      linkURL.append(value);
    }
    else
    {
      appendParam(linkURL, name, value);
    }
  }

  private void appendParam(StringBuffer url, String name, String value)
  {
    // The separator is already HTML-encoded, so these URLs must not be escaped again.
    url.append("&amp;");
    url.append(name);
    url.append("=");
    url.append(value);
  }

  public void addDetailParam(String name, String value)
  {
    // the first parameter starts a normal process URL, later ones are appended
    if (detailsURL.length() == 0)
    {
      detailsURL.append("./process?");
      detailsURL.append(name);
      detailsURL.append("=");
      detailsURL.append(value);
    }
    else
    {
      appendParam(detailsURL, name, value);
    }
  }

  public void addDetailPK(String name, String value)
  {
    if (pkCols.length() == 0)
    {
      pkCols.append(name);
    }
    else
    {
      pkCols.append(",");
      pkCols.append(name);
    }
    
    if (pkVals.length() == 0)
    {
      // Only the first value decides string-ness. "'A1'" sets pkIsString and is stored as A1, and
      // quotes are removed from every value.
      pkIsString = value.startsWith("'");

      // if this is a string, strip out quotes since it will be later appended to the URL
      pkVals.append(value.replaceAll("'",""));
    }
    else
    {
      pkVals.append(",");
      pkVals.append(value.replaceAll("'",""));
    }
  }

  
  public String getSql()
  {
    return sql.toString();    
  }
  
  
  public String getMenu()
  {
    return menu;
  }
  
  public String getTitle()
  {
    return title;
  }

  public String getResource()
  {
    return resource;
  }
  
  public String getPermission()
  {
    return permission;
  }
  
  public int getParamCount()
  {
    return params.size();
  }
  
  public boolean hasParams()
  {
    return !params.isEmpty();
  }
  
  public Iterator getParams()
  {
    return params.listIterator();  
  }

  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append("sql: [").append(getSql()).append("], params: [").append(params.toString()).append("]");
    
    return sb.toString();
  }

  public String getLinkURL()
  {
    return linkURL.toString();
  }

  public String getDetailsURL()
  {
    // A copy is built so repeated calls do not pile up pk and id. Example:
    // "./process?action=x&amp;pk=C1,C2&amp;id=5,7".
    StringBuffer finalUrl = new StringBuffer(detailsURL.toString());
    appendParam(finalUrl, "pk", getDetailsPKCol());

    if (pkIsString)
    {
      appendParam(finalUrl, "idstr", getDetailsPKVal());
    }
    else
    {
      appendParam(finalUrl, "id", getDetailsPKVal());
    }
    
    return finalUrl.toString();
  }

  public String getDetailsPKCol()
  {
    return pkCols.toString();
  }

  public String getDetailsPKVal()
  {
    return pkVals.toString();
  }

  public boolean removeParam(int paramCount)
  {
    boolean result = false;
    int paramMarkerIndex = getNthIndexOf("?", paramCount + 1);
    
    if (paramMarkerIndex >= 0)
    {
      int indexStartSeg = sql.lastIndexOf("/*[*/", paramMarkerIndex);
      int indexPrevParam = sql.lastIndexOf("?", paramMarkerIndex - 1);
    
      if (indexStartSeg >= 0 && 
          indexStartSeg > indexPrevParam)
      {
        int indexEndSeg = sql.indexOf("/*]*/", paramMarkerIndex);
        int indexNextParam = sql.indexOf("?", paramMarkerIndex + 1);
      
        if(indexEndSeg >= 0 && (indexNextParam < 0 || indexEndSeg < indexNextParam))
        {
          // get rid of the section
          sql = sql.replace(indexStartSeg, indexEndSeg + 5, "");
          result = true;
        }
      }
    }
    
    return result;
  }

  private int getNthIndexOf(String cVal, int n)
  {
    int currentPos = 0;
    int currentN = 0;
    
    while (currentN < n && (currentPos = sql.indexOf(cVal, currentPos+1)) >= 0)
    {
      currentN++;  // keep looping till we find what we are looking for
    }
    
    return currentPos;  // -1 if there are fewer than n occurrences
  }
}
