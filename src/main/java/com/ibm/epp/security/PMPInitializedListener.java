package com.ibm.epp.security;

import com.ibm.epp.frame.EPPConfig;
import com.ibm.epp.frame.Logger;
import com.ibm.epp.frame.PseudoStaticDataCache;
import com.ibm.epp.frame.Utilities;

import java.util.logging.Level;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * This class implements javax.servlet.ServletContextListener and provides
 * the startup of the service that checks the PMP security information for changes.
 */
public class PMPInitializedListener implements ServletContextListener
{
	private static final Logger logger = Logger.getLogger(PMPInitializedListener.class.getName());
    
	/* (non-Javadoc)
	 * @see  ServletContextListener#contextInitialized(ServletContextEvent)
	 */
	public void contextInitialized(ServletContextEvent sce)
	{
		// Do nothing.
	}

    /**
     * Starts up the PMPCheckSecurityModifiedService.  This service runs a
     * separate thread which is used to periodically check to see if the 
     * security information in the PMP database has been updated.
     * If the security information has changed then 
     * this class will set flag in the PMPSecurityManager class to indicate that
     * the security information should be reloaded. 
     * @param context Servlet Context
     * @param securityManager The PMPSecurityManager class containing the methods to 
     * determine if the security information stored in the PMP database has been modified
     */
    public static void init(ServletContext context, PMPSecurityManager securityManager)
    {
		logger.log(Level.FINE,"PMPInitializedListener.init");
        // A null context starts nothing. The service starts only when both enableSecurityManager
        // and enableSecurityManagerReloading equal "true", ignoring case.
        if(context != null)
        {
            String enableSecurityManager = Utilities.getEPPConfigValue(context,
                                                               "enableSecurityManager");
            if(enableSecurityManager != null &&
               enableSecurityManager.equalsIgnoreCase("true"))
            {
                String enableReloading = Utilities.getEPPConfigValue(context,
                                                                     "enableSecurityManagerReloading");
                if(enableReloading != null && enableReloading.equalsIgnoreCase("true"))
                {
                    // Set a default reload interval
                    int reloadInterval = 300000; // 300 seconds
                    
                    // The configured value is in seconds, so "60" becomes 60000 ms. A non-numeric
                    // value makes parseInt throw out of init. The value must be at most 2147483
                    // for the product to fit an int, and must not be negative.
                    String reloadIntervalValue = Utilities.getEPPConfigValue(context,
                                                                             "securityManagerReloadInterval");
                    if(reloadIntervalValue != null)
                    {                                                                     
                        // Set reload interval from the configuration
                        // convert to milliseconds
                        reloadInterval = Integer.parseInt(reloadIntervalValue)*1000;
                    }
                    
                    // The EPP config must already be cached in the context, or config is null
                    // here.
                    EPPConfig config = (EPPConfig)PseudoStaticDataCache.getObject(context,PseudoStaticDataCache.EPP_CONFIG);
        			String schema = config.getSchema();
        			String dbSchema_v = config.getViewSchema();
        			// Falls back to the base schema when no view schema is configured.
        			dbSchema_v = (dbSchema_v==null) ? schema : dbSchema_v;
        			
                    PMPCheckSecurityModifiedService service = new PMPCheckSecurityModifiedService(reloadInterval,dbSchema_v,securityManager);
                    // Each call to init starts another polling thread.
                    Thread thread = new Thread(service,"Reload PMP Security Service Thread");
                    thread.start();
                    logger.log(Level.FINEST, "PMPInitializedListener: Started PMPCheckSecurityModifiedService");
                }
                else
                {
                    // PMPSecurityManager Reloading is disabled
                    logger.log(Level.FINEST, "PMPInitializedListener: PMPCheckSecurityModifiedService was not started as " 
                                                   + " Security Manager reloading is disabled");
                }
            }
            else
            {
                // PMPSecurityManager is disabled, so no point in running PMPCheckSecurityModifiedService                
                logger.log(Level.FINEST, "PMPInitializedListener: PMPCheckSecurityModifiedService was not started as "
                                               + "the Security Manager is disabled");
            }
        }
    }

	/* (non-Javadoc)
	 * @see  ServletContextListener#contextDestroyed(ServletContextEvent)
	 */
	public void contextDestroyed(ServletContextEvent context) {
		// Do nothing.
	}
}
