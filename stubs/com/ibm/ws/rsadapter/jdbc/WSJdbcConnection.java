/*
 * Stand-in for the application server's com.ibm.ws.rsadapter.jdbc.WSJdbcConnection:
 * not served by any registry; a plain replacement that lets the project's code run.
 */
package com.ibm.ws.rsadapter.jdbc;

import java.sql.Connection;

/**
 * A pooled connection that wraps the driver's own connection.
 */
public interface WSJdbcConnection extends Connection
{
}
