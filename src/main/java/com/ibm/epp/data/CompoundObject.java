package com.ibm.epp.data;

import com.ibm.epp.frame.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;

/**
 * Stores the list of business objects for which saving/deleting affects
 * a logically single entity. An example of this scenario is
 * saving Client object that has obj_base and client_owner dependant record.
 * 
 */
public class CompoundObject implements IObjectPersist
{
    private static final String     copyright        = "Licensed materials - Property of Example Corp  " +
                                                            "5655-FIN 5724-D96  (C) Copyright Example Corp. 2006,2011  All Rights Reserved. " +
                                                            "US Government Users Restricted Rights - Use, duplication or disclosure " +
                                                            "restricted by GSA ADP Schedule Contract with Example Corp.";
    
    private static final Logger     logger           = Logger
                                                            .getLogger(CompoundObject.class.getName());

    
    private String resourceIdentifier;

    public String getResourceIdentifier() {
        return resourceIdentifier;
    }
    
    

    /**
     * List of business objects (BusinessObjects) for which saving/deleting 
     * affects a logically single object.
     */
    private List relatedObjects = new ArrayList();

    /**
     * Creates an empty compound object with the given resource identifier.
     */
    public CompoundObject(String resourceIdentifier)
    {

        logger.log(Level.FINE, "(CompoundObject.CompoundObject)");
        this.resourceIdentifier = resourceIdentifier;
    }

    /**
     * Add new related object
     * @param bo
     */
    public void add(BusinessObject bo)
    {
        logger.log(Level.FINE, "(CompoundObject.add)");

        relatedObjects.add(bo);
    }

    /**
     * Remove the related object in the list.
     * @param bo
     */
    public void remove(BusinessObject bo)
    {
        logger.log(Level.FINE, "(CompoundObject.remove)");

        relatedObjects.remove(bo);
    }

    /**
     * Save the business object in the list.
     * @return boolean
     */
    public boolean save()
    {
        logger.log(Level.FINE, "(CompoundObject.save)");

        boolean ret = true;
        for (Iterator it = relatedObjects.iterator(); it.hasNext() && ret;)
            ret = ((BusinessObject) it.next()).save();

        return ret;
    }

    /**
     * Delete every business object in the list except the OBJ_BASE one.
     * @return String
     */
    public String delete()
    {
        logger.log(Level.FINE, "(CompoundObject.delete)");

        String ret = "";

        BusinessObject bo = null;
        Iterator iter = relatedObjects.iterator();
        while (iter.hasNext())
        {
            bo = (BusinessObject) iter.next();
            if (!bo.getResourceIdentifier().equalsIgnoreCase("OBJ_BASE"))            
                ret += bo.delete();
        }

        return ret;
    }

    /**
     * Returns identity of the logically single object
     * @return EPP_ID
     */
    public EPP_ID getId()
    {
        logger.log(Level.FINEST, "(CompoundObject.getId)");

        EPP_ID ret = EPP_ID.INVALID;

        BusinessObject bo = getTopBusinessObject();
        if (bo != null)
            ret = bo.getId();

        return ret;
    }

    /**
     * Returns identity of the logically single object
     * @return String
     */
    public String getIdString()
    {
        logger.log(Level.FINEST, "(CompoundObject.getIdString)");

        String ret = "undefined";

        BusinessObject bo = getTopBusinessObject();
        if (bo != null)
            ret = bo.getIdString();

        return ret;
    }

    /**
     * Get top level object, assuming that the parent object will
     * be added first to the list, while its children is added later.
     * @return BusinessObject
     */
    private BusinessObject getTopBusinessObject()
    {
        logger.log(Level.FINEST, "(CompoundObject.getTopBusinessObject)");

        BusinessObject bo = null;

        Iterator it = relatedObjects.iterator();
        if (it.hasNext())
            bo = (BusinessObject) it.next();

        return bo;
    }

    /**
     * Update all business objects attribute from request parameter value.
     * @param request
     * @return boolean
     */
    public boolean updateFromRequest(HttpServletRequest request)
    {
        logger.log(Level.FINE, request, "(CompoundObject.updateFromRequest)");

        boolean ret = true;

        Iterator it = relatedObjects.iterator();
        while (it.hasNext() && ret)
        {
            BusinessObject bo = (BusinessObject) it.next();
            ret = bo.updateFromRequest(request);
        }

        return ret;
    }


    /**
     * Retrieve array of business objects in the object list
     * @return BusinessObject[]
     */
    public BusinessObject[] getBusinessObjects()
    {
        logger.log(Level.FINEST, "(CompoundObject.getBusinessObjects)");

        return (BusinessObject[]) relatedObjects.toArray(new BusinessObject[0]);
    }

    /**
     * Get the last exception captured.
     * @return Exception
     */
    public Exception getLastError()
    {
        Exception e = null;
        for (Iterator iter = relatedObjects.iterator(); e == null && iter.hasNext();)
            e = ((IObjectPersist)iter.next()).getLastError();
        return e;
    }

    /**
     * Check if all object derivative that is composite to
     * a scenario is marked as new record.
     * @return boolean
     */
    public boolean getNewRecordFlag()
    {
        boolean bNewRecord = true;
        for (Iterator it = relatedObjects.iterator(); it.hasNext() && bNewRecord;)
            bNewRecord = ((BusinessObject) it.next()).getNewRecordFlag();
        return bNewRecord;
    }
}
