/*
 * Lists user-defined roles in an ItemsControlPanel, one row per role, with the role object in
 * column 0 and its inheritRoles in column 1. Add and Edit open UserDefinedRoleDialog, first
 * recording in isAddAction which one was pressed. When that dialog reports back through
 * fromRoleDialog_pressedOK, the flag decides whether to append a row and tell the parent or to
 * rewrite the selected row. Close calls the parent's fromRoleManager_actionOK and then disposes.
 * getRoleNamesList and getUserDefinedRoles read column 0 of every row.
 */
package com.torvelio.tools.filters;

import com.torvelio.core.filters.UserDefinedRole;
import com.torvelio.tools.components.ItemsControlPanel;
import com.torvelio.tools.spacebrowser.utils.JSpaceUIUtils;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableModel;

public class RolesManagerDialog extends JDialog
{
    UserDetailsDialog parentDialog;
    UserDefinedRoleDialog roleDetailsDialog;
    
    ItemsControlPanel rolesPanel;
    JButton butOK;
    JButton butCancel;
    
    /**
     * Written by the Add and Edit handlers before the role dialog opens, and read by
     * fromRoleDialog_pressedOK.
     */
    boolean isAddAction;
    
    public RolesManagerDialog (UserDetailsDialog parent, boolean modal)
    {        
        super (parent, "Roles Manager", modal);

        butOK = new JButton("Close");
        butCancel = new JButton("Cancel");

        parentDialog = parent;
        // Modal and owned by this dialog; it reports back through fromRoleDialog_pressedOK.
        roleDetailsDialog = new UserDefinedRoleDialog( this, true);
        
        // false stops the panel from adding its own Add listener, so this dialog's Add handler in
        // init is the only one.
        rolesPanel = new ItemsControlPanel(new Object[]{ "Role name" , "Restrict System Roles"},"User Defined Roles" ,false ,parent);
        // Swaps in a read-only model with the same two headers the panel's columns were built
        // from.
        rolesPanel.setDataModel(new CustomRolesTableModel());
          
        init ();
        pack ();
    }
    
    private class CustomRolesTableModel extends DefaultTableModel
    {
        public CustomRolesTableModel()
        {
            super(new Object[]{ "Role name" , "Restrict System Roles"},0);
        }          
        
        public boolean isCellEditable (int row, int column)
        {
            // Every cell is read-only, so rows change only through the role dialog or
            // setUserDefinedRoles.
            return false;
        }  
    }
    
    public void setUserDefinedRoles( UserDefinedRole[] roles )
    {
        // Clears first, so each call replaces the rows instead of appending to them.
        rolesPanel.clean();
        
        if ( roles != null )
        {   
            for ( int i = 0; i < roles.length; i++ )
            {
                // The role object itself goes in column 0, so getUserDefinedRoles can cast it
                // back.
                rolesPanel.addRow(new Object[]{ roles[i] , roles[i].inheritRoles.toString() });
            }
            
            // Selects the first row, but only when roles is non-null.
            rolesPanel.setSelectedRow( 0 );
        }
    }
    
    public void fromRoleDialog_pressedOK ( UserDefinedRole role )
    {    
        if ( isAddAction )
        {
            // The appended row is last, at index rowCount-1, so that index is selected before the
            // parent is told of the new role.
            rolesPanel.addRow(new Object[]{role , role.inheritRoles });
            rolesPanel.setSelectedRow(rolesPanel.getDataModel().getRowCount()-1);
            parentDialog.fromRoleManager_actionAddRole(role);
        }
        else
        {
            // The selected row's Vector is the model's storage, so clearing it and refilling
            // positions 0 and 1 replaces the row in place. The row's update is then fired, so the
            // table shows the new values.
            Vector rowdata = rolesPanel.getSelectedRowData();
            int selRow = rolesPanel.getJTable().getSelectedRow();
            
            rowdata.clear();
            rowdata.add(0,role);
            rowdata.add(1,role.inheritRoles);
            rolesPanel.getDataModel().fireTableRowsUpdated(selRow, selRow);
        }
    }
    
    public ArrayList<String> getRoleNamesList( )
    {   
        ArrayList<String> result = new ArrayList<String>();
        
        Vector data = rolesPanel.getDataModel().getDataVector();
        for ( int i = 0; i < data.size(); i++ )
        {
            Vector rowData = (Vector)data.get( i );
            // Uses the toString of the role stored in column 0.
            result.add( rowData.get(0).toString());
        }
        
        return result;
    }
   
    public UserDefinedRole[] getUserDefinedRoles()
    {
        Vector data = rolesPanel.getDataModel().getDataVector();
        UserDefinedRole[] result = new UserDefinedRole[data.size()];
        
        for ( int i = 0; i < data.size(); i++ )
        {
            Vector rowData = (Vector)data.get( i );
            // The cast relies on column 0 holding a UserDefinedRole, which both row-adding paths
            // here ensure.
            result[i] = (UserDefinedRole)rowData.get(0);
        }
        
        return result;
    }
    
    private void init ()
    {
        // The panel keys its buttons by label, so the ADD_BUTTON_TEXT constant finds the Add
        // button.
        rolesPanel.getButton(ItemsControlPanel.ADD_BUTTON_TEXT).addActionListener(new ActionListener ()
        {
            public void actionPerformed(ActionEvent e)
            {   
                isAddAction = true;
                roleDetailsDialog.showDialogToAddNewRole();
            }
        });
        
        rolesPanel.getButton(ItemsControlPanel.EDIT_BUTTON_TEXT).addActionListener(new ActionListener ()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Meets getSelectedRowData's precondition; with no selection, Edit does nothing.
                if ( rolesPanel.hasSelectedRow() )
                {
                    isAddAction = false;
                    roleDetailsDialog.showDialogToEditRole(
                            (UserDefinedRole)rolesPanel.getSelectedRowData().get(0));
                }
            }
        });
        
        butCancel.setMnemonic(KeyEvent.VK_C);
        butCancel.addActionListener(new ActionListener ()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Closes without notifying the parent.
                dispose();
            }
        });
        
        butOK.setMnemonic(KeyEvent.VK_O);
        butOK.addActionListener(new ActionListener ()
        {
            public void actionPerformed(ActionEvent e)
            {   
                // The parent is notified before the dialog is disposed.
                parentDialog.fromRoleManager_actionOK();
                dispose();
            }
        });
        
        final JPanel panSouth = new JPanel();
        panSouth.add(butOK);

        
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(rolesPanel, BorderLayout.CENTER);
        getContentPane().add(panSouth, BorderLayout.SOUTH);
    }
     
    public void show ()
    {
        // Positioned against the parent each time before it is shown.
        JSpaceUIUtils.setLocationRelativeTo( this, parentDialog );
        super.show ();
    }
}
