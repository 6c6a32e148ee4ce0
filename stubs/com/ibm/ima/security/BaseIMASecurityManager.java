/*
 * Stand-in for the security framework's com.ibm.ima.security.BaseIMASecurityManager:
 * not served by any registry; a plain replacement that lets the project's code run.
 */
package com.ibm.ima.security;

import com.ibm.ima.security.authorization.IMAAuthorizationManager;
import com.ibm.ima.security.authorization.IMAUser;
import com.ibm.ima.security.definitions.IMASecurityConstants;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Security manager whose settings come from the subclass's getConfigProperty. Users and their
 * groups are read from a users file in the container's login format, one line per user:
 * <code>name: password,group1,group2</code>. The file is the one named by the system property
 * pmp.usersFile, else the class path resource /users.properties.
 */
public abstract class BaseIMASecurityManager implements IMASecurityManager, IMASecurityConstants
{
  private boolean authenticationEnabled;
  private boolean authorizationEnabled;
  private IMAAuthorizationManager authorizationManager;

  /**
   * User name to "password,group1,group2"; null while security is off or not initialised.
   */
  private Properties users;

  /**
   * Returns the value of a setting, or null when it is not set.
   */
  protected abstract String getConfigProperty(String propertyName);

  /**
   * Whether the security information has changed since it was loaded.
   */
  public abstract boolean isModified();

  public abstract IMAAuthorizationManager createAuthorizationManager() throws SecurityException;

  /**
   * Sign-in is the container's, so this flag only records the subclass's setting.
   */
  protected void setAuthenticationEnabled(boolean enabled)
  {
    authenticationEnabled = enabled;
  }

  protected void setAuthorizationEnabled(boolean enabled)
  {
    authorizationEnabled = enabled;
  }

  public boolean isSecurityEnabled()
  {
    return "true".equalsIgnoreCase(getConfigProperty(ENABLE_SECURITY_MANAGER));
  }

  public boolean isAuthorizationEnabled()
  {
    return authorizationEnabled;
  }

  protected String getResourceAuthorizationFailedPage()
  {
    return getConfigProperty(RESOURCE_AUTHORIZATION_FAILED_PAGE);
  }

  public final void initialise()
  {
    initialiseSecurityManager();
  }

  public final void destroy()
  {
    destroySecurityManager();
  }

  /**
   * Reads the users file when security is on.
   */
  protected void initialiseSecurityManager()
  {
    if (!isSecurityEnabled())
      return;
    String file = System.getProperty("pmp.usersFile");
    Properties props = new Properties();
    try (InputStream in = (file != null) ? new FileInputStream(file)
                                         : BaseIMASecurityManager.class.getResourceAsStream("/users.properties"))
    {
      if (in == null)
        throw new SecurityException("No users file: set pmp.usersFile or put /users.properties on the class path");
      props.load(in);
    }
    catch (IOException e)
    {
      throw new SecurityException("Reading the users file failed: " + e.getMessage(), e);
    }
    users = props;
  }

  /**
   * Drops the loaded permissions, so the next check loads them again.
   */
  protected void resetSecurityManager() throws SecurityException
  {
    if (authorizationManager != null)
      authorizationManager.reset();
  }

  protected void destroySecurityManager() throws SecurityException
  {
    authorizationManager = null;
    users = null;
  }

  /**
   * Returns the authorization manager, created at the first call; resets first when the security
   * information has been modified.
   */
  public synchronized IMAAuthorizationManager getAuthorizationManager()
  {
    if (isModified())
      resetSecurityManager();
    if (authorizationManager == null)
      authorizationManager = createAuthorizationManager();
    return authorizationManager;
  }

  public IMAUser getUser(String userName) throws SecurityException
  {
    if (users == null)
      throw new SecurityException("Security is not enabled");
    String entry = (userName == null) ? null : users.getProperty(userName);
    if (entry == null)
      throw new SecurityException("Unknown user: " + userName);
    String[] parts = entry.split(",");
    List groups = new ArrayList();
    for (int i = 1; i < parts.length; i++)
    {
      if (parts[i].trim().length() > 0)
        groups.add(parts[i].trim());
    }
    return new IMAUser(userName, groups);
  }
}
