package com.ibm.epp.frame;

import java.util.Iterator;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class JspHelper 
{
private static final String copyright = "Licensed materials - Property of Example "+
	" 5655-FIN 5724-D96 "+
	" (C) Copyright Example Corp. 2006,2011 "+
	" All Rights Reserved. US Government Users Restricted Rights - "+
	"Use, duplication or disclosure restricted by GSA ADP Schedule "+
	"Contract with Example Corp.";

	private static final Logger logger = Logger.getLogger(JspHelper.class.getName());
	
	
    //Returns the parameter value from the request, or defaultVal if null
    public static String getParameter(HttpServletRequest request, String name, String defaultVal)
    {
        // Only null is replaced by the default; an empty string is returned as is.
        String o = getParameter(request, name);

        if(o==null) o = defaultVal;
        return o;
    }
    
    
    //Returns the parameter value from the request
    public static String getParameter(HttpServletRequest request, String name)
    {
        String val = request.getParameter(name);
        // isEnabled is also true under per-user debug, so the value reaches the session log even
        // when FINEST is off.
        if(logger.isEnabled(Level.FINEST))
        	logger.log(Level.FINEST, request, "getParameter(" +name+ ") = " +val);
        return val;
    }

    
    //basic method to get request attribute
    private static Object getAttribute(HttpServletRequest request, String name)
    {
        Object val = request.getAttribute(name);
        
        if(logger.isEnabled(Level.FINEST))
        	logger.log(Level.FINEST, request, "getAttribute(" + name + ") = " + val);

        
        return val;
    }

    
    //Return an Iterator containing the request parameter names
    public static Iterator getParameterSetIterator(HttpServletRequest request)
    {
        // Returns the names only, each once, even for repeated parameters.
        return request.getParameterMap().keySet().iterator();
    }

    
    //get request attribute of correct class type, or use default
    public static Object getRequestAttribute(HttpServletRequest request, String sAttr, Class c, Object defaultVal) {
        
        // The default replaces only a null. An attribute of the wrong type is logged but still
        // returned.
        Object o = getRequestAttribute(request, sAttr, c);
        if(o==null) o = defaultVal;
        return o;
    }
    
    
    //Log and return request attribute if set and of correct class type
    public static Object getRequestAttribute(HttpServletRequest request, String sAttr, Class c) {
        
        Object o = getRequestAttribute(request, sAttr);

        // Requires an exact class match, so a subclass instance also triggers the warning.
        if(o!=null&&!c.equals(o.getClass())){
            logger.log(Level.WARNING, request, "Request attribute " + sAttr +
            		" is not correct type.  Expected : " + c + ", actual : " + o.getClass());
        }
        
        return o;
    }
    
    
    //Log and return request attribute, warning if it is not set
    public static Object getRequestAttribute(HttpServletRequest request, String sAttr) {
        
        Object o = getAttribute(request, sAttr);

        if(o==null){
            logger.log(Level.WARNING, request, "Request attribute " + sAttr +
            		" is null");
        }
        return o;
    }

    
    //get session attribute of correct class type, or use default
    public static Object getSessionAttribute(HttpSession session, String sAttr, Class c, Object defaultVal){
        
        Object o = getSessionAttribute(session, sAttr, c);
        if(o==null) o = defaultVal;
        return o;
    }

    
    //Log and return session attribute if set and of correct class type
    public static Object getSessionAttribute(HttpSession session, String sAttr, Class c) {

        // The session must not be null.
        Object o = session.getAttribute(sAttr);

        if(o==null){
            logger.log(Level.WARNING, session, "Session attribute " + sAttr +
            		" is null");
        }

        if(o!=null&&!c.equals(o.getClass())){
            logger.log(Level.WARNING, session, "Session attribute " + sAttr +
            		" is not correct type.  Expected : " + c + ", actual : " +o.getClass());
        }
        return o;
    }

    public static String getStringAttribute(HttpServletRequest request, String sAttr) {
        // After the type warning, a non-String attribute makes this cast throw ClassCastException.
        return (String) getRequestAttribute(request, sAttr, String.class);
    }
    
    //no-op; may be called when request attributes are updated
    public static void update(HttpServletRequest request){
       
    }

}
