package com.ibm.epp.tag;

/**
 * FilterPeriodTag
 * This tag is used to define period type for filter
 *
 */
public class FilterPeriodTag extends ParameterTag {
	
	@Override
	public int doEndTag( ) {
		setType("select");
		setLabel("Label.FilterPeriodType");
		setCategory("FILTERPERIOD");
		setMandatory("1");
		return super.doEndTag();
	}

}
