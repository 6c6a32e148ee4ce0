package com.ibm.epp.frame;

import com.ibm.epp.security.PMPSecurityManager;
import com.ibm.ima.security.authorization.IMAUser;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public final class MultiBankHelper {

	private static final String copyright = "Licensed materials - Property of Exemplar " +
	" 5655-FIN 5724-D96 " +
	" (C) Copyright Exemplar Corp. 2008,2011 " +
	" All Rights Reserved. " +
	"US Government Users Restricted Rights - Use, duplication or disclosure " +
	"restricted by GSA ADP Schedule Contract with Exemplar Corp.";

	/** This is the tag that indicates the location that the multi bank clause needs to be inserted into the query. */
	public static final String MULTIBANK_MARKER_TAG = "/* EPP_MB_CLAUSE */";

	/**
	 * Regex form of MULTIBANK_MARKER_TAG for replaceAll, which reads its first argument as a
	 * regular expression; the asterisks are escaped because a bare '*' is a quantifier.
	 */
	private static final String MULTI_BANK_REPLACE_PAT = "/\\* EPP_MB_CLAUSE \\*/";

	/** The class specific Logger which outputs this class's name with all log messages. */
	private static final Logger logger = Logger.getLogger(MultiBankHelper.class.getName());

	/**
	 * Determines whether the given query is using FTM64 data that contains data from multiple banks.
	 * @param session - The HttpSession for the current transaction.
	 * @param qry - The query to analyze.
	 * @return <code>true</code> if the given query needs to have the MultiBank security clause applied.
	 */
	private static boolean isOBJQuery(HttpSession session, String qry) {

		boolean bResult = false;

		// The search is case-insensitive because the query is upper-cased; only this local copy
		// changes, not the caller's string.
		qry = qry.toUpperCase();

		// Only text after the first " FROM " is searched, so names in the select list are ignored.
		// For "SELECT A FROM X.OBJ", " FROM " is at 8 and the search starts at 14. Without " FROM
		// " the whole string is searched.
		int fromIndex = qry.indexOf(" FROM ");
		//set the index to the position after the " FROM " string
		fromIndex = (fromIndex == -1) ? 0 : fromIndex + " FROM ".length();

		// Matching is by substring, so any query text that contains one of these qualified names,
		// including a longer name beginning with it, counts as a hit.
		bResult =
			(qry.indexOf(SQLHelper.qualifyTableName(session, "OBJ"), fromIndex) > 0) ||
			(qry.indexOf(SQLHelper.qualifyTableName(session, "OBJ_BASE"), fromIndex) > 0) ||
			(qry.indexOf(SQLHelper.qualifyTableName(session, "BATCH"), fromIndex) > 0)  ||
			(qry.indexOf(SQLHelper.qualifyTableName(session, "BATCH_BASE"), fromIndex) > 0) ||
			(qry.indexOf(SQLHelper.qualifyTableName(session, "TRANSACTION"), fromIndex) > 0) ||
			(qry.indexOf(SQLHelper.qualifyTableName(session, "TRANSACTION_BASE"), fromIndex) > 0) ||
			(qry.indexOf(SQLHelper.qualifyTableName(session, "TXN_PAYMENT"), fromIndex) > 0) ||
			(qry.indexOf(SQLHelper.qualifyTableName(session, "TXN_SECURITIES"), fromIndex) > 0) ||
			(qry.indexOf(SQLHelper.qualifyTableName(session, "TRANSMISSION"), fromIndex) > 0) ||
			(qry.indexOf(SQLHelper.qualifyTableName(session, "TRANSMISSION_BASE"), fromIndex) > 0) ||
			(qry.indexOf(SQLHelper.qualifyTableName(session, "SVC_PARTICIPANT"), fromIndex) > 0) ||
			(qry.indexOf(SQLHelper.qualifyTableName(session, "SVC_PARTICIPANT_BASE"), fromIndex) > 0) ||
			(qry.indexOf(MULTIBANK_MARKER_TAG, fromIndex) > 0) ||
			(qry.indexOf(SQLHelper.qualifyTableName(session, "OBJ,"), fromIndex) > 0) ||
			(qry.indexOf(SQLHelper.qualifyTableName(session, "OBJ_BASE,"), fromIndex) > 0) ||
		 	(qry.indexOf(SQLHelper.qualifyTableName(session, "BATCH,"), fromIndex) > 0)  ||
		 	(qry.indexOf(SQLHelper.qualifyTableName(session, "BATCH_BASE,"), fromIndex) > 0) ||
		 	(qry.indexOf(SQLHelper.qualifyTableName(session, "TRANSACTION,"), fromIndex) > 0) ||
		 	(qry.indexOf(SQLHelper.qualifyTableName(session, "TRANSACTION_BASE,"), fromIndex) > 0) ||
		 	(qry.indexOf(SQLHelper.qualifyTableName(session, "TXN_PAYMENT,"), fromIndex) > 0) ||
		 	(qry.indexOf(SQLHelper.qualifyTableName(session, "TXN_SECURITIES,"), fromIndex) > 0) ||
		 	(qry.indexOf(SQLHelper.qualifyTableName(session, "TRANSMISSION,"), fromIndex) > 0) ||
		 	(qry.indexOf(SQLHelper.qualifyTableName(session, "TRANSMISSION_BASE,"), fromIndex) > 0) ||
		 	(qry.indexOf(SQLHelper.qualifyTableName(session, "SVC_PARTICIPANT,"), fromIndex) > 0) ||
		 	(qry.indexOf(SQLHelper.qualifyTableName(session, "SVC_PARTICIPANT_BASE,"), fromIndex) > 0);

		if (logger.isEnabled(Level.FINEST))
			logger.log(Level.FINEST, session, "isOBJQuery() = " + bResult);

		return bResult;

	}

	/**
	 * Inspects the given query to determine if it is requesting data stored in the FTM 64-bit tables and
	 * if those tables contain data from multiple banks. If so, then the query is modified to add a security clause
	 * to restrict the data to what the current user is authorized to see.
	 * @param request - The HTTP Servlet Request containing the query and the current user's authorization data.
	 * @param qry - The original query string to be inspected and possibly modified.
	 * @return The original qry parameter if no MultiBank clause is needed
	 * or if the MultiBank clause is empty; otherwise, the original query with the MultiBank clause added.
	 * @throws Exception if no MultiBank clause is stored in the session.
	 */
	public static String applyMultiBankClause(HttpServletRequest request, String qry)
			throws Exception
	{
		// getSession() creates a session if the request has none.
		HttpSession session = request.getSession();

		// Queries that touch none of the listed tables are returned unchanged, without reading any
		// session attribute.
		if ( isOBJQuery(session, qry) )
		{
			String mbClause = (String)session.getAttribute( "MULTI_BANK_CLAUSE" );
			String mbError = (String)session.getAttribute( "MULTI_BANK_EXCEPTION" );

			// A stored permission error reaches the page as "errmsg" even though the query still
			// runs with the clause.
			if ( mbError != null )
				request.setAttribute( "errmsg", mbError );

			// The clause must already be in the session, set by getUsersMultiBankClause. An empty
			// string is allowed and means no restriction.
			if ( mbClause == null)
				throw new Exception( "No MultiBank clause." );

			//if a MUTLI_BANK_CLAUSE marker exists in the query then just replace it
			//else split the query into its sub-select components, if any, and add the clause to each of those components.
			int markerPos = qry.indexOf( MULTIBANK_MARKER_TAG );

			// Marker path: every marker is replaced. The leading " AND " means the marker must
			// follow an existing condition. An empty clause just removes the marker.
			if ( markerPos != -1 )
			{
				logger.log( Level.FINEST, session, MULTIBANK_MARKER_TAG );

				if ( mbClause.length() > 0 )
					mbClause = " AND " + mbClause;

				qry = qry.replaceAll( MULTI_BANK_REPLACE_PAT, mbClause );
				logger.log( Level.FINER, session, "qry-replaced[" + qry + "]" );
			}
			else if ( mbClause.length() > 0 )
			{
				StringBuffer sb = new StringBuffer();
				// Only " UNION " or " union " with single spaces splits the query. The parts are
				// rejoined with " UNION ", so a lower-case union comes back upper-case.
				String[] subQueries = qry.split( "( UNION )|( union )" );

				for ( int i=0; i < subQueries.length; i++ )
				{
					//detect if subselect contains a Where clause and insert MultiBank statement further down
					//on the clause so that the insert will not mess up results when a Union is used.
					int insertPos = -1;

					String subQryUpper = subQueries[ i ].toUpperCase();
					String trimmedSubQry = subQryUpper.trim();
					// True for a part wrapped in parentheses, such as "(SELECT ... )".
					boolean wrappedBrackets = ( trimmedSubQry.startsWith( "(" ) &&
												trimmedSubQry.endsWith( ")" ) );

					//is there an ORDER BY?
					insertPos = subQryUpper.indexOf( " ORDER BY " );
					if ( insertPos == -1 )
						//are we operating within a set of brackets?
						insertPos = ( wrappedBrackets ) ? subQryUpper.lastIndexOf( ")" ) : -1;

					int wherePos = subQryUpper.indexOf( " WHERE " );

					String subClause = " WHERE " + mbClause;
					if ( wherePos != -1 )
					{
						//prepare the mbClause with the And necessary for all position options.
						subClause = " AND " + mbClause;
					}

					if ( insertPos == -1 )
					{
						//just tack it onto the end of the sub query
						subQueries[ i ] += subClause;
					}
					else
					{
						//put the clause in the middle
						sb.setLength( 0 );
						sb.append( subQueries[ i ] );
						sb.insert( insertPos, subClause );
						subQueries[ i ] = sb.toString();
					}
				}

				sb.setLength( 0 );
				for ( int i=0; i < subQueries.length; i++ )
				{
					sb.append( subQueries[ i ] );
					if ( i+1 < subQueries.length )
						sb.append( " UNION " );
				}

				qry = sb.toString();
			}
		}

		return qry;
	}//end-of-method

	/**
	 * Sets the MultiBank security clause to be used for FTM 64-bit subselects.
	 * @param securityManager - The security manager used to look up the user.
	 * @param request - The HTTP Servlet Request used to to call the FTM User Permission db schema tables and views.
	 * @param userName - The userid for which permissions are to be examined.
	 */
	public static void getUsersMultiBankClause( PMPSecurityManager securityManager, HttpServletRequest request, String userName ){
		logger.log(Level.FINEST, request, "getUsersMultiBankClause()");
		// The clause is closed with ")" unless access is unrestricted. DATA_PARTY 3 plus
		// DATA_PARTY_TREE 5 with children 7 and 8 gives " OWNER_ID IN(3, 5, 7, 8)".
		StringBuffer multiBankClause = new StringBuffer(" OWNER_ID IN(");
		StringBuffer select = new StringBuffer();
		String reason = null;

		// Without a TYPE column in RES_PERM, no permission query runs and the user counts as
		// having no party info.
		boolean bResourceType = DBView.isColumnPresent(request,"RES_PERM","TYPE");

		try{
			// A SecurityException from the user lookup is handled by its own catch below.
			IMAUser user = securityManager.getUser(userName);
			List groups = user.getGroups();
			// determines if we should return empty string for an unrestricted user.
			boolean bSuperUser = false;
			boolean bGotPartyInfo = false;

			if( bResourceType ){
				select.setLength( 0 );
				select.append( "SELECT TYPE, \"RESOURCE\" FROM " );
				select.append( SQLHelper.qualifyTableName( request, "RES_PERM" ) );
				select.append( " WHERE ID IN (" );
				select.append( "SELECT RESPERM_ID FROM " );
				select.append( SQLHelper.qualifyTableName( request, "GRP_RES_PERM_REL" ) );
				select.append( " WHERE GROUP_NAME IN (" );
				Utilities.listToStringBuffer( groups, select, true );
				select.append( ")" );
				select.append( ") AND TYPE LIKE 'DATA_PARTY%'" );
				logger.log( Level.FINEST, request, "qry2 = " + select.toString() );

				DBView view = new DBView( select.toString(), request );
				ResultSet rs = view.getResultSet();

				select.setLength( 0 );

				while( rs.next() ) {
					// A comma goes before every row after the first.
					if( bGotPartyInfo ) {
						multiBankClause.append( ", ");
					}
					String type = rs.getString(1);
					logger.log( Level.FINEST, request, "type = " + type );
					bGotPartyInfo = true;
					// DATA_PARTY_ALL ends the scan; the clause is then emptied, so no restriction
					// applies.
					if( "DATA_PARTY_ALL".equals(type) ) {
						bSuperUser = true;
						break;
					}
					else if( "DATA_PARTY".equals(type) ){
						multiBankClause.append(rs.getInt(2));
					}
					else if( "DATA_PARTY_TREE".equals(type) ) {
						int party = rs.getInt(2);
						multiBankClause.append(party);
						appendChildParties(request, party, multiBankClause);
					}
				}
			}

			if( bSuperUser )
				multiBankClause.setLength( 0 );
			else
				multiBankClause.append( ")" );

			// With no permission rows, the clause becomes " OWNER_ID = -1 " and the view is
			// reported as disabled. This only happens if OBJ_BASE has an OWNER_ID column to filter
			// on.
			if( !bGotPartyInfo ){
				//without an OWNER_ID column no restriction can be applied
				if ( ! DBView.isColumnPresent(request,"OBJ_BASE","OWNER_ID" ) )
					multiBankClause.setLength( 0 );
				else{
					multiBankClause.setLength( 0 );
					multiBankClause.append( " OWNER_ID = -1 " );
					reason = "Security is enabled but the FTM database does not define any operational view permissions for your " +
							 "user groups. Operational data view is Disabled since when security is enabled you must be associated " +
							 "with at least 1 operational view permission.";
				}
			}//end-of-if(!bGotPartyInfo)
		}
		catch(SQLException sqle){
			// An SQL failure disables the view and sets a reason, so the method throws at the end.
			DBView.LogSQLException(sqle, null, Level.SEVERE);
			logger.log(Level.SEVERE, request, "Disabling operational data view.");
			multiBankClause.setLength( 0 );
			multiBankClause.append( " OWNER_ID = -1 " );

			reason = "Operational data view is Disabled. " +
					"An SQLException occured while processing your operational view permissions: " +
					sqle.getMessage();
		}
		catch(SecurityException se){
			//invalid user security manager threw exception
			if( !bResourceType ) {
				//security has not been enabled, return empty string to satisfy multibank clause
				multiBankClause.setLength( 0 );
			}
			else{
				multiBankClause.setLength( 0 );
				multiBankClause.append( " OWNER_ID = -1 " );

				// Permission rows exist but the user can't be looked up, so the view is disabled.
				// If no DATA_PARTY rows exist at all, no restriction applies.
				select.setLength(0);
				select.append( "SELECT TYPE FROM ");
				select.append( SQLHelper.qualifyTableName(request, "RES_PERM") );
				select.append( " WHERE TYPE LIKE 'DATA_PARTY%'" );
				logger.log( Level.FINEST, request, "qry3 = " + select.toString() );

				DBView view = new DBView( select.toString(), request );
				ResultSet rs = view.getResultSet();
				try {
					if( !rs.next() ){
						multiBankClause.setLength( 0 );
					}
					else{
						reason = "Security is not enabled but the FTM database defines operational view permissions. "
								+ "Operational data view is Disabled since you are not authenticated and therefore can not be authorized.";
						logger.log( Level.SEVERE, request, se );
						logger.log( Level.SEVERE, request, reason );
					}
				} catch (SQLException sqle) {
					logger.log( Level.SEVERE, request, sqle );
					reason = "Operational data view is Disabled. " +
					"An SQLException occured while processing your operational view permissions: " +
					sqle.getMessage();
				}
			}

		}
		catch(Throwable t){
			logger.log(Level.SEVERE, request, t);
			logger.log(Level.SEVERE, request, "Disabling operational data view.");
			multiBankClause.setLength( 0 );
			multiBankClause.append( " OWNER_ID = -1 " );

			reason = "Operational data view is Disabled. " +
					"A generic Exception occured while generating your operational view: " +
					t.getMessage();
		}

		logger.log(Level.FINEST, request, "multiBankClause = " + multiBankClause.toString());
		// A clause is always stored, even after a failure, so applyMultiBankClause finds one.
		request.getSession().setAttribute("MULTI_BANK_CLAUSE", multiBankClause.toString());

		// This throw sits after the try block, so the catches above never swallow it. The reason
		// is kept in the session for applyMultiBankClause to show.
		if ( reason != null ) {
			request.getSession().setAttribute( "MULTI_BANK_EXCEPTION", reason );
			throw new SecurityException( reason );
		}
		request.getSession().removeAttribute( "MULTI_BANK_EXCEPTION" );
	}//end-of-method

	/**
	 * Appends every descendant of party depth-first, each preceded by ", ". Children are the rows
	 * whose PARTY_ID equals the parent's ID.
	 */
	private static void appendChildParties( HttpServletRequest request, int party, StringBuffer sb ) throws SQLException
	{
		logger.log( Level.FINEST, request, "appendChildParties()" );

		StringBuffer select = new StringBuffer( "SELECT ID FROM ");
		select.append( SQLHelper.qualifyTableName(request, "PARTY") );
		select.append( " WHERE PARTY_ID = " );
		select.append( party );
		logger.log( Level.FINEST, request, "childPty qry = " + select.toString() );
		DBView view = new DBView( select.toString(), request );
		ResultSet rs = view.getResultSet();

		while( rs.next() )
		{
			int childParty = rs.getInt(1);
			sb.append( ", " );
			sb.append( childParty );
			appendChildParties( request, childParty, sb );
		}
	}

}//end-of-class
