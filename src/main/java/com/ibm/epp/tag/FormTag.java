/*
 * Wraps its body in a Dojo dijit.form.Form div and a form posting to "process", both named after
 * the id attribute. doStartTag opens them and carries navigation state forward as hidden inputs.
 * Six of those values are request parameters and TO_PAGE is a request attribute, each passed
 * through escapeAttribute. It also adds a hidden span with id "origin". doEndTag closes the form
 * and then the div, so both phases must run as a pair.
 */
package com.ibm.epp.tag;

import com.ibm.epp.frame.JspHelper;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * FormTag
 * This tag is used to define the filter form.
 * The form is  started in StartTag and closed in endTag
 * The id of the tag is used as name and id of the Form.
 * 
 * @see FilterControlTag
 *
 */
public class FormTag extends TagSupport {

	/**
	 * Used as the form's name and id, and with the suffix "_wrap" as the wrapper id: for example,
	 * "filter" gives "filter_wrap".
	 */
	private String id = null;

	public void setId(String s) {
		id = s;
	}

	public int doStartTag( ) {
		try {
			JspWriter out	= pageContext.getOut();
			HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();

			out.print("<div dojoType=\"dijit.form.Form\" id=\""+id+"_wrap\" >");
			// onsubmit="return false;" stops the browser's own submission, so sending the form is
			// left to page scripts.
			out.print("<form name=\""+id+"\" id=\""+id+"\" method=\"post\" action=\"process\" accept-charset=\"utf-8\" onsubmit=\"return false;\" >");
			// Add decorations for filters
			out.print("<input type=\"hidden\" name=\"from\" value=\"");
			// Escaping keeps the value inside the double-quoted attribute. For example, a"b
			// becomes a&quot;b, and a missing parameter becomes an empty value.
			out.print(escapeAttribute(JspHelper.getParameter(request,"from")));
			out.print("\"");out.print("/>");

			out.print("<input type=\"hidden\" name=\"to\" value=\"");
			out.print(escapeAttribute(JspHelper.getParameter(request,"to")));
			out.print("\"");out.print("/>");

			out.print("<input type=\"hidden\" name=\"task\" value=\"");
			out.print(escapeAttribute(JspHelper.getParameter(request,"task")));
			out.print("\"");out.print("/>");

			out.print("<input type=\"hidden\" name=\"id\" value=\"");
			out.print(escapeAttribute(JspHelper.getParameter(request,"id")));
			out.print("\"");out.print("/>");

			out.print("<input type=\"hidden\" name=\"bcdisplay\" value=\"");
			out.print(escapeAttribute(JspHelper.getParameter(request,"bcdisplay")));
			out.print("\"");out.print("/>");
			
			out.print("<input type=\"hidden\" name=\"lastgoback\" value=\"");
			out.print(escapeAttribute(JspHelper.getParameter(request,"lastgoback")));
			out.print("\"");out.print("/>");

			out.print("<input type=\"hidden\" name=\"TO_PAGE\" value=\"");
			// Unlike the inputs above, this value comes from a request attribute, not a request
			// parameter.
			out.print(escapeAttribute(JspHelper.getStringAttribute(request,"TO_PAGE")));
			out.print("\"");out.print("/>");
			
           	// Add span for the javascript manipulations on filters and forms
			out.print("<span style=\"display: none;\" id=\"origin\" >");
            // The request attribute "origin" becomes the text of the hidden span, where page
            // scripts can find it by the id "origin".
            out.print(JspHelper.getStringAttribute(request,"origin"));
            out.print("</span>");

		} catch (IOException ioe) {
		}
		// The tag body is written inside the open form.
		return EVAL_BODY_INCLUDE;
	}
	/**
	 * Each character is handled once, in a single pass, so an existing entity is escaped again:
	 * "&amp;" becomes "&amp;amp;". For example, <a&b> becomes &lt;a&amp;b&gt;. Null gives "".
	 */
	private static String escapeAttribute(String s) {
		if (s == null) return "";
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	public int doEndTag( ) {
		try {
			// Closes the elements in the reverse of the order doStartTag opened them.
			pageContext.getOut().println("</form>");
			pageContext.getOut().println("</div><!-- dijit.form.Form -->");
		} catch (IOException ioe) {
		}
		return EVAL_PAGE;
	}
}
