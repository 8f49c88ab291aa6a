/*
 * Draws the cluster's groups as a graph, one gray circle per group labelled with its truncated
 * name and its policy letters. setGroupsGraphPanel stops the graph, reconfigures it, clears and
 * re-adds a node for every group, then restarts it. Clicking a node hands its label to the owning
 * ClusterPanel to select the matching tree node. getInstance lazily creates one shared panel and
 * returns it on every later call.
 */
package com.torvelio.tools.cluster.view;

import com.torvelio.tools.cluster.GroupInfo;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * Creates GroupsGraphPanel.
 */
public class GroupsGraphPanel extends GraphPanel
{
    private ClusterPanel m_owner;
    
    private GroupInfo[] m_groups;

    private static GroupsGraphPanel instance;

    public GroupsGraphPanel()
    {
        setFont(new Font("Dialog", Font.BOLD, 10));
        // Spacing is tied to the node size, five pixels more than nodeRadius.
        nodeDistance = nodeRadius + 5;
    }

    /** @return Returns GroupsGraphPanel instance. */
    public static GroupsGraphPanel getInstance()
    {
        if (instance == null)
            instance = new GroupsGraphPanel();

        return instance;
    }

    /**
     * Initializes graph panel.
     * 
     * @param owner Cluster panel.
     * @param groups Cluster groups.
     */
    public void setGroupsGraphPanel(ClusterPanel owner, GroupInfo[] groups)
    {
        // Node changes happen between stop and start, so the graph is never updated while its list
        // is rebuilt.
        stop();
        setGraphPanel(owner, 85, 80);

        m_owner = owner;
        m_groups = groups;

        reset();

        for (int i = 0; i < groups.length; i++)
            addNode(groups[i]);

        start();
    }

    /**
     * Adds node to graph panel.
     */
    public void addNode(GroupInfo group)
    {
        // Relies on the parent's addNode appending the new node last and incrementing nnodes, so
        // index nnodes - 1 is the node just added.
        super.addNode(group.groupName, group.getClusterName(), group.groupName, null, false);
        setPolicies(nodesList.get(nnodes - 1), group.repInfo, group.loadBalInfo, group.failOverInfo);
    }

    /**
     * Builds a comma-separated policy string; for example replication and fail-over without load
     * balancing give "R, FO", and no policies give an empty string.
     */
    public void setPolicies(GraphPanel.Node node, Object repl, Object lb, Object failOver)
    {
        node.policies = "";

        if (repl != null)
            node.policies += "R";

        if (lb != null)
            node.policies += (node.policies.length() > 0 ? ", " : "") + "LB";

        if (failOver != null)
            node.policies += (node.policies.length() > 0 ? ", " : "") + "FO";

    }

    /**
     * Paints nodes on graph panel.
     * 
     * @see com.torvelio.tools.cluster.view.GraphPanel#paintNode(java.awt.Graphics,
     *      com.torvelio.tools.cluster.view.GraphPanel.Node, java.awt.FontMetrics)
     */
    public void paintNode(Graphics g, Node n, FontMetrics fm)
    {
        int x = (int)n.x;
        int y = (int)n.y;

        String name = n.lbl;

        // Characters kept scale with nodeRadius over the font ascent times 1.5, then are clamped
        // to the name length; "..." is appended in every case, so "grp" with room for 6 shows as
        // "grp...".
        int endIndex = (int)(nodeRadius / fm.getAscent() * 1.5);

        if (endIndex > name.length())
            endIndex = name.length();

        name = name.substring(0, endIndex) + "...";

        g.setColor(Color.gray);

        int w = nodeRadius;
        int h = nodeRadius;

        g.fillOval(x - w / 2, y - h / 2, w, h);

        // A picked or fixed node gets an outline one pixel inside the filled circle.
        if (n.equals(pick) || n.fixed)
        {
            g.setColor(MembersLegend.getColor(MembersLegend.MEMBER_TARGET));
            g.drawOval(x - w / 2, y - h / 2, w - 1, h - 1);
        }

        g.setColor(Color.black);
        g.drawString(name, x - w / 3, y - (h - 4) / 5 + fm.getAscent());
        // The policy letters are drawn 17 pixels below the name.
        g.drawString(n.policies, x - (w - 10) / 3, y - (h - 4) / 5 + fm.getAscent() + 17);
    }

    /**
     * Performs action on node hit event.
     * 
     * @see com.torvelio.tools.cluster.view.GraphPanel#performNodeAction(com.torvelio.tools.cluster.view.GraphPanel.Node)
     */
    public void performNodeAction(Node node)
    {
        // The node label is the group name, which doubles as the tree node id.
        m_owner.setClusterTreeNode(node.lbl);
    }
}
