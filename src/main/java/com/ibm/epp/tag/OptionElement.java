package com.ibm.epp.tag;

/**
 * OptionElement
 * 
 * This bean contains the following informations for each element
 * that compose a select of the HTML :
 * <li/> option (label)
 * <li/> value
 * <li/> selected option
 * 
 * It is used as a bean container for tag {@link OptionFillTag}
 * to allow the fill of the select options with JavaScript.
 * 
 * @see OptionFillTag
 *
 */

public class OptionElement {
	
	private String option = null; // Option visible on the JSP
	private String value = null; // Value of the option
	private boolean selected = false; // is selected or not

	public void setOption(String s){option=s;}
	public String getOption(){return option;}

	public void setValue(String s){value=s;}
	public String getValue(){return value;}

	public void setSelected(boolean b){selected=b;}
	public boolean getSelected(){return selected;}
}
