package com.ibm.epp.security;

import com.ibm.epp.frame.DBView;
import com.ibm.epp.frame.Logger;
import com.ibm.epp.frame.SQLHelper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.logging.Level;

/**
 * Polls SECURITY_INFO_V and sets the manager's modified flag whenever the MODIFIED timestamp moves
 * past the last one seen.
 */
public class PMPCheckSecurityModifiedService implements Runnable
{
    private static final Logger logger = Logger.getLogger(PMPCheckSecurityModifiedService.class.getName());

    private int reloadInterval = 0;
    private java.sql.Timestamp lastModified = null;
    private String query = null;
    private PMPSecurityManager securityManager;
    private DBView vw;
    
    /**
     * Creates a new PMPCheckSecurityModifiedService
     * @param reloadInterval The interval (in milliseconds ) that the service will run at to check for 
     * security modifications.
     * @param dbSchema The PMP database schema
     * @param securityManager - PMPSecurityManager
     */
    public PMPCheckSecurityModifiedService(int reloadInterval, String dbSchema, PMPSecurityManager securityManager)
    {
        this.reloadInterval = reloadInterval;
        this.securityManager = securityManager;
        query = "SELECT * FROM " + SQLHelper.qualifyTableName(dbSchema, "SECURITY_INFO_V");
        
        try{
			vw = new DBView(query, null);
		}catch(DBView.NoDBConnection e){
			logger.log(Level.SEVERE, e);
		}finally{
			if(vw!=null){
				vw.close();
			}
		}
    }

    /**
     * The "main" for this thread.  
     */
    public void run()
    {
        while (true) 
        {
            boolean stopping = false;
            try 
            {
                // The sleep comes first, so the first check runs one interval after start.
                // reloadInterval must not be negative, because sleep rejects negative values.
                Thread.sleep(reloadInterval);
                checkIfSecurityInfoIsModified();      
            }
            catch(InterruptedException ie)
            {
                // Restore the interrupt status cleared by sleep()
                Thread.currentThread().interrupt();
                // An interrupt is the only way out of the loop. One that arrives during the check
                // is seen by the next sleep, which then throws at once.
                if(Thread.currentThread().isInterrupted())
                {
                    stopping = true;
                }                    
            }
            
            if(stopping)
            {
               return;
            } 
        }    
    }
    
    /**
     * Checks if the security information stored in the DB has been 
     * modified
     */
    private void checkIfSecurityInfoIsModified()
    {        
    	logger.log(Level.FINE,"PMPCheckSecurityModifiedService.checkIfSecurityInfoIsModified");
        try
        {
            // Check the security information if it has already been loaded
            if(securityManager.isSecurityInfoLoaded())
            {
                Timestamp curTimestamp = getSecurityInfoTimestamp();                
                if(curTimestamp != null)
                {
                    // The first timestamp read only sets the baseline and does not flag a reload.
                    // Equal or older timestamps are ignored.
                    if(lastModified == null)
                    {
                        lastModified = curTimestamp;   
                    }
                    else if(curTimestamp.after(lastModified))
                    {
                        logger.log(Level.FINER, "PMPSecurityManager: Security information in PMP database has been modified");
                        securityManager.setSecurityInfoModified(true);
                        lastModified = curTimestamp;
                    }
                }
            }
        }
        catch(Exception e)
        {
            // Failures are logged and swallowed so the polling thread keeps running.
            logger.log(Level.WARNING,e);
        }
    }
    
    /**
     * Get the timestamp of when the security information in the DB was 
     * last modified
     * @return java.sql.Timestamp
     */
    private Timestamp getSecurityInfoTimestamp()
    {
    	logger.log(Level.FINE,"PMPCheckSecurityModifiedService.getSecurityInfoTimestamp");
        Timestamp modified = null;
        try
        {
            // Covers a constructor that could not connect and left vw null.
            if (vw==null){
    			vw = new DBView(query, null);
    		}
    		if(vw!=null){
    			vw.setQuery(null,query);
    		
    			ResultSet rs = vw.getResultSet();
    			if(rs!=null){
    				// Only the first row's MODIFIED is used. The result is null when there are no
    				// rows or the query fails.
    				if (rs.next())
    					modified = rs.getTimestamp("MODIFIED");
    			}
    		}
        }
        catch(SQLException sqle)
        {
            DBView.LogSQLException(sqle, null, Level.WARNING);
        }catch(DBView.NoDBConnection e){
			logger.log(Level.SEVERE,e);
		}finally{
			if(vw!=null){
				vw.close();
			}
		}
        return modified;
    }

}
