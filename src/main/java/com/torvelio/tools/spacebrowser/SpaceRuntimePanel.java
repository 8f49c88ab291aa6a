/*
 * Shows the classes held in a remote space as a table of class name, instance count and template
 * count, and lets the user query, drop or clear the selected class. Table rows come from the
 * admin's getRuntimeInfo() snapshot, which a background thread merges into the model on each
 * refresh(). Selecting a row loads that class's type info, and templates when that tab is showing,
 * into the tabbed area under the table. setSpaceAdmin supplies the admin that refresh and row
 * selection read from, and refresh only reloads once setInvokeRefresh(true) has been called. Drop
 * and clear act on the proxy of the space node currently selected in the browser.
 */
package com.torvelio.tools.spacebrowser;

import com.torvelio.core.DropClassException;
import com.torvelio.core.IJSpace;
import com.torvelio.core.admin.IInternalRemoteJSpaceAdmin;
import com.torvelio.core.admin.IRemoteJSpaceAdmin;
import com.torvelio.core.admin.SpaceRuntimeInfo;
import com.torvelio.core.admin.TemplateInfo;
import com.torvelio.core.client.BasicTypeInfo;
import com.torvelio.core.client.ExternalEntry;
import com.torvelio.core.cluster.JSpaceClusteredProxy;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.tools.IRefreshable;
import com.torvelio.tools.cluster.view.ColumnSortListener;
import com.torvelio.tools.spacebrowser.utils.InstancesInfoBox;
import com.torvelio.tools.spacebrowser.utils.RefreshPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.rmi.RemoteException;
import java.rmi.UnmarshalException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

import net.jini.core.lookup.ServiceID;
import net.jini.space.InternalSpaceException;

/**
 * Also serves as the IRefreshable target of its own RefreshPanel, which is built with this
 * instance in the constructor.
 */
public class SpaceRuntimePanel extends JPanel implements IRefreshable
{
    /**
     * Last runtime snapshot; written only by the refresh thread, whose merge reads its parallel
     * lists m_ClassNames, m_NumOFEntries and m_NumOFTemplates by the same index.
     */
    private SpaceRuntimeInfo runtime;
    private JPanel runtimePanel = new JPanel();
    private Border border1;
    private TitledBorder titledBorder1;
    private BorderLayout borderLayout1 = new BorderLayout();
    private BorderLayout borderLayout2 = new BorderLayout();

    private JSplitPane tableSplitPane;
    private ClassPropertiesPanel classPropertiesPanel;
    private TemplatesInfoPanel templatesInfoPanel;

    /**
     * May be null; then the query button is never added to the control panel, selection never
     * enables the controls, and refresh errors are not reported.
     */
    private SpaceBrowser m_spaceBrowser;
    private JFrame _parentFrame;
    /**
     * Set only through setSpaceAdmin, which ignores null; row selection and refresh call it
     * without a null check.
     */
    private IRemoteJSpaceAdmin spaceAdmin;

    /**
     * Passed to the browser by queryRow to pick the Query node of this space.
     */
    private ServiceID _spaceID;

    private static final String DIALOG_RUNTIME_COLUMN = "dialog.runtime.columnname";

    private JButton queryButton;
    private JButton deleteButton;
    private JButton cleanButton;

    private JPanel tablePanel;
    private JPanel tableControlPanel;


    static int clickCount = 0;
    private JTabbedPane classesPropsTab;

    private JPopupMenu rightMenu;
    private JMenuItem deleteMenu;
    private JMenuItem clearMenu;
    private JMenuItem queryMenu;

    /**
     * Column headers loaded from resources; the model's column count is this array's length, so it
     * must hold at least the three columns indexed below.
     */
    private String[] resColumn =
            SpaceBrowser.getResources(DIALOG_RUNTIME_COLUMN);

    private JTable table;
    private RuntimeTableModel model;

    private boolean isQueryExecutionEnabled;

    private RefreshPanel refreshPanel;
    private boolean _isInvokeRefresh;
    private InstancesInfoBox _infoBox;

    /**
     * Column indices; refresh adds rows as {className, instances, templates}, so these must match
     * that order.
     */
    private final int CI_CLASS_NAME = 0;
    private final int CI_INSTANCES_COUNT = 1;
    private final int CI_TEMPLATES_COUNT = 2;

    final private static Logger _logger = Logger.getLogger( "com.gigaspaces.admin.ui.spacebrowser" );
    /**
     * Holds the current reload thread so refresh never starts a second one while the first is
     * still alive.
     */
    private Thread refreshThread;


    /**
     * Builds the table, buttons, popup menu and the tabbed details area, and wires every listener;
     * nothing is loaded from a space until setSpaceAdmin is called.
     */
    public SpaceRuntimePanel(JFrame parentFrame,
                             SpaceBrowser spaceBrowser,
                             boolean isQueryExecutionEnabled)
    {
        this.isQueryExecutionEnabled = isQueryExecutionEnabled;

        rightMenu    = new JPopupMenu();
        deleteMenu   = new JMenuItem("Delete");
        clearMenu    = new JMenuItem("Clean");
        queryMenu    = new JMenuItem("Query");
        rightMenu.add(deleteMenu);
        rightMenu.add(clearMenu);
        rightMenu.add(queryMenu);
        // The menu's Query item follows only this flag, not row selection, unlike the Query
        // button.
        queryMenu.setEnabled( isQueryExecutionEnabled );

      

        m_spaceBrowser = spaceBrowser;
        _parentFrame = parentFrame;


    
        model = new RuntimeTableModel();

        table          = new JTable( model );
        tablePanel     = new JPanel();
        tablePanel.setLayout( new BorderLayout() );

        queryButton    = new JButton("Query");
        deleteButton   = new JButton("Delete");
        cleanButton    = new JButton("Clean");
        // No row is selected yet, so delete and clean start disabled.
        setControlEnabled(false);
        refreshPanel = new RefreshPanel(this, false);

        // test support of query
        queryButton.setEnabled(isQueryExecutionEnabled);

         border1 =
               BorderFactory.createEtchedBorder(Color.white, new Color(142, 142, 142));

        JTableHeader tableHeader = table.getTableHeader();
        // Header clicks are handed to the sort listener with the class-name column index.
        tableHeader.addMouseListener(new ColumnSortListener(CI_CLASS_NAME));



        TableColumnModel tableColumnModel = table.getColumnModel();

        // Both count columns are capped in width, so extra width goes to the class-name column.
        tableColumnModel.getColumn(CI_INSTANCES_COUNT).setPreferredWidth(140);
        tableColumnModel.getColumn(CI_INSTANCES_COUNT).setMaxWidth(140);
        tableColumnModel.getColumn(CI_TEMPLATES_COUNT).setPreferredWidth(135);
        tableColumnModel.getColumn(CI_TEMPLATES_COUNT).setMaxWidth(135);

        tableHeader.setReorderingAllowed(false);
        table.setAutoscrolls(true);

        // Set SINGLE Selection mode
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The JTable constructor already built the columns from the model; turning this off stops
        // later structure changes from rebuilding them and losing the widths set above.
        table.setAutoCreateColumnsFromModel( false );
        table.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN );

        titledBorder1 = new TitledBorder(border1, "Classes List");
        this.setLayout(borderLayout2);
        runtimePanel.setLayout(borderLayout1);
        runtimePanel.setBorder(titledBorder1);

        this.add(runtimePanel, BorderLayout.CENTER);

        classPropertiesPanel = new ClassPropertiesPanel();
        templatesInfoPanel = new TemplatesInfoPanel(_parentFrame);
        classPropertiesPanel.setPreferredSize(new Dimension(600, 300));
        tableControlPanel = new JPanel();

        queryButton.addActionListener(new java.awt.event.ActionListener()
                {
                    public void actionPerformed(ActionEvent evt)
                    {
                        queryRow();
                    }
                });

        deleteButton.addActionListener(new java.awt.event.ActionListener()
                {
                    public void actionPerformed(ActionEvent evt)
                    {
                        deleteRow();
                    }
                });

        cleanButton.addActionListener(new java.awt.event.ActionListener()
                {
                    public void actionPerformed(ActionEvent evt)
                    {
                        cleanRow();
                    }
                });

        queryMenu.addActionListener(new java.awt.event.ActionListener()
                {
                    public void actionPerformed(ActionEvent evt)
                    {
                        queryRow();
                    }
                });

        deleteMenu.addActionListener(new java.awt.event.ActionListener()
                {
                    public void actionPerformed(ActionEvent evt)
                    {
                        deleteRow();
                    }
                });

        clearMenu.addActionListener(new java.awt.event.ActionListener()
                {
                    public void actionPerformed(ActionEvent evt)
                    {
                        cleanRow();
                    }
                });

         // A right click first selects the row under the pointer, so the popup's actions work on
         // the row that was clicked rather than on an older selection.
         table.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent evt) {
                    if (SwingUtilities.isRightMouseButton(evt)) {                    
                    	int rowPoint = table.rowAtPoint(evt.getPoint());
                    	// clicks below the last row hit no row
                    	if (rowPoint < 0)
                    		return;
                    	table.setRowSelectionInterval(rowPoint, rowPoint);
                    	if ((table.getSelectedRow()>-1))                                        
                            rightMenu.show(table,evt.getX(), evt.getY());
                    	
                   	
                    }
               
                }
            });

		if (m_spaceBrowser != null)
		{ // the query button is only offered when a space browser is available
			tableControlPanel.add(queryButton);
		}
		tableControlPanel.add(deleteButton);
		tableControlPanel.add(cleanButton);

        tableControlPanel.setBorder(BorderFactory.createEtchedBorder());

        _infoBox = new InstancesInfoBox("class");

        Box bottomBox = new Box(BoxLayout.Y_AXIS);

        bottomBox.add(_infoBox);

        bottomBox.add(tableControlPanel);

        tablePanel.add(new JScrollPane(table), BorderLayout.CENTER);
        tablePanel.add(bottomBox, BorderLayout.SOUTH);

        classesPropsTab = new JTabbedPane();
        classesPropsTab.addTab("Classes Info", classPropertiesPanel);
        classesPropsTab.addTab("Templates Info", templatesInfoPanel);

        tableSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
                tablePanel, classesPropsTab);

        // Switching to the templates tab reloads templates for the selected row only, passing true
        // so the class properties panel is left as it is.
        classesPropsTab.addChangeListener( new ChangeListener()
        {
            public void stateChanged( ChangeEvent e )
            {
                if (classesPropsTab.getSelectedComponent().equals(templatesInfoPanel))
                {
                    int selRow = table.getSelectedRow();
                    if (selRow >= 0)
                        refreshPropertiesTabPanel(selRow, true);
                }
            }
        } );

        tableSplitPane.setOneTouchExpandable(true);
        tableSplitPane.setDividerLocation(200);

        ListSelectionModel tableRowSM
                = table.getSelectionModel();

        this.setPreferredSize(new Dimension(600,600));

        // Selection changes drive the details area; clearing the selection does not disable the
        // controls here.
        tableRowSM.addListSelectionListener(new ListSelectionListener()
        {

            public void valueChanged(ListSelectionEvent e)
            {
                ListSelectionModel lsm = (ListSelectionModel) e.getSource();

                // Skips the intermediate events fired while a selection is still being dragged, so
                // the remote lookups run once per final choice.
                if (e.getValueIsAdjusting())
                    return;


                if (!lsm.isSelectionEmpty())
                {
                    // Controls are enabled only when a browser exists, because every action reads
                    // the browser's selected space node.
                    setControlEnabled(m_spaceBrowser != null);

                    int selectedRow = lsm.getMinSelectionIndex();
                    refreshPropertiesTabPanel(selectedRow, false);
                }
            }
        });

        runtimePanel.add(refreshPanel, BorderLayout.NORTH);
        runtimePanel.add(tableSplitPane, BorderLayout.CENTER);

    }

    /**
     * Reads the class name from the given row, fetches its type info and, when the templates tab
     * is showing, its templates. When the flag is false it also updates the class properties
     * panel. A failed type-info lookup is logged and the method goes on with null type info.
     */
    private void refreshPropertiesTabPanel(int selectedRow, boolean isRefreshOnlyTemplatesPanel)
    {
        String selectedClassName = (String) model.getValueAt(selectedRow, CI_CLASS_NAME);
        BasicTypeInfo basicTypeInfo = null;

        try
        {
            basicTypeInfo = spaceAdmin.getClassTypeInfo(selectedClassName);
        }
        catch ( RemoteException exc )
        {
            _logger.log( Level.SEVERE, exc.toString(), exc );
        }

        // Templates are only fetched while their tab is visible; the tab change listener fetches
        // them again once the tab is opened.
        if ( classesPropsTab.getSelectedComponent().equals(templatesInfoPanel) )
        {
            try
            {
                // The templates call exists only on the internal admin interface, so spaceAdmin is
                // cast to it here.
                List<TemplateInfo> templatesInfoList = ((IInternalRemoteJSpaceAdmin)spaceAdmin).getTemplatesInfo(selectedClassName);
                templatesInfoPanel.displayTemplates( selectedClassName, basicTypeInfo, templatesInfoList);
            }
            catch ( RemoteException exc )
            {
                _logger.log( Level.SEVERE, exc.toString(), exc );
            }
        }

        if (!isRefreshOnlyTemplatesPanel)
        {
            classPropertiesPanel.setClassName(selectedClassName);
            classPropertiesPanel.setBasicTypeInfo(basicTypeInfo);

            // notify() requires holding the panel's monitor; it wakes one thread waiting on that
            // monitor, if there is one.
            synchronized (classPropertiesPanel)
            {
                classPropertiesPanel.notify();
            }
        }
    }


    /**
     * Opens the browser's query panel on a query over the selected class, e.g. class Person gives
     * "select uid,* from Person". With no row selected, getValueAt(-1, ...) throws and the error
     * is shown through showException.
     */
    private void queryRow()
    {
        try
        {
            int selRow = table.getSelectedRow();
            String queryText = "select uid,* from " +
                    model.getValueAt(selRow, CI_CLASS_NAME);


            // The Query node for this space is selected first, so the query panel is shown against
            // that node.
            m_spaceBrowser.selectSpaceOperationNode(_spaceID, "Query");
            m_spaceBrowser.showQueryPanel(queryText,
                    m_spaceBrowser.getSelectedSpaceNode());

        } catch (Exception e)
        {
            SpaceBrowser.showException("Query", e);
        }
    }

    /**
     * Asks for confirmation, then drops the selected class definition and all its instances from
     * the browser's selected space node; any failure, including having no row selected, is shown
     * in a dialog.
     */
    private void deleteRow()
    {
        try
        {
            String clazz = model.getValueAt(table.getSelectedRow(),CI_CLASS_NAME).toString();
            String spaceName = m_spaceBrowser.getSelectedSpaceNode().toString();
            IJSpace sp = (IJSpace) m_spaceBrowser.getSelectedSpaceNode().proxy();

            String question = "Are you sure you want to delete class " + clazz
                    + " definition and all its instances from space "
                    + "\"" + spaceName + "\"?";

            int pressed =
                    JOptionPane.showConfirmDialog(_parentFrame, question,
                            "Delete", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);


            if (pressed == JOptionPane.YES_OPTION)
            {
                deleteEntriesFromSpace(sp, clazz);
            }
        } catch (Exception e)
        {
            SpaceBrowser.showException("Deleting class", e);
        }
    }


    /**
     * dropClass runs first, so when it throws the row and the properties panel stay unchanged and
     * the exception goes back to deleteRow.
     */
    private void deleteEntriesFromSpace(IJSpace space,String clazz) throws DropClassException,RemoteException{
        space.dropClass(clazz);
        // The row is removed at the current selection index, which still points at the dropped
        // class because a modal confirm dialog was the only step in between.
        model.removeRow(table.getSelectedRow());
        classPropertiesPanel.clearClassPropertiesDialog();
        // Removing the selected row leaves nothing selected, so the controls are turned off.
        setControlEnabled(false);
    }

    /**
     * Removes every instance of the selected class but keeps the class definition. A clustered
     * proxy can clear the whole cluster or only the named member, and any other proxy gets a plain
     * yes or no confirmation.
     */
    private void cleanRow()
    {
        try
        {
            String clazz = model.getValueAt(table.getSelectedRow(),CI_CLASS_NAME).toString();
            IJSpace sp = (IJSpace) m_spaceBrowser.getSelectedSpaceNode().proxy();

            String spaceName = m_spaceBrowser.getSelectedSpaceNode().toString();
            if(sp instanceof JSpaceClusteredProxy){
                IJSpace space;
                String clusteredSpaceQuestion = "All class " + clazz
                        + " instances will be removed from \"" + spaceName +"\""
                        + " space.\nSpace \"" + spaceName + "\" is clustered.Please select operation target:";
                // showOptionDialog returns the index of the chosen option: 0 is the whole cluster,
                // 1 is the single space, and 2 (Cancel) or -1 (dialog closed) fall through and do
                // nothing.
                String[] options = {"All Cluster members","Space \""+spaceName+"\"","Cancel"};

                int returnVal = JOptionPane.showOptionDialog(_parentFrame,
                        clusteredSpaceQuestion,"Clean",JOptionPane.OK_CANCEL_OPTION,
                        JOptionPane.WARNING_MESSAGE,null,options,options[1]);


                // YES_OPTION equals 0, the index of "All Cluster members", so the clustered proxy
                // itself is cleared.
                if(returnVal == JOptionPane.YES_OPTION){
                    clearSpace(sp,clazz);
                    return;
                }
                // NO_OPTION equals 1, the single-space choice; the member is fetched from the
                // proxy's container by the node's name, keeping the proxy's embedded setting.
                if(returnVal == JOptionPane.NO_OPTION){
                    space =((JSpaceClusteredProxy)sp).getContainer().getSpace(spaceName,sp.isEmbedded());
                    clearSpace(space,clazz);
                    return;
                }
            }else{
                String question = "Are you sure you want to delete all class " + clazz
                        + " instances from space "
                        + "\"" + spaceName + "\"?";

                int pressed =
                        JOptionPane.showConfirmDialog(_parentFrame, question,
                                "Clean", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);


                if (pressed == JOptionPane.YES_OPTION)
                {
                    clearSpace(sp,clazz);
                }
            }
        } catch (Exception e)
        {
            SpaceBrowser.showException("Cleaning class", e);
        }
    }

    /**
     * Clears all entries that match a template built only from the class name, passing null for
     * the entry's other two arguments and for the clear call's second argument.
     */
    private void clearSpace(IJSpace space, String clazz)
            throws Exception{
        space.clear(new ExternalEntry(clazz,null,null), null);
    }

    /**
     * The query button is only touched when queries are allowed, so a button the flag disabled
     * stays disabled whatever en is.
     */
    public void setControlEnabled(boolean en)
    {
        if (isQueryExecutionEnabled)
            queryButton.setEnabled(en);
        deleteButton.setEnabled(en);
        cleanButton.setEnabled(en);

    }


    /**
     * Passes the stop to the refresh panel; the refresh thread calls it whenever a reload fails
     * with one of the errors it catches.
     */
    public void stopStatusRuntime()
    {
        refreshPanel.stopStatusRuntime();
    }

    public void clearRuntimeDialog()
    {
        model.clear();
    }

    /**
     * A null admin is ignored and the previous admin stays in place. Otherwise the table and
     * properties panel are emptied before the first reload, so rows from the previous space never
     * merge with rows from the new one.
     */
    public void setSpaceAdmin(IRemoteJSpaceAdmin spaceAdmin, ServiceID spaceID)
    {
        if (spaceAdmin == null)
            return;

        this.spaceAdmin = spaceAdmin;
        _spaceID = spaceID;

        clearRuntimeDialog();
        classPropertiesPanel.clearClassPropertiesDialog();

        // A stopped refresh panel gets its start button back, so the user can restart polling for
        // the new space.
        if (refreshPanel.isStop())
            refreshPanel.setStartButtonEnabled(true);

        refresh();
    }

  

    public boolean isStop(){
        return refreshPanel.isStop();
    }

    /**
     * Read-only table model whose column names and count come from resColumn.
     */
    class RuntimeTableModel extends DefaultTableModel
    {
        /**
         * Empties the rows and fires one deletion event for the whole range, e.g. 5 rows fire rows
         * 0 to 4; an empty model fires nothing, because the range would be 0 to -1.
         */
        public void clear()
        {
            int vSize = dataVector.size();
            dataVector.clear();
            if ( vSize > 0 ) fireTableRowsDeleted( 0, vSize - 1 );
        }

        public boolean isCellEditable(int row, int col)
        {
            return false;
        }

        public int getColumnCount()
        {
            return resColumn.length;
        }

        public String getColumnName(int column)
        {
            return resColumn[column];
        }

        /**
         * Types each column by the runtime class of its value in row 0, and returns null when that
         * cell is null.
         */
        public Class getColumnClass(int columnIndex)
        {
            //
            // the only way to set column class correctly
            // take value in first row and set type to all
            // column cells of this column
            //
            Object obj = getValueAt(0, columnIndex);
            if (obj != null)
                return obj.getClass();
            else
                return null;
        }
    }

    public ImageIcon getStopIcon()
    {
        return refreshPanel.getStopIcon();
    }

    /**
     * When refreshes are not enabled this only updates the instance count box. Otherwise it starts
     * a reload thread unless one is still running, so calls made during a reload are dropped
     * instead of queued.
     */
    public void refresh()
    {
        if (!_isInvokeRefresh)
        {
            _infoBox.setCount(model.getRowCount());
            return;
        }

        if (refreshThread == null || !refreshThread.isAlive())
        {
            // Fetches a fresh snapshot and merges it into the existing rows rather than rebuilding
            // them, so the current selection and row order survive a refresh.
            refreshThread = new Thread("-ReloadRuntimeInfo - Classes View ")
            {
                public void run()
                {
                    if ( _logger.isLoggable( Level.FINEST ) )
                        _logger.log( Level.FINEST, "@@@ Refresh Space Classes Table. " );

                    try
                    {
                        long time5;
                        long time1,time2;
                        long time3;
                        long time4;

                        if ( _logger.isLoggable( Level.FINEST ) )
                        {
                            _logger.log( Level.FINEST, " ------- in refresh() Calling spaceAdmin.getRuntimeInfo() ------" );
                            time1 = System.currentTimeMillis();
                            _logger.log( Level.FINEST, "> TIME1:" + time1);
                        }

                        runtime = spaceAdmin.getRuntimeInfo();

                        if ( _logger.isLoggable( Level.FINEST ) )
                        {
                            time2 = System.currentTimeMillis();
                            _logger.log( Level.FINEST, "> TIME2:" + time2 );

                        }

                        // clear the table when the space no longer holds any class
                        if (runtime.m_NumOFEntries.size() == 0 && model.getRowCount() != 0){
                            clearRuntimeDialog();
                            classPropertiesPanel.clearClassPropertiesDialog();

                        }

                        // the controls need a selected row
                        if (table.getSelectedRow() < 0)
                            setControlEnabled(false);

                        {

                        // One slot per class in the snapshot; the first loop sets a slot to -1
                        // when that class already has a row, and the second loop adds rows for the
                        // slots left at their default 0.
                        int[] existEntryArray = new int[runtime.m_NumOFEntries.size()];
                        if ( _logger.isLoggable( Level.FINEST ) )
                        {
                            time3 = System.currentTimeMillis();
                            _logger.log( Level.FINEST, "> TIME3:" + time3);
                        }
                        // Walks the existing rows. A class found in the snapshot has its counts
                        // updated only when they differ, so unchanged rows fire no events. A class
                        // not found is removed.
                        for (int numRow = 0; numRow < model.getRowCount(); numRow++)
                        {

                            Object entryName = model.getValueAt(numRow,CI_CLASS_NAME);
                            int classIndex;
                            if ((classIndex = runtime.m_ClassNames.indexOf(entryName)) != -1)
                            {
                                existEntryArray[classIndex] = -1;   //mark that this element exist

                                Object newEntryNum = runtime.m_NumOFEntries.get(classIndex);
                                if (!newEntryNum.equals(model.getValueAt(numRow,CI_INSTANCES_COUNT)))
                                    model.setValueAt(newEntryNum, numRow, CI_INSTANCES_COUNT);

                                Object templatesNum = runtime.m_NumOFTemplates.get(classIndex);
                                if (!templatesNum.equals(model.getValueAt(numRow, CI_TEMPLATES_COUNT)))
                                    model.setValueAt(templatesNum, numRow, CI_TEMPLATES_COUNT);

                            } else
                            {
                                //this element no longer exist
                                model.removeRow(numRow);
                                // the next row moved into this index
                                numRow--;
                                // If the removed class is the one shown in the properties panel,
                                // compared ignoring case, the panel is cleared so it does not show
                                // a class that no longer exists.
                                if (JSpaceUtilities.isStringEqualsIgnoreCase(classPropertiesPanel.getClassName(),(String)entryName))
                                    classPropertiesPanel.clearClassPropertiesDialog();
                            }
                        }

                        if ( _logger.isLoggable( Level.FINEST ) )
                        {
                            time4 = System.currentTimeMillis();
                            _logger.log( Level.FINEST, "> TIME4:" + time4);
                        }

                        for (int c = 0; c < existEntryArray.length; c++)
                        {
                            Object newEntryNum = runtime.m_NumOFEntries.get(c);
                            Object templateNum = runtime.m_NumOFTemplates.get(c);

							if (existEntryArray[c] != -1) { // we have new item
								String className = runtime.m_ClassNames.get(c);
								model.addRow(new Object[] { className, newEntryNum, templateNum });
							}
                        }

                        if ( _logger.isLoggable( Level.FINEST ) )
                        {
                            time5 = System.currentTimeMillis();
                            _logger.log( Level.FINEST, "> TIME5:" + time5);
                        }

                        // With no selection the details panels are cleared; otherwise only the
                        // templates are refreshed, because the class info panel already shows the
                        // selected class.
                        int selectedRow = table.getSelectedRow();
						if (selectedRow < 0) {
							if ( _logger.isLoggable( Level.FINEST ) )
                                _logger.log( Level.FINEST, "> TIME5_1:");
                            classPropertiesPanel.clearClassPropertiesDialog();
                            templatesInfoPanel.clear();
						}
						else {
                            if ( _logger.isLoggable( Level.FINEST ) )
                                _logger.log( Level.FINEST, "> TIME5_2:");
							refreshPropertiesTabPanel(selectedRow, true);
						}

                        }

                    } // try
                    catch (UnmarshalException ex)
                    {
                        SpaceRuntimePanel.this.stopStatusRuntime();
                        // only report when a space browser is available
                        if (m_spaceBrowser != null)
                        {
                            m_spaceBrowser.conTree.repaint();
                            SpaceBrowser.showException("getting rintime information", ex);
                        }
                    }
                    catch (RemoteException ex)
                    {
                        SpaceRuntimePanel.this.stopStatusRuntime();
                        // only report when a space browser is available
                        if (m_spaceBrowser != null)
                        {
                            m_spaceBrowser.conTree.repaint();
                            m_spaceBrowser.showStatus("Connection with space lost! Reason: " +
                                    "The space maybe was destroyed.");
                        }
                    }
                    catch (InternalSpaceException ex)
                    {
                        SpaceRuntimePanel.this.stopStatusRuntime();
                        // only report when a space browser is available
                        if (m_spaceBrowser != null)
                        {
                            m_spaceBrowser.showStatus("InternalSpaceError: "
                                    + ex.getMessage());

                            if ( _logger.isLoggable( Level.FINE ) )
                                _logger.log( Level.FINE, ex.toString(), ex );
                        }

                    }
                    if ( _logger.isLoggable( Level.FINEST ) )
                    {
                        long time5 = System.currentTimeMillis();
                        _logger.log( Level.FINEST, "> TIME6:" + time5);
                    }
                    // Runs after the try and any of the three catch blocks, so the count box shows
                    // the row count even after a caught failure.
                    _infoBox.setCount(model.getRowCount());

                } //run()
            };
            refreshThread.start();
        }

    }

    /**
     * Reports false regardless of whether a reload thread is running.
     */
    public boolean isRunning(){
        return false;
    }

    /**
     * Empties the table and details and shows the start icon in the browser's status bar; the rows
     * are filled by the next refresh.
     */
    public void start()
    {
        clearRuntimeDialog();
        classPropertiesPanel.clearClassPropertiesDialog();

        if (m_spaceBrowser != null)
            m_spaceBrowser.statusBar.setIcon(refreshPanel.getStartIcon());


        if (table.getSelectedRow() < 0)
            setControlEnabled(false);

    }

    /**
     * Gates refresh(): while false, refresh only updates the count box and fetches nothing.
     */
    public void setInvokeRefresh(boolean invokeRefresh)
    {
        _isInvokeRefresh = invokeRefresh;
    }


    /**
     * Only swaps the status bar icon; a reload thread that is already running is not interrupted.
     */
    public void stop()
    {
        if (m_spaceBrowser != null)
            m_spaceBrowser.statusBar.setIcon(refreshPanel.getStopIcon());
    }


}
