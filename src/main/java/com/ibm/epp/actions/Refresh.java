/*
 * Does no filtering: run logs the call and passes the request unchanged to ActionHelper.forward.
 */
package com.ibm.epp.actions;

import com.ibm.epp.frame.ControllerServlet;

import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** 
*  Generic refresh: just do a standard forward.
*/
public class Refresh extends IAction {
	
    /** The copyright informaiton */
	private static final String copyright = "Licensed materials - Property of Example Corp.  (C) Copyright Example Corp.  All Rights Reserved.";
	
    /**
     * The single permission names "*" for both resource and action instead of a named resource.
     */
    private static ResourcePermission [] resperms = new ResourcePermission[]{new ResourcePermission("refresh", "*", "*")};
	/**
	 * Never assigned, so getTriggers returns null.
	 */
	private static String [] triggers = null;
    
    public Refresh() {};
    
    @Override
    protected ResourcePermission [] getResPerms() {
        return resperms; 
    }
    
    @Override
    public String[] getTriggers() {

        return triggers; 
    }

    @Override
    public void run(ControllerServlet svlt, HttpServletRequest request, HttpServletResponse response)
	throws Exception {

        logger.log(Level.FINER, request, "(ControllerServlet.action_refresh)");
        
		ActionHelper.forward(request, response);
	}

}
