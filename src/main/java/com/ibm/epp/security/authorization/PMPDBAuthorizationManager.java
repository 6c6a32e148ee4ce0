package com.ibm.epp.security.authorization;

import com.ibm.epp.frame.DBView;
import com.ibm.epp.frame.Logger;
import com.ibm.epp.frame.SQLHelper;
import com.ibm.ima.security.authorization.BaseIMAAuthorizationManager;
import com.ibm.ima.security.authorization.IMAGroup;
import com.ibm.ima.security.authorization.IMAResourcePermission;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;

/**
 * The PMPDBAuthorizationManager manages the access control data regarding the 
 * PMP Groups. 
 */
public class PMPDBAuthorizationManager extends BaseIMAAuthorizationManager
{
    private static final Logger logger = Logger.getLogger(PMPDBAuthorizationManager.class.getName());
    
    /**
     * The GroupResourcePermissions shall manage the resource permissions of
     * the PMP Groups. It has the responsibility of loading the 
     * resources and permissions.
     */
	private PMPDBAuthorizationManager.GroupResourcePermissions groupResourcePermissions = 
        new GroupResourcePermissions();
        
    /**
	 * db schema
	 */
    private String schema; 
    	
    /**
     * Create a new PMPDBAuthorizationManager object.
     * @param dbSchema the PMP database schema
     */
    public PMPDBAuthorizationManager(String dbSchema)
    {
    	super();
    	schema = dbSchema;
    }
            
	/**
     * Loads the Groups available to be checked from the PMP Database
	 */
	protected final void loadGroups() throws SQLException
    {
    	logger.log(Level.FINE,"(PMPDBAuthorizationManager.loadGroups)");
        String query = "SELECT * FROM "+ SQLHelper.qualifyTableName(schema, "GROUPS_V");
    	
        DBView vw = null;
		try{
			vw = new DBView(query, null);
			ResultSet rs = vw.getResultSet();

			String groupName = null;
			Map resourcePermissions = null;
			// The FINEST check is read once, not once per row.
			boolean log = logger.isEnabled(Level.FINEST);
			while(rs.next())
			{
				groupName = rs.getString("GROUP_NAME");
				if(log)
					logger.log(Level.FINEST,"Group Name = " + groupName);
				
				// Retrieve the resource permissions for this group
	            resourcePermissions = 
	                groupResourcePermissions.getResourcePermissions(groupName);
		   	
	            // A group with no permission rows gets a null permission map.
	            IMAGroup group = new IMAGroup(groupName, resourcePermissions);
	            // Groups are keyed by name, so a repeated name replaces the earlier entry.
	            groups.put(groupName, group);	
	            logger.log(Level.FINEST,"Group Resource Permissions Loaded: " + group.getGroupDetails());
			}
		}catch(DBView.NoDBConnection e){
			// Without a connection, only the groups loaded so far remain.
			logger.log(Level.SEVERE,e);
		}finally{
			if(vw!=null)
				vw.close();
			
		}
    }

	/**
	 * Reset the group resource permission structure in this class
	 */
    @Override
    protected void resetAuthorizationInfo()
    {
    	// The cache is cleared first so the next load queries the database again.
    	groupResourcePermissions.reset();
        super.resetAuthorizationInfo();
    }

    /**
     * The GroupResourcePermissions inner class is used to manage
     * and cache Group access to Resources. 
     */
    protected class GroupResourcePermissions
    {
        /**
         * Maps group name to a map of IMAResourcePermission to a sorted set of application IDs.
         */
        private Map groupResourcePermissions = new HashMap();

        /**
         * Create a new GroupResourcePermissions object
         */
        public GroupResourcePermissions()
        {
            super();
        }

		/**
		 * Reset the GroupResourcePermissions cache in this class
		 */
		public void reset()
		{
			groupResourcePermissions.clear();
		}
        
        /**
         * Obtain a mapping of the resource permissions for the given group name.
         *
         * @param groupName Name of the group for which resource permissions
         * are needed.
         * @return 
         * Map the null value indicates that no resource permissions were found
         * for the provided group. The returned map is composed of IMAResourcePermissions 
         * and the IDs of the Applications which have these resource permissions.
         * @see com.ibm.ima.security.authorization.IMAResourcePermission
         */
        public Map getResourcePermissions(String groupName) throws SQLException
        {
            // If there are no entries in the groupResourcePermissions map
            // we will attempt to read the resource permissions of all
            // groups from the database.
            loadGroupResourcePermissions();

            // Returns null when the group had no permission rows.
            return (Map) groupResourcePermissions.get(groupName);
        }        
        
        /**
         * Load the resource permissions of all groups from the database     
         */
        private void loadGroupResourcePermissions() throws SQLException
        {
            // If the groupResourcePermissions map is empty then we
            // need to load the resource permissions of all groups.
            if(groupResourcePermissions.isEmpty())
            {
		        StringBuffer query = new StringBuffer("SELECT * FROM ");
		        query.append(SQLHelper.qualifyTableName(schema, "GRP_RES_PERM_REL "));
		        query.append(", ");
                query.append(SQLHelper.qualifyTableName(schema, "RES_PERM "));
		        // Joins each group-permission link to its RES_PERM row through RESPERM_ID.
		        query.append(" WHERE ID = RESPERM_ID");
	            
               	DBView vw = null;
				try{
					vw = new DBView(query.toString(), null);
					ResultSet rs = vw.getResultSet();
		            String groupName = null;
	                String type = null;
	                String resource = null;
	                String permission = null;
                    Integer appID = null;
                    Map resPerms = null;
                    // Once reading TYPE fails, it is never tried again. Because that failure comes
                    // on the first row, type stays null for every row.
                    boolean bType = true;
	                while(rs.next())
	                {
						groupName = rs.getString("GROUP_NAME");	                    
	                    try
                        {                        
                        	if (bType) 
                        		type = rs.getString("TYPE");
                        }
                        catch (SQLException e)
                        {
                           //TYPE non existent in the schema                           
                           //Stop trying to get it again
                           bType = false;
                        }
						resource = rs.getString("RESOURCE");				                                                               
						permission = rs.getString("PERMISSION");
						// getInt returns 0 for SQL NULL, so a missing APP_ID is recorded as 0.
						appID = new Integer(rs.getInt("APP_ID"));
	                    
                        // If the resPerms map is null then this is the first
                        // permission found for this group so we will need to add the group
                        // to the groupResourcePermission hash
                        resPerms = (Map) groupResourcePermissions.get(groupName);
                        if(resPerms == null)
                        {
                            resPerms = new HashMap();
                            groupResourcePermissions.put(groupName, resPerms);
                        }
	                    addResourcePermission(resPerms, type, resource, permission, appID);	                    	            
	                }
				}catch(DBView.NoDBConnection e){
					logger.log(Level.SEVERE,e);
				}finally{
					if(vw!=null)
						vw.close();
				}
            }
        }
        
        /**
         * Adds a new resource permission, given a mapping of resource permissions.
         * @param resPerms Mapping of the IMAResourcePermissions and 
         * the IDs of the Applications which have these resource permissions.
         * @param type Resource permission's type.
         * @param resource Resource permission's resource name.
         * @param permission Resource permission's permission. 
         * @param appID Application ID with this ResourcePermission.
         * @see com.ibm.ima.security.authorization.IMAResourcePermission
         */        
        private void addResourcePermission(Map resPerms, String type, String resource,
                                           String permission, Integer appID)
        {                                                
            IMAResourcePermission resourcePermission = 
                new IMAResourcePermission(type, resource, permission);
                
            Set appIDs = (Set) resPerms.get(resourcePermission);
             	
            if(appIDs == null)
            {appIDs = new TreeSet();
                resPerms.put(resourcePermission, appIDs);
            }
            
            appIDs.add(appID);
        }
    }
}
