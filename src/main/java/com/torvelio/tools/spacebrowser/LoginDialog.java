/*
 * Collects a user name and password in a small dialog owned either by a given frame or by the
 * SpaceBrowser's parent frame. Both constructors build the layout through jbInit, which also wires
 * the listeners, and then place the dialog relative to its owner; an exception while building is
 * only printed. OK, Enter in the password field, Cancel and the close box each dispose the dialog
 * and record in isPressedOK which way it ended. After the dialog goes away, the caller can read
 * that flag and then getUsername and getPassword. clean resets the fields and the flag and
 * disables OK so the dialog can be reused.
 */
package com.torvelio.tools.spacebrowser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * A dialog box to enter login name and password.
 */
public class LoginDialog extends JDialog {
    private JButton butCancel = new JButton();
    private JButton butOK = new JButton();
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private GridBagLayout gridBagLayout2 = new GridBagLayout();
    private JPanel jPanel1 = new JPanel();
    private JPanel jPanel2 = new JPanel();
    private JTextField txtfUsername = new JTextField();
    private JPasswordField txtfPassword = new JPasswordField();
    private JLabel labDescr = new JLabel();
    private JLabel labImage = new JLabel();
    private JLabel labPass = new JLabel();
    private JLabel labUsername = new JLabel();
    private JPanel panel1 = new JPanel();
    /**
     * Set true only by OK or Enter in the password field; set false by Cancel, closing the window
     * or clean.
     */
    private boolean isPressedOK = false;


    /**
     * Construct a dialog box to enter login.
     *
     * @param frame  parent frame.
     * @param title  the title for the dialog box.
     * @param modal  is modal.
     */
    public LoginDialog(JFrame frame, String title, boolean modal) {
        super(frame, title, modal);
        // An exception from building the UI or placing it is printed and the dialog is still
        // constructed.
        try {
            jbInit();
            com.torvelio.tools.spacebrowser.utils.JSpaceUIUtils.setLocationRelativeTo(this,
                    frame);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Construct a dialog box to enter login.
     *
     * @param title  the title for the dialog box.
     * @param modal  is modal.
     */
    public LoginDialog(String title, boolean modal) {
        // The owner comes from the SpaceBrowser singleton, so that instance and its parent frame
        // must be available before this constructor runs.
        super(SpaceBrowser.getInstance().getParentFrame(), title, modal);
        try {
            jbInit();
            com.torvelio.tools.spacebrowser.utils.JSpaceUIUtils.setLocationRelativeTo(this,
                    SpaceBrowser.getInstance().getParentFrame());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    private void jbInit() throws Exception {
        panel1.setLayout(gridBagLayout1);
        jPanel1.setLayout(gridBagLayout2);
        labDescr.setText("Please enter security information");
        // The icon is loaded from the absolute classpath path "/image/browser/loginSpace.gif".
        labImage.setIcon(new ImageIcon(getClass().getResource("/image/browser/loginSpace.gif")));
        labUsername.setText("User Name:");
        jPanel1.setBorder(
                BorderFactory.createCompoundBorder(
                        BorderFactory.createEtchedBorder(Color.white,
                                new Color(156, 156, 158)),
                        BorderFactory.createEmptyBorder(2, 2, 2, 2)));
        // The icon sits in column 0 and the description in column 1, which alone takes extra width
        // because of its weightx of 1.0.
        jPanel1.add(labDescr,
                new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                        new Insets(2, 2, 2, 2), 0, 0));
        jPanel1.add(labImage,
                new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.NONE,
                        new Insets(2, 2, 2, 8), 0, 0));
        jPanel1.setPreferredSize(new Dimension(270, 65));
        Dimension textFieldSize = new Dimension(150, 22);
        txtfUsername.setPreferredSize(textFieldSize);
        txtfPassword.setPreferredSize(textFieldSize);
        labPass.setText("Password:");
        butCancel.setText("Cancel");
        butOK.setText("OK");
        // panel1's grid puts the header across both columns on row 0, then a label in column 0 and
        // a field in column 1 for the user name on row 1 and the password on row 2; only the
        // header and the fields stretch horizontally.
        panel1.add(jPanel1,
                new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0,
                        GridBagConstraints.NORTH,
                        GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2),
                        0, 0));
        panel1.add(labUsername,
                new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets(6, 2, 2, 2), 0, 0));
        panel1.add(txtfUsername,
                new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                        new Insets(6, 2, 2, 2), 0, 0));
        panel1.add(labPass,
                new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets(2, 2, 2, 2), 0, 0));
        panel1.add(txtfPassword,
                new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                        new Insets(2, 2, 2, 2), 0, 0));
        jPanel2.setPreferredSize(new Dimension(100, 35));
        jPanel2.setMaximumSize(new Dimension(100, 35));
        jPanel2.add(butOK, null);
        jPanel2.add(butCancel, null);
        this.getContentPane().add(panel1, BorderLayout.CENTER);
        this.getContentPane().add(jPanel2, BorderLayout.SOUTH);
        initListeners();
        // pack, called next, replaces this 280 by 180 size with one fitted to the components'
        // preferred sizes.
        this.setSize(280, 180);
        pack();
        this.setResizable(false);
    }


    private void initListeners() {
        butOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                isPressedOK = true;
                LoginDialog.this.dispose();
            }
        });

        butCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                isPressedOK = false;
                LoginDialog.this.dispose();
            }
        });

        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent we) {
                isPressedOK = false;
                LoginDialog.this.dispose();
            }
        });

        // Each key release in the password field enables OK only when the trimmed password is
        // non-empty, and Enter also accepts and closes: typing "ab" then Enter enables OK and then
        // disposes the dialog with isPressedOK true.
        KeyListener okListener = new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                butOK.setEnabled(txtfPassword.getText().trim().length() > 0);

                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    isPressedOK = true;
                    LoginDialog.this.dispose();
                }
            }
        };

        txtfPassword.addKeyListener(okListener);
    }

    /**
     * Sets the descrition for this dialog.
     *
     * @param desc the description.
     */
    public void setDescription(String desc) {
        labDescr.setText(desc);
    }


    /**
     * Sets the username in this dialog.
     *
     * @param username the username to set.
     */
    public void setUsername(String username) {
        txtfUsername.setText(username);
    }


    /**
     * Gets the username from this dialog.
     *
     * @return the username.
     */
    public String getUsername() {
        return txtfUsername.getText();
    }

    /**
     * Sets the password in this dialog.
     *
     * @param pass the password to set.
     */
    protected void setPassword(String pass) {
        txtfPassword.setText(pass);
    }

    /**
     * Gets the password from this dialog.
     *
     * @return the password.
     */
    public String getPassword() {
        // The field's char array is turned into a String; an empty field gives "".
        return String.valueOf(txtfPassword.getPassword());
    }


    /**
     * Clean the components in this dialog.
     */
    public void clean() {
        setUsername("");
        setPassword("");
        // OK starts disabled after clean, and the key listener enables it again once a non-blank
        // password is typed.
        butOK.setEnabled(false);
        isPressedOK = false;
    }


    /**
     * Tests if button OK was pressed.
     *
     * @return True - OK was pressed, False otherwise.
     */
    public boolean isPressedOK() {
        return isPressedOK;
    }


    /**
     * This method shows or hides this component depending on the value of parameter b.
     *
     * @param b if true, shows this component; otherwise, hides this component.
     */
    public void setVisible(boolean b) {
        // Focus is requested for the password field after the superclass call, whether the dialog
        // is being shown or hidden.
        super.setVisible(b);
        txtfPassword.requestFocus();
    }

}
