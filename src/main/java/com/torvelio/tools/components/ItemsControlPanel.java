/*
 * Shows a single-selection table in a scroll pane, with a column of Add, Edit, Remove and Remove
 * All buttons to its right. The constructor builds the parts, installs a DefaultTableModel and
 * fills one empty-string default per column. It then calls init, which hooks listeners onto the
 * button objects and the current model, and then jbInit, which labels the buttons, keys them by
 * label in the controls map and lays everything out. The panel attaches no listener to Edit, and
 * none to Add when actionListenerADD is false, so callers attach their own through getButton.
 */
package com.torvelio.tools.components;

import com.torvelio.tools.cluster.view.ColumnSortListener;
import com.torvelio.tools.spacebrowser.utils.JSpaceUIUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

public class ItemsControlPanel extends JPanel {

	public static final String ADD_BUTTON_TEXT = "Add";
	public static final String EDIT_BUTTON_TEXT = "Edit";
	public static final String REMOVE_BUTTON_TEXT = "Remove";
	public static final String REMOVE_ALL_BUTTON_TEXT = "Remove All";

	/**
	 * Header values kept as a Vector so clean can hand them back to the model when it resets the
	 * data.
	 */
	public Vector columnIdentifiers;
	/**
	 * Row passed to addRow when Add is pressed; DefaultTableModel copies it into a fresh Vector,
	 * so rows never share storage.
	 */
	Object[] columnDefaultValues;
	String borderTitle;	
	/**
	 * Set true in the constructor; when true, Remove All asks before clearing.
	 */
	boolean askConfirmation;	
	/**
	 * When false, init attaches no Add listener and the owner must handle Add itself.
	 */
	boolean actionListenerADD;
	
	/**
	 * Filled in jbInit with each button's label as its key, so the *_BUTTON_TEXT constants work as
	 * lookup keys.
	 */
	protected Map<String, AbstractButton> controls;				 
	protected JButton butAdd;
	protected JButton butEdit;
	protected JButton butRemove;
	protected JButton butRemoveAll;

	protected JPanel controlsPanel;
	
	private JTable jtable;
	protected JScrollPane tableScrollPanel;
	
	/**
	 * Owner of the missing-data message shown when Add is refused.
	 */
	private JDialog _parentDialog;
	private static final String COMPLETE_TABLE_DATA_MESSAGE = "Please complete filling all data in the table.";
	
	
	public ItemsControlPanel()
	{
		// Zero columns, so the default-value array is empty too.
		this( new Object[0] );
	}
	
	public  ItemsControlPanel(Object[] columnNames)
	{
		// A null title means jbInit sets no border.
		this(columnNames, null, null);
	}
	
	public ItemsControlPanel(Object[] columnNames,String borderTitle, JDialog parentDialog)
	{
		this(columnNames,borderTitle,true,parentDialog);
	}
	
	public 	ItemsControlPanel(Object[] columnNames,String borderTitle, boolean actionListenerADD,JDialog parentDialog)
	{
	    super();
	    
	    controls = new Hashtable<String,AbstractButton>();				 
	    butAdd = new JButton();
	    butEdit = new JButton();
	    butRemove = new JButton();
	    butRemoveAll = new JButton();

	    controlsPanel = new JPanel();
	    
	    jtable = new JTable();
	    tableScrollPanel = new JScrollPane();
	    
		this.borderTitle = borderTitle;
		this._parentDialog = parentDialog;
		askConfirmation = true;
		this.actionListenerADD = actionListenerADD;
		
		setColumnNames( columnNames );
		setDataModel( new DefaultTableModel(columnNames,0) );
		
		// One default per column, for example {"", ""} for two columns.
		columnDefaultValues = new Object[columnNames.length];
		for ( int i = 0; i < columnDefaultValues.length; i++ )
		{
			columnDefaultValues[i] = "";
		}
		
		// init must run after the model is set, because it attaches its row-count listener to
		// whichever model is installed now.
		init();
		
		// An exception in jbInit is printed, and construction still finishes.
		try {
			jbInit();
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public void addRow(Object[] rowData)
	{
		getDataModel().addRow(rowData);
	}
	
	public void setColumnNames(Object[] columnNames)
	{
		columnIdentifiers = convertToVector( columnNames );
	}
	
	public Object[] getColumnNames()
	{
		// Returns a new array, so changing it leaves the stored headers unchanged.
		return columnIdentifiers.toArray();
	}
	
    public DefaultTableModel getDataModel() {
		// The cast holds because setDataModel only accepts a DefaultTableModel.
		return (DefaultTableModel)jtable.getModel();
	}
    
    public Vector getSelectedRowData()
    {
    	// Precondition: a row must be selected. With none the index is -1, and get(-1) throws. The
    	// Vector returned is the model's own row storage, not a copy.
    	int index = getJTable().getSelectedRow();
		return getDataModel().getDataVector().get( index );
    }
    
    public boolean hasSelectedRow()
    {
    	return getJTable().getSelectedRow() >= 0;
    }
    
    public void setSelectedRow(int index)
    {
    	getJTable().getSelectionModel().setSelectionInterval(index,index);
    }
    
    /**
     * Editing is stopped first, so a pending editor value is not written into a row that is being
     * dropped. The emptied data vector stays the model's, so whoever shares it sees rows added
     * later.
     */
    public void clean()
	{
    	stopCellEditing();
		
		getDataModel().getDataVector().removeAllElements();
		// Setting the same vector again fires a structure change, which reaches the init listener,
		// so the row-dependent buttons turn off.
		getDataModel().setDataVector(getDataModel().getDataVector(), columnIdentifiers);
	}
    
    public void setEnabled(boolean b)
    {
    	super.setEnabled(b);
    	// Disabling the panel alone leaves its child buttons active, so the buttons are switched
    	// as well.
    	JSpaceUIUtils.setAWTComponentsStatus(controlsPanel, b);
    }
    
    public void setDataModel(DefaultTableModel tableModel)
    {
 		// Table columns stay as they are, because init turns off auto-creation from the model.
 		jtable.setModel(tableModel);
    }

    public void setEditButtonVisible(boolean b)
    {
    	butEdit.setVisible(b);
    }
    
    public boolean isEditButtonVisible()
    {
    	return butEdit.isVisible();
    }
    
	public JTable getJTable()
	{
		return jtable;
	}
	
	public void setDefaultColumnValues(Object[] values)
	{
		this.columnDefaultValues = values;
	}
	
	public Object[] getDefaultColumnValues()
	{
		return columnDefaultValues;
	}
	
	public AbstractButton getButton(String text)
	{
		// Returns null for any text other than the four button labels.
		return controls.get(text);
	}
	
	public void setControlsVisible(boolean b)
	{
		controlsPanel.setVisible(b);
	}
	
	public void stopCellEditing()
	{
		// getCellEditor is only non-null while a cell is being edited, hence the check.
		if ( jtable.isEditing() )
        {
        	jtable.getCellEditor().stopCellEditing();
        }
	}
	
	/**
	 * Configures the table and registers the listeners of the control buttons.
	 */
	private void init() 
	{
		jtable.setAutoscrolls(true);
		// The columns were already built when the constructor set the model. From here on, model
		// changes, including clean and later setDataModel calls, keep them.
		jtable.setAutoCreateColumnsFromModel(false);
		jtable.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
		jtable.setPreferredScrollableViewportSize(new Dimension( 360 , 100 ));
		jtable.getTableHeader().addMouseListener(new ColumnSortListener());
		jtable.getModel().addTableModelListener( new TableModelListener()
		{
			public void tableChanged(TableModelEvent e) 
			{
				// With 0 rows Edit, Remove and Remove All are disabled; Add stays enabled.
				boolean isEnabled = jtable.getModel().getRowCount() > 0 ;
				butEdit.setEnabled( isEnabled );
				butRemove.setEnabled( isEnabled );
				butRemoveAll.setEnabled( isEnabled );
			}
		});
		if (actionListenerADD)
			{
			butAdd.addActionListener(new java.awt.event.ActionListener() 
			{
				public void actionPerformed(ActionEvent e) 
				{
					// Commits a pending edit first, so the empty-cell check reads the typed value.
					if (jtable.isEditing())
				        {
				        	jtable.getCellEditor().stopCellEditing();
				        }
				    	if( isNewRowCanBeAdded() )
				    	{
				    		getDataModel().addRow( columnDefaultValues );
				    	}		
				}			 
			});
			}
		
		butRemove.addActionListener( new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) 
			{
				if (jtable.isEditing())
		        {
		        	jtable.getCellEditor().stopCellEditing();
		        }
		    	// Reselects a neighbour after removal. With 3 rows, removing index 1 leaves 2, and
		    	// index 1 (the old third row) is selected. Removing index 2 leaves 2; since 2 is
		    	// not less than 2, the last row, index 1, is selected.
		    	int rowIndex = jtable.getSelectedRow();
				if ( rowIndex != -1)
				{
					DefaultTableModel tableModel = getDataModel();
	
					tableModel.removeRow(rowIndex);
	
					// select the next item
					int curListSize = tableModel.getRowCount();
					if (curListSize > 0)
					{
						if (rowIndex < curListSize)
						{
							jtable.setRowSelectionInterval(rowIndex, rowIndex);
						}
						else if (curListSize > 0)
						{
							jtable.setRowSelectionInterval(curListSize - 1, curListSize - 1);
						}
					}
				}
			}
		});
       
       butRemoveAll.addActionListener( new java.awt.event.ActionListener() 
               {
                        public void actionPerformed(ActionEvent e) 
                        {
                        	if (jtable.isEditing())
        					{
        						jtable.getCellEditor().stopCellEditing();
        					}
                        	if(askConfirmation)
                        	{
                        		// The int result is boxed to Integer, so equals compares it with
                        		// YES_OPTION by value. Any answer but Yes, closing the dialog too,
                        		// returns early.
                        		Object confirm = JOptionPane.showConfirmDialog( ItemsControlPanel.this,  "Remove all items, are you sure?" , "Confirmation", JOptionPane.YES_NO_OPTION );
                        		if ( !confirm.equals( JOptionPane.YES_OPTION  ) )
    							{
    								return;
    							}
                        	}
                        	
                            clean();
                        }
                    });
	}
	
	/**
	 * Only column 0 is checked. The first row whose value trims to empty, such as "  ", shows a
	 * message and blocks the new row.
	 */
	private boolean isNewRowCanBeAdded()
	{
		int rowCount = jtable.getRowCount();
		for ( int i = 0; i < rowCount; i++ )
		{
			String val = jtable.getValueAt( i, 0 ).toString();	
			if ( val.trim().length() == 0 )
			{
				// If _parentDialog is null, JOptionPane falls back to its default frame.
				JOptionPane.showMessageDialog( _parentDialog , COMPLETE_TABLE_DATA_MESSAGE, "Missing data", JOptionPane.INFORMATION_MESSAGE );
				return false;
			}
		}
		return true;
	}
	
	private void jbInit() throws Exception {
		butAdd.setText( ADD_BUTTON_TEXT );
		butRemove.setText( REMOVE_BUTTON_TEXT );
		butRemoveAll.setText( REMOVE_ALL_BUTTON_TEXT );
		butEdit.setText( EDIT_BUTTON_TEXT );
		
		controls.put( butAdd.getText(), butAdd );
		controls.put( butRemove.getText(), butRemove );
		controls.put( butRemoveAll.getText(), butRemoveAll );
		controls.put( butEdit.getText(), butEdit );
		
		// Grid rows: Add 0, Edit 1, Remove 3 with a 15-pixel top gap, Remove All 4. Remove All's
		// weighty of 1.0 takes the spare height, so the buttons stay stacked at the top.
		controlsPanel.setLayout(new GridBagLayout());
		controlsPanel.add( butAdd, new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0
			            ,GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets( 0, 2, 2, 2 ), 0, 0 ) );

		controlsPanel.add( butRemove, new GridBagConstraints( 0, 3, 1, 1, 0.0, 0.0
				            ,GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets( 15, 2, 2, 2 ), 0, 0 ) );
		controlsPanel.add( butRemoveAll, new GridBagConstraints( 0, 4, 1, 1, 0.0, 1.0
				            ,GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets( 2, 2, 2, 2 ), 0, 0 ) );
		controlsPanel.add( butEdit, new GridBagConstraints( 0, 1, 1, 1, 0.0, 0.0
			            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 2, 2, 2, 2 ), 0, 0 ) );
		
		if ( borderTitle != null )
		{
			this.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(156, 156, 158)),
					borderTitle));
		}

		tableScrollPanel.getViewport().add(jtable, null);
	 
		setLayout(new GridBagLayout());
		// Controls go in column 1 at their natural size. The table in column 0 has weight 1.0 both
		// ways and takes all the extra space.
		add(controlsPanel,
			new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.EAST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
		add(tableScrollPanel,
			new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
				,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					
		
	}
	
	//Convert an array into a Vector
	public static Vector convertToVector(Object[] anArray) {
	        // A null array gives null, which leaves columnIdentifiers null when it comes through
	        // setColumnNames.
	        if (anArray == null) {
	            return null;
	        }
	        Vector<Object> v = new Vector<Object>(anArray.length);
	        for (int i=0; i < anArray.length; i++) {
	            v.addElement(anArray[i]);
	        }
	        return v;
	    }
	
    
}
