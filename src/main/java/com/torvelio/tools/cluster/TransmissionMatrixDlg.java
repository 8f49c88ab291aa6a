/*
 * Builds a Swing dialog for editing how the members of one cluster group replicate to each other.
 * It has two tabs. One is a square matrix of source-to-target transmission policies with a
 * properties editor for the chosen cell. The other holds per-member filter and recovery settings.
 * Both tabs work on the ClusterMemberInfo objects held in the list model passed to the
 * constructor. Settings are written back when selection moves away from a cell or member, and in
 * full when OK is pressed. On opening, the policies stored in each member are loaded into the
 * matrix cells and a cloned backup model is taken. Cancel or closing the window makes that backup
 * the model returned by getGroupListModel.
 */
package com.torvelio.tools.cluster;

import com.torvelio.core.cluster.ClusterMemberInfo;
import com.torvelio.core.cluster.ClusterXML;
import com.torvelio.core.cluster.ReplicationTransmissionPolicy;
import com.torvelio.tools.spacebrowser.utils.JSpaceUIUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The TransmissionMatrixDlg has the following control elements: replication policies, filters, recovery and buttons.
 *
 */
public class TransmissionMatrixDlg
        extends JDialog {
    /**
     * Window the dialog is centred against at the end of init.
     */
    private Component m_owner;
    private JTabbedPane m_panTabbed;
    private MatrixPanel m_panMatrix;
    private FiltRecPanel m_panFiltRec;
    private ButtonsPanel m_panButtons;
    /**
     * Number of members at the time the dialog was built; the matrix is m_matrixSize by
     * m_matrixSize and cell (row, col) sits at component index row * m_matrixSize + col in
     * panTable.
     */
    private int m_matrixSize;
    /**
     * The caller's model; its ClusterMemberInfo elements are read and overwritten in place by both
     * tabs, and Cancel or closing replaces this reference with the backup list.
     */
    private DefaultListModel m_groupListModel;
    private JList m_groupList;
    /**
     * Member names of the group, used by restorePolicyFromSourceModel to drop stored policies
     * whose target is no longer a member.
     */
    private HashSet<String> m_groupMembersSet;
    /**
     * Any colon-separated part of a header label longer than this is cut and given a "..." suffix
     * in LabelPanel.
     */
    private static final int LABEL_MAX_LENGTH = 45;
    /**
     * Class name put into both filter fields when filters are switched on for a member that has no
     * stored filter settings.
     */
    private static final String DEFAULT_IN_OUT_FILTER =
            "com.torvelio.core.cluster.DefaultReplicationFilter";
    /**
     * Group-wide settings passed by the caller; they seed every new cell policy, are restored by
     * Reset, and are what isDefault compares against to decide which policies need storing.
     */
    private boolean m_groupSyncOnCommit;
    private String m_groupReplicationMode;
    private String m_groupCommunicationMode;
    private boolean m_groupRecovery;
    /**
     * One uppercase letter per operation; each letter is the initial of an operation check box
     * label, so "TWN" means all three are on.
     */
    private String m_defOperations;
    /**
     * Snapshot taken at the end of init; it is cleared by OK, and swapped in as the model by
     * Cancel or window closing.
     */
    private DefaultListModel backupGroupListModel;
    private static Logger _logger = Logger.getLogger("com.gigaspaces.admin.ui.cluster.view");

    /**
     * @param owner            The JDialog owner of this dialog
     * @param title            Title of the dialog
     * @param modal            Modal property
     * @param membersListModel DefaultListModel for group members JList
     * @param syncOnCommit     global replication policy setting
     * @param replicationMode  global replication policy setting
     * @param communicationMode
     */
    public TransmissionMatrixDlg(JDialog owner, String title, boolean modal, DefaultListModel membersListModel,
                                 boolean syncOnCommit, String replicationMode, String communicationMode,
                                 boolean repMemoryRec) {
        // The settings must be stored before init runs, because the panels built there read them.
        super(owner, title, modal);
        m_owner = owner;
        m_groupSyncOnCommit = syncOnCommit;
        m_groupReplicationMode = replicationMode;
        m_groupCommunicationMode = communicationMode;
        m_groupRecovery = repMemoryRec;
        m_groupListModel = membersListModel;
        init();
    }

    /**
     * @param frameOwner       The JFrame owner of this dialog
     * @param title            Title of the dialog
     * @param modal            Modal property
     * @param membersListModel DefaultListModel for group members JList
     * @param syncOnCommit     global replication policy setting
     * @param replicationMode  global replication policy setting
     * @param communicationMode
     */
    public TransmissionMatrixDlg(JFrame frameOwner, String title, boolean modal, DefaultListModel membersListModel,
                                 boolean syncOnCommit, String replicationMode, String communicationMode, boolean repMemoryRec) {
        // Same as the dialog-owned constructor, but positioned against a frame.
        super(frameOwner, title, modal);
        m_owner = frameOwner;
        m_groupSyncOnCommit = syncOnCommit;
        m_groupReplicationMode = replicationMode;
        m_groupCommunicationMode = communicationMode;
        m_groupRecovery = repMemoryRec;
        m_groupListModel = membersListModel;
        init();
    }

    public MatrixPanel getMatrixPanel() {
        return m_panMatrix;
    }

    /**
     * Initialization routine
     */
    private void init() {
        // The whole build is inside one try; any exception is logged at SEVERE and the dialog
        // stays as far as it was built.
        try {
            // Create HashSet to control group membership.
            m_groupMembersSet = new HashSet<String>();
            // Every element of the model must be a ClusterMemberInfo, or the cast throws and init
            // stops here.
            for (int i = 0; i < m_groupListModel.size(); i++)
                m_groupMembersSet.add(((ClusterMemberInfo) m_groupListModel.get(i)).memberName);

            m_matrixSize = m_groupListModel.getSize();
            // One JList is shared by both tabs; it must exist before MatrixPanel, which reads its
            // colours, and before FiltRecPanel, which uses it as its members list.
            m_groupList = new JList(m_groupListModel);

            // Set before MatrixPanel is built, because each new JPolicy cell copies it into its
            // default policy.
            m_defOperations = "TWN";  // TAKE, WRITE, NOTIFY

            // The MatrixPanel constructor already restores stored policies into the cells, which
            // relies on m_groupMembersSet filled above.
            m_panMatrix = new MatrixPanel();
            m_panFiltRec = new FiltRecPanel();
            m_panButtons = new ButtonsPanel();
            m_panTabbed = new JTabbedPane();
            // Closing by the window frame behaves like Cancel: the backup taken at open time
            // becomes the model.
            addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    if (backupGroupListModel != null)
                        //restore models data
                        m_groupListModel = backupGroupListModel;
                    backupGroupListModel = null;
                }
            });

            // Tab order is relied on by Reset: index 0 is Replications and index 1 is
            // Filters/Recovery, matching the cases in resetDataDlg.
            m_panTabbed.add(m_panMatrix, "Replications");
            m_panTabbed.add(m_panFiltRec, "Filters/Recovery");

            JPanel cont = (JPanel) getContentPane();
            cont.setLayout(new BorderLayout());
            cont.add(m_panTabbed, BorderLayout.CENTER);
            cont.add(m_panButtons, BorderLayout.SOUTH);

            setDefaultCloseOperation(DISPOSE_ON_CLOSE);

            // Widens the members list by 25 pixels beyond its current width so its vertical scroll
            // bar does not cover the names.
            Dimension dimList = m_panFiltRec.membersList.getSize();
            // Avoid truncation of scroll bar
            m_panFiltRec.membersList.setPreferredSize(new Dimension(dimList.width + 25, dimList.height));

            // First pack gives the preferred size, which is then checked against the minimum
            // width.
            pack();

            int minWidth = 550;
            Dimension dim = getSize();
            // For example, a packed width of 480 is raised to 550 while the height is kept.
            if (dim.width < minWidth) setSize(new Dimension(minWidth, dim.height));

            // m_panMatrix's split position.
            m_panMatrix.setSplitPosition((int) (0.5 * getSize().getWidth()));
            // Taken only after the panels exist, because the backup policies are cloned from the
            // matrix cells, which already hold the restored policies.
            backupGroupListModel = createBackupList();
            // The split position set above becomes the divider location; for a 550-pixel-wide
            // dialog it is 275.
            pack();
            // The second pack returns to the preferred width, so the minimum is applied again.
            if (getWidth() < minWidth) setSize(new Dimension(minWidth, getHeight()));
            // Position relative to the owner (m_owner).
            JSpaceUIUtils.setLocationRelativeTo(this, m_owner);
        } catch (Exception ex) {
            if (_logger.isLoggable(Level.SEVERE))
                _logger.log(Level.SEVERE, ex.toString(), ex);
        }
    }


    /**
     * Replications tab helper panel class
     */
    class HelperPanel extends JPanel implements ActionListener {
        /**
         * Apply button and two radio buttons for switching every off-diagonal cell on or off at
         * once.
         */
        JButton butApply;
        JRadioButton rbutEnabled;
        JRadioButton rbutDisabled;
        ButtonGroup butGroup;

        /**
         * HelperPanel constructor.
         */
        public HelperPanel() {
            butApply = new JButton("Apply");
            rbutEnabled = new JRadioButton("Enabled");
            rbutDisabled = new JRadioButton("Disabled");
            butGroup = new ButtonGroup();

            butApply.addActionListener(this);

            // Enabled is the starting choice; the button group keeps exactly one radio button
            // selected.
            rbutEnabled.setSelected(true);
            butGroup.add(rbutEnabled);
            butGroup.add(rbutDisabled);

            // West panel with mode radio buttons and Apply button
            JPanel westPanel = new JPanel();
            westPanel.add(rbutEnabled);
            westPanel.add(rbutDisabled);
            westPanel.add(butApply);

            setBorder(new TitledBorder("All To All Replication:"));
            setLayout(new BorderLayout());

            add(westPanel, BorderLayout.WEST);
        }

        /**
         * ActionCommand event handler.
         */
        public void actionPerformed(ActionEvent e) {
            Object source = e.getSource();

            // Only the Apply button is registered with this listener, so this test is the only
            // path.
            if (source.equals(butApply)) {
                String mode = rbutEnabled.isSelected() ? "enabled" : "disabled";
                // With YES_NO_OPTION the Yes answer returns YES_OPTION, which has the same value
                // (0) as OK_OPTION, so the comparison passes on Yes.
                if (JOptionPane.showConfirmDialog(this, "Set <"
                        + mode + "> mode for all transmission policies?",
                        "Confirmation", JOptionPane.YES_NO_OPTION) == JOptionPane.OK_OPTION) {
                    // The argument is the disable flag, hence the negation: Enabled passes false.
                    setReplicationPoliciesMode(!rbutEnabled.isSelected());
                }
            }
        }
    }// class HelperPanel


    /**
     * Replication Matrix panel
     */
    class MatrixPanel
            extends JPanel
            implements ActionListener, MouseListener {
        /**
         * Grid of JPolicy cells filled row by row, so getComponent(row * m_matrixSize + col) finds
         * a given cell.
         */
        JPanel panTable;
        CustomJScrollPane scrollpanel;
        PolicyProperties panProperties;
        int row;
        int col;
        int lastRow; // last used for mouse handler
        int lastCol; // last used for mouse handler
        /**
         * Index of the cell whose properties are shown; 0 means none. This works because index 0
         * is the diagonal cell (0, 0), which can never be chosen.
         */
        int lastIndex; // last used for matrix cell handler

        class CustomJScrollPane
                extends JScrollPane {
            /**
             * Uses the labels array as column headers, so it must be built after the MatrixPanel
             * constructor has filled labels; row headers get fresh LabelPanels.
             */
            public CustomJScrollPane(Component view) {
                super(view);
                JPanel colHeader = new JPanel(new GridLayout(1, m_matrixSize));
                JPanel rowHeader = new JPanel(new GridLayout(m_matrixSize, 1));
                for (int j = 0; j < m_matrixSize; j++) {
                    colHeader.add(labels[j]);
                    rowHeader.add(new LabelPanel(members[j]));
                } // for

                setColumnHeaderView(colHeader);
                setRowHeaderView(rowHeader);
                // The upper-left corner panel draws a diagonal with "Source" and "Target"
                // captions, showing that rows are sources and columns are targets.
                LabelPanel cornerUL = new LabelPanel(":", true);
                setCorner(JScrollPane.UPPER_LEFT_CORNER, cornerUL);
            }
        }

        String[] members;
        LabelPanel[] labels;
        Color colorBackground;
        Color colorSelectedBackground;
        ClusterMemberInfo memberInfo;
        boolean isDisabled = false;
        int currentIndex;
        private JSplitPane splitPane;

        /**
         * Constructor of MatrixPanel.
         */
        public MatrixPanel() {
            // members and labels are indexed by list position, the same order as matrix rows and
            // columns.
            members = new String[m_matrixSize];
            labels = new LabelPanel[m_matrixSize];
            panProperties = new PolicyProperties();

            // GridLayout places cells row-major, which gives the row * size + col index used
            // throughout.
            panTable = new JPanel(new GridLayout(m_matrixSize, m_matrixSize));
            panTable.addMouseListener(this);
            // Store default background color
            colorBackground = m_groupList.getBackground();
            // Store selection color
            colorSelectedBackground = m_groupList.getSelectionBackground();

            int maxLength = 0;

            for (int i = 0; i < m_matrixSize; i++) {
                memberInfo = (ClusterMemberInfo) m_groupListModel.getElementAt(i);
                members[i] = memberInfo.memberName;
                if (members[i].length() > maxLength) maxLength = members[i].length();
            }

            // Name fields get 7 pixels per character of the longest member name, so a 20-character
            // name gives 140 by 17 pixels.
            panProperties.sourceName.setPreferredSize(new Dimension(maxLength * 7, 17));
            panProperties.targetName.setPreferredSize(new Dimension(maxLength * 7, 17));

            Dimension cellDimension = null;

            for (int i = 0; i < m_matrixSize; i++) {
                labels[i] = new LabelPanel(members[i]);
                // store labels preferred size
                cellDimension = labels[i].getPreferredSize();

                for (int j = 0; j < m_matrixSize; j++) {
                    // The panel itself is the ActionListener, so off-diagonal check boxes call
                    // actionPerformed below.
                    JPolicy jp = new JPolicy(this, i, j, members[i], members[j]);
                    // set the size as LabelCells
                    jp.setPreferredSize(cellDimension);
                    panTable.add(jp);
                }
            }

            /** Restore source Group Model */
            restorePolicyFromSourceModel(panTable);

            // Stored policies have been copied into the cells by the call just above, before the
            // scroll pane and headers are built.
            scrollpanel = new CustomJScrollPane(panTable);
            scrollpanel.setPreferredSize(new Dimension(280, 200));

            setLayout(new BorderLayout());
            JPanel eastPanel = new JPanel(new BorderLayout());

            eastPanel.add(panProperties, BorderLayout.CENTER);
            eastPanel.add(new HelperPanel(), BorderLayout.SOUTH);

            // Matrix on the left, properties editor and Apply panel on the right.
            splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, scrollpanel, eastPanel);
            add(splitPane, BorderLayout.CENTER);
        }

        /**
         * Places the divider x pixels from the left edge.
         */
        public void setSplitPosition(final int x)
        {
            splitPane.setDividerLocation(x);
        }

        /**
         * ActionCommand event handler.
         */
        public void actionPerformed(ActionEvent ev) {
            JPolicy policyPanel = null;

            // Only check boxes of off-diagonal cells are registered, so this test selects clicks
            // on a cell's check box.
            if (ev.getSource() instanceof JPolicy.PolicyCheckBox) {
                JPolicy.PolicyCheckBox chbox = (JPolicy.PolicyCheckBox) ev.getSource();
                // For example, with 3 members the check box at row 1, col 2 gives index 5.
                currentIndex = chbox.row * m_matrixSize + chbox.col;

                // A click on the check box of the cell already shown skips saving and only
                // re-enables or disables the editor below.
                if (currentIndex != lastIndex) {
                    // Check previous model. Save Policy properties.
                    if (lastIndex != 0) {
                        // If the shown cell has no operation checked, the move is refused and the
                        // click on the new check box is undone so its state matches its stored
                        // policy.
                        if (!checkLastPolicyProperties()) {
                            // Restore previous JCheckbox state.
                            chbox.setSelected(!chbox.isSelected());
                            return;
                        }
                        // The previous cell is unhighlighted and its edits stored before the new
                        // cell is loaded into the shared editor.
                        policyPanel = (JPolicy) panTable.getComponent(lastIndex);
                        policyPanel.setBackgroundPolicy(colorBackground);
                        savePolicy(policyPanel);
                    }
                    // Cell lookup by index works because the grid is row-major.
                    policyPanel = (JPolicy) panTable.getComponent(currentIndex);
                    policyPanel.setBackgroundPolicy(colorSelectedBackground);
                    // show Properties; the check box keeps the state the user's click gave it
                    boolean selected = chbox.isSelected();
                    // showPolicyProperties sets the check box from the stored disable flag, which
                    // would overwrite the click; the saved value is put back so savePolicy later
                    // records the new state.
                    showPolicyProperties(policyPanel);
                    chbox.setSelected(selected);
                    lastIndex = currentIndex;
                }
                // Enable/disable AWT components.
                setAWTComponentsStatus(panProperties, chbox.isSelected());
            }
        }

        /**
         * Save Target Member policy properties and cleanup properties panel.
         */
        public void savePolicy(JPolicy policyPanel) {
            // Builds the operation letters from the checked boxes, in box order: take and notify
            // checked gives "TN".
            String operations = "";

            for (int i = 0; i < panProperties.operations.length; i++) {
                JCheckBox chbox = panProperties.operations[i];
                if (chbox.isSelected())
                    operations = operations + String.valueOf(chbox.getText().charAt(0)).toUpperCase();
            }

            // The replication mode string is turned into separate one-way and sync flags by
            // ClusterXML below.
            String selReplicationMode = panProperties.getSelectedReplicationMode();

            // Replaces the cell's policy with a new object from the editor; transmission is
            // disabled exactly when the cell's check box is unchecked.
            policyPanel.policy = new ReplicationTransmissionPolicy(
                    policyPanel.source, policyPanel.target,
                    operations, panProperties.syncOnCommit.isSelected(),
                    panProperties.getSelectedCommunicationMode(), !policyPanel.state.isSelected());
            policyPanel.policy.setOneWayReplication(ClusterXML.calculateOneWayReplicationValue(selReplicationMode));
            policyPanel.policy.setSyncReplication(ClusterXML.calculateSyncReplicationValue(selReplicationMode));

        }

        /**
         * Show policy properties of clicked Target Member.
         */
        public void showPolicyProperties(JPolicy policyPanel) {
            // Fills the shared editor from the cell's policy; the editor holds one cell at a time,
            // so the caller must save the previous cell first.
            ReplicationTransmissionPolicy policy = policyPanel.policy;
            // With no policy, a default is built from group settings and the method returns before
            // touching the editor or the cell.
            if (policy == null) {
                policy = new ReplicationTransmissionPolicy(
                        policyPanel.source, policyPanel.target,
                        m_defOperations, m_groupSyncOnCommit, m_groupCommunicationMode, false);
                policy.setOneWayReplication(ClusterXML.calculateOneWayReplicationValue(m_groupReplicationMode));
                policy.setSyncReplication(ClusterXML.calculateSyncReplicationValue(m_groupReplicationMode));
                return;
            }

            // Check box shows transmission on when the disable flag is false.
            policyPanel.state.setSelected(!policy.m_DisableTransmission);
            panProperties.sourceName.setText(policy.m_SourceSpace);
            panProperties.targetName.setText(policy.m_TargetSpace);

            // Each operation box is checked when its uppercase initial occurs in the stored
            // string: "WN" checks write and notify and clears take.
            for (int i = 0; i < panProperties.operations.length; i++) {
                String oper = String.valueOf(panProperties.operations[i].getText().charAt(0)).toUpperCase();
                panProperties.operations[i].setSelected(policy.m_RepTransmissionOperations.indexOf(oper) != -1);
            }

            panProperties.syncOnCommit.setSelected(policy.m_SyncOnCommit);
            // The two stored flags are mapped back to one mode string, which selects the matching
            // combo item.
            String replicationMode = ClusterXML.calculateReplicationMode(policy.isSyncReplication(), policy.isOneWayReplication());
            panProperties.setSelectedReplicationMode(replicationMode);
            panProperties.setSelectedCommunicationMode(policy.getCommunicationMode());

            // Re-lays out the panel after the text and selection changes.
            validate();
        }

        /**
         * Empties the names, checks all operations, and disables the whole editor.
         */
        public void cleanPropertiesPanel() {
            panProperties.sourceName.setText("");
            panProperties.targetName.setText("");

            for (int i = 0; i < panProperties.operations.length; i++)
                panProperties.operations[i].setSelected(true);

            panProperties.syncOnCommit.setSelected(false);
            panProperties.setSelectedReplicationMode("");
            panProperties.setSelectedCommunicationMode("");

            setAWTComponentsStatus(panProperties, false);
        }

        /**
         * MouseListener. Mouse handlers.
         */
        public void mousePressed(MouseEvent ev) {
        }

        public void mouseExited(MouseEvent ev) {
        }

        public void mouseEntered(MouseEvent ev) {
        }

        public void mouseReleased(MouseEvent ev) {
        }

        /**
         * When mouse click on MatrixPanel cell, we change cell panel background color and show
         * policy properties in PolicyProperties panel.
         */
        public void mouseClicked(MouseEvent ev) {
            // Clicks on a cell outside its check box reach this listener; getComponentAt maps the
            // point in panTable to the cell under it.
            JPolicy lastComp = null;
            Component comp = panTable.getComponentAt(ev.getPoint());
            if (comp instanceof JPolicy) {
                JPolicy.PolicyCheckBox chbox = ((JPolicy) comp).state;
                currentIndex = chbox.row * m_matrixSize + chbox.col;
                // Diagonal cells and the already shown cell are ignored.
                if (currentIndex != lastIndex && chbox.row != chbox.col) {
                    if (lastIndex != 0) {
                        // An invalid editor state keeps the current cell selected and shows a
                        // message.
                        if (!checkLastPolicyProperties()) return;
                        lastComp = (JPolicy) panTable.getComponent(lastIndex);
                        savePolicy(lastComp);
                    }

                    // lastComp is set only when the previous cell was saved, so the unhighlight
                    // happens only then.
                    if (lastComp != null)
                        lastComp.setBackgroundPolicy(colorBackground);

                    ((JPolicy) comp).setBackgroundPolicy(colorSelectedBackground);
                    // Recorded after the save, so lastIndex still referred to the previous cell
                    // during savePolicy.
                    lastIndex = chbox.row * m_matrixSize + chbox.col;
                    lastRow = chbox.row;
                    lastCol = chbox.col;

                    showPolicyProperties((JPolicy) comp);
                    // Enable/disable AWT components.
                    setAWTComponentsStatus(panProperties, chbox.isSelected());
                }
            }
        }

        /**
         * Check the last accessed policy panel.
         */
        public boolean checkLastPolicyProperties() {
            // With no cell shown there is nothing to validate; callers test lastIndex before
            // calling.
            if (lastIndex == 0) return false;

            // Valid as soon as any one operation is checked.
            for (int i = 0; i < panProperties.operations.length; i++) {
                if (panProperties.operations[i].isSelected()) return true;
            }
            // Brings the Replications tab forward so the user sees the editor the message refers
            // to.
            m_panTabbed.setSelectedComponent(m_panMatrix);

            String msg = "Please, select least one or more operations.";
            JOptionPane.showMessageDialog(TransmissionMatrixDlg.this, msg);
            return false;
        }

        /**
         * Checks that current group member with state not disabled will not stand alone in group
         * after save. Currently always passes.
         */
        public boolean checkMemberNotStandAlone(JPolicy prevSelectedPanel) {
            return true;
        }
    }


    /**
     * Contains information about replication policies for each group member.
     */
    private class PolicyProperties
            extends JPanel {
        JTextField sourceName = new JTextField();
        JTextField targetName = new JTextField();
        JCheckBox syncOnCommit = new JCheckBox("Sync on Commit");
        JLabel replicationModeLabel = new JLabel();
        JLabel communicationModeLabel = new JLabel();
        private JComboBox replicationModeCB;
        private JComboBox communicationModeCB;
        /**
         * Three boxes in the order take, write, notify; their initials T, W, N are the letters
         * used in operation strings.
         */
        JCheckBox[] operations = new JCheckBox[3]; // Operations.
        String[] operLabels = new String[]{"take", "write", "notify"};
        String[] labelsString = new String[]{"Source Member:", "Target Member:", "Operations:"};

        /**
         * PolicyProperties panel constructor.
         */
        public PolicyProperties() {
            replicationModeLabel.setText("Replication Mode: ");
            communicationModeLabel.setText("Communication Mode: ");
            sourceName.setEditable(false);
            targetName.setEditable(false);

            // Replication and communication choices offered per cell; ClusterXML converts the
            // replication string to and from the policy's flags.
            String[] replicationModesArray = {"sync", "async", "sync-rec-ack", "async-rec-ack"};
            replicationModeCB = new JComboBox(replicationModesArray);
            String[] communicationModesArray = {"unicast", "multicast"};
            communicationModeCB = new JComboBox(communicationModesArray);

            JPanel panCenter = new JPanel(new GridBagLayout());
            panCenter.setBorder(new EmptyBorder(2, 2, 2, 2));

            GridBagConstraints gbc = new GridBagConstraints();
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.insets = new Insets(2, 5, 2, 5);

            // first column
            for (int i = 0; i < labelsString.length; i++) {
                JLabel lab = new JLabel(labelsString[i]);
                gbc.gridy = i;
                panCenter.add(lab, gbc);
            }
            // second column
            gbc.weightx = 1.0;
            // Second column of the grid: weightx 1.0 lets the name fields and boxes take the extra
            // width.
            gbc.gridx = 1;
            gbc.gridy = 0;
            panCenter.add(sourceName, gbc);
            gbc.gridy = 1;
            panCenter.add(targetName, gbc);

            EmptyBorder empBorder = new EmptyBorder(1, 1, 1, 1);
            // The operation boxes go in rows 2 to 4 of column 1, starting beside the "Operations:"
            // label in row 2.
            for (int i = 0; i < operLabels.length; i++) {
                operations[i] = new JCheckBox(operLabels[i]);
                operations[i].setBorder(empBorder);
                gbc.gridy = i + 2;
                panCenter.add(operations[i], gbc);
            }

            // south panel
            JPanel panSouth = new JPanel(new GridBagLayout());

            // Sync check box, then label and combo pairs for replication and communication mode,
            // each on its own row.
            panSouth.add(syncOnCommit, new GridBagConstraints(0, 0, 1, 1, 0, 0,
                    GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                    new Insets(2, 3, 2, 2), 0, 0));
            panSouth.add(replicationModeLabel, new GridBagConstraints(0, 1, 1, 1, 0, 0,
                    GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                    new Insets(2, 6, 2, 2), 0, 0));
            panSouth.add(replicationModeCB, new GridBagConstraints(1, 1, 1, 1, 1.0, 0,
                    GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                    new Insets(2, 2, 2, 7), 0, 0));
            panSouth.add(communicationModeLabel, new GridBagConstraints(0, 2, 1, 1, 0, 0,
                    GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                    new Insets(2, 6, 2, 2), 0, 0));
            panSouth.add(communicationModeCB, new GridBagConstraints(1, 2, 1, 1, 0,
                    0,
                    GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                    new Insets(2, 2, 2, 7), 0, 0));

            // north panel
            JPanel panNorth = new JPanel(new BorderLayout());
            panNorth.setBorder(new EmptyBorder(2, 3, 2, 2));
            panNorth.add(panCenter, BorderLayout.CENTER);
            panNorth.add(panSouth, BorderLayout.SOUTH);

            setBorder(new TitledBorder("Replication Properties"));
            setLayout(new BorderLayout());
            add(panNorth, BorderLayout.NORTH);
            // The editor starts disabled until a cell is chosen.
            setAWTComponentsStatus(this, false);
        }

        public void setSelectedReplicationMode(String replMode) {
            replicationModeCB.setSelectedItem(replMode);
        }

        public void setSelectedCommunicationMode(String communicationMode) {
            communicationModeCB.setSelectedItem(communicationMode);
        }

        public String getSelectedReplicationMode() {
            return (String) replicationModeCB.getSelectedItem();
        }

        public String getSelectedCommunicationMode() {
            return (String) communicationModeCB.getSelectedItem();
        }
    }

    class JPolicy
            extends JPanel {
        /**
         * Null only on diagonal cells; every off-diagonal cell is given a policy in the
         * constructor.
         */
        private ReplicationTransmissionPolicy policy;
        PolicyCheckBox state;
        String source;
        String target;

        /**
         * Carries its grid position so listeners can compute the cell index from the event source.
         */
        class PolicyCheckBox
                extends JCheckBox {
            int row;
            int col;

            public PolicyCheckBox(int row, int col) {
                this.row = row;
                this.col = col;
                // Diagonal boxes are disabled; a member does not replicate to itself.
                setEnabled(row != col);
                setHorizontalAlignment(SwingConstants.CENTER);
            }
        }

        /**
         * Off-diagonal cells start checked, with a policy built from the group defaults; diagonal
         * cells stay unchecked, with no listener and no policy.
         */
        public JPolicy(ActionListener listener, int row, int col, String source, String target) {
            this.source = source;
            this.target = target;
            state = new PolicyCheckBox(row, col);
            if (row != col) {
                state.setSelected(true);
                state.addActionListener(listener);
                state.setBackground(Color.white);
                setBackground(Color.white);
                policy = new ReplicationTransmissionPolicy(
                        source, target, m_defOperations, m_groupSyncOnCommit, m_groupCommunicationMode, false);
                policy.setOneWayReplication(ClusterXML.calculateOneWayReplicationValue(m_groupReplicationMode));
                policy.setSyncReplication(ClusterXML.calculateSyncReplicationValue(m_groupReplicationMode));
            }

            setBorder(new LineBorder(Color.gray));

            setLayout(new GridBagLayout());
            GridBagConstraints gbc = new GridBagConstraints();

            // Default constraints centre the single check box in the cell.
            add(state, gbc);
        }

        /**
         * && binds tighter than ||, so a cell is default when it has no policy, or when its policy
         * is enabled and every setting equals the group defaults; only non-default cells are
         * stored on OK.
         */
        public boolean isDefault() {
            boolean oneWayReplVal = ClusterXML.calculateOneWayReplicationValue(m_groupReplicationMode);
            boolean syncReplVal = ClusterXML.calculateSyncReplicationValue(m_groupReplicationMode);
            return policy == null ||
                    !policy.m_DisableTransmission &&
                            policy.m_RepTransmissionOperations.equals(m_defOperations) &&
                            policy.isOneWayReplication() == oneWayReplVal &&
                            policy.isSyncReplication() == syncReplVal &&
                            policy.getCommunicationMode().equals(m_groupCommunicationMode) &&
                            policy.m_SyncOnCommit == m_groupSyncOnCommit;
        }

        /**
         * Colours both the panel and its check box so the whole cell looks highlighted.
         */
        public void setBackgroundPolicy(Color bg) {
            setBackground(bg);
            state.setBackground(bg);
        }

        public void paint(Graphics g) {
            super.paint(g);
        }

    }

    class LabelPanel
            extends JPanel {
        /**
         * True only for the upper-left corner panel, which paints the diagonal and captions.
         */
        boolean overloadPaint;
        String str;
        Font font = new Font("Arial", Font.PLAIN, 12);

        /**
         * The full text stays available as the tooltip even when parts are cut.
         */
        public LabelPanel(String text) {
            setBorder(new LineBorder(Color.gray));
            setLayout(new GridBagLayout());

            setToolTipText(text);

            GridBagConstraints gbc = new GridBagConstraints();

            // Each colon-separated part becomes its own row, so "a:b" gives two stacked labels.
            StringTokenizer stoken = new StringTokenizer(text, ":");
            while (stoken.hasMoreTokens()) {
                str = stoken.nextToken();
                // A 50-character part keeps its first 44 characters and gains "...", giving 47.
                if (str.length() > LABEL_MAX_LENGTH) {
                    str = str.substring(0, LABEL_MAX_LENGTH - 1);
                    str = str + "...";
                }

                JLabel label = new JLabel(str);
                label.setFont(font);
                // Preferred width is the text width plus 10 pixels of padding, height fixed at 18.
                int strWidth = (label.getFontMetrics(font)).stringWidth(str);
                label.setPreferredSize(new Dimension(strWidth + 10, 18));
                label.setHorizontalAlignment(SwingConstants.CENTER);
                // gridy starts at RELATIVE (-1), so the first increment puts the first label in
                // row 0.
                gbc.gridy++;
                add(label, gbc);
            }
        }

        /**
         * Chains to the single-argument constructor, then sets the paint flag.
         */
        public LabelPanel(String text, boolean overloadPaint) {
            this(text);
            this.overloadPaint = overloadPaint;
        }

        // Border height
        public Insets getInsets() {
            // Fixed 2 by 3 pixel insets regardless of the line border.
            return new Insets(2, 3, 2, 3);
        }

        public void paint(Graphics g) {
            super.paint(g);

            // Drawing happens after the normal paint so it lies on top of the label.
            if (overloadPaint) {
                Graphics2D g2 = (Graphics2D) g;
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_ON);

                // Draw diagonal line on upper left corner component.
                g2.setColor(Color.gray);
                g2.setFont(new Font("Arial", Font.BOLD, 12));

                // Line runs from the top-left to the bottom-right corner of the panel.
                Rectangle rect = super.getBounds();
                g2.drawLine(0, 0, rect.width, rect.height);

                // "Source" sits bottom-left, under the diagonal, and "Target" is right-aligned
                // top-right, matching rows and columns.
                g2.drawString("Source", 5, rect.height - 5);
                String str = "Target";
                // Width is measured with the bold font just set, since g and g2 are the same
                // object.
                g2.drawString(str, rect.width - g.getFontMetrics().stringWidth(str) - 5, 15);
            }
        }
    }

    /**
     * Filters/Recovery tab page.
     */
    private class FiltRecPanel
            extends JPanel
            implements ActionListener, ListSelectionListener {
        private FiltersPanel panFilters;
        private RecoveryPanel panRecovery;
        private JCheckBox cboxFilters;
        private JCheckBox cboxRecovery;
        private JList membersList;
        private int index;
        /**
         * -1 means no member has been loaded yet.
         */
        private int lastIndex = -1;
        /**
         * Member name currently taken out of the recovery source combo, so a member cannot pick
         * itself as its recovery source.
         */
        private String removedItem;

        /**
         * FiltRecPanel constructor.
         */
        public FiltRecPanel() {
            panFilters = new FiltersPanel();
            panRecovery = new RecoveryPanel();
            cboxFilters = new JCheckBox("Filters");
            cboxRecovery = new JCheckBox("Recovery");
            // Same JList as m_groupList, so selection here is the selection read by
            // saveDataToSourceModel.
            membersList = m_groupList;
            membersList.setBorder(new BevelBorder(BevelBorder.LOWERED));
            membersList.addListSelectionListener(this);
            cboxFilters.addActionListener(this);
            cboxRecovery.addActionListener(this);

            JPanel panMembersList = new JPanel(new BorderLayout());
            JScrollPane listScrollPane = new JScrollPane(membersList);
            panMembersList.setBorder(new TitledBorder("Members"));
            panMembersList.add(listScrollPane, BorderLayout.CENTER);

            JPanel panProp = new JPanel(new GridBagLayout());
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.insets = new Insets(1, 5, 1, 5);
            panProp.add(cboxFilters, gbc);
            gbc.gridy = 1;
            gbc.weightx = 1.0;
            panProp.add(panFilters, gbc);
            gbc.gridy = 2;
            panProp.add(panRecovery, gbc);

            // Members list and settings side by side along the x axis.
            setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
            add(panMembersList);
            add(panProp);

            // Select first item
            membersList.setSelectedIndex(0);
            // valueChanged ignores events while the dialog is hidden, so member 0 is loaded
            // directly here.
            lastIndex = 0;
            restoreMemberInfo(0);
        }

        /**
         * Action Command event handler.
         */
        public void actionPerformed(ActionEvent e) {
            // Turning filters on fills in the default class name only for a member with no stored
            // filters, so stored names are not replaced.
            if (e.getSource().equals(cboxFilters)) {
                if (cboxFilters.isSelected())
                    // Fill default filter class name if no stored filter settings.
                    if (((ClusterMemberInfo) membersList.getSelectedValue()).m_replFilters == null) {
                        panFilters.inputClassName.setText(DEFAULT_IN_OUT_FILTER);
                        panFilters.outputClassName.setText(DEFAULT_IN_OUT_FILTER);
                    }
                // Filter fields follow the check box.
                setAWTComponentsStatus(panFilters, cboxFilters.isSelected());
            }

            // Recovery check box enables or disables the recovery panel.
            if (e.getSource().equals(cboxRecovery))
                setAWTComponentsStatus(panRecovery, cboxRecovery.isSelected());
        }

        /**
         * ListSelectionListener. Updates ClusterMemberInfo.
         */
        public void valueChanged(ListSelectionEvent ev) {
            // Events fired before the dialog is shown are ignored.
            if (TransmissionMatrixDlg.this.isVisible()) {
                index = membersList.getSelectedIndex();
                // Also stops recursion when the selection is reset to lastIndex below.
                if (index == lastIndex) return;

                // Check previous member. Save member info.
                if (lastIndex != -1) {
                    // Invalid filter fields keep the previous member selected and leave its data
                    // unsaved.
                    if (!checkFiltersProperties()) {
                        // Restore previous member selection.
                        membersList.setSelectedIndex(lastIndex);
                        return;
                    }
                    // The shared panels hold one member at a time, so the previous member is saved
                    // before the new one is loaded.
                    saveMemberInfo(lastIndex);
                }
                else {
                    // With no earlier member, the two check boxes are turned on instead.
                    cboxFilters.setEnabled(true);
                    cboxRecovery.setEnabled(true);
                }

                // lastIndex is updated only after a successful load.
                restoreMemberInfo(index);
                lastIndex = index;
            }
        }

        /**
         * Copies the member's stored filters and recovery into the panels, or shows empty,
         * disabled filters and group recovery defaults when none are stored.
         */
        public void restoreMemberInfo(int index) {
            ClusterMemberInfo memberInfo = (ClusterMemberInfo) membersList.getModel().getElementAt(index);

            // Stored filters mean the filter check box and fields are on.
            if (memberInfo.m_replFilters != null) {
                panFilters.inputClassName.setText(memberInfo.m_replFilters.inputReplicationFilterClassName);
                panFilters.inputParamURL.setText(memberInfo.m_replFilters.inputReplicationFilterParamUrl);
                panFilters.outputClassName.setText(memberInfo.m_replFilters.outputReplicationFilterClassName);
                panFilters.outputParamURL.setText(memberInfo.m_replFilters.outputReplicationFilterParamUrl);

                setAWTComponentsStatus(panFilters, true);
                cboxFilters.setSelected(true);

            }
            else {
                // No stored filters: fields are emptied and disabled.
                cleanComponents(panFilters);
                setAWTComponentsStatus(panFilters, false);
                cboxFilters.setSelected(false);
            }

            // Return removed item
            if (removedItem != null) panRecovery.sourceName.addItem(removedItem);

            // Remove the member itself from source member recovery JComboBox
            removedItem = memberInfo.memberName;
            // The previously removed name was added back above, so only the current member is
            // missing from the combo.
            panRecovery.sourceName.removeItem(removedItem);
            panRecovery.sourceName.validate();

            // Stored recovery sets the panel's check box, source and enabled state.
            if (memberInfo.m_replRecovery != null) {
                panRecovery.recovery.setSelected(memberInfo.m_replRecovery.recoveryEnabled);
                panRecovery.sourceName.setSelectedItem(memberInfo.m_replRecovery.sourceMemberRecovery);
                panRecovery.setEnabled(memberInfo.m_replRecovery.recoveryEnabled);
            }
            else { // memberInfo.m_replRecovery == null
                // Without stored recovery, the group recovery flag and the "First available
                // member" entry are shown.
                panRecovery.recovery.setSelected(m_groupRecovery);
                panRecovery.sourceName.setSelectedItem("First available member");
                panRecovery.setEnabled(m_groupRecovery);
            }
        }

        public void saveMemberInfo(int index) {
            // Empty strings are what gets stored for any field left out below.
            String inputClassName = "";
            String inputParamURL = "";
            String outputClassName = "";
            String outputParamURL = "";

            ClusterMemberInfo memberInfo = (ClusterMemberInfo) membersList.getModel().getElementAt(index);

            // Filters off clears the member's stored filters.
            if (cboxFilters.isSelected()) {
                inputClassName = panFilters.inputClassName.getText().trim();

                // A param URL is kept only when its class name is non-empty.
                if (inputClassName.length() > 0)
                    inputParamURL = panFilters.inputParamURL.getText().trim();

                outputClassName = panFilters.outputClassName.getText().trim();

                if (outputClassName.length() > 0)
                    outputParamURL = panFilters.outputParamURL.getText().trim();

                memberInfo.m_replFilters = new ClusterMemberInfo.ReplFilters(inputClassName, inputParamURL,
                        outputClassName, outputParamURL);
            }
            else
                memberInfo.m_replFilters = null;

            // Recovery properties.
            String sourceMember = (String) panRecovery.sourceName.getSelectedItem();
            // Recovery settings are compared with the group default to decide whether anything
            // needs storing.
            boolean recoveryEnabled = panRecovery.recovery.isSelected();

            // Cases giving null: group off and member off, or group on, member on and source
            // "First available member", both the same as the group default.
            if ((!m_groupRecovery && !recoveryEnabled) ||
                    (m_groupRecovery && recoveryEnabled && sourceMember.equals("First available member")))

                memberInfo.m_replRecovery = null;

            // Every other combination creates a stored recovery: group off and member on, group on
            // with a named source, or group on and member off. The two tests never both match.
            if (!m_groupRecovery && recoveryEnabled ||
                    (m_groupRecovery && !sourceMember.equals("First available member")) ||
                    (m_groupRecovery && !recoveryEnabled))

                memberInfo.m_replRecovery = new ClusterMemberInfo.ReplRecovery(recoveryEnabled, sourceMember);
        }

        /**
         * Checks Filters JTextField of valueChanged method.
         */
        public boolean checkFiltersProperties() {
            // Checked only when filters are on; it passes when at least one of the two class names
            // is non-blank.
            String msg = "";

            if (cboxFilters.isSelected()) {
                if (panFilters.inputClassName.getText().trim().length() == 0 &&
                        panFilters.outputClassName.getText().trim().length() == 0) {

                    msg = "Please, check at <input/output replication filter class name> fields.";
                    // Brings the Filters/Recovery tab forward before showing the message.
                    m_panTabbed.setSelectedComponent(m_panFiltRec);
                    JOptionPane.showMessageDialog(TransmissionMatrixDlg.this, msg);
                    return false;
                }
            }
            return true;
        }
    }// class FiltRecPanel

    /**
     * Filters panel class
     */
    private class FiltersPanel
            extends JPanel {
        /**
         * Texts are read, trimmed, by saveMemberInfo and filled by restoreMemberInfo.
         */
        JTextField inputClassName = new JTextField();
        JTextField inputParamURL = new JTextField();
        JTextField outputClassName = new JTextField();
        JTextField outputParamURL = new JTextField();
        JPanel panCenter = new JPanel();
        JPanel panWest = new JPanel();

        String[] labelsString = new String[]{"Input Filter Class Name:", "Input Filter Param URL:",
                "Output Filter Class Name:", "Output Filter Param URL:"};

        /**
         * FiltersPanel constructor.
         */
        public FiltersPanel() {
            JPanel panel = new JPanel(new GridBagLayout());
            panel.setBorder(new EmptyBorder(2, 2, 2, 2));

            panel.setLayout(new GridBagLayout());
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.insets = new Insets(2, 3, 2, 3);

            // first column
            for (int i = 0; i < labelsString.length; i++) {
                // Labels go in column 0, fields in column 1 with weightx 1.0 so the fields
                // stretch.
                gbc.gridy = i;
                panel.add(new JLabel(labelsString[i]), gbc);
            }
            // second column
            gbc.weightx = 1.0;
            gbc.gridx = 1;
            gbc.gridy = 0;
            panel.add(inputClassName, gbc);
            gbc.gridy = 1;
            panel.add(inputParamURL, gbc);
            gbc.gridy = 2;
            panel.add(outputClassName, gbc);
            gbc.gridy = 3;
            panel.add(outputParamURL, gbc);

            setBorder(new EtchedBorder());
            setLayout(new BorderLayout());
            add(panel, BorderLayout.CENTER);
        }
    }

    /**
     * Recovery panel class
     */
    private class RecoveryPanel
            extends JPanel {
        JLabel labelSource = new JLabel("Source Member:");
        JCheckBox recovery = new JCheckBox("Enabled");
        JComboBox sourceName;
        JPanel panCenter = new JPanel();
        JPanel panWest = new JPanel();
        /**
         * The first entry is "First available member"; member entries follow in list order.
         */
        Vector vecMembers = new Vector();

        /**
         * RecoveryPanel constructor.
         */
        public RecoveryPanel() {
            // Fill the sourceMember list vector.
            vecMembers.add("First available member");
            // Entries come from each element's toString.
            for (int i = 0; i < m_groupListModel.getSize(); i++)
                vecMembers.add(m_groupListModel.getElementAt(i).toString());

            sourceName = new JComboBox(vecMembers);
            JPanel panel = new JPanel(new GridBagLayout());
            panel.setBorder(new EmptyBorder(2, 2, 2, 2));

            GridBagConstraints gbc = new GridBagConstraints();
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.insets = new Insets(2, 3, 2, 3);
            panel.add(recovery, gbc);
            gbc.gridy = 1;
            panel.add(labelSource, gbc);
            gbc.weightx = 1.0;
            gbc.gridx = 1;
            panel.add(sourceName, gbc);

            // The anonymous listener has no setEnabled of its own, so this calls
            // RecoveryPanel.setEnabled below.
            recovery.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    setEnabled(recovery.isSelected());
                }
            });

            setBorder(new TitledBorder("Recovery"));
            setLayout(new BorderLayout());
            add(panel, BorderLayout.NORTH);
        }

        /**
         * Keeps the recovery check box enabled in every case so the user can switch recovery back
         * on; only the label and combo follow b.
         */
        public void setEnabled(boolean b) {
            super.setEnabled(b);
            recovery.setEnabled(true);
            labelSource.setEnabled(b);
            sourceName.setEnabled(b);
        }
    }

    class ButtonsPanel
            extends JPanel
            implements ActionListener {
        JButton butOK = new JButton("OK");
        JButton butCancel = new JButton("Cancel");
        JButton butReset = new JButton("Reset");
        /**
         * When checked, Reset applies to both tabs instead of only the visible one.
         */
        JCheckBox resetAll = new JCheckBox("Reset all dialog data");

        /**
         * ButtonsPanel constructor.
         */
        public ButtonsPanel() {
            butOK.addActionListener(this);
            butCancel.addActionListener(this);
            butReset.addActionListener(this);

            // East panel with OK and Cancel buttons.
            JPanel panEast = new JPanel();
            panEast.add(butOK);
            panEast.add(butCancel);

            // West panel
            JPanel panWest = new JPanel();

            panWest.add(butReset);
            panWest.add(resetAll);
            setLayout(new BorderLayout());

            add(panEast, BorderLayout.EAST);
            add(panWest, BorderLayout.WEST);
        }

        /**
         * ActionCommand event handler.
         */
        public void actionPerformed(ActionEvent ev) {
            Object source = ev.getSource();

            if (source.equals(butOK)) {

                // The shown cell is validated only if one is shown.
                if (m_panMatrix.lastIndex != 0) {
                    if (!m_panMatrix.checkLastPolicyProperties()) return;
                }

                // Saving happens only after both checks pass.
                if (!m_panFiltRec.checkFiltersProperties()) return;
                // Writes all cells and the selected member's panel data into the model.
                saveDataToSourceModel();
                // Clearing the backup stops the window-closing handler from restoring it after
                // dispose.
                backupGroupListModel = null;
                dispose();
            }

            // Cancel makes the backup the model returned by getGroupListModel.
            if (source.equals(butCancel)) {
                if (backupGroupListModel != null)
                    //restore models data
                    m_groupListModel = backupGroupListModel;
                backupGroupListModel = null;
                dispose();
            }


            if (source.equals(butReset)) {
                int selectedIndex = m_panTabbed.getSelectedIndex();
                // For example, on the Replications tab the prompt reads "all Replications".
                String str = "all " + m_panTabbed.getTitleAt(selectedIndex);

                // -1 selects the reset-everything case in resetDataDlg.
                if (resetAll.isSelected()) {
                    str = "all dialog";
                    selectedIndex = -1;
                }

                // Any answer other than Yes leaves the data as it is.
                if (JOptionPane.showConfirmDialog(TransmissionMatrixDlg.this,
                        new StringBuffer().append("Reset ").append(str).append(" settings, are you sure?").toString(),
                        "Select an option",
                        JOptionPane.YES_NO_OPTION) != JOptionPane.OK_OPTION) return;

                resetDataDlg(selectedIndex);
            }
        }

    }// class ButtonsPanel


    /**
     * Enabled/disabled AWT components.
     */
    private void setAWTComponentsStatus(Container cont, boolean status) {
        // Enables or disables every descendant of cont, but not cont itself.
        Component comp = null;
        int componentCount = 0;

        if (cont == null || (componentCount = cont.getComponentCount()) == 0)
            return;

        for (int i = 0; i < componentCount; i++) {
            comp = cont.getComponent(i);
            // Recursion comes first, so nested panels and their children follow the same status.
            if (comp instanceof Container)
                setAWTComponentsStatus((Container) comp, status);

            comp.setEnabled(status);

            // Combo boxes are invalidated and repainted so they redraw with the new status.
            if (comp instanceof JComboBox) {
                comp.invalidate();
                comp.repaint();
            }
        }
    }

    /**
     * Cleanup container.
     */
    private void cleanComponents(Container container) {
        Component comp = null;

        // Recursive: every text field below container is emptied and every check box unchecked.
        if (container == null || container.getComponentCount() == 0)
            return;

        for (int i = 0; i < container.getComponentCount(); i++) {
            comp = container.getComponent(i);
            // Children are cleared before the component itself is tested.
            if (comp instanceof Container)
                cleanComponents((Container) comp);

            if (comp instanceof JTextField)
                ((JTextField) comp).setText("");

            if (comp instanceof JCheckBox)
                ((JCheckBox) comp).setSelected(false);
        }
    }

    /**
     * Crop space name at 50 characters and add tooltip.
     */
    private void checkLengthAndSetText(JLabel label, String text) {
        String tooltip = text;

        // Text over 50 characters keeps 49 and gains "...", so a 60-character name becomes 52;
        // only then is the full text set as the tooltip.
        if (text.length() > 50) {
            text = text.substring(0, 49);
            text = new StringBuffer().append(text).append("...").toString();

            if (label != null)
                label.setToolTipText(tooltip);
        }

        label.setText(text);
    }

    /**
     * Reset to default dialog data.
     */
    private void resetDataDlg(int selectedIndex) {
        // Cases match tab indexes: 0 Replications, 1 Filters/Recovery, -1 both.
        switch (selectedIndex) {
            // ALL
            case -1:
                resetPoliciesData();
                resetFiltersRecoveryData();
                break;
            // REPLICATIONS
            case 0:
                resetPoliciesData();
                break;
            // FILTERS/RECOVERY
            case 1:
                resetFiltersRecoveryData();
                break;
        }
    }

    private void setReplicationPoliciesMode(boolean isTransmissionDisabled) {
        Component comp = null;
        for (int i = 0; i < m_panMatrix.panTable.getComponentCount(); i++) {
            comp = m_panMatrix.panTable.getComponent(i);

            if (comp instanceof JPolicy) {
                JPolicy cell = (JPolicy) comp;
                // Diagonal cells are skipped.
                if (cell.state.col != cell.state.row) {
                    // An existing policy keeps its other settings; only its disable flag changes.
                    if (cell.policy != null) {
                        cell.policy.m_DisableTransmission = isTransmissionDisabled;
                    }
                    else {
                        // A cell without a policy gets one from default operations and group
                        // sync-on-commit with the given flag, using the constructor without a
                        // communication mode.
                        cell.policy =
                                new ReplicationTransmissionPolicy(cell.source, cell.target, m_defOperations,
                                        m_groupSyncOnCommit, isTransmissionDisabled);
                    }
                    // Check box is kept consistent with the new flag.
                    cell.state.setSelected(!isTransmissionDisabled);
                }
            }
        }
        // The editor follows the new mode whatever cell it shows.
        setAWTComponentsStatus(m_panMatrix.panProperties, !isTransmissionDisabled);
        m_panMatrix.panTable.validate();
        m_panMatrix.panTable.repaint();
    }


    private void resetPoliciesData() {
        Component comp = null;
        JPolicy jp;
        for (int i = 0; i < m_panMatrix.panTable.getComponentCount(); i++) {
            comp = m_panMatrix.panTable.getComponent(i);

            if (comp instanceof JPolicy) {
                jp = (JPolicy) comp;
                // Every off-diagonal cell is checked again and given a fresh policy with the
                // default operations and the group sync-on-commit, communication and replication
                // modes.
                if (jp.state.col != jp.state.row) {
                    // Replaces any edited policy, so all off-diagonal cells compare as default
                    // afterwards.
                    jp.state.setSelected(true);
                    jp.policy =
                            new ReplicationTransmissionPolicy(jp.source, jp.target, m_defOperations, m_groupSyncOnCommit,
                                    m_groupCommunicationMode, false);
                    jp.policy.setOneWayReplication(ClusterXML.calculateOneWayReplicationValue(m_groupReplicationMode));
                    jp.policy.setSyncReplication(ClusterXML.calculateSyncReplicationValue(m_groupReplicationMode));
                }
            }
        }

        // The editor is emptied and disabled first.
        cleanComponents(m_panMatrix.panProperties);
        setAWTComponentsStatus(m_panMatrix.panProperties, false);

        // If a cell was shown, its new default policy is loaded into the editor again.
        if (m_panMatrix.lastIndex != 0) {
            jp = (JPolicy) m_panMatrix.panTable.getComponent(m_panMatrix.lastIndex);
            m_panMatrix.showPolicyProperties(jp);
        }

        m_panMatrix.panTable.validate();
        m_panMatrix.panTable.repaint();
    }

    private void resetFiltersRecoveryData() {
        ClusterMemberInfo memInfo = null;
        // Clears every member's stored filters, recovery and policies; on OK saveDataToSourceModel
        // rewrites the policy lists from the cells.
        for (int i = 0; i < m_groupListModel.getSize(); i++) {
            memInfo = (ClusterMemberInfo) m_groupListModel.getElementAt(i);
            memInfo.m_replFilters = null;
            memInfo.m_replRecovery = null;
            memInfo.m_replTransmissionPolicies = null;
        }

        // The panels are set back to match members with no stored data.
        m_panFiltRec.cboxFilters.setSelected(false);
        m_panFiltRec.cboxRecovery.setSelected(false);
        cleanComponents(m_panFiltRec.panFilters);
        setAWTComponentsStatus(m_panFiltRec.panFilters, false);
        // With a member selected, the recovery panel returns to the group default; with none
        // selected it is disabled.
        if (m_panFiltRec.membersList.isSelectionEmpty())
            m_panFiltRec.panRecovery.setEnabled(false);
        else {
            m_panFiltRec.panRecovery.setEnabled(m_groupRecovery);
            m_panFiltRec.panRecovery.recovery.setSelected(m_groupRecovery);
            m_panFiltRec.panRecovery.sourceName.setSelectedItem("First available member");
        }

        if (m_panFiltRec.membersList.isSelectionEmpty())
            m_panFiltRec.panRecovery.setEnabled(false);
        else {
            m_panFiltRec.panRecovery.setEnabled(m_groupRecovery);
            m_panFiltRec.panRecovery.recovery.setSelected(m_groupRecovery);
            m_panFiltRec.panRecovery.sourceName.setSelectedItem("First available member");
        }
    }

    /**
     * Builds a parallel list of cloned member infos, each given clones of its row's policies taken
     * from the matrix cells.
     */
    private DefaultListModel createBackupList() {
        DefaultListModel backupList = new DefaultListModel();
        for (int row = 0; row < m_matrixSize; row++) {

            ClusterMemberInfo memInfo = (ClusterMemberInfo) m_groupListModel.getElementAt(row);
            // Index row of the backup matches the model's index row.
            ClusterMemberInfo backupClusterMemberInfo = (ClusterMemberInfo) memInfo.clone();
            backupList.add(row, backupClusterMemberInfo);
            List policyList = new ArrayList();
            JPolicy jp;
            for (int col = 0; col < m_matrixSize; col++) {
                // Reads row by row with the row-major index.
                jp = (JPolicy) m_panMatrix.panTable.getComponent(row * m_matrixSize + col);
                if (col != row) {
                    ReplicationTransmissionPolicy backupReplicationTransmissionPolicy
                            = (ReplicationTransmissionPolicy) jp.policy.clone();
                    policyList.add(backupReplicationTransmissionPolicy);
                }
            }// for col
            // A row with off-diagonal cells always has a list, so members of groups with two or
            // more get every policy stored, defaults included.
            if (policyList.size() > 0)
                backupClusterMemberInfo.m_replTransmissionPolicies = policyList;
        }
        return backupList;
    }

    /**
     * Save data to source group model.
     */
    private void saveDataToSourceModel() {
        int groupSize = m_groupListModel.getSize();
        ClusterMemberInfo memInfo = null;
        ArrayList policyList = null;
        JPolicy jp = null;

        // The cell shown in the editor is stored first, since edits reach a cell only through
        // savePolicy.
        if (m_panMatrix.lastIndex != 0)
            m_panMatrix.savePolicy((JPolicy) m_panMatrix.panTable.getComponent(m_panMatrix.lastIndex));

        // Flush policies.
        for (int row = 0; row < m_matrixSize; row++) {
            // Each row has its own try, so a failure is logged and the other rows are still saved.
            try {
                memInfo = (ClusterMemberInfo) m_groupListModel.getElementAt(row);
                policyList = new ArrayList();

                for (int col = 0; col < m_matrixSize; col++) {
                    jp = (JPolicy) m_panMatrix.panTable.getComponent(row * m_matrixSize + col);
                    // Only non-default off-diagonal cells are stored.
                    if (col != row && !jp.isDefault())
                        policyList.add(jp.policy);
                }

                // A row with only default cells stores null rather than an empty list.
                if (policyList.size() > 0)
                    memInfo.m_replTransmissionPolicies = policyList;
                else
                    memInfo.m_replTransmissionPolicies = null;

            } catch (Exception ex) {
                if (_logger.isLoggable(Level.SEVERE))
                    _logger.log(Level.SEVERE, ex.toString(), ex);
            }
        }

        // save Member Info
        int index = m_groupList.getSelectedIndex();
        // Only the selected member is saved here; the others were saved when selection moved away
        // from them.
        if (index != -1) m_panFiltRec.saveMemberInfo(index);
    }

    /**
     * After OK this is the edited original model; after Cancel or closing it is the backup list of
     * clones.
     */
    public DefaultListModel getGroupListModel() {
        return m_groupListModel;
    }

    /**
     * Restore source Group Model. Copy policies to cell.
     */
    private void restorePolicyFromSourceModel(JPanel panTable) {
        ClusterMemberInfo memInfo = null;
        JPolicy jp = null;

        // Loads each member's stored policies into its row of cells.
        for (int row = 0; row < m_matrixSize; row++) {
            try {
                memInfo = (ClusterMemberInfo) m_groupListModel.getElementAt(row);
                if (memInfo.m_replTransmissionPolicies != null) {
                    for (Iterator iter = memInfo.m_replTransmissionPolicies.iterator(); iter.hasNext(); ) {
                        ReplicationTransmissionPolicy policy = (ReplicationTransmissionPolicy) iter.next();
                        // Policies aimed at a name outside the group are removed from the member's
                        // stored list itself.
                        if (!m_groupMembersSet.contains(policy.m_TargetSpace)) {
                            iter.remove();
                            continue;
                        }
                        // Finds the column whose target equals the policy's target.
                        jp = findPolicyPanel(panTable, row, policy.m_TargetSpace);
                        if (jp != null) {
                            // The cell takes the stored policy object itself, and its check box
                            // shows the stored disable flag.
                            jp.policy = policy;
                            jp.state.setSelected(!policy.m_DisableTransmission);
                        }
                        //There is no recovery
                        if (memInfo.m_replRecovery != null && !memInfo.m_replRecovery.recoveryEnabled && !m_groupRecovery)
                            memInfo.m_replRecovery = null;
                    }
                }
            } catch (Exception ex) {
                // A failure in one row is logged and the following rows are still restored.
                if (_logger.isLoggable(Level.SEVERE))
                    _logger.log(Level.SEVERE, ex.toString(), ex);
            }
        }
    }

    /**
     * Returns JPolicy panel from specified row and using specified target member name.
     * Related to panTable in MatrixPanel.
     */
    private JPolicy findPolicyPanel(JPanel panTable, int row, String target) {
        // Stays null only when the matrix has no columns.
        JPolicy panPolicy = null;

        // Scans the row's cells in column order and stops at the first matching target.
        for (int col = 0; col < m_matrixSize; col++) {
            panPolicy = (JPolicy) panTable.getComponent(row * m_matrixSize + col);
            if (panPolicy.target.equals(target))
                break;
        }
        // When no cell matches, the loop ends on the row's last cell, and that cell is returned.
        return panPolicy;
    }

}// TransmissionMatrixDlg
