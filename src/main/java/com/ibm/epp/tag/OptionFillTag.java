package com.ibm.epp.tag;

import com.ibm.epp.frame.Menu;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * OptionFillTag
 * 
 * This tag writes JavaScript that fills the options of a <select>
 * of an HTML page.
 * 
 * The options are created from the elements of the given source.
 * The selected option can be given by index or by value.
 * 
 * The container calls the methods setScript(), setId(), setOption(), setValue(), setSource(), ...
 * before calling doStartTag().
 * And finaly, it calls doEndTag().
 * 
 * This data is used by the bean {@link OptionElement}.
 * 
 *  @see OptionElement
 * 
 */
public class OptionFillTag extends BodyTagSupport {
	
	/**
	 * Internal Option beans container
	 */
	private Vector options = null;
	
	/**
	 * indicates that the output is wrapped in a script tag
	 */
	private boolean script = false;
	
	/**
	 * The imput tag Id.
	 */
	private String id = null;
	
	/**
	 * The property read from each source element to get the option label.
	 */
	private String option = null;
	
	/**
	 * The property read from each source element to get the option value.
	 */
	private String value = null;
	
	// Sources...
	private Collection collection = null;
	private Iterator iterator = null;
	private Enumeration enumer = null;
	private Object[] array = null;
	
	/**
	 * The index in the list to select
	 */
	private String selectedInd = null;
	/**
	 * The value to search in the list to select
	 */
	private String selectedVal = null;

	
	/**
	 * Method set by the container to set the Java Script flag.
	 * @param b
	 */
	public void setScript(boolean b) {
		script = b;
	}
	
	/**
	 * Method used to get the JavaScript flag
	 * @return
	 */
	public boolean getScript() {
		return script;
	}
	
	/**
	 * Method set by the container to set the input ID.
	 * @param s
	 */
	public void setId(String s) {
		id = s;
	}
	
	/**
	 * Method to get the input ID.
	 * @return
	 */
	public String getId() {
		return id;
	}
	
	/**
	 * Method set by the container to set the source lists.
	 * @param obj
	 */
	public void setSource(Object obj) {
		if (obj instanceof Vector) {
			enumer = ((Vector)obj).elements();
		} else if (obj instanceof Enumeration) {
			enumer =(Enumeration)obj;
		} else if (obj instanceof Iterator) {
			iterator =(Iterator)obj;
		} else if (obj instanceof Collection) {
			collection = (Collection)obj;
			iterator = collection.iterator();
		} else if (obj instanceof Object[]) {
			array = ((Object[])obj);	
		}
	}
	
	/**
	 * Add an option value
	 * @param o the Option text
	 * @param v optional value
	 * @param s selected flag
	 */
	public void addOption(String o, String v, boolean s) {
		OptionElement op = new OptionElement();
		op.setOption(o);
		if (v!=null) op.setValue(v);
		op.setSelected(s);
		if (options==null) options = new Vector();
		options.addElement(op);
	}
	
	/**
	 * Method set by the container to set the index to select. 
	 * @param i
	 */
	public void setSelectedInd(int i){selectedInd = ""+i;}
	
	/**
	 * Method used to get the index to select.
	 * @return
	 */
	public int getSelectedInd() {
		if (selectedInd==null) return -1;
		return Integer.parseInt(selectedInd);
	}
	
	/**
	 * Select the Option by its index.
	 * top is 1
	 * @param i the index
	 */
	public void setSelectedIndex(int i) {
		if (options!=null) {
			if (i>0 && i<=options.size()) {
				OptionElement el = (OptionElement)options.elementAt(i-1);
				el.setSelected(true);
			}
		}
	}

	/**
	 * Set the value to select in the list
	 * @param s
	 */
	public void setSelectedVal(String s) {selectedVal=s;}
	
	/**
	 * Get the value to select in the list
	 * @return
	 */
	public String getSelectedVal() {return selectedVal;}
	
	/**
	 * Select the Option by its value.
	 * @param s the value
	 */
	public void setSelectedValue(String s) {
		if (options!=null) {
			OptionElement el;
			for (int i=0; i<options.size(); i++) {
				el = (OptionElement)options.elementAt(i);
				if (s.equals(el.getValue())) {
					el.setSelected(true);
				}
			}
		}
	}

	/**
	 * Method set by the container to set the option label property.
	 * @param s
	 */
	public void setOption(String s) {
		option = s;
	}
	
	/**
	 * Method used to get the option label property.
	 * @return
	 */
	public String getOption() {
		return option;
	}
	
	/**
	 * Method set by the container to set the option value property.
	 * @param s
	 */
	public void setValue(String s) {
		value = s;
	}
	
	/**
	 * Method used to get the option value property.
	 * @return
	 */
	public String getValue() {
		return value;
	}
	
	/**
	 * This method is called by the container of the page that use this tag.
	 * It creates the options from the source before the body is evaluated.
	 */
	public int doStartTag() throws JspException {

		// Add the options of source ?
		if (array!=null) {
			for (int i=0; i<array.length; i++) {
				createOption(array[i],option,value);
			}
			array = null;
		} else if (enumer!=null) {
			while (enumer.hasMoreElements()) {
				createOption(enumer.nextElement(),option,value);
			}
			enumer = null;
		} else if (iterator!=null) {
			while (iterator.hasNext()) {
				createOption(iterator.next(),option,value);
			}
			iterator = null;
		}
		return EVAL_BODY_BUFFERED;
	}
	
	/**
	 * This method is called by the container of the page that use this tag.
	 * It draws the JavaScript of the Select options for the given ID,
	 * after clearing the options already in the select.
	 */
	public int doEndTag() throws JspException {
		StringBuffer buf = new StringBuffer("");
		
		// Is selectedInd given ?
		if (selectedInd!=null) setSelectedIndex(Integer.parseInt(selectedInd));
		
		// Is selectedVal given ?
		if (selectedVal!=null){
			setSelectedValue(selectedVal);
		}
		
		// Open the script tag if asked
		if (script) buf.append("\n<script language=\"JavaScript\" type=\"text/javascript\">\n");
		else buf.append("\n");
		
		// Clear the options of the select
		buf.append("obList=document.getElementById('");
		buf.append(id);
		buf.append("');");
		buf.append("obList.options.length=0;");

		if (options!=null) {
			OptionElement op;
			for (int i=0; i<options.size(); i++) {
				op = (OptionElement)options.elementAt(i);
				buf.append("nextOp=new Option('");
				buf.append(Menu.jsEscape(op.getOption()));
				buf.append("','");
				String value = op.getValue();
				if (value==null) {
					value = op.getOption();
				}
				buf.append(Menu.jsEscape(value));
				buf.append("');");
	
				if (op.getSelected() ) {
					buf.append("nextOp.selected=true;");
				}
				buf.append("obList.options.add(nextOp);");
			}
		}
		
		if (script) buf.append("\n</script>\n");
		else buf.append("\n");
		
		try {
			pageContext.getOut().write(buf.toString());
			pageContext.getOut().flush();
		} catch (Exception ex) {
			throw new JspException("Could not write data "+ex.toString());
		}
		dropData();
		return EVAL_PAGE;
	}
	/**
	 * Method releasing the tag.
	 */
	@Override
	public void release() {
		super.release();
		dropData();
	}
	/**
	 * Method to clean the internal data.
	 */
	private void dropData() {
		options = null;
		script = false;
		id = null;
		option = null;
		value = null;
		collection = null;
		iterator = null;
		enumer = null;
		array = null;
		selectedInd = null;
		selectedVal = null;
	}
	
	/**
	 * Method to extract and returns the corresponding value for the key
	 * @param bean
	 * @param prop
	 * @return
	 * @throws IllegalAccessException
	 * @throws NoSuchMethodException
	 * @throws InvocationTargetException
	 */
	private String getProperty(Object bean, String prop) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		Object returned=null;
		if (bean instanceof Map) {
			returned = ((Map)bean).get(prop);
		} else if (bean instanceof Hashtable) {
			returned = ((Hashtable)bean).get(prop);
		} else {
			Class beanClass = bean.getClass();
			final Class[] classes = new Class[0];
			final Object[] values = new Object[0];
			Method beanM = beanClass.getMethod(getMethodName(prop),classes);
			returned = beanM.invoke(bean,values);
		}
		if (returned==null) return "";
		return ""+returned;
	}
	/**
	 * Method to build the get method name of the object.
	 * @param prop
	 * @return
	 */
	private String getMethodName(String prop) {
		String firstChar = prop.substring(0,1);
		return "get"+firstChar.toUpperCase()+prop.substring(1);
	}
	
	/**
	 * Method to create options.
	 * 
	 * @param obj
	 * @param opProp
	 * @param valProp
	 * @throws JspException
	 */
	private void createOption(Object obj, String opProp, String valProp) throws JspException {
		String op =""+obj;
		String val = null;

		if (opProp!=null){
			try {
				op = getProperty(obj,opProp);
			} catch (Exception ex1) {
				throw new JspException("Could not get option "+ex1.toString());
			}
		}
		if (valProp!=null){
			try {
				val = getProperty(obj,valProp);
			} catch (Exception ex1) {
				throw new JspException("Could not get value "+ex1.toString());
			}
		}
		
		boolean selected = false;
		if (val!=null) selected = val.equals(getSelectedVal());

		addOption(op,val,selected);
	}
	
}
