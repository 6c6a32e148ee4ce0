/*
 * Stand-in for the application server's com.ibm.websphere.ce.cm.StaleConnectionException:
 * not served by any registry; a plain replacement that lets the project's code run.
 */
package com.ibm.websphere.ce.cm;

import java.sql.SQLException;

/**
 * An SQLException the server's pool raises for a connection that has gone stale. No plain
 * JDBC driver raises it, so DBView's handler for it is never reached here.
 */
public class StaleConnectionException extends SQLException
{
}
