/*
 * Exercises the panels under a space's operation nodes (Classes, Transactions, Connections,
 * Statistics and Benchmark) against a running server, then checks the rules those panels rest on,
 * such as row merging and benchmark counting. startBrowser points the environment home at a fresh
 * temporary folder, starts the browser, and starts JMX on a free port whose number it publishes
 * through the browser's JMX port property. Most tests create their own space with space(), which
 * records the name in SPACES, and emptySpaces drops every class of every recorded space after each
 * test. open selects an operation node by service ID and returns the panel shown, and table, cell
 * and points read that panel's tables and charts, with Swing access inside onEDT and background
 * refreshes awaited with waitFor.
 */
package com.torvelio.tools.spacebrowser;

import static com.torvelio.tools.BrowserFixture.button;
import static com.torvelio.tools.BrowserFixture.find;
import static com.torvelio.tools.BrowserFixture.host;
import static com.torvelio.tools.BrowserFixture.menuItem;
import static com.torvelio.tools.BrowserFixture.onEDT;
import static com.torvelio.tools.BrowserFixture.server;
import static com.torvelio.tools.BrowserFixture.spaceNode;
import static com.torvelio.tools.BrowserFixture.waitFor;
import static com.torvelio.tools.BrowserFixture.window;
import static com.torvelio.tools.spacebrowser.AdminFixture.answer;
import static com.torvelio.tools.spacebrowser.AdminFixture.click;
import static com.torvelio.tools.spacebrowser.AdminFixture.doubleClick;
import static com.torvelio.tools.spacebrowser.AdminFixture.get;
import static com.torvelio.tools.spacebrowser.AdminFixture.node;
import static com.torvelio.tools.spacebrowser.AdminFixture.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torvelio.core.IJSpace;
import com.torvelio.core.client.LocalTransactionManager;
import com.torvelio.kernel.Environment;
import com.torvelio.server.SpaceServer;
import com.torvelio.tools.BrowserFixture;
import com.torvelio.tools.spacebrowser.benchmark.BenchMarkPanel;
import com.torvelio.tools.spacebrowser.statistics.ColorMap;
import com.torvelio.tools.spacebrowser.statistics.PreferencesDialog;
import com.torvelio.tools.spacebrowser.statistics.StatisticPanel;

import info.monitorenter.gui.chart.Chart2D;
import info.monitorenter.gui.chart.ITrace2D;
import info.monitorenter.gui.chart.ITracePoint2D;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Proxy;
import java.net.Socket;
import java.nio.file.Files;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.jini.core.entry.Entry;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.lease.Lease;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionFactory;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Looking inside a space through the real panels against the stand-in server,
 * then the rules they rest on. Each test works on a space (or a cluster) of its own.
 */
public class SpaceInsideTest {

    /**
     * One browser for the whole class, started once in startBrowser.
     */
    private static SpaceBrowser browser;

    /** An entry class of the tests. */
    public static class Item implements Entry {
        public String name;
        public Integer count;

        /**
         * Jini entries need a public no-argument constructor so the space can rebuild instances.
         */
        public Item() {
        }

        public Item(String name, Integer count) {
            this.name = name;
            this.count = count;
        }
    }

    @BeforeClass
    public static void startBrowser() throws Exception {
        // The temporary home is set before the browser starts; the colours file and the benchmark
        // results file are both written under it.
        File home = Files.createTempDirectory("browser-home").toFile();
        System.setProperty(Environment.HOME_PROPERTY, home.getPath());
        browser = BrowserFixture.start();
        // Connections are read over JMX, so the JMX server has to be up and its port has to be in
        // JMX_PORT_PROPERTY before the Connections panel is opened.
        int jmxPort = BrowserFixture.freePort();
        SpaceServer.startJmx(jmxPort);
        System.setProperty(SpaceBrowser.JMX_PORT_PROPERTY, String.valueOf(jmxPort));
    }

    /** The spaces the tests made. */
    private static final List<String> SPACES = new ArrayList<String>();

    /** Empties the test's space, so that other tests' overviews do not count its entries. */
    @After
    public void emptySpaces() throws Exception {
        // Each class listed in the space's runtime info is dropped, which leaves the space empty
        // of entries and classes.
        for (String name : SPACES)
            for (String className : server.getSpace("c1", name).getRuntimeInfo().m_ClassNames)
                server.getSpace("c1", name).dropClass(className);
    }

    /** Adds the space to the server and returns its proxy once its node shows. */
    private static IJSpace space(String name) throws Exception {
        // Waits until the browser's tree shows the space, then returns the proxy held by its
        // SpaceTreeNode, so the test writes through the same proxy the browser discovered.
        server.addSpace("c1", name);
        SPACES.add(name);
        waitFor("space " + name, () -> node(browser, name) != null);
        return (IJSpace) ((SpaceTreeNode) node(browser, name).getUserObject()).proxy();
    }

    /** Selects the operation node of the space and returns the panel of the given class shown. */
    private static <T extends Component> T open(String spaceName, String op, Class<T> type) throws Exception {
        // The node is chosen by service ID and operation name. found.get(0) throws
        // IndexOutOfBoundsException when no panel of that type is shown.
        browser.selectSpaceOperationNode(((SpaceTreeNode) node(browser, spaceName).getUserObject()).getServiceID(), op);
        List<T> found = new ArrayList<T>();
        onEDT(() -> found.addAll(find(browser.getParentFrame().getContentPane(), type)));
        return found.get(0);
    }

    /** The table of the panel's tables whose first column is named so. */
    private static JTable table(Container container, String firstColumn) {
        // Returns the first JTable whose first column header is firstColumn, or null; the tests
        // tell tables apart by distinct first columns such as "Class Name", "Expires At", "ID" and
        // "UID".
        for (JTable table : find(container, JTable.class))
            if (table.getColumnCount() > 0 && firstColumn.equals(table.getColumnName(0)))
                return table;
        return null;
    }

    /** The class's value in the column of the classes table; null while it has no row. */
    private static Object cell(JTable table, String className, int column) {
        // Returning null for a missing row lets waitFor keep waiting instead of failing while a
        // refresh is still pending.
        int row = row(table.getModel(), 0, className);
        return row < 0 ? null : table.getValueAt(row, column);
    }

    /**
     * True when some visible frame's title begins with title; that frame is disposed at once, so
     * the inspector does not stay open while this is used as a waitFor condition.
     */
    private static boolean inspectorShows(String title) {
        for (Frame frame : Frame.getFrames())
            if (frame.isVisible() && frame.getTitle().startsWith(title)) {
                frame.dispose();
                return true;
            }
        return false;
    }

    private static void write(IJSpace space, int from, int to) throws Exception {
        // Writes Items numbered from from up to but not including to, each named "item"+i with
        // count i; for example write(space, 3, 5) adds item3 and item4.
        for (int i = from; i < to; i++)
            space.write(new Item("item" + i, i), null, Lease.FOREVER);
    }

    /** Writes the Items and a BenchMarkEntryLike and opens the space's Classes panel with both rows. */
    private static SpaceRuntimePanel twoClasses(IJSpace space, int items) throws Exception {
        // With items = 4 the Classes table ends with two rows: Item with 4 instances and
        // BenchMarkEntryLike with 1.
        write(space, 0, items);
        space.write(new BenchMarkEntryLike(), null, Lease.FOREVER);
        SpaceRuntimePanel panel = open(space.getName(), "Classes", SpaceRuntimePanel.class);
        waitFor("both classes", () -> table(panel, "Class Name").getRowCount() == 2);
        return panel;
    }

    @Test
    public void classesWithCountsRefreshedAndTheirFields() throws Exception {
        IJSpace space = space("classes");
        write(space, 0, 3);
        SpaceRuntimePanel panel = open("classes", "Classes", SpaceRuntimePanel.class);
        JTable table = table(panel, "Class Name");
        // Column 1 of the classes table holds the instance count.
        waitFor("the class row", () -> Integer.valueOf(3).equals(cell(table, Item.class.getName(), 1)));
        write(space, 3, 5);
        // The count of 5 only shows after Start turns on refreshing; Stop turns it off again once
        // the new value is seen.
        onEDT(() -> button(panel, "Start").doClick());
        waitFor("the new count", () -> Integer.valueOf(5).equals(cell(table, Item.class.getName(), 1)));
        onEDT(() -> button(panel, "Stop").doClick());

        onEDT(() -> {
            // Selecting the class row is what fills the ClassPropertiesPanel with that class's
            // name and fields.
            int row = row(table.getModel(), 0, Item.class.getName());
            table.setRowSelectionInterval(row, row);
            ClassPropertiesPanel properties = find(panel, ClassPropertiesPanel.class).get(0);
            assertEquals(Item.class.getName(), properties.getClassName());
            JTable fields = table(properties, "Field");
            assertEquals(2, fields.getRowCount());
            assertEquals("name", fields.getValueAt(row(fields.getModel(), 0, "name"), 0));
            assertEquals(String.class.getName(), fields.getValueAt(row(fields.getModel(), 0, "name"), 1));
            assertEquals(Integer.class.getName(), fields.getValueAt(row(fields.getModel(), 0, "count"), 1));
        });
    }

    @Test
    public void templatesOfAClassAndInspectOne() throws Exception {
        IJSpace space = space("templates");
        // A no-op listener, exported over RMI on an anonymous port, registers a notify template
        // with a 60000 ms lease; column 2 of the classes table counts templates, so Item's count
        // must reach 1.
        RemoteEventListener listener = event -> { };
        space.notify(new Item("wanted", null), null,
                (RemoteEventListener) UnicastRemoteObject.exportObject(listener, 0), 60000, null);
        SpaceRuntimePanel panel = open("templates", "Classes", SpaceRuntimePanel.class);
        JTable table = table(panel, "Class Name");
        waitFor("the template count", () -> Integer.valueOf(1).equals(cell(table, Item.class.getName(), 2)));
        onEDT(() -> {
            int row = row(table.getModel(), 0, Item.class.getName());
            table.setRowSelectionInterval(row, row);
            JTabbedPane tabs = find(panel, JTabbedPane.class).get(0);
            // The second tab lists the templates of the selected class.
            tabs.setSelectedIndex(1);
        });
        JTable templates = table(panel, "Expires At");
        waitFor("the template row", () -> templates.getRowCount() == 1);
        onEDT(() -> {
            assertEquals("No", templates.getValueAt(0, 1));
            assertTrue(templates.getValueAt(0, 0).toString().length() > 0);
            // Double-clicking the template row opens an inspector whose title begins with
            // "Template - " and the class name.
            doubleClick(templates, 0);
        });
        waitFor("the template's inspector", () -> inspectorShows("Template - " + Item.class.getName()));
        // Unexporting releases the listener from the RMI runtime once the test is done with it.
        UnicastRemoteObject.unexportObject(listener, true);
    }

    @Test
    public void dropAClassAndCleanItsInstances() throws Exception {
        // Clean answered with "Yes" removes the selected class's instances but keeps its row at
        // count 0; Delete answered with "Yes" removes the class itself, leaving only
        // BenchMarkEntryLike both in the table and in the server's class list.
        SpaceRuntimePanel panel = twoClasses(space("drop"), 4);
        JTable table = table(panel, "Class Name");

        onEDT(() -> table.setRowSelectionInterval(row(table.getModel(), 0, Item.class.getName()),
                row(table.getModel(), 0, Item.class.getName())));
        click(panel, "Clean");
        answer("Clean", "Yes");
        // Start makes the panel refresh, which is what shows the count dropping to 0.
        onEDT(() -> button(panel, "Start").doClick());
        waitFor("no instances left", () -> Integer.valueOf(0).equals(cell(table, Item.class.getName(), 1)));

        onEDT(() -> table.setRowSelectionInterval(row(table.getModel(), 0, Item.class.getName()),
                row(table.getModel(), 0, Item.class.getName())));
        click(panel, "Delete");
        answer("Delete", "Yes");
        waitFor("the class gone", () -> row(table.getModel(), 0, Item.class.getName()) < 0 && table.getRowCount() == 1
                && server.getSpace("c1", "drop").getRuntimeInfo().m_ClassNames.size() == 1);
        onEDT(() -> button(panel, "Stop").doClick());
    }

    @Test
    public void cleanOneMemberOfACluster() throws Exception {
        // The cluster's two members live in container_1 and container_2.
        host("cleaned", "replicated", 2, 0);
        // written on the server side, which does not replicate: two items in one member, three in the other
        for (int i = 0; i < 2; i++)
            server.getSpace("container_1", "cleaned").write(new Item("item" + i, i));
        for (int i = 0; i < 3; i++)
            server.getSpace("container_2", "cleaned").write(new Item("item" + i, i));
        // The panel belongs to container_1's member, so its count for Item is 2, not 3.
        browser.selectSpaceOperationNode(((SpaceTreeNode) spaceNode("container_1", "cleaned").getUserObject()).getServiceID(),
                "Classes");
        SpaceRuntimePanel panel = find(browser.getParentFrame().getContentPane(), SpaceRuntimePanel.class).get(0);
        JTable table = table(panel, "Class Name");
        waitFor("the class row", () -> Integer.valueOf(2).equals(cell(table, Item.class.getName(), 1)));

        // Row 0 is Item, the only class in the member.
        onEDT(() -> table.setRowSelectionInterval(0, 0));
        click(panel, "Clean");
        // Answering with the space's name cleans only the member the panel shows, so container_2
        // keeps its 3 entries; answering "All Cluster members" the second time cleans that member
        // as well.
        answer("Clean", "Space \"cleaned\"");
        waitFor("container_1's member cleaned",
                () -> server.getSpace("container_1", "cleaned").getRuntimeInfo().m_NumOFEntries.get(0) == 0);
        assertEquals(3, server.getSpace("container_2", "cleaned").getRuntimeInfo().m_NumOFEntries.get(0).intValue());
        click(panel, "Clean");
        answer("Clean", "All Cluster members");
        waitFor("container_2's member cleaned",
                () -> server.getSpace("container_2", "cleaned").getRuntimeInfo().m_NumOFEntries.get(0) == 0);
    }

    /** A second entry class. */
    public static class BenchMarkEntryLike implements Entry {
        /**
         * Second entry class, so the Classes table holds two rows.
         */
        public String text = "other";
    }

    @Test
    public void queryAClassFromTheClassesTable() throws Exception {
        IJSpace space = space("query");
        write(space, 0, 3);
        SpaceRuntimePanel panel = open("query", "Classes", SpaceRuntimePanel.class);
        JTable table = table(panel, "Class Name");
        waitFor("the class row", () -> row(table.getModel(), 0, Item.class.getName()) >= 0);
        onEDT(() -> {
            int row = row(table.getModel(), 0, Item.class.getName());
            table.setRowSelectionInterval(row, row);
            // Query on a selected class moves the tree to the Query node, fills the text area with
            // "select uid,* from" and the class name, and runs it at once: three rows with uid in
            // column 0, name in column 1 and count in column 2.
            button(panel, "Query").doClick();
            assertEquals("Query", browser.getSelectedTreeNode().toString());
            QueryPanel query = find(browser.getParentFrame().getContentPane(), QueryPanel.class).get(0);
            assertEquals("select uid,* from " + Item.class.getName(), find(query, JTextArea.class).get(0).getText());
            JTable rows = table(query, "uid");
            assertEquals(3, rows.getRowCount());
            assertEquals("count", rows.getColumnName(2));
            assertTrue(row(rows.getModel(), 1, "item2") >= 0);
            // an edited query runs on Execute
            find(query, JTextArea.class).get(0).setText("select name from " + Item.class.getName() + " where count = 1");
            button(query, "Execute").doClick();
            // The edited query selects only name, so the single matching row has "item1" in column
            // 0.
            assertEquals(1, rows.getRowCount());
            assertEquals("item1", rows.getValueAt(0, 0));
        });
    }

    @Test
    public void activeTransactionsAndTheirLockedObjects() throws Exception {
        IJSpace space = space("txns");
        write(space, 0, 2);
        // A local transaction with a 60000 ms lease; the write and the take below both happen
        // inside it.
        Transaction txn = TransactionFactory.create(LocalTransactionManager.getInstance(space), 60000).transaction;
        space.write(new Item("locked", 7), txn, Lease.FOREVER);
        assertNotNull(space.take(new Item("item0", null), txn, 0));
        // others see neither the write nor the taken entry
        assertNull(space.read(new Item("locked", null), null, 0));
        assertNull(space.read(new Item("item0", null), null, 0));

        SpaceTransactionsPanel panel = open("txns", "Transactions", SpaceTransactionsPanel.class);
        JTable table = table(panel, "ID");
        waitFor("the transaction", () -> table.getRowCount() == 1);
        onEDT(() -> {
            assertEquals("Local", table.getValueAt(0, 1));
            assertEquals("Active", table.getValueAt(0, 2));
            // Column 1 shows the manager type and column 2 the state; the "2" in column 5 matches
            // the two operations done in the transaction, the write and the take.
            assertEquals("2", table.getValueAt(0, 5));
            table.setRowSelectionInterval(0, 0);
        });
        // Selecting the transaction row fills the table whose first column is UID with its locked
        // objects; column 2 holds the operation and column 3 the lock type.
        JTable locked = table(panel, "UID");
        waitFor("the locked objects", () -> locked.getRowCount() == 2);
        onEDT(() -> {
            assertTrue(row(locked.getModel(), 2, "Write") >= 0);
            assertTrue(row(locked.getModel(), 2, "Take") >= 0);
            assertEquals("Write Lock", locked.getValueAt(0, 3));
            doubleClick(locked, row(locked.getModel(), 2, "Write"));
        });
        // The inspector's title begins with the locked object's UID, taken from column 0 of the
        // Write row.
        waitFor("the locked object's inspector", () -> inspectorShows(
                locked.getValueAt(row(locked.getModel(), 2, "Write"), 0).toString()));

        // After commit the written item becomes visible and item0 stays taken; a refresh then
        // shows no open transaction.
        txn.commit();
        assertNotNull(space.read(new Item("locked", null), null, 0));
        assertNull(space.read(new Item("item0", null), null, 0));
        onEDT(() -> button(panel, "Start").doClick());
        waitFor("no transaction", () -> table.getRowCount() == 0);
        onEDT(() -> button(panel, "Stop").doClick());
    }

    @Test
    public void clientConnectionsOverJmxWithTheDisconnectedOnes() throws Exception {
        IJSpace space = space("connections");
        write(space, 0, 1);
        SpaceConnectionsPanel panel = open("connections", "Connections", SpaceConnectionsPanel.class);
        JTable table = table(panel, "Client IP Address");
        // The first text field shows the server as host:port, and a raw Socket to that address
        // adds one client connection.
        JTextField serverField = find(panel, JTextField.class).get(0);
        waitFor("the browser's connection", () -> table.getRowCount() >= 1 && serverField.getText().contains(":"));
        int before = table.getRowCount();
        String[] address = serverField.getText().split(":");

        Socket client = new Socket(address[0], Integer.parseInt(address[1]));
        onEDT(() -> button(panel, "Clean Disconnected").doClick());
        // Clean Disconnected also reloads the table, so it is clicked on every check until the row
        // whose column 1 holds the socket's local port shows.
        waitFor("the new connection", () -> {
            button(panel, "Clean Disconnected").doClick();
            return row(table.getModel(), 1, client.getLocalPort()) >= 0;
        });
        assertEquals(before + 1, table.getRowCount());
        // Column 3 is empty while the client is still connected.
        assertEquals("", String.valueOf(table.getValueAt(row(table.getModel(), 1, client.getLocalPort()), 3)).trim());

        client.close();
        onEDT(() -> {
            // The combo box's first choice is picked before Start turns on refreshing, which fills
            // column 3 for the closed socket's row.
            find(panel, JComboBox.class).get(0).setSelectedIndex(0);
            button(panel, "Start").doClick();
        });
        waitFor("the disconnected row", () -> row(table.getModel(), 1, client.getLocalPort()) >= 0
                && String.valueOf(table.getValueAt(row(table.getModel(), 1, client.getLocalPort()), 3)).trim().length() > 0);
        onEDT(() -> {
            button(panel, "Stop").doClick();
            // Clean Disconnected removes the closed client's row, so row returns -1.
            button(panel, "Clean Disconnected").doClick();
            assertEquals(-1, row(table.getModel(), 1, client.getLocalPort()));
        });
    }

    @Test
    public void connectionsKeepTheSelectedRowOfASortedTableOnRefresh() throws Exception {
        space("sortedConnections");
        SpaceConnectionsPanel panel = open("sortedConnections", "Connections", SpaceConnectionsPanel.class);
        JTable table = table(panel, "Client IP Address");
        JTextField serverField = find(panel, JTextField.class).get(0);
        waitFor("the browser's connection", () -> table.getRowCount() >= 1 && serverField.getText().contains(":"));
        String[] address = serverField.getText().split(":");
        // Two raw sockets plus the browser's own connection give at least three rows to sort.
        Socket first = new Socket(address[0], Integer.parseInt(address[1]));
        Socket second = new Socket(address[0], Integer.parseInt(address[1]));
        waitFor("three connections", () -> {
            button(panel, "Clean Disconnected").doClick();
            return table.getRowCount() >= 3;
        });

        // sorted by port descending, then ascending: the first row stays selected after a refresh
        Object[] port = new Object[1];
        // Column 1 holds the port. The first header click sorts descending and the second
        // ascending; each time row 0 is selected and its port is saved, and after the refresh the
        // selection must be on the row with that same port, wherever the refresh puts it.
        for (int i = 0; i < 2; i++) {
            onEDT(() -> {
                table.getTableHeader().dispatchEvent(new MouseEvent(table.getTableHeader(), MouseEvent.MOUSE_CLICKED, 0, 0,
                        table.getTableHeader().getHeaderRect(1).x + 5, 5, 1, false));
                table.setRowSelectionInterval(0, 0);
                port[0] = table.getValueAt(0, 1);
                button(panel, "Clean Disconnected").doClick();
            });
            waitFor("the same row selected", () -> table.getSelectedRow() >= 0
                    && port[0].equals(table.getValueAt(table.getSelectedRow(), 1)));
        }
        first.close();
        second.close();
    }

    @Test
    public void transactionsOfASpaceWhoseAdminLookupFailsAreNotTheOldOnes() throws Exception {
        IJSpace space = space("oldTxns");
        Transaction txn = TransactionFactory.create(LocalTransactionManager.getInstance(space), 60000).transaction;
        space.write(new Item("locked", 1), txn, Lease.FOREVER);
        SpaceTransactionsPanel panel = open("oldTxns", "Transactions", SpaceTransactionsPanel.class);
        JTable table = table(panel, "ID");
        waitFor("the transaction", () -> table.getRowCount() == 1);

        // Every IJSpace method of this dynamic proxy throws RemoteException.
        IJSpace unreachable = (IJSpace) Proxy.newProxyInstance(IJSpace.class.getClassLoader(), new Class[] {IJSpace.class},
                (proxy, method, args) -> {
                    throw new RemoteException("unreachable");
                });
        onEDT(() -> {
            // Switching to a space whose lookup fails must empty the table rather than keep the
            // previous space's transaction row.
            panel.setSpace(unreachable);
            assertEquals(0, table.getRowCount());
        });
        // Aborting ends the transaction on the real space, releasing the entry it wrote.
        txn.abort();
    }

    /** The points of the chart's trace drawn in the colour. */
    private static List<Double> points(Container panel, Color color) {
        // Collects the y values of every point of every trace drawn in color, across all Chart2D
        // charts in the panel.
        List<Double> ys = new ArrayList<Double>();
        for (Chart2D chart : find(panel, Chart2D.class))
            for (ITrace2D trace : chart.getTraces())
                if (color.equals(trace.getColor()))
                    for (Iterator<ITracePoint2D> it = trace.iterator(); it.hasNext(); )
                        ys.add(it.next().getY());
        return ys;
    }

    @Test
    public void statisticsGraphsOfTheOperations() throws Exception {
        IJSpace space = space("statistics");
        write(space, 0, 30);
        StatisticPanel panel = open("statistics", "Statistics", StatisticPanel.class);
        // The write trace is picked out by the colour ColorMap maps to writes.
        Color write = ColorMap.instance().getColorMapping().get(ColorMap.COLOR_WRITE_STR);
        // one second between refreshes: the first one's throughput is all 30 writes
        waitFor("the writes' throughput", () -> points(panel, write).contains(30.0));
        // the count history, with the write scale 0.1, shows 3
        onEDT(() -> {
            // The "Total" radio button switches to the count history, and the scale combo next to
            // the "Write" check box is set to 0.1, so 30 writes show as 30 × 0.1 = 3.0.
            for (JRadioButton radio : find(panel, JRadioButton.class))
                if (radio.getText().startsWith("Total"))
                    radio.doClick();
            for (JComboBox combo : find(panel, JComboBox.class))
                for (JCheckBox box : find(combo.getParent(), JCheckBox.class))
                    if (box.getText().equals("Write"))
                        combo.setSelectedItem("0.1");
        });
        waitFor("the scaled count", () -> points(panel, write).contains(3.0));
        // Leaves the space on its Classes panel at the end of the test.
        open("statistics", "Classes", SpaceRuntimePanel.class);
    }

    @Test
    public void statisticsColoursSavedAndReadBack() throws Exception {
        JMenuItem[] item = new JMenuItem[1];
        onEDT(() -> item[0] = menuItem(browser.getParentFrame().getJMenuBar(), "Statistics Colors..."));
        // The click is queued with invokeLater rather than run inside onEDT, so the test thread is
        // free to wait for the dialog with window.
        SwingUtilities.invokeLater(item[0]::doClick);
        PreferencesDialog dialog = window(PreferencesDialog.class, null);
        Color chosen = new Color(10, 20, 30);
        onEDT(() -> {
            Color old = ColorMap.instance().getColorMapping().get(ColorMap.COLOR_WRITE_STR);
            // The opaque label whose background is the current write colour is recoloured to (10,
            // 20, 30), and Save stores it.
            for (JLabel label : find(dialog.getContentPane(), JLabel.class))
                if (label.isOpaque() && old.equals(label.getBackground()))
                    label.setBackground(chosen);
            button(dialog.getContentPane(), "Save").doClick();
            dialog.dispose();
        });
        assertEquals(chosen, ColorMap.instance().getColorMapping().get(ColorMap.COLOR_WRITE_STR));
        Properties saved = new Properties();
        // The path is the home directory string joined directly to COLORS_FILE; the saved value is
        // the colour's RGB int as a string.
        try (FileInputStream in = new FileInputStream(Environment.getHomeDirectory() + ColorMap.COLORS_FILE)) {
            saved.load(in);
        }
        assertEquals(String.valueOf(chosen.getRGB()), saved.getProperty(ColorMap.COLOR_WRITE_STR));

        // read back, as the next start does
        ColorMap.instance().getColorMapping().put(ColorMap.COLOR_WRITE_STR, Color.BLACK);
        try (FileInputStream in = new FileInputStream(Environment.getHomeDirectory() + ColorMap.COLORS_FILE)) {
            ColorMap.instance().doLoad(in);
        }
        assertEquals(chosen, ColorMap.instance().getColorMapping().get(ColorMap.COLOR_WRITE_STR));
        assertEquals(ColorMap.COLOR_WRITE_STR, ColorMap.instance().getNameMapping().get(chosen));
    }

    /** The results text of the benchmark panel after a run with the settings (label, value). */
    private static String runBenchmark(BenchMarkPanel panel, String operation, String... settings) throws Exception {
        // settings come in label and value pairs. A check box is matched by its own text and set
        // from the value parsed as a boolean; a text field or combo box is matched by the JLabel
        // that comes right before it in find's order.
        onEDT(() -> {
            List<Component> parts = new ArrayList<Component>(find(panel, Component.class));
            for (JCheckBox box : find(panel, JCheckBox.class))
                for (int s = 0; s < settings.length; s += 2)
                    if (box.getText().equals(settings[s]))
                        box.setSelected(Boolean.parseBoolean(settings[s + 1]));
            // The loop stops one short of the end so parts.get(i + 1) always exists.
            for (int i = 0; i < parts.size() - 1; i++) {
                if (!(parts.get(i) instanceof JLabel))
                    continue;
                String label = ((JLabel) parts.get(i)).getText();
                for (int s = 0; s < settings.length; s += 2)
                    if (label.equals(settings[s]) && parts.get(i + 1) instanceof JTextField)
                        ((JTextField) parts.get(i + 1)).setText(settings[s + 1]);
                    else if (label.equals(settings[s]) && parts.get(i + 1) instanceof JComboBox)
                        ((JComboBox) parts.get(i + 1)).setSelectedItem(settings[s + 1]);
                if (label.equals("Operation"))
                    ((JComboBox) parts.get(i + 1)).setSelectedItem(operation);
            }
            // The results area is cleared first, so the wait below only ends when this run has
            // written its results and Start is enabled again.
            find(panel, JTextArea.class).get(0).setText("");
            button(panel, "Start").doClick();
        });
        JButton start = button(panel, "Start");
        waitFor("the benchmark's end", () -> start.isEnabled() && find(panel, JTextArea.class).get(0).getText().length() > 0);
        String[] text = new String[1];
        onEDT(() -> text[0] = find(panel, JTextArea.class).get(0).getText());
        return text[0];
    }

    @Test
    public void benchmarkWithTheChosenSettings() throws Exception {
        space("bench");
        BenchMarkPanel panel = open("bench", "Benchmark", BenchMarkPanel.class);
        String results = runBenchmark(panel, "Write", "Threads", "2", "Iterations", "25", "Entry size (bytes)", "64");
        // 2 threads × 25 iterations give 50 writes, all left in the space.
        assertTrue(results, results.contains("Write 50 operations, 0 missed"));
        assertEquals(Integer.valueOf(50), server.getSpace("c1", "bench").getRuntimeInfo().m_NumOFEntries.get(0));
        // No settings are passed, so the fields keep 2 threads and 25 iterations, and Take removes
        // all 50 entries, leaving 0.
        results = runBenchmark(panel, "Take");
        assertTrue(results, results.contains("Take 50 operations, 0 missed"));
        assertEquals(Integer.valueOf(0), server.getSpace("c1", "bench").getRuntimeInfo().m_NumOFEntries.get(0));
    }

    @Test
    public void benchmarkOpensWhenTheContainerConfigurationCannotBeRead() throws Exception {
        // The server's current home is kept so the finally block can restore it after the test
        // works in a fresh one.
        File oldHome = (File) get(server, "m_home");
        File home = Files.createTempDirectory("unread-home").toFile();
        server.setHome(home);
        space("unread");
        // the container's configuration file is a folder now, so reading it fails
        File config = new File(home, "config/c1-config.xml");
        config.mkdirs();
        try {
            BenchMarkPanel panel = open("unread", "Benchmark", BenchMarkPanel.class);
            String results = runBenchmark(panel, "Write", "Threads", "1", "Iterations", "5");
            assertTrue(results, results.contains("Write 5 operations, 0 missed"));
        } finally {
            // The empty folder is removed and the old home is put back even if the benchmark
            // fails.
            config.delete();
            server.setHome(oldHome);
        }
    }

    // ---- the rules the panels rest on ----

    @Test
    public void classesTableMergesUpdatesRemovesAndAppendsRows() throws Exception {
        IJSpace space = space("merge");
        // Rows start in the order Item, then BenchMarkEntryLike.
        SpaceRuntimePanel panel = twoClasses(space, 2);
        JTable table = table(panel, "Class Name");
        onEDT(() -> {
            assertEquals(Item.class.getName(), table.getValueAt(0, 0));
            assertEquals(BenchMarkEntryLike.class.getName(), table.getValueAt(1, 0));
        });
        // the first class goes, the second grows, a third comes
        space.dropClass(Item.class.getName());
        space.write(new BenchMarkEntryLike(), null, Lease.FOREVER);
        space.write(new StringEntry(), null, Lease.FOREVER);
        onEDT(() -> button(panel, "Start").doClick());
        // After the refresh Item's row is gone, BenchMarkEntryLike moves up to row 0 with its
        // count updated to 2, and StringEntry is added after it: rows that stay keep their order
        // and new classes go at the end.
        waitFor("the merged rows", () -> table.getRowCount() == 2
                && BenchMarkEntryLike.class.getName().equals(table.getValueAt(0, 0))
                && Integer.valueOf(2).equals(table.getValueAt(0, 1))
                && StringEntry.class.getName().equals(table.getValueAt(1, 0)));
        onEDT(() -> button(panel, "Stop").doClick());
    }

    /** A third entry class. */
    public static class StringEntry implements Entry {
        /**
         * Third entry class, whose first appearance must add a row at the end of the table.
         */
        public String value;
    }

    @Test
    public void benchmarkCountsBatchesRepeatsAndLocalTransactions() throws Exception {
        space("counts");
        BenchMarkPanel panel = open("counts", "Benchmark", BenchMarkPanel.class);
        // Each batch is 2 threads × 20 iterations = 40 writes and 40 takes; 2 batches × 2 repeats
        // make 4 result lines of each.
        String results = runBenchmark(panel, "WriteAndTake", "Threads", "2", "Iterations", "20", "Batches", "2",
                "Repeats", "2", "Transactions", "Local", "Commit frequency", "7");
        // two repeats of two batches, each writing and taking 40
        assertEquals(4, results.split("Write 40 operations, 0 missed", -1).length - 1);
        assertEquals(4, results.split("Take 40 operations, 0 missed", -1).length - 1);
        assertEquals(Integer.valueOf(0), server.getSpace("c1", "counts").getRuntimeInfo().m_NumOFEntries.get(0));
        // 160 is the 4 runs × 40 operations, and no transaction is left open after the local
        // transactions have run.
        assertEquals(160, server.getSpace("c1", "counts").getStatistics(0).getCurrentCount());
        assertEquals(0, server.getSpace("c1", "counts").getTransactionsInfo(0, 1).length);

        File file = new File(Environment.getHomeDirectory() + "results.txt");
        // One thread × 10 iterations gives 10 notifications, and the same results text is also
        // written to results.txt under the home directory.
        results = runBenchmark(panel, "WriteAndNotify", "Threads", "1", "Iterations", "10", "Batches", "1",
                "Repeats", "1", "Transactions", "None", "Save results to file", "true", "File name", file.getPath());
        assertTrue(results, results.contains("10 notifications received"));
        assertTrue(new String(Files.readAllBytes(file.toPath())).contains("10 notifications received"));
        // One notify template is still registered on the space after the run.
        assertEquals(Integer.valueOf(1), server.getSpace("c1", "counts").getRuntimeInfo().m_NumOFTemplates.get(0));
    }
}
