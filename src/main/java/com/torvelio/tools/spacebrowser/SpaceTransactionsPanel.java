/*
 * Shows the active transactions of one space in a table, with the locked objects of the selected
 * transaction in a lower pane. setSpace stores the proxy, looks up its admin and asks the table
 * model to refresh. The refresh queries that admin, replaces the model's row list, fires delete
 * and insert events, and then selects the previously selected transaction again if it is still
 * present. Selecting a row fetches that transaction's locked objects from the same admin and
 * passes them to LockedObjectsViewPanel. Queries run only after setInvokeRefresh(true), and the
 * RefreshPanel drives the model through IRefreshable.
 */
package com.torvelio.tools.spacebrowser;

import com.torvelio.core.IJSpace;
import com.torvelio.core.admin.IInternalRemoteJSpaceAdmin;
import com.torvelio.core.client.TransactionInfo;
import com.torvelio.core.client.UnderTxnLockedObject;
import com.torvelio.tools.IRefreshable;
import com.torvelio.tools.spacebrowser.utils.InstancesInfoBox;
import com.torvelio.tools.spacebrowser.utils.RefreshPanel;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.rmi.RemoteException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;

import net.jini.core.transaction.server.TransactionConstants;

public class SpaceTransactionsPanel
    extends JPanel {
  private JTable _transactionsTable;
  /**
   * Built by a field initializer, so it exists before init() creates the table and the
   * RefreshPanel around it in the constructor.
   */
  private TransactionsTableModel _transactionsTableModel = new TransactionsTableModel();

  /**
   * _transactionsTable columns definitions.
   */
  private final int CI_TRANSACTION_ID = 0;
  private final int CI_TRANSACTION_TYPE = 1;
  private final int CI_TRANSACTION_STATUS = 2;
  private final int CI_TRANSACTION_START_TIME = 3;
  private final int CI_TRANSACTION_END_TIME = 4;
  /**
   * These indices must follow the order of columnNames in the model; for example, index 5 selects
   * the sixth name, "Locked Objects".
   */
  private final int CI_NUMBER_OF_LOCKED_OBJECTS = 5;

  /**
   * Cleared by setSpace and filled by the row selection listener.
   */
  private LockedObjectsViewPanel _lockedObjectsViewPanel;

  /**
   * Current space proxy
   */
  private IJSpace curSpaceProxy;

  /**
   * Both refresh failure paths call stopStatusRuntime on it, and the model's isRunning reports its
   * stop state.
   */
  private RefreshPanel refreshPanel;

  /**
   * Null when the admin lookup for the current space threw a RemoteException.
   */
  private IInternalRemoteJSpaceAdmin spaceAdmin;

  /**
   * Receives the row count at the end of every refresh call.
   */
  private InstancesInfoBox _infoBox;
  private JFrame _parentFrame;

  private static final Logger _logger = Logger.getLogger("com.gigaspaces.admin.ui.spacebrowser");


  /**
   * _parentFrame must be assigned before init(), because init hands it to LockedObjectsViewPanel.
   */
  public SpaceTransactionsPanel(JFrame parentFrame) {
    _parentFrame = parentFrame;
    init();
  }

  /**
   * While the flag is false, refresh skips the remote query but still updates the info box count.
   */
  public void setInvokeRefresh(boolean isRefresh) {
    _transactionsTableModel.setInvokeRefresh(isRefresh);
  }

  /**
   * Clears the locked-objects pane before switching spaces. If the admin lookup throws, the error
   * is logged and no admin is kept, so nothing of the previous space is queried.
   */
  public void setSpace(IJSpace spaceProxy) {
    curSpaceProxy = spaceProxy;
    _lockedObjectsViewPanel.clear();
    try {
      spaceAdmin = (IInternalRemoteJSpaceAdmin) SpaceBrowser.getSpaceAdmin(spaceProxy);
    } catch (RemoteException re) {
      spaceAdmin = null;
      if (_logger.isLoggable(Level.SEVERE)) {
        _logger.log(Level.SEVERE, re.toString(), re);
      }
    }
    // Whether this queries the new admin depends on the invoke-refresh flag.
    _transactionsTableModel.refresh();
  }

  /**
   * Init form components.
   */
  private void init() {
    setBorder(new TitledBorder("Active Transactions"));
    _transactionsTable = new JTable(_transactionsTableModel);
    JPanel topPanel = new JPanel(new BorderLayout());

    JScrollPane tableScrollPane = new JScrollPane(_transactionsTable);
    tableScrollPane.setPreferredSize(new Dimension(500, 300));

    JTableHeader header = _transactionsTable.getTableHeader();
    header.setReorderingAllowed(false);
    // Columns were already built from the model in the JTable constructor, so turning this off
    // keeps them fixed on later model events.
    _transactionsTable.setAutoCreateColumnsFromModel(false);
    _transactionsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    _transactionsTable.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
    _transactionsTable.setAutoscrolls(true);

    refreshPanel = new RefreshPanel(_transactionsTableModel, false);

    _lockedObjectsViewPanel = new LockedObjectsViewPanel(_parentFrame);

    setLayout(new BorderLayout());
    add(refreshPanel, BorderLayout.NORTH);
    _infoBox = new InstancesInfoBox("transaction");
    topPanel.add(tableScrollPane, BorderLayout.CENTER);
    topPanel.add(_infoBox, BorderLayout.SOUTH);
    // The top half holds the table with its count box, and the bottom half holds the
    // locked-objects view.
    JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, topPanel, _lockedObjectsViewPanel);
    splitPane.setDividerLocation(0.6);
    add(splitPane, BorderLayout.CENTER);

    addSelectionListenerToTable();
  }

  private void addSelectionListenerToTable() {
    ListSelectionModel tableRowSelModel = _transactionsTable.getSelectionModel();
    tableRowSelModel.addListSelectionListener(
        new ListSelectionListener() {

          public void valueChanged(ListSelectionEvent e) {
            ListSelectionModel lsm = (ListSelectionModel) e.getSource();
            // Skipping adjusting events means the remote lookup runs once per settled selection,
            // not on every drag step.
            if (e.getValueIsAdjusting())
              return;
            if (!lsm.isSelectionEmpty()) {
              // With single selection mode, the minimum index is the only selected row.
              int selRow = lsm.getMinSelectionIndex();

              TransactionInfo selectedTransactionInfo = _transactionsTableModel.getTransactionInfoAt(selRow);
              // Null when the row lies beyond the current list, for example after a refresh has
              // shrunk it.
              if (selectedTransactionInfo != null) {
                try {
                  // The finally block restores the default cursor even when the lookup throws.
                  _parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                  List<UnderTxnLockedObject> lockedObjectList = spaceAdmin.getLockedObjects(selectedTransactionInfo.getTrasaction());
                  _lockedObjectsViewPanel.displayLockedObjects(curSpaceProxy, lockedObjectList, selectedTransactionInfo);
                } catch (RemoteException exc) {
                  _logger.log(Level.SEVERE, exc.toString(), exc);
                } finally {
                  _parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                }
              }
            }
          }
        });
  }

  /**
   * refresh requests type 0, which this maps to "All"; any code outside 0 to 3 yields an empty
   * string.
   */
  public static String getTransactionTypeName(int transactionType) {
    switch (transactionType) {
      case 0:
        return "All";
      case 1:
        return "Local";
      case 2:
        return "Jini";
      case 3:
        return "XA";
      default:
        return "";
    }
  }

  /**
   * Maps Jini transaction status constants to labels; an unknown status gives an empty string.
   */
  public static String getTransactionStatusName(int transactionStatus) {
    switch (transactionStatus) {
      case TransactionConstants.ACTIVE:
        return "Active";
      case TransactionConstants.VOTING:
        return "Voting";
      case TransactionConstants.PREPARED:
        return "Prepared";
      case TransactionConstants.NOTCHANGED:
        return "Not changed";
      case TransactionConstants.COMMITTED:
        return "Commited";
      case TransactionConstants.ABORTED:
        return "Aborted";
      default:
        return "";
    }
  }

  private class TransactionsTableModel extends DefaultTableModel
      implements IRefreshable {
    private String[] columnNames =
        new String[]{"ID", "Type", "Status", "Start Time", "End Time", "Locked Objects"};

    /**
     * Replaced by a new list on each successful query rather than cleared in place.
     */
    private List<TransactionInfo> transactionInfoList = new ArrayList<TransactionInfo>();

    private DateFormat df = DateFormat.getDateTimeInstance(
        DateFormat.MEDIUM, DateFormat.MEDIUM);

    /**
     * False by default, so nothing is queried until setInvokeRefresh(true) is called.
     */
    private boolean _isInvokeRefresh;

    public TransactionsTableModel() {

    }

    /**
     * @see javax.swing.table.DefaultTableModel#getValueAt(int, int)
     */
    public Object getValueAt(int row, int column) {
      // The row must be below the list size, or List.get throws.
      TransactionInfo transactionInfo = transactionInfoList.get(row);
      if (transactionInfo != null) {
        return getCellValue(transactionInfo, column);
      }
      return null;
    }

    public boolean isCellEditable(int row, int column) {
      return false;
    }

    /**
     * @see javax.swing.table.TableModel#getColumnCount()
     */
    public int getColumnCount() {
      return columnNames.length;
    }

    /**
     * @see javax.swing.table.TableModel#getColumnName(int)
     */
    public String getColumnName(int column) {
      return columnNames[column];
    }

    /**
     * @see javax.swing.table.DefaultTableModel#getColumnClass(int)
     */
    public Class getColumnClass(int columnIndex) {
      // getCellValue returns a String for every column, so with rows present this reports String
      // for each column.
      Object obj = getValueAt(0, columnIndex);
      if (obj != null)
        return obj.getClass();
      return null;
    }

    /**
     * @see javax.swing.table.TableModel#getRowCount()
     */
    public int getRowCount() {
      return transactionInfoList == null
          ? 0 : transactionInfoList.size();
    }

    public List<TransactionInfo> getTransactionInfoList() {
      return transactionInfoList;
    }

    public TransactionInfo getTransactionInfoAt(int row) {
      // A row at or past the end returns null instead of throwing; the selection listener relies
      // on this.
      if (transactionInfoList.size() > row)
        return transactionInfoList.get(row);
      return null;
    }

    public int getTransactionInfoIndex(TransactionInfo transactionInfo) {
      // indexOf compares with equals, so restoring the selection after a refresh depends on how
      // TransactionInfo defines equality between old and new objects.
      return transactionInfoList.indexOf(transactionInfo);
    }

    /**
     * Return value for specified column.
     *
     * @return cell value
     */
    public String getCellValue(TransactionInfo transactionInfo, int column) {
      switch (column) {
        case CI_TRANSACTION_ID:
          return String.valueOf(transactionInfo.getTxnId());

        case CI_TRANSACTION_TYPE:
          return getTransactionTypeName(transactionInfo.getType());

        case CI_TRANSACTION_STATUS:
          return getTransactionStatusName(transactionInfo.getStatus());

        case CI_TRANSACTION_START_TIME:
          return df.format(new Date(transactionInfo.getStartTime()));

        case CI_TRANSACTION_END_TIME:
          // The end time is the start time plus the lease; for example, a start of 1000 ms with a
          // lease of 500 ms formats the instant 1500 ms. A negative lease shows " - ".
          long lease = transactionInfo.getLease();
          if (lease < 0)
            return " - ";
          else
            return df.format(new Date(transactionInfo.getStartTime() + lease));

        case CI_NUMBER_OF_LOCKED_OBJECTS:
          return String.valueOf(transactionInfo.getNumberOfLockedObjects());

        default:
          return "";
      }
    }

    public void setInvokeRefresh(boolean isRefresh) {
      _isInvokeRefresh = isRefresh;
    }

    public void refresh() {
      if (_isInvokeRefresh) {
        // The selected object is captured before the list is replaced, because row indices may
        // change afterwards.
        int selRow = _transactionsTable.getSelectedRow();
        TransactionInfo selTransactionInfo = null;

        if (selRow >= 0) {
          selTransactionInfo = _transactionsTableModel.getTransactionInfoAt(selRow);
        }

        if (_logger.isLoggable(Level.FINEST))
          _logger.log(Level.FINEST, "@@@ Refresh Space Transactions Table. ");
        // Stays empty when the query fails, so no stale transactions are shown.
        TransactionInfo[] transactionInfoArray = new TransactionInfo[0];
        try {
          // all transaction types, active status
          transactionInfoArray = spaceAdmin.getTransactionsInfo(0, TransactionConstants.ACTIVE);
        } catch (RemoteException e) {
           // A RemoteException is logged only at FINE, while any other failure is logged at
           // SEVERE; both stop the refresh panel.
           _logger.log(Level.FINE, e.toString(), e);
          refreshPanel.stopStatusRuntime();
        } catch (Exception e) {
          _logger.log(Level.SEVERE, e.toString(), e);
          refreshPanel.stopStatusRuntime();
        }

        // Every old row is announced as deleted before the list is swapped; for example, 4 old
        // rows fire a delete event for rows 0 to 3.
        int initialListSize = transactionInfoList.size();
        if (initialListSize > 0) {
          fireTableRowsDeleted(0, initialListSize - 1);
        }

        if (transactionInfoArray != null) {
          // The new list is sized to the returned array, and the array's order becomes the row
          // order.
          transactionInfoList = new ArrayList<TransactionInfo>(transactionInfoArray.length);
          for (TransactionInfo transactionInfo : transactionInfoArray) {
            transactionInfoList.add(transactionInfo);
          }

          if (transactionInfoList.size() > 0) {
            // The insert event covers every new row, so the table repaints from the replaced list.
            fireTableRowsInserted(0, transactionInfoList.size() - 1);
          }
        }

        if (selTransactionInfo != null) {
          final int selIndex =
              _transactionsTableModel.getTransactionInfoIndex(selTransactionInfo);

          // A negative index means the transaction is no longer active, so the selection is left
          // empty.
          if (selIndex >= 0) {
            // The reselection is queued onto the Swing event thread to run after the current
            // events have been handled, and it scrolls the row into view.
            SwingUtilities.invokeLater(
                new Runnable() {
                  public void run() {
                    _transactionsTable.setRowSelectionInterval(selIndex, selIndex);
                    _transactionsTable.scrollRectToVisible(
                        _transactionsTable.getCellRect(selIndex, -1, true));
                  }
                }
            );
          }
        }
      }

      // refresh info box
      _infoBox.setCount(transactionInfoList.size());
    }

    public boolean isRunning() {
      // Running state comes only from the refresh panel, because the model has no timer of its
      // own.
      return !refreshPanel.isStop();
    }

    /**
     * Left empty, since starting and stopping are handled by the refresh panel.
     */
    public void start() {
    }

    public void stop() {
    }
  }
}
