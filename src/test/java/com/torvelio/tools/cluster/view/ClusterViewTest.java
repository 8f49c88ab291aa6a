/*
 * Tests the live cluster view against clusters that the fixture's server hosts, created with
 * host(...). Most tests open a ClusterViewDlg from a member's proxy, find it among the showing
 * windows by cluster name, and poll its graph nodes, edges and members table as they refresh,
 * while the server stops, adds or joins spaces. Swing state is read and changed through onEDT, and
 * background changes are awaited with waitFor. Two tests build their subject directly: a
 * DynamicClusterRefreshThread fed reflective proxies that count their calls, and a GraphPanel
 * whose node list holds its layout thread so a reset can run against it. Tests that open views
 * dispose them at the end.
 */
package com.torvelio.tools.cluster.view;

import static com.torvelio.tools.BrowserFixture.find;
import static com.torvelio.tools.BrowserFixture.host;
import static com.torvelio.tools.BrowserFixture.menuItem;
import static com.torvelio.tools.BrowserFixture.onEDT;
import static com.torvelio.tools.BrowserFixture.server;
import static com.torvelio.tools.BrowserFixture.spaceNode;
import static com.torvelio.tools.BrowserFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.gigaspaces.cluster.activeelection.SpaceMode;
import com.torvelio.core.cluster.JSpaceClusteredProxy;
import com.torvelio.core.cluster.dynamic.IMemberData;
import com.torvelio.tools.BrowserFixture;
import com.torvelio.tools.PrimaryBackupIndicationListener;
import com.torvelio.tools.spacebrowser.SpaceBrowser;
import com.torvelio.tools.spacebrowser.SpaceTreeNode;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.lang.reflect.Proxy;
import java.lang.reflect.UndeclaredThrowableException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.tree.DefaultMutableTreeNode;

import net.jini.core.lookup.ServiceID;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The live cluster view on clusters that the stand-in server hosts from the XML the wizard
 * writes for a schema.
 */
public class ClusterViewTest {

    /**
     * Started once and shared, so clusters hosted by one test stay in the browser's tree for the
     * others.
     */
    private static SpaceBrowser browser;

    @BeforeClass
    public static void startBrowser() throws Exception {
        browser = BrowserFixture.start();
    }

    private static ServiceID serviceID(String container, String space) {
        // The service ID comes from the tree node's user object, so the node must exist when this
        // is called.
        return ((SpaceTreeNode) spaceNode(container, space).getUserObject()).getServiceID();
    }

    private static ClusterViewDlg open(String name) throws Exception {
        // The proxy of the space node is cast to JSpaceClusteredProxy, so only members of a hosted
        // cluster can be opened this way.
        onEDT(() -> browser.openClusterView((JSpaceClusteredProxy) ((SpaceTreeNode) spaceNode("container_1", name)
                .getUserObject()).proxy()));
        ClusterViewDlg[] view = new ClusterViewDlg[1];
        // The one-element array lets the polling lambda store the view it finds, since a lambda
        // cannot assign a local variable.
        waitFor("the view of " + name, () -> (view[0] = view(name)) != null);
        return view[0];
    }

    private static ClusterViewDlg view(String name) {
        // Only showing windows count, so views disposed by earlier tests are never matched; the
        // first view with the cluster's name is returned.
        for (Window window : Window.getWindows()) {
            if (window instanceof ClusterViewDlg && window.isShowing()
                    && ((ClusterViewDlg) window).getCurEditCluster().getClusterName().equals(name))
                return (ClusterViewDlg) window;
        }
        return null;
    }

    private static MembersGraphPanel membersGraph(ClusterViewDlg view) {
        return find(view.getContentPane(), MembersGraphPanel.class).get(0);
    }

    private static GraphPanel.Node node(GraphPanel graph, String label) {
        // Scans up to nnodes rather than the list size, and returns null when no node has the
        // label.
        for (int i = 0; i < graph.nnodes; i++) {
            if (graph.nodesList.get(i).lbl.equals(label))
                return graph.nodesList.get(i);
        }
        return null;
    }

    private static JTable membersTable(ClusterViewDlg view) {
        // The JTable sits inside the MembersTable component, so it is found in two steps.
        return find(find(view.getContentPane(), MembersTable.class).get(0), JTable.class).get(0);
    }

    @Test
    public void clusterViewShowsGroupsMembersAndPolicies() throws Exception {
        // This partitioned cluster gives three groups (one partitions group with LB, FO and
        // replication groups with R) and four rows in the members table.
        host("e1", "partitioned", 2, 1);
        // the Cluster View item of the Cluster menu opens the view of the selected member's cluster
        browser.selectSpaceOperationNode(serviceID("container_1", "e1"), null);
        onEDT(() -> menuItem(browser.getParentFrame().getJMenuBar(), "Cluster View").doClick());
        waitFor("the view", () -> view("e1") != null);
        ClusterViewDlg view = view("e1");
        // a second cluster's view has a groups graph of its own
        host("e1b", "replicated", 2, 0);
        ClusterViewDlg other = open("e1b");
        onEDT(() -> {
            GroupsGraphPanel groups = find(view.getContentPane(), GroupsGraphPanel.class).get(0);
            assertTrue(view.getJMenuBar() instanceof ClusterViewMenuBar);
            assertEquals(3, view.getAllGroups().length);
            assertEquals(3, groups.nnodes);
            assertEquals("LB, FO", node(groups, "e1_partitions").policies);
            assertEquals("R", node(groups, "e1_replication_1").policies);
            assertEquals(4, membersTable(view).getRowCount());
            // Selecting a replication group and its primary fills the members graph with that
            // group's two nodes and shows the four-tab member pane.
            view.getClusterTree("e1").selectNode("e1_replication_1", "container_1:e1");
        });
        waitFor("members alive", () -> "Alive".equals(node(membersGraph(view), "container_1_1:e1").status));
        onEDT(() -> {
            MembersGraphPanel graph = membersGraph(view);
            assertEquals(2, graph.nnodes);
            JTabbedPane tabs = null;
            // The last pane found with four tabs is kept; a pane with another count is skipped.
            for (JTabbedPane pane : find(view.getContentPane(), JTabbedPane.class))
                if (pane.getTabCount() == 4)
                    tabs = pane;
            assertEquals("Replication", tabs.getTitleAt(0));
            assertTrue(tabs.isEnabledAt(0));
            assertEquals("Classes", tabs.getTitleAt(3));
            JTable transmissions = find(find(view.getContentPane(), MemberTransmissionPanel.class).get(0), JTable.class).get(0);
            // Row 0, column 1 of the transmissions table is the backup, the target of the
            // primary's replication.
            assertEquals("container_1_1:e1", transmissions.getValueAt(0, 1));
            assertNotNull(graph.findEdges(node(graph, "container_1:e1")).get("container_1_1:e1"));
        });
        onEDT(view::dispose);
        onEDT(other::dispose);
    }

    /** The status of the primary's replication edge to its backup. */
    private static int edgeToBackup(ClusterViewDlg view) {
        // Status 0 means active and 1 disconnected, as the legend checks in the status test
        // confirm.
        MembersGraphPanel graph = membersGraph(view);
        return graph.findEdges(node(graph, "container_1:e2")).get("container_1_1:e2").getStatus();
    }

    @Test
    public void statusesCountsAndReplicationFollowTheMembers() throws Exception {
        host("e2", "partitioned", 2, 1);
        ClusterViewDlg view = open("e2");
        // 500 ms is faster than the 1000 of the High menu setting, so the waits below see changes
        // sooner.
        view.getServiceManager().setUpdateSpeed(500);
        onEDT(() -> view.getClusterTree("e2").selectNode("e2_replication_1", "container_1:e2"));
        String primary = "container_1:e2";
        String backup = "container_1_1:e2";
        // Waits for both the service manager's stored status and the drawn edge to read 0, since
        // the graph may lag behind the stored value.
        waitFor("replication active", () -> ServiceManagerImpl.getReplicationStatus(primary) != null
                && ServiceManagerImpl.getReplicationStatus(primary).tstatus[0] == 0
                && edgeToBackup(view) == 0);
        onEDT(() -> {
            assertEquals("Alive", ServiceManagerImpl.getMemberStatus(backup, false));
            assertEquals(MembersLegend.getColor("Alive"), MembersLegend.getColor(ServiceManagerImpl.getMemberStatus(primary, false)));
            assertEquals(MembersLegend.getColor(MembersLegend.REPLICATION_STATUS_ACTIVE), MembersLegend.getColor(0));
        });

        // a write to the primary is replicated; both nodes count it
        ((JSpaceClusteredProxy) ((SpaceTreeNode) spaceNode("container_1", "e2").getUserObject()).proxy())
                .write(new net.jini.lookup.entry.Name("replicated"), null, Long.MAX_VALUE);
        // Counts are strings, so one object on both the primary and the backup reads "1".
        waitFor("counts", () -> "1".equals(node(membersGraph(view), primary).getObjectsCount())
                && "1".equals(node(membersGraph(view), backup).getObjectsCount()));

        // the backup stops: it turns unreachable, the primary's replication to it disconnected
        server.stopSpace("container_1_1", "e2");
        waitFor("disconnected", () -> "Unreachable".equals(node(membersGraph(view), backup).status)
                && edgeToBackup(view) == 1);
        assertEquals(MembersLegend.getColor(MembersLegend.REPLICATION_STATUS_DISCONNECTED), MembersLegend.getColor(1));
        server.addSpace("container_1_1", "e2");
        waitFor("back and active", () -> "Alive".equals(node(membersGraph(view), backup).status)
                && edgeToBackup(view) == 0);

        // paused, the view is not updated
        view.getServiceManager().paused(true, false);
        // The backup is stopped while the view is paused, which it must not show.
        server.stopSpace("container_1_1", "e2");
        // 1500 ms is three update periods of 500 ms, enough for an unpaused view to have seen the
        // stop; the status still reading 0 shows the pause held.
        Thread.sleep(1500);
        assertEquals(0, ServiceManagerImpl.getReplicationStatus(primary).tstatus[0]);
        view.getServiceManager().paused(false, false);
        // After the pause is lifted, the next update shows the backup disconnected (1).
        waitFor("updated again", () -> ServiceManagerImpl.getReplicationStatus(primary).tstatus[0] == 1);
        // The backup is added back so the hosted e2 cluster ends with both members.
        server.addSpace("container_1_1", "e2");
        onEDT(view::dispose);
    }

    private static void clickMenu(ClusterViewDlg view, String text) {
        // Callers run this inside onEDT, so the menu click happens on the event thread.
        menuItem(view.getJMenuBar(), text).doClick();
    }

    @Test
    public void viewOptionsDriveTheViewAndItsUpdates() throws Exception {
        host("e2c", "replicated", 2, 0);
        ClusterViewDlg view = open("e2c");
        onEDT(() -> view.getClusterTree("e2c").selectNode("e2c_group", "container_1:e2c"));
        MembersGraphPanel graph = membersGraph(view);
        onEDT(() -> {
            // High sets 1000 ms and Low 10000 ms; Low after Paused also lifts the pause.
            clickMenu(view, "High");
            assertEquals(1000, view.getServiceManager().getUpdateSpeed());
            clickMenu(view, "Paused");
            assertTrue(view.getServiceManager().isPaused());
            clickMenu(view, "Low");
            assertEquals(10000, view.getServiceManager().getUpdateSpeed());
            assertTrue(!view.getServiceManager().isPaused());
            // Rectangle turns off oval node shapes, and Zoom Out sets the small node radius.
            clickMenu(view, "Rectangle");
            assertTrue(!graph.isOvalShapeMode());
            clickMenu(view, "Zoom Out");
            assertEquals(GraphPanel.NODE_RADIUS_SMALL, graph.nodeRadius);
            // The first click adds, on the other member's node, an edge to the selected member
            // marked backwardRepl; the second click turns it off again.
            clickMenu(view, "Backward Replication");
            // the selected member's node now also has the edge from the other member to it
            GraphPanel.Node other = node(graph, "container_2:e2c");
            assertTrue(graph.findEdges(other).get("container_1:e2c").backwardRepl);
            clickMenu(view, "Backward Replication");
            // With counts hidden and a refresh forced, the node's count turns to an empty string;
            // the option is turned back on before disposing.
            clickMenu(view, "Show Objects Count");
            clickMenu(view, "Refresh Now");
        });
        waitFor("no counts", () -> "".equals(node(graph, "container_1:e2c").getObjectsCount()));
        onEDT(() -> clickMenu(view, "Show Objects Count"));
        onEDT(view::dispose);
    }

    @Test
    public void primaryFailsOverToItsBackup() throws Exception {
        host("e2b", "partitioned", 2, 1);
        ClusterViewDlg view = open("e2b");
        // The shared listener reports each space's primary or backup mode by service ID.
        PrimaryBackupIndicationListener modes = PrimaryBackupIndicationListener.getInstance();
        // Column 2 of the members table shows "Yes" for the primary row and "No" for the backup
        // row.
        waitFor("primary and backup", () -> modes.getSpaceMode(serviceID("container_1", "e2b")) == SpaceMode.PRIMARY
                && modes.getSpaceMode(serviceID("container_1_1", "e2b")) == SpaceMode.BACKUP
                && "Yes".equals(membersTable(view).getValueAt(0, 2)) && "No".equals(membersTable(view).getValueAt(1, 2)));
        ServiceID backup = serviceID("container_1_1", "e2b");
        // Stopping the primary must make the backup primary, in the listener and in row 1 of the
        // table.
        server.stopSpace("container_1", "e2b");
        waitFor("the backup primary", () -> modes.getSpaceMode(backup) == SpaceMode.PRIMARY
                && "Yes".equals(membersTable(view).getValueAt(1, 2)));
        // the old primary comes back as a backup
        server.addSpace("container_1", "e2b");
        // The node check comes first because serviceID reads the node's user object and would fail
        // while the re-added space has no node yet.
        waitFor("the old primary a backup", () -> spaceNode("container_1", "e2b") != null
                && modes.getSpaceMode(serviceID("container_1", "e2b")) == SpaceMode.BACKUP);
        assertEquals(SpaceMode.PRIMARY, modes.getSpaceMode(backup));
        onEDT(view::dispose);
    }

    @Test
    public void memberContextMenuSelectsTheOperationNode() throws Exception {
        host("e3", "replicated", 2, 0);
        ClusterViewDlg view = open("e3");
        // Selects the group with no member, so every member of it is drawn.
        onEDT(() -> view.getClusterTree("e3").selectNode("e3_group", null));
        MembersGraphPanel graph = membersGraph(view);
        waitFor("alive with ids", () -> node(graph, "container_2:e3").status.equals("Alive")
                && node(graph, "container_2:e3").getServiceID() != null && graph.offgraphics != null);
        onEDT(() -> {
            GraphPanel.Node node = node(graph, "container_2:e3");
            // A right-button press with the popup flag set at the node's centre opens its context
            // menu, whose items live in the layered pane.
            graph.dispatchEvent(new MouseEvent(graph, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON3_DOWN_MASK,
                    (int) node.x, (int) node.y, 1, true, MouseEvent.BUTTON3));
            JMenuItem classes = null;
            for (JMenuItem item : find(view.getRootPane().getLayeredPane(), JMenuItem.class))
                if (item.isShowing() && item.getText().equals("Classes"))
                    classes = item;
            assertNotNull(classes);
            classes.doClick();
        });
        // Choosing Classes must select the Classes node under that member's space in the browser
        // tree.
        waitFor("the Classes node", () -> browser.getSelectedTreeNode() != null
                && "Classes".equals(browser.getSelectedTreeNode().toString())
                && browser.getSelectedTreeNode().getParent() == spaceNode("container_2", "e3"));
        onEDT(view::dispose);
    }

    @Test
    public void dynamicClusterShowsMembersThatJoinAndLeave() throws Exception {
        host("e4", "replicated", 2, 0);
        ClusterViewDlg view = open("e4");
        List<TableModelEvent> changes = new ArrayList<TableModelEvent>();
        onEDT(() -> {
            assertEquals(2, membersTable(view).getRowCount());
            // Records every change the table model sends, so the event after the join can be
            // checked.
            membersTable(view).getModel().addTableModelListener(changes::add);
        });
        // A third member joins; the table gets a third row and the cluster tree's first group a
        // third child.
        server.getCluster("e4").join("container_3", "e4");
        waitFor("the new member", () -> membersTable(view).getRowCount() == 3
                && ((DefaultMutableTreeNode) view.getClusterTree("e4").getModel().getRoot()).getChildAt(0).getChildCount() == 3);
        // the table is told of the rows it has now
        onEDT(() -> {
            TableModelEvent last = changes.get(changes.size() - 1);
            assertEquals(TableModelEvent.INSERT, last.getType());
            // The insert ends at row 2, the index of the new third row.
            assertEquals(2, last.getLastRow());
        });
        // Stopping a member removes its row, leaving two.
        server.stopSpace("container_2", "e4");
        waitFor("the member left", () -> membersTable(view).getRowCount() == 2);
        onEDT(view::dispose);
    }

    /** A proxy of a dynamic cluster whose active members the answer gives. */
    private static JSpaceClusteredProxy dynamicProxy(Supplier<List<IMemberData>> answer) {
        // Any method called on the proxy returns answer.get(), so each call to it counts as one
        // ask.
        return (JSpaceClusteredProxy) Proxy.newProxyInstance(ClusterViewTest.class.getClassLoader(),
                new Class<?>[] { JSpaceClusteredProxy.class }, (proxy, method, args) -> answer.get());
    }

    @Test
    public void dynamicRefreshAsksEachClusterOncePerRound() throws Exception {
        DynamicClusterRefreshThread refresh = new DynamicClusterRefreshThread(browser);
        // A daemon thread does not keep the JVM running once the tests end.
        refresh.setDaemon(true);
        Map<String, AtomicInteger> asked = new ConcurrentHashMap<String, AtomicInteger>();
        for (String name : new String[] { "a", "b", "down" }) {
            refresh.addDynamicClusteredProxy(name, dynamicProxy(() -> {
                // while the first is asked, another view registers its cluster
                if (asked.isEmpty()) {
                    Thread open = new Thread(() -> refresh.addDynamicClusteredProxy("c", dynamicProxy(ArrayList::new)));
                    open.start();
                    try {
                        open.join();
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                }
                asked.computeIfAbsent(name, key -> new AtomicInteger()).incrementAndGet();
                // "down" fails every time it is asked, with a RemoteException wrapped the way a
                // proxy delivers an undeclared checked exception.
                if (name.equals("down"))
                    throw new UndeclaredThrowableException(new RemoteException("no server"));
                return new ArrayList<IMemberData>();
            }));
        }
        refresh.start();
        // One round has asked all three; during the next second none may be asked again, so "down"
        // must not be retried after its failure within that time.
        waitFor("a round", () -> asked.size() == 3);
        Thread.sleep(1000);
        for (String name : new String[] { "a", "b", "down" })
            assertEquals(name, 1, asked.get(name).get());
        // "c" is cleared too, since it was registered during the first round.
        for (String name : new String[] { "a", "b", "c", "down" })
            refresh.clearDynamicClusteredProxy(name);
    }

    @Test
    public void graphResetWaitsForTheLayoutPass() throws Exception {
        CountDownLatch inPass = new CountDownLatch(1);
        CountDownLatch goOn = new CountDownLatch(1);
        GraphPanel graph = new GraphPanel() {
            public void paintNode(Graphics g, Node n, FontMetrics fm) {
            }

            public void performNodeAction(Node pNode) {
            }
        };
        // Null first argument, large node radius and small edge length.
        graph.setGraphPanel(null, GraphPanel.NODE_RADIUS_LARGE, GraphPanel.EDGE_LENGTH_SMALL);
        // the layout pass holds on its first node until the reset has had its chance
        graph.nodesList = new ArrayList<GraphPanel.Node>() {
            public GraphPanel.Node get(int index) {
                // Holds only the layout thread, and only on its first get, until the reset thread
                // has blocked.
                if (Thread.currentThread() == graph.relaxer && inPass.getCount() > 0) {
                    inPass.countDown();
                    try {
                        goOn.await();
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                }
                return super.get(index);
            }
        };
        graph.addNode("container_1:g", "g", "g_group", null, false);
        graph.addNode("container_2:g", "g", "g_group", null, false);
        // The edge goes straight into the list, so nedges is set by hand to match.
        graph.edgesList.add(graph.new Edge(0, 1, GraphPanel.EDGE_LENGTH_SMALL, true));
        graph.nedges = 1;
        graph.start();
        inPass.await();
        Thread reset = new Thread(graph::reset);
        reset.start();
        // Polls until reset is blocked, waiting for a lock the layout pass holds, or has already
        // finished.
        while (reset.isAlive() && reset.getState() != Thread.State.BLOCKED)
            Thread.sleep(10);
        goOn.countDown();
        reset.join();
        Thread.sleep(500);
        // Half a second after the reset, the layout thread must still be running.
        assertTrue(graph.relaxer.isAlive());
        graph.stop();
    }

    @Test
    public void membersTableSortsByTheClickedColumn() throws Exception {
        // Three members; clicks land 5 pixels into the first column's header.
        host("e5", "replicated", 3, 0);
        ClusterViewDlg view = open("e5");
        JTable table = membersTable(view);
        onEDT(() -> {
            MouseEvent click = new MouseEvent(table.getTableHeader(), MouseEvent.MOUSE_CLICKED, 0, 0,
                    table.getTableHeader().getHeaderRect(0).x + 5, 5, 1, false);
            table.getTableHeader().dispatchEvent(click);
            // The first click puts container_3:e5 on top; the second reverses it, with
            // container_1:e5 first and container_3:e5 last.
            assertEquals("container_3:e5", table.getValueAt(0, 0));
            table.getTableHeader().dispatchEvent(click);
            assertEquals("container_1:e5", table.getValueAt(0, 0));
            assertEquals("container_3:e5", table.getValueAt(2, 0));
        });
        onEDT(view::dispose);
    }
}
