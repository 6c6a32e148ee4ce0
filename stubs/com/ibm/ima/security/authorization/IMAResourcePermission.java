/*
 * Stand-in for the security framework's com.ibm.ima.security.authorization.IMAResourcePermission:
 * not served by any registry; a plain replacement that lets the project's code run.
 */
package com.ibm.ima.security.authorization;

import java.util.Objects;

/**
 * A permission on a resource of a type, e.g. GUI / batch_search / view. Two are equal when
 * type, resource and permission are equal, so it serves as a map key.
 */
public class IMAResourcePermission
{
  private String type;
  private String resource;
  private String permission;

  public IMAResourcePermission(String type, String resource, String permission)
  {
    this.type = type;
    this.resource = resource;
    this.permission = permission;
  }

  public boolean equals(Object o)
  {
    if (!(o instanceof IMAResourcePermission))
      return false;
    IMAResourcePermission rp = (IMAResourcePermission) o;
    return Objects.equals(type, rp.type) && Objects.equals(resource, rp.resource)
        && Objects.equals(permission, rp.permission);
  }

  public int hashCode()
  {
    return Objects.hash(type, resource, permission);
  }
}
