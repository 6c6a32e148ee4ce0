/*
 * Stand-in for the security framework's com.ibm.ima.security.authorization.BaseIMAAuthorizationManager:
 * not served by any registry; a plain replacement that lets the project's code run.
 */
package com.ibm.ima.security.authorization;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Authorization from the groups that the subclass's loadGroups puts into the groups map. The
 * groups are loaded at the first check and again at the first check after a reset.
 */
public abstract class BaseIMAAuthorizationManager implements IMAAuthorizationManager
{
  /**
   * Group name to IMAGroup.
   */
  protected Map groups = new HashMap();

  /**
   * Fills the groups map.
   */
  protected abstract void loadGroups() throws SQLException;

  /**
   * Empties the groups map.
   */
  protected void resetAuthorizationInfo()
  {
    groups.clear();
  }

  public synchronized void reset()
  {
    resetAuthorizationInfo();
  }

  public boolean isUserAuthorized(IMAUser user, String type, String resource, String permission, Integer appID)
  {
    Iterator iter = getAppIDSets(user, type, resource, permission).iterator();
    while (iter.hasNext())
    {
      if (appID == null || ((Set) iter.next()).contains(appID))
        return true;
    }
    return false;
  }

  public Set getUserAuthorizedAppIDs(IMAUser user, String type, String resource, String permission)
  {
    Set appIDs = new TreeSet();
    Iterator iter = getAppIDSets(user, type, resource, permission).iterator();
    while (iter.hasNext())
    {
      appIDs.addAll((Set) iter.next());
    }
    return appIDs;
  }

  /**
   * Returns the application-ID sets that the user's groups hold for the permission, loading the
   * groups first when none are loaded.
   */
  private synchronized List getAppIDSets(IMAUser user, String type, String resource, String permission)
  {
    if (groups.isEmpty())
    {
      try
      {
        loadGroups();
      }
      catch (SQLException e)
      {
        groups.clear();
        throw new SecurityException("Loading the groups failed: " + e.getMessage(), e);
      }
    }
    IMAResourcePermission resourcePermission = new IMAResourcePermission(type, resource, permission);
    List sets = new ArrayList();
    Iterator iter = user.getGroups().iterator();
    while (iter.hasNext())
    {
      IMAGroup group = (IMAGroup) groups.get(iter.next());
      Set appIDs = (group == null) ? null : group.getApplicationIDs(resourcePermission);
      if (appIDs != null)
        sets.add(appIDs);
    }
    return sets;
  }
}
