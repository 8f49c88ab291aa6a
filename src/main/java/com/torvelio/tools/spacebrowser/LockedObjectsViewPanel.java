/*
 * Shows one transaction's details in four read-only fields above a table that lists the objects it
 * holds locked, one row per object. displayLockedObjects stores the space proxy, fills the fields
 * and hands the list to the inner table model. The model turns each entry's uid, class name,
 * operation code and lock code into display text, and fires row-deleted and row-inserted events so
 * the table redraws. clear empties both the fields and the table. A double click on a row looks
 * the object up in the stored proxy by its uid and opens it in the JOI Inspector; rows exist only
 * after displayLockedObjects has run, so the proxy is set by then.
 */
package com.torvelio.tools.spacebrowser;

import com.torvelio.core.IJSpace;
import com.torvelio.core.client.TransactionInfo;
import com.torvelio.core.client.UnderTxnLockedObject;
import com.torvelio.kernel.JSpaceUtilities;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

import org.pf.joi.Inspector;

/**
 * This panel displays the locked objects under the selected transaction.
 */
public class LockedObjectsViewPanel extends JPanel {
    /**
     * Owner for the message dialogs and the frame whose cursor shows the wait state while an
     * object is inspected.
     */
    private JFrame _parentFrame;
    private JTable _objectsTable;
    private LockedObjectsTableModel _objectsTableModel;
    /**
     * Set by displayLockedObjects; double-click lookups go to this proxy, so it must be the one
     * the displayed list came from.
     */
    private IJSpace _selSpaceProxy;

    /**
     * Locked objects table column indices.
     */
    private final int CI_UID = 0, CI_CLASS_NAME = 1,
            CI_OPERATION_TYPE = 2, CI_LOCK_TYPE = 3;

    /**
     * This text fields displays the transaction details. ( ID, Type, Status,
     * etc.)
     */
    private JTextField _transactionIDField = new JTextField();
    private JTextField _transactionTypeField = new JTextField();
    private JTextField _transactionStatusField = new JTextField();
    private JTextField _lockedObjectsAmountField = new JTextField();

    /**
     * Constructs the LockedObjectsViewPanel.
     *
     * @param parentFrame The parent frame of this panel.
     */
    public LockedObjectsViewPanel(JFrame parentFrame) {
        this._parentFrame = parentFrame;
        initUI();
    }

    /**
     * Initialize the UI components.
     */
    private void initUI() {
        // The model is created before the JTable so the table builds its four columns from the
        // model's column names.
        _objectsTableModel = new LockedObjectsTableModel();
        _objectsTable = new JTable(_objectsTableModel);
        // disable user column reorder
        JTableHeader header = _objectsTable.getTableHeader();
        header.setReorderingAllowed(false);

        // The columns were already created from the model in the constructor above; turning
        // auto-creation off stops a later structure-change event from rebuilding them and
        // discarding the preferred widths set below.
        _objectsTable.setAutoCreateColumnsFromModel(false);
        _objectsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        _objectsTable.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
        _objectsTable.setAutoscrolls(true);

        // Preferred widths are 200 for UID, 400 for class name and 100 each for operation and lock
        // type; AUTO_RESIZE_NEXT_COLUMN resizes only the neighbouring column when a border is
        // dragged.
        TableColumnModel tableColumnModel = _objectsTable.getColumnModel();
        tableColumnModel.getColumn(CI_OPERATION_TYPE).setPreferredWidth(100);
        tableColumnModel.getColumn(CI_LOCK_TYPE).setPreferredWidth(100);
        tableColumnModel.getColumn(CI_CLASS_NAME).setPreferredWidth(400);
        tableColumnModel.getColumn(CI_UID).setPreferredWidth(200);

        JScrollPane tableScrollPane = new JScrollPane(_objectsTable);

        Box northBox = createLabelsNorthBox();

        setLayout(new java.awt.BorderLayout());
        add(northBox, java.awt.BorderLayout.NORTH);
        add(tableScrollPane, java.awt.BorderLayout.CENTER);

        addMouseListenerToTable();

        setPreferredSize(new Dimension(500, 170));
    }

    /**
     * Creates the north box.
     *
     * @return the box
     */
    private Box createLabelsNorthBox() {
        // set text fields non-editable
        _transactionIDField.setEditable(false);
        _lockedObjectsAmountField.setEditable(false);
        _transactionStatusField.setEditable(false);
        _transactionTypeField.setEditable(false);

        // All four fields share one 180 by 21 size, and each label pair shares a width (81 for the
        // longer labels, 40 for the shorter), so the two rows line up in columns.
        Dimension fieldSize = new Dimension(180, 21);
        _transactionIDField.setPreferredSize(fieldSize);
        _lockedObjectsAmountField.setPreferredSize(fieldSize);
        _transactionStatusField.setPreferredSize(fieldSize);
        _transactionTypeField.setPreferredSize(fieldSize);

        Box northBox = new Box(BoxLayout.Y_AXIS);

        JLabel transactionIdLabel = new JLabel("Transaction ID:");
        JLabel lockedObjectsAmountLabel = new JLabel("Locked Objects:");
        JLabel transactionTypeLabel = new JLabel("Type:");
        JLabel transactionStatusLabel = new JLabel("Status:");

        Dimension labelSize1 = new Dimension(81, 21);
        Dimension labelSize2 = new Dimension(40, 21);
        transactionIdLabel.setPreferredSize(labelSize1);
        lockedObjectsAmountLabel.setPreferredSize(labelSize1);
        transactionTypeLabel.setPreferredSize(labelSize2);
        transactionStatusLabel.setPreferredSize(labelSize2);

        // Row one holds ID and status, row two the locked-object count and type; struts leave 3
        // pixels between a label and its field, 10 between pairs and 5 at the right edge.
        Box firstHorizBox = new Box(BoxLayout.X_AXIS);
        Box secondHorizBox = new Box(BoxLayout.X_AXIS);

        firstHorizBox.add(Box.createHorizontalStrut(3));
        firstHorizBox.add(transactionIdLabel);
        firstHorizBox.add(Box.createHorizontalStrut(3));
        firstHorizBox.add(_transactionIDField);
        firstHorizBox.add(Box.createHorizontalStrut(10));
        firstHorizBox.add(transactionStatusLabel);
        firstHorizBox.add(Box.createHorizontalStrut(3));
        firstHorizBox.add(_transactionStatusField);
        firstHorizBox.add(Box.createHorizontalStrut(5));

        secondHorizBox.add(Box.createHorizontalStrut(3));
        secondHorizBox.add(lockedObjectsAmountLabel);
        secondHorizBox.add(Box.createHorizontalStrut(3));
        secondHorizBox.add(_lockedObjectsAmountField);
        secondHorizBox.add(Box.createHorizontalStrut(10));
        secondHorizBox.add(transactionTypeLabel);
        secondHorizBox.add(Box.createHorizontalStrut(3));
        secondHorizBox.add(_transactionTypeField);
        secondHorizBox.add(Box.createHorizontalStrut(5));

        northBox.add(Box.createVerticalStrut(4));
        northBox.add(firstHorizBox);
        northBox.add(Box.createVerticalStrut(4));
        northBox.add(secondHorizBox);
        northBox.add(Box.createVerticalStrut(4));
        return northBox;
    }

    /**
     * Clears the panel.
     */
    public void clear() {
        _transactionIDField.setText("");
        _transactionTypeField.setText("");
        _transactionStatusField.setText("");
        _lockedObjectsAmountField.setText("");
        // The model fires a row-deletion event only when it had rows.
        _objectsTableModel.clear();
    }

    /**
     * Adds mouse listener to the table in order to inspect the clicked object.
     */
    private void addMouseListenerToTable() {
        _objectsTable.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent event) {
                // Only double clicks act; rowAtPoint returns -1 for a point below the last row,
                // which maps to no object, so nothing happens.
                if (event.getClickCount() == 2) {// double click
                    int clickedRow = _objectsTable.rowAtPoint(event.getPoint());
                    UnderTxnLockedObject lockedObject = clickedRow >= 0 ? _objectsTableModel.getLockedObjectAt(clickedRow) : null;
                    if (lockedObject != null) {
                        final Object uid = lockedObject.getUid();

                        // The fetched entry is held in the field _inspectedObject so that the
                        // deferred runnable below can read it.
                        _inspectedObject = null;
                        try {
                            // The uid is passed as text; a ClassNotFoundException means the
                            // object's class is not on this client's classpath and gets a warning
                            // naming it, any other failure goes to the shared exception dialog,
                            // and both end the handler.
                            _inspectedObject = JSpaceUtilities.getObjectFromSpaceByUid(_selSpaceProxy, uid.toString());
                        } catch (ClassNotFoundException nfe) {
                            javax.swing.JOptionPane.showMessageDialog(_parentFrame,
                                    "The following class was not found. Please add it to the classpath:"
                                            + JSpaceUtilities.LINE_SEPARATOR + nfe.getMessage(),
                                    "Class Not Found",
                                    javax.swing.JOptionPane.WARNING_MESSAGE);
                            return;
                        } catch (Exception e) {
                            SpaceBrowser.showException(e.toString(), e);
                            return;
                        }

                        // A null result means no object with that uid was found in the space, and
                        // the user is told so instead of opening the inspector.
                        if (_inspectedObject == null) {
                            javax.swing.JOptionPane.showMessageDialog(_parentFrame,
                                    "Unable to inspect object. It can not be found, probably was already been removed from the space.",
                                    "Object not found",
                                    javax.swing.JOptionPane.INFORMATION_MESSAGE);
                            return;
                        }

                        // The class name is read now, on the click's thread, and captured as a
                        // final for the deferred runnable.
                        final String className = _inspectedObject.getClass().getName();

                        // Inspection runs in a later turn of the event queue; the wait cursor
                        // covers it, and the finally block restores the default cursor even if the
                        // inspector throws.
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                try {
                                    _parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                                    Inspector.inspect(uid.toString(), _inspectedObject, null, className);
                                } finally {
                                    _parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Written only by the double-click handler and read by the runnable that handler queues.
     */
    private Object _inspectedObject;

    /**
     * This method displays the locked objects in the table.
     *
     * @param spaceProxy                 the proxy from which lock objects
     *                                   were retrieved.
     * @param lockedObjectList           the locked objects list under transaction.
     * @param selectedTransactionInfo
     */
    public void displayLockedObjects(IJSpace spaceProxy,
                                     List<UnderTxnLockedObject> lockedObjectList,
                                     TransactionInfo selectedTransactionInfo) {
        _selSpaceProxy = spaceProxy;

        // The transaction id must be non-null; the locked-object count shown is simply the size of
        // the list passed in.
        _transactionIDField.setText(selectedTransactionInfo.getTxnId().toString());
        _lockedObjectsAmountField.setText(String.valueOf(lockedObjectList.size()));
        int transactionStatus = selectedTransactionInfo.getStatus();
        int transactionType = selectedTransactionInfo.getType();

        // Type and status codes are turned into names by static helpers of SpaceTransactionsPanel.
        _transactionTypeField.setText(
                SpaceTransactionsPanel.getTransactionTypeName(transactionType));

        _transactionStatusField.setText(
                SpaceTransactionsPanel.getTransactionStatusName(transactionStatus));

        // The model keeps this list object itself, not a copy, and fires the events that redraw
        // the table.
        _objectsTableModel.setLockedObjectsList(lockedObjectList);
    }

    /**
     * An inner class representing the locked objects model for view
     * within the JTable.
     */
    private class LockedObjectsTableModel extends DefaultTableModel {
        // names of the columns
        private String columnNames[] = {
                "UID",// CI_UID
                "Class Name", // CI_CLASS_NAME
                "Operation Type", // CI_OPERATION_TYPE
                "Lock Type" // CI_LOCK_TYPE
        };

        /**
         * Backing list; each element is one row, in list order.
         */
        private List<UnderTxnLockedObject> _lockedObjectsList;

        public LockedObjectsTableModel() {
            _lockedObjectsList = new ArrayList<UnderTxnLockedObject>();
        }

        /**
         * This method clears the table model.
         */
        public void clear() {
            // A deletion event fires only for a non-empty list, e.g. with 3 rows it reports rows 0
            // to 2 deleted; an empty list fires nothing.
            int listSize = _lockedObjectsList.size();

            if (listSize > 0) {
                _lockedObjectsList.clear();
                fireTableRowsDeleted(0, listSize - 1);
            }
        }

        /**
         * A null element in the list yields null for every cell of its row.
         */
        public Object getValueAt(int row, int column) {
            UnderTxnLockedObject lockedObjectInfo = _lockedObjectsList.get(row);

            if (lockedObjectInfo != null)
                return getCellValue(lockedObjectInfo, column);
            else
                return null;
        }

        public boolean isCellEditable(int row, int column) {
            return false;
        }

        public int getColumnCount() {
            return columnNames.length;
        }

        public String getColumnName(int column) {
            return columnNames[column];
        }

        /**
         * The class is taken from row 0's value; getCellValue always returns a String, so any
         * non-null first entry reports String for every column.
         */
        public Class getColumnClass(int columnIndex) {
            Object obj = getValueAt(0, columnIndex);
            return (obj != null) ? obj.getClass() : null;
        }

        public int getRowCount() {
            // DefaultTableModel's constructor runs before this class's constructor assigns the
            // list, so any row-count query made during superclass construction sees null here and
            // gets 0.
            return ((_lockedObjectsList == null)
                    ? 0
                    : _lockedObjectsList.size());
        }

        /**
         * Gets the list of locked objects for the displayed transaction.
         *
         * @return the list of locked objects
         */
        public List<UnderTxnLockedObject> getLockedObjectsList() {
            return _lockedObjectsList;
        }

        /**
         * Gets the locked object at the specified row.
         *
         * @return the locked object
         */
        public UnderTxnLockedObject getLockedObjectAt(int row) {
            return _lockedObjectsList.get(row);
        }

        /**
         * Retrieves the value to draw in the cell column.
         *
         * @param lockedObject locked object.
         * @param column       column index.
         * @return a String representing the object or "" if no value to display.
         */

        public String getCellValue(UnderTxnLockedObject lockedObject,
                                   int column) {
            // The cases use the outer class's index constants, so columnNames must stay in the
            // same order as CI_UID through CI_LOCK_TYPE.
            switch (column) {
                // CI_UID
                case CI_UID:
                    return String.valueOf(lockedObject.getUid());
                // CI_CLASS_NAME
                case CI_CLASS_NAME:
                    return String.valueOf(lockedObject.getClassName());
                // CI_OPERATION_TYPE
                case CI_OPERATION_TYPE:
                    // Operation codes 1 to 7 get the names below; any other code, such as 0 or 8,
                    // shows " - ".
                    int operationType = lockedObject.getOperationType();
                    switch (operationType) {
                        case 1:
                            return "Write";
                        case 2:
                            return "Read";
                        case 3:
                            return "Read If Exists";
                        case 4:
                            return "Take";
                        case 5:
                            return "Take If Exists";
                        case 6:
                            return "Notify";
                        case 7:
                            return "Update";
                        default:
                            return " - ";
                    }
                // CI_LOCK_TYPE
                case CI_LOCK_TYPE:
                    // Lock codes 1 and 2 are named; any other code shows " - ", and a column index
                    // outside 0 to 3 gives an empty string.
                    int lockType = lockedObject.getLockType();
                    switch (lockType) {
                        case 1:
                            return "Read Lock";
                        case 2:
                            return "Write Lock";
                        default:
                            return " - ";
                    }
                default:
                    return "";
            }
        }

        /**
         * Sets the new locked objects list in this table model.
         */
        public void setLockedObjectsList(
                List<UnderTxnLockedObject> lockedObjectsList) {
            // Both sizes are taken before the swap: the old rows are reported deleted, then the
            // new list is installed and its rows reported inserted; going from 3 to 5 entries
            // fires deleted 0 to 2 then inserted 0 to 4, and an empty list on either side fires
            // nothing for that side.
            int oldListSize = _lockedObjectsList.size();
            int newListSize = lockedObjectsList.size();

            if (oldListSize > 0)
                fireTableRowsDeleted(0, oldListSize - 1);

            _lockedObjectsList = lockedObjectsList;

            if (newListSize > 0)
                fireTableRowsInserted(0, newListSize - 1);
        }
    } // end of inner class LockedObjectsTableModel
}
