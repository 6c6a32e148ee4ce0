package com.ibm.epp.actions;

import com.ibm.epp.frame.ControllerServlet;
import com.ibm.epp.frame.JspHelper;
import com.ibm.epp.frame.Logger;
import com.ibm.epp.frame.WhereClause;

import java.io.IOException;
import java.util.logging.Level;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Utility methods used by multiple {@link IAction}s.
 */
public class ActionHelper {
	private static final String copyright = "Licensed materials - Property of Example Vendor  " + "5655-FIN 5724-D96 "
			+ " (C) Copyright Example Vendor 2008,2011 " + " All Rights Reserved. "
			+ "US Government Users Restricted Rights - Use, duplication or disclosure"
			+ " restricted by GSA ADP Schedule Contract with Example Vendor.";

	/**
	 * Forwards to the page named by the TO_PAGE request attribute, if it is set.
	 * 
	 * @param request
	 *            - HTTP servlet request to be forwarded
	 * @param response
	 *            - HTTP servlet response that is to get forwarded output
	 */
	public static final void forward(HttpServletRequest request, HttpServletResponse response) throws IOException,
			ServletException {
		// Does nothing when TO_PAGE is unset, so this call never writes the response in that case.
		// Every action shown here sets TO_PAGE just before calling it.
		String toPage = (String) request.getAttribute("TO_PAGE");
		logger.log(Level.FINE, request, "(ActionHelper.forward) toPage = " + toPage);
		if (toPage != null)
			forward(request, response, toPage);
	}

	/**
	 * Forward to target page while updating {@link JspHelper} to make data
	 * available for use by JSP.
	 * 
	 * @param request
	 *            - HTTP servlet request to be forwarded
	 * @param response
	 *            - HTTP servlet response that is to get forwarded output
	 * @param fwdDest
	 *            - destination to forward request to
	 * 
	 * @throws ServletException
	 *             if a Servlet error occurs
	 * @throws IOException
	 *             if an I/O error occurs
	 * 
	 * @see JspHelper#update(HttpServletRequest)
	 */
	public static final void forward(HttpServletRequest request, HttpServletResponse response, String fwdDest)
			throws IOException, ServletException {
		logger.log(Level.FINE, request, "(ActionHelper.forward) : " + fwdDest);
		RequestDispatcher rd = request.getRequestDispatcher(fwdDest);
		// JspHelper.update runs before rd.forward so the data it prepares is already in place when
		// the target JSP renders.
		JspHelper.update(request);
		rd.forward(request, response);
	}

	/**
	 * Joins the date field (controlPrefix + "D") and the time field (controlPrefix + "T") with no
	 * separator. The result is kept in the session under sessionAttr, where
	 * setWhereClauseWhenPageInit reads it back. Example: prefix "Created_1" reads Created_1D and
	 * Created_1T and is stored as BATCH_FILTER_PERIOD_1_START.
	 */
	public static final String getDateTimeEntry(HttpServletRequest request, String controlPrefix, String sessionAttr) {
		StringBuffer sb = new StringBuffer();
		sb.append(request.getParameter(controlPrefix + "D"));
		String time = request.getParameter(controlPrefix + "T");
		sb.append(time);
		String s = sb.toString();
		request.getSession().setAttribute(sessionAttr, s);
		logger.log(Level.FINEST, request, "saving sessionAttr = " + s);
		return s;
	}

	/**
	 * Date-only counterpart of getDateTimeEntry. It reads just controlPrefix + "D" and stores
	 * nothing in the session.
	 */
	public static final String getDateEntry(HttpServletRequest request, String controlPrefix) {
		StringBuffer sb = new StringBuffer();
		sb.append(request.getParameter(controlPrefix + "D"));
		return sb.toString();
	}

	protected static final Logger logger = Logger.getLogger(ActionHelper.class.getName());

	/**
	 * Checks if the WHERE clause for the search result data access loading
	 * already exists in the request or if we need to construct it anew (on set
	 * up of the page for initial entry).
	 */
	public static final void setWhereClauseWhenPageInit(ControllerServlet svlt, HttpServletRequest request,
			String sessionFilterAttribute, String defaultFilter, String dbColumn, String objTableAlias, String resource) {
		logger.log(Level.FINE, request, "ActionHelper.setWhereClauseWhenPageInit");
		String where = (String) request.getAttribute("WHERE_CLAUSE");
		// only build the WHERE clause when the request doesn't carry one yet
		if ((where == null) || (where.length() == 0)) {
			WhereClause whereClause = new WhereClause(svlt, request, resource, objTableAlias, false);
			// The filter type and range come from the session keys a search action wrote:
			// sessionFilterAttribute itself, plus "_START" and "_END" (e.g.
			// ALL_ALERT_FILTER_PERIOD_START from AlertSearch). A missing or empty type falls back
			// to defaultFilter.
			String filterPeriod1Type = (String) request.getSession().getAttribute(sessionFilterAttribute);
			if (filterPeriod1Type == null || filterPeriod1Type.length() == 0)
				filterPeriod1Type = defaultFilter;
			String startDate = (String) request.getSession().getAttribute(sessionFilterAttribute + "_START");
			String endDate = (String) request.getSession().getAttribute(sessionFilterAttribute + "_END");
			whereClause.addDateRange(filterPeriod1Type, dbColumn, startDate, endDate, objTableAlias);
			whereClause.updateRequest();
		}
	}

	/**
	 * Checks if the WHERE clause for the search result data access loading
	 * already exists in the request or if we need to construct it anew (on set
	 * up of the page for initial entry).
	 */
	public static final void setWhereClauseWhenPageInit(ControllerServlet svlt, HttpServletRequest request,
			String sessionFilterAttribute, String defaultFilter1, String defaultFilter2, String dbColumn1,
			String dbColumn2, String resource, String appIDTablePrefix) {
		logger.log(Level.FINE, request, "ActionHelper.setWhereClauseWhenPageInit");
		String where = (String) request.getAttribute("WHERE_CLAUSE");
		// only build the WHERE clause when the request doesn't carry one yet
		if ((where == null) || (where.length() == 0)) {
			WhereClause whereClause = new WhereClause(svlt, request, resource, appIDTablePrefix, false);
			// Keys follow the two-range layout. The types are read from sessionFilterAttribute +
			// "_1" and "_2", and the bounds from + "_1_START", "_1_END", "_2_START" and "_2_END",
			// as BatchSearch writes them with BATCH_FILTER_PERIOD. Each type falls back to its own
			// default when missing or empty.
			String filterPeriod1Type = (String) request.getSession().getAttribute(sessionFilterAttribute + "_1");
			if (filterPeriod1Type == null || filterPeriod1Type.length() == 0)
				filterPeriod1Type = defaultFilter1;
			String filterPeriod2Type = (String) request.getSession().getAttribute(sessionFilterAttribute + "_2");
			if (filterPeriod2Type == null || filterPeriod2Type.length() == 0)
				filterPeriod2Type = defaultFilter2;
			String createdStart = (String) request.getSession().getAttribute(sessionFilterAttribute + "_1_START");
			String createdEnd = (String) request.getSession().getAttribute(sessionFilterAttribute + "_1_END");
			String statusStart = (String) request.getSession().getAttribute(sessionFilterAttribute + "_2_START");
			String statusEnd = (String) request.getSession().getAttribute(sessionFilterAttribute + "_2_END");
			// Both ranges are qualified with the given table alias.
			whereClause.addDateRange(filterPeriod1Type, dbColumn1, createdStart, createdEnd, appIDTablePrefix);
			whereClause.addDateRange(filterPeriod2Type, dbColumn2, statusStart, statusEnd, appIDTablePrefix);
			whereClause.updateRequest();
		}
	}
}
