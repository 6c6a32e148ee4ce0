/*
 * Prints one text when the tag ends. When msg is set, its markers %1 to %3 are replaced by sub1 to
 * sub3. Otherwise name is looked up in the session Messages with the same three substitutions.
 * Unset substitutions count as "".
 */
package com.ibm.epp.tag;

import com.ibm.epp.frame.Messages;

import java.io.IOException;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * MessageTag
 * This tag prints a message, either given directly or looked up by name
 * in the session messages, with up to three substitutions.
 *
 */
public class MessageTag extends TagSupport {
	
	private String msg  = null;
	private String name = null;
	private String sub1 = null;
	private String sub2 = null;
	private String sub3 = null;

	public void setMsg(String s) {
		msg = s;
	}
	public void setName(String s) {
		name = s;
	}
	public void setSub1(String s) {
		sub1 = s;
	}
	public void setSub2(String s) {
		sub2 = s;
	}
	public void setSub3(String s) {
		sub3 = s;
	}
	
	public int doEndTag( ) {
		try {
			String [] subs = new String[]{sub1==null?"":sub1,sub2==null?"":sub2,sub3==null?"":sub3};
			// msg takes priority; name is used only when msg is null.
			String text = msg;
			if (text == null){
				HttpSession session = pageContext.getSession();
				Messages msgs = (Messages)session.getAttribute("MESSAGES");
				text = msgs.getString(name,subs);
			} else {
				for (int i=0; i<subs.length; i++) {
					// replaceAll replaces every occurrence. For example, "Page %1 of %2" with sub1
					// "3" and sub2 "9" gives "Page 3 of 9".
					text = text.replaceAll("%"+(i+1),subs[i]);
				}
			}
			pageContext.getOut().println(text);
		} catch (IOException ioe) {
		}
		return EVAL_PAGE;
	}
}
