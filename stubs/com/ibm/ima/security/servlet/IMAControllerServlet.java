/*
 * Stand-in for the security framework's com.ibm.ima.security.servlet.IMAControllerServlet:
 * not served by any registry; a plain replacement that lets the project's code run.
 */
package com.ibm.ima.security.servlet;

import com.ibm.ima.security.IMASecurityManager;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

/**
 * A servlet that brings up its security manager after its own init().
 */
public abstract class IMAControllerServlet extends HttpServlet
{
  /**
   * Runs the subclass's init() (through super.init), then initialiseSecurityManager.
   */
  public void init(ServletConfig config) throws ServletException
  {
    super.init(config);
    initialiseSecurityManager(config);
  }

  /**
   * Initialises the manager that getSecurityManager returns.
   */
  protected void initialiseSecurityManager(ServletConfig config)
  {
    getSecurityManager().initialise();
  }

  public abstract IMASecurityManager getSecurityManager();

  /**
   * Called when a user has signed in. With security on the user must be in the users file.
   * @throws SecurityException when the user is unknown
   */
  public void userLoggedOn(String userName) throws SecurityException
  {
    if (getSecurityManager().isSecurityEnabled())
      getSecurityManager().getUser(userName);
  }

  public void destroy()
  {
    getSecurityManager().destroy();
    super.destroy();
  }
}
