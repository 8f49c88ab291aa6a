/*
 * Builds a Swing editor that turns a FailOverPolicy into editable form and back. It offers a
 * fail-back checkbox, a find-timeout field and an alternate-group selector. An operations table
 * holds one row per entry of OPERATIONS, whose enable flag and policy type drive a matching tab of
 * backup settings. init fills the shared member list from a GroupInfo and calls restoreSettings,
 * which loads each operation's description into its tab and replaces the table rows; saveSettings
 * reads everything back, attaching backup data only to rows whose policy is "Fail To Backup".
 * Table-model listeners link rows to tabs by index, so OPERATIONS order must match the tab order
 * and the description-panel array.
 */
package com.torvelio.tools.cluster;

import com.torvelio.core.cluster.ClusterMemberInfo;
import com.torvelio.core.cluster.FailOverPolicy;
import com.torvelio.tools.cluster.view.ColumnSortListener;
import com.torvelio.tools.spacebrowser.WholeNumberField;
import com.torvelio.tools.spacebrowser.utils.JSpaceUIUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

/**
 *  The class represents a group fail-over panel. All business logic regarding to
 *  definition of fail-over options is realized by this class. 
 */
public class GroupFailOverPanel extends JPanel implements ISetPanel {

    //Parent frame, used as the owner of message dialogs.
    JFrame      m_parent;

    // Alternate groups available from the group declaration panel.
    Object[]    m_availableAlternateGroups;

    // Object which groupInfo panel is monitoring.
    GroupInfo   m_groupInfo;

    // All available group members for backups and alternative option
    Vector<String> m_allGroupMembers = new Vector<String>();

    /**
     * Restored from isFailBackEnabled, written back through setFailBackEnabled, and cleared by
     * reset.
     */
    private JCheckBox failBackCheckBox = new JCheckBox("Fail-back");
    
    JLabel labFailOverFindTimeout;
    /**
     * reset puts 2000 here, and saveSettings writes 2000 instead of any value that is zero or
     * negative.
     */
    WholeNumberField txtfFailOverFindTimeout;


    /**
     * Created in the constructor with an AlternateGroupSelectionFilter. The operations-table
     * listener also asks hasSelectedItems before it accepts the "Immediately Fail To Alternate"
     * policy.
     */
    TwoSelectionListPanel m_panAlternateGroups;

    /**
     * Used as both the minimum and the maximum width of each Enable column, so that column keeps a
     * fixed pixel width while the others resize.
     */
    final int ENABLE_COLUMN_WIDTH = 60;

    /**
     * Index i is at once the operations-table row, the tab index in m_tabbedPanOperations and the
     * slot in m_panOperationPolicyDesc. restoreSettings and saveSettings map indexes 0 to 4 onto
     * the Default, Write, Read, Take and Notify policies of FailOverPolicy.
     */
    final String[] OPERATIONS = new String[]{"Default", "Write", "Read", "Take", "Notify"};
    /**
     * The index is what gets persisted as m_PolicyType. restoreSettings reads
     * POLICY_TYPE[m_PolicyType], and getOperationSettings finds the index by string match. Index 1
     * enables the backup tabs, and index 2 needs at least one alternate group.
     */
    final String[] POLICY_TYPE = new String[]{"Fail To Available", "Fail To Backup", "Immediately Fail To Alternate"};

    /**
     * Declared after OPERATIONS and POLICY_TYPE, so both arrays are set when the table's
     * constructor builds its rows. Instance initializers run in textual order.
     */
    OperationsTable m_operationTable = new OperationsTable();
    ColumnSortListener m_columnSortListener = new ColumnSortListener();
    /**
     * Holds one description panel per operation, with the tab index equal to the table row. A
     * disabled tab marks a disabled operation.
     */
    JTabbedPane m_tabbedPanOperations = new JTabbedPane();
    /**
     * Tab 0 is "Policy Description" and tab 1 is "Alternate Groups". setEnableComponentsStatus
     * always switches back to tab 0.
     */
    JTabbedPane m_tabbedPaneFO = new JTabbedPane();

    JPanel m_panPolicyDesc = new JPanel();
    /**
     * A single modal dialog is shared by every BackupCellEditor. Each editor registers itself
     * through setCellEditor just before the dialog is shown, so OK delivers the result to the
     * editor that opened it.
     */
    BackupMembersDialog m_backupMembersDialog;
    /**
     * Filled in the constructor, one panel per OPERATIONS entry and in the same order, before
     * jbInit adds the panels as tabs.
     */
    FailOverPolicyDescriptionPanel[] m_panOperationPolicyDesc;

    //-------------------------------------------
    //    private classes
    //-------------------------------------------
    private static class BackupMembersDialog extends JDialog {

        /**
         * Receives the chosen list when OK is pressed. It must be set before every show, because
         * the OK listener calls it without a check.
         */
        FailOverPolicyDescriptionPanel.BackupMembersPanel.BackupCellEditor cellEditor;
        JPanel    panCenter = new JPanel();
        JButton   butOK = new JButton("OK");
        JButton   butCancel = new JButton("Cancel");
        TwoSelectionListPanel panSelectBackup;

        public BackupMembersDialog(JFrame parent) {
            // The true argument makes the dialog modal. show() therefore blocks the caller until
            // OK or Cancel disposes it, and the result is already handed over when show() returns.
            super(parent, true);

            try {
                panSelectBackup = new TwoSelectionListPanel(true, null);

                butOK.setMnemonic(KeyEvent.VK_O);
                butOK.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // OK replaces the editor's selectedBackups with the panel's selection.
                        // Cancel only disposes, so the editor keeps the list it took from the
                        // table row.
                        cellEditor.setResult((Vector) panSelectBackup.saveSettings());
                        dispose();
                    }
                });

                butCancel.setMnemonic(KeyEvent.VK_C);
                butCancel.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        dispose();
                    }
                });

                JPanel southPane = new JPanel();
                southPane.add(butOK, null);
                southPane.add(butCancel, null);

                JPanel contPane = (JPanel) getContentPane();
                contPane.setLayout(new BorderLayout());
                contPane.add(panSelectBackup, BorderLayout.CENTER);
                contPane.add(southPane, BorderLayout.SOUTH);

                // Fixed size, placed relative to the owner frame through the shared UI helper.
                this.setSize(400, 250);
                JSpaceUIUtils.setLocationRelativeTo(this, parent);

            } catch (Exception ex) {
                // A failure while building is logged at SEVERE and not rethrown, so the dialog may
                // be only partly built.
                if (_logger.isLoggable(Level.SEVERE))
                    _logger.log(Level.SEVERE, ex.toString(), ex);
            }

        }

        public void setCellEditor(FailOverPolicyDescriptionPanel.BackupMembersPanel.BackupCellEditor cellEditor) {
            this.cellEditor = cellEditor;
        }

        /**
         * The first vector holds the candidates that are not yet backups, and the second holds the
         * row's current backups.
         */
        public void setListModels(Vector available, Vector selected) {
            panSelectBackup.setListModels(available, selected, null);
        }

        public void reset() {
            panSelectBackup.reset();
            // The OK button starts disabled after a reset.
            butOK.setEnabled(false);
        }
    }

    /**
     * One tab per operation, with two sub-tabs. "Backup Members" maps each owner member to its
     * backups, and "Backup Only" lists the names that appear as backups without owning a row. The
     * second list is always derived from the first, so the first must be restored and edited
     * before the second.
     */
    private class FailOverPolicyDescriptionPanel extends JPanel implements ISetPanel {
        /**
         * Extra pixels added to the default row height in both inner tables.
         */
        private static final int ADD_ROW_HEIGHT = 4;

        String mi_operationName;
        JTabbedPane mi_tabbedPaneBackups = new JTabbedPane();
        /**
         * Must stay declared before mi_backupMembersPanel. The BackupMembersPanel constructor
         * calls reset, which calls mi_backupOnlyPanel.reset, and that field would still be null if
         * declared later.
         */
        BackupOnlyPanel mi_backupOnlyPanel = new BackupOnlyPanel(this);
        BackupMembersPanel mi_backupMembersPanel = new BackupMembersPanel(this);

        /**
         * The member rows of this table are recomputed from the backup-members table. The user
         * only ticks which of those rows are saved as backup-only.
         */
        private class BackupOnlyPanel extends JPanel implements ISetPanel {

            CustomTableModel tableModel = new CustomTableModel();
            JTable table = new JTable(tableModel);
            JPanel panTable = new JPanel();

            class CustomTableModel extends DefaultTableModel {

                /**
                 * Column 0 holds a Boolean tick and column 1 holds the member name.
                 */
                final String[] COLUMN_LABELS = new String[]{"Enabled", "Member Name"};

                public CustomTableModel() {
                    for (int i = 0; i < COLUMN_LABELS.length; i++)
                        addColumn(COLUMN_LABELS[i]);
                }

                public void reset() {
                    // Swaps in a new empty row vector so that a single data-changed event clears
                    // the view.
                    dataVector = new Vector();
                    fireTableDataChanged();
                }


                public Class getColumnClass(int columnIndex) {
                    // Requires at least one row, because each column class is read from row 0.
                    // This gives Boolean for column 0, which JTable renders and edits as a
                    // checkbox.
                    Vector v = dataVector.elementAt(0);
                    return v.elementAt(columnIndex).getClass();
                }

                public boolean isCellEditable(int row, int column) {
                    return column == 0;
                }

                public boolean isContains(Object memberName) {
                    // Matches the name against every cell of each row. Column 0 only holds
                    // Booleans, so in practice only the name column can match.
                    for (Iterator iter = dataVector.iterator(); iter.hasNext(); ) {
                        Vector value = (Vector) iter.next();

                        if (value.contains(memberName))
                            return true;
                    }

                    return false;
                }

                public boolean isSelected(Object memberName) {

                    // Only the first row that holds the name is checked: the result is true when
                    // that row also holds Boolean.TRUE, otherwise the loop breaks and returns
                    // false.
                    for (Iterator iter = dataVector.iterator(); iter.hasNext(); ) {
                        Vector value = (Vector) iter.next();

                        if (value.contains(memberName)) {

                            if (value.contains(Boolean.TRUE))
                                return true;
                            else
                                break;
                        }
                    }
                    return false;
                }


                public void removeItem(Object memberName) {

                    // Removing through the iterator deletes every matching row without
                    // invalidating the loop. A single data-changed event is fired after the loop.
                    for (Iterator iter = dataVector.iterator(); iter.hasNext(); ) {
                        Vector value = (Vector) iter.next();
                        if (value.contains(memberName))
                            iter.remove();
                    }

                    this.fireTableDataChanged();
                }

                public void addItem(Object memberName) {
                    // New rows start unticked. There is no duplicate check here, so callers test
                    // isContains first.
                    Vector v = new Vector();
                    v.add(Boolean.FALSE);
                    v.add(memberName);

                    dataVector.add(v);

                    this.fireTableDataChanged();
                }

                public void addItems(Vector items) {

                    // Each item fires its own data-changed event through addItem.
                    for (Iterator iter = items.iterator(); iter.hasNext(); ) {
                        Object item = iter.next();
                        addItem(item);
                    }

                }


                public void removeItems(Vector items) {
                    for (Iterator iter = items.iterator(); iter.hasNext(); ) {
                        Object item = iter.next();
                        removeItem(item);
                    }
                }

                /**
                 * Linear scan of the name column, returning -1 when the name is absent or the
                 * table is empty.
                 */
                public int findMemberRow(Object memberName) {
                    if (getRowCount() > 0) {
                        for (int row = 0; row < this.getRowCount(); row++) {
                            if (this.getValueAt(row, 1).equals(memberName))
                                return row;
                        }
                    }
                    return -1;
                }

                public void setEnabledMember(Object memberName, boolean enabled) {

                    // Names without a row are ignored. A match goes through setValueAt, so
                    // listeners get a cell-update event.
                    int row = findMemberRow(memberName);

                    if (row != -1)
                        setValueAt(enabled, row, 0);
                }

            }

            public BackupOnlyPanel(java.awt.Component parent) {
                // An exception from init is logged, not thrown, so the panel is still returned.
                try {
                    init();
                    reset();

                } catch (java.lang.Exception ex) {
                    if (_logger.isLoggable(Level.SEVERE))
                        _logger.log(Level.SEVERE, ex.toString(), ex);
                }
            }

            void init() throws Exception {
                table.setAutoscrolls(true);
                // Keeps the two columns, and the fixed Enable width, from being rebuilt from the
                // model.
                table.setAutoCreateColumnsFromModel(false);
                table.setRowHeight(table.getRowHeight() + ADD_ROW_HEIGHT);
                table.getColumnModel().getColumn(0).setMaxWidth(ENABLE_COLUMN_WIDTH);
                table.getColumnModel().getColumn(0).setMinWidth(ENABLE_COLUMN_WIDTH);
                table.getTableHeader().addMouseListener(m_columnSortListener);

                JScrollPane scrollPane =
                        new JScrollPane(table);
                // The tiny 5x5 preferred sizes leave the size to the layout. The BorderLayout
                // centre then stretches the scroll pane over the whole tab.
                table.setPreferredScrollableViewportSize(new Dimension(5, 5));

                scrollPane.setPreferredSize(new Dimension(5, 5));

                //create panel
                setLayout(new BorderLayout());

                add(scrollPane, BorderLayout.CENTER);

            }

            public void reset() {
                tableModel.reset();
            }

            /**
             * Call only after the backup-members table has been restored. The rows are first
             * rebuilt from its current backup-only set, then each saved name is ticked; saved
             * names with no row are skipped. A null argument leaves the table unchanged.
             */
            public void restoreSettings(Object obj) {
                if (obj == null)
                    return;

                reset();
                updateTable(mi_backupMembersPanel.tableModel.getBackupOnlyMembers());

                if (tableModel.getRowCount() <= 0)
                    return;

                List backupOnly = (List) obj;

                for (Iterator iter = backupOnly.iterator(); iter.hasNext(); )
                    tableModel.setEnabledMember(iter.next(), true);
            }

            public Object saveSettings() {
                // Reads through the JTable view and returns the ticked names in view order. With
                // nothing ticked, it returns an empty vector.
                Vector result = new Vector();

                for (int i = 0; i < table.getRowCount(); i++) {
                    if (((Boolean) table.getValueAt(i, 0)).booleanValue())
                        result.add(table.getValueAt(i, 1));

                }
                return result;
            }

            public boolean isSelected(Object memberName) {
                return tableModel.isSelected(memberName);
            }

            public boolean isContains(Object memberName) {
                return tableModel.isContains(memberName);
            }

            public void addItem(Object memberName) {
                tableModel.addItem(memberName);
            }

            public void removeItem(Object memberName) {
                tableModel.removeItem(memberName);
            }

            public void addItems(Vector memberName) {
                tableModel.addItems(memberName);
            }

            public void removeItems(Vector members) {
                tableModel.removeItems(members);
            }

            /**
             * Drops every row holding removeItem, then appends addItem unticked when it is a
             * non-empty String that no row holds yet.
             */
            public void updateTable(Object removeItem, Object addItem) {

                tableModel.removeItem(removeItem);

                if (addItem != null && ((String) addItem).length() > 0 && !tableModel.isContains(addItem)) {
                    tableModel.addItem(addItem);
                }
            }

            /**
             * Makes the rows equal to the given set while keeping the ticks of surviving rows. For
             * example, rows {A ticked, B} with the set {B, C} become {B, C}: A is dropped, B keeps
             * its tick state and C is added unticked.
             */
            public void updateTable(HashSet newBackupMembers) {

                // iterate backwards so removing a row doesn't skip the next one
                for (int i = tableModel.getRowCount() - 1; i >= 0; i--) {
                    if (!newBackupMembers.contains(tableModel.getValueAt(i, 1)))
                        tableModel.removeRow(i);
                }


                // New names are appended unticked, in the iteration order of the HashSet.
                for (Iterator iter = newBackupMembers.iterator(); iter.hasNext(); ) {
                    Object item = iter.next();

                    if (!tableModel.isContains(item))
                        tableModel.addItem(item);

                }
            }


        }


        /**
         * Each row pairs an owner member (column 0, chosen in a combo box) with a Vector of backup
         * names (column 1, edited through the shared dialog). Any change to column 1 re-syncs the
         * backup-only table.
         */
        private class BackupMembersPanel extends JPanel implements ISetPanel {

            JButton butAdd = new JButton();
            JButton butRemove = new JButton();
            JButton butRemoveAll = new JButton();
            JButton butShow = new JButton();

            JTable table;
            final String[] COLUMN_LABELS = new String[]{"Member Name", "Backup Members"};
            /**
             * Declared after COLUMN_LABELS, which the model's constructor reads.
             */
            CustomTableModel tableModel = new CustomTableModel();

            /**
             * Names currently used as owners in column 0. The member combo leaves them out so that
             * no member owns two rows. The model listener, Remove, restoreSettings and reset all
             * keep this set up to date.
             */
            HashSet mi_selectedMembers = new HashSet();
            /**
             * Owner of the row when its last column-0 edit began. The model listener compares the
             * new owner with it to decide whether the row's backups must be cleared.
             */
            Object mi_lastProcessedMember;

            class BackupCellEditor extends DefaultCellEditor {
                JButton button = new JButton();
                Vector<String> availableBackups;
                Vector<String> selectedBackups;
                BackupMembersDialog backupDialog;

                public BackupCellEditor() {
                    // The checkbox only satisfies the DefaultCellEditor constructor.
                    // editorComponent is then replaced by a flat button that shows the current
                    // list and opens the dialog.
                    super(new JCheckBox());

                    editorComponent = button;
                    button.setBackground(table.getBackground());
                    button.setFocusPainted(false);

                    button.setFont(table.getFont());
                    button.setHorizontalAlignment(SwingConstants.LEFT);
                    button.setBorderPainted(false);
                    button.setMargin(new Insets(0, 0, 0, 0));
                    button.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            int row = table.getSelectedRow();
                            // Nothing happens when no row is selected.
                            if (row == -1)
                                return;

                            // A row with no owner chosen yet, such as one just added, cannot get
                            // backups.
                            if (tableModel.getValueAt(row, 0) == null ||
                                    ((String) tableModel.getValueAt(row, 0)).length() <= 0)
                                return;

                            // Candidates are all group members minus the owner and minus the
                            // current backups. With members {A, B, C, D} and a row A→[C], the
                            // dialog offers [B, D] with [C] already selected.
                            availableBackups = (Vector) m_allGroupMembers.clone();
                            selectedBackups = (Vector) table.getModel().getValueAt(row, 1);
                            availableBackups.remove(tableModel.getValueAt(row, 0));

                            for (Iterator iter = selectedBackups.iterator(); iter.hasNext(); )
                                availableBackups.remove(iter.next());

                            m_backupMembersDialog.setTitle("Define backup members for <"
                                    + tableModel.getValueAt(row, 0)
                                    + ">");

                            m_backupMembersDialog.setCellEditor(BackupCellEditor.this);
                            m_backupMembersDialog.setListModels(availableBackups, selectedBackups);
                            // Blocks here because the dialog is modal. If OK was pressed,
                            // selectedBackups now holds the new list.
                            m_backupMembersDialog.show();

                            // Ends the edit, so the table calls getCellEditorValue and stores the
                            // result in column 1. That cell update then triggers the backup-only
                            // re-sync.
                            fireEditingStopped();
                        }
                    });
                }

                /**
                 * Returns a copy of selectedBackups and then empties it. After Cancel,
                 * selectedBackups is the row's own vector, so the copy is what the table keeps.
                 * When nothing was ever set, the result is an empty vector.
                 */
                public Object getCellEditorValue() {
                    Vector v = new Vector();

                    if (selectedBackups != null) {
                        v = (Vector) selectedBackups.clone();
                        selectedBackups.clear();
                    }


                    return v;
                }

                public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {

                    ((JButton) editorComponent).setText(value.toString());

                    return editorComponent;
                }

                public void setResult(Vector result) {
                    // Called only by the dialog's OK button.
                    selectedBackups = result;
                }
            }

            class MemberCellEditor extends DefaultCellEditor {
                JComboBox combo;

                public MemberCellEditor(JComboBox combo, JTable table) {
                    super(combo);
                    this.combo = combo;

                    combo.setFont(table.getFont());
                    // Needs a double click, so a single click just selects the row.
                    setClickCountToStart(2);
                }

                public boolean isCellEditable(EventObject ev) {
                    // The combo choices are refreshed only when an edit is actually about to
                    // start.
                    boolean editable = super.isCellEditable(ev);

                    if (editable) {
                        updateCellEditorValues();
                    }
                    return editable;
                }


                /**
                 * Takes the selected row's owner out of mi_selectedMembers so it remains a choice,
                 * then offers all group members except the other owners. With members {A, B, C}
                 * and owners A (being edited) and B, the combo offers {A, C}.
                 */
                public void updateCellEditorValues() {
                    int row = table.getSelectedRow();

                    if (row != -1) {
                        mi_lastProcessedMember = tableModel.getValueAt(row, 0);
                        mi_selectedMembers.remove(mi_lastProcessedMember);
                    }

                    Vector items = (Vector) m_allGroupMembers.clone();

                    for (Iterator iter = mi_selectedMembers.iterator(); iter.hasNext(); )
                        items.remove(iter.next());

                    combo.setModel(new DefaultComboBoxModel(items));

                }
            }

            class CustomTableModel extends DefaultTableModel {

                public CustomTableModel() {
                    for (int i = 0; i < COLUMN_LABELS.length; i++)
                        addColumn(COLUMN_LABELS[i]);

                    // Rows added with addRow fire insert events, which this listener ignores. Only
                    // cell edits and setValueAt calls reach the branches below.
                    addTableModelListener(new TableModelListener() {
                        Object selectedItem;

                        public void tableChanged(TableModelEvent ev) {
                            if (ev.getType() == TableModelEvent.UPDATE) {
                                if (ev.getColumn() == 0) {
                                    CustomTableModel model = (CustomTableModel) ev.getSource();
                                    selectedItem = model.getValueAt(ev.getFirstRow(), ev.getColumn());

                                    // A null owner is ignored, so it is never added to
                                    // mi_selectedMembers.
                                    if (selectedItem == null)
                                        return;

                                    mi_selectedMembers.add(selectedItem);

                                    // This only informs the user. The backup-only rows are
                                    // recomputed when column 1 changes, and owners are always
                                    // excluded there.
                                    if (mi_backupOnlyPanel.isSelected(selectedItem)) {
                                        JOptionPane.showMessageDialog(m_parent,
                                                "The member [" + selectedItem
                                                        + "] was removed from backup only table."

                                        );
                                    }

                                    // A new owner starts with an empty backup list. The setValueAt
                                    // fires a column-1 update that re-enters this listener and
                                    // re-syncs the backup-only table. Choosing the same owner
                                    // again keeps the list.
                                    if (!(selectedItem.equals(mi_lastProcessedMember))) {
                                        model.setValueAt(new Vector(), ev.getFirstRow(), 1);
                                    }
                                }

                                if (ev.getColumn() == 1) {
                                    // Any change to a backup list rebuilds the backup-only rows
                                    // from the whole table.
                                    mi_backupOnlyPanel.updateTable(mi_backupMembersPanel.tableModel.getBackupOnlyMembers());
                                }
                            }


                        }
                    });
                }

                public void reset() {
                    dataVector = new Vector();
                    fireTableDataChanged();
                }


                /**
                 * Owner names in row order, skipping rows whose owner is still empty.
                 */
                public Vector getOwnerMembers() {
                    Vector result = new Vector();

                    for (int row = 0; row < this.getRowCount(); row++) {
                        String value = (String) this.getValueAt(row, 0);

                        if (value != null && value.length() > 0)
                            result.add(value);
                    }

                    return result;
                }

                /**
                 * Union of all backup lists minus every owner. For example, rows A→[B, C] and
                 * B→[D] give {B, C, D} minus {A, B}, that is {C, D}.
                 */
                public HashSet getBackupOnlyMembers() {
                    HashSet result = new HashSet();

                    for (int row = 0; row < this.getRowCount(); row++) {
                        for (Iterator iter = ((Vector) this.getValueAt(row, 1)).iterator(); iter.hasNext(); ) {
                            result.add(iter.next());
                        }
                    }

                    for (Iterator iter = getOwnerMembers().iterator(); iter.hasNext(); ) {
                        Object member = iter.next();
                        result.remove(member);
                    }

                    return result;
                }
            }

            public BackupMembersPanel(java.awt.Component parent) {
                // An exception from init is logged and not thrown.
                try {
                    init();
                    reset();

                } catch (java.lang.Exception ex) {
                    if (_logger.isLoggable(Level.SEVERE))
                        _logger.log(Level.SEVERE, ex.toString(), ex);
                }
            }

            void init() throws Exception {

                // Each rendered cell gets its own text as a tooltip, so long backup lists can be
                // read on hover.
                table = new JTable(tableModel) {
                    public Component prepareRenderer(TableCellRenderer renderer,
                                                     int rowIndex, int vColIndex) {
                        Component c = super.prepareRenderer(renderer, rowIndex, vColIndex);


                        if (c instanceof JComponent) {
                            JComponent jc = (JComponent) c;
                            Object value = getValueAt(rowIndex, vColIndex);

                            if (value != null)
                                jc.setToolTipText(value.toString());
                        }
                        return c;
                    }
                };


                butAdd.setMnemonic(KeyEvent.VK_A);
                butAdd.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {

                        // Commits a pending edit before the row count changes, so the edited value
                        // lands in the row it belongs to.
                        if (table.isEditing())
                            table.getCellEditor().stopCellEditing();

                        // The new row has an empty owner and an empty backup vector. Column 1 must
                        // always hold a Vector, because the editors and getBackupOnlyMembers cast
                        // it.
                        tableModel.addRow(new Object[]{"", new Vector()});
                        updateButtonsEnableStatus();
                    }
                });

                butRemove.setMnemonic(KeyEvent.VK_R);
                butRemove.addActionListener(new ActionListener() {
                    Object value;
                    HashSet backupOnly;

                    public void actionPerformed(ActionEvent e) {
                        if (table.isEditing())
                            table.getCellEditor().stopCellEditing();

                        int rowIndex = table.getSelectedRow();

                        if (rowIndex != -1) {
                            value = tableModel.getValueAt(rowIndex, 0);

                            // Frees the owner name so the combo can offer it again.
                            mi_selectedMembers.remove(value);

                            tableModel.removeRow(rowIndex);

                            backupOnly = tableModel.getBackupOnlyMembers();

                            // When no backup-only names remain, the table is cleared outright;
                            // otherwise it is synced to the new set.
                            if (backupOnly.size() > 0)
                                mi_backupOnlyPanel.updateTable(backupOnly);
                            else
                                mi_backupOnlyPanel.tableModel.reset();
                        }

                        updateButtonsEnableStatus();
                    }
                });

                butRemoveAll.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // reset also clears the backup-only table and updates the button states.
                        reset();
                    }
                });

                butShow.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {

                        if (_logger.isLoggable(Level.INFO)) {
                            _logger.info("OPERATION: " + m_operationTable
                                    + "\nBackup members:");
                        }

                        HashMap backups = (HashMap) mi_backupMembersPanel.saveSettings();
                        for (Iterator iter = backups.keySet().iterator(); iter.hasNext(); ) {
                            Object key = iter.next();
                            if (_logger.isLoggable(Level.INFO))
                                _logger.info(key + " : " + backups.get(key));
                        }

                        if (_logger.isLoggable(Level.SEVERE)) {
                            _logger.info("Backup ONLY:\n"
                                    + mi_backupOnlyPanel.saveSettings());
                        }
                    }
                });

                TableColumnModel columnModel = table.getColumnModel();
                // The combo starts with all group members, and MemberCellEditor replaces its model
                // at the start of each edit.
                columnModel.getColumn(0).setCellEditor(new MemberCellEditor(new JComboBox(m_allGroupMembers), table));
                // Must be created after the table exists, because its constructor copies the
                // table's background and font.
                columnModel.getColumn(1).setCellEditor(new BackupCellEditor());
                table.setAutoscrolls(true);
                table.setAutoCreateColumnsFromModel(false);
                table.setRowHeight(table.getRowHeight() + ADD_ROW_HEIGHT);
                table.getTableHeader().addMouseListener(m_columnSortListener);

                JScrollPane scrollPanel =
                        new JScrollPane(table);
                table.setPreferredScrollableViewportSize(new Dimension(5, 5));

                scrollPanel.setPreferredSize(new Dimension(5, 5));

                butAdd.setText("Add");
                butRemove.setText("Remove");
                butRemoveAll.setText("Remove All");
                butShow.setText("Show");

                // add components
                setLayout(new GridBagLayout());

                // The table spans three grid rows in column 0, and the three buttons stack in
                // column 1.
                add(scrollPanel, new GridBagConstraints(0, 0, 1, 3, 1, 1,
                        GridBagConstraints.NORTH,
                        GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));


                add(butAdd, new GridBagConstraints(1, 0, 1, 1, 0, 0,
                        GridBagConstraints.CENTER,
                        GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
                add(butRemove, new GridBagConstraints(1, 1, 1, 1, 0, 0,
                        GridBagConstraints.CENTER,
                        GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));

                add(butRemoveAll, new GridBagConstraints(1, 2, 1, 1, 0, 0,
                        GridBagConstraints.NORTH,
                        GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));

            }

            public void updateButtonsEnableStatus() {
                // Each member can own at most one row, so Add stays enabled only while there are
                // fewer rows than group members. With 3 members and 3 rows, Add is disabled.
                boolean b = table.getRowCount() < m_allGroupMembers.size();
                butAdd.setEnabled(b);

                b = table.getRowCount() > 0;
                butRemove.setEnabled(b);

                butRemoveAll.setEnabled(b);
            }

            /**
             * Outside "Fail To Backup", all three buttons are disabled whatever the row count.
             */
            public void updateButtonsEnabledStatus(boolean failToBackup) {
                if (failToBackup) {
                    updateButtonsEnableStatus();
                } else {

                    butAdd.setEnabled(false);
                    butRemove.setEnabled(false);
                    butRemoveAll.setEnabled(false);
                }
            }

            public void reset() {
                // Stops a live edit first so the editor does not write into data that is about to
                // be discarded.
                if (table.isEditing())
                    table.getCellEditor().stopCellEditing();

                tableModel.reset();
                mi_selectedMembers.clear();
                mi_backupOnlyPanel.reset();

                updateButtonsEnableStatus();
            }

            public void restoreSettings(Object obj) {
                if (obj == null)
                    return;

                // Each map entry becomes one row, appended in HashMap iteration order.
                HashMap backupMembers = (HashMap) obj;
                Object memberName = null;
                List backups = null;

                // reset clears both tables, so the backup-only table must be restored after this
                // method.
                reset();

                for (Iterator iter = backupMembers.keySet().iterator(); iter.hasNext(); ) {
                    memberName = iter.next();
                    backups = (List) backupMembers.get(memberName);

                    // The saved lists are copied into Vectors because column 1 is always cast to
                    // Vector.
                    Vector tmpBackups = new Vector();
                    for (Iterator iter1 = backups.iterator(); iter1.hasNext(); ) {
                        tmpBackups.add(iter1.next());
                    }

                    tableModel.addRow(new Object[]{memberName, tmpBackups});
                    // addRow fires an insert event, which the model listener ignores, so the owner
                    // is recorded here.
                    mi_selectedMembers.add(memberName);
                }
            }

            /**
             * Also edits the table: rows with a blank owner or no backups are removed from the
             * model, not just skipped. For example, rows A→[B], ""→[] and C→[] give {A: [B]} and
             * leave a single row. If two rows share an owner, the later one wins.
             */
            public Object saveSettings() {
                //return fail-over description
                HashMap<String, Vector> result = new HashMap<String, Vector>();
                for (Iterator iter = tableModel.getDataVector().iterator(); iter.hasNext(); ) {
                    Vector v = (Vector) iter.next();

                    String member = (String) v.get(0);
                    Vector backups = (Vector) v.get(1);

                    if (member == null || member.trim().length() <= 0 || backups.size() <= 0) {
                        iter.remove();
                        continue;
                    }

                    result.put(member, backups);
                }

                tableModel.fireTableDataChanged();
                return result;
            }


        }

        /**
         * The operation name is the key the outer restoreSettings uses to pick this panel's
         * description.
         */
        public FailOverPolicyDescriptionPanel(java.awt.Component parent, String operationName) {
            try {
                mi_operationName = operationName;

                jbInit();
            } catch (java.lang.Exception ex) {
                if (_logger.isLoggable(Level.SEVERE))
                    _logger.log(Level.SEVERE, ex.toString(), ex);
            }
        }

        void jbInit() throws Exception {

            mi_tabbedPaneBackups.add(mi_backupMembersPanel, "Backup Members");
            mi_tabbedPaneBackups.add(mi_backupOnlyPanel, "Backup Only");

            setLayout(new BorderLayout());
            add(mi_tabbedPaneBackups, BorderLayout.CENTER);

        }

        /**
         * Switches both sub-tabs and every component inside them. When enabling, the button states
         * are then recomputed from the row and member counts.
         */
        public void setTabsEnabled(boolean enable) {
            mi_tabbedPaneBackups.setEnabledAt(0, enable);
            mi_tabbedPaneBackups.setEnabledAt(1, enable);

            JSpaceUIUtils.setAWTComponentsStatus(mi_backupOnlyPanel, enable);
            JSpaceUIUtils.setAWTComponentsStatus(mi_backupMembersPanel, enable);

            if (enable) {
                mi_backupMembersPanel.updateButtonsEnableStatus();
            }
        }


        public void reset() {
            mi_backupMembersPanel.reset();
            mi_backupOnlyPanel.reset();
        }

        public void restoreSettings(Object obj) {
            if (obj == null)
                return;

            FailOverPolicy.FailOverPolicyDescription descr = (FailOverPolicy.FailOverPolicyDescription) obj;

            // Backup members are restored first, because the backup-only rows are rebuilt from
            // them.
            mi_backupMembersPanel.restoreSettings(descr.m_BackupMemberNames);
            mi_backupOnlyPanel.restoreSettings(descr.m_BackupOnly);
        }

        public Object saveSettings() {
            //no-op. The description from this panel is saved by saveSettingsTo method
            return null;
        }

        /**
         * Writes both fields of the description. The backup-members save also removes incomplete
         * rows from its table.
         */
        public void saveSettingsTo(FailOverPolicy.FailOverPolicyDescription description) {
            description.m_BackupMemberNames = (HashMap) mi_backupMembersPanel.saveSettings();
            description.m_BackupOnly = (Vector) mi_backupOnlyPanel.saveSettings();
        }

    }

    /**
     * Rows follow OPERATIONS with the columns Enable, Operation, Policy Type and Disable Alternate
     * Group. Edits here drive the tabs and the enabled state of the backup panels.
     */
    private class OperationsTable extends JTable {
        final String[] COLUMN_LABELS = new String[]{"Enable", "Operation", "Policy Type", "Disable Alternate Group"};
        /**
         * Row of the Default operation, which the listener switches back on when needed.
         */
        final int OPERATION_DEFAULT = 0;
        CustomTableModel tableModel = new CustomTableModel();
        JComboBox cmboxPolicyType = new JComboBox(POLICY_TYPE);
        /**
         * Policy type of the row when the current edit began. The listener writes it back if
         * "Immediately Fail To Alternate" is rejected.
         */
        Object previousPolicyType;


        class PolicyTypeCellEditor extends DefaultCellEditor {
            JComboBox combo;
            JTable table;

            public PolicyTypeCellEditor(JComboBox combo, JTable table) {
                super(combo);
                this.combo = combo;
                this.table = table;
                combo.setFont(table.getFont());
            }

            public boolean isCellEditable(EventObject ev) {
                // Records the current type before editing starts so the listener can revert an
                // invalid choice. A click edits the clicked row, which is selected only after the
                // edit has started.
                int row = ev instanceof MouseEvent ? table.rowAtPoint(((MouseEvent) ev).getPoint()) : table.getSelectedRow();
                previousPolicyType = table.getValueAt(row, 2);
                return super.isCellEditable(ev);
            }

        }

        class CustomTableModel extends DefaultTableModel {

            public CustomTableModel() {
                for (int i = 0; i < COLUMN_LABELS.length; i++)
                    addColumn(COLUMN_LABELS[i]);

                addTableModelListener(new TableModelListener() {
                    public void tableChanged(TableModelEvent ev) {
                        if (ev.getType() == TableModelEvent.UPDATE) {
                            // Whole-table refreshes from updateDataVector carry column
                            // ALL_COLUMNS, so neither column branch below runs for them.
                            int selectedRowIndex = ev.getFirstRow();

                            //get enable status of selected operation
                            CustomTableModel model = (CustomTableModel) ev.getSource();
                            boolean enabled = ((Boolean) model.getValueAt(selectedRowIndex, 0)).booleanValue();

                            //get policy type of selected operation
                            String policyType = (String) model.getValueAt(selectedRowIndex, 2);

                            if (ev.getColumn() == 0) {

                                //change selected tab based on the enable status of the
                                //selected operation.
                                m_tabbedPanOperations.setEnabledAt(selectedRowIndex, enabled);

                                if (enabled)
                                    m_tabbedPanOperations.setSelectedIndex(selectedRowIndex);
                                else {

                                    // Default may be switched off only while Write, Read, Take and
                                    // Notify are all on. Otherwise Default is ticked again, which
                                    // re-enters this listener and selects its tab. For example,
                                    // unticking Write while Read is off forces Default back on.
                                    if (!isBasicOperationsEnabled()) {
                                        m_operationTable.setValueAt(Boolean.TRUE, OPERATION_DEFAULT, 0);

                                        return;
                                    }

                                    // Reached only when Default was unticked with the four other
                                    // operations on. Selection moves to the index returned by
                                    // NewGroup.getEnabledTabIndex, and -1 falls back to
                                    // re-enabling Default.
                                    int rowIndex = NewGroup.getEnabledTabIndex(m_tabbedPanOperations);

                                    if (rowIndex == -1) {
                                        rowIndex = OPERATION_DEFAULT;
                                        m_tabbedPanOperations.setEnabledAt(rowIndex, true);
                                        m_operationTable.setValueAt(Boolean.TRUE, OPERATION_DEFAULT, 0);
                                    }

                                    // Moves the table selection and the visible tab together to
                                    // the chosen row.
                                    m_operationTable.changeSelection(rowIndex, 1, false, false);
                                    m_tabbedPanOperations.setSelectedIndex(rowIndex);
                                }
                            }

                            //enable components which allow definition of fail-over backup members,
                            //only if the selected operation policy is 'Fail To Backup'
                            if (ev.getColumn() == 2) {

                                boolean failToBackup = policyType.equals(POLICY_TYPE[1]);
                                m_panOperationPolicyDesc[selectedRowIndex].setTabsEnabled(failToBackup);

                                // The choice is rejected when no alternate group is selected.
                                // Writing back the old type fires this listener again on column 2,
                                // which reapplies that type's tab state.
                                if (policyType.equals(POLICY_TYPE[2])
                                        && !m_panAlternateGroups.hasSelectedItems()) {

                                    JOptionPane.showMessageDialog(m_parent,
                                            "This policy type requires the alternate group declaration."
                                    );

                                    if (previousPolicyType != null)
                                        model.setValueAt(previousPolicyType, selectedRowIndex, 2);

                                    return;
                                }

                                // This policy forces Disable Alternate Group off, and
                                // isCellEditable keeps that cell locked while the policy stays.
                                if (policyType.equals(POLICY_TYPE[2]))
                                    model.setValueAt(Boolean.FALSE, selectedRowIndex, 3);


                            }
                        }
                    }
                });
            }

            /**
             * True only when rows 1 to 4 are all enabled; row 0 (Default) is not checked.
             */
            public boolean isBasicOperationsEnabled() {
                for (int i = 1; i < OPERATIONS.length; i++)
                    if (!isOperationEnabled(i))
                        return false;

                return true;
            }

            public boolean isOperationEnabled(int row) {
                return ((Boolean) getValueAt(row, 0)).booleanValue();
            }


            /**
             * Replaces all rows at once and fires a rows-updated event for the full range, which
             * the listener treats as neither a column-0 nor a column-2 edit.
             */
            public void updateDataVector(Vector dataVec) {
                dataVector = dataVec;
                fireTableRowsUpdated(0, dataVec.size() - 1);
            }


            public boolean isCellEditable(int row, int column) {
                //only the enable column is editable for a disabled operation.
                if (column != 0 && !isOperationEnabled(row))
                    return false;

                //alternate aroup can be disabled, only if policy type
                //is not 'Immediately Fail To Alternate' for the selected operation

                if (column == 3) {
                    String policyType = (String) getValueAt(row, 2);
                    return !policyType.equals(POLICY_TYPE[2]);
                }

                //operation column isn't editable
                return column != 1;

            }

            public Class getColumnClass(int columnIndex) {
                // Needs a row 0. Columns 0 and 3 resolve to Boolean and render as checkboxes,
                // while column 2 keeps the default class for the combo editor.
                if (columnIndex != 2) {
                    Vector v = dataVector.elementAt(0);
                    return v.elementAt(columnIndex).getClass();
                }

                return super.getColumnClass(columnIndex);
            }

        }

        public OperationsTable() {
            try {

                // Every operation starts disabled, with "Fail To Available" and the alternate
                // group allowed.
                for (int i = 0; i < OPERATIONS.length; i++)
                    tableModel.addRow(new Object[]{
                            Boolean.FALSE,
                            OPERATIONS[i],
                            POLICY_TYPE[0],
                            Boolean.FALSE});


                //set model
                setModel(tableModel);
                setRowHeight(getRowHeight() + 2);

                getColumnModel().getColumn(2).setCellEditor(new PolicyTypeCellEditor(cmboxPolicyType, this));

                // Selecting an enabled row shows its tab. Selecting a disabled row leaves the
                // current tab in place.
                getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                    public void valueChanged(ListSelectionEvent e) {
                        if (e.getValueIsAdjusting()) {
                            return;
                        }

                        ListSelectionModel lsm = (ListSelectionModel) e.getSource();
                        if (!lsm.isSelectionEmpty()) {
                            //find selected row
                            int selectedRow = lsm.getMinSelectionIndex();

                            if (tableModel.isOperationEnabled(selectedRow))
                                m_tabbedPanOperations.setSelectedIndex(selectedRow);
                        }
                    }
                });

                getColumnModel().getColumn(0).setMaxWidth(ENABLE_COLUMN_WIDTH);
                getColumnModel().getColumn(0).setMinWidth(ENABLE_COLUMN_WIDTH);
                getTableHeader().addMouseListener(m_columnSortListener);

            } catch (java.lang.Exception ex) {
                if (_logger.isLoggable(Level.SEVERE))
                    _logger.log(Level.SEVERE, ex.toString(), ex);
            }
        }

        /**
         * Rebuilds the default rows through updateDataVector, then selects the Default row.
         */
        public void reset() {

            Vector newDataVector = new Vector();

            int rowCount = m_operationTable.getRowCount();
            for (int i = 0; i < rowCount; i++) {
                Vector rowVector = new Vector(4);

                rowVector.add(Boolean.FALSE);
                rowVector.add(OPERATIONS[i]);
                rowVector.add(POLICY_TYPE[0]);
                rowVector.add(Boolean.FALSE);

                newDataVector.add(rowVector);
            }

            m_operationTable.tableModel.updateDataVector(newDataVector);
            clearSelection();
            changeSelection(OPERATION_DEFAULT, 0, false, false);
        }

        /**
         * Returns {enabled flag, policy index as Integer, disable-alternate flag}. For example,
         * "Fail To Backup" gives Integer 1. A policy string not in POLICY_TYPE leaves the middle
         * slot null.
         */
        public Object[] getOperationSettings(int row) {
            Object[] result = new Object[3];

            Boolean enabled = (Boolean) getValueAt(row, 0);
            result[0] = enabled;

            Object policyType = getValueAt(row, 2);

            for (int i = 0; i < POLICY_TYPE.length; i++) {
                if (policyType.equals(POLICY_TYPE[i]))
                    result[1] = Integer.valueOf(i);
            }

            result[2] = getValueAt(row, 3);

            return result;
        }


        /**
         * Checks every row, including rows whose operation is disabled.
         */
        public boolean hasPolicyType(String policyType) {
            for (int row = 0; row < this.getRowCount(); row++) {
                if (getValueAt(row, 2).equals(policyType))
                    return true;
            }

            return false;
        }


        /**
         * The operation argument is a row index in OPERATIONS order.
         */
        public boolean hasPolicyType(int operation, String policyType) {
            return getValueAt(operation, 2).equals(policyType);
        }

        public boolean isOperationEnabled(int row) {
            return tableModel.isOperationEnabled(row);
        }
    }

    private class AlternateGroupSelectionFilter implements TwoSelectionListPanel.ISelectionFilter {
        OperationsTable table;
        TwoSelectionListPanel selectPanel;

        public AlternateGroupSelectionFilter(OperationsTable table, TwoSelectionListPanel selectPanel) {
            this.table = table;
            this.selectPanel = selectPanel;
        }

        /**
         * Warns and returns false when some row uses "Immediately Fail To Alternate" and exactly
         * one alternate group is selected; in every other case it returns true.
         */
        public boolean process() {
            boolean result = table.hasPolicyType(POLICY_TYPE[2])
                    && selectPanel.selectedItemsModel.size() == 1;

            if (result) {
                JOptionPane.showMessageDialog(m_parent,
                        "Definition of <" + POLICY_TYPE[2] + "> policy type,\n"
                                + "requires the alternate group declaration.");
            }

            return !result;
        }
    }


    //-------------------------------------------
    //    public methods
    //-------------------------------------------
    public GroupFailOverPanel(JFrame parent, GroupInfo info, GroupInfo[] allGroups) {
        // The description panels must exist before jbInit adds them as tabs. jbInit must run
        // before init, because restoreSettings writes to the timeout field that jbInit creates.
        m_parent = parent;
        try {
            String groupName = null;

            if (info != null)
                groupName = info.groupName;

            m_panAlternateGroups = new TwoSelectionListPanel(true, groupName);
            m_panAlternateGroups.setSelectionFilter(
                    new AlternateGroupSelectionFilter(m_operationTable, m_panAlternateGroups));

            // One shared dialog owned by the parent frame, used by the backup editors of all
            // operations.
            m_backupMembersDialog = new BackupMembersDialog(parent);
            m_panOperationPolicyDesc = new FailOverPolicyDescriptionPanel[OPERATIONS.length];

            for (int i = 0; i < m_panOperationPolicyDesc.length; i++)
                m_panOperationPolicyDesc[i] = new FailOverPolicyDescriptionPanel(this, OPERATIONS[i]);

            jbInit();
            init(info, allGroups);

        } catch (java.lang.Exception ex) {
            // A failure anywhere in construction is logged, not thrown, and the panel may be
            // partly built.
            if (_logger.isLoggable(Level.SEVERE))
                _logger.log(Level.SEVERE, ex.toString(), ex);
        }
    }

    public GroupFailOverPanel(JFrame parent) {
        this(parent, null, null);
    }

    public GroupFailOverPanel() {
        // The owner frame is a new JFrame that is never shown.
        this(new JFrame());
    }

    /**
     * Initializes this panel to specified group info and alternate groups
     * @param groupInfo group info which group fail-over is defined for.
     * @param availableAltGroups groups which can be selected as alternate groups
     * for the declared group fail-over
     */
    public void init(GroupInfo groupInfo, Object[] availableAltGroups) {
        m_groupInfo = groupInfo;
        m_availableAlternateGroups = availableAltGroups;

        String groupToRemove = null;
        Object[] altGroups = null;
        // Cleared first so that repeated calls do not pile up members. With a null groupInfo, the
        // list stays empty.
        m_allGroupMembers.clear();

        if (groupInfo != null) {
            groupToRemove = groupInfo.groupName;

            if (groupInfo.failOverInfo != null)
                altGroups = groupInfo.failOverInfo.alterGroup;

            for (int i = 0; i < groupInfo.groupMembers.length; i++) {
                ClusterMemberInfo item = groupInfo.groupMembers[i];

                // Null entries in the member array are skipped.
                if (item != null)
                    m_allGroupMembers.add(item.memberName);
            }

            // Runs after the member list is filled. The alternate-group lists are set only after
            // this call, from the same fail-over info.
            restoreSettings(groupInfo.failOverInfo);
        }

        // The group's own name is passed together with the available and currently selected
        // alternate groups.
        m_panAlternateGroups.setListModels(availableAltGroups, altGroups, groupToRemove);
    }

    /**
     * Builds the layout of this panel.
     */
    void jbInit() throws Exception {

        labFailOverFindTimeout = new JLabel("Find Timeout Msec:");
        txtfFailOverFindTimeout = new WholeNumberField();

        JPanel panTimeOut = new JPanel(new GridBagLayout());
        panTimeOut.setBorder(BorderFactory.createCompoundBorder(
                new TitledBorder(BorderFactory.createEtchedBorder(java.awt.Color.white, new Color(142, 142, 142))
                        , ""),
                BorderFactory.createEmptyBorder(2, 2, 2, 2)));

        panTimeOut.add(labFailOverFindTimeout,
                new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.WEST,
                        GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        panTimeOut.add(txtfFailOverFindTimeout,
                new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
                        GridBagConstraints.WEST,
                        GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));

        m_panAlternateGroups.setBorder(BorderFactory.createCompoundBorder(
                new TitledBorder(BorderFactory.createEtchedBorder(java.awt.Color.white, new Color(142, 142, 142))
                        , ""),
                BorderFactory.createEmptyBorder(2, 2, 2, 2)));
        JPanel panAlternate = new JPanel(new BorderLayout());
        panAlternate.add(panTimeOut, BorderLayout.SOUTH);
        panAlternate.add(m_panAlternateGroups, BorderLayout.CENTER);

        for (int i = 0; i < m_panOperationPolicyDesc.length; i++)
            m_tabbedPanOperations.add(m_panOperationPolicyDesc[i], OPERATIONS[i]);

        JScrollPane operationsScrollPane = new JScrollPane(m_operationTable);
        // Only the height is fixed, so the operations table keeps a set strip at the top while the
        // width follows the layout.
        operationsScrollPane.setPreferredSize(new Dimension(5, 109));

        m_panPolicyDesc.setLayout(new BorderLayout());
        m_panPolicyDesc.add(operationsScrollPane, BorderLayout.NORTH);
        m_panPolicyDesc.add(m_tabbedPanOperations, BorderLayout.CENTER);

        m_tabbedPaneFO.add(m_panPolicyDesc, "Policy Description");
        m_tabbedPaneFO.add(panAlternate, "Alternate Groups");

        setLayout(new BorderLayout());
        failBackCheckBox.setMnemonic('F');
        add(failBackCheckBox, BorderLayout.NORTH);
        add(m_tabbedPaneFO, BorderLayout.CENTER);

        // Keeps the table selection on the row of the visible tab. The inequality check stops this
        // listener and the table's selection listener from setting each other in a loop.
        m_tabbedPanOperations.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                int row = m_tabbedPanOperations.getSelectedIndex();

                if (row != m_operationTable.getSelectedRow())
                    m_operationTable.changeSelection(row, row, false, false);
            }
        });
    }

    /**
     *
     * @param memberName member which should be added to backup member list
     */
    public void addGroupMember(String memberName) {
        // No duplicate check is made. The Add buttons are recomputed because the member count
        // bounds the number of rows.
        m_allGroupMembers.add(memberName);
        updateAllPolicyDescButtonsStatus();
    }

    /**
     *
     * @param memberName member which should be removed from backup member list
     */
    public boolean removeGroupMember(String memberName) {
        // Removes only the first occurrence. Rows that already name the member keep it; only the
        // candidate lists and the button states change.
        boolean result = m_allGroupMembers.remove(memberName);
        updateAllPolicyDescButtonsStatus();
        return result;
    }

    /**
     * For each enabled panel, the buttons stay usable only when that operation's row has "Fail To
     * Backup".
     */
    private void updateAllPolicyDescButtonsStatus() {
        for (int i = 0; i < m_panOperationPolicyDesc.length; i++) {

            if (m_panOperationPolicyDesc[i].isEnabled())
                m_panOperationPolicyDesc[i].mi_backupMembersPanel.updateButtonsEnabledStatus(
                        m_operationTable.hasPolicyType(i, POLICY_TYPE[1]));

        }
    }

    public void setEnableComponentsStatus(boolean isEnabled) {
        // Always returns to the Policy Description tab before switching the enabled state.
        m_tabbedPaneFO.setSelectedIndex(0);
        m_tabbedPaneFO.setEnabled(isEnabled);

        JSpaceUIUtils.setAWTComponentsStatus(m_panPolicyDesc, isEnabled);

        // After a blanket enable, the button states are recomputed per operation.
        if (isEnabled)
            updateAllPolicyDescButtonsStatus();
    }

    public void reset() {

        // 2000 is the same fallback that saveSettings uses for a non-positive timeout.
        txtfFailOverFindTimeout.setValueInt(2000);

        m_panAlternateGroups.reset();


        failBackCheckBox.setSelected(false);

        // All operation tabs are disabled and each description panel is cleared. The later table
        // reset fires an all-columns event, so the listener does not re-enable any tab.
        for (int i = 0; i < m_tabbedPanOperations.getTabCount(); i++) {
            m_tabbedPanOperations.setEnabledAt(i, false);
            m_panOperationPolicyDesc[i].reset();
        }

        // The table reset also selects the Default row.
        m_operationTable.reset();
    }

    public void restoreSettings(Object obj) {
        if (obj == null)
            return;

        // Any other object is ignored, and the current settings stay.
        if (!(obj instanceof FailOverPolicy)) {
            return;
        }
        FailOverPolicy failOverInfo = (FailOverPolicy)obj;

            // The timeout is cast to int for the number field.
            txtfFailOverFindTimeout.setValueInt((int) failOverInfo.spaceFinderTimeout);

            failBackCheckBox.setSelected(failOverInfo.isFailBackEnabled());

            // Keyed by operation name, so each description panel finds its own description through
            // mi_operationName.
            HashMap foPolicyDesc = new HashMap();
            foPolicyDesc.put(OPERATIONS[0], failOverInfo.m_DefaultFOPolicy);
            foPolicyDesc.put(OPERATIONS[1], failOverInfo.m_WriteFOPolicy);
            foPolicyDesc.put(OPERATIONS[2], failOverInfo.m_ReadFOPolicy);
            foPolicyDesc.put(OPERATIONS[3], failOverInfo.m_TakeFOPolicy);
            foPolicyDesc.put(OPERATIONS[4], failOverInfo.m_NotifyFOPolicy);

            //restore all details settings
            for (int i = 0; i < m_panOperationPolicyDesc.length; i++) {
                Object desc = foPolicyDesc.get(m_panOperationPolicyDesc[i].mi_operationName);

                if (desc != null)
                    m_panOperationPolicyDesc[i].restoreSettings(desc);

                // A tab is enabled exactly when its operation has a saved description.
                m_tabbedPanOperations.setEnabledAt(i, desc != null);
            }

            //restore operations table
            Vector newDataVector = new Vector();
            for (int i = 0; i < OPERATIONS.length; i++) {
                FailOverPolicy.FailOverPolicyDescription desc = (FailOverPolicy.FailOverPolicyDescription) foPolicyDesc.get(OPERATIONS[i]);

                Boolean isEnabled = desc != null;
                String policyType =
                        desc != null ? POLICY_TYPE[desc.m_PolicyType] : POLICY_TYPE[0];//'Fail to Avaialable' type by default

                Boolean isDisableAlternateGroup = desc != null ? desc.m_DisableAlternateGroups : Boolean.FALSE;

                Vector rowVector = new Vector(4);

                rowVector.add(isEnabled);

                rowVector.add(OPERATIONS[i]);

                rowVector.add(policyType);
                rowVector.add(isDisableAlternateGroup);

                newDataVector.add(rowVector);
            }

            // Alternate groups are not restored here: init passes them straight to the
            // alternate-group panel.
            m_operationTable.tableModel.updateDataVector(newDataVector);

    }

    public Object saveSettings() {
        FailOverPolicy failOverInfo = new FailOverPolicy();

        failOverInfo.alterGroup = m_panAlternateGroups.getSelectedItems();
        // A zero or negative timeout is saved as 2000.
        failOverInfo.spaceFinderTimeout = txtfFailOverFindTimeout.getValueInt() > 0 ? txtfFailOverFindTimeout.getValueInt() : 2000;

        failOverInfo.setFailBackEnabled(failBackCheckBox.isSelected());

        HashMap foPolicyDesc = new HashMap();

        for (int i = 0; i < m_panOperationPolicyDesc.length; i++) {
            FailOverPolicy.FailOverPolicyDescription desc = null;
            Object[] operSet = m_operationTable.getOperationSettings(i);

            // Disabled operations store null, so the matching FailOverPolicy field ends up null.
            if (((Boolean) operSet[0]).booleanValue()) {
                desc = new FailOverPolicy.FailOverPolicyDescription();
                desc.m_PolicyType = ((Integer) operSet[1]).intValue();
                desc.m_DisableAlternateGroups = (Boolean) operSet[2];
                // Backup data is attached only for policy index 1 ("Fail To Backup"). For example,
                // an enabled Read row with "Fail To Available" saves type 0 and no backup lists.
                if (desc.m_PolicyType == 1)
                    m_panOperationPolicyDesc[i].saveSettingsTo(desc);
            }

            foPolicyDesc.put(OPERATIONS[i], desc);
        }

        // Each OPERATIONS index maps to a fixed FailOverPolicy field, mirroring the mapping in
        // restoreSettings.
        failOverInfo.m_DefaultFOPolicy = (FailOverPolicy.FailOverPolicyDescription) foPolicyDesc.get(OPERATIONS[0]);
        failOverInfo.m_WriteFOPolicy = (FailOverPolicy.FailOverPolicyDescription) foPolicyDesc.get(OPERATIONS[1]);
        failOverInfo.m_ReadFOPolicy = (FailOverPolicy.FailOverPolicyDescription) foPolicyDesc.get(OPERATIONS[2]);
        failOverInfo.m_TakeFOPolicy = (FailOverPolicy.FailOverPolicyDescription) foPolicyDesc.get(OPERATIONS[3]);
        failOverInfo.m_NotifyFOPolicy = (FailOverPolicy.FailOverPolicyDescription) foPolicyDesc.get(OPERATIONS[4]);

        return failOverInfo;
    }

    public boolean canRemoveAlternateGroup() {
        // Reads the stored fail-over info, not the current selection, and needs m_groupInfo to be
        // set. It is true only when that info exists, no row (enabled or not) uses "Immediately
        // Fail To Alternate", and at least one alternate group is stored.
        return m_groupInfo.failOverInfo != null &&//if group has fail-over info
                !m_operationTable.hasPolicyType(POLICY_TYPE[2])//and doesn't use Immediat..ly Fail to Alternate
                //and there are alternate groups 
                && m_groupInfo.failOverInfo.alterGroup.length >= 1;
    }

    /**
     * Static, so the dialog and every inner panel log through this same logger.
     */
    private final static Logger _logger = Logger.getLogger("com.gigaspaces.admin.ui.cluster.view");
}
