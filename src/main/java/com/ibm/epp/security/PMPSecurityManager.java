package com.ibm.epp.security;

import com.ibm.epp.frame.DBManager;
import com.ibm.epp.frame.EPPConfig;
import com.ibm.epp.frame.Logger;
import com.ibm.epp.frame.Utilities;
import com.ibm.epp.security.authorization.PMPDBAuthorizationManager;
import com.ibm.ima.security.BaseIMASecurityManager;
import com.ibm.ima.security.authentication.IMAAuthenticationManager;
import com.ibm.ima.security.authorization.IMAAuthorizationManager;

import java.util.logging.Level;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The PMPSecurityManager is responsible for managing the
 * authentication and authorization functions of PMP.
 */
public final class PMPSecurityManager extends BaseIMASecurityManager
{
	private static final Logger logger = Logger.getLogger(PMPSecurityManager.class.getName());

	/**
	 * Status flag to indicate the modification state (modified or unmodified)
	 * of the security information in the PMP database
	 */
	private boolean securityHasBeenModified = false;
	
	/**
	 * Status flag to indicate whether the security information in the PMP 
	 * database has been loaded 
	 */
	private boolean securityHasBeenLoaded = false;
	
	EPPConfig eppConfig;
	/**
	 * Creates a new PMPSecurityManager with authentication disabled
	 * and authorization enabled.
	 */
	public PMPSecurityManager(EPPConfig pConfig)
	{
		// Authentication is off, which is why createAuthenticationManager returns null.
		setAuthenticationEnabled(false);
		setAuthorizationEnabled(true);
		eppConfig = pConfig;
	}

	/**
	 * @see BaseIMASecurityManager#createAuthenticationManager()
	 */
	public IMAAuthenticationManager createAuthenticationManager()
		throws SecurityException
	{
		logger.log(Level.FINE,
                   "(PMPSecurityManager.createAuthenticationManager)");
		return null;
	}

	/**
	 * @see BaseIMASecurityManager#createAuthorizationManager()
	 */
	public IMAAuthorizationManager createAuthorizationManager()
		throws SecurityException
	{
		logger.log(Level.FINE,
                   "(PMPSecurityManager.createAuthorizationManager)");
                   
		return new PMPDBAuthorizationManager(eppConfig.getViewSchema());     
	}

	/**
	 * @see BaseIMASecurityManager#resourceAuthorizationSuccess(HttpServletRequest,
     *                                                          HttpServletResponse)  
	 */
	public void resourceAuthorizationSuccess(HttpServletRequest request, HttpServletResponse response)
		throws SecurityException
	{
		logger.log(Level.FINE,request,
                         "(PMPSecurityManager.resourceAuthorizationSuccess)");
		
		// For BreadCrumbs:
		DBManager dbmanager = (DBManager) request.getSession().getAttribute("DB_MANAGER");
		// Needs a DB_MANAGER session attribute. Breadcrumbs are committed only once authorization
		// has succeeded.
		dbmanager.commitBreadCrumbs();
	}


	/**
	 * @see BaseIMASecurityManager#resourceAuthorizationFailed(HttpServletRequest,
     *       HttpServletResponse)
	 */
	public void resourceAuthorizationFailed(HttpServletRequest request,
                                            HttpServletResponse response)
		throws SecurityException
	{
		logger.log(Level.FINE,request,
                   "(PMPSecurityManager.resourceAuthorizationFailed)");
		// The throwaway exception puts the call stack into the FINE log.
		logger.log(Level.FINE,request,
                   new Exception("Dummy"));


		RequestDispatcher rd = null;
        String resourceAuthorizationFailedPage = null;
        // A request coming from logon.jsp is sent to secondaryDefaultPage instead of the
        // configured failure page.
        if("logon.jsp".equalsIgnoreCase(request.getParameter("from")))
        {
        	resourceAuthorizationFailedPage = Utilities.getEPPUserConfigValue(request,"secondaryDefaultPage");
        }
        else
        {
        	resourceAuthorizationFailedPage = getResourceAuthorizationFailedPage();
        
        }
        // If the chosen page is null or empty, the request goes to /jsp/error.jsp.
        if(resourceAuthorizationFailedPage != null &&
           resourceAuthorizationFailedPage.length() > 0)
        {
            request.setAttribute("TO_PAGE",resourceAuthorizationFailedPage);
        }
        else
        {
           request.setAttribute("TO_PAGE","/jsp/error.jsp");
        }
	    // TO_PAGE both picks the dispatch target and stays readable by the forwarded page.
	    rd = request.getRequestDispatcher(request.getAttribute("TO_PAGE").toString());      
           
		try
		{
			// Forward failures are logged, not rethrown, so the caller sees no exception.
			rd.forward(request, response);
		}   
	    catch(Exception e)
		{
			logger.log(Level.WARNING,request,"--------------***Error Caught***-------------------");
			logger.log(Level.WARNING,request,e);
		}

	}
	
	/**
	 * Initialize the PMP Security Manager.  Set the flag indicating
	 * that the security information has been loaded.
	 */
	@Override
	protected void initialiseSecurityManager()
	{
		logger.log(Level.FINE,"(PMPSecurityManager.initialiseSecurityManager)");
		super.initialiseSecurityManager();
		// The flag is set only after super returns. If initialisation throws, the poller keeps
		// skipping its comparison.
		securityHasBeenLoaded = true;
	}
	
	/**
	 * Reset the PMP Security Manager.  Set the flag indicating that
	 * the security information has been modified back to 'false'.
	 */
	@Override
	protected void resetSecurityManager() throws SecurityException
	{
		logger.log(Level.FINE,
                   "(PMPSecurityManager.resetSecurityManager)");
		super.resetSecurityManager();
		// Clearing the flag after the reset lets the poller raise it again on the next newer
		// timestamp.
		setSecurityInfoModified(false);
	}
	
	/**
	 * Destroys the PMP Security Manager.  Set the flag indicating
	 * that the security information has not been loaded.
	 */
	@Override
	protected void destroySecurityManager() throws SecurityException
	{
		logger.log(Level.FINE,"(PMPSecurityManager.destroySecurityManager)");
		// The flag is cleared before teardown so the poller stops comparing while the manager is
		// destroyed.
		securityHasBeenLoaded = false;
		super.destroySecurityManager();	
	}
	
	/**
	 * Checks if the security information has been loaded into this class.
	 * @return boolean true if the security information has been loaded, and false
	 * otherwise
	 */
	public boolean isSecurityInfoLoaded()
	{
		return securityHasBeenLoaded;
	}
	
	/**
	 * Set the flag which indicates if the security information in the PMP database
	 * has been modified
	 * @param modified boolean
	 */
	public void setSecurityInfoModified(boolean modified)
	{
        securityHasBeenModified = modified;
	}
	
	/**
	 * Returns whether the security manager is modified
	 * @return boolean
	 */
	public final boolean isModified()
	{
	  return securityHasBeenModified;
	}
	
	/**
	 * Returns the PMP config property for the provided value
	 *
	 * @param propertyName
	 * @return String - The PMP config property value
	 */
	protected final String getConfigProperty(String propertyName)
	{
		// The property must be a String or absent, otherwise the cast throws ClassCastException.
		return (String) eppConfig.getObject(propertyName);
	}
}
