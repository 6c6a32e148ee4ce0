/*
 * Reads a single runtime setting from the schema-qualified VALUE table and caches it through
 * PseudoStaticDataCache, so the table is read only when the cache holds no Settings. The runtime
 * stays RUNTIME_WMB unless a row has key RUNTIME and value WPS, both trimmed. The constructor is
 * private, so getRuntime is the only way in.
 */
package com.ibm.epp.frame;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;

public class Settings
{
  private static final String  copyright  = "Licensed materials - Property of IBM  5655-FIN 5724-D96  (C) Copyright IBM Corp. 2005,2011  All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

  public static class Value {}

  public final static Value RUNTIME_WMB = new Value();
  public final static Value RUNTIME_WPS = new Value();

  private Value runtime = RUNTIME_WMB;
    
  private Settings(HttpServletRequest request)
  {
    DBView vw = null;
    try
    {
      vw = new DBView("select KEY,VALUE from " + SQLHelper.qualifyTableName(request, "VALUE"), request);
      ResultSet rs = vw.getResultSet();
      // Every row is scanned and nothing resets the flag, so one matching row anywhere is enough
      // to select WPS. A SQLException is logged and leaves the current value.
      while(rs.next())
      {
        if ("RUNTIME".equals(rs.getString(1).trim()) && "WPS".equals(rs.getString(2).trim()))
        {
          this.runtime = RUNTIME_WPS;
        }
      }
    }
    catch (SQLException e)
    {
      DBView.LogSQLException(e, null, Level.WARNING);
    }
    finally
    {
      if (vw != null) vw.close();
    }
  }

  public synchronized static Value getRuntime(HttpServletRequest request)
    throws Exception
  {
    // The lookup, construction and store all happen inside this lock, so concurrent first requests
    // build only one Settings for the cache.
    synchronized(PseudoStaticDataCache.RUNTIME)
    {
      Settings instance = (Settings) PseudoStaticDataCache.getObject(request, PseudoStaticDataCache.RUNTIME);
      if (instance == null)
      {
        instance = new Settings(request);
        PseudoStaticDataCache.putObject(request, PseudoStaticDataCache.RUNTIME, instance);
      }
      return instance.runtime;
    }
  }

}
