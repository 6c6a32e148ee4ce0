package com.ibm.epp.data;

import java.sql.Timestamp;
import java.util.Date;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;

/**
 * Provides class derivative for business object that is used
 * in handling configuration records of the application.
 * 
 */
public class ConfigObject extends BusinessObject
{
    private static final String     copyright        = "Licensed materials - Property of Example Corp  " +
    "5655-FIN 5724-D96  (C) Copyright Example Corp. 2011,2011  All Rights Reserved. " +
    "US Government Users Restricted Rights - Use, duplication or disclosure " +
    "restricted by GSA ADP Schedule Contract with Example Corp.";
    
    
    /**
     * Creates object for config table with the following columns:
     * <UL>
     *   <LI><Tt>ID</Tt></LI>
     *   <LI><Tt>APP_VERSION_ID</Tt></LI>
     * </UL>
     * @param request
     * @param table
     */
    public ConfigObject(HttpServletRequest request, String table)
    {
        super(request, table, "ID,APP_VERSION_ID");
    }

    /**
     * Load config object with table = table and set key value with id 
     * @param request
     * @param table
     * @param id
     */
    public ConfigObject(HttpServletRequest request, String table, String id)
    {
    	super(request, table, "ID,APP_VERSION_ID", id.replaceAll(" ", ""));
        String idStr = getIdString();
    	if(idStr != null &&  getNewRecordFlag() )
        {
    		String [] keyVal = idStr.split(",");
    		if(keyVal.length == 2)
    		{
                try{                	
        	        setVal("ID", new EPP_ID(keyVal[0]).getIdObj());
        		    setVal("APP_VERSION_ID", new EPP_ID(keyVal[1]).getIdObj());
                } catch (NumberFormatException ex) {
                    logger.log(Level.WARNING, ex);
                }
    		}
    		else
    		{
    			logger.log(Level.WARNING, "Key columns for ConfigObject doesn't have 2 values as expected!!!");    			
    		}
        }
    }

    
    /**
     * Allows specification of one or more key columns.
     * @param request
     * @param table 
     * @param idCol
     * @param id key value, surrounding whitespace is trimmed
     */
    public ConfigObject(HttpServletRequest request, String table, String idCol, String id)
    {
    	super(request,table, idCol, id.trim());
    }
    
    public ConfigObject(HttpServletRequest request, String table, String sIDCol,
    		EPP_ID id, boolean isMultiObjectsOnOnePage)
    {
    	super(request,table,sIDCol,id, isMultiObjectsOnOnePage);
    }

    /**
     * Updates the 'last modified' timestamp and modifier 
     */
    public boolean save()
    {
    	
    	setVal("MODIFIER", session.getAttribute("USER_NAME"));
        setVal("LAST_MODIFIED", new Timestamp((new Date()).getTime()));

    	return super.save();
    }

}
