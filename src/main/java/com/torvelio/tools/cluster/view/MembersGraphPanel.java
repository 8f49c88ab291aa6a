package com.torvelio.tools.cluster.view;

import com.torvelio.core.cluster.ClusterMemberInfo;
import com.torvelio.core.cluster.ReplicationTransmissionPolicy;
import com.torvelio.tools.IRefreshable;
import com.torvelio.tools.spacebrowser.utils.JSpaceUIUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Draws one node per cluster member. Selecting a member in a replication group draws edges to the
 * members it replicates to, and optionally from the members that replicate to it.
 */
public class MembersGraphPanel
    extends GraphPanel
    implements IRefreshable
{
    /**
     * owner panel
     */
    private GroupPanel m_owner;
    
    // cluster members (Partitions) 
    private ClusterMemberInfo[] m_membersInfo;
    
    /**
     * The single character drawn inside alive nodes. paintOvalNode always draws exactly one char
     * (offset 0, length 1), so the array must keep at least one element.
     */
    private char[] m_memberType = { ' ' }; 
    
    private static Logger _logger = Logger.getLogger("com.gigaspaces.admin.ui.cluster.view");
    
    public MembersGraphPanel(Component parent, 
    						 ClusterMemberInfo[] members) 
    {
        super();
        setGraphPanel(parent, NODE_RADIUS_LARGE, EDGE_LENGTH_SMALL);
        setFont(new Font("Tahoma", Font.PLAIN, 11));
        // parent must be a GroupPanel, or this cast throws ClassCastException.
        m_owner = (GroupPanel) parent;
        // Must run after m_owner is set, because init calls clearTransmTable, which goes through
        // m_owner.
        init(members);
    }
    
    /**
     * Initialize members and create graph
     * 
     * @param members
     */
    public void init(ClusterMemberInfo[] members)
    {
        // avoid redraw cluster-per-model
        if (members == null || m_membersInfo == members)
            return;
        
        // Only the same array reference skips the rebuild; an equal but different array still
        // rebuilds the whole graph.
        m_membersInfo = members;
        
        clearTransmTable();
        
        // Clears the old graph before adding nodes, so repeated init calls do not duplicate nodes.
        reset();
        
        for (ClusterMemberInfo clusterMemberInfo : m_membersInfo) 
        {
            addNode(clusterMemberInfo.memberName,
                clusterMemberInfo.getClusterName(),
                clusterMemberInfo.getGroupName(),
                clusterMemberInfo.getSpaceID(),
                clusterMemberInfo.isMirror());
        }
    }
    
    /**
     * Paints the node either in oval or in rectangle style,
     * depending on the current shape mode.
     * 
     * @param g
     * @param n
     * @param fm
     */
    public void paintNode(Graphics g, Node n, FontMetrics fm) 
    {
    	if (isOvalShapeMode())
    		paintOvalNode(g, n, fm);
    	else
    		paintRectNode(g, n, fm);
    }

    /**
     * Paint Oval style node
     * @param g
     * @param n
     * @param fm
     */
    private void paintOvalNode(Graphics g, Node n, FontMetrics fm) 
    {
        int x = (int) n.x;
        int y = (int) n.y;
        // nodeRadius is used as the full width and height. With 23 at (100,100) the oval spans
        // 89..112.
        int w = nodeRadius;
        int h = nodeRadius;

        g.setColor(MembersLegend.getColor(n.status));
        g.fillOval(x - w / 2, y - h / 2, w, h);
        
        // The source border wins over the target border when a node is both.
        if(n.equals(source))
        {
            g.setColor(MembersLegend.getColor(MembersLegend.MEMBER_SOURCE));
            // w - 1 and h - 1 keep the outline inside the filled area.
            g.drawOval(x - w / 2, y - h / 2, w - 1, h - 1);
        }
        
        else if(n.isTarget)
        {
            g.setColor(MembersLegend.getColor(MembersLegend.MEMBER_TARGET));
            g.drawOval(x - w / 2, y - h / 2, w - 1, h - 1);
        }

        // Label rows start just below the oval. With h = 23 the first baseline is y + 13 + ascent,
        // and each further row adds one ascent.
        g.setColor(Color.black);
        
        // Draw label (first row)
        g.drawString(n.token1, x 
                                     - fm.stringWidth(n.token1) / 2,
                y + (h + 4) / 2 + fm.getAscent());
        
        // Draw label (second row)
        g.drawString(n.token2, x 
        			 - fm.stringWidth(n.token2) / 2,
        			y + (h + 4) / 2 + fm.getAscent() * 2);  

        
        if(ClusterViewMenuBar.SHOW_OBJECTS_COUNT)
        {
            // Draw objects count (third row)
            Font curFont = g.getFont();
            // Set new smaller font
            if (boldFont == null)
            	boldFont = new Font(curFont.getName(), Font.BOLD,
                                    curFont.getSize() - 1);
            // The text is centred with fm, the metrics of the regular font, not the bold one.
            g.setFont(boldFont);
        	g.drawString(n.getObjectsCount(), x - fm.stringWidth(n.getObjectsCount()) / 2, 
        			     y + (h + 4) / 2 + fm.getAscent() * 3); 
        	// Set previous font
        	g.setFont(curFont);
        }
        
        // paint member type(symbol)
        if (n.status.equals(MembersLegend.MEMBER_ALIVE) 
        	|| n.status.equals(MembersLegend.MEMBER_MIRROR_ALIVE)) 
            g.drawChars(m_memberType, 
                        0,
                        1,
                        x - w / 7,
                        y + h / 5);
    }

    // node font
    private Font boldFont;
    
    /**
     * Paint Rectangle style node
     * @param g
     * @param n
     * @param fm
     */
    private void paintRectNode(Graphics g, Node n, FontMetrics fm) 
    {
        int x = (int) n.x;
        int y = (int) n.y;
        // 10 px of padding, 5 per side; the label starts at x - (w - 10) / 2, i.e. 5 px inside the
        // left edge.
        int w = fm.stringWidth(n.lbl) + 10;
        // With ascent 12 and radius 23: h = 23 + 10 = 33.
        int h = nodeRadius + (int)(fm.getAscent() / 1.2);

        // Status is looked up directly here, not read from n.status, so the rectangle colour can
        // differ from the status stored by the last refresh.
        g.setColor(MembersLegend.getColor(ServiceManagerImpl.getMemberStatus(n.lbl, n.isMirror())));
        g.fillRect(x - w / 2, y - h / 2, w, h);
        
        if(n.equals(source))
        {
            g.setColor(MembersLegend.getColor(MembersLegend.MEMBER_SOURCE));
            g.drawRect(x - w / 2, y - h / 2, w - 1, h - 1);
        }
        
        else if(n.isTarget)
        {
            g.setColor(MembersLegend.getColor(MembersLegend.MEMBER_TARGET));
            g.drawRect(x - w / 2, y - h / 2, w - 1, h - 1);
        }
        
        g.setColor(Color.black);
        g.drawString(n.lbl, x - (w - 10) / 2, y - (h - 4) / 2 + fm.getAscent());
        
        if(ClusterViewMenuBar.SHOW_OBJECTS_COUNT)
        {
            // Draw objects count (second row)
            Font curFont = g.getFont();
            // Set new smaller font
            g.setFont(new Font(curFont.getName(), Font.BOLD,
                                    curFont.getSize() - 1));
        	g.drawString(n.getObjectsCount(), x - fm.stringWidth(n.getObjectsCount()) / 2, 
        			     y - (h - 4) / 2 + fm.getAscent() * 2); 
        	// Set previous font
        	g.setFont(curFont);
        }        
    }
    
    /**
     * Method for clearing the edges of prevoius graph.
     */
    public void clearEdgesList()
    {
        edgesList.clear();
        nedges = 0;
        // With no source, refresh updates only the nodes and skips edge statuses.
        source = null;
        
        //Initiate each target=false.
        int nodesListSize =  nodesList.size();
        for(int i = 0; i < nodesListSize; i++)
        {
            nodesList.get(i).isTarget = false;
        }
    }
    
    /**
     * @param clusterNodeId
     */
    public void performNodeAction(String clusterNodeId)
    {
        performNodeAction(getNodeById(clusterNodeId));
    }

    /**
     * Selects the given node and draws the replication edges of it.
     * @param node
     */
    public void performNodeAction(Node node)
    {   
        // The runtime panel is updated for every group type; everything after the
        // replication-group check applies only to replication groups.
        setRelaxAllowed();
        
        // set member to runtime panel
    	m_owner.setMemberForRuntimePanel(node.lbl);
    	
        // support only replication transmission per member in replication-group
    	if (!m_owner.isReplicationGroup())
    		return;
        
    	m_owner.setClusterTreeNode(node.getNodeId());
        
        /*
         * update transmission table with the chosen member properties
         */
        m_owner.getTransmissionPanel().updateTransmTable(node.lbl);

        // source is set before the member lookup, so it stays selected even when the member is not
        // found below.
        source = node;
        pick = null;
        nedges = 0;
        // Replaces the edge list instead of clearing it.
        edgesList = new ArrayList<Edge>(100);
        
        //Initiate each target=false.
        for(int i = 0; i < nnodes; i++)
            nodesList.get(i).isTarget = false;
        
        // get current cluster member object
        ClusterMemberInfo selectedMemberInfo = getMemberInfo(node.lbl);
        // An unknown member leaves the graph without edges and returns without calling refresh.
        if (selectedMemberInfo == null)
        	return;
        
        // get all the active targets this member replicates to. 
        ArrayList targets = checkForTargets(selectedMemberInfo, m_membersInfo);
        
        /*
         * Create edges to these targets.
         */
        String clusterName = selectedMemberInfo.getClusterName();
        String groupName = selectedMemberInfo.getGroupName();
        
        // Mirror nodes never get forward or backward edges.
        if (!node.isMirror())
        {
	        // search all FORWARD replication targets
            if(targets != null && targets.size() > 0)
	        {
	            // Create edges to all of these targets.
	            int targetsSize = targets.size();        
	            for(int i = 0; i < targetsSize; i++)
	            {            
	            	String fromClusterNodeId = JSpaceUIUtils.createClusterGuiId(
            			clusterName, groupName, selectedMemberInfo.memberName);
	            	String toClusterNodeId = JSpaceUIUtils.createClusterGuiId(
		            	clusterName, groupName, (String) targets.get(i));
	                // The last argument is false for forward edges and true for the backward edges
	                // added below.
	                addEdge(fromClusterNodeId, toClusterNodeId, edgeLength, true, false);
	            }
	        }
            
            // search all BACKWARD replication targets in order to show the backward replication
            if (ClusterViewMenuBar.SHOW_BACKWARD_REPLICATION)
            {
        		for(int i=0; i < m_membersInfo.length; i++) 
        		{            	
            		// Asks whether member i counts the selected member as an active target. With a
            		// one-element list, a result of size 1 means yes.
            		targets = checkForTargets(m_membersInfo[i], new ClusterMemberInfo[]{selectedMemberInfo});
            		
            		// target same as source -> reversed backward replication
            		if(targets != null && targets.size() == 1)
            		{
            			// Create back edges from any member.
            			String fromClusterNodeId = JSpaceUIUtils.createClusterGuiId(
                			clusterName, groupName, m_membersInfo[i].memberName);
            			String toClusterNodeId = JSpaceUIUtils.createClusterGuiId(
	            			clusterName, groupName, selectedMemberInfo.memberName);
            			addEdge(fromClusterNodeId, toClusterNodeId, edgeLength, true, true);
            		}
        		}
            }
        }
    	
        refresh();
    }

    public void clearTransmTable()
    {
    	m_owner.getTransmissionPanel().clearTransmDetails();
	}
    
    /**
     * Returns the names of all the member's active forward targets.
     * @param selectedMemberInfo source member
     * @param membersInfo - looking on targets among these members
     * @return array list of the selectedMemberInfo target names.
     */
    private ArrayList checkForTargets(ClusterMemberInfo selectedMemberInfo,
    								  ClusterMemberInfo[] membersInfo)
    {
        // Keyed by target name; when two policies share a target, the later one wins.
        Hashtable replPolicies = new Hashtable();
        // init targets list
        ArrayList  targets = new ArrayList();
        
        if(selectedMemberInfo != null && selectedMemberInfo.m_replTransmissionPolicies != null && selectedMemberInfo.m_replTransmissionPolicies.size() > 0)
        {
            for(Iterator iter = selectedMemberInfo.m_replTransmissionPolicies.iterator(); iter.hasNext();)
            {
                ReplicationTransmissionPolicy replPol=(ReplicationTransmissionPolicy)iter.next();
                replPolicies.put(replPol.m_TargetSpace,replPol);
            }               

            // replication targets - filtered collection of all  active targets (from targetlist that exist in memberList) 
            for(int i=0; i < membersInfo.length; i++) 
            {
                ReplicationTransmissionPolicy replPol=null;
            	// not look on same member
            	if (membersInfo[i].memberName.equals(selectedMemberInfo.memberName))
            		continue;
            	
            	// check on target replication policy
            	if(replPolicies.containsKey(membersInfo[i].memberName))
                {
                    replPol = (ReplicationTransmissionPolicy) replPolicies.get(membersInfo[i].memberName); //get the ReplicationTransmissionPolicy object.
                    if(!replPol.m_DisableTransmission )
                        targets.add(replPol.m_TargetSpace); // activ target space name.
                }
            	else // no replication policy -> active target
                {
                    // A member with no policy for it counts as an active target; only disabled
                    // transmissions are dropped.
                    targets.add(membersInfo[i].memberName); // activ target space name
                }
            }                      
        }
        else // no replication policies - currently auto targets
        {
    		// Without policies every given member is returned, including the source member itself,
    		// since the same-name skip applies only above.
    		for(int i=0; i < membersInfo.length; i++) 
                targets.add(membersInfo[i].memberName); // activ target space name
        }
        
        // Never null; empty when membersInfo is empty or all targets are disabled.
        return targets;
    }
    
    /*
     * Returns TRUE if the graph is not paused.
     */
    public boolean isRunning()
    {
        return (paused == false);
    }
    
    //---------------------------------------------------------------------------------------------------------------------------//
    /*
     *  Refreshing method for a new GraphPanel cluster's status. 
     *  The status used for DISPLAYING(not bussiness logic).  
     */ 
	public void refresh() 
    {
        // update all nodes
        for (int i = 0; i < nnodes; i++) 
        {
            // Every node's status and object count is refreshed, even when no source is selected.
            Node node = nodesList.get(i);

            // get each member from the loaded cluster to the current graph.
            node.status = ServiceManagerImpl.getMemberStatus(node.lbl, node.isMirror());
                                    
            // get each member number of objects.
            node.calculateCountObjects();
            
        }
  
        if(source == null)
            return;
        
        try 
        {
            ServiceManagerImpl.ReplicationStatus rstatus = ServiceManagerImpl.getReplicationStatus(source.lbl);
            Hashtable edgesHashtable = findEdges(source); 
            
            if(rstatus != null)
            {
                for(int i = 0; i < rstatus.targets.length; i++) 
                {
                     // Edges are matched by the target keys findEdges produces. tstatus values 0,
                     // 1 and 2 map to active, disconnected and disabled in
                     // MembersLegend.getColor(int).
                     Edge e = (Edge)edgesHashtable.get(rstatus.targets[i]);
                     if(e != null)
                         e.setStatus(rstatus.tstatus[i]);
                }
            }
            else // (NOT RUNNING) -> mark all edges as disconnected
            {
                Enumeration edgeElements = edgesHashtable.elements();
                Edge edge;
                while(edgeElements.hasMoreElements())
                {
                    edge = (Edge) edgeElements.nextElement();
                    // 1 is the disconnected status in MembersLegend.getColor(int).
                    edge.setStatus(1);
                }
            }
        }
        catch (Exception ex) 
        {
        	// Errors are logged rather than thrown, so one failed status lookup does not abort the
        	// caller's refresh.
        	if (_logger.isLoggable(Level.SEVERE))
        		_logger.log(Level.SEVERE, ex.toString(), ex);
        }
    }
	
	/**
	 * Linear search; returns the first member with that name, or null.
	 */
	private ClusterMemberInfo getMemberInfo(String memberName) 
	{
		for(int i=0; i < m_membersInfo.length; i++)
			if (m_membersInfo[i].memberName.equals(memberName))
				return m_membersInfo[i];
		
		return null;
	}
    
	/**
	 * Add new member to cluster graph.
	 * 
	 * @param info
	 */
	public void addClusterMember(ClusterMemberInfo info) 
	{
		// copy cluster members
		ClusterMemberInfo[] membersInfo = new ClusterMemberInfo[m_membersInfo.length+1];
		
		int i=0;
		for (;i < m_membersInfo.length; i++)
			membersInfo[i] = m_membersInfo[i];
		
		// After the copy loop i equals the old length, which is the new last slot.
		membersInfo[i] = info;
		
		// A new array reference, so a later init with the previous array is not treated as
		// unchanged.
		m_membersInfo = membersInfo;
		
		// add new node to graph
		int nodeIndex = addNode(info.memberName, info.getClusterName(), info.getGroupName(), 
								info.getSpaceID(), info.isMirror());
		
		// Selects the new member right away, which redraws its edges and calls refresh.
		performNodeAction(getNodeByIndex(nodeIndex));
	}

	/**
	 * Removing cluster members is not supported; does nothing.
	 */
	public void removeClusterMember() 
	{
	}

	/** do not update graph periodically */
	public void setInvokeRefresh(boolean invokeRefresh) 
	{
		// do nothing
	}
}
