/*
 * Starts the web application once per JVM in an embedded Jetty server and gives tests two ways in:
 * Browser for HTTP requests, and sql, value and db for the program's database. base() starts the
 * server and loads the schema on its first call. sql, value and every Browser request call base()
 * first. db() uses dbUrl, which only base() sets, so it works only after base() has run.
 */
package com.ibm.epp.web;

import java.io.File;
import java.io.IOException;
import java.net.CookieManager;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;

import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.plus.webapp.EnvConfiguration;
import org.eclipse.jetty.plus.webapp.PlusConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.JettyWebXmlConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.webapp.WebInfConfiguration;
import org.eclipse.jetty.webapp.WebXmlConfiguration;
import org.hsqldb.cmdline.SqlFile;

/**
 * Test harness: the webapp as the start command runs it (WEB-INF/web.xml and jetty-env.xml), in an
 * embedded Jetty on a free port, with the database in memory loaded from the shipped schema and the
 * broker's TCP port chosen freely. Started once for all tests of a run.
 */
public final class WebApp
{
  /**
   * Set on the first base() call and never cleared, so later calls skip the start-up.
   */
  private static Server server;
  private static String base;
  private static String dbUrl;

  private WebApp()
  {
  }

  /**
   * synchronized, so tests that call it at the same time cannot start two servers.
   */
  public static synchronized String base() throws Exception
  {
    if (server == null)
    {
      // freePort closes its socket before returning, so the port is free when chosen but nothing
      // holds it until the database binds it.
      int dbPort = freePort();
      System.setProperty("pmp.db.path", "mem:pmptest");
      System.setProperty("pmp.db.port", String.valueOf(dbPort));
      // Port 0 leaves the broker's port to the operating system.
      System.setProperty("pmp.broker.url", "tcp://127.0.0.1:0");
      // The tests connect through the network port handed to the program in pmp.db.port, not
      // through the in-memory name.
      dbUrl = "jdbc:hsqldb:hsql://127.0.0.1:" + dbPort + "/pmp;get_column_name=false";

      server = new Server();
      ServerConnector connector = new ServerConnector(server);
      // Binding to the loopback address keeps the server off other interfaces.
      connector.setHost("127.0.0.1");
      server.addConnector(connector);
      WebAppContext ctx = new WebAppContext("src/main/webapp", "/");
      // Classes on the test class path take precedence over those in WEB-INF/lib.
      ctx.setParentLoaderPriority(true);
      // A webapp that fails to start makes server.start() throw instead of leaving a context that
      // answers with errors.
      ctx.setThrowUnavailableOnStartupException(true);
      // These configurations read WEB-INF, web.xml and jetty-env.xml, and EnvConfiguration and
      // PlusConfiguration set up their environment entries.
      ctx.setConfigurations(new Configuration[] { new WebInfConfiguration(), new WebXmlConfiguration(),
          new EnvConfiguration(), new PlusConfiguration(), new JettyWebXmlConfiguration() });
      // Registers the Jasper initializer and the starter bean that runs it, so JSP pages can be
      // compiled and served.
      ctx.setAttribute("org.eclipse.jetty.containerInitializers",
          Arrays.asList(new ContainerInitializer(new JettyJasperInitializer(), null)));
      ctx.addBean(new ServletContainerInitializersStarter(ctx), true);
      server.setHandler(ctx);
      server.start();
      // The schema runs only after start(), through dbUrl, so the database must already be
      // listening on dbPort.
      try (Connection con = db())
      {
        SqlFile schema = new SqlFile(new File("src/main/sql/schema.sql"));
        schema.setConnection(con);
        schema.execute();
      }
      // getLocalPort gives the port the connector actually bound, since none was set.
      base = "http://127.0.0.1:" + connector.getLocalPort() + "/";
    }
    return base;
  }

  /** A connection to the program's database; the caller closes it. */
  public static Connection db() throws SQLException
  {
    return DriverManager.getConnection(dbUrl, "SA", "");
  }

  /** Runs statements (inserts the test's own rows, for instance). */
  public static void sql(String... statements) throws Exception
  {
    base();
    try (Connection con = db(); Statement st = con.createStatement())
    {
      for (String s : statements)
      {
        // Statements run in the order given on one connection; the first one that fails throws and
        // stops the rest.
        st.execute(s);
      }
    }
  }

  /** First column of the first row, or null. */
  public static String value(String query) throws Exception
  {
    base();
    try (Connection con = db(); Statement st = con.createStatement(); ResultSet rs = st.executeQuery(query))
    {
      // Reads only the first column of the first row; a query with no rows returns null.
      return rs.next() ? rs.getString(1) : null;
    }
  }

  private static int freePort() throws IOException
  {
    // Port 0 makes the operating system pick a free port, which is read back before the socket
    // closes.
    try (ServerSocket s = new ServerSocket(0))
    {
      return s.getLocalPort();
    }
  }

  /** A browser: keeps its cookies and follows redirects. */
  public static final class Browser
  {
    /**
     * Each Browser has its own CookieManager, and so its own session; NORMAL follows redirects
     * except from https to http.
     */
    private final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager())
        .followRedirects(HttpClient.Redirect.NORMAL).build();

    public String get(String path) throws Exception
    {
      HttpRequest req = HttpRequest.newBuilder(URI.create(base() + path)).build();
      // Returns the body whatever the status code, so error pages come back as text for the
      // assertions.
      return client.send(req, HttpResponse.BodyHandlers.ofString()).body();
    }

    /** Posts the form fields, given as name, value, name, value... */
    public String post(String path, String... fields) throws Exception
    {
      StringBuilder body = new StringBuilder();
      // Fields are read in pairs, and an odd trailing name is dropped: ("a","1","b") posts a=1.
      for (int i = 0; i + 1 < fields.length; i += 2)
      {
        // Names and values are URL-encoded in UTF-8, so "My Page" is sent as My+Page.
        body.append(body.length() > 0 ? "&" : "").append(URLEncoder.encode(fields[i], StandardCharsets.UTF_8))
            .append('=').append(URLEncoder.encode(fields[i + 1], StandardCharsets.UTF_8));
      }
      HttpRequest req = HttpRequest.newBuilder(URI.create(base() + path))
          .header("Content-Type", "application/x-www-form-urlencoded")
          .POST(HttpRequest.BodyPublishers.ofString(body.toString())).build();
      return client.send(req, HttpResponse.BodyHandlers.ofString()).body();
    }

    /** Signs in as the sign-in page does, in English. */
    public String signIn(String user) throws Exception
    {
      // Posts the same fields as the sign-in form, including from=nosession.jsp and the English
      // locale.
      return post("jsp/process", "from", "nosession.jsp", "to", "welcome.jsp", "task", "signin", "username", user,
          "locale", "en");
    }
  }
}
