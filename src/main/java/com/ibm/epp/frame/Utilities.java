package com.ibm.epp.frame;

import com.ibm.epp.data.BusinessObject;
import com.ibm.epp.data.ConfigObject;

import java.io.StringReader;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.regex.Matcher;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Static helpers built around the session attributes PREFERENCES, LOCALE and MESSAGES. IsValidTime
 * alone needs an instance.
 */
public class Utilities 
{
	private static final String copyright = "Licensed materials - Property of Example Corp."
		+ "  " 
		+ "5655-FIN 5724-D96  (C) Copyright Example Corp. 2006,2011"
		+ "  " 
		+ "All Rights Reserved."
		+ " " 
		+ "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
	
	private static final Logger logger = Logger.getLogger(Utilities.class.getName());

    public static final String STARTDATE = "STARTDATE";
    public static final String ENDDATE   = "ENDDATE";
    
	private static final String START_DATE_MANDATORY = "1";
	private static final String END_DATE_MANDATORY   = "2";
	private static final String BOTH_DATES_MANDATORY = "3";
	
	private static final String MENU_ID    = "'id'";
	private static final String MENU_LABEL = "'name'";
	private static final String MENU_REF   = "'_reference'";	

	public Utilities()
	{
		super();
	}

	// check if the time string is valid. Format: HH:MM
	public boolean IsValidTime(String strTS)
	{
		boolean ret=true;
		SimpleDateFormat df = new SimpleDateFormat("HH:mm");
		df.setLenient(false);
		try
		{
			// The length check and the full-consumption test reject forms such as "9:30" and
			// trailing text. Non-lenient parsing rejects hours above 23 and minutes above 59. A
			// null string throws and is reported as false.
			if (strTS.length()!=5)
				ret=false;
			else
			{
				ParsePosition p = new ParsePosition(0);
				df.parse(strTS, p);
				if (p.getErrorIndex()!=-1 || p.getIndex()!=5)
					ret=false;
			}
		}
		catch (Exception e)
		{
			ret=false;
		}
		return ret;
	}

////////////////////////////////////////////////////////////////////////////////
//	get localized description.
	public static String getLocalizedDescription(String desc, Locale locale)
	{
		if (logger.isEnabled(Level.FINER))
		{
			logger.log(Level.FINER, "getLocalizedDescription() - " + desc);
		}
		if(desc != null && desc.indexOf('<') != -1)
		{
			// Tags are keyed by language code only. For "<en>Hi</en><fr>Salut</fr>" a French
			// locale yields "Salut".
			String startTag = "<" + locale.getLanguage() + ">";
			String endTag = "</" + locale.getLanguage() + ">";
			int startIndex = desc.indexOf(startTag);
			int endIndex = desc.indexOf(endTag);
			if(startIndex != -1 && endIndex != -1 && endIndex > startIndex)
			{
				desc = desc.substring(startIndex + startTag.length(), endIndex);
			}
			else
			{
				// Falls back to English once. Locale.ENGLISH stops the recursion, and if no
				// English tag exists either, the whole tagged text is returned. A locale such as
				// Locale.UK is not equal to Locale.ENGLISH, so it still gets the fallback.
				if(!Locale.ENGLISH.equals(locale))
				{
					desc = getLocalizedDescription(desc, Locale.ENGLISH);
				}
			}
		
			if (logger.isEnabled(Level.FINEST))
			{
				logger.log(Level.FINEST, "getLocalizedDescription() = " + desc);
			}
		}
		return desc;
	}
	
	public static String escapeXML(String s)
	{
		if(s == null)
			return "";

		// "&" must be replaced first, or the ampersands of the entities added below would be
		// escaped again.
		s = s.replaceAll("&", "&amp;");
		s = s.replaceAll("<", "&lt;");
		s = s.replaceAll(">", "&gt;");
		s = s.replaceAll("\"", "&quot;");
		return s;
	}
	
    public static String getCCSID_JavaName(int ccsid)
    {
        // The UTF-8 default survives only for 1208 and 1209. Every unlisted CCSID becomes "IBM-"
        // plus the number, for example 37 gives "IBM-37".
        String ccsidName = "UTF-8";

        switch(ccsid)
        {
            case 277:
                ccsidName = "IBM-277";
                break;
            case 367:
                ccsidName = "US-ASCII";
                break;
            case 500:
                ccsidName = "IBM-500";
                break;
            case 813:
                ccsidName = "ISO-8859-7";
                break;
            case 819:
                ccsidName = "ISO-8859-1";
                break;
            case 912:
                ccsidName = "ISO-8859-2";
                break;
            case 913:
                ccsidName = "ISO-8859-3";
                break;
            case 914:
                ccsidName = "ISO-8859-4";
                break;
            case 915:
                ccsidName = "ISO-8859-5";
                break;
            case 916:
                ccsidName = "ISO-8859-8";
                break;
            case 920:
                ccsidName = "ISO-8859-9";
                break;
            case 923:
                ccsidName = "ISO-8859-15";
                break;
            case 1200:
            case 1201:
                ccsidName = "UTF-16BE";
                break;
            case 1202:
            case 1203:
                ccsidName = "UTF-16LE";
                break;
            case 1204:
            case 1205:
                ccsidName = "UTF-16";
                break;
            case 1208:
            case 1209:
                break;
            case 1232:
            case 1233:
                ccsidName = "UTF-32BE";
                break;
            case 1234:
            case 1235:
                ccsidName = "UTF-32LE";
                break;
            case 1236:
            case 1237:
                ccsidName = "UTF-32";
                break;

            case 5012:
                ccsidName = "ISO-8859-8";
                break;
                
            case 874:   // Thai
            case 932:   // Japan
            case 936:
            case 949:   // Korean
            case 950:   // Taiwan
            case 1250:
            case 1251:
            case 1252:
            case 1253:
            case 1254:
            case 1255:
            case 1256:
            case 1257:
            case 1258:
                ccsidName = "windows-" + ccsid;
                break;
            
            default:
                ccsidName = "IBM-" + ccsid;
                break;
        }   // end: switch(ccsid)
        return ccsidName;
    }
    

	public static String toHexString(byte[] bytes)
	{
		StringBuffer text = new StringBuffer();

		for (int iByte = 0; iByte <bytes.length; iByte++) 
        {
			byte bite = bytes[iByte];

			// Integer.toHexString gives a single digit below 0x10, so a zero is prefixed, making
			// 0x0A "0A". Masking with 0xFF stops sign extension, so -1 is "FF".
			if ((bite & 0xF0) == 0) 
 				text.append("0");

			text.append(Integer.toHexString(bite & 0xFF).toUpperCase());
		}
		return text.toString();
	}

    public static String formatHexBinaryHtml(byte[] bytes, boolean includeOffset)
    {
        StringBuffer html = new StringBuffer("<table>");
        // Offsets are decimal and zero-padded to the width of the byte count. With 300 bytes the
        // width is 3, so the row at 16 shows "016".
        int padlen = String.valueOf(bytes.length).length();
        
        for (int iByte = 0; iByte <bytes.length; iByte++) 
        {
            // Sixteen bytes go on each row, with a spacer cell after every fourth byte.
            if(iByte % 16 == 0)
            {
                html.append("<tr>");
                if(includeOffset)
                {
                    html.append("<td>");
                    int padL = padlen - String.valueOf(iByte).length();
                    for(int iPad = 0; iPad < padL; iPad ++)
                        html.append("0");
                    html.append(iByte);
                    html.append("</td>");

                    html.append("<td>&nbsp;|&nbsp;</td>");
                }
            }

            html.append("<td>");
            byte bite = bytes[iByte];
            if ((bite & 0xF0) == 0) 
                html.append("0");
            html.append(Integer.toHexString(bite & 0xFF).toUpperCase());
            html.append("</td>"); 
            
            if(iByte % 4 == 3)
                html.append("<td>&nbsp;</td>");
            
            if(iByte % 16 == 15)
                html.append("</tr>");
        }

        html.append("</table>");

        return html.toString();
        
    }

    /**
	 * This method appends html to the StringBuffer for display of data,
	 * or replaces its content with the XML if the data is an XML document.
	 * Returns the matching file extension.
	 */
	public static String appendData(byte[] bytes, int ccsid, StringBuffer sb)
	{
		String ccsidName = getCCSID_JavaName(ccsid);
		// find out if we have XML by looking for <?xml
		boolean isXml = false;
		try
		{
            // Throws when the JVM has no charset of this name, which is likely for the "IBM-"
            // default names. The catch then logs the charsets the JVM does have and appends a hex
            // dump instead of text.
            String s = new String(bytes, ccsidName);
            String xml = null;
            // the string may start immediately with the decl. tag or it has a
            // BOM (Byte Order Mark) first
            if(s.startsWith("<?xml"))
            {
                isXml = true;
                xml = s;
            }
            else if(bytes != null && bytes.length > 4)
            {
                int byte0 = bytes[0] & 0xff;
                int byte1 = bytes[1] & 0xff;
                int byte2 = bytes[2] & 0xff;
                int byte3 = bytes[3] & 0xff;

                int index = -1;
                if(byte0 == 0xfe && byte1 == 0xff || byte1 == 0xfe && byte0 == 0xff)
                    index = s.indexOf("<?xml");
                else if(byte0 == 0xef && byte1 == 0xbb && byte2 == 0xbf)
                    index = s.indexOf("<?xml");
                else if(byte0 == 0 && byte1 == 0 && byte2 == 0xfe && byte3 == 0xff || 
                        byte3 == 0 && byte2 == 0 && byte1 == 0xfe && byte0 == 0xff)
                    index = s.indexOf("<?xml");
                // Decoding turns a byte order mark into one leading character, so a declaration
                // right after the mark sits at index 1 and the substring drops that mark. A mark
                // that decodes to more than one character, or a charset that does not match it,
                // leaves the data treated as non-XML.
                isXml = index == 1;
                xml = isXml ? s.substring(1) : null;
            }
			if(isXml)
			{
				// XML replaces everything already in the buffer, while the non-XML path appends to
				// it.
				sb.setLength(0);
				sb.append(xml);
			}
			else 
			{
				sb.append("<pre>");
				sb.append(HTMLEscaper.escape(s));
				sb.append("</pre>");
			}
		}
		catch (Exception e)
		{
		    logger.log(Level.INFO, "CCSID = " + ccsid + " ccsidName = " + ccsidName);
			logger.log(Level.WARNING, e);
			Map charsets = Charset.availableCharsets();
			Iterator iter = charsets.keySet().iterator();
			while(iter.hasNext())
			    logger.log(Level.FINEST, "supported charset = " + iter.next());
            sb.append(formatHexBinaryHtml(bytes, false));
		}

		return isXml ? ".xml" : ".html";
	}

	
    public static int getCCSID(HttpServletRequest request, int ccsid, int chanId)
    {
    	if (ccsid == 0)
        {
    	    // check if we need to default to channel ccsid
    	    boolean useChan = PseudoStaticDataCache.getObject(request, 
    	        PseudoStaticDataCache.CCSID_ZERO_DEFAULT_CHAN) != null;
    	        
    	    if (useChan) 
    	    {
        	    DBView chanV = new DBView("SELECT CCSID FROM " + 
        	        SQLHelper.qualifyTableName(request, "CHANNEL") + 
                    " WHERE ID = " + chanId, request);
                
                try
                {
                    ResultSet rsChan = chanV.getResultSet();
                    if (rsChan.next())
                    {
                        ccsid = rsChan.getInt(1);
                    }   
                }
                catch (SQLException sqlE)
                {
                    DBView.LogSQLException(sqlE, request.getSession(), Level.WARNING);
                }
                finally
                {
                    chanV.close();
                }
            }
    	    // still zero (either database was empty or not using chan ccsid)
    	    // so see if we have a default ccsid
    	    if (ccsid == 0) 
    	    {
        	    Integer ccsid_integer = (Integer)
                    PseudoStaticDataCache.getObject(
                        request, PseudoStaticDataCache.CCSID_ZERO_DEFAULT_CCSID);
        	    ccsid = ccsid_integer == null ? 0 : ccsid_integer.intValue();
    	    }
    	}
    	
    	logger.log(Level.FINE, request, "CCSID = " + ccsid);
    	
    	return ccsid;
    }
    
        
    /**
     * Concatenates the period filter type and its start and end values, stored
     * as HttpSession attributes, into a single String of the form type/start/end.
     */
    public static String getFilterPeriodParams(HttpSession session, String namePrefix, String defaultType)
    {
        StringBuffer type = new StringBuffer();
        
        if(logger.isEnabled(Level.FINEST))
            logger.log(Level.FINEST, session, "getFilterPeriodParams() " + namePrefix);
        
        String sType = (String)session.getAttribute(namePrefix);
        if(sType == null || sType.length() == 0)
            sType = defaultType;

        // The result always has two slashes, so it splits into three fields. With type "R", no
        // start and end "E" it is "R//E".
        type.setLength(0);
        type.append(sType);
        type.append("/");
        
        String s = (String)session.getAttribute(namePrefix + "_START");
        if(s != null)
            type.append(s);
        type.append("/");

        s = (String)session.getAttribute(namePrefix + "_END");
        if(s != null)
            type.append(s);
        
        logger.log(Level.FINEST, session, "getFilterPeriodParams() " + type.toString());
        
        return type.toString();
    }

    
	/**
	 * Builds string of one or more Strings from a list of objects, 
	 * with or without quotes separated by de-limited by commas
	 */
    public static void listToStringBuffer(List l, StringBuffer sb, boolean quote)
    {
        Iterator iter = l.listIterator();
        // Separators go only between items, so an empty list appends nothing.
        boolean run = iter.hasNext();
        while (run)
        {
            if (quote)
                sb.append("'");
            sb.append(iter.next().toString());
            if (quote)
                sb.append("'");
            run = iter.hasNext();
            if (run)
            {
                sb.append(", ");
            }
        }
    }
    
    
    /**
     * Builds string of one or more Strings for one or more rows of output
     * from a sql which SELECTs a single col, with or without quotes separated by
     * de-limited by commas   Optionally trim each entry since it may be a char.
     */
    public static String getStringListFromSelect(String sql, int col, 
        HttpServletRequest request, boolean quote, boolean bTrim)
    {
        String retval = null;
        StringBuffer statuses = new StringBuffer();
        DBView view = new DBView(sql, request);
        try
        {
            ResultSet rs = view.getResultSet();
            resultSetColumnToStringBuffer (rs, col, statuses, quote, bTrim);
            retval = statuses.toString();
        }
        catch(java.sql.SQLException e)
        {
            DBView.LogSQLException(e, request.getSession(), Level.WARNING);
            // Returns null on an SQL error but "" when the query returns no rows.
            return retval;
        }
        finally
        {
            view.close();
        }
        return retval;
    }
    

    /**
     * Builds list of Integers for one or more rows of output
     * from a sql which SELECTs a single col.
     */
    public static List getIntegerArrayListFromSelect(String sql, int col, 
        HttpServletRequest request)
    {
        List retval = new ArrayList();
        DBView view = new DBView(sql, request);
        try
        {
            ResultSet rs = view.getResultSet();
            while (rs.next())
            {
                retval.add(new Integer(rs.getInt(col)));
            }
        }
        catch(java.sql.SQLException e)
        {
            DBView.LogSQLException(e, request.getSession(), Level.WARNING);
            // On an SQL error the rows read so far are returned, so the list may be partial. SQL
            // NULL values come back as 0 from getInt.
            return retval;
        }
        finally
        {
            view.close();
        }
        return retval;
    }
    

    /**
     * Append to a StringBuffer a comma separated String for one 'column'
     * from a multi-row ResultSet.  Append quotes and trim if required.
     */
    public static void resultSetColumnToStringBuffer(
        ResultSet rs, int col, StringBuffer sb, boolean quote, boolean bTrim)
        throws SQLException 
    {
        boolean run = rs.next();
        while (run)
        {
            if (quote)
                sb.append("'");
            if (bTrim)
            {
                // With bTrim set the column value must not be null. Without trimming a null value
                // is appended as the text "null". This advances and consumes the ResultSet.
                sb.append(rs.getString(col).trim());
            }
            else
            {
                sb.append(rs.getString(col));
            }
            if (quote)
                sb.append("'");
            run = rs.next();
            if (run)
            {
                sb.append(", ");
            }
        }
    }
    
    
    public static List getAppIDsForObjList(HttpServletRequest request, 
        String objIDs)
    {
        if (objIDs == null)
            return new ArrayList();
        StringBuffer ids = new StringBuffer();
        try
        {
            // An empty string splits into one empty entry, which fails to parse and yields an
            // empty list with no query. Each entry is re-emitted as a parsed long, so " 4,5 "
            // builds "4, 5".
            String[] parts = objIDs.split(",");
            for (int i = 0; i < parts.length; i++)
            {
                if (i > 0)
                    ids.append(", ");
                ids.append(Long.parseLong(parts[i].trim()));
            }
        }
        catch (NumberFormatException e)
        {
            logger.log(Level.WARNING, e);
            return new ArrayList();
        }
        return getIntegerArrayListFromSelect("SELECT DISTINCT APP_ID FROM " +
            SQLHelper.qualifyTableName(request, "OBJ_BASE") + " WHERE " + 
            "ID IN (" + ids.toString() + ")", 1, request);
    }


   /**
	* Initialise user preferences for global access to various usable objects.
	* 1 - Preferences - general user or system configuration data
	* 2 - getLocale   - returns a UI compatible Locale
	* 3 - Messages    - for servlet messages
	*/
	public static void initUserPreferences(HttpServletRequest request, String userName) throws Exception {
	    
		if(request.getSession().getAttribute("PREFERENCES") == null)
		{
			// init user preferences
			BusinessObject bo = new BusinessObject(request, "UI_USR_PREFS", "USER_NAME,TYPE,LABEL", userName+",GENERAL,PREFERENCES");

			String val = bo.getStringVal("VALUE");

			Properties prefs = new Properties();

			// The Properties object is stored before it is loaded, so a failed load leaves an
			// empty object in the session, and later calls will not try again. A null VALUE makes
			// the StringReader throw out of this method.
			request.getSession().setAttribute("PREFERENCES", prefs);

			StringReader is = new StringReader(val);

			prefs.load(is);
			// Initialise a Locale and retrieve UI Messages - this must be done after 
			// the user preferences are initialised as the preferences may contain a
			// language setting.
			request.getSession().removeAttribute("LOCALE");
			initLocale(request);
		}
	}

	/**
	 * Get the Locale object for the processing of this session.
	 * Get the string name of the locale from the user preferences 
	 * if one exists, else from the system user configurations.
	 * Default locale to ENGLISH if the preferences/config records 
	 * are not found.
	 */
	public static Locale initLocale(HttpServletRequest request) 
	{
		Locale locale = (Locale)request.getSession().getAttribute("LOCALE");

		if (locale == null) 
		{
	        Properties prefs = (Properties)request.getSession().getAttribute("PREFERENCES");
	        String lang = prefs == null ? null : prefs.getProperty("locale");
			// if null, get default from config.
			if (lang == null)  {
				EPPConfig eppConfig = (EPPConfig)PseudoStaticDataCache.getObject(request.getSession().getServletContext(), PseudoStaticDataCache.EPP_CONFIG); 
				if(eppConfig == null)
				{
					eppConfig = new EPPConfig(request.getSession().getServletContext());
				}
				lang = (String)eppConfig.getObject("lang");
				if(lang != null)
				{
					// Only the first of a comma-separated list is used, so "fr,en" gives "fr".
					String[] langs = lang.split(",");
					if(langs.length > 1)
					    lang = langs[0];
				}
			}
			// If no language found yet, use Locale.ENGLISH as last resort.
			locale = (lang == null) ? Locale.ENGLISH : new Locale(lang);
			// now switch to the Locale for this session.
			Messages msgs = Messages.getMessages(locale);
			
			// MESSAGES and LOCALE are set together, so the messages always match the session
			// locale.
			request.getSession().setAttribute("MESSAGES", msgs);
			request.getSession().setAttribute("LOCALE", locale);
		}
		
		return locale;
	}

	/** 
	 * Get a user preference value if one exists, else a System default.
	 * Typically used to get a UI value.
	 */
	public static String getEPPUserConfigValue(HttpServletRequest request, String propertyName)
	{
		return getEPPUserConfigValue(request.getSession(), propertyName);
	}
	
	public static String getEPPUserConfigValue(HttpSession session, String propertyName)
	{
		Properties prefs = (Properties)session.getAttribute("PREFERENCES");
		String val = null;
		// get the current user preference, if there is one.
		if(prefs != null) {
			val = prefs.getProperty(propertyName);
			logger.log(Level.FINE, session, "getEPPUserConfigValue user - " + propertyName + "=" + val);
		}
		// if there is no user preference try and get the default.
		if(val == null)
		{
		    val = getEPPConfigValue(session.getServletContext(), propertyName);
			logger.log(Level.FINE, session, "getEPPUserConfigValue system - " + propertyName + "=" + val);
		}
		return val;
	}
	
	public static String getEPPConfigValue(ServletContext svltCtx, String propertyName)
	{
		EPPConfig eppConfig = (EPPConfig)PseudoStaticDataCache.getObject(svltCtx, PseudoStaticDataCache.EPP_CONFIG); 
		// The config is built once per servlet context and cached for later calls.
		if(eppConfig == null)
		{
			eppConfig = new EPPConfig(svltCtx);
			PseudoStaticDataCache.putObject(svltCtx, PseudoStaticDataCache.EPP_CONFIG, eppConfig);
		}
		return (String)eppConfig.getObject(propertyName);
	}
	
	/**
	 * This method checks that the strDate argument contains a valid
	 * date string which conforms to year-month-day format.
	 */
	public static boolean IsValidDate(String strDate)
	{
		boolean ret=true;
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		df.setLenient(false);    // months and days out of range are rejected
		try
		{
			// A month or day written with one digit is rejected by the length check alone.
			if (strDate.length()!=10) 
				// wrong length
				ret=false;
			else
			{
				ParsePosition p = new ParsePosition(0);
				df.parse(strDate, p);
	
				if (p.getErrorIndex()!=-1 || p.getIndex()!=10)
					ret=false;
			}
		}
		catch (Exception e)
		{
			ret=false;
		}

		return ret;
	}

	// Will return 1 if it is mandatory else 0
	public static String getDateMandatoryOpt(HttpServletRequest request, String startEndDate)
	{
		String result = "0";
		String search_opt = Utilities.getEPPUserConfigValue(request, "search_between_opt");
		// A missing option means only the start date is mandatory. Any value other than "1", "2"
		// or "3", or an unknown startEndDate, gives "0".
		if (search_opt == null) search_opt = START_DATE_MANDATORY;
		
		if (STARTDATE.equals(startEndDate))
		{
			if (search_opt.equals(START_DATE_MANDATORY) || search_opt.equals(BOTH_DATES_MANDATORY))
				result = "1";
		}
		else if (ENDDATE.equals(startEndDate))
		{
			if (search_opt.equals(END_DATE_MANDATORY) || search_opt.equals(BOTH_DATES_MANDATORY))
				result = "1";
		}
		return result;
	}
	
	/**
	 * For a URL entered as either a relative or absolute URL, add a 'build=BUILD_ID
	 * parameter so changes to JS and CSS files can be marked, and a new copy will
	 * be fetched rather than an older cached copy.
	 * 
	 * @param url
	 */
	public static String versionStaticURL(HttpServletRequest request, String url) 
	{
		Messages msgs = (Messages)request.getSession().getAttribute("MESSAGES");
		return versionStaticURL(msgs, url);
	}
	
	/** 
	 * For a URL entered as either a relative or absolute URL, add a 'build=BUILD_ID parameter
	 * so changes to JS and CSS files can be marked, and a new copy will be fetched rather than
	 * an older cached copy.
	 * 
	 * @param msgs
	 * @param url
	 */
	public static String versionStaticURL(Messages msgs, String url)
	{
		return url + "?build=" + msgs.getString("FTM.Build.Id");
	}
	
	/**
	 * Get the JSON menu object from the session and return as a string or null if not found.
	 */
	public static String getMenuJSON(HttpServletRequest request) {
		HttpSession session = request.getSession();
		return (String)session.getAttribute("MENU_JSON");
	}
	
	
	/**
	 * Return a piece of javascript to call update content with no dialog
	 */
	public static String javascriptLink(String link) 
	{
		return "updateContentOnly('link')".replaceFirst("link", Matcher.quoteReplacement(link));
	}
	
	/**
	 * Return a bit of javascript to call a modal dialog for a details page
	 */
	public static String javascriptDetailsLink(String link) 
	{
		String title = "";
		int i = link.indexOf("?title=");
		if (i < 0)
			i = link.indexOf("&title=");
		// Requires i > 0, so a link that starts with "?title=" gets an empty title. The 7 is the
		// length of "?title=" and of "&title=".
		if (i > 0) {
			int endPos = link.indexOf("&", i+1);
			if (endPos > i)
				title = link.substring(i+7,endPos);
			else
				title = link.substring(i+7);			
		}
		// The link is substituted before the title, so a title containing "link" is never taken
		// for the placeholder. The 'title' placeholder comes before the link, so the second
		// replaceFirst always hits it. For "page?title=Abc&x=1" the title is "Abc".
		return "generalDialog('title', 'link')".replaceFirst("link", Matcher.quoteReplacement(link)).replaceFirst("title", Matcher.quoteReplacement(title));
	}
	
	/**
	 * Builds the URL of the current request with all its parameters appended,
	 * skipping those whose value is 'origin', and stores it (from '/process' on,
	 * if present) in the request attribute 'origin'.
	 */
	public static void preProcessRequestParams(HttpServletRequest request)
	{
		// Only the first value of a parameter that has several values is appended.
		StringBuffer url = request.getRequestURL();
		
		Enumeration paramsEnum = request.getParameterNames();

		int i = 0;
		while(paramsEnum.hasMoreElements())
		{
			String paramName = (String)paramsEnum.nextElement();
			String s = request.getParameter(paramName);

			if (logger.isEnabled(Level.FINEST))
			{
				logger.log(Level.FINEST, request, paramName + " [" + s + "]");
			}
			
			// skip parameters whose value is 'origin'
			if ("origin".equals(s))
				continue;
			
			// first param gets a questionmark for the parm list added to the url
			url.append(i == 0 ? "?" : "&");
			url.append(paramName);
			url.append("=");
			url.append((s == null ? "" : URLEncoder.encode(s, StandardCharsets.UTF_8)));
			i++;
		}
		
		
		// keep only the part of the url from '/process' on, if present
		int idx = url.indexOf("/process");
		String s = url.toString();
		if (idx >= 0)
			s = url.substring(idx);
		
		request.setAttribute("origin", s);
		
		if (logger.isEnabled(Level.FINEST))
		{
			logger.log(Level.FINEST, request, url.toString());
		}
	}

	/**
	 * Sample col_cfg record from UI_USR_PREFS :

	 OWNED_ACCT_cfg:ACCT_NAME[false],ACCT_DESC[false],OU_NAME[false],CFLG,CTS,LMOD,RMOD,
	 MBR_LST/ACCT_NAME_cfg:STATUS[false],START_DATE[false],RES_BY[false],RESULT[false],CFLG,CTS,LMOD,RMOD,
	 
	 The map constructed from this property holds the true/false flag per column;
	 columns without a flag map to false. Returns null if there is no such property.
	 */
	public static Map getCfg(HttpServletRequest request, String key)
	{
		Map colCfgMap = null;
		key = key + "_cfg";
		String col_cfg = getEPPUserConfigValue(request, key);
		if (null != col_cfg)
		{
			colCfgMap = new HashMap();
		}
		else
			return null;
		
		String[] colCfgArray = col_cfg.split(",");
		
		for(int i = 0; i < colCfgArray.length; i++)
		{
			// split on left or right square bracket char
			String[] sArray = colCfgArray[i].split("[\\[\\]]");
			// Entries without a bracketed flag, such as "CFLG", map to false, and so does any flag
			// other than "true". For "A[true],B[false],C" the map is A=true, B=false, C=false. A
			// repeated column keeps its last flag.
			Boolean bDisplay = sArray.length == 1 ? Boolean.FALSE : Boolean.valueOf(sArray[1]);
		    colCfgMap.put(sArray[0].trim(), bDisplay);
		}
		return colCfgMap;
	}
	
	
	public static String getHiddenList(HttpServletRequest request, String key)
	{
		Map colCfgMap = Utilities.getCfg(request, key);
		StringBuffer hidden = new StringBuffer();
		
		if (null != colCfgMap)
		{
			// now build hidden list, of columns which shouldn't be shown
			Iterator iter = colCfgMap.keySet().iterator();
			while (iter.hasNext())
			{
				String name = iter.next().toString();
				Boolean bDisp = (Boolean)colCfgMap.get(name);
				// Comparing by reference works because getCfg only stores the Boolean.TRUE or
				// Boolean.FALSE constants. The column order follows HashMap iteration, which is
				// unspecified.
				if (Boolean.FALSE == bDisp)
				{
					hidden.append(name);
					hidden.append(',');
				}
			}
			if (hidden.length() > 0)
			{
				// remove trailing comma
				hidden.setLength(hidden.length() - 1);			
			}
		}
		return hidden.toString();
	}
    
    public static ConfigObject newConfigObject(HttpServletRequest request, String sTableName)
    {
        String id = "";
        ConfigObject co = null;
        
        try
        {
            HttpSession session = request.getSession();
            
            String sAppVerID = request.getParameter("appverid");
            Integer appVerID = (Integer)session.getAttribute("AppVerIDEdit");
            
            // Precedence is the one-shot AppVerIDEdit session value, then the "appverid"
            // parameter, then APP_CURRENT_VERSION_ID. A non-numeric parameter throws, is logged,
            // and the method returns null.
            appVerID = appVerID == null ? sAppVerID != null ? 
            	new Integer(Integer.parseInt(sAppVerID)) : 
                (Integer)session.getAttribute("APP_CURRENT_VERSION_ID") : appVerID;
            
            if(appVerID == null)
                co = new ConfigObject(request, sTableName);
            else
            {           
                // The id has the form "<new id>,<app version id>".
                id = DBView.newStaticDataID(session, SQLHelper.qualifyTableName(session, sTableName), appVerID) + "," + appVerID;
                co = new ConfigObject(request, sTableName, id);

                // remove AppVerIDEdit from session obj since it should only be used once
                session.removeAttribute("AppVerIDEdit");
            }
        }
        catch(Exception ex)
        {
            logger.log(Level.WARNING, ex);
        }           
        
        return co;
    }

    /**
     * Prints the column names compared against the '?' parameters of a sample statement.
     */
	public static void main(String[] args)
	{
		String sql = "select O.ID, O.UID, O.CID, O.SUBTYPE, T.TXN_TYPE from EPP.OBJ_BASE O, EPP.TRANSACTION_BASE T WHERE O.ID = T.OBJ_ID and O.GHF LIKE ? /**/ and O.SUBTYPE>=? AND T.XYZ = ? AND T.FGD IN ('','')";
		
		if(sql.indexOf('?') >= 0)
		{
			// Each segment before a '?' ends with an operator. The code strips it and takes the
			// last word as the column, so "and O.SUBTYPE>=" gives "O_SUBTYPE". The segment after
			// the last '?' is skipped.
			String[] sParams = sql.split("\\?");
			String columnName = "";
			for(int i = 0; i < sParams.length - 1; i++)
			{
	
				String text = sParams[i].trim();
				System.out.println("[" + text + "]");
				int opLen = 1;
				// The length 5 covers the space before LIKE. Any text that ends in no known
				// operator loses its last character.
				if(text.toLowerCase().endsWith(" like"))
				{
					opLen = 5;
				}
				else if(text.endsWith(">="))
				{
					opLen = 2;
				}
				else if(text.endsWith("<="))
				{
					opLen = 2;
				}
				else if(text.endsWith(">"))
				{
					opLen = 1;
				}
				else if(text.endsWith("<"))
				{
					opLen = 1;
				}
				else if(text.endsWith("="))
				{
					opLen = 1;
				}
				
				text = text.substring(0, text.length() - opLen).trim();
				
				int idx = text.lastIndexOf(' ');
				if(idx >= 0)
					columnName = text.substring(idx).trim();
				columnName = columnName.replace('.', '_');
				
				System.out.println("columnName = [" + columnName + "]");
			}
		}
	}
}
