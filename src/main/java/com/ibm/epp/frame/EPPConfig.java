/*
 * Loads the GUI configuration once per servlet context and exposes it as a map from registered
 * attribute names to string values. The constructor first asks JNDI for an XML document under a
 * cell path built from the application name, and a SAX handler copies each registered attribute
 * off the guiConfig element into the map. If that leaves dbSchema unset, each registered attribute
 * is looked up one by one in the component environment instead. Missing table, view and procedure
 * schemas are then filled from dbSchema, expireSessionOnLeave is turned into a quoted lowercase
 * literal, and the instance is stored in PseudoStaticDataCache for the getters to use.
 */
package com.ibm.epp.frame;

import com.ibm.ima.security.definitions.IMASecurityConstants;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.ServletContext;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class EPPConfig implements IMASecurityConstants
{
	private static final String copyright = "Licensed materials - Property of Example "+
	" 5655-FIN 5724-D96 "+
	" (C) Copyright Example Corp. 2005,2011 "+
	" All Rights Reserved. US Government Users Restricted Rights - "+
	"Use, duplication or disclosure restricted by GSA ADP Schedule "+
	"Contract with Example Corp.";

	//directory for websphere naming context
	private final String EPP_CONFIG_JNDI_CELL_REF = "cell/persistent/epp/config/gui/";
	/**
	 * Prefix for the per-attribute fallback lookups in init(), so dbSchema is looked up as
	 * java:comp/env/dbSchema.
	 */
	private final String EPP_CONFIG_JNDI_ENV_REF = "java:comp/env/";

	//xml element names referenced
	private final String ELEM_GUI = "guiConfig";

	//xml attribute names referenced
	public final String ATTR_SCHEMA = registerAttribute("dbSchema");
	/**
	 * Each registerAttribute call returns the name and also appends it to attributeList, so the
	 * order of these declarations is the order in which init() reads attributes and writes them
	 * into xmlConfig.
	 */
	public final String ATTR_SCHEMA_T = registerAttribute("dbTableSchema");
	public final String ATTR_SCHEMA_V = registerAttribute("dbViewSchema");
	public final String ATTR_SCHEMA_SP = registerAttribute("dbProcSchema");
	public final String ATTR_EN_SECURITY = registerAttribute("enableSecurityManager");
	public final String ATTR_EN_SEC_RELOAD = registerAttribute("enableSecurityManagerReloading");
	public final String ATTR_SEC_RELOAD_INT = registerAttribute("securityManagerReloadInterval");
	public final String ATTR_AUTH_FAIL_PAGE = registerAttribute("resourceAuthorizationFailedPage");
	public final String ATTR_EN_USER_DEBUG = registerAttribute("enablePerUserDebug");
	public final String ATTR_GEN_TABLE_SQL = registerAttribute ("genTableSql");
	public final String ATTR_COUNT_ALL_ALERTS = registerAttribute ("countAllAlerts");
	public final String ATTR_EN_TXN_ALTID = registerAttribute ("enableTxnAltId");
	public final String ATTR_EN_EXCEPTION_V = registerAttribute ("enableExceptionView");
	public final String ATTR_CCSID_ZERO_DEF = registerAttribute ("ccsidZeroDefault");
	public final String ATTR_ALL_ALERT_INT = registerAttribute("allAlertsInterval");
	public final String ATTR_EXPIRE_SESS_LEAVE = registerAttribute("expireSessionOnLeave");
	public final String ATTR_ISF_VERSION = registerAttribute("isfVersion");
	public final String ATTR_BAT_LIST_HIDE_COLS = registerAttribute("bat_search_list_hide_cols");
	public final String ATTR_FRAG_LIST_HIDE_COLS = registerAttribute("frag_search_list_hide_cols");
	public final String ATTR_PT_LIST_HIDE_COLS = registerAttribute("pt_search_list_hide_cols");
	public final String ATTR_TXN_LIST_HIDE_COLS = registerAttribute("txn_search_list_hide_cols");
	public final String ATTR_SYS_ID = registerAttribute ("systemIdentifier");
	public final String ATTR_SYS_ID_CSS = registerAttribute("systemIdentifierCSS");
	public final String ATTR_SRCH_DATES_OPT = registerAttribute("search_between_opt");
	public final String ATTR_LANG = registerAttribute("lang");
	public final String ATTR_LANGLABEL = registerAttribute("langLabel");
	public final String ATTR_ROWS_PER_LIST = registerAttribute("numberRowsPerList");
	public final String ATTR_OP_SEARCH_AUTO = registerAttribute ("opSearchAuto");
	public final String ATTR_OP_SEARCH_ORDER = registerAttribute("opSearchOrderByDefault");
	public final String ATTR_PRIM_DEF_PAGE = registerAttribute ("primaryDefaultPage");
	public final String ATTR_SEC_DEF_PAGE = registerAttribute ("secondaryDefaultPage");
	public final String ATTR_RESOLVE_THRESHOLD = registerAttribute ("resolveDetailSummaryThreshold");
	public final String ATTR_JMS_PERSISTENT = registerAttribute ("jms_persistent");

	//stored config for external reference
	private String xmlConfig = null;

	//store configuration attribute names - registered when attribute is defined above
	private List attributeList;

	/**
	 * Holds only String or null values; the XML path stores null for a registered attribute
	 * missing from the element, so getObject cannot tell absent from unset.
	 */
	Map guiConfig = new HashMap();
	/**
	 * Created on first use by either init method and then shared by both.
	 */
	InitialContext ctx;

	/**
	 * The list is created here rather than at its declaration because these calls run from field
	 * initializers placed above attributeList; adding an initializer to that field would run later
	 * and wipe the registered names.
	 */
	private String registerAttribute(String attribName) {
		if (attributeList == null) {
			attributeList = new ArrayList();
		}

		attributeList.add(attribName);
		return attribName;
	}

	//default logger
	private static final Logger logger = Logger.getLogger(EPPConfig.class.getName());

	/**
	 * Fills guiConfig while the XML is parsed; the text of other elements is ignored.
	 */
	private class ConfigParser extends DefaultHandler
	{
		public void startElement(String uri, String localName, String qName,
				Attributes attributes)
		throws SAXException
		{
			// Compares the qualified name, so a prefixed guiConfig element does not match, and
			// each matching element rewrites every registered key.
			if (ELEM_GUI.equals(qName)) {
				Iterator iter = attributeList.iterator();
				while (iter.hasNext()) {
					String s = (String) iter.next();
					// getValue returns null for an attribute the element lacks, which overwrites
					// any earlier value with null.
					guiConfig.put (s, attributes.getValue(s));
				}

				logger.log(Level.FINEST, "EPPConfig.ConfigParser.startElement() : bank = " + guiConfig.toString());
			}
		}
	}

	public EPPConfig(ServletContext svltCtx)
	{
		String appName =
			(String)svltCtx.getAttribute("com.ibm.websphere.servlet.enterprise.application.name");

		if(appName==null){
			// Derives the name from the deployed path, expecting a war directory inside a .ear
			// directory: a path ending in MyApp.ear, then a separator and MyWeb.war, yields MyApp.
			appName = svltCtx.getRealPath("/");
			appName = appName.substring(0,appName.lastIndexOf(File.separator));
			appName = appName.substring(appName.lastIndexOf(File.separator)+1);
			appName = appName.substring(0, appName.lastIndexOf(".ear"));
		}

		//JNDI call to read the configuration
		init(EPP_CONFIG_JNDI_CELL_REF + appName);

		// dbSchema is the signal that the cell lookup worked; without it the environment lookups
		// may overwrite values already parsed.
		if (getSchema()==null){
			init();
		}

		//if xml has null table,view or procedure schemas
		//null schemas inherit the main schema value
		if(getTableSchema()==null) guiConfig.put(ATTR_SCHEMA_T,getSchema());
		// For example, with dbSchema EPP and no dbViewSchema, getViewSchema returns EPP; if
		// dbSchema is also null the entry stays null.
		if(getViewSchema()==null) guiConfig.put(ATTR_SCHEMA_V,getSchema());
		if(getProcSchema()==null) guiConfig.put(ATTR_SCHEMA_SP,getSchema());

		String expireSessionOnLeave = (String)guiConfig.get(ATTR_EXPIRE_SESS_LEAVE);

		if (null == expireSessionOnLeave) {
			expireSessionOnLeave = "no";
		}

		//force db friendly quote value here
		expireSessionOnLeave = "'" + expireSessionOnLeave.toLowerCase().replaceAll("'","") + "'";
		// Embedded single quotes are stripped first so the value can sit between quotes in SQL
		// text; Yes becomes yes wrapped in single quotes.
		guiConfig.put(ATTR_EXPIRE_SESS_LEAVE, expireSessionOnLeave);

		//store for general use throughout EPP Gui
		PseudoStaticDataCache.putObject(svltCtx, PseudoStaticDataCache.EPP_CONFIG, this);
	}

	/**
	 * A failed lookup is only logged, which leaves xmlConfig null and guiConfig unchanged so the
	 * constructor falls back to init().
	 */
	private void init(String jndiRef)
	{
		try{
			if(ctx==null) {
				ctx = new InitialContext();
			}
			// Stored before parsing, so getXmlConfig still returns the raw text if parsing fails.
			xmlConfig = (String)ctx.lookup(jndiRef);
			logger.log(Level.FINEST, xmlConfig);
			parseConfig(xmlConfig);
		} catch (NamingException e){
			logger.log(Level.WARNING, "EPPConfig.init() - " + jndiRef + " not found.");
		}
	}

	private void init()
	{
		try{
			if(ctx==null) {
				ctx = new InitialContext();
			}

			// Builds an XML-like echo of what was found, for example guiConfig with dbSchema="EPP"
			// for a single hit, without parsing it.
			xmlConfig = "<guiConfig ";
			Iterator iter = attributeList.iterator();

			while (iter.hasNext()) {
				//attributes are explicitly registered above
				//just look-up each of them
				String s = (String) iter.next();

				try {
					String val = (ctx.lookup(EPP_CONFIG_JNDI_ENV_REF + s)).toString();
					// Empty values are not stored, so an earlier value for that key survives.
					if (val != null && val.length() > 0) {
						guiConfig.put(s, val);
						xmlConfig += s +"=\""+ val +"\" ";
					}
				} catch (NamingException e) {
					logger.log(Level.WARNING, "config property '" +s+ "' not found.");
				}
			}

			xmlConfig += ">";
			logger.log(Level.FINEST, xmlConfig);

		} catch (NamingException e){
			// Reached only when the InitialContext itself cannot be created; per-attribute misses
			// are handled inside the loop.
			logger.log(Level.SEVERE, e);
		}
	}

	private void parseConfig(String xmlConfig)
	{
		try{
			SAXParserFactory factory = SAXParserFactory.newInstance();
			//no external entities or DTDs are resolved while reading the config
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			SAXParser p = factory.newSAXParser();
			// The bytes come from the platform default charset; a parse error is logged and leaves
			// any values already copied in guiConfig.
			p.parse(new ByteArrayInputStream(xmlConfig.getBytes()), new ConfigParser());
		} catch (Exception e){
			logger.log(Level.SEVERE, e);
		}
	}

	/**
	 * Main schema; after construction the three specific schemas fall back to it.
	 */
	public String getSchema()
	{
		return (String) getObject(ATTR_SCHEMA);
	}

	public String getTableSchema()
	{
		return (String) getObject(ATTR_SCHEMA_T);
	}

	public String getViewSchema()
	{
		return (String) getObject(ATTR_SCHEMA_V);
	}

	public String getProcSchema()
	{
		return (String) getObject(ATTR_SCHEMA_SP);
	}

	/**
	 * Returns null both for names that were never registered and for registered attributes with no
	 * value.
	 */
	public Object getObject(String property)
	{
		return guiConfig.get(property);
	}

	/**
	 * Holds the JNDI XML text when the cell lookup succeeded, otherwise the string built by
	 * init().
	 */
	public String getXmlConfig()
	{
		return xmlConfig;
	}
}
