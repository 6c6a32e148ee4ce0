/*
 * Stand-in for the application server's com.ibm.ws.rsadapter.jdbc.WSJdbcUtil:
 * not served by any registry; a plain replacement that lets the project's code run.
 */
package com.ibm.ws.rsadapter.jdbc;

import java.sql.Connection;

/**
 * Connection helpers of the server's pool.
 */
public class WSJdbcUtil
{
  /**
   * Returns the driver's own connection behind a pooled one. Nothing here wraps connections,
   * so that is the connection itself.
   * @param conn pooled connection
   * @return the driver's connection
   */
  public static Connection getNativeConnection(WSJdbcConnection conn)
  {
    return conn;
  }
}
