/*
 * Caches objects per application instance. Each request and session overload of putObject and
 * getObject resolves to the ServletContext variant. That variant keys a static outer map by the
 * context's enterprise application name attribute, and an inner map by DataType. Only the two
 * context-level methods are synchronized, so every access to the shared maps passes through one
 * lock. Nothing removes entries; a value stays until it is overwritten.
 */
package com.ibm.epp.frame;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class PseudoStaticDataCache {

	private static final String copyright = "Licensed materials - Property of Exemplar " +
	" 5655-FIN 5724-D96 " +
	" (C) Copyright Exemplar Corp. 2005,2011 " +
	" All Rights Reserved. " +
	"US Government Users Restricted Rights - Use, duplication or disclosure " +
	"restricted by GSA ADP Schedule Contract with Exemplar Corp.";

	/**
	 * DataType does not override equals or hashCode, so lookups match by identity: only the shared
	 * constants below find stored values, and name plays no part in lookups.
	 */
	private static class DataType{
		public String name;

		public DataType(String name){
			this.name = name;
		}
	}

	public static final DataType DATA_SOURCE = new DataType("DATA_SOURCE");
	public static final DataType DATA_SOURCE_OP = new DataType("DATA_SOURCE_OP");
	public static final DataType RUNTIME = new DataType("RUNTIME");
	public static final DataType COUNT_ALL_ALERTS = new DataType("COUNT_ALL_ALERTS");
	public static final DataType EPP_CONFIG = new DataType("EPP_CONFIG");
	public static final DataType USER_LOGS = new DataType("USER_LOGS");
	public static final DataType STATE_IMAGES = new DataType("STATE_IMAGES");
	
    public static final DataType DB_TABLE_META_DATA = new DataType("DB_TABLE_META_DATA");
    public static final DataType TXN_ALT_ID_DISPLAY = new DataType("TXN_ALT_ID_DISPLAY");
    public static final DataType CCSID_ZERO_DEFAULT_CHAN = new DataType("CCSID_ZERO_DEFAULT_CHAN");
    public static final DataType CCSID_ZERO_DEFAULT_CCSID = new DataType("CCSID_ZERO_DEFAULT_CCSID");

	// one map of cached objects per application instance
	private static final Map cache = new HashMap();

	public static void putObject(HttpSession session, DataType type, Object o){
		PseudoStaticDataCache.putObject(session.getServletContext(), type, o);
	}

	public static void putObject(HttpServletRequest request, DataType type, Object o){
		PseudoStaticDataCache.putObject(request.getSession(), type, o);
	}

	public static synchronized void putObject(ServletContext svltCtx, DataType type, Object o){
		String instanceId =
	       (String) svltCtx.getAttribute("com.ibm.websphere.servlet.enterprise.application.name");

		// If the application name attribute is absent, instanceId is null; HashMap accepts a null
		// key, so all such contexts share one inner map.
		Map instanceMap = (Map)cache.get(instanceId);
		if(instanceMap == null){
			instanceMap = new HashMap();
			cache.put(instanceId, instanceMap);
		}
		// A second put for the same type replaces the earlier value, and storing null makes a
		// later get indistinguishable from a missing entry.
		instanceMap.put(type, o);
	}

	public static Object getObject(HttpSession session, DataType type){
		return PseudoStaticDataCache.getObject(session.getServletContext(), type);
	}

	public static Object getObject(HttpServletRequest request, DataType type){
		return PseudoStaticDataCache.getObject(request.getSession(), type);
	}

	public static synchronized Object getObject(ServletContext svltCtx, DataType type){
		String instanceId =
	       (String) svltCtx.getAttribute("com.ibm.websphere.servlet.enterprise.application.name");

		Map instanceMap = (Map)cache.get(instanceId);
		// Returns null both when this instance has never stored anything and when the type was
		// never put.
		if(instanceMap != null)
			return instanceMap.get(type);
		return null;
	}
}
