/*
 * Stand-in for the security framework's com.ibm.ima.security.authentication.IMAAuthenticationManager:
 * not served by any registry; a plain replacement that lets the project's code run.
 */
package com.ibm.ima.security.authentication;

/**
 * Authenticates users. Sign-in is left to the container, so no member is needed.
 */
public interface IMAAuthenticationManager
{
}
