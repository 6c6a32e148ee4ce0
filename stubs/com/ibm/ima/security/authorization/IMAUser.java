/*
 * Stand-in for the security framework's com.ibm.ima.security.authorization.IMAUser:
 * not served by any registry; a plain replacement that lets the project's code run.
 */
package com.ibm.ima.security.authorization;

import java.util.List;

/**
 * A signed-in user and the names (String) of the groups it belongs to.
 */
public class IMAUser
{
  private String name;
  private List groups;

  public IMAUser(String name, List groups)
  {
    this.name = name;
    this.groups = groups;
  }

  public String getName()
  {
    return name;
  }

  public List getGroups()
  {
    return groups;
  }
}
