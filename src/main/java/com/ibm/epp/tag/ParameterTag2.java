/*
 * Renders one labelled form field as Dojo widget markup for a JSP page. The tag's setters store
 * attribute values in a ParamData holder. doEndTag fills defaults and resolves the value from the
 * request, then calls writeParameter. writeParameter writes text, date and time inputs itself and
 * leaves select, checkbox and the period selector to DBManager.getParameterHTML. The holder is
 * replaced after every end tag, so no attribute carries over to the next use of the handler.
 */
package com.ibm.epp.tag;

import com.ibm.epp.frame.DBManager;
import com.ibm.epp.frame.Logger;
import com.ibm.epp.frame.Messages;

import java.io.IOException;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

public class ParameterTag2 extends TagSupport {
    private final static String copyright = "Licensed materials - Property of Example Vendor  5655-FIN 5724-D96  "
        + "(C) Copyright Example Vendor Inc. 2005,2011  All Rights Reserved. "
        + "US Government Users Restricted Rights - Use, duplication or disclosure "
        + "restricted by GSA ADP Schedule Contract with Example Vendor Inc.";
    
    /**
     * Shared by every instance; doEndTag logs write failures here and writeParameter logs the raw
     * period value at FINEST.
     */
    protected final static Logger logger = Logger.getLogger(ParameterTag2.class.getName());
	/**
	 * Holds every tag attribute so the whole set can be reset by one new instance; string
	 * attributes keep their raw text, while boolean attributes are parsed by their setters.
	 */
	protected static class ParamData {
		public String name, type, label,labelStyle, category, sql, colspan, fieldonly, size, maxlength, value;
		public boolean mandatory = false;
		public String regexpr;
		public boolean readOnly = false;
		public String onChange, id;
		public boolean multiple = false, noBlank = false;
	}
	
	/**
	 * Replaced at the end of each doEndTag, so setters must all run before the end tag of the same
	 * use.
	 */
	protected ParamData data = new ParamData();
	
	public void setName(String name) {
		data.name = name;
	}
	public void setType(String type) {
		data.type = type;
	}
	public void setLabel(String label) {
		data.label = label;
	}
	public void setLabelStyle(String labelStyle) {
		data.labelStyle = labelStyle;
	}
	public void setCategory(String category) {
		data.category = category;
	}
	public void setSql(String sql) {
		data.sql = sql;
	}
	public void setColspan(String colspan) {
		data.colspan = colspan;
	}
	public void setFieldonly(String fieldonly) {
		data.fieldonly = fieldonly;
	}
	public void setSize(String size) {
		data.size = size;
	}
	public void setMaxlength(String maxlength) {
		data.maxlength = maxlength;
	}
	public void setValue(String value) {
		data.value = value;
	}
	/**
	 * Boolean.valueOf yields true only for "true" in any letter case; null, "yes" or "1" all give
	 * false.
	 */
	public void setMandatory(String mandatory) {
		data.mandatory = Boolean.valueOf(mandatory);
	}
	public void setReadOnly(String readOnly) {
		data.readOnly = Boolean.valueOf(readOnly);
	}
	public void setMultiple(String multiple) {
		data.multiple = Boolean.valueOf(multiple);
	}
	public void setNoBlank(String noBlank) {
		data.noBlank = Boolean.valueOf(noBlank);
	}
	public String getOnChange() {
		return data.onChange;
	}
	public void setOnChange(String onChange) {
		data.onChange = onChange;
	}
	public String getId() {
		return data.id;
	}
	public void setId(String id) {
		data.id = id;
	}
	public String getRegexpr() {
		return data.regexpr;
	}
	public void setRegexpr(String regexpr) {
		data.regexpr = regexpr;
	}
	
    @Override
	public int doEndTag() {
    	String style = "";
    	
    	try {
    		// Defaults are applied before writing: type "text", colspan "1" and fieldonly "0", so
    		// writeParameter can call data.type.startsWith without a null check.
    		if (data.type == null || data.type.equals(""))	setType("text");
    		if (data.colspan == null || data.colspan.equals(""))	setColspan("1");
    		if (data.fieldonly == null || data.fieldonly.equals(""))	setFieldonly("0");
        	if (data.size != null)	style += " size: " + data.size + ",";
    		
        	preProcessValue();
    		
        	// Empty strings here still count as unset for id, because writeParameter replaces any
        	// zero-length id with a name-based one.
        	if (data.onChange == null) setOnChange("");
        	if (data.id == null) setId("");
    		// Without a DBManager in the session nothing is written at all, not even the text
    		// inputs that never use it.
    		DBManager db = (DBManager) pageContext.getSession().getAttribute("DB_MANAGER");
    		if (db !=null) writeParameter(pageContext, data, db);
    	} catch (IOException e) {
    		logger.log(Level.WARNING, pageContext.getSession(), e);
    	}
    	// a pooled handler starts its next use clean
    	data = new ParamData();
    	
    	
    	// EVAL_PAGE lets the rest of the JSP page run after the tag.
    	return EVAL_PAGE;
    }

	/**
	 * An explicit value attribute wins; otherwise the request parameter with the field's own name
	 * is used, else "". For example, name "amount" and a request with amount=5 gives value "5".
	 */
	private void preProcessValue() {
		if (data.value == null) {
    		String paramVal = pageContext.getRequest().getParameter(data.name);
    		if (paramVal != null)
    			data.value = paramVal;
    		else
    			data.value = "";
    	}
	}

	// Escapes characters that could break out of an HTML attribute value
	private static String escapeAttr(String s) {
		// Null passes through; "&" is replaced first so the entities added by later replacements
		// are not escaped twice. For example, a"b<c becomes a&quot;b&lt;c.
		if (s == null) return null;
		return s.replace("&", "&amp;").replace("\"", "&quot;").replace("'", "&#39;")
				.replace("<", "&lt;").replace(">", "&gt;");
	}
	
    /**
     * Static and driven only by its arguments, so any caller holding a filled ParamData can reuse
     * it. It expects a MESSAGES bundle in the session for label text.
     */
    protected static void writeParameter(PageContext pageContext, ParamData data, DBManager db) throws IOException {
    	JspWriter out = pageContext.getOut();
    	
    	out.print("<div id=\"" + data.name + "_disp\" class=\"eppStdFormInput\">");
    	Messages msgs = (Messages) pageContext.getSession().getAttribute("MESSAGES");
    	    	
    	// The period type wraps its select and four boxes in an extra group div and always keeps
    	// the plain name as id.
    	boolean bGroupDiv =  "datetimeperiod".equals(data.type);
    	// With no id given, the id is name + "_ctrl" when the request's task parameter is "goto"
    	// and the type is not a period, otherwise just the name. For example, name "start" with
    	// task=goto gives "start_ctrl".
    	if (data.id == null || data.id.length() == 0) {
	    	String task = pageContext.getRequest().getParameter("task");
	    	
	    	if (task != null && task.equals("goto") && ! bGroupDiv)
	    		data.id = data.name + "_ctrl";
	    	else
	    		data.id = data.name;
    	}
    	
    	// The label is left out only when fieldonly is exactly "1"; data.label is a message key
    	// resolved through the session bundle.
    	if (!"1".equals(data.fieldonly)) {
    		out.print("<label for=\""); out.print(data.id); out.print("\"");
    		out.print(">");
	    	out.print(msgs.getString(data.label));
	    	out.print(":</label>");
    	}

    	if (bGroupDiv) { 
    		out.print("<div id=\""); out.print(data.name); out.print("_div"); out.print("\" class=\"eppInputGroup\">"); 
    	}
    	
    	// Any type starting with "text", including the default, gets a ValidationTextBox.
    	if (data.type.startsWith("text")) {
    		out.print("<input type=\"text\" dojoType=\"dijit.form.ValidationTextBox\"");
    		if (data.mandatory) {
    			out.print(" class=\"mandatory\"");
    			// Printing the boolean writes required="true", since this branch runs only when
    			// mandatory is set.
    			out.print(" required=\""); out.print(data.mandatory);  out.print("\"");
    		}
    		if (data.regexpr != null && data.regexpr.length() > 0) {
    			out.print(" regExp=\""); out.print(data.regexpr);  out.print("\"");
    		}
    		out.print(" name=\"");
    		out.print(data.name);
    		out.print("\"  id=\"");  out.print(data.id); out.print("\"");
    		if (data.value !=null) { out.print(" value=\""); out.print(escapeAttr(data.value)); out.print("\""); }
    		if (data.maxlength != null) { out.print(" maxLength=\"");  out.print(data.maxlength); out.print("\""); }
    		// The size attribute becomes a CSS width, not the HTML size attribute.
    		if (data.size != null) { out.print(" style=\"width: "); out.print(data.size); out.print("\""); }
    		if (data.readOnly) { out.print(" disabled=\"true\""); }
    		out.print("/>");
    	} else if ("select".equals(data.type)) {
			// Booleans are sent as "1"/"0" strings, while multiple is sent as "1" or null.
			out.print(db.getParameterHTML(data.name, data.id, data.type, data.label, data.labelStyle, data.category, data.sql, data.colspan, "1", data.size, data.maxlength, data.value, data.mandatory ? "1" : "0", data.readOnly ? "1" : "0", data.onChange, (data.multiple ? "1" : null), (data.noBlank ? "1" : "0"), (HttpServletRequest) pageContext.getRequest()));
    	} else if ("checkbox".equals(data.type)) {
			// Unlike select, the checkbox passes no label and no noBlank flag.
			out.print(db.getParameterHTML(data.name, data.id, data.type, null , data.labelStyle, data.category, data.sql, data.colspan, "1", data.size, data.maxlength, data.value, data.mandatory ? "1" : "0", data.readOnly ? "1" : "0", data.onChange, (data.multiple ? "1" : null), null, (HttpServletRequest) pageContext.getRequest()));
    	} else if ("date".equals(data.type)) {
    		out.print("<input type=\"text\"  dojoType=\"dijit.form.DateTextBox\" style=\"clear: left, width: 20\" maxLength=\"20\" name=\"");
    		out.print(data.name); out.print("\" id=\"");  out.print(data.id);  out.print("\" value=\"");
    		out.print(escapeAttr(data.value)); out.print("\" />");
    	} else if ("datetime".equals(data.type)) {
    		// Both boxes are keyed on the name, not the id, and start with no value.
    		out.print("<div id=\""); out.print(data.name); out.print("_1_2"); out.print("\" class=\"eppStdFormInput\" style=\"\">");
    		out.print("<input type=\"text\"  dojoType=\"dijit.form.DateTextBox\" style=\"clear: left, width: 20\" maxLength=\"20\" name=\"");
			out.print(data.name); out.print("_1D\" id=\"");  out.print(data.name); out.print("_1D\" />");
			out.print("<input type=\"text\" dojoType=\"dijit.form.TimeTextBox\" style=\"width: 12\" maxLength=\"12\" name=\"");
			out.print(data.name); out.print("_1T\" id=\"");  out.print(data.name); out.print("_1T\" />");
			out.print("</div>");
    	} else if ("time".equals(data.type)) {
			out.print("<input type=\"text\" dojoType=\"dijit.form.TimeTextBox\" style=\"width: 12\" maxLength=\"12\" name=\"");
			out.print(data.name);
			// When mandatory, the name's closing quote is printed early so class and required can
			// follow. The quote before value then closes required, giving name="x"
			// class="mandatory" required="true" value=...
			if (data.mandatory) {
				out.print("\"");
    			out.print(" class=\"mandatory\"");
    			out.print(" required=\""); out.print(data.mandatory); 
			}
			out.print("\" value=\"");
			// The stored value is wrapped into the TimeTextBox form, e.g. "14:30" becomes
			// "T14:30:00".
			out.print("T" + escapeAttr(data.value) + ":00");
    		out.print("\" id=\"");  out.print(data.id);  out.print("\" />");
    	} else if ("datetimeperiod".equals(data.type)) {
    		// The value is slash-separated: a period choice, then from and to stamps. Each stamp
    		// is split at its 'T', which stays on the time part. For example "X/d1T10:00/d2T12:00"
    		// gives choice "X", from date "d1" and from time "T10:00".
    		String aValues[] = {"","",""};
    		String sFromDate = "";
    		String sFromTime = "";
    		String sToDate = "";
    		String sToTime = "";
    		logger.log(Level.FINEST, pageContext.getSession(), "datetimeperiod value = " + data.value);
            if (data.value != null) {
            	// With fewer than three parts only aValues[0] is used; split always returns at
            	// least one element, so that index exists.
            	aValues = data.value.split("/");
            	if (aValues.length >= 3) {
            		int i = aValues[1].indexOf('T');
            		// A stamp with no 'T', or one starting with 'T', leaves that date and time
            		// empty.
            		if (i > 0) {
            			sFromDate = aValues[1].substring(0, i);
            			sFromTime = aValues[1].substring(i);
            		}
            		i = aValues[2].indexOf('T');
            		if (i > 0) {
            			sToDate = aValues[2].substring(0, i);
            			sToTime = aValues[2].substring(i);
            		}
            	}
            }
    		// The period choice is a select from the FILTERPERIOD category whose change handler
    		// calls updateDateBox with the field name and the id of the box group written next.
    		out.print(db.getParameterHTML(data.name, data.id, "select", data.label, data.labelStyle, "FILTERPERIOD", data.sql, data.colspan, "1", data.size, data.maxlength, aValues[0], data.mandatory ? "1" : "0", data.readOnly ? "1" : "0", "updateDateBox('" + data.name + "', '" + data.name + "_1_2')", null, null, (HttpServletRequest) pageContext.getRequest()));
    		out.print("<div id=\""); out.print(data.name); out.print("_1_2"); out.print("\" class=\"eppStdFormInput\" style=\"\">");
    		out.print("<input type=\"text\"  dojoType=\"dijit.form.DateTextBox\" style=\"clear: left, width: 20\" maxLength=\"20\" name=\"");
			out.print(data.name); out.print("_1D\" id=\"");  out.print(data.name); out.print("_1D\" ");
			out.print(" value=\""); out.print(escapeAttr(sFromDate));  out.print("\"/>");
			out.print("<input type=\"text\" dojoType=\"dijit.form.TimeTextBox\" style=\"width: 12\" maxLength=\"12\" name=\"");
			out.print(data.name); out.print("_1T\" id=\"");  out.print(data.name); out.print("_1T\" ");
			out.print(" value=\""); out.print(escapeAttr(sFromTime));  out.print("\"/>");
			out.print("<label for=\""); out.print(data.name); out.print("_2D\" >");  out.print(msgs.getString("Label.And")); out.print("</label>");
			out.print("<input type=\"text\"  dojoType=\"dijit.form.DateTextBox\" style=\"clear: left, width: 20\" maxLength=\"20\" name=\"");
			out.print(data.name); out.print("_2D\" id=\"");  out.print(data.name); out.print("_2D\" ");
			out.print(" value=\""); out.print(escapeAttr(sToDate));  out.print("\"/>");
			out.print("<input type=\"text\" dojoType=\"dijit.form.TimeTextBox\" style=\"width: 12\" maxLength=\"12\" name=\"");
			out.print(data.name); out.print("_2T\" id=\"");  out.print(data.name); out.print("_2T\" ");
			out.print(" value=\""); out.print(escapeAttr(sToTime));  out.print("\"/>");
			out.print("</div>");
			// Makes the same updateDateBox call as the select's change handler once at render,
			// with the initial selection.
			out.print("<script language=\"javascript\">");
    			out.print("updateDateBox(\"");  out.print(data.name);  out.print("\", \"");  out.print(data.name);  out.print("_1_2"); out.print("\");");
    		out.print("</script>");
    	}
    	
    	// Closes the group div opened for the period type; the final div closes the name_disp
    	// wrapper.
    	if (bGroupDiv) { out.print("</div>"); }
    	
    	out.print("</div>");
    	}
    }
