/*
 * Drives the running console through WebApp.Browser and checks the frame shared by every page: the
 * top menus and items built for a signed-in user, the option marked selected in a category select,
 * and the breadcrumb trail. Each check reads the returned HTML as plain text, so the assertions
 * depend on exact markup fragments. crumbs cuts out the trail region so that trail checks ignore
 * the rest of the page. The breadcrumb test depends on the order of its requests, since each
 * request made with one Browser extends or cuts the same trail.
 */
package com.ibm.epp.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The rules of the frame classes that every page rests on: the menu tree and the breadcrumb trail. */
class FrameTest
{
  /**
   * Returns the text from the id="crumbs" attribute up to the id="content" attribute; if either is
   * absent, indexOf gives -1 and substring throws, so the test fails instead of matching against
   * the whole page.
   */
  private static String crumbs(String page)
  {
    return page.substring(page.indexOf("id=\"crumbs\""), page.indexOf("id=\"content\""));
  }

  /**
   * Requests welcome.jsp again as a goto carrying id, so each call adds a crumb labelled with that
   * id, e.g. (101), and returns only the trail.
   */
  private static String welcome(WebApp.Browser browser, String id) throws Exception
  {
    return crumbs(browser.get("jsp/process?from=welcome.jsp&to=welcome.jsp&task=goto&id=" + id));
  }

  @Test
  void menuFileBecomesTheTopMenusWithTheirItems() throws Exception
  {
    // The welcome page embeds the menu tree as a JavaScript object literal, hence the
    // single-quoted keys matched below.
    String page = new WebApp.Browser().signIn("menuReader");
    for (String top : new String[] { "operation", "sys_config", "favourite", "report" })
    {
      assertTrue(page.contains("{'id': '" + top + "', 'name':'"), top);
    }
    assertTrue(page.contains("'contentUrl':'./process?from=menu.jsp&to=batch_search.jsp&task="), page);
    // An item may be written inline with its name or as a reference to an item defined elsewhere,
    // so either form passes.
    assertTrue(page.contains("'name':'Batches'") || page.contains("{'_reference':'batch_search'}"), page);
    // No item carries a disabled flag, so this user may use every menu entry.
    assertFalse(page.contains("'disabled'"), page);
  }

  @Test
  void categorySelectOffersItsCodesWithTheChosenOneSelected() throws Exception
  {
    WebApp.Browser browser = new WebApp.Browser();
    browser.signIn("chooser2");
    String page = browser.post("jsp/process", "from", "batch_search.jsp", "to", "batch_search.jsp", "task", "search",
        "STATUS", "FAILED");
    // Cut from the STATUS select's name up to its closing tag so the option checks cannot match
    // another select on the page.
    String select = page.substring(page.indexOf("name=\"STATUS\""));
    select = select.substring(0, select.indexOf("</select>"));
    assertTrue(select.contains("<option value=\"FAILED\" selected=\"selected\"") && select.contains("value=\"COMPLETED\""), select);
    // Only the posted code, FAILED, may be marked selected.
    assertFalse(select.contains("value=\"COMPLETED\" selected"), select);
  }

  @Test
  void breadcrumbTrailGoesBackReplacesAndCutsRepeats() throws Exception
  {
    WebApp.Browser browser = new WebApp.Browser();
    // The trail starts before sign-in, so the first assertion below also expects a Sign in crumb.
    browser.get("jsp/process?from=index.jsp&to=welcome.jsp&task=goto");
    browser.signIn("walker");
    welcome(browser, "101");
    String trail = welcome(browser, "102");
    assertTrue(trail.contains("(101)") && trail.contains("(102)") && trail.contains(">Sign in<"), trail);

    // a repeated page cuts the trail back to it
    trail = welcome(browser, "101");
    assertFalse(trail.contains("(102)"), trail);
    assertEquals(trail.indexOf("(101)"), trail.lastIndexOf("(101)"), trail);

    // lastgoback equal to the last crumb replaces it
    trail = welcome(browser, "103");
    // Take the last crumb's link after its javascript: prefix up to the closing quote, and
    // unescape &amp; so it can be posted back unchanged as lastgoback.
    String last = trail.substring(trail.lastIndexOf("javascript:") + "javascript:".length());
    last = last.substring(0, last.indexOf("\">")).replace("&amp;", "&");
    trail = crumbs(browser.post("jsp/process", "from", "welcome.jsp", "to", "welcome.jsp", "task", "goto", "id", "104",
        "lastgoback", last));
    assertTrue(trail.contains("(104)") && !trail.contains("(103)"), trail);

    // a click on crumb n goes back to it and drops the later ones
    java.util.regex.Matcher click = java.util.regex.Pattern.compile("goto;(\\d+)','101'").matcher(trail);
    // The pattern finds the crumb whose link ends goto;n','101' and captures n, that crumb's
    // position in the trail.
    assertTrue(click.find(), trail);
    String index = click.group(1);
    // Task goto;n returns to crumb n, so the later (104) crumb must be gone.
    trail = crumbs(browser.get("jsp/process?from=welcome.jsp&to=welcome.jsp&task=goto;" + index + "&id=101"));
    assertTrue(trail.contains("(101)") && !trail.contains("(104)"), trail);
  }
}
