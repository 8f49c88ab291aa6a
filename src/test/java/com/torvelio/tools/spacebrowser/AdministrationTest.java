/*
 * Drives container and space administration end to end through the browser's panels and dialogs,
 * then checks the server's state or the files written under a temporary home. Each test selects a
 * tree node or opens a dialog, sets fields by reflection on the EDT, and clicks buttons later on
 * the EDT so a modal dialog they open does not block the test thread. Those dialogs are then
 * answered by title. One browser and one home directory, set up once, are shared by every test,
 * and most tests add spaces to container c1, so each test uses its own space names.
 */
package com.torvelio.tools.spacebrowser;

import static com.torvelio.tools.BrowserFixture.onEDT;
import static com.torvelio.tools.BrowserFixture.server;
import static com.torvelio.tools.BrowserFixture.waitFor;
import static com.torvelio.tools.BrowserFixture.window;
import static com.torvelio.tools.spacebrowser.AdminFixture.answer;
import static com.torvelio.tools.spacebrowser.AdminFixture.click;
import static com.torvelio.tools.spacebrowser.AdminFixture.clickLater;
import static com.torvelio.tools.spacebrowser.AdminFixture.enable;
import static com.torvelio.tools.spacebrowser.AdminFixture.first;
import static com.torvelio.tools.spacebrowser.AdminFixture.get;
import static com.torvelio.tools.spacebrowser.AdminFixture.node;
import static com.torvelio.tools.spacebrowser.AdminFixture.select;
import static com.torvelio.tools.spacebrowser.AdminFixture.setText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torvelio.core.admin.ContainerConfig;
import com.torvelio.core.admin.IJSpaceContainerAdmin;
import com.torvelio.core.admin.SpaceConfig;
import com.torvelio.core.client.JSpaceProxyWrapper;
import com.torvelio.kernel.Environment;
import com.torvelio.tools.BrowserFixture;
import com.torvelio.tools.cluster.ViewFileDialog;

import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The administration of containers and spaces through the panels the browser
 * shows, against the stand-in server.
 */
public class AdministrationTest {

    /**
     * Started once for the class and shared by every test, so panels and dialogs left in some
     * state by one test are seen by the next.
     */
    static SpaceBrowser browser;
    /**
     * Serves as both the server's home and the Environment home property, so Save and Save As
     * files land here and the container reports this path as its home directory.
     */
    static File home;

    /**
     * Waiting for the c1 node means no test starts before the container is in the browser's tree.
     */
    @BeforeClass
    public static void startBrowser() throws Exception {
        browser = BrowserFixture.start();
        home = Files.createTempDirectory("admin-home").toFile();
        server.setHome(home);
        server.setAdmin("admin", "adminpw");
        System.setProperty(Environment.HOME_PROPERTY, home.getPath());
        waitFor("container c1", () -> node(browser, "c1") != null);
    }

    /**
     * Reads the admin interface from the proxy held as the tree node's user object, so the test
     * sees the same container the browser administers. The node must already exist, or the call
     * fails with a NullPointerException.
     */
    static IJSpaceContainerAdmin containerAdmin(String name) {
        return (IJSpaceContainerAdmin) ((JSpaceProxyWrapper) node(browser, name).getUserObject()).proxy();
    }

    /**
     * Selection is posted later on the EDT, so only the following wait synchronizes with it.
     * Checking the container name as well as isShowing keeps a panel still showing another
     * container from ending the wait early.
     */
    static ContainerConfigPanel showContainer(String name) throws Exception {
        waitFor("container " + name, () -> node(browser, name) != null);
        select(browser, node(browser, name));
        waitFor("container panel", () -> browser.getContainerConfigPanel().isShowing()
                && name.equals(browser.getContainerConfigPanel().getContainerName()));
        return browser.getContainerConfigPanel();
    }

    /**
     * Follows the same steps as showContainer, but for a space node and the space configuration
     * panel.
     */
    static SpaceConfigPanel showSpace(String name) throws Exception {
        waitFor("space " + name, () -> node(browser, name) != null);
        select(browser, node(browser, name));
        waitFor("space panel", () -> browser.getSpaceConfigDialog().isShowing()
                && name.equals(browser.getSpaceConfigDialog().getSpaceName()));
        return browser.getSpaceConfigDialog();
    }

    /** The showing file chooser, set to the file and approved. */
    static void chooseFile(File file) throws Exception {
        // The chooser sits in a modal dialog opened by an earlier click, and it may not be added
        // yet when the dialog is found, hence the wait for a JFileChooser inside it.
        JDialog dialog = window(JDialog.class, null);
        waitFor("file chooser", () -> first(dialog, JFileChooser.class) != null);
        // Setting the file and approving both run on the EDT, and approving lets the waiting Save
        // As or browse code go on with this file.
        onEDT(() -> {
            JFileChooser chooser = first(dialog, JFileChooser.class);
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
    }

    @Test
    public void viewContainerConfiguration() throws Exception {
        ContainerConfigPanel panel = showContainer("c1");
        ContainerConfig config = containerAdmin("c1").getConfig();
        // get throws checked exceptions, so they are rethrown as AssertionError to fail the test
        // from inside the EDT task.
        onEDT(() -> {
            try {
                assertEquals(config.lookupGroups, ((JTextField) get(panel, "groupTextField")).getText());
                assertEquals(home.getPath(), ((JTextField) get(panel, "homeDirTextField")).getText());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void editContainerConfigurationAndRestart() throws Exception {
        // The written entry makes a restart observable: once the space restarts, its entry counts
        // become empty.
        server.addSpace("c1", "admB2").write(new SpaceInsideTest.Item("one", 1));
        ContainerConfigPanel panel = showContainer("c1");
        setText(panel, "licenseTextField", "LIC-B2");
        click(panel, "Save");
        // answer clicks OK and also waits for this dialog to close, so the config read next is
        // taken after the update.
        answer("Updating container configuration...", "OK");
        assertEquals("LIC-B2", containerAdmin("c1").getConfig().license);
        // The restart is not finished when the dialog closes, so the check polls until the entry
        // counts are empty.
        waitFor("restarted space", () -> server.getSpace("c1", "admB2").getRuntimeInfo().m_NumOFEntries.isEmpty());
    }

    @Test
    public void saveContainerConfigurationAs() throws Exception {
        ContainerConfigPanel panel = showContainer("c1");
        click(panel, "Save As...");
        // The chosen base name gets a suffix added: nodeB3 becomes nodeB3-container-schema.xml
        // under the home directory.
        chooseFile(new File(home, "nodeB3"));
        File file = new File(home, "nodeB3-container-schema.xml");
        waitFor("saved file", file::exists);
        assertTrue(new String(Files.readAllBytes(file.toPath())).contains(containerAdmin("c1").getConfig().lookupGroups));

        // The file is deleted first so the cancelled Save As below can be checked by the file's
        // absence.
        Files.delete(file.toPath());
        click(panel, "Save As...");
        JDialog dialog = window(JDialog.class, null);
        waitFor("file chooser", () -> first(dialog, JFileChooser.class) != null);
        onEDT(() -> first(dialog, JFileChooser.class).cancelSelection());
        // Checking on the EDT puts the check after any work the cancel queued there.
        onEDT(() -> assertFalse("a cancelled Save As wrote the file", file.exists()));
    }

    @Test
    public void accessDeniedOffersSaveAs() throws Exception {
        server.addSpace("c2", "admDenied");
        ContainerConfigPanel panel = showContainer("c2");
        // A directory is created at the config file's path, so the Save cannot write a file there,
        // and the browser offers saving under a local name instead.
        new File(home, "config/c2-config.xml").mkdirs();
        click(panel, "Save");
        answer("Access is denied", "Yes");
        chooseFile(new File(home, "nodeDenied"));
        waitFor("locally saved file", new File(home, "nodeDenied-container-schema.xml")::exists);
    }

    /**
     * Shows c1 first so the new space is created in c1. The dialog is opened later on the EDT
     * because it is modal.
     */
    static NewSpaceDialog openNewSpace(String spaceName) throws Exception {
        showContainer("c1");
        SwingUtilities.invokeLater(browser::showNewSpaceDialog);
        NewSpaceDialog dialog = window(NewSpaceDialog.class, null);
        onEDT(() -> dialog.m_spaceConfigPanel.txtfSpaceName.setText(spaceName));
        return dialog;
    }

    /**
     * Enabling Create directly stands in for the typing that would enable it in the dialog.
     */
    static void create(NewSpaceDialog dialog) throws Exception {
        enable(dialog, "butCreate");
        click(dialog, "Create");
    }

    @Test
    public void createSpace() throws Exception {
        create(openNewSpace("newB4"));
        waitFor("new space node", () -> node(browser, "newB4") != null);
        // With an unchanged definition, the new space gets the schema name default.
        assertEquals("default", server.getSpace("c1", "newB4").getConfig().getSchemaName());
    }

    @Test
    public void invalidSpaceNameIsRefused() throws Exception {
        // The name contains a space and an exclamation mark. The browser refuses it with an
        // Invalid space name dialog, and no space of that name exists afterwards.
        create(openNewSpace("bad name!"));
        answer("Invalid space name", "OK");
        assertNull(server.getSpace("c1", "bad name!"));
    }

    @Test
    public void changedDefinitionNeedsANewSchemaName() throws Exception {
        NewSpaceDialog dialog = openNewSpace("newSchemaSpace");
        // Changing the connection retries makes Create ask for a new schema name.
        setText(dialog.m_spaceConfigPanel.getAdvanced(), "txtfConnectionRetries", "9");
        create(dialog);
        JDialog schemaDialog = window(NewSchemaNameDialog.class, null);
        // Reusing the name default is refused with a Schema Name message, and the schema dialog
        // stays open, which is why the same dialog is given the name nine next.
        onEDT(() -> first(schemaDialog, JTextField.class).setText("default"));
        click(schemaDialog, "OK");
        answer("Schema Name", "OK");
        onEDT(() -> first(schemaDialog, JTextField.class).setText("nine"));
        click(schemaDialog, "OK");
        waitFor("new space node", () -> node(browser, "newSchemaSpace") != null);
        assertEquals("nine", server.getSpace("c1", "newSchemaSpace").getConfig().getSchemaName());
        assertEquals("9", server.getSpace("c1", "newSchemaSpace").getConfig().getConnectionRetries());
    }

    @Test
    public void viewSpaceConfiguration() throws Exception {
        server.addSpace("c1", "admB5");
        SpaceConfigPanel panel = showSpace("admB5");
        // Switches to the advanced view, whose fields and tabs are checked below.
        click(panel, "Advanced");
        onEDT(() -> {
            try {
                assertEquals("started", ((JTextField) get(panel, "txtfSpaceState")).getText());
                assertEquals(server.getSpace("c1", "admB5").getConfig().getNotifyRetries(),
                        ((JTextField) get(panel.getAdvanced(), "txtfNotifyRetries")).getText());
                JTabbedPane tabs = first(panel.getAdvanced(), JTabbedPane.class);
                // The Master-Local Cache tab is expected at index 6 of the advanced tabs.
                assertEquals("Master-Local Cache", tabs.getTitleAt(6));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // Leaves the panel in its standard view for the tests that follow.
        click(panel, "Standard");
    }

    @Test
    public void editSpaceConfigurationSaveAsAndViewFile() throws Exception {
        server.addSpace("c1", "admB6").write(new SpaceInsideTest.Item("one", 1));
        SpaceConfigPanel panel = showSpace("admB6");
        setText(panel.getAdvanced(), "txtfConnectionRetries", "7");
        click(panel, "Save");
        // Saving an edited space answers three dialogs in this order: confirm the schema update,
        // acknowledge the configuration update, then a final message.
        answer("Update Schema", "Yes");
        answer("Updating space configuration...", "OK");
        answer("Message", "OK");
        assertEquals("7", server.getSpace("c1", "admB6").getConfig().getConnectionRetries());
        // Empty entry counts show that the space was restarted by the update.
        assertTrue(server.getSpace("c1", "admB6").getRuntimeInfo().m_NumOFEntries.isEmpty());
        assertTrue(new File(home, "config/c1/admB6.xml").exists());

        click(panel, "Save As...");
        // The base name schemaB6 becomes schemaB6-space-schema.xml, which is then used as a
        // cluster config URL.
        chooseFile(new File(home, "schemaB6"));
        File schema = new File(home, "schemaB6-space-schema.xml");
        waitFor("schema file", schema::exists);

        JComboBox clusterUrl = panel.getAdvanced().cmboxClusterConfigURL;
        // With a file path in the combo editor, the edit button opens the file in a
        // ViewFileDialog, and its text must contain the schema name.
        onEDT(() -> clusterUrl.getEditor().setItem(schema.getPath()));
        clickLater(panel.getAdvanced(), "butEditClusterConfigURL");
        ViewFileDialog view = window(ViewFileDialog.class, null);
        onEDT(() -> {
            assertTrue(first(view, JTextArea.class).getText().contains("schemaB6"));
            view.dispose();
        });

        // With an empty URL, the same button opens a file chooser instead, and the chosen path is
        // put into the combo editor.
        onEDT(() -> clusterUrl.getEditor().setItem(""));
        clickLater(panel.getAdvanced(), "butEditClusterConfigURL");
        chooseFile(schema);
        // The chosen path reaches the editor asynchronously, so it is polled.
        waitFor("chosen file", () -> schema.getPath().equals(clusterUrl.getEditor().getItem()));
    }

    @Test
    public void openSpaceByURL() throws Exception {
        server.addSpace("c1", "admB7");
        waitFor("space node", () -> node(browser, "admB7") != null);
        // Stopping the space removes its node, so a later selection of admB7 can only come from
        // the URL dialog.
        server.stopSpace("c1", "admB7");
        waitFor("stale node", () -> node(browser, "admB7") == null);
        SwingUtilities.invokeLater(browser::showSpaceURLDialog);
        SpaceURLDialog dialog = window(SpaceURLDialog.class, null);
        onEDT(() -> dialog.setUrl("jini://localhost/c1/admB7"));
        click(dialog, "Apply");
        waitFor("selected space", () -> browser.getSelectedSpace() != null
                && "admB7".equals(browser.getSelectedSpace().getName()));
        // Apply also closes the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void spaceURLDialogAddsAnUpdateMode() throws Exception {
        SwingUtilities.invokeLater(browser::showSpaceURLDialog);
        SpaceURLDialog dialog = window(SpaceURLDialog.class, null);
        onEDT(() -> {
            try {
                // Selects the updateMode attribute among those the dialog offers.
                JList attributes = (JList) get(dialog, "listAttributes");
                for (int i = 0; i < attributes.getModel().getSize(); i++)
                    if ("updateMode".equals(String.valueOf(attributes.getModel().getElementAt(i))))
                        attributes.setSelectedIndex(i);
                ((JComboBox) get(dialog, "cmboxAttributeValue")).setSelectedIndex(1);
                AbstractButton add = (AbstractButton) get(dialog, "butAdd");
                assertTrue("Add is disabled for an offered updateMode", add.isEnabled());
                add.doClick();
                assertEquals("updateMode=2", ((JTextField) get(dialog, "txtfAttributesSet")).getText());
            } catch (Exception e) {
                throw new AssertionError(e);
            } finally {
                // Disposing in finally closes the dialog even when an assertion fails, so no later
                // test finds it open.
                dialog.dispose();
            }
        });
    }

    @Test
    public void advancedPanelRejectsBadMemorySettings() throws Exception {
        server.addSpace("c1", "admMem");
        SpaceConfigPanel panel = showSpace("admMem");
        onEDT(() -> {
            try {
                ((javax.swing.JCheckBox) get(panel.getAdvanced(), "chboxMemoryUsageEnable")).setSelected(true);
                ((JTextField) get(panel.getAdvanced(), "txtfHighWatermarkPercentage")).setText("150");
                panel.getAdvanced().getConfig("admMem");
                fail("a high watermark over 100 was let through");
            } catch (SpaceConfigException e) {
                assertTrue(e.getMessage().contains("High Watermark"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        setText(panel.getAdvanced(), "txtfHighWatermarkPercentage", "90");
        onEDT(() -> {
            try {
                // An accepted percentage is kept as a decimal string: 90 reads back as 90.0.
                assertEquals("90.0", panel.getAdvanced().getConfig("admMem").getEngineMemoryUsageHighPercentageRatio());
            } catch (SpaceConfigException e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void standardPanelAsksForClusterFile() throws Exception {
        server.addSpace("c1", "admStd");
        SpaceConfigPanel panel = showSpace("admStd");
        onEDT(() -> {
            // Clustered with the cluster URL none must be refused with the panel's cluster URL
            // message.
            panel.chboxClustered.setSelected(true);
            panel.getStandard().cmboxClusterConfigURL.getEditor().setItem("none");
            try {
                panel.getStandard().updateConfig(new SpaceConfig("admStd", "c1"));
                fail("no cluster file was let through");
            } catch (SpaceConfigException e) {
                assertEquals(SpaceConfigPanel.MSG_ERROR_CLUSTER_URL, e.getMessage());
            } finally {
                // Unchecking in finally keeps the shared panel from staying clustered for other
                // tests.
                panel.chboxClustered.setSelected(false);
            }
        });
    }
}
