/*
 * Shows every discovered space as one row of a ten-column table, with its name, container, host,
 * Jini group, schema, flags and live object and template counts. addSpace builds a
 * SpaceViewWrapper from the space's config, or from the proxy when no config is given, and adds it
 * to the model, which keys rows by ServiceID. Each wrapper's reload sets its primary flag on the
 * calling thread and queues the wrapper on a WorkingGroup. The group's ReloadRuntimeConsumer then
 * fetches the runtime counters off that thread. Header clicks sort the shared wrapper list in
 * place. Double-clicks and popup-menu choices pass the selected space's ServiceID to the
 * SpaceBrowser.
 */
package com.torvelio.tools.spacebrowser;

import com.gigaspaces.cluster.activeelection.SpaceMode;
import com.torvelio.core.IJSpace;
import com.torvelio.core.admin.ContainerConfig;
import com.torvelio.core.admin.IJSpaceContainerAdmin;
import com.torvelio.core.admin.IRemoteJSpaceAdmin;
import com.torvelio.core.admin.SpaceConfig;
import com.torvelio.core.admin.SpaceRuntimeInfo;
import com.torvelio.core.exception.SpaceConfigurationException;
import com.torvelio.core.exception.SpaceStoppedException;
import com.torvelio.core.exception.SpaceUnavailableException;
import com.torvelio.kernel.IConsumerObject;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.kernel.WorkingGroup;
import com.torvelio.tools.IRefreshable;
import com.torvelio.tools.PrimaryBackupIndicationListener;
import com.torvelio.tools.spacebrowser.utils.InstancesInfoBox;
import com.torvelio.tools.spacebrowser.utils.RefreshPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.rmi.ConnectException;
import java.rmi.ConnectIOException;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import net.jini.core.lookup.ServiceID;

/**
 * The Spaces Definition is implemented using JTable with 10 columns.
 */
public class SpacesViewPanel
        extends JPanel
        implements ActionListener, IRefreshable {
    /**
     * Receives navigation requests through selectSpaceOperationNode, and exceptions through debug,
     * when jini group lookup fails in addSpace.
     */
    private final SpaceBrowser _spaceBrowser;

    /**
     * Sole owner of the row data: the ColumnSortListener, the mouse handlers and actionPerformed
     * all read rows through this model.
     */
    private final SpaceViewTableModel _spacesViewTableModel;

    private final JTable _spacesViewTable;

    /**
     * Model column indices: they must match the order of columnNames and the cases in
     * getCellValue. The constructor's width settings and the numeric-sort check in ColumnSorter
     * also address columns by these values.
     */
    private final static int CI_SPACE_NAME = 0;
    private final static int CI_CONTAINER_NAME = 1;
    private final static int CI_OBJECTS_COUNT = 2;
    private final static int CI_TEMPLATES_COUNT = 3;
    private final static int CI_HOST_NAME = 4;
    private final static int CI_JINI_GROUP = 5;
    private final static int CI_SCHEMA_NAME = 6;
    private final static int CI_PERSISTENT = 7;
    private final static int CI_CLUSTERED = 8;
    private final static int CI_PRIMARY_INDICATION = 9;

    /**
     * Display text for the Persistent, Clustered and Primary columns.
     */
    private final static String YES_VAL = "Yes";
    private final static String NO_VAL = "No";


    /**
     * popup menu
     */
    private JPopupMenu spaceManagementPopupMenu;

    /**
     * The text of each operation item is passed unchanged as the operation name to
     * selectSpaceOperationNode, so renaming an item changes what is requested.
     */
    private JMenuItem classesMenuItem;

    private JMenuItem transactionsMenuItem;

    private JMenuItem queryMenuItem;

    private JMenuItem statisticsMenuItem;

    private JMenuItem connectionsMenuItem;

    private JMenuItem benchmarkMenuItem;

    private JMenuItem usersMenuItem;

    /**
     * selected member name menuItem - (header of the PopupMenu. for example: "ContainerName:SpaceName")
     */
    private JMenuItem selMemberNameMenuItem;

    /**
     * Built with this panel as its IRefreshable, so it is the panel's refresh, start, stop and
     * isRunning that it works with.
     */
    private RefreshPanel refreshPanel;

    /**
     * Kept as a field so addSpace can re-apply the last header sort after a row is inserted.
     */
    private ColumnSortListener _columnSortListener;

    /**
     * Queue of wrappers whose runtime counters must be fetched; each queued wrapper is handed to
     * ReloadRuntimeConsumer.dispatch.
     */
    private WorkingGroup<SpaceViewWrapper> _workingGroup;

    /**
     * Shows the number of rows, updated only inside refresh.
     */
    private InstancesInfoBox _infoBox;

    /**
     * Defaults to false, so refresh does nothing until setInvokeRefresh(true) is called.
     */
    private boolean _isInvokeRefresh;

    private static Logger _logger = Logger.getLogger("com.gigaspaces.admin.ui.spacebrowser");

    /**
     * @param spaceBrowser - space browser
     */
    @SuppressWarnings("unchecked")
    public SpacesViewPanel(SpaceBrowser spaceBrowser) {
        _spaceBrowser = spaceBrowser;
        setLayout(new BorderLayout());

        _spacesViewTableModel = new SpaceViewTableModel();
        _spacesViewTable = new JTable(_spacesViewTableModel);

        // The panel passes itself as the refresh target and starts at the five-second rate
        // constant.
        refreshPanel = new RefreshPanel(this, true);
        refreshPanel.setSelectedRefreshRate(RefreshPanel.RR_5_SEC);

        JScrollPane tableScrollPane = new JScrollPane(_spacesViewTable);
        _infoBox = new InstancesInfoBox("space");

        tableScrollPane.setPreferredSize(new Dimension(500, 400));

        add(refreshPanel, BorderLayout.NORTH);
        add(tableScrollPane, BorderLayout.CENTER);
        add(_infoBox, BorderLayout.SOUTH);

        // Listens on the header, not the table body, so only column-title clicks trigger sorting.
        _columnSortListener = new ColumnSortListener(_spacesViewTable,
                _spacesViewTableModel);

        JTableHeader header = _spacesViewTable.getTableHeader();
        header.addMouseListener(_columnSortListener);
        TableColumnModel columnModel = header.getColumnModel();

        // Looked up by model index; this matches the view index because the columns were just
        // auto-created from the model in model order.
        TableColumn persistColumn = columnModel.getColumn(CI_PERSISTENT);
        TableColumn clusteredColumn = columnModel.getColumn(CI_CLUSTERED);

        TableColumn countColumn = columnModel.getColumn(CI_OBJECTS_COUNT);
        TableColumn templatesCountColumn = columnModel.getColumn(CI_TEMPLATES_COUNT);

        // Persistent and Clustered columns are capped at 65 pixels; the two count columns below
        // are capped at 85 and 90.
        final int minWidth = 65;
        persistColumn.setPreferredWidth(minWidth);
        persistColumn.setMaxWidth(minWidth);
        clusteredColumn.setPreferredWidth(minWidth);
        clusteredColumn.setMaxWidth(minWidth);

        countColumn.setPreferredWidth(85);
        countColumn.setMaxWidth(85);
        templatesCountColumn.setPreferredWidth(90);
        templatesCountColumn.setMaxWidth(90);

        // With reordering off, the view column index from getColumnIndexAtX in ColumnSortListener
        // equals the model index that getCellValue expects. With auto-creation off as well, the
        // fireTableStructureChanged issued after each sort keeps these TableColumn objects and
        // their widths instead of rebuilding them from the model.
        header.setReorderingAllowed(false);
        // the next call is important to enable the table to add new columns
        // to its existing Columns.
        // Initially - it loads the columns from its TableModel
        _spacesViewTable.setAutoCreateColumnsFromModel(false);
        // Single selection lets actionPerformed and the sorter treat getSelectedRow as the one row
        // the user acted on.
        _spacesViewTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        _spacesViewTable.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
        _spacesViewTable.setAutoscrolls(true);

        addMouseListenerToTable();

        createPopupMenu();

        // Object to handle runtime info reloading tasks.
        _workingGroup =
                new WorkingGroup<SpaceViewWrapper>(new ReloadRuntimeConsumer(),
                        "-ReloadRuntimeInfo - Spaces Network View ", 1, 10, 15000L);
        // Started before any row exists, because addSpace immediately queues each new wrapper
        // through reload.
        _workingGroup.start();
    }

    private void addMouseListenerToTable() {
        _spacesViewTable.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent event) {
                // A double-click opens the space's node with no operation, which is the same null
                // that actionPerformed sends for the bold header item.
                if (event.getClickCount() == 2) {
                    int selRow = _spacesViewTable.getSelectedRow();
                    SpaceViewWrapper selSpaceViewWrapper =
                            _spacesViewTableModel.getWrapperAt(selRow);

                    ServiceID spaceID = selSpaceViewWrapper.getServiceID();

                    _spaceBrowser.selectSpaceOperationNode(spaceID, null);
                }
            }

            //if Right click on the row, show popup menu for this row.
            public void mousePressed(MouseEvent event) {
                // The row under the pointer is selected before the menu opens, because
                // actionPerformed later reads getSelectedRow rather than the click position. A
                // press outside any row gives -1 and shows no menu.
                if (SwingUtilities.isRightMouseButton(event)) {
                    int x = event.getX();
                    int y = event.getY();

                    int selRow = _spacesViewTable.rowAtPoint(new Point(x, y));
                    if (selRow >= 0) {
                        // select/mark the row to set the "SelectedRow" object in the JTable.
                        _spacesViewTable.setRowSelectionInterval(selRow, selRow);
                        SpaceViewWrapper spaceViewWrapper = _spacesViewTableModel.getWrapperAt(selRow);
                        String contName = spaceViewWrapper.getContainerName();
                        String spaceName = spaceViewWrapper.getSpaceName();

                        // The bold first item shows "container:space" for the row, for example
                        // "myContainer:mySpace".
                        selMemberNameMenuItem.setText(contName + ":" + spaceName);
                        spaceManagementPopupMenu.show(_spacesViewTable, x, y);
                    }
                }
            }
        });
    }

    /**
     * Builds the right-click menu once; every item, including the bold header, reports to this
     * panel's actionPerformed.
     */
    private void createPopupMenu() {
        spaceManagementPopupMenu = new JPopupMenu();

        selMemberNameMenuItem = new JMenuItem();
        classesMenuItem = new JMenuItem("Classes");
        transactionsMenuItem = new JMenuItem("Transactions");
        queryMenuItem = new JMenuItem("Query");
        statisticsMenuItem = new JMenuItem("Statistics");
        connectionsMenuItem = new JMenuItem("Connections");
        benchmarkMenuItem = new JMenuItem("Benchmark");
        usersMenuItem = new JMenuItem("Users");

        Font curFont = selMemberNameMenuItem.getFont();

        selMemberNameMenuItem.setFont(curFont.deriveFont(Font.BOLD));

        // Add menu items action listeners
        selMemberNameMenuItem.addActionListener(this);
        classesMenuItem.addActionListener(this);
        queryMenuItem.addActionListener(this);
        transactionsMenuItem.addActionListener(this);
        statisticsMenuItem.addActionListener(this);
        connectionsMenuItem.addActionListener(this);
        benchmarkMenuItem.addActionListener(this);
        usersMenuItem.addActionListener(this);

        // Add menu items to the menu
        spaceManagementPopupMenu.add(selMemberNameMenuItem);
        spaceManagementPopupMenu.addSeparator();
        spaceManagementPopupMenu.add(classesMenuItem);
        spaceManagementPopupMenu.add(transactionsMenuItem);
        spaceManagementPopupMenu.add(queryMenuItem);
        spaceManagementPopupMenu.add(statisticsMenuItem);
        spaceManagementPopupMenu.add(connectionsMenuItem);
        spaceManagementPopupMenu.add(benchmarkMenuItem);
        spaceManagementPopupMenu.add(usersMenuItem);
    }

    /**
     * Maps the clicked item to a request on the selected row. The header item sends null as the
     * operation, and any other item sends its own label, such as "Statistics". It relies on
     * mousePressed having selected the row under the pointer.
     */
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();

        int selRow = _spacesViewTable.getSelectedRow();

        SpaceViewWrapper spaceViewWrapper =
                _spacesViewTableModel.getWrapperAt(selRow);

        ServiceID spaceID = spaceViewWrapper.getServiceID();

        _spaceBrowser.selectSpaceOperationNode(spaceID, (source ==
                selMemberNameMenuItem) ? null : ((JMenuItem) source).getText());
    }

    /**
     * Add new line to the table
     */
    public void addSpace(IJSpace space, IRemoteJSpaceAdmin spaceAdmin,
                         ServiceID serviceID, SpaceConfig spaceConfig, ContainerConfig containerConfig) {
        // Flag and schema fields start as "-" and are replaced only when a SpaceConfig is
        // supplied. Without one, only the name comes from the proxy, and it stays null if getName
        // throws.
        String spaceName = null;
        String schemaName = COUNT_BLANK_VALUE;
        String isClusteredStrVal = COUNT_BLANK_VALUE;
        String isPersistentStrVal = COUNT_BLANK_VALUE;

        // If space Config is not null retrieve data from it. Otherwise retrieve data from space instance.
        if (spaceConfig != null) {
            spaceName = spaceConfig.getSpaceName();
            schemaName = spaceConfig.getSchemaName();
            isClusteredStrVal = spaceConfig.isClustered() ? YES_VAL : NO_VAL;
            isPersistentStrVal = spaceConfig.isPersistent() ? YES_VAL : NO_VAL;
        } else {
            try {
                spaceName = space.getName();
            } catch (Exception e) {
                _logger.log(Level.SEVERE, e.toString(), e);
            }
        }

        // containerConfig is dereferenced without a check, so callers must always supply it.
        String containerName = containerConfig.containerName;
        String hostName = containerConfig.containerHostName;
        String jiniGroup = "-";
        String count = COUNT_BLANK_VALUE;
        String templatesCount = COUNT_BLANK_VALUE;

        // The group stays "-" unless the container has lookup enabled and an admin object was
        // given.
        if (containerConfig.isJiniLusEnabled() && spaceAdmin != null) {
            try {
                jiniGroup = JSpaceUtilities.getJiniGroupRepresentation(spaceAdmin);
            } catch (RemoteException e) {
                // Errors caused by SpaceConfigurationException are not shown or logged here.
                // Stopped-space errors are logged at FINE, and all others open an exception
                // dialog. Every failure is still passed to the browser's debug output.
                if (JSpaceUtilities.getCauseExceptionMessageFromHierarchy(e, SpaceConfigurationException.class) == null) {
                    if (((Object) e) instanceof SpaceStoppedException ||
                            JSpaceUtilities.getCauseExceptionMessageFromHierarchy(e, SpaceStoppedException.class) != null) {
                        if (_logger.isLoggable(Level.FINE))
                            _logger.log(Level.FINE, e.toString(), e);
                    } else
                        SpaceBrowser.showException(e.toString(), e);
                }
                _spaceBrowser.debug(e);
            }
        }

        // Both counts start as "-" and are filled in later by the worker thread through
        // reloadRuntimeInfoData.
        SpaceViewWrapper spaceViewWrapper = new SpaceViewWrapper(space,
                spaceAdmin, serviceID, spaceName, containerName, hostName, jiniGroup,
                schemaName, isClusteredStrVal, isPersistentStrVal, count, templatesCount);

        // The model ignores a ServiceID it already holds. After the add, reload queues the counter
        // fetch, and sortAllRows moves the row into the current sort order.
        _spacesViewTableModel.addSpaceWrapper(spaceViewWrapper);
        spaceViewWrapper.reload();
        _columnSortListener.sortAllRows();
    }

    /**
     * Sums the objects counters returned by the space
     */
    private static String count(SpaceRuntimeInfo info) {
        // Sums into a long so that many int counters cannot overflow; for example, counters 3 and
        // 5 give "8".
        long count = 0;

        for (Integer intObj : info.m_NumOFEntries)
            count += intObj;

        return String.valueOf(count);
    }

    /**
     * Sums the templates counters returned by the space
     */
    private static String countTemplates(SpaceRuntimeInfo info) {
        // Same summing as count, applied to the template counters; for example, 2, 0 and 4 give
        // "6".
        long count = 0;

        for (Integer intObj : info.m_NumOFTemplates)
            count += intObj;

        return String.valueOf(count);
    }

    /**
     * Full reload of SpaceAdmin object.
     *
     * @param spaceProxy space proxy
     * @return ServiceID reload
     */
    public ServiceID fullSpaceReload(IJSpace spaceProxy) {
        // Matches the row by proxy equality and returns its ServiceID, or null when no row holds
        // that proxy.
        SpaceViewWrapper spaceViewWrapper =
                _spacesViewTableModel.fullSpaceReload(spaceProxy);

        return (spaceViewWrapper == null) ? null : spaceViewWrapper.getServiceID();
    }

    public void removeSpace(ServiceID spaceID) {
        _spacesViewTableModel.removeSpace(spaceID);
    }

    /**
     * Reloads every row and then updates the row count in the info box, but only after
     * setInvokeRefresh(true).
     */
    public void refresh() {
        // reload the table only when refreshing is enabled.
        if (_isInvokeRefresh) {
            _spacesViewTableModel.reload();
            _infoBox.setCount(_spacesViewTableModel.getRowCount());
        }
    }

    /**
     * These lifecycle hooks do nothing, and isRunning always reports false.
     */
    @Override
    public boolean isRunning() {
        return false;
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    /**
     * The Table Model for the Spaces Network Table
     */
    private class SpaceViewTableModel
            extends DefaultTableModel {

        // Member variables are used to keep information about the space.

        private final String[] columnNames = {
                "Name",
                "Container Name", "Objects Count", "Templates Count",
                "Host Name", "Jini Group", "Schema Name", "Persistent",
                "Clustered", "Primary"};

        /**
         * Row order of the table; the sorter reorders this same list in place. It is a
         * synchronized list, and reload locks it explicitly while iterating.
         */
        private List<SpaceViewWrapper> _wrappersList;

        /**
         * ServiceID index over the same wrappers, used for duplicate checks and lookups. It must
         * be changed together with _wrappersList.
         */
        private Map<ServiceID, SpaceViewWrapper> wrappersMap;

        public SpaceViewTableModel() {
            _wrappersList =
                    Collections.synchronizedList(new ArrayList<SpaceViewWrapper>());
            wrappersMap = new HashMap<ServiceID, SpaceViewWrapper>();
        }

        /**
         * Appends only unseen ServiceIDs and announces the single new last row; for example, when
         * the size becomes 3, rows 2 to 2 are reported inserted.
         */
        public void addSpaceWrapper(SpaceViewWrapper spaceViewWrapper) {
            ServiceID spaceID = spaceViewWrapper.getServiceID();

            if (!wrappersMap.containsKey(spaceID)) {
                wrappersMap.put(spaceID, spaceViewWrapper);
                _wrappersList.add(spaceViewWrapper);
                fireTableRowsInserted(_wrappersList.size() - 1, _wrappersList.size() - 1);
            }
        }

        /**
         * The row index is read before the wrapper leaves the list, because it cannot be found
         * afterwards.
         */
        public void removeSpace(ServiceID spaceID) {
            SpaceViewWrapper removedWrapper = wrappersMap.remove(spaceID);
            int index = _wrappersList.indexOf(removedWrapper);
            _wrappersList.remove(removedWrapper);
            fireTableRowsDeleted(index, index);
        }

        public SpaceViewWrapper getWrapper(ServiceID spaceID) {
            return wrappersMap.get(spaceID);
        }

        /**
         * Returns the index of the wrapper we search for - according to its serviceID.
         *
         * @param serviceID -serviceID of the requested wrapper
         * @return Wrapper Index - or -1 if doesn't exist
         */
        public int getWrapperIndex(ServiceID serviceID) {
            // Looks the wrapper up by ID, then searches the list linearly for its current
            // position, which changes after each sort.
            SpaceViewWrapper wrapper = getWrapper(serviceID);
            if (wrapper != null) {
                return _wrappersList.indexOf(wrapper);
            }
            return -1;
        }


        /**
         * A row at or past the list's end yields null instead of throwing.
         */
        public Object getValueAt(int row, int column) {
            if (row < _wrappersList.size()) {
                SpaceViewWrapper spaceViewWrapper = _wrappersList.get(row);
                if (spaceViewWrapper != null)
                    return getCellValue(spaceViewWrapper, column);
            }
            return null;
        }

        public boolean isCellEditable(int row, int column) {
            return false;
        }


        /**
         * @return 10
         */
        public int getColumnCount() {
            return columnNames.length;
        }

        /**
         * @return String
         */
        public String getColumnName(int column) {
            return columnNames[column];
        }


        /**
         * Derives the class from row 0's value, so it is null when the table is empty or that cell
         * is null; otherwise it is String, since every cell value is a String.
         */
        public Class getColumnClass(int columnIndex) {
            Object obj = getValueAt(0, columnIndex);

            if (obj != null) {
                return obj.getClass();
            }
            return null;
        }

        /**
         * Reports 0 while the list field is still unset.
         */
        public int getRowCount() {
            return (_wrappersList == null) ? 0 : _wrappersList.size();
        }

        /**
         * Returns the live list, not a copy, so ColumnSortListener's in-place sort reorders the
         * rows themselves.
         */
        public List<SpaceViewWrapper> getWrappersList() {
            return _wrappersList;
        }

        public SpaceViewWrapper getWrapperAt(int row) {
            return _wrappersList.get(row);
        }

        /**
         * Shared by the table and by ColumnSorter, so sorting always compares exactly the text
         * shown in each cell. An unknown column index gives null.
         */
        public String getCellValue(SpaceViewWrapper spaceViewWrapper, int column) {
            switch (column) {
                case CI_SPACE_NAME:
                    return spaceViewWrapper.getSpaceName();
                case CI_CONTAINER_NAME:
                    return spaceViewWrapper.getContainerName();
                case CI_OBJECTS_COUNT:
                    return spaceViewWrapper.getEntriesCount();
                case CI_TEMPLATES_COUNT:
                    return spaceViewWrapper.getTemplatesCount();
                case CI_HOST_NAME:
                    return spaceViewWrapper.getHostName();
                case CI_JINI_GROUP:
                    return spaceViewWrapper.getJiniGroup();
                case CI_SCHEMA_NAME:
                    return spaceViewWrapper.getSchemaName();
                case CI_PERSISTENT:
                    return spaceViewWrapper.getPersistent();
                case CI_CLUSTERED:
                    return spaceViewWrapper.getClustered();
                case CI_PRIMARY_INDICATION:
                    return spaceViewWrapper.getPrimaryIndication();
            }
            return null;
        }

        /**
         * Only the first wrapper whose proxy equals the argument is fully reloaded; null is
         * returned when none matches.
         */
        public SpaceViewWrapper fullSpaceReload(IJSpace spaceProxy) {
            SpaceViewWrapper resultSpaceWrapper = null;
            for (SpaceViewWrapper spaceViewWrapper : _wrappersList)
                if (spaceViewWrapper.getSpaceProxy().equals(spaceProxy)) {
                    spaceViewWrapper.fullReload();
                    resultSpaceWrapper = spaceViewWrapper;
                    break;
                }
            return resultSpaceWrapper;
        }

        public void reload() {
            if (_logger.isLoggable(Level.FINEST))
                _logger.log(Level.FINEST, "@@@ Refresh Spaces Network Table. ");

            // Iterating a synchronized list needs its lock held. Each reload only refreshes the
            // primary flag and queues a fetch, so new counts appear on a later update.
            synchronized (_wrappersList) {
                for (SpaceViewWrapper spaceViewWrapper : _wrappersList)
                    spaceViewWrapper.reload();

                // Announces all rows as changed, for example rows 0 to 4 for five wrappers; an
                // empty list fires nothing.
                if (!_wrappersList.isEmpty())
                    fireTableRowsUpdated(0, _wrappersList.size() - 1);
            }
        }
    }


    /**
     * Wrapper for a single line in the Table
     */
    private class SpaceViewWrapper {
        /**
         * Replaced by fullReload; when null, reloadRuntimeInfoData skips fetching.
         */
        private IRemoteJSpaceAdmin _spaceAdmin;
        private IJSpace _spaceProxy;
        private ServiceID _serviceID;
        private String _spaceName;
        private String _containerName;
        private String _hostName;
        private String _jiniGroup;
        private String _schemaName;

        private String _persistent;    // "Yes" \ "No"
        private String _clustered;     // "Yes" \ "No"

        /**
         * Either "-" or the decimal sum written by count or countTemplates. These and
         * _templatesCount are assigned on the worker thread and read by the table.
         */
        private String _entriesCount;
        private String _templatesCount;

        private String _primary; // "Yes" \ "No" \ "-"

        /**
         * Computes the primary flag at construction, so a new row shows Primary before its first
         * reload.
         */
        public SpaceViewWrapper(IJSpace spaceProxy, IRemoteJSpaceAdmin spaceAdmin,
                                ServiceID serviceID, String spaceName, String containerName,
                                String hostName, String jiniGroup, String schemaName, String isClusteredStrVal,
                                String isPersistentStrVal, String entriesCount, String templatesCount) {
            _containerName = containerName;
            _hostName = hostName;
            _jiniGroup = jiniGroup;
            _schemaName = schemaName;

            _serviceID = serviceID;
            _spaceAdmin = spaceAdmin;
            _spaceProxy = spaceProxy;

            _spaceName = spaceName;
            _clustered = isClusteredStrVal;
            _persistent = isPersistentStrVal;
            _entriesCount = entriesCount;
            _templatesCount = templatesCount;

            initPrimaryIndication();
        }

        public String getContainerName() {
            return _containerName;
        }

        public String getHostName() {
            return _hostName;
        }

        public String getJiniGroup() {
            return _jiniGroup;
        }

        public String getSchemaName() {
            return _schemaName;
        }

        public ServiceID getServiceID() {
            return _serviceID;
        }

        public String getSpaceName() {
            return _spaceName;
        }

        public IJSpace getSpaceProxy() {
            return _spaceProxy;
        }

        public String getClustered() {
            return _clustered;
        }

        public String getPersistent() {
            return _persistent;
        }

        public String getEntriesCount() {
            return _entriesCount;
        }

        public String getTemplatesCount() {
            return _templatesCount;
        }

        public String getPrimaryIndication() {
            return _primary;
        }

        public IRemoteJSpaceAdmin getSpaceAdmin() {
            return _spaceAdmin;
        }

        /**
         * full reload
         */
        public void fullReload() {
            // Fetches a new admin object and re-reads space and container settings, then queues a
            // counter reload. Any exception is only logged: fields assigned before the failing
            // step keep their new values, and the rest keep their old ones.
            try {
                // reload the admin object.
                _spaceAdmin = SpaceBrowser.getSpaceAdmin(this._spaceProxy);
                SpaceConfig spaceConfig = _spaceAdmin.getConfig();
                _clustered = spaceConfig.isClustered() ? YES_VAL : NO_VAL;
                _persistent = spaceConfig.isPersistent() ? YES_VAL : NO_VAL;
                _spaceName = spaceConfig.getSpaceName();
                _schemaName = spaceConfig.getSchemaName();

                // The proxy's container is cast to IJSpaceContainerAdmin to obtain host and
                // container names.
                ContainerConfig containerConfig = SpaceBrowser.getContainerConfig((IJSpaceContainerAdmin) _spaceProxy.getContainer());
                _hostName = containerConfig.containerHostName;
                _containerName = containerConfig.containerName;
                _jiniGroup = JSpaceUtilities.getJiniGroupRepresentation(_spaceAdmin);

                // After the names and flags are refreshed, the primary flag is reset and a counter
                // fetch is queued, as in a normal reload.
                reload();
            } catch (Exception e) {
                _logger.log(Level.SEVERE, e.toString(), e);
            }
        }

        /**
         * partly reload
         */
        public void reload() {
            // The primary flag is read on the caller's thread; only the remote runtime info call
            // is deferred to the working group.
            initPrimaryIndication();

            // send spaceRuntimeInfo info reload to the queue/working group.
            // that will invoke the reload in a separate thread.
            _workingGroup.enqueueBlocked(this);
        }

        /**
         * Reload RuntimeInfo data
         */
        public void reloadRuntimeInfoData() {
            // Runs on the working group's thread through ReloadRuntimeConsumer; without an admin
            // object the old counts remain.
            if (_spaceAdmin == null)
                return;
            try {
                if (_logger.isLoggable(Level.FINE)) {
                    _logger.fine("------- RELOAD of: \"" + _containerName +
                            ":" + _spaceName + "\" -------");
                    _logger.fine("--Time before calling to getRuntimeInfo():" +
                            System.currentTimeMillis());
                }

                SpaceRuntimeInfo spaceRuntimeInfo = _spaceAdmin.getRuntimeInfo();

                if (_logger.isLoggable(Level.FINE))
                    _logger.fine("--Time after calling to getRuntimeInfo():" +
                            System.currentTimeMillis());

                // Both counters come from the same SpaceRuntimeInfo snapshot.
                _entriesCount = SpacesViewPanel.count(spaceRuntimeInfo);
                _templatesCount = SpacesViewPanel.countTemplates(spaceRuntimeInfo);

                if (_logger.isLoggable(Level.FINE)) {
                    _logger.fine("--Time after receiving both entries and templates counters:" +
                            System.currentTimeMillis());
                    _logger.fine("------- Entries Count= " + _entriesCount +
                            ", Templates Count=" +
                            _templatesCount +
                            "\" -------\n");
                }
            } catch (ConnectException exc) {
                // A refused connection blanks both counts to "-" and logs at INFO.
                _entriesCount = COUNT_BLANK_VALUE;
                _templatesCount = COUNT_BLANK_VALUE;

                if (_logger.isLoggable(Level.INFO))
                    _logger.log(Level.INFO, "Space \"" + _spaceName +
                            "\" is not available. " +
                            exc.toString());
            } catch (ConnectIOException exc) {
                // Handled the same way as ConnectException: both counts blank to "-" and an INFO
                // message is logged.
                _entriesCount = COUNT_BLANK_VALUE;
                _templatesCount = COUNT_BLANK_VALUE;

                if (_logger.isLoggable(Level.INFO))
                    _logger.log(Level.INFO, "Space \"" + _spaceName +
                            "\" is not available. " +
                            exc.toString());
            } catch (Exception exc) {
                // Every other failure also blanks both counts. NoSuchObjectException, or a
                // SpaceUnavailableException cause, is logged at INFO only. A stopped space is
                // logged at FINE and removed from the primary/backup listener. Any other error is
                // logged as SEVERE and returns without touching the listener.
                _entriesCount = COUNT_BLANK_VALUE;
                _templatesCount = COUNT_BLANK_VALUE;

                if (!(exc instanceof NoSuchObjectException) &&
                        JSpaceUtilities.getCauseExceptionMessageFromHierarchy(exc, SpaceUnavailableException.class) == null) {
                    if (!(exc instanceof SpaceStoppedException) &&
                            JSpaceUtilities.getCauseExceptionMessageFromHierarchy(exc, SpaceStoppedException.class) == null) {
                        if (_logger.isLoggable(Level.SEVERE)) {
                            _logger.log(Level.SEVERE, "Exception while trying " +
                                    "to retrieve runtime information from space \"" +
                                    _spaceName + "\"." + exc.toString(), exc);
                        }
                        return;
                    } else {
                        if (_logger.isLoggable(Level.FINE)) {
                            _logger.log(Level.FINE, exc.toString(), exc);
                        }
                    }
                    PrimaryBackupIndicationListener.getInstance().
                            removeSpace(_serviceID);
                } else {
                    if (_logger.isLoggable(Level.INFO))
                        _logger.info("Space \"" + _spaceName + "\" is not available." +
                                " Shutdown or other abort operation in process.");
                }
            }
        }

        /**
         * Shows "-" when the listener has no mode for this ServiceID, "Yes" for PRIMARY, and "No"
         * for any other mode.
         */
        private void initPrimaryIndication() {
            SpaceMode spaceMode =
                    PrimaryBackupIndicationListener.getInstance().getSpaceMode(_serviceID);
            if (spaceMode == null)
                _primary = "-";
            else
                _primary = spaceMode.equals(SpaceMode.PRIMARY) ? YES_VAL : NO_VAL;
        }
    }


    /**
     * This class is used by the table to sort the data.
     */
    private class ColumnSortListener
            extends MouseAdapter {
        /**
         * A single direction is shared by all columns and flips after every click. The first click
         * sorts descending, because this starts false and is used before it is flipped.
         */
        private boolean _ascending = false;
        /**
         * -1 means no header click has happened yet, so sortAllRows does nothing.
         */
        private int _sortedColumnIndex = -1;

        private JTable _table;
        private SpaceViewTableModel _tableModel;
        private TableColumnModel _columnModel;

        public ColumnSortListener(JTable table, SpaceViewTableModel tableModel) {
            _table = table;
            _tableModel = tableModel;
            _columnModel = _table.getColumnModel();
        }

        public void mouseClicked(MouseEvent e) {
            // A click to the right of the last column gives -1. getCellValue then returns null for
            // every row, so all rows compare equal and later re-sorts stop.
            _sortedColumnIndex = _columnModel.getColumnIndexAtX(e.getX());

            sortAllRowsBy(_sortedColumnIndex, _ascending);

            _ascending = !_ascending;
        }

        /**
         * Remembers the selected wrapper, sorts the model's own list, announces a structure
         * change, then reselects that wrapper by ServiceID at its new position.
         */
        private void sortAllRowsBy(int colIndex, boolean ascending) {
            // save selected wrapper - to select same row when done sorting.
            int selRow = _table.getSelectedRow();

            SpaceViewWrapper selSpaceWrapper = null;

            if (selRow >= 0)
                selSpaceWrapper = _tableModel.getWrapperAt(selRow);

            Collections.sort(_tableModel.getWrappersList(), new ColumnSorter(colIndex, ascending));
            // JTable clears its selection on a structure change, which is why the saved wrapper is
            // reselected afterwards.
            _tableModel.fireTableStructureChanged();

            selectTableRow(selSpaceWrapper);
        }

        /**
         * Re-sorts the rows according to the last sorted column index.
         */
        protected void sortAllRows() {
            // Repeats the last direction used: a click sorted with _ascending false and then
            // flipped it to true, so !_ascending here is false again.
            if (_sortedColumnIndex >= 0)
                sortAllRowsBy(_sortedColumnIndex, !_ascending);
        }

        private void selectTableRow(SpaceViewWrapper selSpaceWrapper) {
            // select the row according to the saved Wrapper.
            if (selSpaceWrapper != null) {
                ServiceID selServiceID = selSpaceWrapper.getServiceID();
                // The new index is computed now and captured in the Runnable that selects and
                // scrolls to the row.
                final int wrapperIndex = _tableModel.getWrapperIndex(selServiceID);
                if (wrapperIndex != -1) {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            _table.setRowSelectionInterval(wrapperIndex, wrapperIndex);
                            _table.scrollRectToVisible(_table.getCellRect(wrapperIndex, -1, true));
                        }
                    });
                }

            }
        }

        private class ColumnSorter
                implements Comparator {
            private int colIndex;
            private boolean ascending;

            public ColumnSorter(int colIndex, boolean ascending) {
                this.colIndex = colIndex;
                this.ascending = ascending;
            }

            /**
             * Compares two wrappers by the text of the sorted column, with the direction fixed
             * when the sorter was created.
             */
            public int compare(Object first, Object second) {
                SpaceViewWrapper spaceViewWrapper1 = (SpaceViewWrapper) first;
                SpaceViewWrapper spaceViewWrapper2 = (SpaceViewWrapper) second;

                String value1 = _spacesViewTableModel.getCellValue(spaceViewWrapper1, colIndex);
                String value2 = _spacesViewTableModel.getCellValue(spaceViewWrapper2, colIndex);

                // Text columns compare as plain strings, in the direction given; a missing value,
                // such as the name of a space whose name lookup failed, compares as empty text.
                if (colIndex != CI_OBJECTS_COUNT && colIndex != CI_TEMPLATES_COUNT) {
                    value1 = value1 == null ? "" : value1;
                    value2 = value2 == null ? "" : value2;
                    if (ascending)
                        return value1.compareTo(value2);

                    return value2.compareTo(value1);
                } else {
                    // compare as long numbers and not as String.
                    // non-numeric values such as '-' are ordered before numbers when ascending.

                    long longVal1 = 0;
                    long longVal2 = 0;

                    try {
                        longVal1 = Long.parseLong(value1);
                    } catch (NumberFormatException nfe) {
                        // A non-numeric first value sorts before the second when ascending and
                        // after it when descending; two equal placeholders compare equal.
                        return value1.equals(value2) ? 0 : ((ascending) ? -1 : 1);
                    }

                    try {
                        longVal2 = Long.parseLong(value2);
                    } catch (NumberFormatException nfe) {
                        return (ascending) ? 1 : -1;
                    }

                    // Numeric order differs from text order: "20" vs "100" parses to 20 and 100,
                    // so ascending returns -1 and 20 comes first. A string comparison would put
                    // "100" first.
                    if (ascending)
                        return (longVal1 < longVal2) ? -1 : ((longVal1 == longVal2) ? 0 : 1);

                    return (longVal2 < longVal1) ? -1 : ((longVal2 == longVal1) ? 0 : 1);
                }
            }
        }
    }

    /**
     * Retrieves spaceAdminObject according to the serviceID.
     *
     * @param spaceServiceID - serviceID of the space
     * @return spaceAdminObject corresponding to the provided serviceID.
     */
    public IRemoteJSpaceAdmin getSpaceAdminObject(ServiceID spaceServiceID) {
        // Returns null when no row has the given ServiceID.
        SpaceViewWrapper spaceViewWrapper = _spacesViewTableModel.getWrapper(spaceServiceID);

        return (spaceViewWrapper != null) ? spaceViewWrapper.getSpaceAdmin() : null;
    }

    /**
     * Called from outside to enable or disable table reloading in refresh.
     */
    public void setInvokeRefresh(boolean invokeRefresh) {
        _isInvokeRefresh = invokeRefresh;
    }

    /**
     * The class that implements the consumer interface, which is used by the working group.
     */
    private class ReloadRuntimeConsumer
            implements IConsumerObject<SpaceViewWrapper> {
        /**
         * Does nothing
         */
        public void cleanUp() {
        }

        /**
         * Called by the WorkingGroup for each wrapper queued by SpaceViewWrapper.reload, so the
         * remote runtime info call runs off the caller's thread.
         */
        public void dispatch(SpaceViewWrapper spaceViewWrapper) {
            spaceViewWrapper.reloadRuntimeInfoData();
        }
    }

    // Placeholder shown for unavailable values
    private static final String COUNT_BLANK_VALUE = "-";
}
