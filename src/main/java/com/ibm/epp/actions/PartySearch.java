/*
 * Builds a filter for involved-party searches from request parameters and forwards the request to
 * the search results page. run registers filters on ID, name, type, reference and delete flag,
 * then two optional date windows on EFF_DATE and END_DATE. Each window's kind comes from its own
 * request parameter and its bounds from two date-time entries. updateRequest runs only after every
 * filter is registered, and the page, title, resource and action attributes are set before the
 * forward. The permission array is static, so every instance shares it.
 */
package com.ibm.epp.actions;

import com.ibm.epp.frame.ControllerServlet;
import com.ibm.epp.frame.WhereClause;

import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *  Party search.
 *  */
public class PartySearch extends IAction {

    /** The copyright informaiton */
	private static final String copyright = "Licensed materials - Property of Example Corp.  (C) Copyright Example Corp.  All Rights Reserved.";

    /**
     * Resource name used by both permissions and by the where clause. The RESOURCE attribute set
     * in run repeats it as a literal, so a rename must change both.
     */
    private static String resource = "involved_party";
    
    /**
     * Both entries grant "view" on the same resource, one keyed for a party search and one for a
     * refresh.
     */
    private static ResourcePermission [] resperms = new ResourcePermission[]{
        								new ResourcePermission("involved_party-search", resource, "view"),
                                		new ResourcePermission("involved_party-refresh", resource, "view") };
      
    /**
     * Never assigned, so getTriggers always returns null.
     */
    private static String [] triggers = null;
    		
    public PartySearch() {}
    
    @Override
    protected ResourcePermission [] getResPerms() {
        return resperms; 
    }
    
    @Override
    public String[] getTriggers() {
        return triggers; 
    }


    @Override
    public void run(ControllerServlet svlt, HttpServletRequest request, HttpServletResponse response)
	throws Exception {

		logger.log(Level.FINER, request, "(ControllerServlet.action_partySearch)");
		
        // Built over the same resource string the permissions use; "AV" and true are passed as
        // given.
        WhereClause whereClause = new WhereClause(svlt, request, resource, "AV", true);
        // The raw values pick the kind of window for each date range below, and are null when the
        // parameter is absent.
        String filter1Type = request.getParameter("EffectiveDate");
        String filter2Type = request.getParameter("EndDate");
	 
		whereClause.add("ParID", "P.ID",     WhereClause.DECIMAL, WhereClause.EQUAL);
		whereClause.add("NAME",  "P.NAME",   WhereClause.STRING, WhereClause.LIKE);
		whereClause.add("TYPE",  "P.TYPE",   WhereClause.STRING, WhereClause.EQUAL);
		whereClause.add("RID",   "P.REF_ID", WhereClause.STRING, WhereClause.LIKE);
		
		// DELETE_FLAG uses the bare column name, without the P. prefix used by the four filters
		// above.
		whereClause.add("DELETE_FLAG", "DELETE_FLAG", WhereClause.STRING, WhereClause.EQUAL);
		
		// Windowing
		String windowingEffectiveDateStart = ActionHelper.getDateTimeEntry(request, "EffectiveDate_1", "PARTY_CREATED_START");
		// Each bound pairs a request field such as EffectiveDate_2 with a second key; the start
		// and end pairs feed addDateRange for EFF_DATE and END_DATE.
		String windowingEffectiveDateEnd = ActionHelper.getDateTimeEntry(request, "EffectiveDate_2", "PARTY_CREATED_END");
		String windowingEndDateStart = ActionHelper.getDateTimeEntry(request, "EndDate_1", "PARTY_STATUS_START");
		String windowingEndDateEnd = ActionHelper.getDateTimeEntry(request, "EndDate_2", "PARTY_STATUS_END");
		// Conditionally add the EFF_DATE to the where clause
		whereClause.addDateRange(filter1Type, "EFF_DATE", windowingEffectiveDateStart, windowingEffectiveDateEnd, null);
		// Conditionally add the END_DATE to the where clause
		whereClause.addDateRange(filter2Type, "END_DATE", windowingEndDateStart, windowingEndDateEnd, null);
		
		// Called once all filters, including both date ranges, are registered.
		whereClause.updateRequest();
		
        // --------------------------------
        // -- forward to search results   

        request.setAttribute("TO_PAGE", "search_results.jsp");
        // These are set on the same request that ActionHelper.forward receives, so they must come
        // before that call.
        request.setAttribute("TITLE",  "Title.PartySearch");
        request.setAttribute("RESOURCE", "involved_party");
        request.setAttribute("ACTION", "view");
        
		ActionHelper.forward(request, response);

	}

}
