/*
 * Tests the cluster wizard's rules against a fresh NewCluster built on the event dispatch thread
 * before each test; any dialogs still showing are disposed after it. Tests drive the wizard's own
 * fields and buttons directly. A step that expects no message runs through onEDT and finishes
 * before the test goes on. A step that raises a message is posted with SwingUtilities.invokeLater,
 * so the test thread stays free to answer it. Helpers build members, open the transmission matrix,
 * set up a fail-over panel, or move to the report page the way Next does.
 */
package com.torvelio.tools.cluster;

import static com.torvelio.tools.BrowserFixture.button;
import static com.torvelio.tools.BrowserFixture.find;
import static com.torvelio.tools.BrowserFixture.onEDT;
import static com.torvelio.tools.BrowserFixture.waitFor;
import static com.torvelio.tools.BrowserFixture.window;
import static com.torvelio.tools.cluster.ClusterWizardTest.answer;
import static com.torvelio.tools.cluster.ClusterWizardTest.policyCells;
import static com.torvelio.tools.cluster.ClusterWizardTest.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torvelio.core.client.SpaceURLParser;
import com.torvelio.core.cluster.ClusterMemberInfo;
import com.torvelio.core.cluster.FailOverPolicy;
import com.torvelio.core.cluster.ReplicationTransmissionPolicy;
import com.torvelio.tools.BrowserFixture;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.text.ParseException;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The rules the cluster wizard rests on.
 */
public class ClusterRulesTest {

    /**
     * Replaced before every test by makeWizard, so no test sees members or groups added by
     * another.
     */
    NewCluster wizard;

    @Before
    public void makeWizard() throws Exception {
        onEDT(() -> wizard = new NewCluster(new JFrame()));
    }

    /**
     * Without this, a matrix dialog left open by a failed test could be picked up by window in a
     * later test, because window returns any showing window of the type.
     */
    @After
    public void closeDialogs() throws Exception {
        BrowserFixture.closeDialogs();
    }

    /** Tries to create a member; a refusal shows a message, which is answered. */
    void createMember(String name, String url, boolean refused) throws Exception {
        // Read on each call, so repeated calls reuse the wizard's one member dialog.
        NewMember dialog = wizard.createMembers.m_newMemberDialog;
        onEDT(() -> {
            dialog.memCombo.getEditor().setItem(name);
            dialog.urlCombo.getEditor().setItem(url);
        });
        // Posted rather than run through onEDT so that, on refusal, the test thread can still
        // answer the message.
        SwingUtilities.invokeLater(() -> dialog.createMember(false));
        // When no message is expected, the empty onEDT task queues behind the posted createMember,
        // so it returns only after that call has run.
        if (refused)
            answer("OK");
        else
            onEDT(() -> { });
    }

    @Test
    public void memberNamesUrlsAndDuplicates() throws Exception {
        // Refused: a name without a colon, a URL that stops at the container, and a URL with a
        // wildcard container; the count below shows none got through.
        createMember("nocolon", "localhost/c1/s1", true);
        createMember("c1:s1", "localhost/c1", true);
        createMember("c1:s1", "localhost/*/s1", true);
        assertEquals(0, wizard.createMembers.getMembers().length);
        createMember("c1:s1", "localhost/c1/s1", false);
        assertEquals("rmi://localhost/c1/s1", wizard.createMembers.getMembers()[0].memberURL.getURL());
        // Both are refused as duplicates: the same name with another URL, and another name with
        // the same URL.
        createMember("c1:s1", "localhost/c1/s2", true);
        createMember("c1:s2", "localhost/c1/s1", true);
        assertEquals(1, wizard.createMembers.getMembers().length);

        NewMember dialog = wizard.createMembers.m_newMemberDialog;
        onEDT(() -> {
            // Setting the same key twice must replace the row rather than add a second one.
            dialog.setParams("weight", "2");
            dialog.setParams("weight", "3");
            assertEquals(1, dialog.paramModel.getRowCount());
        });
    }

    void addMembers(String... names) throws Exception {
        for (String name : names)
            wizard.createMembers.setMemberInfo(false, name,
                    SpaceURLParser.parseURL("jini://localhost/" + name.replace(':', '/')), new Vector());
    }

    @Test
    public void groupNeedsTwoMembersAPolicyAndAFreeName() throws Exception {
        onEDT(() -> {
            try {
                // The Runnable passed to onEDT cannot throw checked exceptions, so URL parse
                // failures are rethrown unchecked.
                addMembers("c1:a", "c1:b");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        NewGroup group = wizard.createGroups.m_newGroupDialog;
        // Posted so the test thread can wait for the dialog to show and then fill it in while it
        // stays open.
        SwingUtilities.invokeLater(() -> group.showDialog("c"));
        waitFor("the group dialog", group::isShowing);
        onEDT(() -> {
            // With one member and load balancing on, the first Create is refused for having too
            // few members.
            type(group.txtfGroupName, "g");
            group.listClusterMembers.setSelectedIndex(0);
            group.butAddMember.doClick();
            group.chboxLoadBalancing.doClick();
        });
        SwingUtilities.invokeLater(group.butCreate::doClick);
        answer("OK");
        onEDT(() -> {
            group.listClusterMembers.setSelectedIndex(0);
            group.butAddMember.doClick();
            // This click turns load balancing off again, so with two members the second refusal is
            // for having no policy.
            group.chboxLoadBalancing.doClick();
        });
        SwingUtilities.invokeLater(group.butCreate::doClick);
        answer("OK");
        // Neither refused Create may leave a group behind.
        assertEquals(0, wizard.createGroups.getGroupModel().size());
        onEDT(() -> {
            // Load balancing goes back on; with two members, a policy and the free name "g",
            // Create succeeds without a message.
            group.chboxLoadBalancing.doClick();
            group.butCreate.doClick();
        });
        assertEquals(1, wizard.createGroups.getGroupModel().size());
        // isGroupExists throws for a name already in the group list, which makes "g" no longer
        // free.
        try {
            wizard.createGroups.isGroupExists("g");
            fail("a second group g");
        } catch (ListItemAlreadyExistsException expected) {
        }
    }

    DefaultListModel members(String... names) throws Exception {
        DefaultListModel model = new DefaultListModel();
        for (String name : names)
            model.addElement(new ClusterMemberInfo(name, SpaceURLParser.parseURL("jini://localhost/c/" + name),
                    "c", "g", new Vector(), null));
        return model;
    }

    TransmissionMatrixDlg openMatrix(DefaultListModel model) throws Exception {
        // Built and shown from a posted task so the test thread can fetch the open dialog with
        // window.
        SwingUtilities.invokeLater(() -> new TransmissionMatrixDlg(new JFrame(), "matrix", true, model, false,
                "sync-rec-ack", "unicast", true).setVisible(true));
        return window(TransmissionMatrixDlg.class, null);
    }

    @Test
    public void transmissionMatrixAllToAllAndPerCell() throws Exception {
        DefaultListModel all = members("a", "b", "c");
        TransmissionMatrixDlg matrix = openMatrix(all);
        onEDT(() -> {
            // Choosing Disabled and then confirming Apply sets every pair at once instead of one
            // cell.
            for (JRadioButton radio : find(matrix, JRadioButton.class))
                if (radio.getText().equals("Disabled"))
                    radio.setSelected(true);
        });
        SwingUtilities.invokeLater(button(matrix, "Apply")::doClick);
        answer("Yes");
        onEDT(button(matrix, "OK")::doClick);
        for (int i = 0; i < 3; i++) {
            List policies = ((ClusterMemberInfo) all.get(i)).m_replTransmissionPolicies;
            // Each of the three members gets one policy per other member: 3 − 1 = 2.
            assertEquals(2, policies.size());
            assertTrue(((ReplicationTransmissionPolicy) policies.get(0)).m_DisableTransmission);
        }

        DefaultListModel cell = members("a", "b", "c");
        TransmissionMatrixDlg cellMatrix = openMatrix(cell);
        onEDT(() -> {
            // Only the third cell is edited, and its mode is switched from sync to async before
            // OK.
            policyCells(cellMatrix).get(2).doClick();
            for (JComboBox combo : find(cellMatrix, JComboBox.class))
                if ("sync".equals(combo.getItemAt(0)))
                    combo.setSelectedItem("async");
            button(cellMatrix, "OK").doClick();
        });
        ReplicationTransmissionPolicy policy =
                (ReplicationTransmissionPolicy) ((ClusterMemberInfo) cell.get(1)).m_replTransmissionPolicies.get(0);
        // The edited cell becomes b's policy toward a; a member with no edited cell, such as a,
        // keeps a null policy list.
        assertEquals("a", policy.m_TargetSpace);
        assertFalse(policy.isSyncReplication());
        assertTrue(policy.isOneWayReplication());
        assertNull(((ClusterMemberInfo) cell.get(0)).m_replTransmissionPolicies);

        DefaultListModel reset = members("a", "b");
        TransmissionMatrixDlg resetMatrix = openMatrix(reset);
        // A confirmed Reset followed by OK leaves the members with no transmission policies at
        // all.
        SwingUtilities.invokeLater(button(resetMatrix, "Reset")::doClick);
        answer("Yes");
        onEDT(button(resetMatrix, "OK")::doClick);
        assertNull(((ClusterMemberInfo) reset.get(0)).m_replTransmissionPolicies);
    }

    @Test
    public void membersPanelWithNoMembersOrNoParams() throws Exception {
        onEDT(() -> {
            // Remove and Edit are clicked with no members at all and must do nothing that blocks
            // the test.
            wizard.createMembers.removeButton.doClick();
            wizard.createMembers.editButton.doClick();
            try {
                // A member added with null parameters and a null group must still be listed.
                wizard.createMembers.addMemberInfo(new ClusterMemberInfo("c1:a",
                        SpaceURLParser.parseURL("jini://localhost/c1/a"), "c", null, null, null));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertEquals(1, wizard.createMembers.getMembers().length);
    }

    @Test
    public void newLikeGroupKeepsTheSourceGroupsMembers() throws Exception {
        // A source group g1 with replication info, no load balancing and no fail-over, whose
        // members are copies of the wizard's own members.
        GroupInfo source = new GroupInfo(new GroupInfo.ReplicationInfo(), null, null, "g1", "c");
        onEDT(() -> {
            try {
                addMembers("c1:a", "c1:b");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            source.groupMembers = wizard.createMembers.getMembers();
            // Cloned, so that g1's member objects differ from the members panel's objects.
            for (int i = 0; i < 2; i++)
                source.groupMembers[i] = (ClusterMemberInfo) source.groupMembers[i].clone();
            // Gives a an input filter that g2's creation must leave as it is.
            source.groupMembers[0].m_replFilters = new ClusterMemberInfo.ReplFilters("x.In", "", "", "");
            wizard.createGroups.setGroupInfo(source, false);
        });
        NewGroup group = wizard.createGroups.m_newGroupDialog;
        // New-like opens the group dialog pre-filled from g1; it is posted because the dialog
        // stays open until Create.
        SwingUtilities.invokeLater(wizard.createGroups::createGroupNewLike);
        waitFor("the group dialog", group::isShowing);
        onEDT(() -> {
            type(group.txtfGroupName, "g2");
            group.chboxLoadBalancing.doClick();
            group.butCreate.doClick();
        });
        // g1 and g2 are now both listed, and g1's member still has its filter.
        assertEquals(2, wizard.createGroups.getGroupModel().size());
        assertEquals("x.In", source.groupMembers[0].m_replFilters.inputReplicationFilterClassName);

        // A transmission set in the matrix of a group made like g1 is not g1's.
        onEDT(() -> ((javax.swing.JList) wizard.createGroups.groupList).setSelectedIndex(0));
        SwingUtilities.invokeLater(wizard.createGroups::createGroupNewLike);
        waitFor("the group dialog", group::isShowing);
        onEDT(() -> {
            type(group.txtfGroupName, "g3");
            group.chboxReplication.doClick();
        });
        // Posted because the matrix opens as its own dialog, which window then waits for.
        SwingUtilities.invokeLater(find(group, GroupReplicationPanel.class).get(0).matrixButton::doClick);
        TransmissionMatrixDlg matrix = window(TransmissionMatrixDlg.class, null);
        onEDT(() -> {
            policyCells(matrix).get(0).doClick();
            button(matrix, "OK").doClick();
            group.butCreate.doClick();
        });
        // Setting a transmission in g3's matrix must leave g1's member without policies.
        assertNull(source.groupMembers[0].m_replTransmissionPolicies);
    }

    @Test
    public void recoveryWithoutSourceMemberIsRead() throws Exception {
        File file = File.createTempFile("recovery", ".xml");
        file.deleteOnExit();
        // Adds a recovery element with only recovery-enabled to member c1:m2; if the replaced text
        // does not match USER_CLUSTER exactly, the file is written unchanged and the assertions
        // fail.
        Files.write(file.toPath(), ClusterWizardTest.USER_CLUSTER.replace("<member-name>c1:m2</member-name></member></group-members>",
                "<member-name>c1:m2</member-name><repl-recovery><recovery-enabled>true</recovery-enabled></repl-recovery>"
                + "</member></group-members>").getBytes("UTF-8"));
        ClusterMemberInfo member = new EditCluster(file.getPath()).getClusterGroups()[0].groupMembers[1];
        assertTrue(member.m_replRecovery.recoveryEnabled);
        // With no source member given, the parsed recovery names the first available member.
        assertEquals("First available member", member.m_replRecovery.sourceMemberRecovery);
    }

    @Test
    public void singlePrimaryRuleOnReturningToABackupTopology() throws Exception {
        ClusterTopologiesPanel panel = wizard.topologiesPanel;
        onEDT(() -> {
            // Goes from partitioned to replicated and back; when the partitioned topology is
            // picked again, it must still have one backup.
            panel.setSelectedTopology("partitioned");
            panel.setNumOfMembers(1);
            panel.setSelectedTopology("replicated");
            panel.setSelectedTopology("partitioned");
            try {
                assertEquals(1, panel.getNumOfBackups());
            } catch (ParseException e) {
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    public void rejectedPolicyTypeRevertsToTheEditedRowsType() throws Exception {
        FailOverPolicy policy = new FailOverPolicy();
        // No alternate groups, and the panel is offered only the group's own name.
        policy.alterGroup = new String[0];
        policy.m_DefaultFOPolicy = new FailOverPolicy.FailOverPolicyDescription();
        policy.m_WriteFOPolicy = new FailOverPolicy.FailOverPolicyDescription();
        policy.m_WriteFOPolicy.m_PolicyType = 1;
        JTable[] table = {failOverPanel(policy, "g").m_operationTable};
        // Row 0 is selected first, so a revert that used the selected row would show row 0's
        // value.
        onEDT(() -> table[0].changeSelection(0, 1, false, false));
        // A click on the Write row's policy cell starts the edit before it selects the row.
        SwingUtilities.invokeLater(() -> {
            // The edit starts on the Write row, row 1, while row 0 is still selected.
            Rectangle cell = table[0].getCellRect(1, 2, false);
            table[0].editCellAt(1, 2, new MouseEvent(table[0], MouseEvent.MOUSE_PRESSED, 0, 0,
                    cell.x + 1, cell.y + 1, 1, false));
            ((JComboBox) table[0].getEditorComponent()).setSelectedItem("Immediately Fail To Alternate");
        });
        // Choosing Immediately Fail To Alternate is refused with a message; after OK, the cell
        // must show the Write row's own type.
        answer("OK");
        onEDT(() -> assertEquals("Fail To Backup", table[0].getValueAt(1, 2)));
    }

    @Test
    public void loadBalancingSavedAndRestored() throws Exception {
        GroupInfo.LoadBalancingInfo info = new GroupInfo.LoadBalancingInfo();
        info.m_ImplementationClassName = "x.Impl";
        info.setApplyOwnership(true);
        info.m_WriteOperationsPolicy = new GroupInfo.LoadBalancingInfo.LoadBalancingPolicyDescription();
        info.m_WriteOperationsPolicy.m_PolicyType = "hash-based";
        info.m_WriteOperationsPolicy.setBroadcastCondition("broadcast-disabled");
        // A single parameter row that must come back equal after restore and save.
        Vector row = new Vector(List.of("c1:a", "2"));
        info.m_WriteOperationsPolicy.m_paramTable = new Vector(List.of(row));
        info.m_DefaultPolicy = new GroupInfo.LoadBalancingInfo.LoadBalancingPolicyDescription();
        info.m_DefaultPolicy.m_PolicyType = "round-robin";
        info.m_DefaultPolicy.setBroadcastCondition("broadcast-always");
        GroupInfo.LoadBalancingInfo[] saved = new GroupInfo.LoadBalancingInfo[1];
        onEDT(() -> {
            GroupLBPanel panel = new GroupLBPanel(false);
            // The panel is reset before restore, and save must return what restore loaded.
            panel.reset();
            panel.restoreSettings(info);
            saved[0] = (GroupInfo.LoadBalancingInfo) panel.saveSettings();
        });
        assertEquals("x.Impl", saved[0].m_ImplementationClassName);
        assertTrue(saved[0].isApplyOwnership());
        assertEquals("hash-based", saved[0].m_WriteOperationsPolicy.m_PolicyType);
        assertEquals(row, saved[0].m_WriteOperationsPolicy.m_paramTable.get(0));
        assertEquals("round-robin", saved[0].m_DefaultPolicy.m_PolicyType);
        assertEquals("broadcast-always", saved[0].m_DefaultPolicy.getBroadcastCondition());
        // A read policy left null on restore must stay null after save.
        assertNull(saved[0].m_ReadOperationsPolicy);
    }

    @Test
    public void failOverSavedAndRestored() throws Exception {
        FailOverPolicy policy = new FailOverPolicy();
        policy.alterGroup = new String[]{"alt"};
        policy.spaceFinderTimeout = 3000;
        policy.setFailBackEnabled(true);
        policy.m_DefaultFOPolicy = new FailOverPolicy.FailOverPolicyDescription();
        policy.m_DefaultFOPolicy.m_PolicyType = 2;
        policy.m_WriteFOPolicy = new FailOverPolicy.FailOverPolicyDescription();
        policy.m_WriteFOPolicy.m_DisableAlternateGroups = true;
        // The saved alternate is "alt" alone, although "other" and "g" are also offered.
        GroupFailOverPanel panel = failOverPanel(policy, "alt", "other", "g");
        FailOverPolicy[] saved = new FailOverPolicy[1];
        onEDT(() -> saved[0] = (FailOverPolicy) panel.saveSettings());
        assertArrayEquals(new String[]{"alt"}, saved[0].alterGroup);
        assertEquals(3000, saved[0].spaceFinderTimeout);
        assertTrue(saved[0].isFailBackEnabled());
        assertEquals(2, saved[0].m_DefaultFOPolicy.m_PolicyType);
        assertTrue(saved[0].m_WriteFOPolicy.m_DisableAlternateGroups);
        assertNull(saved[0].m_ReadFOPolicy);
    }

    /** The fail-over panel of group g (members a and b) with the policy, offering the groups. */
    GroupFailOverPanel failOverPanel(FailOverPolicy policy, Object... groups) throws Exception {
        // Group g has members a and b; copyInto fills the two-slot array from the members list.
        GroupInfo group = new GroupInfo(null, null, policy, "g", "c");
        group.groupMembers = new ClusterMemberInfo[2];
        members("a", "b").copyInto(group.groupMembers);
        GroupFailOverPanel[] panel = new GroupFailOverPanel[1];
        onEDT(() -> {
            panel[0] = new GroupFailOverPanel(new JFrame(), null, null);
            panel[0].init(group, groups);
        });
        return panel[0];
    }

    @Test
    public void reportErrorsAndWarningsDecideFinish() throws Exception {
        onEDT(() -> {
            try {
                wizard.clusterNameTF.setText("c");
                addMembers("c1:a", "c1:b", "c1:c");
                ClusterMemberInfo[] members = wizard.createMembers.getMembers();
                // Groups g1 and g2 both have members a and b; g1 has no policy, and g2's fail-over
                // names an alternate group "nope" that does not exist.
                GroupInfo noPolicy = new GroupInfo(null, null, null, "g1", "c");
                noPolicy.groupMembers = new ClusterMemberInfo[]{members[0], members[1]};
                FailOverPolicy failOver = new FailOverPolicy();
                failOver.alterGroup = new String[]{"nope"};
                GroupInfo badAlternate = new GroupInfo(null, null, failOver, "g2", "c");
                badAlternate.groupMembers = noPolicy.groupMembers;
                wizard.createGroups.setGroupInfo(noPolicy, false);
                wizard.createGroups.setGroupInfo(badAlternate, false);
                showReport();
                // The report has two errors and one warning, three entries in all, and Finish
                // stays disabled while any error remains.
                assertEquals(2, wizard.reportErrors.errors.size());
                assertEquals(1, wizard.reportErrors.warnings.size());
                assertEquals(3, wizard.reportErrors.reportModel.size());
                assertFalse(wizard.finishButton.isEnabled());

                // With load balancing given to g1 and g2's alternate list emptied, no errors
                // remain and Finish is enabled.
                noPolicy.loadBalInfo = new GroupInfo.LoadBalancingInfo();
                failOver.alterGroup = new String[0];
                showReport();
                assertTrue(wizard.reportErrors.errors.isEmpty());
                assertTrue(wizard.finishButton.isEnabled());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    /** Next from the groups page, as the wizard does. */
    void showReport() {
        // Step 2 with Next enabled makes the click run the wizard's own move to the report, which
        // rebuilds its errors and warnings each time.
        wizard.stepNumber = 2;
        wizard.nextButton.setEnabled(true);
        wizard.nextButton.doClick();
    }
}
