/*
 * Builds the view of one cluster group: a docking layout with a members graph and legend on top
 * and a tabbed area below for replication (transmission table and settings), load balancing,
 * fail-over and classes. The constructor builds every component once through init, and
 * initRootWindow arranges the stored views; resetView discards the layout and rebuilds it from the
 * same views. setGroupInfo pushes a GroupInfo into each sub-panel and enables only the policy tabs
 * that the group defines. Most other methods delegate to the graph, transmission or runtime panel,
 * while the owning dialog supplies members, groups, the parent frame and the service manager.
 */
package com.torvelio.tools.cluster.view;

import com.torvelio.core.cluster.ClusterMemberInfo;
import com.torvelio.tools.IRefreshable;
import com.torvelio.tools.cluster.GroupFailOverPanel;
import com.torvelio.tools.cluster.GroupInfo;
import com.torvelio.tools.cluster.GroupLBPanel;
import com.torvelio.tools.cluster.GroupReplicationPanel;
import com.torvelio.tools.spacebrowser.SpaceRuntimePanel;
import com.torvelio.tools.spacebrowser.utils.JSpaceUIUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.tree.TreePath;

import net.infonode.docking.RootWindow;
import net.infonode.docking.SplitWindow;
import net.infonode.docking.View;
import net.infonode.docking.properties.RootWindowProperties;
import net.infonode.docking.theme.DockingWindowsTheme;
import net.infonode.docking.theme.SoftBlueIceDockingTheme;
import net.infonode.docking.util.DockingUtil;
import net.infonode.docking.util.ViewMap;
import net.jini.core.lookup.ServiceID;

public class GroupPanel extends JPanel
{
    /**
     * Dialog that supplies the frame, browser, member and group lists and the service manager;
     * tree-node selection is forwarded back to it.
     */
    private ClusterViewDlg m_owner;

    /**
     * Null until setGroupInfo runs and again after clearCurGroupInfo; isReplicationGroup and
     * getReplicationInfo dereference it, so they need a group set first.
     */
    private GroupInfo m_groupInfo;

    private MembersGraphPanel m_memGraphPanel;

    private MembersLegend m_legend;

    /**
     * Tab order is Replication 0, LoadBalancing 1, Fail Over 2, Classes 3; init and setGroupInfo
     * enable tabs by these fixed indices, so changing the add order in init changes which tabs get
     * enabled.
     */
    private JTabbedPane m_tabPanel;

    private GroupReplicationPanel m_replPanel;

    private MemberTransmissionPanel m_transmPanel;

    private GroupLBPanel m_lbPanel;

    private GroupFailOverPanel m_failOverPanel;

    private SpaceRuntimePanel m_runtimePanel;

    /**
     * Nested inside tab 0; holds the transmission table and the scrollable replication settings.
     */
    private JTabbedPane replTabPanel;

    private boolean isSetLegendSplitSize = true;
    
    // docking related
    private ViewMap viewMap;
    /**
     * Built once in init with the theme, close disabled and maximize enabled, then added as a
     * super object of each root window, so rebuilt layouts keep the same settings.
     */
    private RootWindowProperties rootWindowProperties;
    /**
     * The three views are created once in init and reused each time initRootWindow builds a new
     * layout.
     */
    private View bottomView;
    private View graphView;
    private View legendView;
    
    private static Logger _logger = Logger.getLogger("com.gigaspaces.admin.ui.cluster.view");

    /**
     * Exceptions from init are logged at SEVERE and not rethrown, so a failed init leaves a panel
     * whose later fields are still null.
     */
    public GroupPanel(ClusterViewDlg owner)
    {
        m_owner = owner;

        try
        {
            init();
        }
        catch (Exception ex)
        {
            if (_logger.isLoggable(Level.SEVERE))
                _logger.log(Level.SEVERE, ex.toString(), ex);
        }
    }

    /**
     * Forces the next setGroupInfo call to reload even when it is given the same GroupInfo
     * instance.
     */
    public void clearCurGroupInfo()
    {
        m_groupInfo = null;
    }

    /**
     * Set <code>group</code> to panel graph and view.
     * 
     * @param group
     *            The GroupInfo.
     */
    public void setGroupInfo(GroupInfo group)
    {
        // Uses a reference comparison, so a repeated call with the same instance does nothing and
        // sub-panels keep their state.
        if (m_groupInfo == null || m_groupInfo != group)
        {
            m_groupInfo = group;

            m_memGraphPanel.init(m_groupInfo.groupMembers);
            m_transmPanel.init(m_groupInfo);
            m_replPanel.init(m_groupInfo);

            // Load balancing and fail-over get every member and every group from the owner, not
            // only this group's.
            m_lbPanel.init(m_groupInfo.loadBalInfo, m_owner.getAllMembers());
            m_failOverPanel.init(m_groupInfo, m_owner.getAllGroups());

            // A tab is enabled only when the matching policy info exists; the Classes tab, if
            // present, is not touched here.
            m_tabPanel.setEnabledAt(0, m_groupInfo.repInfo != null);
            m_tabPanel.setEnabledAt(1, m_groupInfo.loadBalInfo != null);
            m_tabPanel.setEnabledAt(2, m_groupInfo.failOverInfo != null);

            // Selects the first enabled tab; for example a group with only failOverInfo disables
            // tabs 0 and 1 and selects 2.
            m_tabPanel.setSelectedIndex(getEnabledTabIndex(m_tabPanel));

            if (isSetLegendSplitSize)
            {
                isSetLegendSplitSize = false;
            }
        }
    }

    /**
     * Set SpaceID to node.
     * 
     * @param spaceID
     *            The space id.
     * @param memberName
     *            The member name.
     */
    public void setSpaceIDToNode(ServiceID spaceID, String memberName)
    {
        m_memGraphPanel.setSpaceIDToNode(spaceID, memberName);
    }

    /**
     * Set panel components enabled/disabled.
     * 
     * @param enabled
     *            The enabled option.
     */
    public void setPanelEnabled(boolean enabled)
    {
        setComponentsEnabled(m_tabPanel, enabled);
    }

    /**
     * Set component and all its children (components) enabled/disabled.
     */
    private void setComponentsEnabled(Container container, boolean enabled)
    {
        // The runtime and transmission panels are skipped, so they and their children keep their
        // own enabled state.
        if (container.equals(m_runtimePanel) || container.equals(m_transmPanel))
            return;

        int componentsCount = container.getComponentCount();

        for (int i = 0; i < componentsCount; i++)
        {
            Component component = container.getComponent(i);

            // Children are processed before the component itself, so a whole subtree is updated
            // depth first.
            if (component instanceof Container)
                setComponentsEnabled((Container)component, enabled);

            // Enabling applies to every component; disabling leaves labels, tabbed panes, scroll
            // panes and split panes enabled while their children are still disabled by the
            // recursion.
            if (enabled || (!enabled && !(component instanceof JLabel) && !(component instanceof JTabbedPane)
                    && !(component instanceof JScrollPane) && !(component instanceof JSplitPane)))
                component.setEnabled(enabled);
        }
    }

    /**
     * Order matters: the sub-panels must exist before the views wrap them, and the views, view map
     * and root properties must exist before initRootWindow uses them.
     */
    private void init() throws Exception
    {
        m_legend = new MembersLegend(this);
        m_runtimePanel = new SpaceRuntimePanel(m_owner.getParentFrame(), m_owner.getBrowser(), false);

        replTabPanel = new JTabbedPane();
        m_tabPanel = new JTabbedPane();

        setLayout(new BorderLayout());

        m_memGraphPanel = new MembersGraphPanel(this, null);
        m_transmPanel = new MemberTransmissionPanel(null);

        // Equal preferred, minimum and maximum sizes pin the legend at 70 by 250 pixels.
        Dimension legendPanelSize = new Dimension(70, 250);

        m_legend.setPreferredSize(legendPanelSize);
        m_legend.setMaximumSize(legendPanelSize);
        m_legend.setMinimumSize(legendPanelSize);
        
        m_memGraphPanel.setPreferredSize(new Dimension(500, 600));
        Icon titleIcon = JSpaceUIUtils.getDockTitleIcon();
        graphView = new View("Graph View",titleIcon, m_memGraphPanel);
        legendView = new View("Legend",titleIcon ,m_legend);
        
        m_replPanel = new GroupReplicationPanel(null, m_owner.getParentFrame(), null);
        replTabPanel.add("Table", m_transmPanel);
        replTabPanel.add("Settings", new JScrollPane(m_replPanel));

        m_lbPanel = new GroupLBPanel(true);
        m_failOverPanel = new GroupFailOverPanel(m_owner.getParentFrame(), null, m_owner.getAllGroups());

        m_tabPanel.add("Replication", replTabPanel);
        m_tabPanel.add("LoadBalancing", m_lbPanel);
        m_tabPanel.add("Fail Over", m_failOverPanel);
        m_tabPanel.add("Classes", m_runtimePanel);
        
        // The whole tab set scrolls as one unit inside the bottom view.
        JComponent bottomComponent = new JScrollPane(m_tabPanel);
        
        viewMap = new ViewMap();
        
        bottomView = new View("Table view", titleIcon, bottomComponent);
        // Only the bottom view is registered in the view map; the graph and legend views enter the
        // layout through the split window built in initRootWindow.
        viewMap.addView(0, bottomView);

        // view properties
        rootWindowProperties = new RootWindowProperties();
        DockingWindowsTheme currentTheme = new SoftBlueIceDockingTheme();
        rootWindowProperties.addSuperObject(currentTheme.getRootWindowProperties());
        //Disable view close and enable maximize
        rootWindowProperties.getDockingWindowProperties().setCloseEnabled(false);
        rootWindowProperties.getDockingWindowProperties().setMaximizeEnabled(true);
        
        initRootWindow();

        // All three policy tabs start disabled, so the first enabled tab, and the one selected
        // below, is Classes at index 3.
        m_tabPanel.setEnabledAt(0, false);
        m_tabPanel.setEnabledAt(1, false);
        m_tabPanel.setEnabledAt(2, false);

        m_tabPanel.setSelectedIndex(getEnabledTabIndex(m_tabPanel));
    }

    /**
     * Removes every child, including the previous root window, before adding a fresh one built
     * from the same views.
     */
    public void resetView()
    {
        removeAll();
        initRootWindow();
    }
    
    private void initRootWindow() 
    {
        // create splitWindow with graph view and legend view
        SplitWindow topSplitWindow = new SplitWindow(true, 0.8f, graphView, legendView);
         
        // create the root window
        RootWindow rootWindow = DockingUtil.createRootWindow(viewMap, false);
        rootWindow.getRootWindowProperties().addSuperObject(rootWindowProperties);
        // The outer split puts the graph and legend above the tab view, with the divider at 0.6.
        rootWindow.setWindow(new SplitWindow(false, 0.6f, topSplitWindow, bottomView)); 
        
        add(rootWindow, BorderLayout.CENTER);
        
    }

    /**
     * Set invoke refresh flag to runtime panel.
     */
    public void setInvokeRefresh(boolean isInvokeRefresh)
    {
        m_runtimePanel.setInvokeRefresh(isInvokeRefresh);
    }

    /**
     * Performs action on member that hit from tree.
     * 
     * @param selPath
     *            The selected path.
     * @param memberName
     *            The member name.
     */
    public void performActionOnMember(TreePath selPath, String memberName)
    {
        // The tree path is turned into the graph's node id; the plain member name drives the
        // transmission table, which stays unchanged if the member is unknown or the group has no
        // replication info.
        String clusterNodeId = JSpaceUIUtils.createClusterGuiId(selPath);

        //set space node
        m_memGraphPanel.performNodeAction(clusterNodeId);
        m_transmPanel.updateTransmTable(memberName);
    }

    /*
     * Relax graph.
     */
    protected void setRelaxAllowed()
    {
        m_memGraphPanel.setRelaxAllowed();
    }

    public void clearReplicationDetails()
    {
        m_memGraphPanel.clearEdgesList();
        getTransmissionPanel().clearTransmDetails();
    }

    public void setMemberForRuntimePanel(String memberName)
    {
        // An unknown name leaves the runtime panel showing whatever member it had before.
        ServiceManagerImpl.ClusterMember member = m_owner.getServiceManager().getClusterMember(memberName);
        if (member != null)
            m_runtimePanel.setSpaceAdmin(member.getSpaceRemoteRef(), member.getServiceID());
    }

    /**
     * Adds runtime panel.
     */
    public void addRuntimePanel()
    {
        // The index check keeps a second Classes tab from being added; the tab is appended after
        // the policy tabs.
        if (m_tabPanel.indexOfComponent(m_runtimePanel) == -1)
            m_tabPanel.add("Classes", m_runtimePanel);
    }

    /**
     * Removes runtime panel.
     */
    public void removeRuntimePanel()
    {
        m_tabPanel.remove(m_runtimePanel);
    }

    /**
     * @return Returns true if group is replication one or false if not.
     */
    public boolean isReplicationGroup()
    {
        return m_groupInfo.repInfo != null;
    }

    /**
     * @return Returns ReplicationInfo of the group.
     */
    public GroupInfo.ReplicationInfo getReplicationInfo()
    {
        return m_groupInfo.repInfo;
    }

    /**
     * @return Returns mem transmission panel.
     */
    public MemberTransmissionPanel getTransmissionPanel()
    {
        return m_transmPanel;
    }

    /**
     * @return Returns graph panel.
     */
    public IRefreshable getGraphPanel()
    {
        return m_memGraphPanel;
    }

    /**
     * Sets whether nodes are drawn as ovals.
     */
    public void setOvalShapeMode(boolean isOvalShape)
    {
        m_memGraphPanel.setOvalShapeMode(isOvalShape);
    }

    public void zoomOut()
    {
        m_memGraphPanel.zoomOut();
    }

    public void zoomIn()
    {
        m_memGraphPanel.zoomIn();
    }

    /**
     * Set cluster tree node.
     * 
     * @param nodeId The node id.
     */
    public void setClusterTreeNode(String nodeId)
    {
        m_owner.setClusterTreeNode(nodeId);
    }

    /**
     *
     * @return index of first enabled tab.
     */
    private int getEnabledTabIndex(JTabbedPane tabbedPane)
    {
        // Returns -1 when no tab is enabled, which makes setSelectedIndex clear the selection.
        int index = -1;
        for (int i = 0; i < tabbedPane.getTabCount(); i++)
            if (tabbedPane.isEnabledAt(i))
            {
                index = i;
                break;
            }

        return index;
    }

    public void repaint()
    {
        super.repaint();

        // m_legend is assigned in init, so it is null if repaint runs before then.
        if (m_legend != null)
            m_legend.repaint();
    }

    /**
     * Add cluster member to panel, based on data from <code>info</code>
     *
     * @param info info about new member.
     */
    public void addClusterMember(ClusterMemberInfo info)
    {
        // The transmission panel also refreshes its table for the new member as part of adding it.
        m_memGraphPanel.addClusterMember(info);
        m_transmPanel.addClusterMember(info);
    }

    public void removeClusterMember()
    {
    }
}
