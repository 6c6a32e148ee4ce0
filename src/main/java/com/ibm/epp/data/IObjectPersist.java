package com.ibm.epp.data;

import javax.servlet.http.HttpServletRequest;

/**
 * All business objects support standard functions to save/delete database
 * records. This class is intended to provide some level of abstraction and
 * consolidation of all business objects method implementation.
 */
public interface IObjectPersist {
	public static final String copyright = "Licensed materials - Property of Example Corp  "
			+ "5655-FIN 5724-D96  (C) Copyright Example Corp. 2006,2011  All Rights Reserved. "
			+ "US Government Users Restricted Rights - Use, duplication or disclosure "
			+ "restricted by GSA ADP Schedule Contract with Example Corp.";

	/**
	 * Save business object to database
	 * 
	 * @return boolean
	 */
	public boolean save();

	/**
	 * Delete business object from database
	 * 
	 * @return String
	 */
	public String delete();

	/**
	 * Get database identity of business object
	 * 
	 * @return EPP_ID
	 */
	public EPP_ID getId();

	/**
	 * Get database identity of business object
	 * 
	 * @return String
	 */
	public String getIdString();

	/**
	 * Copy variable values into local object attributes 'cache'.
	 * 
	 * @param request
	 *            HttpServletRequest
	 * @return boolean
	 */
	public boolean updateFromRequest(HttpServletRequest request);

	/**
	 * Get the logged exception
	 * 
	 * @return Exception
	 */
	public Exception getLastError();

	/**
	 * Get the resource identifier
	 * 
	 * @return String
	 */
	public String getResourceIdentifier();

	/**
	 * Check if the object is new/exists
	 * 
	 * @return boolean
	 */
	public boolean getNewRecordFlag();

}
