/*
 * Hands out one BenchMarkPanel per space proxy through a single shared instance. getPanel takes
 * the proxy of the browser's selected node and returns the panel already mapped to it. If there is
 * none, it finds the container host name, builds a new panel and stores it under that proxy.
 */
package com.torvelio.tools.spacebrowser.benchmark;

import com.torvelio.core.IJSpace;
import com.torvelio.core.admin.ContainerConfig;
import com.torvelio.core.admin.IJSpaceContainerAdmin;
import com.torvelio.core.client.JSpaceProxyWrapper;
import com.torvelio.tools.spacebrowser.SpaceBrowser;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;

/**************************** BenchMarkPanelFactory **************************************
 *	Provides the access for the single Benchmark Panel  for every IJSPaceProxy
 *
 *
 *
 *****************************************************************************************/

public class BenchMarkPanelFactory
{
	private static BenchMarkPanelFactory  instance = new BenchMarkPanelFactory(); // singleton

	private Map 			mapping;		// <IJSPaceProxy,BenchMarkPanel>
	
	private BenchMarkPanelFactory()
	{
		mapping = new HashMap();
	}
	
	public static BenchMarkPanelFactory instance()
	{
		return instance;
	}
	
	public BenchMarkPanel getPanel(JFrame parentFrame,SpaceBrowser spaceBrowser,JSpaceProxyWrapper containerProxyWrapper,IJSpaceContainerAdmin containerAdmin)
	{
		JSpaceProxyWrapper selectedSpaceNode = spaceBrowser.getSelectedSpaceNode();
		// get proxy from space node
		IJSpace selectedSpace = (IJSpace)selectedSpaceNode.proxy();						// get proxy
		
		// Lookups depend on the proxy's equals and hashCode, so equal proxies share one panel.
		BenchMarkPanel alreadyBenchMarkPanel = (BenchMarkPanel)mapping.get(selectedSpace); 
		if(alreadyBenchMarkPanel!= null)
			return alreadyBenchMarkPanel;																// it already exist, return it	
		
		ContainerConfig containerConfig = null;
		try
		{
			// Reads the container config fresh from the admin. On a RemoteException it falls back
			// to the config stored under the container proxy's name.
			containerConfig = SpaceBrowser.addContainerToMap(containerAdmin);
		} catch (RemoteException re) {
			re.printStackTrace();
			containerConfig = SpaceBrowser.getContainerConfig(containerProxyWrapper.getProxyName());	// the one read when the container was found
		}
		
        String containerHostName = containerConfig.containerHostName;        	
		BenchMarkPanel newBenchMarkPanel = new BenchMarkPanel(parentFrame,spaceBrowser,containerHostName);	// create new BenchMarkPanel
		// Cached for later calls; nothing in this class removes an entry.
		mapping.put(selectedSpace,newBenchMarkPanel);

		return newBenchMarkPanel;
	}
	
	
	
}
