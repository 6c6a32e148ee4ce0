package com.ibm.epp.actions;

import com.ibm.epp.frame.ControllerServlet;
import com.ibm.epp.frame.CustomQuery;
import com.ibm.epp.frame.CustomQueryParser;
import com.ibm.epp.frame.Logger;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * CustomSearch. 
 */
public class CustomSearch extends IAction {
	
	/** Copyright statement. */
	private static final String copyright = 
		"Licensed materials - Property of IBM  5655-FIN 5724-D96 "+
		" (C) Copyright IBM Corp. 2008,2011  All Rights Reserved."+
		" US Government Users Restricted Rights - Use, duplication"+
		" or disclosure restricted by GSA ADP Schedule Contract with"+
		" IBM Corp."; //$NON-NLS-1$

	/** Permissions required for res:/act */
	private static ResourcePermission[] resperms = new ResourcePermission[] {
		new ResourcePermission("custom_search.jsp-search", "*", "*"),
		new ResourcePermission("custom_search.jsp-refresh", "*", "*")
	};
	private static String[] triggers;

	public CustomSearch() {
		super();
	};
	
	/**
	 * @see com.ibm.epp.actions.IAction#getTriggers()
	 */
	@Override
	public String[] getTriggers() {
		return triggers;
	}

	/**
	 * @see com.ibm.epp.actions.IAction#getResPerms()
	 */
	@Override
	protected ResourcePermission[] getResPerms() {
		return resperms;
	}

	/**
	 * The action itself.
	 * @param svlt The invoking servlet.
	 * @param request The associated request.
	 * @param response The associated response.
	 * @throws Exception Yes.
	 */
	public void run(ControllerServlet svlt, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		logger.log(Level.FINER, request, "(ControllerServlet.action_custom_search)"); //$NON-NLS-1$
		String reportKey = request.getParameter("searchKey"); //$NON-NLS-1$
		CustomQueryParser cqp = new CustomQueryParser();
		// A null parse result ends the action. Nothing is forwarded and no error is sent.
		CustomQuery custQry = cqp.parse(reportKey, request);
		if (custQry==null) return;

		// resperms uses "*" wildcards, so the real check uses the resource and permission carried
		// by the parsed query. That is why it must follow parse.
		if (!checkAuthorization(
			svlt, request, response, null, custQry.getResource(), 
			custQry.getPermission(), null)) {
			return; // not valid
		} // valid auth?

		// The session holds this same query object, so the removeParam calls below change what the
		// session sees.
		request.getSession().setAttribute("REPORT_DEFN", custQry); //$NON-NLS-1$
		if (custQry.hasParams()) { // check for parameter vals....
			boolean bGotAllParams = true;
			// This counts only params that keep a value. It is both the WHERE_PARAM_n suffix and
			// the index handed to removeParam, since a removed param does not advance it.
			int paramCount = 0;
			for (Iterator<Properties> paramIter = custQry.getParams();
					paramIter.hasNext(); ) {
				Properties param = paramIter.next();
				String whereParamName = "WHERE_PARAM_"+paramCount; //$NON-NLS-1$
				logger.log(Level.FINEST, request, "whereParamName = "+whereParamName); //$NON-NLS-1$
				String paramName = (String) param.get("name"); //$NON-NLS-1$
				String paramType = (String) param.get("type"); //$NON-NLS-1$
				String requestParamVal = request.getParameter(paramName);
				logger.log(Level.FINEST, request, "requestParamVal["+paramName+"] = "+(requestParamVal)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				logger.log(Level.FINEST, request, "paramType = "+(paramType)); //$NON-NLS-1$ //$NON-NLS-2$

				// Once one param is missing this stays false. Every later param is then skipped,
				// with no attribute set and no removal.
				bGotAllParams &= (requestParamVal != null);
				if (bGotAllParams) {
					logger.log(Level.FINEST, request, "requestParamVal.length() = "+(requestParamVal.length())); //$NON-NLS-1$ //$NON-NLS-2$
					// An empty value drops the param from the query.
					if (requestParamVal.length()==0) { // empty to indicate
						// this param not be used in query.... must remove it!
						logger.log(Level.FINEST, request, "removing param "+whereParamName); //$NON-NLS-1$ //$NON-NLS-2$
						custQry.removeParam(paramCount); 
					} else {
						if ("string".equalsIgnoreCase(paramType)) { //$NON-NLS-1$
							logger.log(Level.FINEST, request, "string"); //$NON-NLS-1$
							request.setAttribute(whereParamName, requestParamVal);
						} else if ("integer".equalsIgnoreCase(paramType)) { //$NON-NLS-1$
							logger.log(Level.FINEST, request, "integer"); //$NON-NLS-1$
							// A non-numeric value throws NumberFormatException out of run.
							Long longVal = Long.valueOf(requestParamVal);
							request.setAttribute(whereParamName, longVal);
						} else if ("decimal".equalsIgnoreCase(paramType)) { //$NON-NLS-1$
							logger.log(Level.FINEST, request, "decimal"); //$NON-NLS-1$
							// Attempt to get into US-format numeric...
							Double doubleVal = Double.valueOf(requestParamVal.
								replaceAll(",", ".").replaceAll(" ",""));  //$NON-NLS-1$ //$NON-NLS-2$
							request.setAttribute(whereParamName, doubleVal);
						} else if ("date".equalsIgnoreCase(paramType)) {  //$NON-NLS-1$
							logger.log(Level.FINEST, request, "date"); //$NON-NLS-1$
							Date date = dateSDF.parse(requestParamVal);
							request.setAttribute(whereParamName, date);
						} else if ("datetime".equalsIgnoreCase(paramType)) {  //$NON-NLS-1$
							logger.log(Level.FINEST, request, "datetime"); //$NON-NLS-1$
							// The parsed value comes from getDateTimeEntry. requestParamVal only
							// decides that this branch runs.
							String dateTimeEntry = ActionHelper.getDateTimeEntry(
								request, paramName,
								"REPORT_"+reportKey+"_"+whereParamName);  //$NON-NLS-1$ //$NON-NLS-2$
							// Non-lenient, so out-of-range fields throw ParseException instead of
							// rolling over.
							dateTimeSDF.setLenient(false);
							Date dateTime = dateTimeSDF.parse(dateTimeEntry);
							request.setAttribute(whereParamName, dateTime);
						}
						// An unrecognised type sets no attribute but still takes a WHERE_PARAM
						// slot.
						paramCount++;
					} // length!=0
				} // all params
			} // each WHERE param
			if (!bGotAllParams) {
				// The key is URL-encoded because it is placed inside a query string within a
				// JavaScript call.
				request.setAttribute("CUSTOM_SEARCH_FILTER",  //$NON-NLS-1$
					"updateSearch('custom_search_filter.jsp?searchKey="+URLEncoder.encode(reportKey, "UTF-8")+"')"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			} // all params?
			// When a param was missing, this counts only params handled before it.
			request.setAttribute("WHERE_PARAM_COUNT", new Integer(paramCount)); //$NON-NLS-1$
		} // hasParams

		ActionHelper.forward(
			request, response);
	} // run
	
	private SimpleDateFormat dateSDF = new SimpleDateFormat(
			"yyyy-MM-dd"); //$NON-NLS-1$
	private SimpleDateFormat dateTimeSDF = new SimpleDateFormat(
			"yyyy-MM-dd'T'HH:mm:ss"); //$NON-NLS-1$

	private static final Logger logger = Logger.getLogger(
		CustomSearch.class.getName());

} // CustomSearch
