/*
 * Edits a cluster group's replication settings in a form of two combos, seventeen text fields and
 * six check boxes, and reads them back as a GroupInfo.ReplicationInfo. The constructor and init
 * fill the form with reset followed by restoreSettings, so any setting the info leaves null shows
 * its default; saveSettings reads the fields back in the same order. The member model is either
 * kept by reference from NewGroup or built from a viewed group's array. The matrix button opens
 * TransmissionMatrixDlg on that model, and takeMatrixResult then either marks the matrix as
 * accepted or restores the model's members from the dialog.
 */
package com.torvelio.tools.cluster;

import com.torvelio.core.cluster.ClusterMemberInfo;
import com.torvelio.core.cluster.ClusterXML;
import com.torvelio.tools.spacebrowser.WholeNumberField;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The replication settings of a cluster group, and the button opening the group's transmission
 * matrix on the group's member model.
 */
public class GroupReplicationPanel extends JPanel implements ISetPanel {

    /**
     * The first entry of each array is what reset selects, and restoreSettings can only select a
     * mode that is listed here.
     */
    static final String[] REPLICATION_MODES = {"sync-rec-ack", "sync", "async", "async-rec-ack"};
    static final String[] COMMUNICATION_MODES = {"unicast", "multicast"};
    /** Label and default of each text setting, in the order restoreSettings and saveSettings use. */
    static final String[][] TEXT_SETTINGS = {
        {"Policy Type:", "0"}, {"Find Timeout Msec:", "5000"}, {"Sync On Commit Timeout Msec:", "5000"},
        {"Chunk Size:", "500"}, {"Interval Msec:", "3000"}, {"Interval Operations:", "500"},
        {"Todo Queue Timeout Msec:", "1500"}, {"Min Unicast Threads:", "4"}, {"Max Unicast Threads:", "16"},
        {"Min Multicast Threads:", "4"}, {"Max Multicast Threads:", "16"}, {"Multicast IP Group:", ""},
        {"Multicast Port:", "0"}, {"Multicast TTL:", ClusterXML.TTL_DEFAULT_VALUE},
        {"Find Report Interval Msec:", ClusterXML.REPL_FIND_REPORT_INTERVAL_DEFAULT_VALUE},
        {"Redo Log Capacity:", ClusterXML.REPL_REDO_LOG_CAPACITY_DEFAULT_VALUE},
        {"Recovery Chunk Size:", ClusterXML.RECOVERY_CHUNK_SIZE_DEFAULT_VALUE}};

    JComboBox replicationModeCB = new JComboBox(REPLICATION_MODES);
    JComboBox communicationModeCB = new JComboBox(COMMUNICATION_MODES);
    JCheckBox memoryRecoveryCB = new JCheckBox("Memory Recovery");
    JCheckBox replicateNotifyCB = new JCheckBox("Replicate Notify Templates");
    JCheckBox triggerNotifyCB = new JCheckBox("Trigger Notify Templates");
    JCheckBox syncOnCommitCB = new JCheckBox("Sync On Commit");
    JCheckBox originalStateCB = new JCheckBox("Replicate Original State");
    JCheckBox reliableAsyncCB = new JCheckBox("Reliable Async Replication");
    /**
     * One field per TEXT_SETTINGS row, at the same index. Field 0 is a WholeNumberField, and
     * saveSettings relies on that when it casts the field to read the policy type as an int.
     */
    JTextField[] textFields = new JTextField[TEXT_SETTINGS.length];
    JButton matrixButton = new JButton("Transmission Matrix...");

    private final JFrame parentFrame;
    private final NewGroup newGroup;
    /** The group's members: NewGroup's live list model, or a model of the viewed group's members. */
    private DefaultListModel membersModel = new DefaultListModel();
    /**
     * Whether the transmission matrix was accepted. reset clears it, restoreSettings takes it from
     * the info, takeMatrixResult sets it, and saveSettings stores it as m_TransmissionMatrix.
     */
    private boolean transmissionMatrix;

    public GroupReplicationPanel(GroupInfo.ReplicationInfo repInfo, JFrame parentFrame, NewGroup newGroup) {
        this.parentFrame = parentFrame;
        this.newGroup = newGroup;
        JPanel fields = new JPanel(new GridLayout(0, 4, 4, 2));
        fields.add(new JLabel("Replication Mode:"));
        fields.add(replicationModeCB);
        fields.add(new JLabel("Communication Mode:"));
        fields.add(communicationModeCB);
        for (int i = 0; i < TEXT_SETTINGS.length; i++) {
            fields.add(new JLabel(TEXT_SETTINGS[i][0]));
            // Index 0 gets a WholeNumberField because the policy type is saved as an int; the
            // other rows are plain text fields saved as trimmed strings.
            fields.add(textFields[i] = i == 0 ? new WholeNumberField() : new JTextField());
        }
        JPanel checks = new JPanel(new GridLayout(0, 3));
        for (JCheckBox box : new JCheckBox[]{memoryRecoveryCB, replicateNotifyCB, triggerNotifyCB,
                                             syncOnCommitCB, originalStateCB, reliableAsyncCB})
            checks.add(box);
        matrixButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                openTransmissionMatrix();
            }
        });
        JPanel matrix = new JPanel();
        matrix.add(matrixButton);
        JPanel settings = new JPanel(new BorderLayout());
        settings.add(fields, BorderLayout.NORTH);
        settings.add(checks, BorderLayout.CENTER);
        settings.add(matrix, BorderLayout.SOUTH);
        setLayout(new BorderLayout());
        add(settings, BorderLayout.NORTH);
        // reset runs first, so a null repInfo, which restoreSettings ignores, leaves every field
        // at its default.
        reset();
        restoreSettings(repInfo);
    }

    /**
     * View mode: shows the group's replication and members.
     */
    public void init(GroupInfo group) {
        reset();
        restoreSettings(group.repInfo);
        // The array overload copies the members into a new model, so the group's own array is
        // never replaced by matrix edits in view mode, though the member objects are shared with
        // it. The button is enabled only when the group has replication.
        updateDataForRepMatrix(group.groupMembers, group.repInfo != null);
    }

    /**
     * Keeps the given model (NewGroup's live group member list) for the transmission matrix.
     */
    public void updateDataForRepMatrix(DefaultListModel members, boolean replicationOn) {
        // Kept by reference, not copied: when this is NewGroup's list, a Cancel in the matrix
        // dialog rewrites that list through takeMatrixResult.
        membersModel = members;
        matrixButton.setEnabled(replicationOn);
    }

    public void updateDataForRepMatrix(ClusterMemberInfo[] members, boolean replicationOn) {
        DefaultListModel model = new DefaultListModel();
        for (ClusterMemberInfo member : members)
            model.addElement(member);
        updateDataForRepMatrix(model, replicationOn);
    }

    /**
     * Opens the matrix on the member model; OK edits the members in place, Cancel hands back the
     * copy taken on opening, which replaces the model's members.
     */
    void openTransmissionMatrix() {
        // The matrix is not opened for fewer than two members; for example, a group of one member
        // gets only the message and no dialog is built.
        if (membersModel.size() < 2) {
            JOptionPane.showMessageDialog(this, "The group needs at least 2 members.");
            return;
        }
        // The dialog is owned by NewGroup when this panel has one, otherwise by the frame given on
        // construction. Both get the same model and the current sync-on-commit, mode and memory
        // recovery choices, read at the moment the button is pressed.
        TransmissionMatrixDlg dlg = newGroup != null
            ? new TransmissionMatrixDlg(newGroup, "Transmission Matrix", true, membersModel, syncOnCommitCB.isSelected(),
                  (String) replicationModeCB.getSelectedItem(), (String) communicationModeCB.getSelectedItem(),
                  memoryRecoveryCB.isSelected())
            : new TransmissionMatrixDlg(parentFrame, "Transmission Matrix", true, membersModel, syncOnCommitCB.isSelected(),
                  (String) replicationModeCB.getSelectedItem(), (String) communicationModeCB.getSelectedItem(),
                  memoryRecoveryCB.isSelected());
        dlg.setVisible(true);
        // The result is taken as soon as setVisible returns, so the dialog's model must be final
        // by then.
        takeMatrixResult(dlg);
    }

    void takeMatrixResult(TransmissionMatrixDlg dlg) {
        DefaultListModel result = dlg.getGroupListModel();
        // A reference comparison: getting back the very model that was passed in means the edits
        // were accepted, so only the flag is set, and any other model replaces the members.
        if (result == membersModel) {
            transmissionMatrix = true;
            return;
        }
        // Clears and refills instead of swapping the reference, so whoever shares membersModel,
        // such as NewGroup's list, sees the restored members. An empty result leaves the model
        // empty, and transmissionMatrix keeps its previous value in this case.
        membersModel.clear();
        for (int i = 0; i < result.size(); i++)
            membersModel.addElement(result.get(i));
    }

    public void reset() {
        replicationModeCB.setSelectedIndex(0);
        communicationModeCB.setSelectedIndex(0);
        for (int i = 0; i < TEXT_SETTINGS.length; i++)
            textFields[i].setText(TEXT_SETTINGS[i][1]);
        // Memory recovery is the only check box that is on by default.
        memoryRecoveryCB.setSelected(true);
        replicateNotifyCB.setSelected(false);
        triggerNotifyCB.setSelected(false);
        syncOnCommitCB.setSelected(false);
        originalStateCB.setSelected(false);
        reliableAsyncCB.setSelected(false);
        transmissionMatrix = false;
    }

    /**
     * Fills the form from a GroupInfo.ReplicationInfo. A null argument returns at once and leaves
     * the form as it is, and any other type fails the cast.
     */
    public void restoreSettings(Object settings) {
        if (settings == null)
            return;
        GroupInfo.ReplicationInfo info = (GroupInfo.ReplicationInfo) settings;
        // A mode that is not among the choices leaves the previous selection, since these combos
        // are not editable.
        replicationModeCB.setSelectedItem(info.m_ReplicationMode);
        communicationModeCB.setSelectedItem(info.m_CommunicationMode);
        // Must list the values in TEXT_SETTINGS order, one per text field; the int policy type is
        // shown as text.
        String[] values = {String.valueOf(info.m_PolicyType), info.m_SpaceFinderTimeout, info.m_SyncOnCommitTimeOut,
            info.m_ReplicationChunkSize, info.m_ReplicationIntervalMillis, info.m_ReplicationIntervalOperations,
            info.m_TodoQueueTimeout, info.m_MinUnicastWorkingThreads, info.m_MaxUnicastWorkingThreads,
            info.m_MinMulticastWorkingThreads, info.m_MaxMulticastWorkingThreads, info.m_IpGroup, info.m_Port,
            info.m_TTL, info.m_ReplFindReportInterval, info.m_RedoLogCapacity, info.m_RecoveryChunkSize};
        // A null value shows the row's default. For example, a null m_Port shows 0 and a null
        // m_TTL shows ClusterXML.TTL_DEFAULT_VALUE.
        for (int i = 0; i < values.length; i++)
            textFields[i].setText(values[i] != null ? values[i] : TEXT_SETTINGS[i][1]);
        memoryRecoveryCB.setSelected(info.m_MemoryRecovery);
        replicateNotifyCB.setSelected(info.m_ReplicateNotifyTemplates);
        triggerNotifyCB.setSelected(info.m_TriggerNotifyTemplates);
        syncOnCommitCB.setSelected(info.m_SyncOnCommit);
        originalStateCB.setSelected(info.m_ReplicateOriginalState);
        reliableAsyncCB.setSelected(info.m_ReliableAsyncReplication);
        transmissionMatrix = info.m_TransmissionMatrix;
    }

    /**
     * The settings as a GroupInfo.ReplicationInfo; m_TransmissionMatrix is set once the matrix
     * was accepted.
     */
    public Object saveSettings() {
        GroupInfo.ReplicationInfo info = new GroupInfo.ReplicationInfo();
        info.m_ReplicationMode = (String) replicationModeCB.getSelectedItem();
        info.m_CommunicationMode = (String) communicationModeCB.getSelectedItem();
        // Only the policy type is read as an int. Every other field is saved as trimmed text, so
        // an emptied field is saved as an empty string, not as its default.
        info.m_PolicyType = ((WholeNumberField) textFields[0]).getValueInt();
        info.m_SpaceFinderTimeout = text(1);
        info.m_SyncOnCommitTimeOut = text(2);
        info.m_ReplicationChunkSize = text(3);
        info.m_ReplicationIntervalMillis = text(4);
        info.m_ReplicationIntervalOperations = text(5);
        info.m_TodoQueueTimeout = text(6);
        info.m_MinUnicastWorkingThreads = text(7);
        info.m_MaxUnicastWorkingThreads = text(8);
        info.m_MinMulticastWorkingThreads = text(9);
        info.m_MaxMulticastWorkingThreads = text(10);
        info.m_IpGroup = text(11);
        info.m_Port = text(12);
        info.m_TTL = text(13);
        info.m_ReplFindReportInterval = text(14);
        info.m_RedoLogCapacity = text(15);
        info.m_RecoveryChunkSize = text(16);
        info.m_MemoryRecovery = memoryRecoveryCB.isSelected();
        info.m_ReplicateNotifyTemplates = replicateNotifyCB.isSelected();
        info.m_TriggerNotifyTemplates = triggerNotifyCB.isSelected();
        info.m_SyncOnCommit = syncOnCommitCB.isSelected();
        info.m_ReplicateOriginalState = originalStateCB.isSelected();
        info.m_ReliableAsyncReplication = reliableAsyncCB.isSelected();
        // Carries over the restored flag, or true once takeMatrixResult saw the matrix accepted.
        info.m_TransmissionMatrix = transmissionMatrix;
        return info;
    }

    /**
     * index is the TEXT_SETTINGS row; the text is trimmed so that surrounding blanks are not
     * saved.
     */
    private String text(int index) {
        return textFields[index].getText().trim();
    }
}
