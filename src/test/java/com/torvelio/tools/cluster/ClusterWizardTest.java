/*
 * Drives the cluster wizard through a browser started by a shared fixture, then reads the XML it
 * writes back through EditCluster and checks it. Class setup points the environment home at a
 * temporary folder, starts the browser, waits until spaceA and spaceB are live, and takes the
 * wizard on the event thread. Each test opens the wizard, fills its pages, clicks Finish and
 * answers the message that follows. Clicks that open dialogs are queued with invokeLater so the
 * test thread can go on and wait for the dialog, while field changes and checks that do not block
 * run through onEDT. The wizard instance is kept in a static field and reused by every test, so
 * open dialogs are closed after each one.
 */
package com.torvelio.tools.cluster;

import static com.torvelio.tools.BrowserFixture.button;
import static com.torvelio.tools.BrowserFixture.find;
import static com.torvelio.tools.BrowserFixture.menuItem;
import static com.torvelio.tools.BrowserFixture.onEDT;
import static com.torvelio.tools.BrowserFixture.waitFor;
import static com.torvelio.tools.BrowserFixture.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torvelio.core.cluster.ReplicationTransmissionPolicy;
import com.torvelio.kernel.Environment;
import com.torvelio.tools.BrowserFixture;
import com.torvelio.tools.spacebrowser.SpaceBrowser;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The cluster wizard through its pages (new, finish early, edit, verify), reading back the XML written.
 */
public class ClusterWizardTest {

    /**
     * Created once for the class and used as the environment home, so every file the wizard writes
     * under config lands here and is deleted when the class ends.
     */
    @ClassRule
    public static TemporaryFolder home = new TemporaryFolder();

    /**
     * Both are static: the browser and its wizard are started once and shared by all tests, so a
     * test sees whatever state the previous one left in the wizard.
     */
    static SpaceBrowser browser;
    static NewCluster wizard;

    @BeforeClass
    public static void start() throws Exception {
        // Set before BrowserFixture.start so that anything started there that reads this property
        // sees the temporary folder.
        System.setProperty(Environment.HOME_PROPERTY, home.getRoot().getPath());
        // The schema tests read their result from config/<name>-cluster.xml, and the user schema
        // test writes into config/schemas, so the directory must exist first.
        new File(home.getRoot(), "config").mkdirs();
        browser = BrowserFixture.start();
        // Passes once some live-space entry holds both names; the member dialogs later pick
        // c1:spaceA and c1:spaceB from their combo, which needs these spaces to be live.
        waitFor("the spaces", () -> browser.getLiveSpaces().values().stream()
                .anyMatch(s -> java.util.Arrays.asList(s).containsAll(List.of("spaceA", "spaceB"))));
        onEDT(() -> wizard = browser.getClusterWizard());
    }

    @After
    public void closeDialogs() throws Exception {
        // Closes any dialog a failed test left open, since the next test reuses the same wizard
        // and would otherwise wait on a window that is already showing.
        BrowserFixture.closeDialogs();
    }

    @Test
    public void createClusterThroughEveryPage() throws Exception {
        // Written into clusterFileTF below, so the wizard writes to this path instead of its
        // config default.
        File file = new File(home.getRoot(), "d1.xml");
        JMenuItem newCluster = menuItem(browser.getParentFrame().getJMenuBar(), "New Cluster...");
        // Queued with invokeLater rather than run through onEDT, so the test thread is not held
        // while the wizard is showing and can poll for it.
        SwingUtilities.invokeLater(newCluster::doClick);
        waitFor("the wizard", wizard::isShowing);
        onEDT(() -> {
            type(wizard.clusterNameTF, "d1");
            wizard.topologiesPanel.setSelectedTopology("replicated");
            wizard.clusterFileTF.setText(file.getPath());
        });
        // The members page opens with two members already listed; the two live members added next
        // bring the cluster to the four read back at the end.
        next(1);
        assertEquals(2, wizard.createMembers.getMembers().length);
        addLiveMember("c1:spaceA");
        addLiveMember("c1:spaceB");
        next(2);

        // The dialog object exists before it is shown, so its reference is taken first and the
        // test then waits for it to appear.
        NewGroup group = wizard.createGroups.m_newGroupDialog;
        SwingUtilities.invokeLater(wizard.createGroups.addButton::doClick);
        waitFor("the group dialog", group::isShowing);
        onEDT(() -> {
            type(group.txtfGroupName, "g2");
            // Indices 2 and 3 are the two live members just added; the read-back check that g2's
            // first member is c1:spaceA depends on this order.
            group.listClusterMembers.setSelectedIndices(new int[]{2, 3});
            group.butAddMember.doClick();
            // The three clicks turn on replication, load balancing and fail-over, which the
            // read-back checks as repInfo, loadBalInfo and failOverInfo.
            group.chboxReplication.doClick();
            group.chboxLoadBalancing.doClick();
            group.chboxFailOver.doClick();
        });
        // The replication panel sits inside the group dialog, and its matrix button opens the
        // transmission matrix dialog, so the click is queued as well.
        GroupReplicationPanel repl = find(group, GroupReplicationPanel.class).get(0);
        SwingUtilities.invokeLater(repl.matrixButton::doClick);
        TransmissionMatrixDlg matrix = window(TransmissionMatrixDlg.class, null);
        onEDT(() -> {
            // A click on a cell's check box picks the cell and clears it: no transmission.
            policyCells(matrix).get(0).doClick();
            button(matrix, "OK").doClick();
        });
        // The group is created only after the matrix has closed, so the cleared cell is part of
        // the group that gets written.
        waitFor("the matrix to close", () -> !matrix.isShowing());
        onEDT(group.butCreate::doClick);
        next(3);
        // Page 3 is the report: no errors and an enabled Finish mean the cluster can be written.
        assertTrue(wizard.reportErrors.errors.isEmpty());
        assertTrue(wizard.finishButton.isEnabled());
        SwingUtilities.invokeLater(wizard.finishButton::doClick);
        answer("OK");
        waitFor("the wizard to close", () -> !wizard.isShowing());

        EditCluster read = new EditCluster(file.getPath());
        assertEquals("d1", read.getClusterName());
        assertEquals(4, read.getClusterMembers().length);
        // Index 1, because g2 follows one group that is already in the cluster before the test
        // adds its own.
        GroupInfo g2 = read.getClusterGroups()[1];
        assertEquals("g2", g2.groupName);
        assertEquals("c1:spaceA", g2.groupMembers[0].memberName);
        assertTrue(g2.repInfo.m_TransmissionMatrix);
        // The first policy of c1:spaceA targets c1:spaceB with transmission disabled, which is the
        // cell cleared in the matrix.
        ReplicationTransmissionPolicy disabled = (ReplicationTransmissionPolicy) g2.groupMembers[0].m_replTransmissionPolicies.get(0);
        assertEquals("c1:spaceB", disabled.m_TargetSpace);
        assertTrue(disabled.m_DisableTransmission);
        assertNotNull(g2.loadBalInfo.m_DefaultPolicy);
        assertNotNull(g2.failOverInfo);
    }

    @Test
    public void finishEarlyOnSchema() throws Exception {
        // Opens the wizard through the browser method instead of the menu, and finishes from the
        // first page without visiting the others.
        SwingUtilities.invokeLater(browser::newCluster);
        waitFor("the wizard", wizard::isShowing);
        onEDT(() -> {
            type(wizard.clusterNameTF, "d2");
            wizard.topologiesPanel.setSelectedTopology("partitioned");
            wizard.topologiesPanel.setNumOfBackups(1);
        });
        SwingUtilities.invokeLater(wizard.finishButton::doClick);
        answer("OK");
        // No file path was typed, so the test reads config/d2-cluster.xml, built from the cluster
        // name. Partitioned with one backup yields two primaries, one backup each (the first named
        // container_1_1:d2) and three groups.
        EditCluster read = new EditCluster(new File(home.getRoot(), "config/d2-cluster.xml").getPath());
        assertTrue(read.useClusterSchema());
        assertEquals(2, read.getPrimaryMembers().length);
        assertEquals(1, read.getBackupsPerMember());
        assertEquals("container_1_1:d2", read.getBackupsMembers()[0].memberName);
        assertEquals(3, read.getClusterGroups().length);
    }

    @Test
    public void finishEarlyOnUserSchema() throws Exception {
        // A copy of the built-in replicated schema under the file name mine-cluster-schema.xsl;
        // the test then selects it as topology "mine".
        File schemas = new File(home.getRoot(), "config/schemas");
        schemas.mkdirs();
        try (java.io.InputStream xsl = getClass().getResourceAsStream("/config/schemas/replicated-cluster-schema.xsl")) {
            Files.copy(xsl, new File(schemas, "mine-cluster-schema.xsl").toPath());
        }
        onEDT(() -> {
            try {
                // Called after the copy and before the wizard opens; selecting "mine" below relies
                // on the copied file.
                wizard.topologiesPanel.setDefaultValues();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        SwingUtilities.invokeLater(browser::newCluster);
        waitFor("the wizard", wizard::isShowing);
        onEDT(() -> {
            type(wizard.clusterNameTF, "d2user");
            wizard.topologiesPanel.setSelectedTopology("mine");
            // Three members in this schema give the first group three members in the file read
            // back.
            wizard.topologiesPanel.setNumOfMembers(3);
        });
        SwingUtilities.invokeLater(wizard.finishButton::doClick);
        answer("OK");
        EditCluster read = new EditCluster(new File(home.getRoot(), "config/d2user-cluster.xml").getPath());
        assertEquals("mine", read.getClusterSchemaName());
        assertEquals(3, read.getClusterGroups()[0].groupMembers.length);
    }

    @Test
    public void closingTheOverwriteQuestionKeepsTheFile() throws Exception {
        File file = new File(home.getRoot(), "config/d2keep-cluster.xml");
        // The file exists before Finish is pressed, so the wizard asks whether to overwrite it.
        Files.write(file.toPath(), "kept".getBytes("UTF-8"));
        SwingUtilities.invokeLater(browser::newCluster);
        waitFor("the wizard", wizard::isShowing);
        onEDT(() -> type(wizard.clusterNameTF, "d2keep"));
        SwingUtilities.invokeLater(wizard.finishButton::doClick);
        waitFor("the question", () -> optionPane() != null);
        onEDT(() -> {
            Window question = SwingUtilities.getWindowAncestor(optionPane());
            // Closes the question as the window's close box would, so no button is chosen; the
            // file must still read "kept" afterwards.
            question.dispatchEvent(new WindowEvent(question, WindowEvent.WINDOW_CLOSING));
        });
        waitFor("the question to close", () -> optionPane() == null);
        assertEquals("kept", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
    }

    /**
     * Two members, c1:m1 with a weight parameter of 3, and one group g of both with a round-robin
     * write load-balancing policy carrying one parameter, a fail-over timeout of 3000 and no
     * replication policy, so repInfo reads back as null.
     */
    static final String USER_CLUSTER = "<cluster-config><cluster-name>d3</cluster-name><cluster-members>"
            + "<member><member-name>c1:m1</member-name><member-url>jini://localhost/c1/m1</member-url>"
            + "<param><param-name>weight</param-name><param-value>3</param-value></param></member>"
            + "<member><member-name>c1:m2</member-name><member-url>jini://localhost/c1/m2</member-url></member>"
            + "</cluster-members><groups><group><group-name>g</group-name><group-members>"
            + "<member><member-name>c1:m1</member-name></member><member><member-name>c1:m2</member-name></member>"
            + "</group-members><load-bal-policy><load-bal-impl-class>x.Impl</load-bal-impl-class>"
            + "<write><policy-type>round-robin</policy-type><param><param-name>c1:m1</param-name>"
            + "<param-value>2</param-value></param></write></load-bal-policy>"
            + "<fail-over-policy><fail-over-find-timeout>3000</fail-over-find-timeout></fail-over-policy>"
            + "</group></groups></cluster-config>";

    @Test
    public void editAndWriteBack() throws Exception {
        File file = home.newFile("d3.xml");
        Files.write(file.toPath(), USER_CLUSTER.getBytes("UTF-8"));
        // Editing an existing file disables the topology panel, since members and groups come from
        // the file.
        SwingUtilities.invokeLater(() -> browser.editCluster(file.getPath()));
        waitFor("the wizard", wizard::isShowing);
        assertFalse(wizard.topologiesPanel.isEnabled());
        next(1);
        // The file's two members; adding c1:spaceA makes the three read back.
        assertEquals(2, wizard.createMembers.getMembers().length);
        addLiveMember("c1:spaceA");
        next(2);
        NewGroup group = wizard.createGroups.m_newGroupDialog;
        // Selects g, the only group in the file, so Edit opens it.
        onEDT(() -> ((javax.swing.JList) wizard.createGroups.groupList).setSelectedIndex(0));
        SwingUtilities.invokeLater(wizard.createGroups.editButton::doClick);
        waitFor("the group dialog", group::isShowing);
        onEDT(() -> {
            // Adds the first listed member to g, taking it from two members to three.
            group.listClusterMembers.setSelectedIndex(0);
            group.butAddMember.doClick();
            group.butCreate.doClick();
        });
        next(3);
        SwingUtilities.invokeLater(wizard.finishButton::doClick);
        answer("OK");

        // Writing back must keep what the wizard did not touch: the member parameter, the
        // load-balancing class, policy and parameter, and the fail-over timeout.
        EditCluster read = new EditCluster(file.getPath());
        assertEquals(3, read.getClusterMembers().length);
        // Each paramData entry is a name/value list, so get(1) is the weight value "3".
        assertEquals("3", ((List) read.getClusterMembers()[0].paramData.get(0)).get(1));
        GroupInfo g = read.getClusterGroups()[0];
        assertEquals(3, g.groupMembers.length);
        assertEquals("x.Impl", g.loadBalInfo.m_ImplementationClassName);
        assertEquals("round-robin", g.loadBalInfo.m_WriteOperationsPolicy.m_PolicyType);
        assertEquals(1, g.loadBalInfo.m_WriteOperationsPolicy.m_paramTable.size());
        assertEquals(3000, g.failOverInfo.spaceFinderTimeout);
        assertNull(g.repInfo);
    }

    @Test
    public void verifyShowsTheReportAlone() throws Exception {
        File file = home.newFile("d4.xml");
        // Replaces the group's c1:m2 with c1:gone, leaving g one valid member: the report gets one
        // error, that the group needs at least two members, and one warning naming c1:m2.
        Files.write(file.toPath(), USER_CLUSTER.replace("<member><member-name>c1:m2</member-name></member></group-members>",
                "<member><member-name>c1:gone</member-name></member></group-members>").getBytes("UTF-8"));
        SwingUtilities.invokeLater(() -> browser.verifyCluster(file.getPath()));
        waitFor("the wizard", wizard::isShowing);
        onEDT(() -> {
            // Verify opens straight on the report page with Finish hidden; Next then closes the
            // wizard.
            assertEquals(3, wizard.stepNumber);
            assertEquals(1, wizard.reportErrors.errors.size());
            assertTrue(wizard.reportErrors.errors.get(0).contains("Group g needs at least 2 members"));
            assertEquals(1, wizard.reportErrors.warnings.size());
            assertTrue(wizard.reportErrors.warnings.get(0).contains("c1:m2"));
            assertFalse(wizard.finishButton.isVisible());
            wizard.nextButton.doClick();
        });
        waitFor("the wizard to close", () -> !wizard.isShowing());
    }

    // ---- helpers: the wizard's buttons are clicked off the test thread, as modal dialogs open

    static void next(int step) throws Exception {
        // Both conditions are needed: stepNumber may change before the page for that step is
        // showing.
        SwingUtilities.invokeLater(wizard.nextButton::doClick);
        waitFor("page " + step, () -> wizard.stepNumber == step && wizard.listDialogs.get(step).isShowing());
    }

    static void addLiveMember(String name) throws Exception {
        // The member dialog object is reused for each add; waiting until it hides confirms Create
        // accepted the member.
        NewMember member = wizard.createMembers.m_newMemberDialog;
        SwingUtilities.invokeLater(wizard.createMembers.addButton::doClick);
        waitFor("the member dialog", member::isShowing);
        onEDT(() -> member.memCombo.setSelectedItem(name));
        SwingUtilities.invokeLater(member.createButton::doClick);
        waitFor("the member", () -> !member.isShowing());
    }

    static void type(JTextField field, String text) {
        field.setText(text);
        // Setting the text fires no key events, so each key listener gets one synthetic key
        // release, which is what makes the wizard react as if the text were typed.
        for (KeyListener listener : field.getKeyListeners())
            listener.keyReleased(new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_A, 'a'));
    }

    static JOptionPane optionPane() {
        // Looks through every window for the first showing one that holds a JOptionPane, and
        // returns null if none does; the tests poll this to tell when a message is up or gone.
        for (Window window : Window.getWindows())
            if (window.isShowing() && !find(window, JOptionPane.class).isEmpty())
                return find(window, JOptionPane.class).get(0);
        return null;
    }

    /** Waits for a message or question and clicks its button. */
    static void answer(String buttonText) throws Exception {
        // Waits for a message or question to show, then clicks the named button on it.
        waitFor("a message", () -> optionPane() != null);
        onEDT(() -> button(optionPane(), buttonText).doClick());
    }

    static List<JCheckBox> policyCells(TransmissionMatrixDlg matrix) {
        // Each cell of the matrix table is a JPolicy whose state box is collected; disabled boxes
        // are dropped, so index 0 is the first cell that can be changed.
        List<JCheckBox> cells = new ArrayList<JCheckBox>();
        for (Component cell : matrix.getMatrixPanel().panTable.getComponents())
            cells.add(((TransmissionMatrixDlg.JPolicy) cell).state);
        cells.removeIf(cell -> !cell.isEnabled());
        return cells;
    }
}
