/*
 * Shows the transport connections of one remote space in a sortable table, filled through JMX
 * calls. initPanel resolves the space's remote object ID and hands it, with the MBean server
 * connection, to the inner table model. The model's refresh asks the transport MBean for the
 * current connections and wraps each one. It then compares connection IDs with those seen before,
 * so rows are kept for connections that have vanished, stamped with the server's time and drawn in
 * red. The panel-level maps allConnectionsMap and disconnectedConnectionsMap carry that history
 * between refreshes and are shared by the model and the clean button. A header-click listener
 * sorts the model's list in place, and refresh re-applies the last sort after each reload.
 */
package com.torvelio.tools.spacebrowser;

import com.gigaspaces.lrmi.TransportProtocolHelper;
import com.gigaspaces.management.transport.ITransportConnection;
import com.gigaspaces.management.transport.TransportConstants;
import com.torvelio.core.IJSpace;
import com.torvelio.core.admin.IRemoteJSpaceAdmin;
import com.torvelio.core.client.IDirectSpaceProxy;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.tools.IRefreshable;
import com.torvelio.tools.spacebrowser.utils.InstancesInfoBox;
import com.torvelio.tools.spacebrowser.utils.RefreshPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.rmi.RemoteException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * This panel is displaying information about connections of specified space.
 *
 */
public class SpaceConnectionsPanel extends JPanel {

    private SpaceBrowser _spaceBrowser;
    private JTable _connectionsTable;
    /**
     * Created at field initialization, so it exists before initUI builds the table on it and
     * before initPanel feeds it.
     */
    private ConnectionsTableModel _connectionsTableModel = new ConnectionsTableModel();
    /**
     * Column indices shared by the model's getCellValue, the renderer setup in initUI and the
     * sorter; they must match the order of the model's columnNames.
     */
    private final int CI_IP_ADDRESS = 0;
    private final int CI_PORT = 1;
    private final int CI_START_TIME = 2;
    private final int CI_DISCONNECTION_TIME = 3;

    private RefreshPanel refreshPanel;

    /**
     * JMX call parts set once in initJMX: the MBean to call, a one-element argument array reused
     * by each refresh, and its signature.
     */
    private ObjectName mBeanName;
    private Object[] params;
    private String[] signature;
    /**
     * Remote object ID of the space shown, passed to the model as its space UID.
     */
    private long curRemoteObjID;
    // connection props
    private JTextField serverIPField;
    private JButton cleanDisconnectionsButton;
    // Items Info Box
    private InstancesInfoBox _infoBox;

    /**
     * Every connection seen since the last reset, keyed by connection ID; the first wrapper seen
     * for an ID is the one kept.
     */
    private Map<Long, TransportConnectionWrapper> allConnectionsMap = new HashMap<Long, TransportConnectionWrapper>();
    /**
     * Connections that were in allConnectionsMap but missing from a later JMX answer, keyed by ID;
     * their wrappers carry a disconnection time.
     */
    private Map<Long, TransportConnectionWrapper> disconnectedConnectionsMap = new HashMap<Long, TransportConnectionWrapper>();

    private static final Logger _logger = Logger.getLogger("com.gigaspaces.admin.ui.spacebrowser");

    private TableColumnSortListener _tableColumnSortListener;

    public SpaceConnectionsPanel(SpaceBrowser spaceBrowser) {
        this._spaceBrowser = spaceBrowser;

        // Construction errors are only logged, so a failure in initJMX or initUI leaves a partly
        // built panel instead of throwing to the caller.
        try {
            initJMX();

            initUI();
        } catch (Exception e) {
            _logger.log(Level.SEVERE, e.toString(), e);
        }
    }

    /**
     * Initialize this panel with specified remote JMX Connection and Space Proxy.
     *
     * @param beanServerConnection JMX Connection
     * @param spaceProxy           SpaceProxy for obtaining remote space.
     */
    public void initPanel(MBeanServerConnection beanServerConnection, IJSpace spaceProxy) {
        // Requires a proxy that is an IDirectSpaceProxy whose remote space is an
        // IRemoteJSpaceAdmin; otherwise these casts throw ClassCastException.
        IRemoteJSpaceAdmin remoteAdminSpace =
                (IRemoteJSpaceAdmin) ((IDirectSpaceProxy) spaceProxy).getRemoteJSpace();

        // This ID becomes the argument of getTransportConnections; calling initPanel again with
        // the same ID and an equal JMX connection only refreshes.
        this.curRemoteObjID = TransportProtocolHelper.getRemoteObjID(remoteAdminSpace);
        _connectionsTableModel.initModel(beanServerConnection, curRemoteObjID);
    }

    /**
     * If set true then enable to refresh connections items
     */
    public void setInvokeRefresh(boolean invokeRefresh) {
        // While false, the model's refresh makes no JMX call and only updates the info box counts.
        this._connectionsTableModel.setInvokeRefresh(invokeRefresh);
    }

    /**
     * Init parameters for invoking JMX methods
     */
    private void initJMX() throws Exception {
        this.mBeanName = TransportConstants.MBEAN_NAME;
        // The array holds the single Long argument filled in by each refresh; the signature names
        // the primitive type "long" so the operation with a primitive long parameter is matched.
        this.params = new Long[1];
        this.signature = new String[1];
        signature[0] = long.class.getName();
    }

    /**
     * Init User Interface
     */
    private void initUI() {
        setBorder(new TitledBorder("Connections"));
        // JTable
        _connectionsTable = new JTable(_connectionsTableModel);
        TableColumnModel tableColumnModel = _connectionsTable.getColumnModel();
        final TableColumn ipTableColumn = tableColumnModel.getColumn(CI_IP_ADDRESS);
        final TableColumn portTableColumn = tableColumnModel.getColumn(CI_PORT);
        final TableColumn startTimeTableColumn = tableColumnModel.getColumn(CI_START_TIME);
        final TableColumn disconnectionTimeTableColumn = tableColumnModel.getColumn(CI_DISCONNECTION_TIME);

        // The port column is capped at 85 pixels; the other columns share the remaining width.
        portTableColumn.setPreferredWidth(85);
        portTableColumn.setMaxWidth(85);

        // One renderer serves all four columns, so a whole row turns red when its connection is
        // marked disconnected.
        TransportConnectionTableCellRenderer cellRenderer = new TransportConnectionTableCellRenderer();
        ipTableColumn.setCellRenderer(cellRenderer);
        portTableColumn.setCellRenderer(cellRenderer);
        startTimeTableColumn.setCellRenderer(cellRenderer);
        disconnectionTimeTableColumn.setCellRenderer(cellRenderer);

        JScrollPane tableScrollPane = new JScrollPane(_connectionsTable);
        tableScrollPane.setPreferredSize(new Dimension(500, 300));
        JTableHeader header = _connectionsTable.getTableHeader();
        this._tableColumnSortListener = new TableColumnSortListener(_connectionsTable, _connectionsTableModel);
        header.addMouseListener(_tableColumnSortListener);
        // Reordering is off because the sort listener turns the click's x position into a view
        // column index and uses it as the model column index, which only match while columns stay
        // in place.
        header.setReorderingAllowed(false);
        // Keeps the existing TableColumns, with their renderers and widths, when the sorter fires
        // fireTableStructureChanged; with auto-creation on, the table would rebuild default
        // columns.
        _connectionsTable.setAutoCreateColumnsFromModel(false);
        _connectionsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        _connectionsTable.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
        _connectionsTable.setAutoscrolls(true);

        // Refresh Panel
        refreshPanel = new RefreshPanel(_connectionsTableModel, false);
        refreshPanel.setSelectedRefreshRate(RefreshPanel.RR_5_SEC);

        // init items Info Box
        _infoBox = new InstancesInfoBox("connection", "disconnection");

        // connection Props Box
        Box serverConnectionPropsBox = createServerConnectionBox();

        // North Box with Refresh Panel and Server Connection props
        Box northBox = new Box(BoxLayout.Y_AXIS);
        northBox.add(refreshPanel);
        northBox.add(Box.createVerticalStrut(3));
        northBox.add(serverConnectionPropsBox);
        northBox.add(Box.createVerticalStrut(3));

        setLayout(new BorderLayout());

        add(northBox, BorderLayout.NORTH);
        add(tableScrollPane, BorderLayout.CENTER);
        add(_infoBox, BorderLayout.SOUTH);
    }

    /**
     * Create Box of fields with View Props of Server Connection:
     *
     * @return Box of fields with View Props of Server Connection
     */
    private Box createServerConnectionBox() {
        Box serverConnectionsBox = new Box(BoxLayout.X_AXIS);
        JLabel serverIPLabel = new JLabel("Server IP Address:");
        serverIPField = new JTextField();
        // Read-only; refresh fills it with the server address and port of a live connection.
        serverIPField.setEditable(false);
        serverIPField.setBackground(SystemColor.control);
        cleanDisconnectionsButton = new JButton("Clean Disconnected");
        cleanDisconnectionsButton.setMnemonic('d');

        serverConnectionsBox.add(Box.createHorizontalStrut(5));
        serverConnectionsBox.add(serverIPLabel);
        serverConnectionsBox.add(Box.createHorizontalStrut(5));
        serverConnectionsBox.add(serverIPField);
        serverConnectionsBox.add(Box.createHorizontalStrut(20));
        serverConnectionsBox.add(cleanDisconnectionsButton);
        serverConnectionsBox.add(Box.createHorizontalStrut(2));

        //*** Add listeners
        // Clean Disconnections button
        cleanDisconnectionsButton.addActionListener(new ActionListener() {

            // Drops disconnected rows and both history maps, then reloads; live connections come
            // back in the next JMX answer and are recorded again as first seen.
            public void actionPerformed(ActionEvent e) {
                SpaceConnectionsPanel.this._connectionsTableModel.cleanAllDisconnectedConnections();
                SpaceConnectionsPanel.this._connectionsTableModel.refresh();
            }
        });
        return serverConnectionsBox;
    }

    // ConnectionsTableModel
    private class ConnectionsTableModel extends DefaultTableModel implements IRefreshable {

        private String[] columnNames = {"Client IP Address", "Client Port", "Start Time", "Disconnection Time"};
        /**
         * initModel swaps this for a plain ArrayList; the sorter sorts this same list object in
         * place through getConnectionWrappersList.
         */
        private List<TransportConnectionWrapper> connectionsInfoList = Collections.synchronizedList(new ArrayList<TransportConnectionWrapper>());
        private MBeanServerConnection _mBeanServerConnection;
        private long _spaceUID;
        /**
         * Medium date with long time style, used only for display; sorting works on the raw Date
         * values.
         */
        private DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.LONG);
        private boolean _isRefreshInvoke; // if false then not perform call MBean method

        public ConnectionsTableModel() {
            super();
        }

        /**
         * initializes table model
         */
        public void initModel(MBeanServerConnection beanServerConnection, long spaceUID) {
            // Same space UID with an equal non-null connection means nothing changed, so only a
            // reload happens and the rows' history is kept.
            if (spaceUID == _spaceUID && beanServerConnection != null && beanServerConnection.equals(_mBeanServerConnection)) {
                refresh();
                return;
            }
            _mBeanServerConnection = beanServerConnection;
            _spaceUID = spaceUID;
            // Switching spaces drops the old rows, reports their deletion and wipes the history,
            // so connections of the previous space are not reported as disconnected from the new
            // one.
            serverIPField.setText("");
            int initialListSize = connectionsInfoList.size();
            connectionsInfoList = new ArrayList<TransportConnectionWrapper>();
            if (initialListSize > 0)
                fireTableRowsDeleted(0, initialListSize - 1);

            allConnectionsMap.clear();
            disconnectedConnectionsMap.clear();
            refresh();
        }

        /**
         * removes all disconnected transport connection from the list
         */
        public void cleanAllDisconnectedConnections() {
            int disconnectedItemsCount = disconnectedConnectionsMap.size();
            if (disconnectedItemsCount > 0) {
                // Each disconnected row is removed and reported where it stands, which after a
                // sort need not be at the end where handleDisconnectedConnections appends them.
                for (int row = connectionsInfoList.size() - 1; row >= 0; row--)
                    if (disconnectedConnectionsMap.containsValue(connectionsInfoList.get(row))) {
                        // Walking from the end keeps the indices of rows not yet visited valid
                        // after each removal; containsValue matches by
                        // TransportConnectionWrapper.equals.
                        connectionsInfoList.remove(row);
                        fireTableRowsDeleted(row, row);
                    }
            }
            // Clearing allConnectionsMap too means the next refresh records every live connection
            // afresh, so none of them is taken for disconnected.
            allConnectionsMap.clear();
            disconnectedConnectionsMap.clear();
        }


        /**
         * returns the value for the cell at column and row.
         */
        public Object getValueAt(int row, int column) {
            // Rows past the end of the list give null here instead of throwing.
            TransportConnectionWrapper transportWrapper = getWrapperAt(row);
            return transportWrapper == null ? null : getCellValue(transportWrapper, column, true);
        }

        /**
         * returns false.
         */
        public boolean isCellEditable(int row, int col) {
            return false;
        }

        /**
         * returns column count
         */
        public int getColumnCount() {
            return columnNames.length;
        }

        /**
         * returns column name
         */
        public String getColumnName(int column) {
            return columnNames[column];
        }

        /**
         * returns value object class
         */
        public Class getColumnClass(int columnIndex) {
            // The class comes from row 0's displayed value, which is a String for every column
            // because dates are formatted; with no rows getValueAt gives null, so this returns
            // null.
            Object obj = getValueAt(0, columnIndex);
            return obj == null ? null : obj.getClass();
        }

        /**
         * returns row count
         */
        public int getRowCount() {
            return connectionsInfoList == null ? 0 : connectionsInfoList.size();
        }

        /**
         * With isFormatDate true every column is a String for display; with false the two time
         * columns return raw Dates (disconnection may be null) for the sorter. The port is a
         * String either way, which is why the sorter parses it back. Unknown columns give the
         * empty string.
         */
        public Object getCellValue(TransportConnectionWrapper transportWrapper, int column, boolean isFormatDate) {
            switch (column) {
                case CI_IP_ADDRESS:
                    return transportWrapper.getClientIPAddress();
                case CI_PORT:
                    return String.valueOf(transportWrapper.getClientPort());
                case CI_START_TIME:
                    return isFormatDate ? df.format(transportWrapper.getConnectTime()) : transportWrapper.getConnectTime();
                case CI_DISCONNECTION_TIME:
                    Date disconnectionTime = transportWrapper.getDisconnectionTime();
                    return !isFormatDate ? disconnectionTime : (disconnectionTime == null ? "" : df.format(disconnectionTime));
                default:
                    return "";
            }
        }

        /**
         * get TransportConnectionWrapper from the list at specified row
         */
        public TransportConnectionWrapper getWrapperAt(int row) {
            // Only the upper bound is checked; callers test for a negative selected row before
            // calling.
            return row < connectionsInfoList.size() ? connectionsInfoList.get(row) : null;
        }

        public int getWrapperIndex(TransportConnectionWrapper connectionWrapper) {
            // indexOf uses TransportConnectionWrapper.equals, so a wrapper from an earlier refresh
            // finds a newer wrapper with the same connection ID and disconnection time.
            return connectionsInfoList.indexOf(connectionWrapper);
        }

        public void setInvokeRefresh(boolean invokeRefresh) {
            this._isRefreshInvoke = invokeRefresh;
        }

        /**
         * refresh model data if _isRefreshInvoke is true.
         */
        public void refresh() {
            // Nothing is fetched until setInvokeRefresh(true) and initModel have both run; the
            // counts at the end are updated either way.
            if (_isRefreshInvoke && _mBeanServerConnection != null) {
                // The selected wrapper is captured before the list is cleared, so the row can be
                // found again by equality after the reload.
                int selRow = _connectionsTable.getSelectedRow();
                TransportConnectionWrapper selTransportConnectionWrapper = null;
                if (selRow >= 0) {
                    selTransportConnectionWrapper = _connectionsTableModel.getWrapperAt(selRow);
                }

                if (_logger.isLoggable(Level.FINEST))
                    _logger.log(Level.FINEST, "@@@ Refresh Space Connections Table. ");

                // A negative space UID skips the JMX call and keeps the current rows, only
                // republishing the counts.
                if (_spaceUID < 0) {
                    _infoBox.setCount(connectionsInfoList.size() - disconnectedConnectionsMap.size());
                    _infoBox.setCount2(disconnectedConnectionsMap.size());
                    return;
                }

                serverIPField.setText("");
                // Rows are reported deleted and the list is rebuilt from scratch; the history
                // maps, not this list, carry state between refreshes.
                int initialListSize = connectionsInfoList.size();
                if (initialListSize > 0)
                    fireTableRowsDeleted(0, initialListSize - 1);

                connectionsInfoList.clear();

                try {
                    // The shared params array is refilled for each call with the space UID as the
                    // operation's single argument.
                    params[0] = new Long(_spaceUID);
                    List<ITransportConnection> list = (List<ITransportConnection>) _mBeanServerConnection.invoke(
                            mBeanName, "getTransportConnections", params, signature);

                    if (list != null) {
                        for (ITransportConnection transportConnection : list) {
                            connectionsInfoList.add(new TransportConnectionWrapper(transportConnection));
                        }
                        // Appends rows for connections seen before but absent from this answer, so
                        // live rows come first and disconnected rows follow.
                        handleDisconnectedConnections(connectionsInfoList);

                        if (connectionsInfoList.size() > 0) {
                            // Rows can exist while the answer is empty, when every row is a
                            // disconnected one, so the server address is read only from a live
                            // connection; an empty answer with one disconnected row leaves the
                            // field blank.
                            if (!list.isEmpty())
                                serverIPField.setText(list.get(0).getServerIPAddress() + ":" + list.get(0).getServerPort());
                            fireTableRowsInserted(0, connectionsInfoList.size() - 1);
                        }
                    }
                    if (selTransportConnectionWrapper != null) {
                        final TransportConnectionWrapper selWrapper = selTransportConnectionWrapper;
                        // Reselection is deferred to the event queue so it runs after the table
                        // has handled the insert events fired above, and the index is looked up
                        // there, after sortAllRows below has reordered the rows.
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                int selIndex = _connectionsTableModel.getWrapperIndex(selWrapper);
                                if (selIndex >= 0) {
                                    _connectionsTable.setRowSelectionInterval(selIndex, selIndex);
                                    _connectionsTable.scrollRectToVisible(_connectionsTable.getCellRect(selIndex, -1, true));
                                }
                            }
                        });
                    }
                } catch (RemoteException e) {
                    // Either failure is logged and calls stopStatusRuntime on the refresh panel;
                    // rows built before the failure stay, and the sort below still runs.
                    _logger.log(Level.FINE, e.toString(), e);
                    refreshPanel.stopStatusRuntime();
                } catch (Exception e) {
                    _logger.log(Level.SEVERE, e.toString(), e);
                    refreshPanel.stopStatusRuntime();
                }
                // Re-applies the last header sort, if any, to the rows just loaded, before the
                // deferred reselection looks up its index.
                _tableColumnSortListener.sortAllRows();
            }
            // The live count is total rows minus disconnected entries: 5 rows with 2 entries in
            // disconnectedConnectionsMap show 3 and 2.
            _infoBox.setCount(connectionsInfoList.size() - disconnectedConnectionsMap.size());
            _infoBox.setCount2(disconnectedConnectionsMap.size());
        }

        /**
         * Finds vanished connections by diffing IDs: a copy of allConnectionsMap loses each ID in
         * the new list, and whatever remains was seen before but is gone now. With history {1,2,3}
         * and a new list {2,3,4}, ID 4 is recorded, 1 is left over, stamped on first detection and
         * appended, giving rows 2,3,4,1. Leftovers go to the connectionsInfoList field, so the
         * list passed in must be that field.
         */
        private void handleDisconnectedConnections(List<TransportConnectionWrapper> list) throws Exception {
            Map<Long, TransportConnectionWrapper> clonedMap = new HashMap<Long, TransportConnectionWrapper>(allConnectionsMap);
            for (TransportConnectionWrapper transportConnection : list) {
                Long key = new Long(transportConnection.getConnectionID());
                // The first wrapper stored for an ID stays; later wrappers of the same connection
                // are not stored, so stamping changes that first object.
                if (!allConnectionsMap.containsKey(key))
                    allConnectionsMap.put(key, transportConnection);

                clonedMap.remove(key);
            }
            Iterator<TransportConnectionWrapper> iterator = clonedMap.values().iterator();
            while (iterator.hasNext()) {
                TransportConnectionWrapper disconnectedConnection = iterator.next();
                Long connectionID = new Long(disconnectedConnection.getConnectionID());
                // Only the first detection stamps a time, so a disconnected row keeps its original
                // timestamp over later refreshes.
                if (!disconnectedConnectionsMap.containsKey(connectionID)) {
                    // The time comes from the MBean server's localCurrentTime operation, not from
                    // this JVM's clock.
                    Date localMBeanServerTime = (Date) _mBeanServerConnection.invoke(mBeanName, "localCurrentTime", null, null);
                    disconnectedConnection.setDisconnectionTime(localMBeanServerTime);
                    disconnectedConnectionsMap.put(connectionID, disconnectedConnection);
                }
                // Appended on every refresh, because connectionsInfoList is rebuilt each time.
                connectionsInfoList.add(disconnectedConnection);
            }
        }

        public List<TransportConnectionWrapper> getConnectionWrappersList() {
            // Returns the model's own list, which the sorter reorders in place.
            return connectionsInfoList;
        }

        /**
         * Implementation for IRefreshable
         */
        public boolean isRunning() {
            // The running state mirrors the refresh panel; start and stop do nothing in this
            // model.
            return !refreshPanel.isStop();
        }

        /**
         * Implementation for IRefreshable
         */
        public void start() {
        }

        /**
         * Implementation for IRefreshable
         */
        public void stop() {
        }
    }

    /**
     * Class for rendering row of Table with connections items.
     */
    public class TransportConnectionTableCellRenderer extends DefaultTableCellRenderer {
        /**
         * Background for unselected rows whose connection has a disconnection time.
         */
        private Color backgroundColor = new Color(255, 108, 108);

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // The view row is used as a model index, which holds because sorting reorders the
            // model list itself rather than the view.
            TransportConnectionWrapper connectionWrapper = ((ConnectionsTableModel) table.getModel()).getWrapperAt(row);

            // Selection colors take priority, so a selected disconnected row looks like any other
            // selected row.
            if (isSelected) {
                setForeground(table.getSelectionForeground());
                setBackground(table.getSelectionBackground());
            } else {
                setForeground(table.getForeground());
                if (connectionWrapper != null && connectionWrapper.getDisconnectionTime() != null)
                    setBackground(backgroundColor);
                else
                    setBackground(table.getBackground());
            }
            setFont(table.getFont());
            // A focused cell gets the focus border only when it is also selected; otherwise the
            // border is cleared to null.
            if (hasFocus) {
                Border border = null;
                if (isSelected)
                    border = UIManager.getBorder("Table.focusSelectedCellHighlightBorder");

                setBorder(border);
                if (!isSelected && table.isCellEditable(row, column)) {
                    Color col;
                    col = UIManager.getColor("Table.focusCellForeground");
                    if (col != null) {
                        super.setForeground(col);
                    }

                    col = UIManager.getColor("Table.focusCellBackground");
                    if (col != null) {
                        super.setBackground(col);
                    }
                }
            }

            setValue(value);
            return this;
        }
    }


    /**
     * Adds a locally set disconnection time to a transport connection; the other getters delegate
     * to the wrapped connection.
     */
    public class TransportConnectionWrapper {
        private ITransportConnection connection;
        private Date disconnectionTime;

        public TransportConnectionWrapper(ITransportConnection connection) {
            this.connection = connection;
        }

        public Date getConnectTime() {
            return connection.getConnectTime();
        }

        public Date getDisconnectionTime() {
            return disconnectionTime;
        }

        public void setDisconnectionTime(Date disconnectionTime) {
            this.disconnectionTime = disconnectionTime;
        }

        public String getClientIPAddress() {
            return connection.getClientIPAddress();
        }

        public int getClientPort() {
            return connection.getClientPort();
        }

        public String getServerIPAddress() {
            return connection.getServerIPAddress();
        }

        public int getServerPort() {
            return connection.getServerPort();
        }

        public long getConnectionID() {
            return connection.getConnectionID();
        }

        /**
         * Mixes connection ID with disconnection time, as equals does, so equal wrappers hash
         * alike; setting the time changes the hash.
         */
        public synchronized int hashCode() {
            int hashCode = 0;
            long connectionId = getConnectionID();
            hashCode ^= Long.valueOf(connectionId).hashCode();

            if (disconnectionTime != null)
                hashCode ^= disconnectionTime.hashCode();

            return hashCode;
        }

        /**
         * Equality is by connection ID plus disconnection time, compared through
         * JSpaceUtilities.isObjectEquals, not by identity; getWrapperIndex and the containsValue
         * check in cleanAllDisconnectedConnections depend on it.
         */
        public boolean equals(Object obj) {
            TransportConnectionWrapper connectionWrapper = (TransportConnectionWrapper) obj;
            if (getConnectionID() == connectionWrapper.getConnectionID() &&
                    JSpaceUtilities.isObjectEquals(getDisconnectionTime(), connectionWrapper.getDisconnectionTime()))
                return true;

            return false;
        }
    }

    /**
     * Sorts on header clicks by sorting the model list in place with alternating direction, and
     * remembers the column so refresh can repeat the sort.
     */
    private class TableColumnSortListener extends MouseAdapter {
        /**
         * Direction for the next click, shared by all columns; it starts false, so the first click
         * sorts descending.
         */
        private boolean _ascending = false;
        private int _sortedColumnIndex = -1;
        private JTable _table;
        private ConnectionsTableModel _tableModel;
        private TableColumnModel _columnModel;

        public TableColumnSortListener(JTable table, ConnectionsTableModel tableModel) {
            this._table = table;
            this._tableModel = tableModel;
            this._columnModel = this._table.getColumnModel();
        }

        public void mouseClicked(MouseEvent e) {
            // A click past the last column gives -1, for which getCellValue returns "" for every
            // row, so the sort keeps the order and sortAllRows later skips sorting.
            _sortedColumnIndex = _columnModel.getColumnIndexAtX(e.getX());
            sortAllRowsBy(this._sortedColumnIndex, this._ascending);
            // Toggled after sorting, so _ascending now holds the opposite of the direction just
            // applied.
            this._ascending = !this._ascending;
        }

        private void sortAllRowsBy(int colIndex, boolean ascending) {
            int selRow = this._table.getSelectedRow();
            TransportConnectionWrapper selTransportConnectionWrapper = null;
            if (selRow >= 0) {
                selTransportConnectionWrapper = _tableModel.getWrapperAt(selRow);
            }
            // Collections.sort is stable, so rows with equal keys keep their current relative
            // order.
            Collections.sort(_tableModel.getConnectionWrappersList(), new ColumnSorter(colIndex, ascending));
            // Columns survive this event because autoCreateColumnsFromModel was turned off in
            // initUI; the wrapper captured above is then reselected at its new index.
            this._tableModel.fireTableStructureChanged();
            selectTableRow(selTransportConnectionWrapper);
        }


        protected void sortAllRows() {
            // Inverting _ascending recovers the last click's direction: after a first click sorted
            // descending the flag is true, so this sorts descending again.
            if (this._sortedColumnIndex >= 0)
                sortAllRowsBy(this._sortedColumnIndex, !this._ascending);
        }

        private void selectTableRow(TransportConnectionWrapper selTransportConnectionWrapper) {
            if (selTransportConnectionWrapper != null) {
                // Found by equality, so the selected connection is followed to its new row; if it
                // is gone, nothing is selected.
                int wrapperIndex = _tableModel.getWrapperIndex(selTransportConnectionWrapper);
                if (wrapperIndex != -1) {
                    _table.setRowSelectionInterval(wrapperIndex, wrapperIndex);
                }
            }
        }

        /**
         * Orders wrappers by one column's raw values: ports as numbers, times as Dates, IP
         * addresses as Strings.
         */
        private class ColumnSorter implements Comparator {
            private int colIndex;
            private boolean ascending;

            public ColumnSorter(int colIndex, boolean ascending) {
                this.colIndex = colIndex;
                this.ascending = ascending;
            }

            public int compare(Object a, Object b) {
                TransportConnectionWrapper transportConnectionWrapper1 = (TransportConnectionWrapper) a;
                TransportConnectionWrapper transportConnectionWrapper2 = (TransportConnectionWrapper) b;
                Object obj1 = _tableModel.getCellValue(transportConnectionWrapper1, colIndex, false);
                Object obj2 = _tableModel.getCellValue(transportConnectionWrapper2, colIndex, false);

                // Port strings are parsed to compare numerically, so port 9 sorts before 10000
                // although "10000" is the smaller string.
                if (colIndex == CI_PORT) {
                    int port1 = 0;
                    int port2 = 0;
                    try {
                        port1 = Integer.parseInt((String) obj1);
                    } catch (NumberFormatException nfe) {
                        // An unparsable first port goes first in ascending order and last in
                        // descending; the second port is parsed only if the first one succeeded.
                        return ascending ? -1 : 1;
                    }
                    try {
                        port2 = Integer.parseInt((String) obj2);
                    } catch (NumberFormatException nfe) {
                        return ascending ? 1 : -1;
                    }
                    if (ascending)
                        return port1 < port2 ? -1 : (port1 == port2 ? 0 : 1);
                    else
                        return port2 < port1 ? -1 : (port2 == port1 ? 0 : 1);
                }

                // null values (e.g. no disconnection time) sort before non-null ones in ascending order
                if (obj1 == null && obj2 == null)
                    return 0;

                if (ascending) {

                    if (obj1 == null && obj2 != null)
                        return -1;
                    else if (obj1 != null && obj2 == null)
                        return 1;

                    // Non-null values must be mutually Comparable: Strings for the IP column,
                    // Dates for the time columns.
                    return ((Comparable) obj1).compareTo(obj2);
                } else {
                    // Descending compares in reverse, so null values come last.
                    if (obj2 == null && obj1 != null)
                        return -1;
                    else if (obj2 != null && obj1 == null)
                        return 1;

                    return ((Comparable) obj2).compareTo(obj1);
                }
            }
        }

    }
}
