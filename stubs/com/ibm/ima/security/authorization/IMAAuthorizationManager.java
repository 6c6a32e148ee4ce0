/*
 * Stand-in for the security framework's com.ibm.ima.security.authorization.IMAAuthorizationManager:
 * not served by any registry; a plain replacement that lets the project's code run.
 */
package com.ibm.ima.security.authorization;

import java.util.Set;

/**
 * Decides what a user may do from the permissions of its groups.
 */
public interface IMAAuthorizationManager
{
  /**
   * Whether one of the user's groups holds the permission on the resource, for the application
   * appID or, when appID is null, for any application.
   */
  boolean isUserAuthorized(IMAUser user, String type, String resource, String permission, Integer appID);

  /**
   * The IDs (Integer) of the applications for which one of the user's groups holds the permission.
   */
  Set getUserAuthorizedAppIDs(IMAUser user, String type, String resource, String permission);

  /**
   * Drops the loaded permissions, so the next check loads them again.
   */
  void reset();
}
