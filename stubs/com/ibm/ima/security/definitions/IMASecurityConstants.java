/*
 * Stand-in for the security framework's com.ibm.ima.security.definitions.IMASecurityConstants:
 * not served by any registry; a plain replacement that lets the project's code run.
 */
package com.ibm.ima.security.definitions;

/**
 * Names of the settings that the security manager reads through its getConfigProperty.
 */
public interface IMASecurityConstants
{
  /** Setting that turns security on when it is "true" (any case). */
  String ENABLE_SECURITY_MANAGER = "enableSecurityManager";

  /** Setting naming the page a refused request is forwarded to. */
  String RESOURCE_AUTHORIZATION_FAILED_PAGE = "resourceAuthorizationFailedPage";
}
