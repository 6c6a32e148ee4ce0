/*
 * Stand-in for the security framework's com.ibm.ima.security.IMASecurityManager:
 * not served by any registry; a plain replacement that lets the project's code run.
 */
package com.ibm.ima.security;

import com.ibm.ima.security.authorization.IMAAuthorizationManager;
import com.ibm.ima.security.authorization.IMAUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The security of one web application: who its users are and what they may do.
 */
public interface IMASecurityManager
{
  boolean isSecurityEnabled();

  boolean isAuthorizationEnabled();

  /**
   * Returns the user and its groups.
   * @throws SecurityException when security is off or the user is unknown
   */
  IMAUser getUser(String userName) throws SecurityException;

  IMAAuthorizationManager getAuthorizationManager();

  /**
   * Called when a request has passed its authorization check.
   */
  void resourceAuthorizationSuccess(HttpServletRequest request, HttpServletResponse response)
    throws SecurityException;

  /**
   * Called when a request has failed its authorization check; answers the request.
   */
  void resourceAuthorizationFailed(HttpServletRequest request, HttpServletResponse response)
    throws SecurityException;

  /**
   * Prepares the manager when the application starts.
   */
  void initialise();

  /**
   * Releases the manager when the application stops.
   */
  void destroy();
}
