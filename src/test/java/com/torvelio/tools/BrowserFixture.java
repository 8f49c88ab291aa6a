package com.torvelio.tools;

import com.torvelio.server.SpaceServer;
import com.torvelio.tools.spacebrowser.SpaceBrowser;

import java.awt.Window;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * One stand-in space server on a free loopback port and one browser pointed at it, shared by
 * the tests of a JVM: container c1 holds the spaces spaceA and spaceB.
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
}
