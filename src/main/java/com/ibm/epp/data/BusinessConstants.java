/*
 * Holds the upper-case TYPE values stored in OBJ_BASE, one constant per object kind.
 */
package com.ibm.epp.data;

public class BusinessConstants {
	
	private static final String copyright = "Licensed materials - Property of Example Vendor. All Rights Reserved.";
	
	// object_base types
    public static final String OBJ_TYPE_TRANSACTION = "TRANSACTION"; 
    public static final String OBJ_TYPE_TXN_PAYMENT = "TXN_PAYMENT"; 
    public static final String OBJ_TYPE_TXN_SECURITIES = "TXN_SECURITIES"; 
    public static final String OBJ_TYPE_TRANSMISSION = "TRANSMISSION"; 
    public static final String OBJ_TYPE_FRAGMENT = "FRAGMENT"; 
    public static final String OBJ_TYPE_BATCH = "BATCH"; 
    /**
     * Lowercased, this is the service_participant resource that ViewDetails routes to its
     * participant loader.
     */
    public static final String OBJ_TYPE_SVC_PARTICIPANT = "SERVICE_PARTICIPANT"; 

}
