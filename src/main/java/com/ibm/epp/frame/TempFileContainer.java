/*
 * Keeps the temporary files created for one HTTP session and deletes them when the container is
 * removed from the session, for example on invalidation. The static addFile creates the container
 * lazily under the TEMP_FILES attribute, and the container registers itself as a session binding
 * listener.
 */
package com.ibm.epp.frame;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

public class TempFileContainer implements HttpSessionBindingListener
{

  private static final String copyright = "Licensed materials - Property of IBM  5655-FIN 5724-D96  (C) Copyright IBM Corp. 2005,2011  All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

  /**
   * A HashSet, so adding the same File twice records it once.
   */
  private Collection tempFiles = new HashSet();
    
  private TempFileContainer()
  {
  }

  private void addFile(File file)
  {
    synchronized(tempFiles)
    {
      tempFiles.add(file);
    }
  }

  public void valueBound(HttpSessionBindingEvent event) {}

  /**
   * Deletion results are not checked, and the set is not emptied.
   */
  public void valueUnbound(HttpSessionBindingEvent event)
  {
    synchronized(tempFiles)
    {
      Iterator iter = tempFiles.iterator();
      while (iter.hasNext())
      {
        File file = (File) iter.next();
        file.delete();
      }
    }
  }

  /**
   * Class-level locking stops two concurrent calls from each creating and storing their own
   * container.
   */
  public static synchronized void addFile(HttpSession session, File file)
  {
    TempFileContainer tempFiles = (TempFileContainer) session.getAttribute("TEMP_FILES");
    if (tempFiles == null)
    {
      tempFiles = new TempFileContainer();
      session.setAttribute("TEMP_FILES", tempFiles);
    }
    tempFiles.addFile(file);
  }

}
