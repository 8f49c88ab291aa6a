package com.torvelio.tools.cluster.view;

import com.torvelio.core.cluster.ClusterMemberInfo;
import com.torvelio.core.cluster.dynamic.IMemberData;
import com.torvelio.tools.cluster.EditCluster;
import com.torvelio.tools.cluster.GroupInfo;
import com.torvelio.tools.spacebrowser.SpaceBrowser;
import com.torvelio.tools.spacebrowser.utils.JSpaceUIUtils;

import java.awt.CardLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.rmi.RemoteException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import net.jini.core.lookup.ServiceID;

/**
 * The live view of one cluster: its tree of groups and members on the left; on the right the
 * cluster level (ClusterPanel) or, for a group or member, the group level (GroupPanel). Its
 * ServiceManagerImpl watches the members and has the view refreshed after each update.
 */
public class ClusterViewDlg extends JDialog {

    private static final String CLUSTER_CARD = "cluster";
    private static final String GROUP_CARD = "group";

    private final SpaceBrowser m_browser;
    private final EditCluster m_cluster;
    private final ClusterTree m_tree;
    private final GroupPanel m_groupPanel;
    private final ClusterPanel m_clusterPanel;
    private final JPanel m_cards = new JPanel(new CardLayout());
    private final ServiceManagerImpl m_serviceManager;
    /** The group that the group panel shows. */
    private GroupInfo m_shownGroup;

    public ClusterViewDlg(SpaceBrowser browser, EditCluster cluster) throws RemoteException {
        super(browser.getParentFrame(), "Cluster View - " + cluster.getClusterName());
        m_browser = browser;
        m_cluster = cluster;
        m_groupPanel = new GroupPanel(this);
        m_clusterPanel = new ClusterPanel(this, cluster.getClusterGroups(), cluster.getClusterMembers());
        m_cards.add(m_clusterPanel, CLUSTER_CARD);
        m_cards.add(m_groupPanel, GROUP_CARD);
        m_tree = new ClusterTree(this, cluster);
        m_serviceManager = new ServiceManagerImpl(this, cluster.getClusterName(), browser.getDiscoveryManager());
        setJMenuBar(new ClusterViewMenuBar(this));
        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(m_tree), m_cards);
        split.setDividerLocation(220);
        getContentPane().add(split);
        m_groupPanel.getGraphPanel().start();
        m_tree.setSelectionRow(0);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent e) {
                close();
            }
        });
        setSize(1000, 700);
        JSpaceUIUtils.setLocationRelativeTo(this, browser.getParentFrame());
    }

    private void close() {
        m_groupPanel.setInvokeRefresh(false);
        m_groupPanel.getGraphPanel().stop();
        m_clusterPanel.stop();
        m_browser.clusterViewClosed(m_cluster.getClusterName());
        try {
            m_serviceManager.stop();
        } catch (RemoteException e) {
            m_browser.debug(e);
        }
    }

    /**
     * Shows the node of the tree path: the cluster panel for the cluster, the group panel for a
     * group, and for a member also its replication.
     */
    void showNode(TreePath path) {
        boolean isCluster = path.getPathCount() == 1;
        m_groupPanel.setInvokeRefresh(!isCluster);
        if (!isCluster) {
            m_shownGroup = (GroupInfo) ((DefaultMutableTreeNode) path.getPathComponent(1)).getUserObject();
            m_groupPanel.setGroupInfo(m_shownGroup);
            if (path.getPathCount() == 2)
                m_groupPanel.clearReplicationDetails();
            else
                m_groupPanel.performActionOnMember(path, path.getLastPathComponent().toString());
        }
        ((CardLayout) m_cards.getLayout()).show(m_cards, isCluster ? CLUSTER_CARD : GROUP_CARD);
    }

    /**
     * Shows the members' statuses again; called after each update of the service manager.
     */
    void refresh() {
        SwingUtilities.invokeLater(() -> {
            m_groupPanel.getGraphPanel().refresh();
            m_groupPanel.repaint();
            m_clusterPanel.refresh();
        });
    }

    /**
     * A member found in the lookup service under this ServiceID.
     */
    void setSpaceID(ServiceID spaceID, String memberName) {
        SwingUtilities.invokeLater(() -> {
            m_cluster.setSpaceIDToMember(spaceID, memberName);
            m_groupPanel.setSpaceIDToNode(spaceID, memberName);
        });
    }

    /**
     * Takes the active members of a dynamic cluster: a member that joined is added to the view,
     * one that left is dropped.
     */
    public void updateClusterActiveMembers(List<IMemberData> activeMembers) {
        Set<String> before = memberNames(m_cluster.getClusterMembers());
        m_cluster.updateClusterActiveMembers(activeMembers);
        ClusterMemberInfo[] members = m_cluster.getClusterMembers();
        Set<String> after = memberNames(members);
        if (after.equals(before))
            return;
        TreePath selected = m_tree.getSelectionPath();
        m_clusterPanel.setMembers(members);
        m_tree.reload();
        // joins to the shown group are added to its graph as it is; otherwise it is built again
        if (after.containsAll(before) && selected != null && selected.getPathCount() > 1
                && m_shownGroup == m_cluster.getClusterGroups()[0]) {
            for (ClusterMemberInfo member : members) {
                if (!before.contains(member.memberName))
                    m_groupPanel.addClusterMember(member);
            }
        } else {
            m_groupPanel.clearCurGroupInfo();
        }
        if (selected == null || selected.getPathCount() == 1)
            m_tree.setSelectionRow(0);
        else
            m_tree.selectNode(selected.getPathComponent(1).toString(),
                    selected.getPathCount() > 2 ? selected.getLastPathComponent().toString() : null);
    }

    private static Set<String> memberNames(ClusterMemberInfo[] members) {
        Set<String> names = new HashSet<String>();
        for (ClusterMemberInfo member : members)
            names.add(member.memberName);
        return names;
    }

    public SpaceBrowser getBrowser() {
        return m_browser;
    }

    public JFrame getParentFrame() {
        return m_browser.getParentFrame();
    }

    public ServiceManagerImpl getServiceManager() {
        return m_serviceManager;
    }

    public EditCluster getCurEditCluster() {
        return m_cluster;
    }

    /**
     * The tree of the cluster, which callers name by this view's cluster.
     */
    public ClusterTree getClusterTree(String clusterName) {
        return m_tree;
    }

    public ClusterMemberInfo[] getAllMembers() {
        return m_cluster.getClusterMembers();
    }

    public GroupInfo[] getAllGroups() {
        return m_cluster.getClusterGroups();
    }

    /**
     * Selects the tree node of the member with this cluster gui id.
     */
    public void setClusterTreeNode(String clusterGuiId) {
        String[] names = JSpaceUIUtils.resolveClusterGuiId(clusterGuiId);
        m_tree.selectNode(names[1], names[2]);
    }

    public void setOvalShapeMode(boolean isOvalShape) {
        m_groupPanel.setOvalShapeMode(isOvalShape);
    }

    public void zoomOut() {
        m_groupPanel.zoomOut();
    }

    public void zoomIn() {
        m_groupPanel.zoomIn();
    }
}
