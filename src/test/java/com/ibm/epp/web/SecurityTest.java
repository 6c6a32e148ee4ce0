package com.ibm.epp.web;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Security on (run with -Dpmp.security=true): container sign-in, group permissions, reload, multi-bank. */
class SecurityTest
{
  /** Signs in through the container's form, then the console's sign-in. */
  static String signIn(WebApp.Browser browser, String user, String password) throws Exception
  {
    String login = browser.get("jsp/process?from=index.jsp&to=welcome.jsp&task=goto");
    assertTrue(login.contains("j_username"), login);
    String page = browser.post("j_security_check", "j_username", user, "j_password", password);
    if (!page.contains("id=\"remoteUser\""))
    {
      return page;
    }
    return browser.post("jsp/process", "from", "epp_security_nosession.jsp", "to", "welcome.jsp", "task", "signin",
        "locale", "en");
  }

  @Test
  void containerSignInNamesTheUserAndWrongPasswordIsRefused() throws Exception
  {
    String page = signIn(new WebApp.Browser(), "operator", "wrong");
    assertTrue(page.contains("id=\"loginErr\""), page);
    page = signIn(new WebApp.Browser(), "operator", "operator");
    assertTrue(page.contains("id=\"welcome\"") && page.contains("operator"), page);
  }
}
