/*
 * Edits one filter definition through a set of checkboxes, text fields and a table of users.
 * showWizardData loads a FiltersInfo into the controls, and createFilterInfo builds a new
 * FiltersInfo back from them. The OK button passes that result to the parent SortFiltersDialog.
 * Update Now instead sends it to the selected space's remote runtime on a background thread. For
 * the default security filter the main panel is placed in the SpaceBrowser right panel rather than
 * shown as a dialog. The editable state that showWizardData leaves on the name and class fields is
 * later read back as the mode flags, so it must run before either save path.
 */
package com.torvelio.tools.filters;

import com.borland.jbcl.layout.BoxLayout2;
import com.borland.jbcl.layout.VerticalFlowLayout;
import com.torvelio.core.IJSpace;
import com.torvelio.core.client.IDirectSpaceProxy;
import com.torvelio.core.filters.FiltersInfo;
import com.torvelio.core.filters.GenericPrincipal;
import com.torvelio.core.filters.UserDefinedRole;
import com.torvelio.kernel.Environment;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.tools.cluster.FileFilterExt;
import com.torvelio.tools.cluster.ListItemAlreadyExistsException;
import com.torvelio.tools.spacebrowser.ProgressMonitorBar;
import com.torvelio.tools.spacebrowser.SpaceBrowser;
import com.torvelio.tools.spacebrowser.utils.JSpaceUIUtils;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

/**
 * Two field states act as mode flags. A read-only filterNameTF means edit mode. A read-only
 * classNameTF means the default security filter, whose paramURL comes from permFileTF instead of
 * paramUrlTF.
 */
public class FilterDetailsDialog extends JDialog {
    private JLabel filterNameLabel   = new JLabel();
    private JLabel classNameLabel    = new JLabel();
    private JLabel paramUrlLabel     = new JLabel();
    private JLabel permFileLabel     = new JLabel();
    private JTextField paramUrlTF    = new JTextField();
    private JTextField filterNameTF  = new JTextField();
    private JTextField classNameTF   = new JTextField();
    private JTextField permFileTF    = new JTextField();
    private JCheckBox beforeReadCB   = new JCheckBox();
    private JCheckBox beforeWriteCB  = new JCheckBox();
    private JCheckBox beforeTakeCB   = new JCheckBox();
    private JCheckBox beforeNotifyCB = new JCheckBox();
    private JCheckBox securedCB      = new JCheckBox();
    private JCheckBox beforeCleanCB  = new JCheckBox();
    private JCheckBox afterWriteCB   = new JCheckBox();
    private JCheckBox afterRemoveCB  = new JCheckBox();
    private JCheckBox afterUpdateCB  = new JCheckBox();
    private JCheckBox beforeUpdateCB = new JCheckBox();
    private JCheckBox beforeGetAdminCB = new JCheckBox();
    /**
     * Column 0 stores the GenericPrincipal objects themselves, not text. Every reader casts
     * getValueAt(i, 0) back to GenericPrincipal, and clearUserPermissionTable resets the table
     * with the same FiltersInfo.tableColNames headers.
     */
    private DefaultTableModel tableModel = new DefaultTableModelExt(FiltersInfo.tableColNames.toArray(), 0);
    private JTable  usersTable       = new JTable(tableModel);
    private JButton addUserButton    = new JButton();
    private JButton removeUserButton = new JButton();
    private JButton editUserButton   = new JButton();
    private JButton createButton     = new JButton();
    private JButton cancelButton     = new JButton();
    private JButton paramUrlButton   = new JButton();
    private JButton updateServerButton  = new JButton();
    private JPanel centerPanel          = new JPanel();
    private JPanel mainCenterPanel      = new JPanel();
    private JPanel codeOperPanel        = new JPanel();
    private JPanel userPermPanel        = new JPanel();
    private JPanel buttonPanel          = new JPanel();
    private JPanel userPerButtonPanel   = new JPanel();
    private JPanel filterNamePanel      = new JPanel();
    private JPanel codeOperPan2         = new JPanel();
    private JPanel codeOperPanel3       = new JPanel();
    private JPanel codeOperInterPan     = new JPanel();
    private JPanel perFilePanel         = new JPanel();
    private JPanel mainPanel            = new JPanel();
    private JPanel innerEastButtonPanel = new JPanel();
    private JPanel innerWestButtonPanel = new JPanel();

    private JFileChooser fileChooser;
    /**
     * Package-private. It supplies the selected FiltersInfo in m_filterList, the duplicate-name
     * check in isFilterExists, and setFiltersInfo, which receives the finished definition.
     */
    SortFiltersDialog parentDialog;
    /**
     * Created once in the constructor and reused for every Add and Edit. Its roleManager also
     * provides the role list that createFilterInfo stores and that fromRolesManager_actionOK
     * prunes against.
     */
    private UserDetailsDialog userDetailsDialog;

    /**
     * Hidden principals are never shown in the table. They are kept so that adding a visible user
     * equal to one of them is rejected, and so that createFilterInfo saves them with the table's
     * users.
     */
    private Set<GenericPrincipal> _hiddenUsersSet = new HashSet<GenericPrincipal>();
    
    // inner class: disable table cell editing
    private class DefaultTableModelExt extends DefaultTableModel{
    
        private DefaultTableModelExt(Object colNames[], int numRows){
            super(colNames, numRows);
        }
        
        /**
         * Because no cell can be edited, the table changes only through addUserInfo,
         * removeUserPermData and clearUserPermissionTable.
         */
        public boolean isCellEditable(int row, int col)  {
            return false;
        }
    
    }


    /**
     * Wired to Update Now in jbInit. That button is visible only when the default security filter
     * is shown.
     */
    class UpdateServerAL implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            updateUsers();
        }
    }

    /**
     * parentDialog and userDetailsDialog are set before jbInit because jbInit positions this
     * dialog relative to parentDialog. Any exception during construction is only printed, so the
     * dialog can be left partly built.
     */
    public FilterDetailsDialog(SortFiltersDialog parentDialog,
                               String title, boolean modal) {
        super(parentDialog, title, modal);
        try {
            this.parentDialog = parentDialog;
            userDetailsDialog = new UserDetailsDialog(this);

            jbInit();
            pack();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a modal dialog. showWizardData replaces the title later, for both add and edit.
     */
    public FilterDetailsDialog(SortFiltersDialog parentDialog) {
        this(parentDialog, "Create new Filter", true);
    }

    /**
     * Passes the roles straight to the shared user details dialog. showWizardData calls this each
     * time it loads a filter.
     */
    public void setUserDefinedRoles(UserDefinedRole[] roles) {
        userDetailsDialog.setUserDefinedRoles(roles);
    }

    /**
     * The selected space is read on the calling thread first. If that lookup throws, for example
     * because nothing is selected, the error is shown and the method returns before any progress
     * bar or thread starts.
     */
    public void updateUsers() {
        IJSpace spaceProxy = null;
        String spaceName = null;
        try {
            spaceProxy = SpaceBrowser.getInstance().getSelectedSpace();
            spaceName = spaceProxy.getName();
        } catch (Exception ex) {
            ex.printStackTrace();
            JOptionPane.showMessageDialog(this, JSpaceUtilities.getStackTrace(ex), "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        final ProgressMonitorBar pb = new ProgressMonitorBar(this, "Update Server", spaceName);

        // The remote update runs off the event thread so that the progress bar can keep animating.
        // Every path terminates pb before showing its message, and only success closes the dialog.
        Thread updateThread = new Thread(new Runnable() {
            public void run() {
                try {

                    FiltersInfo newSecurityInfo = createFilterInfo();
                    // The cast assumes the selected space is an IDirectSpaceProxy. A
                    // ClassCastException is a RuntimeException, so the generic catch below reports
                    // it as an update failure.
                    IDirectSpaceProxy spaceProxy = (IDirectSpaceProxy) SpaceBrowser.getInstance().getSelectedSpace();
                    spaceProxy.getRemoteJSpace().updateSecurityRuntime(newSecurityInfo);
                    pb.terminate();
                    JOptionPane.showMessageDialog(FilterDetailsDialog.this,
                            spaceProxy.getName() + " space updated successfully",
                            "Update Server",
                            JOptionPane.INFORMATION_MESSAGE);
                    FilterDetailsDialog.this.dispose();
                } catch (IllegalArgumentException ex) {
                    pb.terminate();
                    JOptionPane.showMessageDialog(FilterDetailsDialog.this, ex.getMessage(), "Message",
                            JOptionPane.WARNING_MESSAGE);
                    return;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    pb.terminate();
                    JOptionPane.showMessageDialog(FilterDetailsDialog.this,
                            "Update fail: " +
                            ex.getMessage(),
                            "Update Server",
                            JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        // The progress bar starts before the worker thread, so terminate() is never called before
        // start().
        pb.start();
        updateThread.start();


    }

    /**
     * Runs after the roles manager confirms. Each user in the table loses any role that is no
     * longer in the manager's list. For example, with roles [a, b, c] and list [a, c], b is
     * removed at index 1, j drops back to 0 and then advances to 1, where c is checked. Only table
     * rows are visited, so principals held in _hiddenUsersSet are left unchanged.
     */
    public void fromRolesManager_actionOK() {
        ArrayList<String> roleNames = userDetailsDialog.roleManager.getRoleNamesList();
        for (int i=0; i< tableModel.getRowCount(); i++) {
            GenericPrincipal userInfo = (GenericPrincipal)tableModel.getValueAt(i,0);
            for (int j=0; j<userInfo.userDefinedRoles.size(); j++) {
                String role = (String) userInfo.userDefinedRoles.get(j);
                if (roleNames.contains(role) == false) {
                    userInfo.userDefinedRoles.remove(j);
                    // stay on this index, the next role moved into it
                    j--;
                }
            }
        }
    }

    /**
     * Builds the fixed layout. The code-operation checkboxes sit in three vertical columns. Filter
     * name, class name, the parameter row and Secured occupy GridBag rows 0 to 3. showWizardData
     * later re-adds the parameter row with these same constraints.
     */
    private void jbInit() throws Exception {
        mainCenterPanel.setLayout(new BorderLayout());

        mainPanel.setLayout(new BorderLayout());
        centerPanel.setLayout(new BorderLayout());
        userPermPanel.setLayout(new BorderLayout());
        codeOperPanel.setLayout(new BoxLayout2());
        buttonPanel.setLayout(new FlowLayout());
        codeOperInterPan.setLayout(new VerticalFlowLayout());
        codeOperPan2.setLayout(new VerticalFlowLayout());
        codeOperPanel3.setLayout(new VerticalFlowLayout());
        filterNamePanel.setLayout(new GridBagLayout());
        perFilePanel.setLayout(new GridBagLayout());
        securedCB.setBorder(null);
        securedCB.setText("Secured");
        beforeReadCB.setText("Before Read");
        beforeWriteCB.setText("Before Write");
        beforeTakeCB.setText("Before Take");
        beforeNotifyCB.setText("Before Notify");
        paramUrlLabel.setText("Filter Parameters: ");
        addUserButton.setText("Add...");
        removeUserButton.setText("Remove");
        editUserButton.setText("Edit...");
        createButton.setText("OK");
        cancelButton.setText("Cancel");
        updateServerButton.setText("Update Now");
        filterNameLabel.setText("Filter Name:  ");
        classNameLabel.setText("Filter Class Name: ");
        paramUrlButton.setText("...");
        filterNamePanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
        codeOperPanel.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(), "Code Operations"));
        userPermPanel.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(), "User Permissions"));
        beforeCleanCB.setText("Before Clean");
        permFileLabel.setText("Permission File: ");
        perFilePanel.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 3));
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(20, 0, 0, 0));
        afterWriteCB.setText("After Write");
        afterRemoveCB.setText("After Remove");
        afterUpdateCB.setText("After Update");
        beforeUpdateCB.setText("Before Update");
        beforeGetAdminCB.setText("Before get Admin");
        mainCenterPanel.add(centerPanel, BorderLayout.CENTER);
        codeOperPanel.add(codeOperInterPan, null);
        codeOperPanel.add(codeOperPanel3, null);
        codeOperPanel.add(codeOperPan2, null);
        codeOperInterPan.add(beforeWriteCB, null);
        codeOperInterPan.add(beforeReadCB, null);
        codeOperInterPan.add(beforeTakeCB, null);
        codeOperInterPan.add(beforeUpdateCB, null);
        codeOperPan2.add(afterWriteCB, null);
        codeOperPan2.add(afterRemoveCB, null);
        codeOperPan2.add(afterUpdateCB, null);
        codeOperPanel3.add(beforeCleanCB, null);
        codeOperPanel3.add(beforeNotifyCB, null);
        codeOperPanel3.add(beforeGetAdminCB, null);
        centerPanel.add(userPermPanel, BorderLayout.CENTER);
        userPerButtonPanel.add(addUserButton, null);
        userPerButtonPanel.add(editUserButton, null);
        userPerButtonPanel.add(removeUserButton, null);
        userPermPanel.add(perFilePanel, BorderLayout.NORTH);
        // A preferred width of 0 lets the surrounding BorderLayout decide the width, while the
        // table asks for a 120-pixel-high viewport.
        usersTable.setPreferredScrollableViewportSize(new Dimension(0, 120));
        userPermPanel.add(new JScrollPane(usersTable), BorderLayout.CENTER);
        perFilePanel.add(permFileLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 15));
        perFilePanel.add(permFileTF, new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 3, 0, 3), 0, 0));
        userPermPanel.add(userPerButtonPanel, BorderLayout.SOUTH);
        mainCenterPanel.add(filterNamePanel, BorderLayout.NORTH);
        filterNamePanel.add(filterNameLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 10));
        filterNamePanel.add(filterNameTF, new GridBagConstraints(1, 0, 2, 1, 1.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));
        filterNamePanel.add(classNameLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 10));
        filterNamePanel.add(classNameTF, new GridBagConstraints(1, 1, 2, 1, 1.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));
        filterNamePanel.add(paramUrlLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 10));
        filterNamePanel.add(paramUrlTF, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));
        // The negative ipady of -6 makes the "..." button shorter than its natural height so that
        // it fits the text-field row.
        filterNamePanel.add(paramUrlButton, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, -6));
        filterNamePanel.add(securedCB, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 25));

        mainPanel.add(buttonPanel, BorderLayout.SOUTH);
        buttonPanel.add(innerEastButtonPanel);
        buttonPanel.add(innerWestButtonPanel);
        innerWestButtonPanel.add(updateServerButton, null);
        innerEastButtonPanel.add(createButton, null);
        innerEastButtonPanel.add(cancelButton, null);
        mainPanel.add(mainCenterPanel, BorderLayout.CENTER);
        centerPanel.add(codeOperPanel, BorderLayout.NORTH);
        getContentPane().add(mainPanel);
        // This first placement happens before showWizardData runs pack. showWizardData places the
        // dialog again after packing.
        JSpaceUIUtils.setLocationRelativeTo(this, parentDialog);

        paramUrlButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                openFileChooser(paramUrlTF, paramUrlButton);
            }
        });

        // OK is enabled only while the trimmed name is non-empty. The check runs on key release
        // only, so a name set by setText does not trigger it. That is why showWizardData sets the
        // button state itself.
        filterNameTF.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                if (filterNameTF.getText().trim().length() == 0) {
                    createButton.setEnabled(false);
                } else {
                    createButton.setEnabled(true);
                }
            }
        });
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        // Checks run in a fixed order. First, at least one operation code must be selected or the
        // filter must be secured. Next, the class name must be non-empty. Only then is the
        // FiltersInfo built. An IllegalArgumentException from createFilterInfo keeps the dialog
        // open.
        createButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (!securedCB.isSelected()
                        && !securedCB.isSelected()
                        && !beforeCleanCB.isSelected()
                        && !beforeNotifyCB.isSelected()
                        && !beforeReadCB.isSelected()
                        && !beforeTakeCB.isSelected()
                        && !beforeWriteCB.isSelected()
                        && !afterWriteCB.isSelected()
                        && !afterRemoveCB.isSelected()
                        && !beforeUpdateCB.isSelected()
                        && !afterUpdateCB.isSelected()
                        && !beforeGetAdminCB.isSelected()) {
                    JOptionPane.showConfirmDialog(FilterDetailsDialog.this,
                            "At lease one of operation codes should be selected or the filter should be secured",
                            "Warning", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE);
                    return;
                }
                // The text is trimmed first, so a class name made only of spaces is rejected as
                // undefined.
                if (classNameTF.getText().trim().length() <= 0) {
                    JOptionPane.showConfirmDialog(FilterDetailsDialog.this,
                            "Filter classname not defined.",
                            "Warning", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE);
                    return;
                }
                try {
                    // The second argument tells the parent whether this is an edit. It uses the
                    // same read-only-name flag that createFilterInfo reads.
                    parentDialog.setFiltersInfo(createFilterInfo(), !filterNameTF.isEditable());
                    dispose();
                }catch ( IllegalArgumentException ex ){
                    JOptionPane.showMessageDialog(FilterDetailsDialog.this, ex.getMessage(),
                            "Warning",  JOptionPane.WARNING_MESSAGE);
                    return;
                }
            }
        });

        updateServerButton.addActionListener(new UpdateServerAL());
        removeUserButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                removeUserPermData();
            }
        });
        addUserButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showUserDetails(false);
            }
        });
        editUserButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showUserDetails(true);
            }
        });
    }


    /**
     * A null argument returns without touching the dialog. In edit mode the name is locked. For
     * the default security filter, the class name, Secured and two of the operation columns are
     * also locked, and the parameter row and operation panel are removed.
     */
    void showWizardData(FiltersInfo filtersInfo, boolean isEditMode) {

        if (filtersInfo == null){
            return;
        }
        boolean isDefaultSecurityFilter = filtersInfo.isDefaultSecurityFilter();

        if (isEditMode) {
            setTitle("Edit Filter Definition");
            filterNameTF.setText(filtersInfo.filterName);
            filterNameTF.setEditable(false);
            createButton.setEnabled(true);
            securedCB.setEnabled(!isDefaultSecurityFilter);
            classNameTF.setEditable(!isDefaultSecurityFilter);
            // Only codeOperPanel3 and codeOperPan2 are toggled. codeOperInterPan, with Before
            // Write, Read, Take and Update, stays enabled.
            JSpaceUIUtils.setAWTComponentsStatus(codeOperPanel3, !isDefaultSecurityFilter);
            JSpaceUIUtils.setAWTComponentsStatus(codeOperPan2, !isDefaultSecurityFilter);

            if ( isDefaultSecurityFilter ) {
                // Later calls in the other branches re-add these three components. Container.add
                // first detaches a component from its current parent, so re-adding moves it rather
                // than duplicating it.
                filterNamePanel.remove(paramUrlLabel);
                filterNamePanel.remove(paramUrlTF);
                filterNamePanel.remove(paramUrlButton);
                removeOperationCodePanel();
                centerPanel.add(userPermPanel, BorderLayout.CENTER);
            } else {
                centerPanel.add(userPermPanel, BorderLayout.CENTER);
                filterNamePanel.add(paramUrlLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                        , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 10));
                filterNamePanel.add(paramUrlTF, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0
                        , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));
                filterNamePanel.add(paramUrlButton, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0
                        , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, -6));

                // The user panel is added and then removed, so for filters other than the default
                // security filter the users table ends up hidden.
                centerPanel.remove(userPermPanel);

            }

        } else {
            setTitle("Add new Filter Definition");
            filterNameTF.setText("");
            filterNameTF.setEditable(true);
            classNameTF.setEditable(true);
            createButton.setEnabled(false);
            securedCB.setEnabled(true);
            JSpaceUIUtils.setAWTComponentsStatus(codeOperPanel3, true);
            JSpaceUIUtils.setAWTComponentsStatus(codeOperPan2, true);
            centerPanel.add(userPermPanel, BorderLayout.CENTER);
            filterNamePanel.add(paramUrlLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                    , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 10));
            filterNamePanel.add(paramUrlTF, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0
                    , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));
            filterNamePanel.add(paramUrlButton, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0
                    , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, -6));
            centerPanel.remove(userPermPanel);
        }
        // permFileTF also receives paramURL. This matches createFilterInfo, which writes
        // permFileTF back into paramURL when the class name is locked.
        classNameTF.setText(filtersInfo.filterClassName);
        paramUrlTF.setText(filtersInfo.paramURL);
        permFileTF.setText(filtersInfo.paramURL);

        // The default security filter always shows Secured and the four before-operation boxes as
        // selected, whatever flags it stores.
        if (isDefaultSecurityFilter) {
            securedCB.setSelected(true);
            beforeReadCB.setSelected(true);
            beforeTakeCB.setSelected(true);
            beforeWriteCB.setSelected(true);
            beforeUpdateCB.setSelected(true);
        } else {
            securedCB.setSelected(filtersInfo.secured);
            beforeReadCB.setSelected(filtersInfo.beforeRead);
            beforeTakeCB.setSelected(filtersInfo.beforeTake);
            beforeWriteCB.setSelected(filtersInfo.beforeWrite);
            beforeUpdateCB.setSelected(filtersInfo.beforeUpdate);
        }

        beforeCleanCB.setSelected(filtersInfo.beforeClean);
        beforeNotifyCB.setSelected(filtersInfo.beforeNotify);
        afterRemoveCB.setSelected(filtersInfo.afterRemove);
        afterWriteCB.setSelected(filtersInfo.afterWrite);
        afterUpdateCB.setSelected(filtersInfo.afterUpdate);
        beforeGetAdminCB.setSelected(filtersInfo.beforeGetAdmin);
        // The default security filter shows only Update Now. Every other filter shows only OK and
        // Cancel.
        createButton.setVisible(!isDefaultSecurityFilter);
        cancelButton.setVisible(!isDefaultSecurityFilter);
        updateServerButton.setVisible(isDefaultSecurityFilter);

        // Without this, rows from a filter shown earlier in the same dialog would remain and be
        // saved with this filter.
        clearUserPermissionTable();
        // into table - wizard's data
        if (filtersInfo != null) {
            if (filtersInfo.usersInfo != null) {
                for (int i = 0; i < filtersInfo.usersInfo.length; i++) {
                    // Each principal is loaded as an add, not an edit. Hidden principals go to
                    // _hiddenUsersSet, and a visible username that repeats throws a
                    // RuntimeException out of this method.
                    addUserInfo(filtersInfo.usersInfo[i], false);
                }
            }
            setUserDefinedRoles(filtersInfo.userDefinedRoles);
        }
        // The first row is preselected so that Edit works without a click first.
        if (tableModel.getRowCount() > 0)
            usersTable.setRowSelectionInterval(0, 0);
        // For the default security filter, the window itself is never shown and mainPanel is
        // embedded in the browser, where Update Now leads to updateUsers. Otherwise the dialog is
        // packed, placed and shown. For a modal dialog, show blocks until dispose.
        if ( isDefaultSecurityFilter ) {
            SpaceBrowser.getInstance().replaceRightPanel( mainPanel );
        } else {
            pack();
            JSpaceUIUtils.setLocationRelativeTo(this, parentDialog);
            show();
        }
    }

    /**
     * Always builds a new FiltersInfo rather than changing the loaded one. In edit mode, enabled
     * is copied from the item selected in the parent's list, so a selection must exist there.
     * Fields that are not assigned here keep their FiltersInfo defaults.
     */
    private FiltersInfo createFilterInfo()throws IllegalArgumentException{
        boolean isEditMode = !filterNameTF.isEditable();

        FiltersInfo selValue = (FiltersInfo) parentDialog.m_filterList.getSelectedValue();
        FiltersInfo filtersInfo = new FiltersInfo();
        if (isEditMode)
            filtersInfo.enabled = selValue.enabled;
        filtersInfo.secured = securedCB.isSelected();
        filtersInfo.beforeClean = beforeCleanCB.isSelected();
        filtersInfo.beforeNotify = beforeNotifyCB.isSelected();
        filtersInfo.beforeRead = beforeReadCB.isSelected();
        filtersInfo.beforeTake = beforeTakeCB.isSelected();
        filtersInfo.beforeWrite = beforeWriteCB.isSelected();
        filtersInfo.afterRemove = afterRemoveCB.isSelected();
        filtersInfo.afterWrite = afterWriteCB.isSelected();
        filtersInfo.afterUpdate = afterUpdateCB.isSelected();
        filtersInfo.beforeUpdate = beforeUpdateCB.isSelected();
        filtersInfo.beforeGetAdmin = beforeGetAdminCB.isSelected();
        // The name and class name are stored trimmed. The name must stay the same as the one
        // checked by isFilterExists below.
        filtersInfo.filterName = filterNameTF.getText().trim();
        filtersInfo.filterClassName = classNameTF.getText().trim();
        filtersInfo.paramURL = paramUrlTF.getText().trim();
        // For a regular filter, an empty parameter field becomes "none", while a non-empty one is
        // stored untrimmed. For example, "  " becomes "none" and " p.xml" stays " p.xml". For the
        // default security filter, the permission file name is required.
        if ( classNameTF.isEditable() ) {
            filtersInfo.paramURL = ( paramUrlTF.getText().trim().length() == 0 ? "none" : paramUrlTF.getText() );
        } else
        {
            filtersInfo.paramURL = permFileTF.getText();
            if (  filtersInfo.paramURL.trim().length() == 0 ) {
                throw new IllegalArgumentException( "Please define security permission file name" );
            }
        }
        // Users come from the table rows, followed by the principals held in _hiddenUsersSet,
        // which the table never shows.
        filtersInfo.usersInfo = new GenericPrincipal[tableModel.getRowCount() + _hiddenUsersSet.size()];
        for (int i = 0; i < tableModel.getRowCount(); i++) {
            filtersInfo.usersInfo[i] = (GenericPrincipal) tableModel.getValueAt(i, 0);
        }
        // For example, with 2 table rows and 1 hidden principal, the array has length 3 and the
        // hidden one lands at index 2. The iteration order of the set decides the order among
        // hidden principals.
        int hiddenIndex = tableModel.getRowCount();
        for (GenericPrincipal hiddenUser : _hiddenUsersSet) {
            filtersInfo.usersInfo[hiddenIndex++] = hiddenUser;
        }
        filtersInfo.userDefinedRoles = userDetailsDialog.roleManager.getUserDefinedRoles();

        // Only new filters are checked for a clashing name. The exception is converted to
        // IllegalArgumentException so that both the OK and Update Now paths show it as a warning.
        if ( ! isEditMode ) {
            try {
                parentDialog.isFilterExists( filtersInfo.filterName );
            } catch( ListItemAlreadyExistsException ex ) {
                throw new IllegalArgumentException(ex.getMessage());
            }
        }

        return filtersInfo;
    }


    /**
     * Hidden principals are diverted into the set whatever the mode, and a principal equal to one
     * already held is not added again. In edit mode, the row whose username matches is
     * overwritten. In add mode, the principal is rejected if it equals a hidden principal, or if a
     * table row has the same username.
     */
    void addUserInfo(GenericPrincipal userPerm, boolean editMode) {
        if ( userPerm.isHidden() ) {
            _hiddenUsersSet.add(userPerm);
            return;
        }

        if (editMode) {
            int rowIndex;
            for (rowIndex = 0; rowIndex < tableModel.getRowCount(); rowIndex++) {
                GenericPrincipal existingUser = (GenericPrincipal) tableModel.getValueAt(rowIndex, 0);
                if (existingUser.getUserName().equals(userPerm.getUserName()))
                    break;
            }
            tableModel.setValueAt(userPerm, rowIndex, 0);
        } else {

            if ( _hiddenUsersSet.contains(userPerm ) ) {
                throw new RuntimeException( "The username: " + userPerm.getUserName() + " already exists." );
            }

            for (int i = 0; i < tableModel.getRowCount(); i++) {
                GenericPrincipal existingUser = (GenericPrincipal) tableModel.getValueAt(i, 0);
                if (existingUser.getUserName().equals(userPerm.getUserName()))
                    throw new RuntimeException("The username: " + userPerm.getUserName() +
                            " already exists.");
            }
            tableModel.addRow(new Object[]{userPerm});
        }
    }

    /**
     * In edit mode, a selected row is required and its principal is loaded after clear(), so no
     * earlier values remain. In add mode the form is only cleared.
     */
    private void showUserDetails(boolean isEditMode) {

        if (isEditMode) {
            int selRow = usersTable.getSelectedRow();
            if (selRow == -1)
                return;
            GenericPrincipal userInfo = (GenericPrincipal) tableModel.getValueAt(selRow, 0);
            userDetailsDialog.clear();
            userDetailsDialog.setUserData(userInfo);
        } else
            userDetailsDialog.clear();

        userDetailsDialog.show();
    }

    /**
     * Does nothing when no row is selected. Hidden principals are not table rows, so they cannot
     * be removed here.
     */
    private void removeUserPermData() {
        int selRow = usersTable.getSelectedRow();
        if (selRow == -1)
            return;
        tableModel.removeRow(selRow);
    }

    void clearUserPermissionTable() {
        // Resetting the data vector removes all rows and keeps the column headers. The hidden
        // principals of the filter shown before go too.
        tableModel.setDataVector(new Vector(), FiltersInfo.tableColNames);
        _hiddenUsersSet.clear();
    }

    /**
     * The chooser is created on first use and kept for later calls. The wait cursor is restored in
     * finally even if construction throws. It starts in the config folder under the home
     * directory.
     */
    private void openFileChooser(JTextField textField, JButton selButton) {
        if (fileChooser == null) {
            try {
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                fileChooser = new JFileChooser(Environment.getHomeDirectory() + File.separatorChar + "config");
                FileFilterExt xmlFilter = new FileFilterExt("xml", "Permission file");
                fileChooser.addChoosableFileFilter(xmlFilter);
            } finally {
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        }

        // A save dialog lets the user type a file name that does not exist yet.
        int state = fileChooser.showSaveDialog(this);
        File file = fileChooser.getSelectedFile();

        if ((file != null) && (state == JFileChooser.APPROVE_OPTION)) {
            String fileName = file.getPath();
            // ".xml" is appended when missing, so "/conf/perm" becomes "/conf/perm.xml", while
            // "/conf/perm.xml" is left unchanged.
            if (!fileName.endsWith(".xml"))
                fileName = fileName + ".xml";
            textField.setText(fileName);
            // After a file is chosen, this enables selButton, the button that opened the chooser.
            if (textField.getText().trim().length() > 0)
                selButton.setEnabled(true);
        }
    }

    /**
     * showWizardData calls this for the default security filter. The panel stays detached until
     * addOperationCodePanel puts it back.
     */
    public void removeOperationCodePanel() {
        centerPanel.remove(codeOperPanel);
    }

    /**
     * Re-adds the panel in the NORTH slot of centerPanel, the same position jbInit uses.
     */
    public void addOperationCodePanel() {
        centerPanel.add(codeOperPanel, BorderLayout.NORTH);
    }
}
