/*
 * Front controller for a web GUI. doGet handles every GET and POST: it fixes the request encoding,
 * reads the from, to and task parameters, routes a session without USER_NAME to a no-session page,
 * applies any requested locale, then runs the IAction that IAction.getAction picks, or forwards to
 * an error page. Before any request, init loads the shared configuration and publishes several
 * flags into PseudoStaticDataCache, and the security manager is later built from that
 * configuration. The nested Logon action fills the session at sign-in with the user name, schemas,
 * preferences, cached status lists, application count and a menu assembled from a bundled file,
 * favourites and report queries. Each request ends with an attempted audit row recording timing
 * and an error code, after which stored exceptions leave the session unless exception viewing is
 * enabled.
 */
package com.ibm.epp.frame;

import com.ibm.epp.actions.ActionHelper;
import com.ibm.epp.actions.IAction;
import com.ibm.epp.data.BusinessObject;
import com.ibm.epp.data.EPP_ID;
import com.ibm.epp.security.PMPInitializedListener;
import com.ibm.epp.security.PMPSecurityManager;
import com.ibm.ima.security.IMASecurityManager;
import com.ibm.ima.security.authorization.IMAUser;
import com.ibm.ima.security.servlet.IMAControllerServlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Level;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Controller servlet for the payment manager GUI.
 * 
 */
public class ControllerServlet extends IMAControllerServlet
{
  private final static String copyright = "Licensed materials - Property of Example Corp. (C) Copyright Example Corp. All Rights Reserved.";

  /**
   * Created when the class loads, so the sign-in action is constructed before the first request
   * arrives.
   */
  private static IAction actionLogon = new Logon();

  /**
   * Built once in initialiseSecurityManager and returned by both security-manager getters; it
   * stays null until that initialisation has run.
   */
  private PMPSecurityManager securityManager = null;

  /**
   * Loaded by init through initJndiConfig; the security manager, the breadcrumb helpers and the
   * Logon action read table, view and procedure schema names from it.
   */
  private EPPConfig config;

  private String guiConfig;

  private static final Logger logger = Logger.getLogger(ControllerServlet.class.getName());

  /**
   * Defaults to true and stays true unless the configuration sets countAllAlerts to "false"; init
   * publishes it to the data cache.
   */
  private boolean countAllAlerts = true;

  private boolean enableTxnAltId = false;

  /**
   * Only the value "true", in any case, turns this on; when it is off, doGet removes stored
   * exceptions from the session after each request.
   */
  private boolean enableExceptionView = false;

  private String ccsidZeroDefault = null;
  
  /**
   * Overwritten by every doGet with the raw locale parameter, so it holds whatever the most recent
   * request on this instance sent, null included.
   */
  private String language_sel;

  /**
   * Loads the EPP configuration from the static data cache, creating it when absent.
   */
  private void initJndiConfig()
  {
    // Reuses a configuration already cached in the servlet context and builds a new EPPConfig from
    // the context only when none is found.
    config = (EPPConfig) PseudoStaticDataCache.getObject(getServletContext(), PseudoStaticDataCache.EPP_CONFIG);
    if (config == null)
    {
      config = new EPPConfig(getServletContext());
    }
    guiConfig = config.getXmlConfig();
  }

  /**
   * Creates an instance of each class in the actions package, then loads the configuration.
   */
  public void init()
  {
    logger.log(Level.FINE, "(ControllerServlet.init)");

    ClassLoader loader = getClass().getClassLoader();
    try
    {
      // Resources are looked up by path, so the package name uses slashes here and is turned into
      // dots when class names are built.
      String actionsPkg = "com/ibm/epp/actions";
      Enumeration enumer = loader.getResources(actionsPkg);
      while (enumer.hasMoreElements())
      {
        URL resource = (URL) enumer.nextElement();
        System.out.println("resource = " + resource.toString());
        // Only a resource that resolves to a directory on the file system is scanned; any other
        // URL is passed over.
        File dir = new File(resource.getFile());
        if (dir.isDirectory())
        {
          File[] files = dir.listFiles();
          for (int i = 0; i < files.length; i++)
          {
            File file = files[i];
            if (file.isFile() && file.getName().endsWith(".class"))
            {
              String className = file.getName();
              // Example: Foo.class loses its six-character suffix to give Foo, which then gets the
              // dotted package name as a prefix.
              className = className.substring(0, className.length() - ".class".length());
              className = actionsPkg.replaceAll("/", ".") + "." + className;
              System.out.println("className = " + className);
              // The IAction base class itself is skipped; every other class file in the directory
              // is loaded and instantiated, including files whose names contain $.
              if (!className.equals(IAction.class.getName()))
              {
                Class classObj = Class.forName(className);
                IAction.class.isAssignableFrom(classObj);
                try
                {
                  // The instances are not kept. A class that is abstract or has no accessible
                  // no-argument constructor fails here and is only logged, so the scan goes on to
                  // the next file.
                  classObj.newInstance();
                }
                catch (Throwable t)
                {
                  logger.log(Level.WARNING, t);
                }
              }
            }
          }
        }
      }
    }
    catch (Exception e)
    {
      // A failure in the scan itself, such as a class that cannot be loaded, ends the scan but not
      // init; the configuration below still loads.
      logger.log(Level.SEVERE, e);
    }

    // No session here, so just load static things that can be loaded
    // early.
    initJndiConfig();
    String param;

    param = (String) config.getObject("enablePerUserDebug");
    Logger.setEnablePerUserDebug("true".equalsIgnoreCase(param));

    param = (String) config.getObject("countAllAlerts");
    // The test is inverted here: a missing value leaves countAllAlerts true, while the next two
    // flags stay false unless set to "true".
    countAllAlerts = !"false".equalsIgnoreCase(param);

    param = (String) config.getObject("enableTxnAltId");
    enableTxnAltId = "true".equalsIgnoreCase(param);

    param = (String) config.getObject("enableExceptionView");
    enableExceptionView = "true".equalsIgnoreCase(param);
    
    ccsidZeroDefault = (String) config.getObject("ccsidZeroDefault");
    
    PseudoStaticDataCache.putObject(getServletContext(), PseudoStaticDataCache.COUNT_ALL_ALERTS,
        Boolean.valueOf(countAllAlerts));

    PseudoStaticDataCache.putObject(getServletContext(), PseudoStaticDataCache.TXN_ALT_ID_DISPLAY,
        Boolean.valueOf(enableTxnAltId));

    // Accepted forms: a plain number such as "500" gives ccsid 500 and no channel flag; "chan"
    // alone sets the channel flag with ccsid 0; "chan,37" sets the flag with ccsid 37. A value
    // Integer.valueOf cannot parse makes it throw out of init.
    if (ccsidZeroDefault != null && ccsidZeroDefault.length()>0)
    {
    	String ccsid=ccsidZeroDefault.startsWith("chan") ? "0" : ccsidZeroDefault;
    	if (ccsidZeroDefault.startsWith("chan"))
    	{
            PseudoStaticDataCache.putObject(getServletContext(), PseudoStaticDataCache.CCSID_ZERO_DEFAULT_CHAN,
                            Boolean.TRUE);
            int commaIndex = ccsidZeroDefault.indexOf(',');
            if (commaIndex != -1)
            {
            	ccsid = ccsidZeroDefault.substring(commaIndex+1);
            }
    	}
        PseudoStaticDataCache.putObject(getServletContext(), PseudoStaticDataCache.CCSID_ZERO_DEFAULT_CCSID,
                Integer.valueOf(ccsid));

    }
  }

  /**
   * Initializes and saves the security manager instance for later use as needed.
   * 
   * @see com.ibm.ima.security.servlet.IMAControllerServlet#initialiseSecurityManager(javax.servlet.ServletConfig)
   */
  @Override
  protected void initialiseSecurityManager(ServletConfig conf)
  {
    logger.log(Level.FINE, "(ControllerServlet.initialiseSecurityManager)");

    // The manager is built once per servlet instance from config, so init must have loaded config
    // before this runs; PMPInitializedListener receives that same instance before the superclass
    // initialisation is called.
    if (securityManager == null)
    {
      securityManager = new PMPSecurityManager(config);
      PMPInitializedListener.init(conf.getServletContext(), securityManager);
    }
    super.initialiseSecurityManager(conf);
  }

  /**
   * Returns the IMA security manager instance associated with this IMA PMP GUI deployment.
   * 
   * @return Returns the security manager.
   */
  public IMASecurityManager getPMPSecurityManager()
  {
    return securityManager;
  }

  /**
   * Returns the same manager as getPMPSecurityManager; doGet and the report menu reach the manager
   * through these getters.
   */
  public IMASecurityManager getSecurityManager()
  {
    return getPMPSecurityManager();
  }

  /**
   * Controller method for the GUI. Dispatches each request to the action selected by its
   * from, to and task parameters.
   * @param request
   * @param response
   * @throws IOException
   * @throws ServletException
   */
  public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
  {
    // Taken before any work so that the audit entry written in finally covers the whole handling
    // time, failed requests included.
    Timestamp tsStartTime = new Timestamp(new java.util.Date().getTime());

    try
    {
      logger.log(Level.FINE, request, "ControllerServlet.doGet");
      logger.log(Level.FINEST, request, "User-Agent = " + request.getHeader("User-Agent"));

      String reqEnc = request.getCharacterEncoding();
      // The encoding has to be set before the first parameter is read, or the container may
      // already have decoded the parameters with another charset.
      if (reqEnc == null)
      {
        request.setCharacterEncoding("UTF-8");
      }

      Utilities.preProcessRequestParams(request);

      String from = request.getParameter("from");
      from = (from == null) ? "" : from;
      String to = request.getParameter("to");
      // A missing to parameter falls back to welcome.jsp and a missing from becomes the empty
      // string, while task may stay null.
      to = (to == null) ? "welcome.jsp" : to;
      String task = request.getParameter("task");
      String strAppID = null;

      // TO_PAGE starts as the requested page and is overwritten below when the user is not signed
      // in.
      request.setAttribute("TO_PAGE", to);

      // Application ID in session
      if (task != null && task.equals("changeApp"))
      {
        // get the application ID from the request parameters
        strAppID = request.getParameter("appID");

        // store it in the session, or clear it when absent
        if (strAppID != null && !strAppID.equals(""))
        {
          // A non-numeric appID makes parseInt throw, which the outer catch turns into a redirect
          // to error.jsp.
          request.getSession().setAttribute("GLOBAL_APP_ID", new Integer(Integer.parseInt(strAppID)));
        }
        else
        {
          request.getSession().removeAttribute("GLOBAL_APP_ID");
        }
      }
      else if (task != null && task.equals("signin"))
      {
        // clear old value for GLOBAL_APP_ID
        request.getSession().removeAttribute("GLOBAL_APP_ID");
      }

      // routing request under unauthenticated user
      String userName = (String) request.getSession().getAttribute("USER_NAME");
      // Only the signin task may run without USER_NAME in the session; any other request becomes a
      // goto to the no-session page, whose name depends on whether security is enabled.
      if (userName == null && !"signin".equals(task))
      {
        logger.log(Level.FINEST, request, "User not logged in.  Routed to signin.");

        to = getPMPSecurityManager().isSecurityEnabled() ? "epp_security_nosession.jsp" : "nosession.jsp";
        request.setAttribute("TO_PAGE", to);
        task = "goto";
      }
      
      
      // A new locale is applied only when the locale parameter is present and differs from the
      // session's current locale, so repeating the same value does no work.
      Locale currentLocale = (Locale)request.getSession().getAttribute("LOCALE");
      language_sel = request.getParameter("locale");
      
      if (language_sel != null && 
          (currentLocale == null || !currentLocale.toString().equals(language_sel))) 
      {
        logger.log(Level.FINEST, request, "re-setting locale");
        
        // The parameter is split on underscores: "fr" gives a language only, "en_US" adds a
        // country, and a third part becomes the variant.
        String[] localeData = language_sel.split("_");
        
        Locale locale = null;
        if(localeData.length == 1)
        {
          locale = new Locale(localeData[0]);
        }
        else if(localeData.length == 2)
        {
          locale = new Locale(localeData[0],localeData[1]);
        }
        else if(localeData.length == 3)
        {
          locale = new Locale(localeData[0],localeData[1],localeData[2]);
        }
        
        // MESSAGES and LOCALE are replaced in the session together; Logon later reads MESSAGES
        // from the session.
        Messages msgs = Messages.getMessages(locale);
        request.getSession().setAttribute("MESSAGES", msgs);
        request.getSession().setAttribute("LOCALE", locale);
        
        // When the message bundle comes back in another locale, an error list is built naming the
        // unsupported value, in that locale and also in English when that locale is not English.
        if (!locale.equals(msgs.getLocale()))
        {
          // the requested locale is echoed into HTML, so escape it first
          String safeLang = language_sel.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
          // Ampersands were replaced first in safeLang, so the entities added by the later
          // replacements are not escaped a second time.
          StringBuffer err = new StringBuffer("<ul><li>");
          err.append(msgs.getString("ControllerServlet.LanguageError", safeLang));
          err.append("</li>");
          if (!Locale.ENGLISH.equals(msgs.getLocale()))
          {
            err.append("<li>");
            err.append(Messages.getMessages(Locale.ENGLISH).getString("ControllerServlet.LanguageError", safeLang));
            err.append("</li>");
          }
          err.append("</ul>");
          
          request.setAttribute("errmsg", err);
        }
        
        currentLocale = locale;
        
        // clear cached object that store language specific data
        Menu menu = (Menu) request.getSession().getAttribute("PMPMENU");
        // The session's cached menu and the DBView cache hold text in the old language, so the
        // menu is marked dirty and the cache is cleared.
        if (menu != null)
        {
            menu.setDirty();
        }
        
        DBView.clearCache(request.getSession());
      }
      
      // The response locale and the UTF-8 content type are set only once a locale is known,
      // whether from this request or an earlier one.
      if (currentLocale != null)
      {
        response.setLocale(currentLocale);
        response.setContentType("text/html; charset=UTF-8");
      }
      
      // strip out crumbs
      if (task != null)
      {
        // A task may carry breadcrumb data after semicolons, as in "goto;3"; only "goto" takes
        // part in choosing the action.
        String[] tasks = task.split(";");
        task = tasks[0];
      }

      // assume all other requests are actions
      IAction action = IAction.getAction(from, to, task);

      // When no action matches the from, to and task triple, the request is forwarded to the error
      // JSP instead.
      if (action != null)
      {
        action.run(this, request, response, from, to, task);
      }
      else
      {
        request.setAttribute("TO_PAGE", "/jsp/error.jsp");
        RequestDispatcher rd = request.getRequestDispatcher("/jsp/error.jsp");
        rd.forward(request, response);
      }

    }
    catch (Throwable t)
    {
      // Any Throwable, including errors raised by the action, is logged and stored under EXCEPTION
      // in both the session and the request before a redirect to error.jsp, relative to the
      // current URL.
      logger.log(Level.SEVERE, request, t);

      (request.getSession()).setAttribute("EXCEPTION", t);
      request.setAttribute("EXCEPTION", t);
      
      response.sendRedirect("error.jsp");
    }
    finally
    {
      // Runs on success and on failure alike. The audit entry reads EXCEPTION and SQLEXCEPTION
      // from the session, so the removal below must stay after this call or the entry would miss
      // the error.
      writeUILogEntry(request, tsStartTime);
    }

    // Default to not displaying stack traces. Stack traces can be
    // enabled by setting enableExceptionView to "true" in the
    // configuration.
    if (!enableExceptionView)
    {
      request.getSession().removeAttribute("EXCEPTION");
      request.getSession().removeAttribute("SQLEXCEPTION");
    }
  }

  /**
   * As per <code>doGet</code>.
   * 
   * @see #doGet
   */
  public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
  {
    logger.log(Level.FINE, request, "(ControllerServlet.doPost)");

    doGet(request, response);
  }

  private void writeUILogEntry(HttpServletRequest request, Timestamp tsStartTime)
  {
    // getRemoteUser returns the container-authenticated name and may be null, which is stored as
    // an empty string.
    String sUser = request.getRemoteUser();
    String sIPAddress = request.getRemoteAddr();
    Object objOrigin = request.getAttribute("origin");
    String sTask = request.getParameter("task");
    // An origin request attribute, when set, replaces the request URI as the logged request.
    String reqUrl = (objOrigin == null) ? request.getRequestURI() : (String) objOrigin;

    Throwable t = (Throwable) request.getSession().getAttribute("EXCEPTION");
    SQLException sqlEx = (SQLException) request.getSession().getAttribute("SQLEXCEPTION");

    try
    {
      BusinessObject bo = new BusinessObject(request, "UI_AUDIT_LOG", "");
      bo.setVal("USER_NAME", (sUser == null) ? "" : sUser);
      bo.setVal("IP_ADDRESS", sIPAddress);
      bo.setVal("START_TIME", tsStartTime);
      bo.setVal("END_TIME", new Timestamp(new java.util.Date().getTime()));
      bo.setVal("REQUEST", reqUrl);
      bo.setVal("SESSION_ID", request.getSession().getId());
      bo.setVal("ACTION", (sTask == null) ? "" : sTask);
      // Error codes are -2 when a SQLException is stored in the session, -1 for any other stored
      // Throwable and 0 when there is neither; the SQL error wins when both are present.
      if (sqlEx != null)
      {
        bo.setVal("ERROR_CODE", new Integer(-2));
        bo.setVal("ERROR_MSG", sqlEx.getMessage());
      }
      else
      {
        if (t != null)
        {
          bo.setVal("ERROR_CODE", new Integer(-1));
          bo.setVal("ERROR_MSG", t.getMessage());
        }
        else
        {
          bo.setVal("ERROR_CODE", new Integer(0));
        }
      }
      bo.save();
    }
    catch (DBView.NoDBConnection e)
    {
      // NoDBConnection is rethrown after logging, so it leaves doGet from its finally block; since
      // this method declares no exceptions, that type must be unchecked. Every other failure is
      // only logged.
      logger.log(Level.SEVERE, e);
      throw e;
    }
    catch (Exception e)
    {
      // we don't want to throw any exceptions from here
      logger.log(Level.SEVERE, e);
    }
  }

  /**
   * Parses the passed date time string to check if it is a valid date time stamp.
   * @param strTS date time string
   * @return boolean value of whether the date time string is indeed a valid date time stamp or not
   * @see java.text.DateFormat to find out about various ways to call <code>parse()</code> for a <code>SimpleDateFormat</code>.
   */
  public static boolean IsValidTimestamp(String strTS)
  {
    // Returns true only for exactly 14 characters that parse completely as yyyyMMddHHmmss.
    boolean ret = true;
    SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
    // Non-lenient parsing rejects out-of-range fields such as month 13 or hour 25 instead of
    // rolling them over into the next unit.
    df.setLenient(false);
    try
    {
      if (strTS.length() != 14)
      {
        ret = false;
      }
      else
      {
        ParsePosition p = new ParsePosition(0);
        df.parse(strTS, p);
        // The parse must consume all 14 characters and record no error index. A null input throws
        // on length() and is caught as false.
        if ((p.getErrorIndex() != -1) || (p.getIndex() != 14))
        {
          ret = false;
        }
      }
    }
    catch (Exception e)
    {
      ret = false;
    }
    return ret;
  }

  /**
   * Method to check that <code>startDate</code> lies after <code>endDate</code> checked by
   * carrying out a string comparison. It is important to note that if either of the date-time
   * strings are invalid, this function will return false, irrespective of what the content of the
   * strings may be.
   * @param startDate first date-time string
   * @param endDate second date-time string
   * @return boolean indicating whether or not the first string starts after second
   * @see #IsValidTimestamp
   */
  public static boolean IsStartDateAfterEndDate(String startDate, String endDate)
  {
    boolean ret = false;
    if (IsValidTimestamp(startDate) && IsValidTimestamp(endDate))
    {
      // Both strings are fixed-width with the most significant field first, so string order
      // matches time order; a later year compares greater whatever the remaining digits are.
      ret = startDate.compareTo(endDate) > 0;
    }
    return ret;
  }

  /**
   * Method to check if a string really contains a number or not.
   * @param strFloat string
   * @return boolean value of whether or not the string parses as a float.
   */
  public boolean IsNumber(String strFloat)
  {
    boolean ret = true;
    try
    {
      // Float.parseFloat trims surrounding whitespace and accepts forms such as "1e3", "NaN" and a
      // trailing f or d, so these count as numbers. A null argument throws NullPointerException,
      // which is not caught here.
      Float.parseFloat(strFloat);
    }
    catch (NumberFormatException e)
    {
      ret = false;
    }
    return ret;
  }

  public void trackBreadcrumbs(HttpServletRequest request, String from, String to, String task, String id)
  {
    // A DBManager is created lazily for each session; the three schema names are stored in the
    // session before the manager is built from the same request.
    HttpSession session = request.getSession();
    DBManager mgr = (DBManager) session.getAttribute("DB_MANAGER");
    if (mgr == null)
    {
      session.setAttribute("DB_SCHEMA_T", config.getTableSchema());
      session.setAttribute("DB_SCHEMA_V", config.getViewSchema());
      session.setAttribute("DB_SCHEMA_SP", config.getProcSchema());
      mgr = new DBManager(request);
      session.setAttribute("DB_MANAGER", mgr);
    }
    // When tasks[1] is a valid numeric id, it is the index of the breadcrumb being left: "goto;4"
    // gives 4, while "goto" or "goto;x" leaves -1.
    String[] tasks = task.split(";");
    int nFromBreadcrumbIndex = -1;
    if (tasks.length > 1 && EPP_ID.isValidNumericId(tasks[1]))
    {
      nFromBreadcrumbIndex = Integer.parseInt(tasks[1]);
    }
    // Sign-in is recorded as a goto from menu.jsp to welcome.jsp with no id.
    if ("signin".equals(task))
    {
      from = "menu.jsp";
      to = "welcome.jsp";
      task = "goto";
      id = null;
    }
    Breadcrumb crumb = new Breadcrumb(from, to, task, id);
    // If lastgoback equals the JavaScript of the last breadcrumb, that crumb is modified in place
    // instead of a new crumb being added.
    String goback = request.getParameter("lastgoback");
    if (goback != null && goback.equals(mgr.getLastBreadcrumbJavaScript()))
    {
      mgr.modifyLastBreadcrumb(crumb, request);
    }
    else
    {
      mgr.addCrumb(crumb, nFromBreadcrumbIndex, request);
    }
  }

  public Breadcrumb getLastBreadcrumb(HttpServletRequest request)
  {
    // Uses the same lazy DBManager setup as trackBreadcrumbs, so it works before any breadcrumb
    // has been tracked; it returns the manager's last breadcrumb, with n = 1.
    HttpSession session = request.getSession();
    DBManager mgr = (DBManager) session.getAttribute("DB_MANAGER");
    if (mgr == null)
    {
      session.setAttribute("DB_SCHEMA_T", config.getTableSchema());
      session.setAttribute("DB_SCHEMA_V", config.getViewSchema());
      session.setAttribute("DB_SCHEMA_SP", config.getProcSchema());
      mgr = new DBManager(request);
      session.setAttribute("DB_MANAGER", mgr);
    }
    return mgr.getLastNthBreadcrumb(1);
  }

  /**
   * Logon request action class.
   * 
   */
  private final static class Logon extends IAction
  {
    // --- begin implementation IAction ---

    private static String[] triggers;

    public String[] getTriggers()
    {
      return triggers;
    }

    /**
     * The single permission entry names the signin task, with "*" in the other two fields.
     */
    private static ResourcePermission[] resperms = new ResourcePermission[]
    { new ResourcePermission("signin", "*", "*") };

    protected ResourcePermission[] getResPerms()
    {
      return resperms;
    }

    public void run(ControllerServlet svlt, HttpServletRequest request, HttpServletResponse response) throws Exception
    {
      logger.log(Level.FINE, request, "(ControllerServlet.logon)");

      // The user name comes from the container's authenticated user first, then from the username
      // form parameter, then from the localized SecurityOff message.
      String userName = request.getRemoteUser();
      userName = (userName != null) ? userName : request.getParameter("username");

      if (userName == null)
      {
        // MESSAGES must already be in the session here; doGet stores it when it applies a locale
        // parameter.
        Messages msgs = (Messages) request.getSession().getAttribute("MESSAGES");
        userName = msgs.getString("ControllerServlet.SecurityOff");
      }

      EPPConfig config = svlt.getConfig();

      try
      {
        (request.getSession()).removeAttribute("sessionErr");

        HttpSession session = request.getSession();

        // An empty name ends in a SecurityException whose message is stored as sessionErr, and
        // USER_NAME is then not set.
        if (userName == null || userName.length() == 0)
        {
          throw new SecurityException("Please enter a Username");
        }
        else
        {
          session.setAttribute("USER_NAME", userName);
          logger.log(Level.FINE, request, "Logged on [" + userName + "]");

          // USER_NAME is stored before userLoggedOn and before the preferences load, so those
          // steps run with the user already recorded in the session.
          svlt.userLoggedOn(userName);

          session.setAttribute("DB_SCHEMA_T", config.getTableSchema());
          session.setAttribute("DB_SCHEMA_V", config.getViewSchema());
          session.setAttribute("DB_SCHEMA_SP", config.getProcSchema());
          // Runs after the three schema names are in the session.
          loadUserPreferences(svlt, request, userName);
          MultiBankHelper.getUsersMultiBankClause(svlt.securityManager, request, userName);
        }
      }
      catch (SecurityException se)
      {
        (request.getSession()).setAttribute("sessionErr", "<ul>" + se.getMessage() + "</ul>");
      }
      catch (Exception e)
      {
        // on any other failure, route to the logout page
        logger.log(Level.SEVERE, request, e);
        (request.getSession()).removeAttribute("USER_NAME");
        // On any other failure the user is signed out again and the target becomes the logout
        // page, with the locale parameter as language, which is the text "null" when that
        // parameter is absent.
        request.setAttribute("TO_PAGE", "/jsp/logout.jsp?language="+request.getParameter("locale"));
      }
      // Common:
      String s = request.getHeader("User-Agent");
      s = (s == null) ? "" : s;
      // The steps from here run whether or not sign-in succeeded.
      if (s.indexOf("Firefox") != -1)
      {
        (request.getSession()).setAttribute("FIREFOX", Boolean.TRUE);
      }
      (request.getSession()).setAttribute("VERSION", DBView.DBLookup("VALUE", "VALUE", "VERSION", "KEY", true, request));
      // The alert status list is queried once per session and reused; it is built from the states
      // flagged for operator alerts.
      String statusList = (String) request.getSession().getAttribute("ALERT_STATUS_LIST");
      if (statusList == null)
      {
        statusList = Utilities.getStringListFromSelect(
            "SELECT OBJ_STATE FROM " + SQLHelper.qualifyTableName(request, "FSM_STATE_REL") + " WHERE OPS_ALERT_FLAG='Y'", 1, request, true, false);
        (request.getSession()).setAttribute("ALERT_STATUS_LIST", statusList);
      }

      // cache the states that have resolve actions
      initResolveStates(svlt, request);

      (request.getSession()).setAttribute("APP_COUNT", new Integer(getApplicationCount(request)));
      // Builds MENU_JSON for this user before the forward sends the response.
      loadMenu(svlt, request, userName);

      ActionHelper.forward(request, response);
    }
  }

  private static void initResolveStates(ControllerServlet svlt, HttpServletRequest request)
  {
    // RESOLVE_STATUS_LIST_JS also serves as the marker that both resolve attributes are already
    // cached for this session.
    String resolveStatusList_JS = (String) request.getSession().getAttribute("RESOLVE_STATUS_LIST_JS");
    if (resolveStatusList_JS == null)
    {
      String resolveStates = Utilities.getStringListFromSelect("SELECT DISTINCT FSR.OBJ_STATE FROM " + SQLHelper.qualifyTableName(request, "FSM_STATE_REL")
          + " FSR, " + SQLHelper.qualifyTableName(request, "FSM_RESOLVE_ACTION") + " FRA" + " WHERE FRA.STATE_ID = FSR.ID", 1, request, false, false);

      java.util.Properties resolveStatusList = new java.util.Properties();
      // When the select yields null, the JS text is empty and an empty Properties is still stored,
      // so the query is not run again for this session.
      if (resolveStates == null)
      {
        resolveStatusList_JS = "";
      }
      else
      {
        // The result is split on ", ": states "A, B" give the JS text "{ A : '', B : '' }" and a
        // Properties map keyed by each trimmed state.
        String[] states = resolveStates.split(", ");

        resolveStatusList_JS = "{ ";
        for (int i = 0; i < states.length; i++)
        {
          resolveStatusList.put(states[i].trim(), states[i]);

          resolveStatusList_JS += states[i] + " : ''";
          if (i + 1 < states.length)
          {
            resolveStatusList_JS += ", ";
          }
        }
        resolveStatusList_JS += " }";

      }
      (request.getSession()).setAttribute("RESOLVE_STATUS_LIST", resolveStatusList);
      (request.getSession()).setAttribute("RESOLVE_STATUS_LIST_JS", resolveStatusList_JS);
    }
  }

  private static void loadUserPreferences(ControllerServlet svlt, HttpServletRequest request, String userName) throws Exception
  {
    // This call must leave PREFERENCES in the session; without it the exception below fails
    // sign-in through the generic catch in Logon.run.
    Utilities.initUserPreferences(request, userName);
    Properties prefs = (Properties) request.getSession().getAttribute("PREFERENCES");

    if (prefs == null)
    {
      throw new Exception("Session Attribute Not Found: PREFERENCES");
    }

    // A preference set without a locale is treated as a new user's: it is cleared and rebuilt from
    // configuration defaults.
    if (!prefs.containsKey("locale"))
    {
      // user does not have any preferences
      prefs.clear();

      // set the locale based on the lang configuration value - may be null
      String lang = Utilities.getEPPConfigValue(svlt.getServletContext(), "lang");
      Locale defaultLocale = Locale.ENGLISH;
      if (lang != null)
      {
        // Only the first comma-separated entry of lang counts, and it must have at least two
        // characters: "fr,en" gives the locale fr, while an empty or one-letter entry keeps
        // English.
        String ll = lang.split(",")[0];
        if (ll.length() > 1)
        {
          // change locale based on first entry in lang
          defaultLocale = new Locale(ll);
        }
      }
      prefs.setProperty("locale", defaultLocale.toString());

      // get the other defaults from the configuration
      prefs.setProperty("numberRowsPerList", Utilities.getEPPConfigValue(svlt.getServletContext(), "numberRowsPerList"));
      prefs.setProperty("scrollTables", "true");
      prefs.setProperty("scrollThresh", "20");
      prefs.setProperty("opSearchAuto", Utilities.getEPPConfigValue(svlt.getServletContext(), "opSearchAuto"));
      prefs.setProperty("opSearchOrderByDefault", Utilities.getEPPConfigValue(svlt.getServletContext(), "opSearchOrderByDefault"));

      // Properties.store escapes non-Latin-1 characters and writes comment lines including a
      // timestamp; the result becomes the VALUE of the user's GENERAL/PREFERENCES row.
      ByteArrayOutputStream output = new ByteArrayOutputStream();
      prefs.store(output, "");
      String val = output.toString("UTF-8");

      // user doesn't yet have preferences - create new ones for them
      BusinessObject bo = new BusinessObject(request, "UI_USR_PREFS", "USER_NAME,TYPE,LABEL", userName + ",GENERAL,PREFERENCES");
      bo.setVal("USER_NAME", userName);
      bo.setVal("TYPE", "GENERAL");
      bo.setVal("LABEL", "PREFERENCES");
      bo.setVal("VALUE", val);
      bo.save();
    }
  }

  private static int getApplicationCount(HttpServletRequest request)
  {
    // Stays 0 when the view returns no row or the query raises a SQLException, which is logged as
    // a warning.
    int appCount = 0;
    logger.log(Level.FINEST, request, "Getting application count from APP_CURRENT_VERSION_V.");
    String sql = "SELECT count(DISTINCT APP_NAME) FROM " + SQLHelper.qualifyTableName(request, "APP_CURRENT_VERSION_V");

    DBView vw = null;
    try
    {
      vw = new DBView(sql, request);
      ResultSet rs = vw.getResultSet();
      if (rs.next())
      {
        appCount = rs.getInt(1);
      }
    }
    catch (SQLException e)
    {
      DBView.LogSQLException(e, null, Level.WARNING);
    }
    finally
    {
      if (vw != null)
      {
        // The view is closed in finally whether or not the read succeeded.
        vw.close();
      }
    }

    return appCount;
  }

  private static void loadMenu(ControllerServlet svlt, HttpServletRequest request, String userName) throws Exception
  {
    logger.log(Level.FINE, "(DBManager.getMenuHTML)");

    HttpSession session = request.getSession();

    // The parsed menu is cached per session. A parse failure yields an empty root menu that is not
    // cached, so the next sign-in parses the file again.
    Menu menu = (Menu) session.getAttribute("PMPMENU");
    if (menu == null)
    {
      String resourceName = "/pmpmenu.xml";

      InputStream is = session.getServletContext().getResourceAsStream(resourceName);

      MenuParser instance = new MenuParser(is);
      try
      {
        menu = instance.parse();
        session.setAttribute("PMPMENU", menu);
      }
      catch (Exception e)
      {
        logger.log(Level.WARNING, session, e);
        menu = new Menu("root", "", null, "", null);
      }
    }

    // Favourites and reports are added to the tree before it is turned into JSON, so both appear
    // in MENU_JSON.
    loadFavouriteMenu(request, menu, userName);

    loadReportMenu(svlt, request, menu, userName);

    // GLOBAL_APP_ID is null when no application is selected and is passed on as it is.
    session.setAttribute("MENU_JSON", menu.getJSON(svlt, request, userName, (Integer) request.getSession().getAttribute("GLOBAL_APP_ID")));

  }

  private static void loadFavouriteMenu(HttpServletRequest request, Menu rootMenu, String userName)
  {
    Menu favMenu = rootMenu.getFavouriteRoot();
    // Favourites are loaded once per cached menu: a favourite root that already has children is
    // left alone.
    if (favMenu != null && !favMenu.hasChildren())
    {
      logger.log(Level.FINEST, request, "Loading Favourites Menu.");
      // escape quotes so the user name cannot break out of the SQL literal
      String sql = "SELECT LABEL, VALUE FROM " + SQLHelper.qualifyTableName(request, "UI_USR_PREFS") + " WHERE TYPE = 'FAVOURITE' AND USER_NAME = '"
          + String.valueOf(request.getSession().getAttribute("USER_NAME")).replace("'", "''") + "'";

      DBView vw = null;
      try
      {
        vw = new DBView(sql, request);
        ResultSet rs = vw.getResultSet();
        while (rs.next())
        {
          // Each row adds one favourite from its trimmed LABEL and VALUE.
          favMenu.addFavourite(rs.getString(1).trim(), rs.getString(2).trim());
        }
      }
      catch (SQLException e)
      {
        DBView.LogSQLException(e, null, Level.WARNING);
      }
      finally
      {
        if (vw != null)
        {
          vw.close();
        }
      }
    }
  }

  private static void loadReportMenu(ControllerServlet svlt, HttpServletRequest request, Menu rootMenu, String userName) throws UnsupportedEncodingException
  {
    // Report rows are not filtered by user, unlike the favourites query, which filters on
    // USER_NAME.
    String sql = "SELECT LABEL, VALUE FROM " + SQLHelper.qualifyTableName(request, "UI_USR_PREFS") + " WHERE TYPE = 'REPORT'";

    DBView vw = null;
    Locale locale = (Locale) request.getSession().getAttribute("LOCALE");
    Menu reportMenu = rootMenu.findMenu("report");
    try
    {
      vw = new DBView(sql, request);
      ResultSet rs = vw.getResultSet();

      // Rows are read only while the report menu exists and is still empty, so a cached menu is
      // not filled a second time.
      if (reportMenu != null && !reportMenu.hasChildren())
      {
        logger.log(Level.FINEST, request, "Loading Reports Menu.");
        CustomQueryParser parser = new CustomQueryParser();

        while (rs.next())
        {
          logger.log(Level.FINEST, request, "rs.getString(1).trim() = " + rs.getString(1).trim());

          // VALUE holds the report definition text, which is handed to the parser as UTF-8 bytes.
          ByteArrayInputStream input = new ByteArrayInputStream(rs.getString(2).trim().getBytes("UTF-8"));

          try
          {
            // A row that fails to parse or build is logged and skipped, and the loop continues
            // with the next row.
            CustomQuery custQry = parser.parse(input);

            String sMenuFolder = custQry.getMenu();
            logger.log(Level.FINEST, request, "menu = " + sMenuFolder);
            if (sMenuFolder != null && sMenuFolder.length() > 0)
            {
              // Example: a query whose menu is "sales" goes under the folder report_sales, and the
              // title "daily" gives the item report_sales_daily, which links to custom_search.jsp.
              Menu menuFolder = reportMenu.findMenu("report_" + sMenuFolder);
              // Permission is checked only when a folder is first created; later queries for an
              // existing folder skip the check.
              if (menuFolder == null)
              {
                // check permissions
                String resource = custQry.getResource().trim().toLowerCase();
                String permission = custQry.getPermission();

                boolean bSecurity = svlt.getPMPSecurityManager().isSecurityEnabled();

                IMAUser user = (bSecurity) ? svlt.getPMPSecurityManager().getUser(userName) : null;
                // With security off, the user lookup is skipped and the folder is always created.
                // With it on, an unauthorised user gets no folder, and menuFolder stays null, so
                // the item below is skipped too.
                if (bSecurity && !svlt.getPMPSecurityManager().getAuthorizationManager().isUserAuthorized(user, "GUI", resource, permission, null))
                {
                  logger.log(Level.FINEST, request, "not authorised");
                }
                else
                {
                  logger.log(Level.FINEST, request, "authorised");
                  menuFolder = new Menu("report_" + sMenuFolder, DBView.CodeLookup(EPP_ID.INVALID, sMenuFolder, "GUI_MENU", request, locale), "", "",
                      null);
                  reportMenu.addChild(menuFolder);
                }
              }

              if (menuFolder != null && custQry.getTitle() != null)
              {

                String menuID = "report_" + sMenuFolder + "_" + custQry.getTitle();
                // An item id already present in the folder is not added again.
                if (menuFolder.findMenu(menuID) == null)
                {
                  Menu menuItem = new Menu(menuID, DBView.CodeLookup(EPP_ID.INVALID, custQry.getTitle(), "REPORT_%", request, locale), "",
                      "custom_search.jsp", custQry.getTitle());
                  menuFolder.addChild(menuItem);
                }
              }
            }
          }
          catch (Exception e)
          {
            logger.log(Level.WARNING, request, e);
          }
        }
      }
    }
    catch (SQLException e)
    {
      DBView.LogSQLException(e, null, Level.WARNING);
    }
    finally
    {
      if (vw != null)
      {
        vw.close();
      }
    }
  }

  /**
   * Returns the configuration loaded in init; Logon reads schema names from it.
   */
  public EPPConfig getConfig()
  {
    return this.config;
  }
  
  /**
   * Returns the locale parameter as of the last doGet call on this instance.
   */
  public String getLanguage_sel()
  {
    return this.language_sel;
  }
}
