/*
 * Builds the benchmark view for the space node currently selected in the browser. It takes that
 * node's proxy, plus a security context only when the node is a SpaceTreeNode, and passes them to
 * GigaBenchmark with the parent frame, proxy name, host name and this panel.
 */
package com.torvelio.tools.spacebrowser.benchmark;

import com.torvelio.core.IJSpace;
import com.torvelio.core.SecurityContext;
import com.torvelio.core.client.JSpaceProxyWrapper;
import com.torvelio.tools.spacebrowser.SpaceBrowser;
import com.torvelio.tools.spacebrowser.SpaceTreeNode;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class BenchMarkPanel extends JPanel
{
	/** constructor  */
	public BenchMarkPanel(final JFrame parentFrame,SpaceBrowser spaceBrowser,String containerHostName)
	{
		JSpaceProxyWrapper selectedSpaceNode = spaceBrowser.getSelectedSpaceNode();
		// get proxy from space node
		IJSpace selectedSpace = (IJSpace)selectedSpaceNode.proxy();						// get space proxy
		SecurityContext secContext = null;
		
		if( selectedSpaceNode instanceof SpaceTreeNode)
			secContext = ((SpaceTreeNode)selectedSpaceNode).getSecurityContext();		// get Security Context
		
		new GigaBenchmark(parentFrame,spaceBrowser,this,selectedSpace,selectedSpaceNode.getProxyName(),containerHostName,secContext); // add benchmark panel
	}
}
