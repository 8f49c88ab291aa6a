/*
 * Drives the space browser's Swing window end to end: one browser is started for the whole class,
 * and no test runs until spaceA and spaceB both show in its container tree. spaceNode walks the
 * tree two levels deep, containers under the root and spaces under each container, and the tests
 * use it to follow spaces as the server stops and adds them. Swing state is read and changed
 * inside onEDT, while conditions that change through background discovery or refresh are awaited
 * with waitFor. The overview tests select the tree's first row to bring up the spaces table, then
 * sort it and double-click it.
 */
package com.torvelio.tools.spacebrowser;

import static com.torvelio.tools.BrowserFixture.find;
import static com.torvelio.tools.BrowserFixture.onEDT;
import static com.torvelio.tools.BrowserFixture.server;
import static com.torvelio.tools.BrowserFixture.waitFor;
import static com.torvelio.tools.spacebrowser.AdminFixture.doubleClick;
import static com.torvelio.tools.spacebrowser.AdminFixture.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torvelio.core.IJSpaceContainer;
import com.torvelio.core.admin.SpaceConfig;
import com.torvelio.core.client.JSpaceProxyWrapper;
import com.torvelio.tools.BrowserFixture;

import java.awt.event.MouseEvent;

import javax.swing.JMenuBar;
import javax.swing.JTable;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The start, discovery and the spaces overview against the stand-in server.
 */
public class SpaceBrowserTest {

    /**
     * Shared by every test, so spaces added by one test, such as spaceC or noSchema, are still in
     * the tree and the overview for the tests that follow.
     */
    private static SpaceBrowser browser;

    @BeforeClass
    public static void startBrowser() throws Exception {
        browser = BrowserFixture.start();
        // Discovery fills the tree in the background, and spaceNode returns null until a space's
        // node exists, so startup waits for both.
        waitFor("both spaces", () -> spaceNode("spaceA") != null && spaceNode("spaceB") != null);
    }

    /**
     * Returns the first space node, over all containers, whose user object's text begins with
     * name, or null. Because the match is a prefix, a name that begins another space's name
     * matches whichever of them comes first in the tree.
     */
    static DefaultMutableTreeNode spaceNode(String name) {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) browser.conTree.getModel().getRoot();
        for (int i = 0; i < root.getChildCount(); i++) {
            DefaultMutableTreeNode container = (DefaultMutableTreeNode) root.getChildAt(i);
            for (int j = 0; j < container.getChildCount(); j++) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) container.getChildAt(j);
                if (node.getUserObject().toString().startsWith(name))
                    return node;
            }
        }
        return null;
    }

    private static JTable overviewTable() throws Exception {
        // Selecting the tree's first row is what puts a SpacesViewPanel in the content pane; the
        // table returned is the first JTable inside the first such panel.
        onEDT(() -> browser.conTree.setSelectionRow(0));
        return find(find(browser.getParentFrame().getContentPane(), SpacesViewPanel.class).get(0), JTable.class).get(0);
    }

    @Test
    public void startShowsWindowTreeMenusAndErrorDialog() throws Exception {
        onEDT(() -> {
            assertTrue(browser.getParentFrame().isVisible());
            JMenuBar bar = browser.getParentFrame().getJMenuBar();
            // The second menu must open with the look-and-feel menu, and the first menu's last
            // item must be Exit.
            assertTrue(bar.getMenu(1).getItem(0) instanceof BrowserLAFMenu);
            assertEquals("Exit", bar.getMenu(0).getItem(bar.getMenu(0).getItemCount() - 1).getText());
        });
        // showException is called from the test thread, so the dialog is awaited and then hidden
        // again before the test ends.
        SpaceBrowser.showException("a test step", new IllegalStateException("boom"));
        waitFor("the error dialog", () -> SpaceBrowser.expDialog.isVisible());
        onEDT(() -> SpaceBrowser.expDialog.setVisible(false));
    }

    @Test
    public void discoveryShowsSpacesWithOperationsAndFollowsLeavingAndComing() throws Exception {
        onEDT(() -> {
            DefaultMutableTreeNode node = spaceNode("spaceA");
            // Each space node sits under its container node "c1" and has one child for each entry
            // of SPACE_OPERATIONS, in the same order.
            assertEquals("c1", node.getParent().toString());
            assertEquals(SpaceBrowser.SPACE_OPERATIONS.length, node.getChildCount());
            for (int i = 0; i < node.getChildCount(); i++)
                assertEquals(SpaceBrowser.SPACE_OPERATIONS[i], node.getChildAt(i).toString());
        });
        // A stopped space keeps its node, but its user object turns into a StaleSpaceService with
        // no children; adding the space again turns it back into a SpaceTreeNode with every
        // operation.
        server.stopSpace("c1", "spaceB");
        waitFor("spaceB stale", () -> spaceNode("spaceB").getUserObject() instanceof StaleSpaceService
                && spaceNode("spaceB").getChildCount() == 0);
        server.addSpace("c1", "spaceB");
        waitFor("spaceB back", () -> spaceNode("spaceB").getUserObject() instanceof SpaceTreeNode
                && spaceNode("spaceB").getChildCount() == SpaceBrowser.SPACE_OPERATIONS.length);
        server.addSpace("c1", "spaceC");
        waitFor("a new space", () -> spaceNode("spaceC") != null);
    }

    @Test
    public void overviewCountsSortsAndJumpsToTheSpace() throws Exception {
        for (int i = 0; i < 3; i++)
            server.getSpace("c1", "spaceA").write(new StringBuilder("entry" + i));
        JTable table = overviewTable();
        // Column 2 is the object count, so spaceA's three server-side writes must show as "3" once
        // the overview has refreshed and the row exists.
        waitFor("spaceA counted", () -> row(table.getModel(), 0, "spaceA") >= 0
                && "3".equals(table.getValueAt(row(table.getModel(), 0, "spaceA"), 2)));

        // A click on the Objects Count header sorts descending, the next ascending.
        onEDT(() -> {
            // A synthetic click 5 pixels into column 2's header rectangle; dispatching the same
            // event twice toggles the sort, and spaceA, holding the most entries, must lead the
            // descending order and end the ascending one.
            MouseEvent click = new MouseEvent(table.getTableHeader(), MouseEvent.MOUSE_CLICKED, 0, 0,
                    table.getTableHeader().getHeaderRect(2).x + 5, 5, 1, false);
            table.getTableHeader().dispatchEvent(click);
            assertEquals("spaceA", table.getValueAt(0, 0));
            table.getTableHeader().dispatchEvent(click);
            assertEquals("spaceA", table.getValueAt(table.getRowCount() - 1, 0));
        });

        // A double click on the row selects the space's node.
        onEDT(() -> doubleClick(table, row(table.getModel(), 0, "spaceA")));
        // The double click must select spaceA's own node, compared by identity with the node
        // spaceNode finds.
        waitFor("spaceA selected", () -> browser.getSelectedTreeNode() == spaceNode("spaceA"));
    }

    @Test
    public void overviewSortsBySchemaWithASpaceOfNoSchema() throws Exception {
        // The container node's user object wraps the container proxy, and noSchema is created
        // through that proxy rather than through the server's addSpace.
        JSpaceProxyWrapper container = (JSpaceProxyWrapper) ((DefaultMutableTreeNode) spaceNode("spaceA").getParent()).getUserObject();
        ((IJSpaceContainer) container.proxy()).createSpace("noSchema", new SpaceConfig("noSchema", "c1"));
        JTable table = overviewTable();
        waitFor("the space's row", () -> row(table.getModel(), 0, "noSchema") >= 0);

        // A click on the Schema Name header sorts descending, the next ascending; no schema is least.
        onEDT(() -> {
            // Column 6 is Schema Name. Both positions are looked up in the table model, so the
            // checks expect the header click to reorder the model's own rows: descending puts
            // noSchema below spaceA and ascending puts it above, so having no schema sorts as the
            // least value.
            MouseEvent click = new MouseEvent(table.getTableHeader(), MouseEvent.MOUSE_CLICKED, 0, 0,
                    table.getTableHeader().getHeaderRect(6).x + 5, 5, 1, false);
            table.getTableHeader().dispatchEvent(click);
            assertTrue(row(table.getModel(), 0, "noSchema") > row(table.getModel(), 0, "spaceA"));
            table.getTableHeader().dispatchEvent(click);
            assertTrue(row(table.getModel(), 0, "noSchema") < row(table.getModel(), 0, "spaceA"));
        });
    }
}
