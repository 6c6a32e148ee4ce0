package com.ibm.epp.tag;

import javax.servlet.jsp.tagext.TagSupport;

/**
 * MenuTag
 * Tag without behaviour of its own.
 *
 */
public class MenuTag extends TagSupport {

}
