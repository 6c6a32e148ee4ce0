/*
 * Writes the markup and JavaScript for a filter's control bar in two phases. doStartTag writes the
 * button zone div, closes an enclosing div, adds a separator, then opens a script that defines
 * filterTagSearch and filterTagReset from the search and reset attributes and prints three buttons
 * through TagHelper. doEndTag writes a second script that creates the FilterControl object those
 * buttons rely on, named by the name attribute. Both phases read localized labels from the
 * Messages object stored in the session under "MESSAGES".
 */
package com.ibm.epp.tag;

import com.ibm.epp.frame.Messages;
import com.ibm.epp.frame.Utilities;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * FilterControlTag
 * This tag is used to define the filter control that manages the filter.
 * It writes the search, reset and input selection buttons, and the
 * javascript functions run by the search and reset buttons.
 *
 */
public class FilterControlTag extends TagSupport {
	
	/**
	 * Passed to the FilterControl constructor and used as the key for the hidden list that
	 * Utilities.getHiddenList builds.
	 */
	private String name=null;
	private String search=null;
	private String reset=null;

	public void setName(String s) {
		name=s;
	}
	public void setSearch(String s) {
		search=s;
	}
	public void setReset(String s) {
		reset=s;
	}

	public int doStartTag( ) {
		try {
			JspWriter out   = pageContext.getOut();
			HttpSession session = pageContext.getSession();
			Messages msgs = (Messages)session.getAttribute("MESSAGES");
			// Search and clear zone
			out.print("<div class=\"search_btns\" id=\"search_btns\" >&nbsp;</div>");

			// Close of the enclosing div
			out.print("</div>");

			// Section separator
			out.print("<div class=\"separator\"></div>");

			// Javascript
			out.print("<script language=\"javascript\">");
			
			// The ';' after the attribute text ends its last statement. For example, search
			// "doSearch()" gives function filterTagSearch() {doSearch();}, and a null attribute
			// gives {;}.
			out.print("function filterTagSearch() {"); if (search!=null) out.print(search); out.print(";}");
			out.print("function filterTagReset() {"); if (reset!=null) out.print(reset); out.print(";}");

			// Each call gets a button id, the "search_btns" div id written above, a localized
			// label and the JavaScript call to run.
			TagHelper.printButton(pageContext.getOut(),"b_search","search_btns",msgs.getString("Button.Search"),"filterTagSearch()", "");
			TagHelper.printButton(pageContext.getOut(),"b_reset","search_btns",msgs.getString("Button.Reset"),"filterTagReset()", "");
			// filter_ctrl is the variable declared by the script doEndTag writes, so the end tag
			// must also reach the page.
			TagHelper.printButton(pageContext.getOut(),"b_selFilter","search_btns",msgs.getString("Button.SelectInputs"),"filter_ctrl.pick()", "");
	
			out.print("</script>");

		} catch (IOException ioe) {
		}
		// The tag body is written between the two script blocks.
		return EVAL_BODY_INCLUDE;
	}
	public int doEndTag( ) {
		try {
			JspWriter out   = pageContext.getOut();
			HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
			HttpSession session = pageContext.getSession();
			Messages msgs = (Messages)session.getAttribute("MESSAGES");
			
			out.print("<script language=\"javascript\">");
			out.print("var filter_ctrl = new FilterControl('");out.print(name);out.print("');");
			out.print("filter_ctrl.setPickerLbl('");out.print(msgs.getString("Title.FilterPicker"));out.print("');");
			String hidden = Utilities.getHiddenList(request, name);
        	// The hidden list is placed between single quotes as the argument to setHiddenList.
        	out.print("filter_ctrl.setHiddenList('");out.print(hidden);out.print("'); ");
			out.print("</script>");
		} catch (IOException ioe) {
		}
		return EVAL_PAGE;
	}
}
