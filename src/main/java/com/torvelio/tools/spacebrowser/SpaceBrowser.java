/*
 * Builds the browser's Swing window and keeps its tree of containers, spaces and per-space
 * operation nodes in step with the services that discovery reports on other threads. The discovery
 * callbacks (addContainerNode, addDiscoveredSpace, removeService) make their remote calls on the
 * calling thread, then change the tree through runOnEDTAndWait. Each service's node is kept by
 * ServiceID in m_serviceNodes. Selecting a node runs showNodePanel, which stops the refresh of the
 * panel being left, enables the container or space actions and puts the node's panel on the right
 * of the split pane. Container configurations are cached by container name in a static map that
 * the schema list, the New Space defaults and getLiveSpaces read. main builds the window on the
 * event dispatch thread before discovery starts, so callbacks find a complete tree.
 */
package com.torvelio.tools.spacebrowser;

import com.torvelio.core.IJSpace;
import com.torvelio.core.IJSpaceContainer;
import com.torvelio.core.SecurityContext;
import com.torvelio.core.admin.ContainerConfig;
import com.torvelio.core.admin.IJSpaceContainerAdmin;
import com.torvelio.core.admin.IRemoteJSpaceAdmin;
import com.torvelio.core.admin.SpaceConfig;
import com.torvelio.core.client.JSpaceProxyWrapper;
import com.torvelio.core.client.SpaceURL;
import com.torvelio.core.cluster.ClusterPolicy;
import com.torvelio.core.cluster.JSpaceClusteredProxy;
import com.torvelio.core.cluster.dynamic.IMemberData;
import com.torvelio.kernel.Environment;
import com.torvelio.tools.PrimaryBackupIndicationListener;
import com.torvelio.tools.cluster.EditCluster;
import com.torvelio.tools.cluster.NewCluster;
import com.torvelio.tools.cluster.ResourcesInfo;
import com.torvelio.tools.cluster.view.ClusterViewDlg;
import com.torvelio.tools.cluster.view.DynamicClusterRefreshThread;
import com.torvelio.tools.spacebrowser.benchmark.BenchMarkPanelFactory;
import com.torvelio.tools.spacebrowser.statistics.PreferencesDialog;
import com.torvelio.tools.spacebrowser.statistics.StatisticPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.MBeanServerConnection;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.lookup.ServiceID;
import net.jini.discovery.LookupDiscovery;
import net.jini.discovery.LookupDiscoveryManager;

/**
 * The browser's main window: the tree of containers and spaces found through the Jini lookup
 * service on the left, the panel of the selected node on the right, menus and a status bar. One
 * instance per process, reached through getInstance.
 * <p>
 * Lookup services are found through the system properties com.torvelio.jini_lus.locators
 * (comma-separated jini:// URLs) and com.torvelio.jini_lus.groups (comma-separated groups; empty
 * for none; all groups when unset).
 */
public class SpaceBrowser {

    public static final String LOCATORS_PROPERTY = "com.torvelio.jini_lus.locators";
    /**
     * Read by startDiscovery: unset means every group, a blank value means none, otherwise the
     * comma-separated names.
     */
    public static final String GROUPS_PROPERTY = "com.torvelio.jini_lus.groups";

    /** The operation nodes under each space node, labelled as the panels ask for them. */
    public static final String[] SPACE_OPERATIONS = {
            "Classes", "Transactions", "Query", "Statistics", "Connections", "Benchmark", "Users"};

    /**
     * Set first thing in the constructor; getInstance and main read it, so it is null until a
     * window is being built.
     */
    private static SpaceBrowser m_instance;

    /**
     * Loaded when the class initialises; getResources splits its values on commas.
     */
    private static final ResourceBundle m_resources = ResourceBundle.getBundle("SpaceBrowserResources");

    /**
     * Null until the constructor makes it; until then showException only logs and skips the
     * dialog.
     */
    public static ExceptionDialog expDialog;

    /**
     * Holds one configuration per container name, filled by addContainerToMap; the synchronized
     * wrapper lets discovery threads write while the event dispatch thread reads, and iteration
     * must hold its lock, as getSchemasComboBoxModel does.
     */
    private static final Map<String, ContainerConfig> m_containerConfigMap =
            Collections.synchronizedMap(new HashMap<String, ContainerConfig>());

    /**
     * Everything this class logs goes at FINE, so it stays hidden unless that level is enabled for
     * this logger.
     */
    private static Logger _logger = Logger.getLogger("com.gigaspaces.admin.ui.spacebrowser");

    private JFrame m_frame;

    /**
     * Its selection listener drives showNodePanel; its model is m_treeModel rooted at m_rootNode.
     */
    public JTree conTree;

    /**
     * Tree changes go through this model (insertNodeInto, nodeChanged, nodeStructureChanged) so
     * that the JTree is told of them and repaints.
     */
    private DefaultTreeModel m_treeModel;

    /**
     * The "Network" root: its children are container nodes, their children space nodes, and theirs
     * the SPACE_OPERATIONS nodes.
     */
    private DefaultMutableTreeNode m_rootNode;

    /**
     * Written through showStatus, which may be called off the event dispatch thread.
     */
    public JLabel statusBar;

    /**
     * Left side is the tree, right side the selected node's panel; replaceRightPanel swaps the
     * right side.
     */
    private JSplitPane m_splitPane;

    /**
     * Shown for the root node; it refreshes while it is the shown panel, and leaveShownPanel turns
     * that off.
     */
    private SpacesViewPanel m_spacesViewPanel;

    /** The panel of the selected node, showing on the right. */
    private JPanel m_shownPanel;

    /** Maps a space proxy to its DefaultMutableTreeNode. */
    public Map m_proxyServiceTable = Collections.synchronizedMap(new HashMap());

    /** Container and space nodes by the ServiceID they are registered under. */
    private final Map<ServiceID, DefaultMutableTreeNode> m_serviceNodes = new HashMap<ServiceID, DefaultMutableTreeNode>();

    /** Primary (2) or backup (3) indication of space nodes, by ServiceID. */
    private final Map<ServiceID, Short> m_spaceModes = Collections.synchronizedMap(new HashMap<ServiceID, Short>());

    /**
     * Null until startDiscovery runs; exit and getDiscoveryManager see that null before then.
     */
    private LookupDiscoveryManager m_discovery;

    /**
     * One panel reused for every container; it is loaded with the container's admin before being
     * shown.
     */
    private ContainerConfigPanel m_containerConfigPanel;

    /** The configuration panel of the selected space. */
    public SpaceConfigPanel spaceConfigPanel;

    /** Made when first opened for a container. */
    NewSpaceDialog newSpaceDialog;

    /**
     * Opened by showNodePanel when the node of a secured space that holds a SecureSpaceNode is
     * selected.
     */
    private BrowserLoginDialog m_loginDialog;

    /**
     * Holds the container and Space URL buttons that createMenuBar adds.
     */
    private final JToolBar m_toolBar = new JToolBar();

    /** The menu entries and buttons that act on the selected container, or space. */
    public Component[] containerEnableComp;
    /**
     * Filled by createMenuBar, like containerEnableComp, and both must exist before the first
     * selection, since showNodePanel passes them to setEnable.
     */
    public Component[] spaceEnableComp;

    /** False while setSelectedTreeNode selects without showing the node's panel. */
    private boolean m_showPanels = true;

    /**
     * Builds the main window; must run on the event dispatch thread.
     */
    public SpaceBrowser() throws Exception {
        // Set before anything else so getInstance answers with this window while its parts are
        // being built.
        m_instance = this;
        m_frame = new JFrame("Space Browser");
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // The splash stays up while the panels below are built and is disposed just before the
        // frame is shown.
        ShowLogo logo = new ShowLogo(m_frame, screenSize);
        logo.showSplash();

        // Made before the rest of the window so that showException, which checks for null, can
        // show errors from the later construction steps.
        expDialog = new ExceptionDialog(m_frame, "/image/browser");
        new ResourcesInfo();

        m_rootNode = new DefaultMutableTreeNode("Network");
        m_treeModel = new DefaultTreeModel(m_rootNode);
        conTree = new JTree(m_treeModel);
        // The renderer appends the primary or backup indication stored in m_spaceModes.
        conTree.setCellRenderer(new SpaceNodeRenderer());
        // Every selection change, including the row-0 selection made below, shows the new node's
        // panel unless setSelectedTreeNode has switched m_showPanels off.
        conTree.addTreeSelectionListener(e -> showNodePanel(getSelectedTreeNode()));
        conTree.addMouseListener(new ClusterViewPopup());
        // The thread is a field initialised before this constructor body runs, so it exists here;
        // as a daemon thread it does not keep the JVM alive.
        m_dynamicClusterThread.setDaemon(true);
        m_dynamicClusterThread.start();

        m_spacesViewPanel = new SpacesViewPanel(this);
        m_containerConfigPanel = new ContainerConfigPanel(m_frame, this);
        spaceConfigPanel = new SpaceConfigPanel(m_frame, this);
        m_loginDialog = new BrowserLoginDialog(m_frame, this);

        statusBar = new JLabel(" ");
        // The right side starts as an empty panel until the first selection replaces it.
        m_splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(conTree), new JPanel());
        m_splitPane.setDividerLocation(250);

        // Builds containerEnableComp and spaceEnableComp, which showNodePanel reads when the row-0
        // selection below fires.
        m_frame.setJMenuBar(createMenuBar());
        m_frame.getContentPane().add(m_splitPane, BorderLayout.CENTER);
        m_frame.getContentPane().add(m_toolBar, BorderLayout.NORTH);
        m_frame.getContentPane().add(statusBar, BorderLayout.SOUTH);
        // Closing the window goes through exit, so discovery is terminated and the process ends,
        // instead of Swing's own close handling.
        m_frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        m_frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                exit();
            }
        });
        m_frame.setSize(1000, 700);
        // Selects the root, so the listener shows the spaces overview with its refresh switched
        // on.
        conTree.setSelectionRow(0);

        logo.dispose();
        m_frame.setLocationRelativeTo(null);
        m_frame.setVisible(true);
    }

    /**
     * Builds the menus and toolbar and records in two arrays which menu items and buttons depend
     * on the current selection.
     */
    private JMenuBar createMenuBar() {
        JMenuBar menuBar = new JMenuBar();
        JMenu fileMenu = new JMenu("File");
        JMenuItem exitItem = new JMenuItem("Exit");
        exitItem.addActionListener(e -> exit());
        fileMenu.add(exitItem);
        menuBar.add(fileMenu);

        JMenu adminMenu = new JMenu("Admin");
        JMenuItem newSpaceItem = new MenuWithIcon("New Space...", "newSpace.gif");
        newSpaceItem.addActionListener(e -> showNewSpaceDialog());
        JMenuItem restartItem = new MenuWithIcon("Restart Container", "restartContainer.gif");
        restartItem.addActionListener(e -> restartSelectedContainer());
        JMenuItem usersItem = new MenuWithIcon("Space Users", "users.gif");
        // Jumps to the selected space's "Users" operation node; it relies on getSelectedSpaceNode
        // finding a space, which holds while a space node is selected and this item is enabled.
        usersItem.addActionListener(e -> selectSpaceOperationNode(getSelectedSpaceNode().getServiceID(), "Users"));
        JMenuItem spaceUrlItem = new MenuWithIcon("Space URL...", "spaceUrl.gif");
        spaceUrlItem.addActionListener(e -> showSpaceURLDialog());
        adminMenu.add(newSpaceItem);
        adminMenu.add(restartItem);
        adminMenu.add(usersItem);
        adminMenu.add(spaceUrlItem);
        JButton newSpaceButton = new ButtonWithFixedTooltip("newSpace.gif", "New Space");
        newSpaceButton.addActionListener(e -> showNewSpaceDialog());
        JButton restartButton = new ButtonWithFixedTooltip("restartContainer.gif", "Restart Container");
        restartButton.addActionListener(e -> restartSelectedContainer());
        JButton spaceUrlButton = new ButtonWithFixedTooltip("spaceUrl.gif", "Space URL");
        spaceUrlButton.addActionListener(e -> showSpaceURLDialog());
        m_toolBar.add(newSpaceButton);
        m_toolBar.add(restartButton);
        m_toolBar.add(spaceUrlButton);
        // showNodePanel enables these only for a container node (a root child holding a
        // JSpaceProxyWrapper); the Space URL entries, the View menu and the Cluster menu are never
        // disabled here.
        containerEnableComp = new Component[] {newSpaceItem, restartItem, newSpaceButton, restartButton};
        spaceEnableComp = new Component[] {usersItem};

        JMenu viewMenu = new JMenu("View");
        viewMenu.add(new BrowserLAFMenu(m_frame, "Look & Feel"));
        JMenuItem colorsItem = new JMenuItem("Statistics Colors...");
        colorsItem.addActionListener(e -> new PreferencesDialog(m_frame).setVisible(true));
        viewMenu.add(colorsItem);
        menuBar.add(viewMenu);
        // View is added before Admin, so the menus read File, View, Admin, Cluster.
        menuBar.add(adminMenu);

        JMenu clusterMenu = new JMenu("Cluster");
        JMenuItem newClusterItem = new JMenuItem("New Cluster...");
        newClusterItem.addActionListener(e -> newCluster());
        clusterMenu.add(newClusterItem);
        JMenuItem editClusterItem = new JMenuItem("Edit Cluster...");
        // chosenPath returns null when the chooser is cancelled, and editCluster and verifyCluster
        // then return without doing anything.
        editClusterItem.addActionListener(e -> editCluster(chosenPath()));
        clusterMenu.add(editClusterItem);
        JMenuItem verifyClusterItem = new JMenuItem("Verify Cluster...");
        verifyClusterItem.addActionListener(e -> verifyCluster(chosenPath()));
        clusterMenu.add(verifyClusterItem);
        clusterMenu.add(createClusterViewItem());
        menuBar.add(clusterMenu);
        return menuBar;
    }

    /**
     * Starts the browser and the discovery of lookup services.
     */
    public static void main(String[] args) throws Exception {
        // invokeAndWait blocks until the window is built, so m_instance is set when startDiscovery
        // is called below.
        SwingUtilities.invokeAndWait(() -> {
            try {
                new SpaceBrowser();
            } catch (Exception e) {
                // A checked exception cannot leave the Runnable, so it is wrapped; invokeAndWait
                // then reports it to main as an InvocationTargetException.
                throw new RuntimeException(e);
            }
        });
        // Discovery starts on the main thread once the window exists; the services it finds are
        // reported on other threads.
        m_instance.startDiscovery();
    }

    /**
     * Registers LookupFinder, which starts the SrvManager, for the lookup services named by the
     * locator and group properties.
     */
    public void startDiscovery() throws IOException {
        // Three cases: unset gives LookupDiscovery.ALL_GROUPS, a blank value gives NO_GROUPS,
        // anything else is split on commas, so "g1,g2" gives groups g1 and g2.
        String groupsProp = System.getProperty(GROUPS_PROPERTY);
        String[] groups = groupsProp == null ? LookupDiscovery.ALL_GROUPS
                : groupsProp.trim().length() == 0 ? LookupDiscovery.NO_GROUPS : groupsProp.split(",");
        // A missing locators property reads as the empty string, which leaves the locator array
        // empty so discovery uses groups alone.
        String locatorsProp = System.getProperty(LOCATORS_PROPERTY, "").trim();
        LookupLocator[] locators = new LookupLocator[0];
        if (locatorsProp.length() > 0) {
            String[] urls = locatorsProp.split(",");
            locators = new LookupLocator[urls.length];
            // A malformed URL makes LookupLocator throw MalformedURLException, an IOException, so
            // startDiscovery fails before the manager is created.
            for (int i = 0; i < urls.length; i++)
                locators[i] = new LookupLocator(urls[i].trim());
        }
        // The manager begins discovering when it is constructed and reports lookup services to the
        // LookupFinder built for this window.
        m_discovery = new LookupDiscoveryManager(groups, locators, new LookupFinder(this));
    }

    /**
     * Stops discovery, closes the window and exits.
     */
    public void exit() {
        // m_discovery is still null when the window is closed before startDiscovery has run.
        if (m_discovery != null)
            m_discovery.terminate();
        m_frame.dispose();
        // Ends the JVM whatever other threads are still running.
        System.exit(0);
    }

    public static SpaceBrowser getInstance() {
        return m_instance;
    }

    public JFrame getParentFrame() {
        return m_frame;
    }

    /**
     * The bundle value of the key, split on commas and trimmed.
     */
    public static String[] getResources(String key) {
        // A missing key makes getString throw MissingResourceException.
        String[] values = m_resources.getString(key).split(",");
        // Trims every piece, so a value "a, b ,c" becomes {"a", "b", "c"}.
        for (int i = 0; i < values.length; i++)
            values[i] = values[i].trim();
        return values;
    }

    /**
     * Callable from any thread: the log entry is written at once, the dialog is shown on the event
     * dispatch thread.
     */
    public static void showException(final String step, final Throwable throwable) {
        _logger.log(Level.FINE, step, throwable);
        if (expDialog != null)
            runOnEDT(() -> expDialog.showException(step, throwable));
    }

    /**
     * Callable from any thread; the label is changed on the event dispatch thread.
     */
    public void showStatus(final String status) {
        runOnEDT(() -> statusBar.setText(status));
    }

    public void debug(Throwable throwable) {
        _logger.log(Level.FINE, throwable.toString(), throwable);
    }

    /**
     * Runs at once on the event dispatch thread, keeping its order with the caller's work; from
     * any other thread it is queued and the call returns without waiting.
     */
    private static void runOnEDT(Runnable runnable) {
        if (SwingUtilities.isEventDispatchThread())
            runnable.run();
        else
            SwingUtilities.invokeLater(runnable);
    }

    /**
     * SwingUtilities.invokeAndWait throws an Error when called on the event dispatch thread
     * itself, hence the direct run there.
     */
    private static void runOnEDTAndWait(Runnable runnable) {
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
            return;
        }
        try {
            SwingUtilities.invokeAndWait(runnable);
        } catch (Exception e) {
            // InterruptedException and InvocationTargetException both become unchecked, so a
            // failure inside the runnable reaches the discovery caller as a RuntimeException.
            throw new RuntimeException(e);
        }
    }

    /**
     * Fetches the admin object of the space again.
     */
    public static IRemoteJSpaceAdmin getSpaceAdmin(IJSpace spaceProxy) throws RemoteException {
        return spaceProxy.getAdmin();
    }

    /**
     * Fetches the container's configuration and keeps it under the container's name.
     */
    public static ContainerConfig addContainerToMap(IJSpaceContainerAdmin containerAdmin) throws RemoteException {
        // Remote call; the result replaces any configuration already stored under the same
        // container name.
        ContainerConfig config = containerAdmin.getConfig();
        m_containerConfigMap.put(config.containerName, config);
        return config;
    }

    public static ContainerConfig getContainerConfig(String containerName) {
        return m_containerConfigMap.get(containerName);
    }

    public static ContainerConfig getContainerConfig(IJSpaceContainerAdmin containerAdmin) throws RemoteException {
        // Looks in the cache by name first, so the remote getConfig runs only on a miss; a second
        // call for container "c1" returns the object stored by the first.
        ContainerConfig config = getContainerConfig(containerAdmin.getName());
        return config != null ? config : addContainerToMap(containerAdmin);
    }

    /**
     * Adds or revives the container's node. Called on the SrvManager thread.
     */
    void addContainerNode(IJSpaceContainer container, ServiceID serviceID) throws RemoteException {
        // The configuration is fetched on the calling thread, before the tree work, so the event
        // dispatch thread does not wait on a remote call.
        addContainerToMap((IJSpaceContainerAdmin) container);
        final JSpaceProxyWrapper wrapper = new JSpaceProxyWrapper(container);
        final String name = container.getName();
        // Waits for the tree change, so a space of this container added right after finds its
        // container node.
        runOnEDTAndWait(() -> {
            // findContainerNode also matches a stale node of the same name, so a container that
            // comes back reuses its old node and place in the tree.
            DefaultMutableTreeNode node = findContainerNode(name);
            if (node == null) {
                node = new DefaultMutableTreeNode(wrapper);
                m_treeModel.insertNodeInto(node, m_rootNode, m_rootNode.getChildCount());
                conTree.expandPath(new TreePath(m_rootNode.getPath()));
            } else {
                node.setUserObject(wrapper);
                m_treeModel.nodeChanged(node);
            }
            // serviceID is null when addDiscoveredSpace creates the node on a space's behalf; the
            // node is then not mapped by ID until the container is added with its own ID.
            if (serviceID != null)
                m_serviceNodes.put(serviceID, node);
        });
    }

    /**
     * A space found in the lookup service: its container's node first, then its own node.
     */
    void addDiscoveredSpace(IJSpace space, ServiceID serviceID) throws RemoteException {
        IJSpaceContainer container = space.getContainer();
        // addSpaceNode inserts under the node findContainerNode returns, so the container node has
        // to exist before the space is added.
        if (findContainerNode(container.getName()) == null)
            addContainerNode(container, null);
        addSpaceNode(container, space, serviceID);
    }

    /**
     * Adds the space's node with its operation nodes under its container, or revives its stale
     * node; adds its row to the spaces overview and its primary/backup indication.
     */
    public void addSpaceNode(IJSpaceContainer container, final IJSpace space, final ServiceID serviceID) {
        // A secured space gets a login node, unless its node already holds a SpaceTreeNode, in
        // which case it goes through the open-space path below.
        if (space.isSecured() && !(m_serviceNodes.get(serviceID) != null
                && m_serviceNodes.get(serviceID).getUserObject() instanceof SpaceTreeNode)) {
            addSecureSpaceNode(container, space, serviceID);
            return;
        }
        try {
            // The remote calls are made here, off the event dispatch thread; a RemoteException
            // from any of them ends the add after a FINE log, with the tree unchanged.
            final IRemoteJSpaceAdmin admin = getSpaceAdmin(space);
            final SpaceConfig spaceConfig = admin.getConfig();
            final ContainerConfig containerConfig = getContainerConfig((IJSpaceContainerAdmin) container);
            final Object userObject = new SpaceTreeNode(space, container);
            // A one-element array lets the lambda report whether it added or revived a node, since
            // a lambda cannot assign a local variable.
            final boolean[] added = new boolean[1];
            runOnEDTAndWait(() -> {
                DefaultMutableTreeNode node = m_serviceNodes.get(serviceID);
                // A node that already holds a live wrapper is left as it is, so a space reported
                // twice gets no second set of operation nodes and no second overview row.
                if (node != null && node.getUserObject() instanceof JSpaceProxyWrapper)
                    return;
                // A new node goes under its container, which is expanded; otherwise the existing
                // node, which holds no live wrapper, is revived in place.
                if (node == null) {
                    node = new DefaultMutableTreeNode(userObject);
                    DefaultMutableTreeNode containerNode = findContainerNode(containerConfig.containerName);
                    m_treeModel.insertNodeInto(node, containerNode, containerNode.getChildCount());
                    conTree.expandPath(new TreePath(containerNode.getPath()));
                    m_serviceNodes.put(serviceID, node);
                } else {
                    node.setUserObject(userObject);
                }
                // Adds the SPACE_OPERATIONS labels, in order, as leaves that allow no children.
                for (String operation : SPACE_OPERATIONS)
                    node.add(new DefaultMutableTreeNode(operation, false));
                // Tells the tree the node's children were rebuilt, so its display and expansion
                // follow.
                m_treeModel.nodeStructureChanged(node);
                m_proxyServiceTable.put(space, node);
                m_spacesViewPanel.addSpace(space, admin, serviceID, spaceConfig, containerConfig);
                added[0] = true;
            });
            // The primary/backup listener is registered after the tree work, off the event
            // dispatch thread, and only when a node was added or revived.
            if (added[0])
                PrimaryBackupIndicationListener.getInstance().addSpace(space, serviceID);
        } catch (RemoteException e) {
            debug(e);
        }
    }

    /**
     * A service that left the lookup service: its node turns stale, a space leaves the overview.
     */
    void removeService(final ServiceID serviceID) {
        // All tree and map changes happen on the event dispatch thread, where the tree and its
        // selection listener run.
        runOnEDTAndWait(() -> {
            DefaultMutableTreeNode node = m_serviceNodes.get(serviceID);
            // A secured space that was not logged in becomes a stale space node with its operation
            // children removed.
            if (node != null && node.getUserObject() instanceof SecureSpaceNode) {
                node.setUserObject(new StaleSpaceService(node.getUserObject().toString()));
                node.removeAllChildren();
                m_treeModel.nodeStructureChanged(node);
            }
            // Unknown IDs and nodes holding no live wrapper stop here; the primary/backup listener
            // is still told below.
            if (node == null || !(node.getUserObject() instanceof JSpaceProxyWrapper))
                return;
            TreePath selected = conTree.getSelectionPath();
            // Records whether the selection is this node or lies under it, before the children are
            // removed.
            boolean shown = selected != null && new TreePath(node.getPath()).isDescendant(selected);
            JSpaceProxyWrapper wrapper = (JSpaceProxyWrapper) node.getUserObject();
            // A space leaves the overview, the proxy map and the mode map and loses its operation
            // nodes; a container only turns stale and keeps its children.
            if (wrapper instanceof SpaceTreeNode) {
                m_spacesViewPanel.removeSpace(serviceID);
                m_proxyServiceTable.remove(wrapper.proxy());
                m_spaceModes.remove(serviceID);
                node.setUserObject(new StaleSpaceService(wrapper.toString()));
                node.removeAllChildren();
            } else {
                node.setUserObject(new StaleContainerService(wrapper.toString()));
            }
            m_treeModel.nodeStructureChanged(node);
            // the panel of what left, or of something under it, is shown again as stale
            if (shown)
                showNodePanel(getSelectedTreeNode());
        });
        // Called for every removed ID, container or space, after the tree work is done.
        PrimaryBackupIndicationListener.getInstance().removeSpace(serviceID);
    }

    /**
     * Scans the root's children by display text: it matches a live container whose wrapper prints
     * the name, or a stale one whose text equals that of a StaleContainerService made from the
     * name; the first match or null is returned.
     */
    private DefaultMutableTreeNode findContainerNode(String containerName) {
        for (int i = 0; i < m_rootNode.getChildCount(); i++) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) m_rootNode.getChildAt(i);
            if (node.getUserObject().toString().equals(containerName)
                    || node.getUserObject().toString().equals(new StaleContainerService(containerName).toString()))
                return node;
        }
        return null;
    }

    /**
     * Shows the panel of the node on the right. Only that panel, if it refreshes, is let
     * refresh.
     */
    private void showNodePanel(DefaultMutableTreeNode node) {
        // setSelectedTreeNode switches this off, so a selection made from code replaces neither
        // the right panel nor the enabled actions.
        if (!m_showPanels)
            return;
        // The old panel's refresh is stopped first; m_shownPanel stays null until the new panel is
        // recorded below.
        leaveShownPanel();
        // Nodes without a panel of their own, such as stale ones, show this empty panel.
        JPanel panel = new JPanel();
        if (node == m_rootNode) {
            m_spacesViewPanel.setInvokeRefresh(true);
            panel = m_spacesViewPanel;
        }
        Object userObject = node == null ? null : node.getUserObject();
        // A container node is a root child holding a live wrapper; the space check needs the
        // SpaceTreeNode itself, so selecting an operation node disables both groups.
        setEnable(containerEnableComp, userObject instanceof JSpaceProxyWrapper && node.getParent() == m_rootNode);
        setEnable(spaceEnableComp, userObject instanceof SpaceTreeNode);
        // Tested before the SpaceTreeNode case; space nodes sit one level below containers, so
        // their parent is not the root.
        if (userObject instanceof JSpaceProxyWrapper && node.getParent() == m_rootNode) {
            m_containerConfigPanel.updateConfig((IJSpaceContainerAdmin) ((JSpaceProxyWrapper) userObject).proxy());
            panel = m_containerConfigPanel;
        } else if (userObject instanceof SpaceTreeNode) {
            spaceConfigPanel.updateDialog(node.getParent().toString(), (IJSpace) ((SpaceTreeNode) userObject).proxy());
            panel = spaceConfigPanel;
        } else if (userObject instanceof SecureSpaceNode) {
            // The login dialog opens instead of a new panel, so the right side keeps what it
            // showed, now without refresh.
            m_loginDialog.showDialog(node);
            return;
        } else if ("Users".equals(userObject) && node.getParent() != null
                && ((DefaultMutableTreeNode) node.getParent()).getUserObject() instanceof SpaceTreeNode) {
            // The container and space are loaded into the config panels first, since the filter
            // editor is reached through spaceConfigPanel; when editDefaultSecurityFilter returns
            // true the right side is left unchanged, otherwise the empty panel is shown.
            SpaceTreeNode spaceNode = (SpaceTreeNode) ((DefaultMutableTreeNode) node.getParent()).getUserObject();
            DefaultMutableTreeNode containerNode = (DefaultMutableTreeNode) node.getParent().getParent();
            m_containerConfigPanel.updateConfig((IJSpaceContainerAdmin) ((JSpaceProxyWrapper) containerNode.getUserObject()).proxy());
            spaceConfigPanel.updateDialog(containerNode.toString(), (IJSpace) spaceNode.proxy());
            if (spaceConfigPanel.getAdvanced().getFiltersDialog().editDefaultSecurityFilter(spaceNode))
                return;
        } else if (node != null && node.getParent() != null
                && ((DefaultMutableTreeNode) node.getParent()).getUserObject() instanceof SpaceTreeNode) {
            // Any other child of a live space is an operation node; a child of a secured space
            // that is not logged in falls through to the empty panel.
            panel = showOperationPanel(node);
        }
        // Recorded so that leaveShownPanel can stop its refresh at the next selection.
        m_shownPanel = panel;
        replaceRightPanel(panel);
    }

    /**
     * Replaces the right-hand detail area.
     */
    public void replaceRightPanel(JPanel panel) {
        // setRightComponent can move the divider, so its location is saved and restored;
        // revalidate and repaint make the swap visible at once.
        int divider = m_splitPane.getDividerLocation();
        m_splitPane.setRightComponent(panel);
        m_splitPane.setDividerLocation(divider);
        m_splitPane.revalidate();
        m_splitPane.repaint();
    }

    public DefaultMutableTreeNode getSelectedTreeNode() {
        TreePath path = conTree.getSelectionPath();
        // Null when nothing is selected.
        return path == null ? null : (DefaultMutableTreeNode) path.getLastPathComponent();
    }

    /**
     * The space node of the selection, also when one of its operation nodes is selected.
     */
    public SpaceTreeNode getSelectedSpaceNode() {
        // Walks from the selection up to the root: with "Query" under space s1 selected it returns
        // s1's SpaceTreeNode, with a container or the root selected it returns null.
        for (DefaultMutableTreeNode node = getSelectedTreeNode(); node != null; node = (DefaultMutableTreeNode) node.getParent()) {
            if (node.getUserObject() instanceof SpaceTreeNode)
                return (SpaceTreeNode) node.getUserObject();
        }
        return null;
    }

    public IJSpace getSelectedSpace() {
        SpaceTreeNode spaceNode = getSelectedSpaceNode();
        return spaceNode == null ? null : (IJSpace) spaceNode.proxy();
    }

    /**
     * Selects the node of the space with this ID, or its operation node when op is not null,
     * and brings the window to the front.
     */
    public void selectSpaceOperationNode(final ServiceID spaceID, final String op) {
        // Waits, so a caller on another thread sees the new selection once this returns.
        runOnEDTAndWait(() -> {
            DefaultMutableTreeNode spaceNode = findSpaceNode(spaceID);
            // Stale spaces are not found, and then nothing changes.
            if (spaceNode == null)
                return;
            DefaultMutableTreeNode target = spaceNode;
            if (op != null) {
                // When no child carries op as its label, the space node itself stays the target.
                for (Enumeration e = spaceNode.children(); e.hasMoreElements(); ) {
                    DefaultMutableTreeNode child = (DefaultMutableTreeNode) e.nextElement();
                    if (op.equals(child.getUserObject()))
                        target = child;
                }
            }
            TreePath path = new TreePath(target.getPath());
            // Expands the parent so a child of a collapsed space becomes visible; setting the
            // selection then fires showNodePanel for it.
            conTree.expandPath(path.getParentPath());
            conTree.setSelectionPath(path);
            conTree.scrollPathToVisible(path);
            m_frame.toFront();
        });
    }

    private DefaultMutableTreeNode findSpaceNode(ServiceID spaceID) {
        // Depth-first over the whole tree; only nodes holding a SpaceTreeNode or SecureSpaceNode
        // with this ID match, stale nodes never do.
        for (Enumeration e = m_rootNode.depthFirstEnumeration(); e.hasMoreElements(); ) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
            Object userObject = node.getUserObject();
            if (userObject instanceof SpaceTreeNode && spaceID.equals(((SpaceTreeNode) userObject).getServiceID()))
                return node;
            if (userObject instanceof SecureSpaceNode && spaceID.equals(((SecureSpaceNode) userObject).getServiceID()))
                return node;
        }
        return null;
    }

    public IRemoteJSpaceAdmin getSpaceAdminObject(ServiceID spaceID) {
        return m_spacesViewPanel.getSpaceAdminObject(spaceID);
    }

    /**
     * Marks the space's node as primary (2) or backup (3). Called on RMI threads.
     */
    public void setSpaceMode(ServiceID spaceID, short spaceMode) {
        // The mode is stored before the repaint is queued, so the renderer reads the new value;
        // nodeChanged makes the tree measure the label again with its suffix.
        m_spaceModes.put(spaceID, spaceMode);
        runOnEDT(() -> {
            DefaultMutableTreeNode node = findSpaceNode(spaceID);
            if (node != null)
                m_treeModel.nodeChanged(node);
        });
    }

    /** The system property with the JMX port of the spaces' servers (the server's --jmx-port). */
    public static final String JMX_PORT_PROPERTY = "com.torvelio.jmx.port";

    /**
     * Created on first use by showOperationPanel and reused for every space, as are the
     * transactions, connections and query panels below.
     */
    private SpaceRuntimePanel m_runtimePanel;

    private SpaceTransactionsPanel m_transactionsPanel;

    private SpaceConnectionsPanel m_connectionsPanel;

    private QueryPanel m_queryPanel;

    /** JMX connections to the spaces' servers, by URL. */
    private final Map<String, MBeanServerConnection> m_jmxConnections = new HashMap<String, MBeanServerConnection>();

    /**
     * The panel of a space's operation node, set to that space and let refresh.
     */
    private JPanel showOperationPanel(DefaultMutableTreeNode node) {
        // The parent holds a SpaceTreeNode; showNodePanel checks that before calling here.
        DefaultMutableTreeNode spaceNode = (DefaultMutableTreeNode) node.getParent();
        SpaceTreeNode space = (SpaceTreeNode) spaceNode.getUserObject();
        IJSpace proxy = (IJSpace) space.proxy();
        Object op = node.getUserObject();
        // Stays empty for a label not handled below and when a step below throws.
        JPanel panel = new JPanel();
        try {
            if ("Classes".equals(op)) {
                // Each reused panel is rebound to the selected space; setInvokeRefresh(true)
                // starts its refresh, which leaveShownPanel stops again.
                if (m_runtimePanel == null)
                    m_runtimePanel = new SpaceRuntimePanel(m_frame, this, true);
                m_runtimePanel.setInvokeRefresh(true);
                m_runtimePanel.setSpaceAdmin(getSpaceAdmin(proxy), space.getServiceID());
                panel = m_runtimePanel;
            } else if ("Transactions".equals(op)) {
                if (m_transactionsPanel == null)
                    m_transactionsPanel = new SpaceTransactionsPanel(m_frame);
                m_transactionsPanel.setInvokeRefresh(true);
                m_transactionsPanel.setSpace(proxy);
                panel = m_transactionsPanel;
            } else if ("Query".equals(op)) {
                // Passing no SQL binds the panel to the space without running anything; setQuery
                // clears the old rows when the space differs from the last one.
                panel = getQueryPanel(null, space);
            } else if ("Statistics".equals(op)) {
                // Statistics gets a new panel at every selection; leaveShownPanel stops it through
                // stopRefresh.
                panel = new StatisticPanel(m_frame, this);
            } else if ("Connections".equals(op)) {
                if (m_connectionsPanel == null)
                    m_connectionsPanel = new SpaceConnectionsPanel(this);
                // The host comes from the cached configuration of the container above the space,
                // looked up by that node's display name.
                String host = getContainerConfig(spaceNode.getParent().toString()).containerHostName;
                m_connectionsPanel.setInvokeRefresh(true);
                // getJMXConnection throws IOException when the JMX port property is unset; the
                // catch below shows it.
                m_connectionsPanel.initPanel(getJMXConnection(host), proxy);
                panel = m_connectionsPanel;
            } else if ("Benchmark".equals(op)) {
                // The container's wrapper, two levels up, supplies both the wrapper and the
                // container admin the benchmark factory is given.
                JSpaceProxyWrapper container = (JSpaceProxyWrapper) ((DefaultMutableTreeNode) spaceNode.getParent()).getUserObject();
                panel = BenchMarkPanelFactory.instance().getPanel(m_frame, this, container,
                        (IJSpaceContainerAdmin) container.proxy());
            }
        } catch (Exception e) {
            // Errors are shown under the operation's label, for example "Connections".
            showException(op.toString(), e);
        }
        return panel;
    }

    /**
     * Stops the refreshing of the panel that is being left: only the panel showing refreshes.
     */
    private void leaveShownPanel() {
        // Each refreshing panel type has its own stop call; the query and config panels are not
        // listed and have nothing stopped.
        if (m_shownPanel instanceof SpacesViewPanel)
            ((SpacesViewPanel) m_shownPanel).setInvokeRefresh(false);
        else if (m_shownPanel instanceof SpaceRuntimePanel)
            ((SpaceRuntimePanel) m_shownPanel).setInvokeRefresh(false);
        else if (m_shownPanel instanceof SpaceTransactionsPanel)
            ((SpaceTransactionsPanel) m_shownPanel).setInvokeRefresh(false);
        else if (m_shownPanel instanceof SpaceConnectionsPanel)
            ((SpaceConnectionsPanel) m_shownPanel).setInvokeRefresh(false);
        else if (m_shownPanel instanceof StatisticPanel)
            ((StatisticPanel) m_shownPanel).stopRefresh();
        // Cleared so the same panel is not stopped twice.
        m_shownPanel = null;
    }

    /**
     * Shows the query panel of the space with the SQL text, and runs it.
     */
    public void showQueryPanel(String sql, SpaceTreeNode spaceNode) {
        // The panel is shown directly, not through a tree selection, so the selection and
        // m_shownPanel stay as they were.
        replaceRightPanel(getQueryPanel(sql, spaceNode));
    }

    private QueryPanel getQueryPanel(String sql, SpaceTreeNode spaceNode) {
        // One query panel serves every space.
        if (m_queryPanel == null)
            m_queryPanel = new QueryPanel();
        m_queryPanel.setQuery(sql, spaceNode);
        return m_queryPanel;
    }

    /**
     * A JMX connection to the MBean server of the space server on the host, at the port that
     * JMX_PORT_PROPERTY gives.
     */
    public MBeanServerConnection getJMXConnection(String host) throws IOException {
        // Read at each call, so a changed property applies to hosts not yet cached.
        String port = System.getProperty(JMX_PORT_PROPERTY);
        if (port == null)
            throw new IOException("No JMX port: set the system property " + JMX_PORT_PROPERTY);
        String url = "service:jmx:rmi:///jndi/rmi://" + host + ":" + port + "/jmxrmi";
        // One connection per URL is kept and reused; a failed connect throws before anything is
        // stored, so the next call tries again.
        MBeanServerConnection connection = m_jmxConnections.get(url);
        if (connection == null) {
            connection = JMXConnectorFactory.connect(new JMXServiceURL(url)).getMBeanServerConnection();
            m_jmxConnections.put(url, connection);
        }
        return connection;
    }

    // ---- the live cluster views ----

    /** The open cluster views by cluster name. */
    private final Map<String, ClusterViewDlg> m_clusterViews = new HashMap<String, ClusterViewDlg>();

    /**
     * Started by the constructor; openClusterView hands it dynamic clusters and clusterViewClosed
     * takes them back.
     */
    private final DynamicClusterRefreshThread m_dynamicClusterThread = new DynamicClusterRefreshThread(this);

    public LookupDiscoveryManager getDiscoveryManager() {
        // Null until startDiscovery has run.
        return m_discovery;
    }

    private JMenuItem createClusterViewItem() {
        JMenuItem viewItem = new JMenuItem("Cluster View");
        viewItem.addActionListener(e -> openSelectedClusterView());
        return viewItem;
    }

    /**
     * Opens the view of the selected space's cluster.
     */
    public void openSelectedClusterView() {
        // getSelectedSpace also finds the space when one of its operation nodes is selected.
        IJSpace space = getSelectedSpace();
        if (space instanceof JSpaceClusteredProxy)
            openClusterView((JSpaceClusteredProxy) space);
        else
            JOptionPane.showMessageDialog(m_frame, "Select a space of a cluster.", "Cluster View",
                    JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Opens the view of the cluster that the space is a member of, or brings it to the front; the
     * members of a dynamic cluster are then refreshed.
     */
    public void openClusterView(JSpaceClusteredProxy space) {
        // Views are keyed by the cluster name in the policy, so every member of one cluster opens
        // the same view.
        ClusterPolicy policy = space.getClusterPolicy();
        ClusterViewDlg view = m_clusterViews.get(policy.m_ClusterName);
        try {
            // The first open builds the cluster model from the space's cluster XML and policy; a
            // cluster that generates its members dynamically is also handed to the refresh thread.
            if (view == null) {
                EditCluster cluster = new EditCluster(policy.m_ClusterName, space.getClusterXML(), policy);
                view = new ClusterViewDlg(this, cluster);
                m_clusterViews.put(policy.m_ClusterName, view);
                if (cluster.isGenerateMembersDynamically())
                    m_dynamicClusterThread.addDynamicClusteredProxy(policy.m_ClusterName, space);
            }
            // A view that already exists is shown and brought to the front again.
            view.setVisible(true);
            view.toFront();
        } catch (Exception e) {
            showException("Cluster View", e);
        }
    }

    /**
     * Called by a cluster view when it closes.
     */
    public void clusterViewClosed(String clusterName) {
        // Dropping the view and its refresh entry lets the next open build both afresh.
        m_clusterViews.remove(clusterName);
        m_dynamicClusterThread.clearDynamicClusteredProxy(clusterName);
    }

    /**
     * Shows the active members of the dynamic cluster in its view.
     */
    public void updateDynamicClusterMembers(final String clusterName, final List<IMemberData> members) {
        // Called from the refresh thread; the view may close before the posted update runs, hence
        // the null check.
        runOnEDT(() -> {
            ClusterViewDlg view = m_clusterViews.get(clusterName);
            if (view != null)
                view.updateClusterActiveMembers(members);
        });
    }

    /**
     * A right click on the node of a clustered space offers its cluster's view.
     */
    private class ClusterViewPopup extends MouseAdapter {
        public void mousePressed(MouseEvent e) {
            TreePath path = conTree.getPathForLocation(e.getX(), e.getY());
            // Only a right-click on a row does anything.
            if (!SwingUtilities.isRightMouseButton(e) || path == null)
                return;
            // Selects the clicked node first, which also shows its panel, so
            // openSelectedClusterView acts on the clicked space.
            conTree.setSelectionPath(path);
            Object userObject = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
            if (userObject instanceof SpaceTreeNode && ((SpaceTreeNode) userObject).proxy() instanceof JSpaceClusteredProxy) {
                JPopupMenu popup = new JPopupMenu();
                popup.add("Cluster View").addActionListener(a -> openSelectedClusterView());
                popup.show(conTree, e.getX(), e.getY());
            }
        }
    }

    /**
     * Shows a space node's primary or backup indication beside its name.
     */
    private class SpaceNodeRenderer extends DefaultTreeCellRenderer {
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
                                                      boolean leaf, int row, boolean hasFocus) {
            // The superclass sets the text from the node's toString, plus icon and colours; the
            // suffix is appended afterwards.
            super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
            Object userObject = ((DefaultMutableTreeNode) value).getUserObject();
            if (userObject instanceof SpaceTreeNode) {
                Short mode = m_spaceModes.get(((SpaceTreeNode) userObject).getServiceID());
                // Mode 2 shows " [primary]", any other stored value " [backup]"; a space with no
                // stored mode shows its plain name.
                if (mode != null)
                    setText(getText() + (mode == 2 ? " [primary]" : " [backup]"));
            }
            return this;
        }
    }

    public ContainerConfigPanel getContainerConfigPanel() {
        return m_containerConfigPanel;
    }

    public SpaceConfigPanel getSpaceConfigDialog() {
        return spaceConfigPanel;
    }

    /**
     * Shows the configuration of the container on the right.
     */
    public void updateContainerConfig(IJSpaceContainerAdmin containerAdmin) {
        // Bypasses showNodePanel, so neither the enabled actions nor m_shownPanel change.
        m_containerConfigPanel.updateConfig(containerAdmin);
        replaceRightPanel(m_containerConfigPanel);
    }

    /**
     * Shows the configuration of the space on the right.
     */
    public void updateSpaceConfig(String containerName, IJSpace spaceProxy) {
        spaceConfigPanel.updateDialog(containerName, spaceProxy);
        // Unlike showNodePanel, this enables the space actions whatever node is selected.
        setEnable(spaceEnableComp, true);
        replaceRightPanel(spaceConfigPanel);
    }

    /**
     * Keeps the configuration as the one of the named container.
     */
    public static void addContainerToMap(ContainerConfig config, String containerName) {
        // Replaces any configuration already stored under that name.
        m_containerConfigMap.put(containerName, config);
    }

    /**
     * Drops the container's older configuration: the map keeps one a container name, so
     * addContainerToMap(config, containerName) has already replaced it.
     */
    public static void removeContainerConfigFromMap(IJSpaceContainerAdmin containerAdmin) {
    }

    /**
     * Adds the schema of a space just created to its container's schemas.
     */
    public void addSpaceConfigToContainerConfig(String containerName, String schemaName, SpaceConfig spaceConfig) {
        // Changes the cached configuration in place, so getSchemasComboBoxModel lists the new
        // schema without a remote call; unknown containers and a null schema name are ignored.
        ContainerConfig config = getContainerConfig(containerName);
        if (config != null && schemaName != null)
            config.getSpaceSchemasMap().put(schemaName, spaceConfig);
    }

    /**
     * The node of the selected container, also when a space or operation under it is selected.
     */
    private DefaultMutableTreeNode getSelectedContainerNode() {
        // Climbs until the parent is the root, e.g. "Query" to its space to its container; the
        // root has no parent, so with the root selected the climb ends at null.
        DefaultMutableTreeNode node = getSelectedTreeNode();
        while (node != null && node.getParent() != m_rootNode)
            node = (DefaultMutableTreeNode) node.getParent();
        // Null when the node reached holds no live wrapper.
        return node != null && node.getUserObject() instanceof JSpaceProxyWrapper ? node : null;
    }

    /**
     * Restarts the selected container's spaces with their stored configurations.
     */
    public void restartSelectedContainer() {
        // Without a selected container the action does nothing.
        DefaultMutableTreeNode node = getSelectedContainerNode();
        if (node == null)
            return;
        try {
            ((IJSpaceContainerAdmin) ((JSpaceProxyWrapper) node.getUserObject()).proxy()).restart();
            // The remote restart runs on the event dispatch thread, and the status line reports
            // success.
            showStatus("Container " + node + " restarted");
        } catch (RemoteException e) {
            showException("restarting container " + node, e);
        }
    }

    /**
     * Opens the New Space dialog for the selected container.
     */
    void showNewSpaceDialog() {
        DefaultMutableTreeNode node = getSelectedContainerNode();
        if (node == null)
            return;
        IJSpaceContainer container = (IJSpaceContainer) ((JSpaceProxyWrapper) node.getUserObject()).proxy();
        // The dialog is built at first use and reused afterwards.
        if (newSpaceDialog == null)
            newSpaceDialog = new NewSpaceDialog(m_frame, this);
        try {
            // The container panel is refreshed first; the dialog then gets the container and its
            // cached configuration as defaults.
            m_containerConfigPanel.updateConfig((IJSpaceContainerAdmin) container);
            newSpaceDialog.setContainer(node.toString(), container);
            newSpaceDialog.setDefaultSettings(getContainerConfig((IJSpaceContainerAdmin) container));
            newSpaceDialog.setVisible(true);
        } catch (RemoteException e) {
            showException("opening New Space for container " + node, e);
        }
    }

    /**
     * Asks for a space URL and opens the space it names in the tree.
     */
    void showSpaceURLDialog() {
        SpaceURLDialog dialog = new SpaceURLDialog(m_frame, this, "Space URL", true);
        dialog.setVisible(true);
        // When the dialog does not report OK, the tree is left unchanged.
        if (!dialog.isPressedOK())
            return;
        try {
            // A MalformedURLException from getSpaceUrl and a RemoteException from openSpace both
            // go to the error dialog with the dialog's URL.
            openSpace(dialog.getSpaceUrl());
        } catch (MalformedURLException | RemoteException e) {
            showException("opening space " + dialog.getUrl(), e);
        }
    }

    /**
     * Finds the space the URL names in the containers of the tree (any, for container *), adds
     * its node when missing and selects it.
     */
    public void openSpace(SpaceURL url) throws RemoteException {
        // Tries the live containers in tree order; container name "*" matches any of them.
        for (int i = 0; i < m_rootNode.getChildCount(); i++) {
            Object userObject = ((DefaultMutableTreeNode) m_rootNode.getChildAt(i)).getUserObject();
            if (!(userObject instanceof JSpaceProxyWrapper)
                    || !(url.getContainerName().equals("*") || url.getContainerName().equals(userObject.toString())))
                continue;
            IJSpaceContainer container = (IJSpaceContainer) ((JSpaceProxyWrapper) userObject).proxy();
            IJSpace space;
            try {
                // A RemoteException here moves on to the next matching container.
                space = container.getSpace(url.getSpaceName(), false);
            } catch (RemoteException e) {
                continue;
            }
            // The wrapper supplies the ServiceID that keys the node in m_serviceNodes and is used
            // to select it.
            JSpaceProxyWrapper wrapper = new JSpaceProxyWrapper(space);
            addSpaceNode(container, space, wrapper.getServiceID());
            selectSpaceOperationNode(wrapper.getServiceID(), null);
            return;
        }
        // Reached when no container matched or none of them returned the space.
        throw new RemoteException("No space " + url.getSpaceName() + " in container " + url.getContainerName());
    }

    /**
     * Asks for a cluster XML file, in the home's config folder first.
     */
    public File chooseFile() {
        // Creates the config folder when missing and opens the chooser in it.
        JFileChooser chooser = new JFileChooser(Environment.createConfigFolderIfNotExists());
        chooser.setFileFilter(new XMLFileFilter("XML File (*.xml)"));
        // Null when the user cancels.
        return chooser.showOpenDialog(m_frame) == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
    }

    private String chosenPath() {
        File file = chooseFile();
        return file == null ? null : file.getPath();
    }

    /**
     * The names of the space schemas of the known containers, sorted.
     */
    public ComboBoxModel getSchemasComboBoxModel() {
        // A TreeSet sorts the names and keeps one copy of a name that several containers share.
        TreeSet<String> names = new TreeSet<String>();
        // Iterating a synchronized map's values must hold the map's lock, or a discovery thread
        // could change it in the middle of the loop.
        synchronized (m_containerConfigMap) {
            for (ContainerConfig config : m_containerConfigMap.values())
                names.addAll(config.getSpaceSchemasMap().keySet());
        }
        return new DefaultComboBoxModel(names.toArray());
    }

    /**
     * Selects the node without showing its panel.
     */
    public void setSelectedTreeNode(DefaultMutableTreeNode node) {
        // Scrolls to the node but does not show its panel.
        setSelectedTreeNode(node, true, false);
    }

    /**
     * Selects the node, scrolling to it when asked, and shows its panel when showPanel is true.
     */
    public void setSelectedTreeNode(DefaultMutableTreeNode node, boolean scroll, boolean showPanel) {
        TreePath path = new TreePath(node.getPath());
        // The selection listener runs inside setSelectionPath, so the flag covers this selection
        // alone; finally restores it even if selecting throws.
        m_showPanels = showPanel;
        try {
            conTree.setSelectionPath(path);
        } finally {
            m_showPanels = true;
        }
        if (scroll)
            conTree.scrollPathToVisible(path);
    }

    /**
     * A secured space just logged in to: its row joins the spaces overview and its primary or
     * backup indication is followed.
     */
    public void updateClusterMember(ServiceID serviceID, SecurityContext securityContext) {
        // Expects the node to be found and to hold a SpaceTreeNode by now; a node still holding a
        // SecureSpaceNode fails the cast.
        DefaultMutableTreeNode node = findSpaceNode(serviceID);
        SpaceTreeNode spaceNode = (SpaceTreeNode) node.getUserObject();
        IJSpace space = (IJSpace) spaceNode.proxy();
        try {
            IRemoteJSpaceAdmin admin = getSpaceAdmin(space);
            // Joins the proxy map, the overview and the primary/backup listener, as addSpaceNode
            // does for open spaces.
            m_proxyServiceTable.put(space, node);
            m_spacesViewPanel.addSpace(space, admin, serviceID, admin.getConfig(),
                    getContainerConfig((IJSpaceContainerAdmin) space.getContainer()));
            PrimaryBackupIndicationListener.getInstance().addSpace(space, serviceID);
        } catch (RemoteException e) {
            debug(e);
        }
    }

    public void setEnable(Component[] components, boolean enabled) {
        for (Component component : components)
            component.setEnabled(enabled);
    }

    /**
     * Adds the node of a secured space, to be logged in to when selected, with its operation nodes.
     */
    private void addSecureSpaceNode(IJSpaceContainer container, final IJSpace space, final ServiceID serviceID) {
        try {
            // The container's name is the one remote call here; its RemoteException leaves the
            // tree unchanged.
            final String containerName = container.getName();
            runOnEDTAndWait(() -> {
                DefaultMutableTreeNode node = m_serviceNodes.get(serviceID);
                // A new node goes under its container without expanding it; an existing
                // SecureSpaceNode node is left as it is; any other existing node gets the secure
                // object and a fresh set of operation nodes.
                if (node == null) {
                    node = new DefaultMutableTreeNode();
                    DefaultMutableTreeNode containerNode = findContainerNode(containerName);
                    m_treeModel.insertNodeInto(node, containerNode, containerNode.getChildCount());
                    m_serviceNodes.put(serviceID, node);
                } else if (node.getUserObject() instanceof SecureSpaceNode) {
                    return;
                }
                node.setUserObject(new SecureSpaceNode(containerName, space));
                node.removeAllChildren();
                for (String operation : SPACE_OPERATIONS)
                    node.add(new DefaultMutableTreeNode(operation, false));
                m_treeModel.nodeStructureChanged(node);
            });
        } catch (RemoteException e) {
            debug(e);
        }
    }

    /**
     * The cluster wizard, made on first use and kept, as its file chooser is.
     */
    public NewCluster getClusterWizard() {
        // Built at first use; every cluster action reuses the same wizard.
        if (m_clusterWizard == null)
            m_clusterWizard = new NewCluster(m_frame);
        return m_clusterWizard;
    }

    private NewCluster m_clusterWizard;

    /**
     * Opens the cluster wizard on a new cluster (modal), offering the live spaces as members.
     */
    public void newCluster() {
        // The wizard is reset before it is offered the current live spaces and shown.
        getClusterWizard().reset();
        getClusterWizard().setLiveMemberItem(getLiveSpaces());
        getClusterWizard().showClusterDialog();
    }

    /**
     * Opens the cluster wizard on the cluster XML file, offering the live spaces as members.
     */
    public void editCluster(String clusterFile) {
        if (clusterFile == null)
            return;
        try {
            // A failure while loading the file is shown in a message box, and the wizard stays
            // closed.
            getClusterWizard().createEditInfo(clusterFile, true, getLiveSpaces());
        } catch (Exception e) {
            JOptionPane.showMessageDialog(m_frame, e.toString(), "Edit Cluster",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }
        getClusterWizard().showClusterDialog();
    }

    /**
     * Shows the report of the cluster XML file alone.
     */
    public void verifyCluster(String clusterFile) {
        if (clusterFile == null)
            return;
        try {
            // As with editing, a failure is shown in a message box and the wizard stays closed.
            getClusterWizard().verifyClusterFile(clusterFile);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(m_frame, e.toString(), "Verify Cluster",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }
        getClusterWizard().showClusterDialog();
    }

    /**
     * The live spaces in the tree, as the cluster wizard's member dialog takes them:
     * "host:container" to the container's space names.
     */
    public Hashtable<String, String[]> getLiveSpaces() {
        // Keys are "host:container", e.g. "h1:c1" mapped to {"s1", "s2"}; the host falls back to
        // "localhost" when no configuration is cached for the container.
        Hashtable<String, String[]> spaces = new Hashtable<String, String[]>();
        for (int i = 0; i < m_rootNode.getChildCount(); i++) {
            DefaultMutableTreeNode containerNode = (DefaultMutableTreeNode) m_rootNode.getChildAt(i);
            // Only containers holding a live wrapper are listed.
            if (!(containerNode.getUserObject() instanceof JSpaceProxyWrapper))
                continue;
            String containerName = containerNode.getUserObject().toString();
            List<String> names = new ArrayList<String>();
            for (int k = 0; k < containerNode.getChildCount(); k++) {
                Object userObject = ((DefaultMutableTreeNode) containerNode.getChildAt(k)).getUserObject();
                // Only spaces holding a SpaceTreeNode are counted, so secured spaces not logged in
                // and stale spaces are left out.
                if (userObject instanceof SpaceTreeNode)
                    names.add(userObject.toString());
            }
            ContainerConfig config = getContainerConfig(containerName);
            // A container without open spaces still gets an entry, with an empty array.
            spaces.put((config != null ? config.containerHostName : "localhost") + ":" + containerName,
                       names.toArray(new String[names.size()]));
        }
        return spaces;
    }
}
