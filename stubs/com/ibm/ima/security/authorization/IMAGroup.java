/*
 * Stand-in for the security framework's com.ibm.ima.security.authorization.IMAGroup:
 * not served by any registry; a plain replacement that lets the project's code run.
 */
package com.ibm.ima.security.authorization;

import java.util.Map;
import java.util.Set;

/**
 * A group and its permissions: a map of IMAResourcePermission to the set of application IDs
 * (Integer) the permission holds for. The map is null when the group has no permissions.
 */
public class IMAGroup
{
  private String name;
  private Map resourcePermissions;

  public IMAGroup(String name, Map resourcePermissions)
  {
    this.name = name;
    this.resourcePermissions = resourcePermissions;
  }

  /**
   * Returns the application IDs the group holds the permission for, or null when it does not hold it.
   */
  public Set getApplicationIDs(IMAResourcePermission resourcePermission)
  {
    return (resourcePermissions == null) ? null : (Set) resourcePermissions.get(resourcePermission);
  }

  /**
   * Returns the name and permissions, for the log.
   */
  public String getGroupDetails()
  {
    return name + " " + resourcePermissions;
  }
}
