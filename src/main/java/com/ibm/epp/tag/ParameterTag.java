/*
 * Renders one parameter field. doEndTag fills defaults into unset attributes, then asks the
 * DBManager stored in the session under "DB_MANAGER" for the field's HTML, passing every attribute
 * and the request. It prints the result. Subclasses such as FilterPeriodTag set fixed attributes
 * before calling this doEndTag, so the defaults apply only to what they leave unset. If the
 * session holds no DBManager, nothing is written.
 */
package com.ibm.epp.tag;

import com.ibm.epp.frame.DBManager;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * ParameterTag
 * This class is a custom tag to handle parameters.
 * Unset attributes get default values, then the HTML of the
 * parameter field is built by the DBManager of the session
 * and written to the page.
 * 
 */
public class ParameterTag extends TagSupport {
	
	private String name = null;
	private String type = null;
	private String label = null;
	private String labelStyle = null;
	private String category = null;
	private String sql = null;
	private String colspan = null;
	private String fieldonly = null;
	private String size = null;
	private String maxlength = null;
	private String value = null;
	/**
	 * Flag-like attributes such as mandatory and readOnly are kept as strings, and their default
	 * is "0".
	 */
	private String mandatory = null;
	private String readOnly = null;
	private String onChange = null;
	private String id = null;
	private String multiple = null;
	private String noBlank = null;

	public void setName(String s) {
		name = s;
	}
	public void setType(String s) {
		type = s;
	}	
	public void setLabel(String s) {
		label = s;
	}	

	public void setLabelStyle(String s) {
		labelStyle = s;
	}	
	
	public void setCategory(String s) {
		category = s;
	}	
	public void setSql(String s) {
		sql = s;
	}	
	public void setColspan(String s) {
		colspan = s;
	}	
	public void setFieldonly(String s) {
		fieldonly = s;
	}	
	public void setSize(String s) {
		size = s;
	}	
	public void setMaxlength(String s) {
		maxlength = s;
	}	
	public void setValue(String s) {
		value = s;
	}	
	public void setMandatory(String s) {
		mandatory = s;
	}	
	public void setReadOnly(String b) {
		readOnly = b;
	}	
	public void setMultiple(String b) {
		multiple = b;
	}	
	public void setNoBlank(String b) {
		noBlank = b;
	}	
	
	public String getOnChange() {
		return onChange;
	}
	public void setOnChange(String onChange) {
		this.onChange = onChange;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public int doEndTag( ) {
		try {
			// type, colspan and fieldonly get defaults when null or empty. size, maxlength, value,
			// mandatory, readOnly, onChange and id get defaults only when null. name, label,
			// labelStyle, category, sql, multiple and noBlank get no default and may be passed on
			// as null.
			if (type==null || type.equals("")) setType("text");
			if (colspan==null || colspan.equals("")) setColspan("1");
			if (fieldonly==null || fieldonly.equals("")) setFieldonly("0");
			if (size==null) setSize("");
			if (maxlength==null) setMaxlength("");
			if (value==null) setValue("");
			if (mandatory==null) setMandatory("0");
			if (readOnly==null) setReadOnly("0");
			if (onChange==null) setOnChange("");
			if (id==null) setId("");
			DBManager db = (DBManager)pageContext.getSession().getAttribute("DB_MANAGER");
			if (db!=null) {
				// The arguments are positional, so their order must match getParameterHTML's
				// parameter list exactly.
				pageContext.getOut().println(db.getParameterHTML(name,id,type,label,labelStyle,category,sql,colspan,fieldonly,size,maxlength,value,mandatory,readOnly,onChange,multiple,noBlank,(HttpServletRequest)pageContext.getRequest()));
			}
		} catch (IOException ioe) {
		}
		return EVAL_PAGE;
	}
}
