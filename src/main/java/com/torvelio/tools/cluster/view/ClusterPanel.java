package com.torvelio.tools.cluster.view;

import com.torvelio.core.cluster.ClusterMemberInfo;
import com.torvelio.tools.cluster.GroupInfo;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * The cluster level of a cluster view: the graph of its groups with their policies, the legend of
 * the policy codes, and the table of all its members.
 */
public class ClusterPanel extends JPanel {

    private final ClusterViewDlg m_owner;
    private final MembersTable m_membersTable = new MembersTable();
    private final GroupsGraphPanel m_graph = new GroupsGraphPanel();

    public ClusterPanel(ClusterViewDlg owner, GroupInfo[] groups, ClusterMemberInfo[] members) {
        super(new BorderLayout());
        m_owner = owner;
        m_graph.setGroupsGraphPanel(this, groups);
        JPanel top = new JPanel(new BorderLayout());
        top.add(m_graph, BorderLayout.CENTER);
        top.add(new GroupsLegend(), BorderLayout.EAST);
        JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, top, m_membersTable);
        split.setResizeWeight(0.6);
        add(split, BorderLayout.CENTER);
        setMembers(members);
    }

    /**
     * Selects the group's node in the cluster tree.
     */
    public void setClusterTreeNode(String groupName) {
        m_owner.getClusterTree(m_owner.getCurEditCluster().getClusterName()).selectNode(groupName, null);
    }

    void setMembers(ClusterMemberInfo[] members) {
        m_membersTable.setMembers(members);
        m_membersTable.revalidate();
        m_membersTable.repaint();
    }

    /**
     * Stops laying out the groups graph, when the view closes.
     */
    void stop() {
        m_graph.stop();
    }

    /**
     * Shows the members' statuses again.
     */
    void refresh() {
        m_membersTable.repaint();
    }
}
