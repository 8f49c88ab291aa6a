package com.torvelio.tools.cluster.view;

import com.torvelio.core.cluster.ClusterMemberInfo;
import com.torvelio.tools.cluster.EditCluster;
import com.torvelio.tools.cluster.GroupInfo;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * The tree of a cluster view: the cluster, its groups and each group's members. Selecting a node
 * shows it in the view.
 */
public class ClusterTree extends JTree {

    private final ClusterViewDlg m_owner;
    private final EditCluster m_cluster;

    public ClusterTree(ClusterViewDlg owner, EditCluster cluster) {
        super(new DefaultMutableTreeNode(cluster));
        m_owner = owner;
        m_cluster = cluster;
        getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        reload();
        addTreeSelectionListener(e -> performSelectedNodeAction());
    }

    /**
     * Builds the group and member nodes again from the cluster.
     */
    void reload() {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) getModel().getRoot();
        root.removeAllChildren();
        for (GroupInfo group : m_cluster.getClusterGroups()) {
            DefaultMutableTreeNode groupNode = new DefaultMutableTreeNode(group);
            for (ClusterMemberInfo member : group.groupMembers)
                groupNode.add(new DefaultMutableTreeNode(member, false));
            root.add(groupNode);
        }
        ((DefaultTreeModel) getModel()).reload();
        for (int i = 0; i < getRowCount(); i++)
            expandRow(i);
    }

    /**
     * Shows the selected node in the view again.
     */
    public void performSelectedNodeAction() {
        TreePath path = getSelectionPath();
        if (path != null)
            m_owner.showNode(path);
    }

    /**
     * Selects the group's node, or its member's node when memberName is not null.
     */
    void selectNode(String groupName, String memberName) {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) getModel().getRoot();
        for (int i = 0; i < root.getChildCount(); i++) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) root.getChildAt(i);
            if (!node.toString().equals(groupName))
                continue;
            for (int j = 0; memberName != null && j < node.getChildCount(); j++) {
                if (node.getChildAt(j).toString().equals(memberName))
                    node = (DefaultMutableTreeNode) node.getChildAt(j);
            }
            TreePath path = new TreePath(node.getPath());
            setSelectionPath(path);
            scrollPathToVisible(path);
            return;
        }
    }
}
