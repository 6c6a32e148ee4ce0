/*
 * Stores which columns of a configuration group are checked, as one preference string, then saves
 * the preferences and forwards. all_opts lists the column names separated by commas. Each
 * non-empty name is written with "[true]" when a showHide_<column> parameter was sent and
 * "[false]" otherwise. For example, "A,B" with only showHide_A sent stores "A[true],B[false]"
 * under the "<group>_cfg" key.
 */
package com.ibm.epp.actions;

import com.ibm.epp.frame.ControllerServlet;

import java.util.Properties;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SaveGroupCfg extends IAction
{
	private static final String copyright = "Licensed materials - Property of Example  5655-FIN 5724-D96  (C) Copyright Example Corp. 2008,2011  All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
	
	private static ResourcePermission[] resperms =
	{
		new ResourcePermission("save_cfg_group_prefs",     "*",   "*", ResourcePermission.NO_BREADCRUMB)
	};
	
	private static String[] triggers;
	
	protected ResourcePermission[] getResPerms()
	{
		return resperms;
	}
	
	public String[] getTriggers()
	{
		return triggers;
	}
	
	public void run(ControllerServlet svlt,
                    HttpServletRequest request, HttpServletResponse response)
                                                       throws Exception
	{
		logger.log(Level.FINER, request, "(ControllerServlet.action_SaveTableColumns)");
		
		Properties prefs = (Properties)request.getSession().getAttribute("PREFERENCES");
		String cfgGroupName = request.getParameter("cfg_group");
		String[] allOptions = request.getParameter("all_opts").split(",");
		StringBuffer hideCols = new StringBuffer();
		for (int i=0; i<allOptions.length; i++)
		{
			String column = allOptions[i];
			if (column.length() > 0)
			{
				String paramName = "showHide_" + column;
				logger.log(Level.FINER, request, "paramName = " + paramName);
				String sVal = request.getParameter(paramName);
				hideCols.append(column);
				if (null == sVal)
					hideCols.append("[false],");
				else
					hideCols.append("[true],");
			}
		}
		if (hideCols.length() > 0)
		{
			// Drops the comma left after the last entry; an empty list stores "".
			hideCols.setLength(hideCols.length()-1);
		}
		prefs.setProperty(cfgGroupName + "_cfg", hideCols.toString());
		SavePreferences.savePrefs(request);
		request.removeAttribute("TO_PAGE");
		ActionHelper.forward(request, response);
	}
}
