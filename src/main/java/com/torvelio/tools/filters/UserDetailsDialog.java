/*
 * Swing dialog that collects a user name, a password typed twice, system role flags (W, R, A) and
 * a ticked subset of user-defined roles, then passes the result as a GenericPrincipal to the
 * owning FilterDetailsDialog. clear() prepares it for adding a new user and setUserData() for
 * editing an existing one; in edit mode the user name field is locked, and that lock is what tells
 * the parent, on OK, that an existing user is being replaced. The user-defined role names are kept
 * in one list, filled by setUserDefinedRoles or by the RolesManagerDialog callbacks, and every
 * table rebuild draws from that list. Passwords are encrypted with DesEncrypter on the way out and
 * decrypted on the way in, except for the ANONYMOUS user.
 */
package com.torvelio.tools.filters;

import com.torvelio.core.filters.GenericPrincipal;
import com.torvelio.core.filters.UserDefinedRole;
import com.torvelio.kernel.DesEncrypter;
import com.torvelio.tools.components.ItemsControlPanel;
import com.torvelio.tools.spacebrowser.utils.JSpaceUIUtils;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

/**
 * This class defines a dialog (Form) for adding/editing user and for creating and managing user
 * defined roles.<p>
 *
 */

public class UserDetailsDialog extends JDialog {
    private JLabel userNameLabel = new JLabel();
    private JLabel passwordLabel = new JLabel();
    private JPanel northPanel = new JPanel();
    private JPanel mainPanel = new JPanel();
    private JPanel systemRolesPanel = new JPanel();
    private JPanel southPanel = new JPanel();
    private JPanel buttonPanel = new JPanel();
    private JPanel centerPanel = new JPanel();
    private JCheckBox writeCB = new JCheckBox();
    private JCheckBox adminCB = new JCheckBox();
    private JCheckBox readCB = new JCheckBox();
    private JTextField userNameTF = new JTextField();
    private JButton addButton = new JButton();
    private JButton cancelButton = new JButton();
    private JButton roleManagerButton = new JButton();
    private JPanel roleManagerPanel = new JPanel();
    /**
     * Owner that receives the finished principal from addUserInfo and is told when the role
     * manager confirms its changes.
     */
    private FilterDetailsDialog parentDialog;
    /**
     * Modal role editor created with this dialog as owner; it calls back into
     * fromRoleManager_actionOK and fromRoleManager_actionAddRole.
     */
    RolesManagerDialog roleManager;
    /**
     * Table whose column 0 holds the tick for a role and column 1 holds the role itself.
     */
    private ItemsControlPanel userDefinedRolesPanel;
    // This list contains the names of all the created roles
    private List<String> userDefinedRoles;
    // This object represents the user currently being edited. The parameter is updated
    // when the edit user dialog is called, and cleared when the dialog is cleared for a new user
    private GenericPrincipal currentEditedUser;

    private JLabel confirmPassLabel = new JLabel();
    private JPasswordField passwordTF = new JPasswordField();
    private JPasswordField confirmPasswordTF = new JPasswordField();
    /**
     * Obtained lazily, on the first call to addUserInfo or setUserData.
     */
    private DesEncrypter m_encrypter;


    /**
     * Table model for the role table, with column 0 editable for the tick and column 1 read-only
     * for the role name.
     */
    private class UserDefinedRolesTableModel extends DefaultTableModel {
        public UserDefinedRolesTableModel() {
            super(new Object[]{"", "Role name"}, 0);
        }

        public boolean isCellEditable(int row, int column) {
            return column != 1;
        }

        /**
         * The class is taken from the value in row 0, so a Boolean in column 0 is shown as a check
         * box; this relies on at least one row existing when the table asks.
         */
        public Class getColumnClass(int columnIndex) {
            Vector v = dataVector.elementAt(0);
            return v.elementAt(columnIndex).getClass();
        }
    }

    /**
     * This constructor creates a dialog for adding/editing user details
     *
     * @param parentDialog The parent <code>FilterDetailsDialog</code>
     * @param modal        modal mode
     */
    public UserDetailsDialog(FilterDetailsDialog parentDialog, boolean modal) {
        super(parentDialog, modal);
        try {
            this.parentDialog = parentDialog;
            // The role manager must exist before any call to setUserDefinedRoles, which forwards
            // the roles to it.
            this.roleManager = new RolesManagerDialog(this, true);
            userDefinedRolesPanel = new ItemsControlPanel(new Object[]{" ", "Role name"},
                    "User Defined Roles", parentDialog);
            userDefinedRolesPanel.setControlsVisible(false);
            userDefinedRolesPanel.setDataModel(new UserDefinedRolesTableModel());
            // Setting both the minimum and maximum width pins the tick column at 20 pixels.
            userDefinedRolesPanel.getJTable().getColumnModel().getColumn(0).setMinWidth(20);
            userDefinedRolesPanel.getJTable().getColumnModel().getColumn(0).setMaxWidth(20);
            jbInit();
            pack();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * This constructor creates a modal user details dialog
     *
     * @param parentDialog The parent <code>FilterDetailsDialog</code>
     */
    public UserDetailsDialog(FilterDetailsDialog parentDialog) {
        this(parentDialog, true);
    }

    // Sets the available user-defined roles
    public void setUserDefinedRoles(UserDefinedRole[] roles) {
        // The user-defined roles are also stored in the role manager
        this.roleManager.setUserDefinedRoles(roles);
        // Each call replaces the list, and a null array yields an empty list rather than null. The
        // table is not refilled here; clear() or setUserData rebuild it from this list.
        this.userDefinedRoles = new ArrayList<String>();
        if (roles != null) {
            for (int i = 0; i < roles.length; i++)
                this.userDefinedRoles.add(roles[i].toString());
        }
    }

    // This action is called from the role manager when OK is pressed
    public void fromRoleManager_actionOK() {
        // Takes the manager's current names and rebuilds the table, keeping a tick only for roles
        // that the user being edited already holds. In add mode currentEditedUser is null, so
        // every row starts unticked.
        this.userDefinedRoles = roleManager.getRoleNamesList();
        this.userDefinedRolesPanel.clean();
        if (this.userDefinedRoles != null) {
            for (int i = 0; i < this.userDefinedRoles.size(); i++) {
                boolean selected = false;
                if (currentEditedUser != null && currentEditedUser.userDefinedRoles != null)
                    selected = currentEditedUser.userDefinedRoles.contains(this.userDefinedRoles.get(i));

                this.userDefinedRolesPanel.addRow(new Object[]{selected, this.userDefinedRoles.get(i)});
            }
        }
        this.parentDialog.fromRolesManager_actionOK();
    }

    // This action is called from the role manager when a new role is added
    // It is needed in order to add the new role to the user-defined-role table
    public void fromRoleManager_actionAddRole(UserDefinedRole role) {
        // The new role is appended unticked, with the role object itself in column 1.
        this.userDefinedRolesPanel.addRow(new Object[]{false, role});
    }

    /**
     * Layout: the north grid holds name, password and confirm fields; the centre holds the system
     * role boxes above the role table; the south holds the Roles Manager button on the left and
     * OK/Cancel on the right.
     */
    private void jbInit() throws Exception {
        getContentPane().add(mainPanel);
        mainPanel.setLayout(new BorderLayout());
        southPanel.setLayout(new BorderLayout());
        centerPanel.setLayout(new BorderLayout());

        northPanel.setLayout(new GridBagLayout());
        systemRolesPanel.setLayout(new GridBagLayout());
        systemRolesPanel.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(), "System Roles"));

        userNameLabel.setText("User Name: ");
        passwordLabel.setText("Password: ");
        writeCB.setText("Write/Take");

        adminCB.setText("Admin");
        addButton.setText("OK");
        cancelButton.setText("Cancel");
        readCB.setText("Read");

        confirmPassLabel.setText("Confirm Password:");

        this.roleManagerButton.setText("Roles Manager");

        mainPanel.add(northPanel, BorderLayout.NORTH);
        mainPanel.add(southPanel, BorderLayout.SOUTH);
        southPanel.add(buttonPanel, BorderLayout.EAST);
        southPanel.add(roleManagerPanel, BorderLayout.WEST);
        roleManagerPanel.add(this.roleManagerButton);

        buttonPanel.add(addButton, null);
        buttonPanel.add(cancelButton, null);

        mainPanel.add(centerPanel, BorderLayout.CENTER);
        centerPanel.add(systemRolesPanel, BorderLayout.NORTH);

        centerPanel.add(userDefinedRolesPanel, BorderLayout.CENTER);

        // Grid column 0 holds the labels and column 1 the fields. Only the fields have weightx
        // 1.0, so they absorb any extra width.
        northPanel.add(userNameLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
        northPanel.add(userNameTF, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 0), 0, 0));
        northPanel.add(passwordLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));

        northPanel.add(confirmPassLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        northPanel.add(passwordTF, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
        northPanel.add(confirmPasswordTF, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));

        // The three system role boxes share one row with equal weight.
        systemRolesPanel.add(adminCB, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        systemRolesPanel.add(readCB, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        systemRolesPanel.add(writeCB, new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

        JSpaceUIUtils.setLocationRelativeTo(this, parentDialog);

        // Enables OK only while the trimmed name is non-empty, so "   " keeps it disabled. This
        // runs only on key release, not on setText, which is why clear(), setUserData and the end
        // of jbInit set the button state themselves.
        userNameTF.addKeyListener(new KeyAdapter() {
            // if the text field is empty - disable the add button
            public void keyReleased(KeyEvent e) {
                if (userNameTF.getText().trim().length() == 0)
                    addButton.setEnabled(false);
                else
                    addButton.setEnabled(true);
            }
        });

        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addUserInfo();
            }
        });

        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Cancel closes the dialog without telling the parent anything.
                dispose();
            }
        });

        roleManagerButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The manager is modal, so this call blocks until it closes.
                roleManager.show();
            }
        });

        // Pre-fills the operating system login name, selected so that typing replaces it. OK stays
        // disabled until a key is released in the field.
        userNameTF.setText(System.getProperty("user.name", ""));
        userNameTF.selectAll();
        userNameTF.requestFocus();
        addButton.setEnabled(false);
    }

    /**
     * Validates the form, builds the principal and hands it to the parent. A validation failure is
     * raised as IllegalArgumentException and shown as a warning, and the dialog stays open so the
     * user can correct the input.
     */
    private void addUserInfo() {
        try {
            ArrayList roles = new ArrayList();
            ArrayList userDefinedRoles = new ArrayList();

            String userName = userNameTF.getText().trim();
            String password = String.valueOf(passwordTF.getPassword());
            String confirmPassword = String.valueOf(confirmPasswordTF.getPassword());
            // A password made only of spaces is rejected, but the match against the confirmation
            // is exact and untrimmed.
            if (password.trim().length() <= 0) {
                throw new IllegalArgumentException("Please, specify a password");
            }
            if (!password.equals(confirmPassword)) {
                throw new IllegalArgumentException("The password you typed do not match." +
                        " Type the same password in both text boxes.");
            }

            if (m_encrypter == null) {
                m_encrypter = DesEncrypter.getInstance();
            }

            //dont encrypt ANONYMOUS password
            if(!"ANONYMOUS".equalsIgnoreCase(userName))
                password = m_encrypter.encrypt(String.valueOf(passwordTF.getPassword()));


            // System roles go in as one-letter codes, in the order W, R, A.
            if (writeCB.isSelected())
                roles.add("W");
            if (readCB.isSelected())
                roles.add("R");
            if (adminCB.isSelected())
                roles.add("A");

            // Each ticked row adds its column-1 value to both lists: the object to
            // userDefinedRoles and its string to roles. For example, Read plus a ticked role "ops"
            // gives roles ["R", "ops"].
            Vector dataVector = userDefinedRolesPanel.getDataModel().getDataVector();
            for (int i = 0; i < dataVector.size(); i++) {
                Vector rowData = (Vector) dataVector.get(i);
                if ((Boolean) rowData.get(0)) {
                    Object role = rowData.get(1);
                    userDefinedRoles.add(role);
                    roles.add(role.toString());
                }
            }
            GenericPrincipal userPermInfo = new GenericPrincipal(userName, password
                    , roles, null, null);
            userPermInfo.userDefinedRoles = userDefinedRoles;
            // The second argument is true only when the name field is locked, which setUserData
            // sets and clear() undoes, so it marks the replacement of an existing user.
            this.parentDialog.addUserInfo(userPermInfo, !userNameTF.isEditable());
            dispose();
        } catch (IllegalArgumentException ex) {
            // DEFAULT_OPTION turns the confirm dialog into a plain message box with one button.
            JOptionPane.showConfirmDialog(this, ex.getMessage(), "Message",
                    JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE);
        } catch (Exception ex) {
            ex.printStackTrace();
            JOptionPane.showConfirmDialog(this, ex.getMessage(), "Message"
                    , JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * Linear scan that returns the index of the first case-sensitive equal element, or -1 if there
     * is none; for example, {"R","W"} and "W" gives 1.
     */
    static int searchRole(String[] rolesArray, String role) {
        for (int i = 0; i < rolesArray.length; i++) {
            if (rolesArray[i].equals(role))
                return i;
        }
        return -1;
    }

    /**
     * Resets the form for adding. The editable name field is what later makes addUserInfo report a
     * new user, and the table is rebuilt from userDefinedRoles with every tick off.
     */
    void clear() {
        super.setTitle("Add User");
        addButton.setEnabled(false);
        currentEditedUser = null;

        userNameTF.setEditable(true);

        writeCB.setSelected(false);
        readCB.setSelected(false);
        adminCB.setSelected(false);

        userNameTF.setText("");
        passwordTF.setText("");
        confirmPasswordTF.setText("");

        this.userDefinedRolesPanel.clean();
        if (this.userDefinedRoles != null) {
            for (int i = 0; i < this.userDefinedRoles.size(); i++) {
                this.userDefinedRolesPanel.addRow(new Object[]{Boolean.FALSE, this.userDefinedRoles.get(i)});
            }
        }
    }

    void setUserData(GenericPrincipal userInfo) {
        // A null user is ignored, and the form keeps whatever state it had.
        if (userInfo == null)
            return;
        this.currentEditedUser = userInfo;
        super.setTitle("Edit User Details");
        addButton.setEnabled(true);
        // Locking the name makes addUserInfo report an edit to the parent.
        userNameTF.setEditable(false);

        userNameTF.setText(userInfo.getUserName());

        if (m_encrypter == null) {
            m_encrypter = DesEncrypter.getInstance();
        }
        // Stored passwords are decrypted for display, except ANONYMOUS, whose password is kept as
        // stored; this mirrors the rule in addUserInfo.
        String pass = userInfo.getPassword();
        if(!"ANONYMOUS".equalsIgnoreCase(userInfo.getUserName()))
            pass = m_encrypter.decrypt(userInfo.getPassword());


        passwordTF.setText(pass);
        confirmPasswordTF.setText(pass);

        // These calls only tick boxes and never untick them; clear() is what resets all three.
        if (searchRole(userInfo.getRoles(), "W") != -1)
            writeCB.setSelected(true);
        if (searchRole(userInfo.getRoles(), "R") != -1)
            readCB.setSelected(true);
        if (searchRole(userInfo.getRoles(), "A") != -1)
            adminCB.setSelected(true);

        this.userDefinedRolesPanel.clean();
        if (this.userDefinedRoles != null) {
            for (int i = 0; i < this.userDefinedRoles.size(); i++) {
                // A role is ticked when the user's own user-defined role list contains its name.
                boolean selected = userInfo.userDefinedRoles.contains(this.userDefinedRoles.get(i));
                this.userDefinedRolesPanel.addRow(new Object[]{selected, this.userDefinedRoles.get(i)});
            }
        }
    }

    public void show() {
        // Re-centres on the parent at every show, because the parent may have moved since the
        // dialog was built.
        JSpaceUIUtils.setLocationRelativeTo(this, this.parentDialog);
        super.show();
    }
}
