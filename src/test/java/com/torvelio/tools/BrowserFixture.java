package com.torvelio.tools;

import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.server.SpaceServer;
import com.torvelio.tools.spacebrowser.SpaceBrowser;
import com.torvelio.tools.spacebrowser.SpaceTreeNode;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * One stand-in space server on a free loopback port and one browser pointed at it, shared by
 * the tests of a JVM: container c1 holds the spaces spaceA and spaceB; tests host clusters on
 * it as they need them. Also the finders of components that the tests share.
 */
public final class BrowserFixture {

    public static SpaceServer server;
    public static SpaceBrowser browser;

    private BrowserFixture() {
    }

    public static synchronized SpaceBrowser start() throws Exception {
        if (browser == null) {
            int port = freePort();
            server = SpaceServer.start("--port", String.valueOf(port), "--groups", "test-" + port,
                    "--container", "c1", "--space", "c1:spaceA", "--space", "c1:spaceB");
            System.setProperty(SpaceBrowser.LOCATORS_PROPERTY, "jini://localhost:" + port);
            System.setProperty(SpaceBrowser.GROUPS_PROPERTY, "");
            onEDT(() -> {
                try {
                    browser = new SpaceBrowser();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            browser.startDiscovery();
        }
        return browser;
    }

    public static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Polls the condition on the event dispatch thread for up to 60 seconds. */
    public static void waitFor(String what, BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        boolean[] met = new boolean[1];
        while (System.currentTimeMillis() < end) {
            onEDT(() -> met[0] = condition.getAsBoolean());
            if (met[0])
                return;
            Thread.sleep(100);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    public static void onEDT(Runnable runnable) throws Exception {
        if (SwingUtilities.isEventDispatchThread())
            runnable.run();
        else
            SwingUtilities.invokeAndWait(runnable);
    }

    /** The showing window of the type (and title, when not null), waited for. */
    public static <T extends Window> T window(Class<T> type, String title) throws Exception {
        Window[] found = new Window[1];
        waitFor(type.getSimpleName() + " " + title, () -> {
            for (Window window : Window.getWindows()) {
                if (type.isInstance(window) && window.isShowing()
                        && (title == null || (window instanceof JDialog && title.equals(((JDialog) window).getTitle()))))
                    found[0] = window;
            }
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    /** Disposes the dialogs a test left showing. */
    public static void closeDialogs() throws Exception {
        onEDT(() -> {
            for (Window window : Window.getWindows())
                if (window instanceof JDialog && window.isShowing())
                    window.dispose();
        });
    }

    /**
     * Writes the cluster XML of the schema as the wizard's Finish does and hosts the cluster;
     * waits for its members' nodes.
     */
    public static void host(String name, String schema, int primaries, int backups) throws Exception {
        File file = File.createTempFile("cluster-" + name, ".xml");
        file.deleteOnExit();
        try (PrintStream out = new PrintStream(file)) {
            JSpaceUtilities.domWriter(JSpaceUtilities.buildClusterXMLDom(primaries, backups, schema, name, null, null, null)
                    .getFirstChild(), out, "");
        }
        server.addCluster(file.getPath());
        for (int i = 1; i <= primaries; i++) {
            String container = "container_" + i;
            waitFor(container + " of " + name, () -> spaceNode(container, name) != null);
        }
    }

    /** The node of the space in the container; null while it has none. */
    public static DefaultMutableTreeNode spaceNode(String container, String space) {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) browser.conTree.getModel().getRoot();
        for (int i = 0; i < root.getChildCount(); i++) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) root.getChildAt(i);
            for (int j = 0; node.toString().equals(container) && j < node.getChildCount(); j++) {
                DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(j);
                if (child.getUserObject() instanceof SpaceTreeNode && child.toString().equals(space))
                    return child;
            }
        }
        return null;
    }

    /** The components of the type in the container, at any depth. */
    public static <T extends Component> List<T> find(Container container, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component child : container.getComponents()) {
            if (type.isInstance(child))
                found.add(type.cast(child));
            if (child instanceof Container)
                found.addAll(find((Container) child, type));
        }
        return found;
    }

    /** The first button with the text in the container. */
    public static JButton button(Container container, String text) {
        for (JButton button : find(container, JButton.class))
            if (text.equals(button.getText()))
                return button;
        throw new AssertionError("no button " + text);
    }

    /** The item with the text in the bar's menus or their submenus. */
    public static JMenuItem menuItem(JMenuBar bar, String text) {
        for (int i = 0; i < bar.getMenuCount(); i++) {
            JMenuItem item = bar.getMenu(i) == null ? null : menuItem(bar.getMenu(i), text);
            if (item != null)
                return item;
        }
        throw new AssertionError("no menu item " + text);
    }

    private static JMenuItem menuItem(JMenu menu, String text) {
        for (Component item : menu.getMenuComponents()) {
            JMenuItem found = null;
            if (item instanceof JMenu)
                found = menuItem((JMenu) item, text);
            else if (item instanceof JMenuItem && text.equals(((JMenuItem) item).getText()))
                found = (JMenuItem) item;
            if (found != null)
                return found;
        }
        return null;
    }
}
