package com.ibm.epp.frame;

import com.ibm.epp.actions.IAction;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * This class is the java implementation of a menu. This is used to construct a tree of the
 * application menu.
 * 
 * The tree is converted to a JSON string, which is used by the DoJo tree,
 * if the menu has been changed since the last conversion.
 */
public class Menu
{
    private static final String copyright = "Licensed materials - Property of Example Corp  5655-FIN 5724-D96  (C) Copyright Example Corp. 2005,2011  All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    /**
     * List of MENU IDs with special operation.
     */
    public static final String FAVOURITE_MENU_ID = "favourite";
    public static final String REPORT_MENU_ID = "report";
    public static final String SYS_CONFIG_MENU_ID = "sys_config";
    public static final String OP_MENU_ID = "operation";

    // instance fields
    private String id;
    private String link;
    private String label;
    private String filter;
    private String searchKey;
    private String contentURL;
    private Menu parent;
    private Menu favouriteRoot;
    private List subMenus = new ArrayList();
    private String json;

    // menu status
    private boolean dirty = true;      // true, if tree is changed and is being reloaded
    private boolean top = false;       // true, if top-level menu
    private boolean authorised = false;// true, if menu content is authorised for the role
    private boolean autoSearch = false;// true, if no search popup and search page for main operation

    protected static final Logger logger = Logger.getLogger(Menu.class.getName());

    // hands out sequential ids, starting at 0
    static class IdCounter
    {
        /**
         * Starts one below zero so the first call to getNextId returns 0.
         */
        private int count = -1;
        public int getNextId()
        {
            return ++count;
        }
    }

    /**
     * Constructor.
     * @param id    menu ID
     * @param label menu label
     * @param filter url of search popup corresponding to the menu
     * @param link  url of main page corresponding to the menu
     */
    public Menu(String id, String label, String filter, String link, String searchKey)
    {
    	this.id = id;
    	this.label = label;
    	// Null filter, link and searchKey become "" so later length() checks and string building
    	// need no null tests; id and label are kept as given.
    	this.filter = filter == null ? "" : filter;
    	this.link = link == null ? "" : link;
        this.searchKey = searchKey == null ? "" : searchKey;

    	// The parent is always null while the constructor runs, so only this node is marked.
    	setDirty();
    }

    /*
     * Constructor for a favourite menu
     * =================================
     */
    private Menu(String id, String label, String filter, String contentURL)
    {
        this.id = id;
        this.label = label;
        this.filter = filter == null ? "" : filter;
        this.contentURL = contentURL;

        setDirty();
    }

    /**
     * Add a sub-menu.
     * @param sub
     */
    public void addChild(Menu sub)
    {
        dirty = true;
        subMenus.add(sub);
        sub.parent = this;
        // Only children of a parentless menu are marked top-level. The flag is fixed when the
        // child is added; attaching this menu to a parent later does not clear it.
        if (this.parent == null) {
            sub.top = true;
        }
        // Marks the whole chain up to the root, so the root's cached JSON is rebuilt.
        setDirty();
    }

    /**
     * Get the menu item in JSON string.
     * @param request
     * @param appID
     */
    private String getMenuItem(ControllerServlet svlt, HttpServletRequest request, String userName, Messages msgs, Integer appID)
    {
        String sMenuItem = "";

        // getString wraps a missing key in braces, so stripping them shows the bare key. For
        // example, missing "My Accounts" gives "{My Accounts}", which becomes "My Accounts".
        sMenuItem = "{'id': '" + jsEscape(id) + "', 'name':'" + jsEscape(msgs.getString(label).replace('{',' ').replace('}',' ').trim()) + "', 'type':";

        if (top) {
            sMenuItem += "'top_level_menu'" + getIconParam() + ", menuId:'tree_" + jsEscape(id) + "_node'" + getChildRefs(msgs) + "}";
        }
        else {
            sMenuItem += "'menuitem', 'searchUrl':'" + jsEscape(filter) + "'"
                         + getContentURL(request) + getIconParam() + getChildRefs(msgs)
                         + (authorised ? "" : ", 'disabled':'true' ")
                         + "}";
        }

        // Items are written flat, not nested: this item, then each child subtree depth-first.
        // Parents link to children only through the '_reference' ids from getChildRefs.
        Iterator iter = subMenus.listIterator();
        while (iter.hasNext()) {
            Menu child = (Menu) iter.next();
            sMenuItem += ",";
            sMenuItem += child.getMenuItem(svlt, request, userName, msgs, appID);
        }

        return sMenuItem;
    }

    /**
     * Get the main page URL of the menu.
     * @param request
     */
    private String getContentURL(HttpServletRequest request)
    {
    	// Rebuilt on every call, so an autoSearch change shows at once; a favourite (no link) keeps
    	// the fragment it was made with. With link "x.jsp", no searchKey and
    	// autoSearch false, this gives
    	// ",'contentUrl':'./process?from=menu.jsp&to=x.jsp&task=search'".
    	if (link != null) {
            String sTask = autoSearch ? "goto" : "search";
    		contentURL = link.length() > 0
    			? (",'contentUrl':'./process?from=menu.jsp&to="+ jsEscape(link) +"&task=" + sTask + (searchKey.length()>0?"&searchKey="+jsEscape(searchKey):"") + "'") : "";
    	}

    	return contentURL;
    }

    /**
     * Escape a value for use inside a quoted JavaScript string literal.
     */
    public static String jsEscape(String s)
    {
        if (s == null) {
            return s;
        }
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"':  sb.append("\\\""); break;
                case '<':  sb.append("\\u003c"); break;
                case '>':  sb.append("\\u003e"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                default:
                    if (c < 0x20 || c == '\u2028' || c == '\u2029') {
                        String hex = Integer.toHexString(c);
                        sb.append("\\u");
                        for (int j = hex.length(); j < 4; j++) {
                            sb.append('0');
                        }
                        sb.append(hex);
                    }
                    else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

    /**
     * Get the icon class.
     */
    private String getIconParam()
    {
        String classParam = "";

        // Non-top menus read parent.id here, so they need a parent. The rules apply in order: top
        // menus and children of the operation or sys_config menus use their own id in lower case;
        // children of the favourite menu use "favourite"; children and grandchildren of the report
        // menu use "report".
        String classID = (top || parent.id.equals(OP_MENU_ID) || parent.id.equals(SYS_CONFIG_MENU_ID))? id.toLowerCase() : "";
        classID = (top || !parent.id.equals(FAVOURITE_MENU_ID))? (classID) : "favourite";
        classID = (!top && parent.id.equals(REPORT_MENU_ID) || parent.parent != null && parent.parent.id.equals(REPORT_MENU_ID))? "report" : (classID);

        if (classID.length() > 0) {
            classID = jsEscape(classID);
            // Folders (top-level or with children) get open and close classes; leaves get one
            // class. A top menu "Operation" gives "operation_folder_open" and
            // "operation_folder_close".
            classParam = (top || subMenus.size() > 0)
                         ? (", 'openClass':'"+ classID +"_folder_open','closeClass':'"+ classID +"_folder_close'")
                         : (", 'class':'"+ classID + "'");
        }

        return classParam;
    }

    /**
     * Get the list of child menus, if there are any.
     * The child menuitem has a reference to a menuitem.
     *
     * @param msgs  Messages
     */
    private String getChildRefs(Messages msgs)
    {
        StringBuffer sChildItems = new StringBuffer("");

        Iterator iter = subMenus.listIterator();
        while (iter.hasNext()) {
            Menu child = (Menu) iter.next();

            if (sChildItems.length() > 0) {
                sChildItems.append(",");
            }

            sChildItems.append("{'_reference':'");
            sChildItems.append(jsEscape(child.getName()));
            sChildItems.append("'}");
        }

        // The children key is omitted entirely when there are no sub-menus.
        return (sChildItems.length() > 0)? (", 'children':[" + sChildItems + "]") : "";
    }

   /**
    * Find the direct sub-menu with the given menu ID.
    * @param id menu ID
    */
   Menu findMenu(String id)
   {
       Menu menu = null;

       Iterator iter = subMenus.listIterator();
       while (iter.hasNext()) {
           Menu child = (Menu) iter.next();
           // The first match wins. Returns null when no direct child has the id; every child id
           // must be non-null.
           if (child.id.equals(id)) {
               menu = child;
               break;
           }
       }

       return menu;
   }

   /**
    * Get the favourite root menu: this menu, or the direct sub-menu with the favourite ID.
    */
   Menu getFavouriteRoot()
   {
       // Only a found root is cached, so a null result is looked up again on the next call.
       if (favouriteRoot == null) {
           favouriteRoot = id.equals(FAVOURITE_MENU_ID) ? this : findMenu(FAVOURITE_MENU_ID);
       }

       return favouriteRoot;
   }

   /**
    * Add a favourite menu.
    * @param sLabel
    * @param sURL
    */
   public boolean addFavourite(String sLabel, String sURL)
   {
        Menu favMenu = getFavouriteRoot();

        if (favMenu != null) {
        	// The "." prefix makes sURL relative; the same string is the favourite's content URL.
        	String sContentURL = (".")+ sURL;
            String sFilter = "";

            UrlParams params = new UrlParams(sContentURL);

            String to = params.getValue("to");
            // For "to" pages starting with "obj", the filter is based on the "from" page instead.
            sFilter = (to != null && to.startsWith("obj"))? (params.getValue("from")) : to;

            if (sFilter != null && sFilter.length() > 0) {
                if (sFilter.startsWith("involved_party")) {
                    sFilter = "party";
                }
                else {
                    // Text after the last underscore is dropped. For example, "account_list.jsp"
                    // becomes "account", which gives "account_search_filter.jsp"; a base of "all"
                    // gives "all_alert_filter.jsp".
                    int iSearchEnd = sFilter.lastIndexOf("_");
                    if (iSearchEnd > 0) {
                        sFilter = sFilter.substring(0, iSearchEnd);
                    }
                }

                sFilter += (sFilter.equals("all")? "_alert_filter.jsp" : "_search_filter.jsp");
                // The filter is the whole content URL with "to" replaced and task forced to goto.
                // For example, "./process?to=account_list.jsp&task=search" becomes
                // "./process?to=account_search_filter.jsp&task=goto".
                sFilter = sContentURL
                          .replaceFirst((to.indexOf(".jsp")!= -1?"to=[^\\.]*\\.jsp":"to=[^&]*"), "to="+sFilter)
                          .replaceFirst("task=[^&]*","task=goto");
            }

            // The id is "favourite_" plus the label with spaces turned to underscores ("My
            // Accounts" gives "favourite_My_Accounts"). deleteFavourite and renameFavourite
            // rebuild it the same way, so the three must match.
            Menu childMenu = new Menu( FAVOURITE_MENU_ID +"_"+ sLabel.replace(' ','_'), sLabel, sFilter,
            		                   (",'menuId':'treefavouriteLeaf'" + ", 'contentUrl':'" +jsEscape(sContentURL) +"'"));
            favMenu.addChild(childMenu);
            setDirty();
        }

        return favMenu!=null;
   }

   /**
    * Delete a favourite menu
    * @param sLabel
    */
   public boolean deleteFavourite(String sLabel)
   {
       boolean bDeleted = false;

       Menu favMenu = getFavouriteRoot();

       if (favMenu != null) {
           Menu favMenuItem = favMenu.findMenu(FAVOURITE_MENU_ID +"_"+ sLabel.replace(' ','_'));
           // Returns false, with the list unchanged, when no favourite has that id.
           bDeleted = favMenu.subMenus.remove(favMenuItem);
           setDirty();
       }

       return bDeleted;
   }

   /*
    * Delete all favourites.
    */
   public boolean deleteAllFavourites(HttpServletRequest request)
   {
       Menu favMenu = getFavouriteRoot();

       if (favMenu != null) {
          favMenu.subMenus.clear();

           setDirty();
       }
       return favMenu != null;
   }

   /**
    * Rename a favourite.
    * @param sOldLabel
    * @param sNewLabel
    */
   public boolean renameFavourite(String sOldLabel, String sNewLabel)
   {
        Menu favMenu = getFavouriteRoot();

        if (favMenu != null) {
            Menu favMenuItem = favMenu.findMenu(FAVOURITE_MENU_ID +"_"+ sOldLabel.replace(' ','_'));
            if (favMenuItem == null) {
                return false;
            }

            // Id and label change together, so later lookups by the new label find this item.
            favMenuItem.id = FAVOURITE_MENU_ID +"_"+ sNewLabel.replace(' ','_');
            favMenuItem.label = sNewLabel;

            setDirty();
        }

        return favMenu != null;
   }

   /**
    * Get the top-level menu in JSON string.
    *
    * @param request
    * @param appID
    */
   public String getJSON(ControllerServlet svlt, HttpServletRequest request, String userName, Integer appID)
   {                                                                    
       HttpSession session = request.getSession();         
       Messages msgs = (Messages)session.getAttribute("MESSAGES");         

       // Rebuilds only when dirty, and recomputes the authorisation flags first because they
       // depend on the request and user. Otherwise the cached string is returned for any request.
       if (isDirty()) {
           json = "";

           setMenuFlags(svlt, request, userName, appID);

           Iterator iter = subMenus.listIterator();
           while (iter.hasNext()) {
               if (json.length() > 0) {
                   json += ",";
               }

               Menu child = (Menu) iter.next();
               json += child.getMenuItem(svlt, request, userName, msgs, appID);
           }

           if (json.length() == 0) {
               json = "{ 'id': 'authReq', 'name':'" + msgs.getString("Note.NoMenu") + "', 'type':'top_level_menu','class':'alert'}";
           }

           // The wrapper names 'id' as identifier and 'name' as label, matching the keys
           // getMenuItem writes.
           json = "{'identifier': 'id','label':'name','items':[" + json + "]}";
           logger.log(Level.FINEST, request, "Menu JSON = " + json);

       }
       // Only this node's flag is cleared.
       dirty = false;
       return json;
   }

   /**
    * Set up top-level menu flags:
    * 1) set main operation type (search | alert) alert whether to go directly to a search page or popup a search filter.
    *    This depends on user preference (normally default search page).
    * 2) set up authorised flag for menu corresponding to that authorised role.
    * @param svlt
    * @param request
    * @param userName
    * @param appID
    */
   private void setMenuFlags(ControllerServlet svlt, HttpServletRequest request, String userName, Integer appID)
   {
       // The operation menu gets autoSearch unless the user setting opSearchAuto is exactly
       // "true"; other menus copy their parent's value. Recursing top-down keeps parents set
       // before children.
       if (this.id.equals(Menu.OP_MENU_ID) && !"true".equals(Utilities.getEPPUserConfigValue(request, "opSearchAuto"))) {
           autoSearch = true;
       }
       else if (parent != null) {
           autoSearch = parent.autoSearch;
       }

       if (link != null && link.length() > 0) {
           authorised = IAction.isActionAuthorized(svlt, request, userName, "menu.jsp", link, "search", appID);
       }
       else {
           // Menus without a link, such as folders and favourites, are always enabled.
           authorised = true;
       }

       Iterator iter = subMenus.listIterator();
       while (iter.hasNext()) {
           Menu child = (Menu) iter.next();
           child.setMenuFlags(svlt, request, userName, appID);
       }
   }

   /**
    * Get menu name (the menu ID).
    */
   public String getName()
   {
       return id;
   }

   /**
    * Get parent menu.
    */
   public Menu getParent()
   {
       return parent;
   }

   /**
    * Get sub-menu list.
    */
   public List getSubMenus()
   {
       // This is the live list; changes made through it do not call setDirty.
       return subMenus;
   }

   /**
    * Check if the menu has sub-menu.
    */
   public boolean hasChildren()
   {
       return (subMenus.size() > 0);
   }

   public boolean isDirty()
   {
       return dirty;
   }

   /**
    * Walks up to the root so getJSON on the root sees a change anywhere in the tree.
    */
   public void setDirty()
   {
       dirty = true;
       if (parent != null) parent.setDirty();
   }
}
