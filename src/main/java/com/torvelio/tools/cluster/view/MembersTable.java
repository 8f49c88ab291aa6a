/*
 * Shows cluster members in a read-only Swing table with three columns: name, URL and whether the
 * member is primary. setMembers replaces the model's backing list and fires row events, and
 * getValueAt reads cells straight from that list. The primary column asks the
 * PrimaryBackupIndicationListener singleton for the current space mode each time it is read.
 * Clicking a header sorts that same list in place by the column's string values, and direction
 * alternates on each click. Right-clicking a row selects it and opens a menu that copies its URL
 * to the system clipboard.
 */
package com.torvelio.tools.cluster.view;

import com.gigaspaces.cluster.activeelection.SpaceMode;
import com.torvelio.core.cluster.ClusterMemberInfo;
import com.torvelio.tools.PrimaryBackupIndicationListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

import net.jini.core.lookup.ServiceID;

/**
 * 
 * This table view the members statuses. 
 *
 */
public class MembersTable extends JPanel {
	
	private MembersTableModel m_tableModel;
	private JTable m_table;

	private JPopupMenu popupMenu;
	private JMenuItem copyMemberURLItem;	
	
	/**
	 * These indices must match the order of the addColumn calls in the constructor, because both
	 * the model's switch statements and the column model lookups use them.
	 */
	private final int CI_MEMBER_NAME  = 0;
	private final int CI_MEMBER_URL  = 1;
    private final int CI_PRIMARY_BACKUP_INDICATION = 2;
	
	private static Logger _logger = Logger.getLogger("com.gigaspaces.admin.ui.cluster.view");
	
	/**
	 * The members table model
	 *
	 */
	class MembersTableModel extends DefaultTableModel{
    	/** Cluster members list */
    	private List<ClusterMemberInfo> _membersList = new ArrayList<ClusterMemberInfo>(0);
    	
        /**
         * Every cell is read-only, so the table never opens a cell editor.
         */
        public boolean isCellEditable(int row, int column) {
            return false;
        }

    	/**
    	 * Deletion is fired only when rows existed, so an empty list never reports the range
    	 * 0..-1. For example, three members fire rows 0..2 as deleted.
    	 */
    	public void clear() {
    		int rowCount = _membersList.size();
    		if ( rowCount > 0 ) {                    
    			_membersList.clear();
    			fireTableRowsDeleted(0 , rowCount - 1 );
    		}
    	}

    	/**
    	 * Replaces the whole list, keeping the array's order, and then fires one insert event
    	 * covering all new rows. An empty array leaves the table empty and fires no insert.
    	 */
    	public void setMembers(ClusterMemberInfo[] membersArray) {
            clear();
            for ( ClusterMemberInfo clusterMemberInfo : membersArray ) {
            	_membersList.add(clusterMemberInfo);
            }
            if ( _membersList.size() > 0 )
            	fireTableRowsInserted(0, _membersList.size() - 1);
        }
    
    	/**
    	 * A row outside the list, or an unknown column, yields null. The primary column is
    	 * recomputed on every call, so it shows "-" while the listener has no mode for the
    	 * member's space ID.
    	 */
    	public Object getValueAt(int row,int column) {
    	    if ((row < _membersList.size()) && (row >= 0) ) {
    	    	ClusterMemberInfo clusterMemberInfo = _membersList.get(row);
    	    	switch ( column ) {
    	    	case CI_MEMBER_NAME: return clusterMemberInfo.memberName;
    	    	case CI_MEMBER_URL: return clusterMemberInfo.memberURL.getURL();
    	    	case CI_PRIMARY_BACKUP_INDICATION: {	    	    		
    	    		ServiceID spaceID = clusterMemberInfo.getSpaceID();
    	    		SpaceMode spaceMode = PrimaryBackupIndicationListener.getInstance().getSpaceMode(spaceID);
    	    		if (spaceMode == null)
    	    			return "-";
    	    		
    	    		return (spaceMode.equals(SpaceMode.PRIMARY)) ? "Yes" : "No"; 
    	    	}
    	    	}
    	    }
    	    return null;
    	   }

        private String getPrimaryBackupIndication(ClusterMemberInfo clusterMemberInfo) {
            ServiceID spaceID = clusterMemberInfo.getSpaceID();
            SpaceMode spaceMode = PrimaryBackupIndicationListener.getInstance().getSpaceMode(spaceID);
            if (spaceMode == null)
                return "-";

            return (spaceMode.equals(SpaceMode.PRIMARY)) ? "Yes" : "No";
        }

    	/**
    	 * Maps columns to text the same way as getValueAt, but takes a member object instead of a
    	 * row index, so ColumnSorter can compare list entries directly.
    	 */
    	public String getCellValue(ClusterMemberInfo clusterMemberInfo , int columnIndex ) {
    		switch ( columnIndex ) {
			case CI_MEMBER_NAME: return clusterMemberInfo.memberName;
			case CI_MEMBER_URL: return clusterMemberInfo.memberURL.getURL();
			case CI_PRIMARY_BACKUP_INDICATION: return getPrimaryBackupIndication(clusterMemberInfo);
    		}

    		return null;
    	}
    	
    	/**
    	 * Uses the list's indexOf, so the match relies on ClusterMemberInfo equality; returns -1
    	 * when the member is absent.
    	 */
    	public int getClusterMemberIndex(ClusterMemberInfo clusterMemberInfo) {
    		return _membersList.indexOf(clusterMemberInfo);
    	}

    	/**
    	 * Takes the class from row 0's value, so an empty table returns null for every column.
    	 */
    	public Class getColumnClass(int columnIndex){
    	      Object value = getValueAt(0,columnIndex);
    	      if (value != null)
    	    	  return value.getClass();
    	      
    	      return null;
    	   }
    	
    	/** @inheritdoc */
    	public int getRowCount() { 
            return _membersList == null ? 0 : _membersList.size();
    	}
    	
    	/** Return the cluster member assigned to the specified index */
    	public ClusterMemberInfo getClusterMember(int index) {
    		if ((_membersList.size() > index) && (index >= 0) )
    			return _membersList.get(index);
    		return null;
    	}
    	
    	/**
    	 * Returns the live backing list, not a copy, so sorting it reorders the table rows
    	 * directly.
    	 */
    	public List<ClusterMemberInfo> getClusterMemberInfoList() {
    		return _membersList;
    	}
	}

	/**
	 * Cell renderer that colors the member by its status
	 *
	 */
	class CustomTableCellRenderer extends DefaultTableCellRenderer {

	    /** @inheritdoc */
	   	public Component getTableCellRendererComponent( JTable table, Object value,
                            boolean isSelected, boolean hasFocus,
                            int row, int column ) {
	   		// The superclass sets the text, background and selection colors first; only the
	   		// foreground is replaced below.
	   		super.getTableCellRendererComponent(table, value, isSelected, hasFocus,
                                                    row, column);
	   		// The view row is used as a list index; this holds because no row sorter is installed,
	   		// so view and model rows match.
	   		ClusterMemberInfo clusterMemberInfo = m_tableModel.getClusterMember(row);
	   		boolean isMirror = false;
	   		if (clusterMemberInfo != null)
	   			isMirror = clusterMemberInfo.isMirror();
	   		// This renderer is installed only on the name column, so value is the member name, and
	   		// the status is looked up from that text.
	   		setForeground( MembersLegend.getColor ( ServiceManagerImpl.getMemberStatus(value.toString(), isMirror)) );
	   		return this;
	   	}

	}

	public MembersTable() {
		try {

			m_tableModel = new MembersTableModel();
			m_tableModel.addColumn("Name");
			m_tableModel.addColumn("URL");
			m_tableModel.addColumn("Primary");				
			
			// prepareRenderer is overridden so every cell's tooltip shows its full text, which
			// stays readable when a column is too narrow.
			m_table = new JTable(m_tableModel) 
			{ 
				public Component prepareRenderer(TableCellRenderer renderer, 
				                                 int rowIndex, int vColIndex) 
				{ 
				    Component c = super.prepareRenderer(renderer, rowIndex, vColIndex); 
				    if (c instanceof JComponent) 
				    { 
				        JComponent jc = (JComponent)c; 
				        jc.setToolTipText((String)getValueAt(rowIndex, vColIndex)); 
				    } 
				    return c; 
				} 
			}; 

			JTableHeader header = m_table.getTableHeader();
			// Header clicks trigger the in-place sort implemented by TableColumnSortListener.
			header.addMouseListener(new TableColumnSortListener(m_table, m_tableModel));
			header.setFont(new Font("Tahoma", Font.BOLD, 12));
			
			// Columns already exist from the constructor. Turning auto-creation off stops the
			// structure-change event fired after sorting from rebuilding the columns, which would
			// discard the renderer and widths set below.
			m_table.setAutoCreateColumnsFromModel(false);
			m_table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			m_table.setShowHorizontalLines(false);
			m_table.setAutoResizeMode( JTable.AUTO_RESIZE_ALL_COLUMNS );	
			m_table.setAutoscrolls(true);
			TableColumnModel columnModel = m_table.getColumnModel();

			columnModel.getColumn( CI_MEMBER_NAME ).setCellRenderer(new CustomTableCellRenderer());
			
			// The primary column is pinned at 65 pixels, and the other columns share the remaining
			// width.
			columnModel.getColumn(CI_PRIMARY_BACKUP_INDICATION).setPreferredWidth(65);
			columnModel.getColumn(CI_PRIMARY_BACKUP_INDICATION).setMaxWidth(65);
			columnModel.getColumn(CI_PRIMARY_BACKUP_INDICATION).setMinWidth(65);
		
			handleTablePopupEventsAndMenu();
			
			setBorder(new TitledBorder("Members"));
			setLayout(new BorderLayout());
			add( new JScrollPane( m_table ) , BorderLayout.CENTER);
			
			setPreferredSize(new Dimension( 100, 150 ));        
		} catch ( Exception ex ) {
		    // Any failure while building is only logged, which can leave the panel partly built.
		    if (_logger.isLoggable(Level.SEVERE)) {
		    	_logger.log(Level.SEVERE, ex.toString() , ex );
		    }
		}
	}

	public void setMembers(ClusterMemberInfo[] members) {
		m_tableModel.setMembers(members);
	}	
	
	private void handleTablePopupEventsAndMenu() {
		createPopupMenu();
		
		//Add listener to components that can bring up popup menus.
		m_table.addMouseListener(new MouseAdapter() {
			// The row under the pointer is selected before the menu shows, so Copy URL reads that
			// row. A press below the last row gets -1 and shows no menu.
			public void mousePressed(MouseEvent e) {				
				if (SwingUtilities.isRightMouseButton(e)){
					int clickedRow = m_table.rowAtPoint(e.getPoint());
					if (clickedRow >= 0){
						m_table.setRowSelectionInterval(clickedRow, clickedRow);
						
						int x = e.getX();
						int y = e.getY();
						popupMenu.show(e.getComponent(), x, y);
					}
				}
			}
		});
	}
	
	private void createPopupMenu() {
		//create the popup menu
        popupMenu = new JPopupMenu();
	    
	    //create the options and add them to the menu
        copyMemberURLItem = new JMenuItem("Copy URL");
        popupMenu.add(copyMemberURLItem);
        
        //add a listener to the option
        copyMemberURLItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {            	
            	// Reads the URL from the row that the right-click selected.
            	String desiredURL = m_table.getValueAt(m_table.getSelectedRow(), CI_MEMBER_URL).toString();
            	StringSelection ss = new StringSelection(desiredURL);
            	Toolkit.getDefaultToolkit().getSystemClipboard().setContents(ss, null);
            }
        });
    }

	

	public int getRowsCount() {
		return m_table.getRowCount();
	}
	
	/** Counts the alive cluster members */
	public int getAliveClusterMembersCount() {
		return ServiceManagerImpl.getAliveClusterMembersCount();
	}
	
    private class TableColumnSortListener extends MouseAdapter {
    	/**
    	 * Because this starts false, the first click sorts descending. It flips after every click,
    	 * even when the next click is on a different column.
    	 */
    	private boolean _ascending = false;
    	private int _sortedColumnIndex = -1;

    	private JTable _table;
    	private MembersTableModel _tableModel;
    	private TableColumnModel _columnModel;
    	
    	public TableColumnSortListener(JTable table, MembersTableModel tableModel) {
    		_table = table;
    		_tableModel = tableModel;
    		_columnModel = _table.getColumnModel();
    	}

    	public void mouseClicked(MouseEvent e) {
    		// The view column under the pointer is converted to a model index, so the sort uses
    		// the model column even if columns were dragged into a new order.
    		_sortedColumnIndex = _table.convertColumnIndexToModel(_columnModel.getColumnIndexAtX(e.getX()));
	
    		sortAllRowsBy(_sortedColumnIndex, _ascending);
    		_ascending = !_ascending;
    	}

    	private void sortAllRowsBy(int colIndex, boolean ascending) {
    		// The selection is remembered as a member object because sorting moves rows, and the
    		// structure-change event clears the table's selection.
    		int selRow = _table.getSelectedRow();
    		ClusterMemberInfo selClusterMemberInfo = null;
    		if ( selRow >= 0 )
    			selClusterMemberInfo = _tableModel.getClusterMember(selRow);
    		
    		// Collections.sort is stable, so members with equal cell text keep their relative
    		// order. For the primary column, character order gives "Yes" > "No" > "-", so a
    		// descending sort lists primaries first.
    		Collections.sort(_tableModel.getClusterMemberInfoList(), new ColumnSorter(colIndex, ascending));
    		_tableModel.fireTableStructureChanged();
    		
    		selectTableRow(selClusterMemberInfo);
    	}
    	
    	/**
    	 * The sort is reapplied with !_ascending because _ascending was already flipped after the
    	 * last click, so this reproduces the last direction that was used.
    	 */
    	protected void sortAllRows() {
    		if (_sortedColumnIndex >= 0 )
    			sortAllRowsBy( _sortedColumnIndex ,!_ascending);
    	}
    	
    	private void selectTableRow(ClusterMemberInfo selClusterMemberInfo) {
    		if (selClusterMemberInfo != null) {
	    		int rowIndex = _tableModel.getClusterMemberIndex(selClusterMemberInfo);
	    		if ( rowIndex != -1 ) {
	    			_table.setRowSelectionInterval(rowIndex , rowIndex);
	    		}
    		}
    	}
    	
    	private class ColumnSorter implements Comparator {
    		  private int colIndex;
    		  private boolean ascending;

    		  public ColumnSorter(int colIndex, boolean ascending) {
    		    this.colIndex = colIndex;
    		    this.ascending = ascending;
    		  }

    		  /**
    		   * Compares the cell text with String.compareTo, which is case-sensitive; for a
    		   * descending sort the operands are swapped instead of negating the result.
    		   */
    		  public int compare(Object a, Object b) {
    			  ClusterMemberInfo  clusterMemberInfo1 = (ClusterMemberInfo)a;
    			  ClusterMemberInfo clusterMemberInfo2 = (ClusterMemberInfo)b;
    			  String obj1 = _tableModel.getCellValue(clusterMemberInfo1 , colIndex);
    			  String obj2 = _tableModel.getCellValue(clusterMemberInfo2 , colIndex);

    		    	if ( ascending ) {
    		    		return obj1.compareTo( obj2);
    		    	} else {
    		    		return obj2.compareTo( obj1);
    		    	}
    		  }
    		}

    }
    
}
