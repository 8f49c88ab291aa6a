/*
 * Shows the templates of one class name in a read-only three-column table, with the class name and
 * template count in text fields above it. displayTemplates fills the fields, hands the list to the
 * inner table model, and keeps the type info and class name. A later double-click on a row uses
 * those kept values to open the JoI Inspector on that template's field values. The inner model
 * holds the list, turns each column index into a display string, and fires row delete and insert
 * events so the table repaints.
 */
package com.torvelio.tools.spacebrowser;

import com.torvelio.core.admin.TemplateInfo;
import com.torvelio.core.client.BasicTypeInfo;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

import org.pf.joi.Inspector;

/************************* TemplatesInfoPanel ***************************************
 *	
 *	This panel contains table of templates of selected class name .
 *	The template's fields are displayed in JoI
 *
 *
 ***********************************************************************************
 */

public  class TemplatesInfoPanel extends JPanel 
{
		private JTable		  				_templatesTable;
		private TemplatesTableModel 		_templatesTableModel;
		/**
		 * Column indexes shared by the width setup and the switch in getCellValue; they must stay
		 * in the same order as the model's column names.
		 */
		private final int CI_LEASE          = 0;	// _templatesTable column
		private final int CI_IS_FIFO        = 1; 
		private final int CI_WAITING_UID    = 2;
		
		private JTextField 					_classNameField  = new JTextField(); // className field	
		private JTextField 					_templatesCountField = new JTextField(); // templatesCount field

		private JFrame  				    _parentFrame;				
		private BasicTypeInfo 				_basicTypeInfo;
		private String 						_className;
			
		/**
		 * Formats expiry dates in the lease column with a medium date style and a long time style,
		 * in the default locale.
		 */
		private DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.LONG);

		
		
		public TemplatesInfoPanel(JFrame parentFrame )
		{			
			_parentFrame = parentFrame;
			initUI();			
		}

		private void initUI()
		{						    
			_templatesTableModel = new TemplatesTableModel();
			_templatesTable = new JTable(_templatesTableModel);			
			JTableHeader header = _templatesTable.getTableHeader();
			header.setReorderingAllowed(false);
			// The columns were already built from the model when the table was constructed.
			// Turning auto-creation off stops later model changes from rebuilding them and losing
			// the widths set below.
			_templatesTable.setAutoCreateColumnsFromModel(false);
			_templatesTable.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
			_templatesTable.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
			_templatesTable.setAutoscrolls(true);
			TableColumnModel tableColumnModel = _templatesTable.getColumnModel();

			tableColumnModel.getColumn(CI_LEASE).setPreferredWidth(50);
			tableColumnModel.getColumn(CI_IS_FIFO).setPreferredWidth(50);

			JScrollPane tableScrollPane = new JScrollPane(_templatesTable);
					
			Box northBox = createLabelsNorthBox();
			
			this.setLayout(new BorderLayout());
			this.add(northBox,BorderLayout.NORTH);
			this.add(tableScrollPane,BorderLayout.CENTER);
			addMouseListenerToTable();
			this.setPreferredSize(new Dimension(500,170));
		}



		// create box with labels
		private Box createLabelsNorthBox()
		{
			_classNameField.setEditable(false);
			_templatesCountField.setEditable(false);
			
			// Both fields share a 280 by 21 preferred size and both labels share 90 by 21, so the
			// two rows line up.
			Dimension d = new Dimension(280,21);
			_classNameField.setPreferredSize(d);
			_templatesCountField.setPreferredSize(d);
			
			Box northBox = new Box(BoxLayout.Y_AXIS);
			JLabel classNameLabel = new JLabel("Class Name:");
			JLabel templatesCountLabel = new JLabel("Templates Count:");
			
			Dimension labDim = new Dimension(90,21);
			classNameLabel.setPreferredSize(labDim);
			templatesCountLabel.setPreferredSize(labDim);

			Box firstHorizBox  = new Box(BoxLayout.X_AXIS);
			Box secondHorizBox = new Box(BoxLayout.X_AXIS);
			
			firstHorizBox.add(Box.createHorizontalStrut(3));
			firstHorizBox.add(classNameLabel);
			firstHorizBox.add(Box.createHorizontalStrut(3));
			firstHorizBox.add(_classNameField);
			firstHorizBox.add(Box.createHorizontalStrut(5));
			
			secondHorizBox.add(Box.createHorizontalStrut(3));
			secondHorizBox.add(templatesCountLabel);			
			secondHorizBox.add(Box.createHorizontalStrut(3));
			secondHorizBox.add(_templatesCountField);
			secondHorizBox.add(Box.createHorizontalStrut(5));
			
			northBox.add(Box.createVerticalStrut(4));
			northBox.add(firstHorizBox);
			northBox.add(Box.createVerticalStrut(4));
			northBox.add(secondHorizBox);
			northBox.add(Box.createVerticalStrut(4));
						
			return northBox;
		}  
		

		public void clear()
		{
			// Empties both text fields and the table; the kept type info and class name remain
			// until the next displayTemplates call.
			_classNameField.setText("");
			_templatesCountField.setText("");
			_templatesTableModel.clear();
		}
		
				
private void addMouseListenerToTable()
{ 
		_templatesTable.addMouseListener(new MouseAdapter() 
		{
			public void mouseClicked(MouseEvent e) 
			{
				if (e.getClickCount() == 2) 
				{
					
					int row = _templatesTable.rowAtPoint(e.getPoint()); 
					
					TemplateInfo templateInfo = _templatesTableModel.getTemplateInfoAt(row); 

					if(templateInfo != null)
					{
						
						// Copied into a final local so the deferred Runnable can still read it
						// after this handler returns.
						final Object[] valuesArray = templateInfo.getValues();					
									
						// open the inspector on the event dispatch thread
						SwingUtilities.invokeLater(new Runnable()
						{
							public void run() {
								try
								{
									// The wait cursor goes on the parent frame, and the finally
									// block restores the default cursor even if the inspector
									// throws.
									_parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
									// The values are paired with the field names and types kept
									// from the last displayTemplates call, along with the kept
									// class name.
									Inspector.inspect("Template",valuesArray,
											_basicTypeInfo.m_FieldsNames,
											_basicTypeInfo.m_FieldsTypes,_className);
								}
								finally
								{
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
		 * The count field shows templateInfoList.size(), so the list must not be null. The list
		 * itself, not a copy, becomes the table's data.
		 */
		public void displayTemplates(final String className,final BasicTypeInfo basicTypeInfo,final List<TemplateInfo> templateInfoList)
		{							
			_classNameField.setText(className);
			_templatesCountField.setText(String.valueOf(templateInfoList.size()));

			_basicTypeInfo = basicTypeInfo;
			_className     = className;

			_templatesTableModel.setTemplatesList(templateInfoList);			
		}
		

		private class TemplatesTableModel extends DefaultTableModel
		{
				/**
				 * Header texts, in the same order as the CI_ column indexes.
				 */
				private String[] _columnNames         = {"Expires At",
														 "Is Fifo",
														 "Waiting UID"} ;
				
				private List _templatesInfoList = new ArrayList(1);
				

				/** clear all the data from the JTable. */
				public void clear()
				{
					// Fires a delete event only when rows existed; for three rows it reports rows
					// 0 to 2 as deleted.
					int oldCount = _templatesInfoList.size();
					if(oldCount > 0)
					{
						_templatesInfoList.clear();
						fireTableRowsDeleted(0, oldCount-1);				
					}
				}


				public Object getValueAt(int rowIndex, int columnIndex)
				{
					TemplateInfo templateInfo = (TemplateInfo)_templatesInfoList.get(rowIndex);
					if(templateInfo != null)
						return getCellValue(templateInfo , columnIndex);
					else
						return null;
				}


				public boolean isCellEditable(int row, int column)
				{
					return false;
				}						

				public int getColumnCount() {
					return _columnNames.length;
				}

				public String getColumnName(int column) {
					return _columnNames[column];
				}

				/**
				 * Column's class is taken from the value in the first row
				 **/
				public Class getColumnClass(int columnIndex)
				{
					// getCellValue only returns Strings, so any column reports String whenever the
					// first row holds a non-null template.
					Object obj = getValueAt(0,columnIndex); 
					if(obj !=null)
						return obj.getClass();
					else
						return null;
				}

				public int getRowCount()
				{
					// The null check covers calls made while the superclass constructor runs,
					// before this class's field initializer has set the list.
					return (_templatesInfoList == null ? 0 : _templatesInfoList.size()) ;
				}

				public TemplateInfo getTemplateInfoAt(int rowNumber)
				{
					return (TemplateInfo)_templatesInfoList.get(rowNumber);
				}				
				
				private String getCellValue(TemplateInfo templateInfo , int index)
				{
					switch (index) 
					{
						// A missing expiry date shows as an empty string instead of a formatted
						// date.
						case CI_LEASE:	
						{
							Date expiredAtDate =  templateInfo.getExpiresAt(); 										 
							return (expiredAtDate == null ? "" : df.format(expiredAtDate));								    								
						}		
						case CI_IS_FIFO:
						{
							return	(templateInfo.isFIFO() ? "Yes" : "No");		
						}
						case CI_WAITING_UID:
						{
							// A null waiting UID also shows as an empty cell.
							return	(templateInfo.getWaitingUID() == null ? "" : templateInfo.getWaitingUID());		
						}
					} // end of select					
						
					// Any column index outside the three cases yields an empty string.
					return "";
				}
				

				/** setting List of TemplateInfos*/
				public void setTemplatesList(final List<TemplateInfo> templatesInfoList)
				{										
					// Both counts are read before the old list is emptied. With 2 old rows and 5
					// new ones, the table gets a delete of rows 0 to 1 and then an insert of rows
					// 0 to 4.
					int oldCount = _templatesInfoList.size();
					int newCount = templatesInfoList.size();
					if(oldCount > 0)
					{
						// Clears the previously stored list object itself, which is the list a
						// caller passed in earlier.
						_templatesInfoList.clear();
						fireTableRowsDeleted(0, oldCount-1);
					}				
										
					_templatesInfoList  = templatesInfoList;

					if(newCount> 0)
						fireTableRowsInserted(0, newCount-1);
				}											
		}

}
