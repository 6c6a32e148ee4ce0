package com.ibm.epp.data;

public interface SessionAttribute 
{
    public static final String copyright = "Licensed materials - Property of Example Corp  " +
        "5655-FIN 5724-D96  (C) Copyright Example Corp. 2006,2011  All Rights Reserved. " +
        "US Government Users Restricted Rights - Use, duplication or disclosure " +
        "restricted by GSA ADP Schedule Contract with Example Corp.";

    /*
     * Recon result attribute values
     */    
	public static final String RESOLUTION_STATE = "RESOLUTION_STATE";
	// Transaction Recon date
	public static final String TXN_RECON_DATE = "TXT_RECON_DATE";
	// Recon Total IN number
	public static final String TXN_RECON_TOTAL_IN_NUM = "TXN_RECON_TOTAL_IN_NUM";
	// Recon Total OUT number
	public static final String TXN_RECON_TOTAL_OUT_NUM = "TXN_RECON_TOTAL_OUT_NUM";
	// Recon Total IN Amount
	public static final String TXN_RECON_TOTAL_IN_AMT = "TXN_RECON_TOTAL_IN_AMT";
	// Recon Total OUT Amount
	public static final String TXN_RECON_TOTAL_OUT_AMT = "TXN_RECON_TOTAL_OUT_AMT";
	// Recon Total discrepancies Amount
	public static final String TXN_RECON_TOTAL_DISCREP_AMT = "TXN_RECON_TOTAL_DISCREP_AMT";
	// Recon Total discrepancies Number
	public static final String TXN_RECON_TOTAL_DISCREP_NUM = "TXN_RECON_TOTAL_DISCREP_NUM";    
}
