/*
 * Implementers expose their parameters through getParams as a raw Iterator with no fixed element
 * type.
 */
package com.ibm.epp.frame;

import java.util.Iterator;

public interface IParameters{
	
String copyright =
    "Licensed materials - Property of Example "+
	                       " 5655-FIN 5724-D96 "+
	                       " (C) Copyright Example Corp. 2005,2011 "+
	                       " All Rights Reserved. US Government Users Restricted Rights - "+
	                       "Use, duplication or disclosure restricted by GSA ADP Schedule "+
	                       "Contract with Example Corp.";
    
	Iterator getParams();
}
