/*
 * Writes a JavaScript installButton call that puts a clickable div into the given container. The
 * onclick code and the label are HTML-escaped and then JS-escaped, because they sit in a
 * double-quoted attribute inside a single-quoted script string.
 */
package com.ibm.epp.tag;

import com.ibm.epp.frame.HTMLEscaper;
import com.ibm.epp.frame.Menu;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

public class TagHelper {
    private final static String copyright = "Licensed materials - Property of Example Vendor  5655-FIN 5724-D96  "
        + "(C) Copyright Example Vendor Inc. 2005,2011  All Rights Reserved. "
        + "US Government Users Restricted Rights - Use, duplication or disclosure "
        + "restricted by GSA ADP Schedule Contract with Example Vendor Inc.";

	public static void printButton(JspWriter out, String id, String containerId, String label, String onclick, String style) throws IOException {
		out.print("installButton('");
			out.print(containerId);
		out.print("','");
			out.print("<div id=\""); out.print(id); out.print("\" onclick=\"");
				out.print(Menu.jsEscape(HTMLEscaper.escape(onclick)));
				out.print("\" title=\"");
				// Tag-like runs are stripped first, so "<b>Save</b>" becomes the title "Save".
				out.print(Menu.jsEscape(HTMLEscaper.escape(label.replaceAll("<[^<]+>", ""))));
				out.print("\" style=\"");
			out.print(style);
				out.print("\">&#160;</div>");
		out.print("');");
	}
}
