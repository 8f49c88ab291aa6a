/*
 * A modal login dialog collects a user name and password for a secured space node in the browser
 * tree and checks them against that space. showDialog stores the node, clears the fields and
 * blocks in show() until a handler disposes the dialog, then returns isLoginSuccessful.
 * loginToSpace puts the credentials on the node's space proxy as a SecurityContext, calls getAdmin
 * to verify them, and on success swaps the node's user object for an authenticated SpaceTreeNode
 * and asks the SpaceBrowser to refresh cluster, selection and space config. Every handler reads
 * m_secureNode, so showDialog must run before any button or key is used.
 */
package com.torvelio.tools.spacebrowser;

import com.borland.jbcl.layout.BoxLayout2;
import com.borland.jbcl.layout.VerticalFlowLayout;
import com.torvelio.core.IJSpace;
import com.torvelio.core.SecurityContext;
import com.torvelio.core.SpaceSecurityException;
import com.torvelio.core.admin.IJSpaceContainerAdmin;
import com.torvelio.core.client.JSpaceProxyWrapper;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.tools.spacebrowser.utils.JSpaceUIUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.rmi.RemoteException;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextPane;
import javax.swing.tree.DefaultMutableTreeNode;

public class BrowserLoginDialog extends JDialog
{
    private JPanel topPanel = new JPanel();
    private JPanel centerPanel = new JPanel();
    private JPanel bottomPanel = new JPanel();
    private JPanel innerButtonPanel = new JPanel();
    private JPanel userPanel = new JPanel();
    private JPanel passwordPanel = new JPanel();
    private JPanel picturePanel = new JPanel();

    private JButton cancelButton = new JButton();
    private JButton helpButton = new JButton();
    private JButton loginButton = new JButton();

    private JTextPane descTP = new JTextPane();
    private JLabel userNameL = new JLabel();
    private JLabel passwordL = new JLabel();

    private JPasswordField passTF = new JPasswordField();
    private JComboBox userNameCB = new JComboBox();

    private SpaceBrowser m_browser;
    private JFrame _parentFrame;
    /**
     * Node being logged into, set only by showDialog; its parent is used both as the container
     * name and as the cancel target.
     */
    private DefaultMutableTreeNode m_secureNode;

    private JLabel loginIcon = new JLabel();
    /**
     * Value returned by showDialog; true only once getAdmin returns without throwing, and reset to
     * false by showDialog, cancel, window close and a security failure.
     */
    private boolean isLoginSuccessful;

    public BrowserLoginDialog(JFrame parentFrame,SpaceBrowser browser)
    {
        // Modal, so the show() call in showDialog does not return until dispose is called.
        super(parentFrame, "Login to Space...", true);
        m_browser = browser;
        _parentFrame = parentFrame;
        try
        {
            // A failure while building the UI is only printed; the dialog object is still created.
            jbInit();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private void jbInit() throws Exception
    {
        getContentPane().setLayout(new BorderLayout());

        //set components properties
        cancelButton.setText("Cancel");
        loginButton.setText("OK");
        descTP.setText("Please enter security information.");
        userNameL.setText("User Name: ");
        passwordL.setText("Password:  ");
        descTP.setEnabled(false);
        descTP.setBorder(null);
        descTP.setBackground(loginButton.getBackground());
        descTP.setEditable(false);
        centerPanel.setLayout(new VerticalFlowLayout());
        userPanel.setLayout(new BorderLayout());
        passwordPanel.setLayout(new BorderLayout());
        topPanel.setLayout(new BorderLayout());
        // The tiny preferred width leaves the dialog width to the other components, while
        // BorderLayout CENTER stretches the combo over the space left beside its label.
        userNameCB.setPreferredSize(new Dimension(4, 21));
        // Editable so a new name can be typed; names that log in successfully are added to the
        // list for later calls.
        userNameCB.setEditable(true);
        picturePanel.setLayout(new BoxLayout2());
        topPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
        picturePanel.setBorder(BorderFactory.createCompoundBorder(
                      BorderFactory.createEtchedBorder(Color.white,new Color(142, 142, 142)),
                      BorderFactory.createEmptyBorder(5,3,5,5)));
        loginIcon.setBorder(BorderFactory.createEmptyBorder(0,0,0,8));
        bottomPanel.setLayout(new BorderLayout());
        helpButton.setText("Help");
        centerPanel.setBorder(BorderFactory.createEmptyBorder(5,0,7,0));

        //add components to the panels
        topPanel.add(picturePanel, BorderLayout.CENTER);
        picturePanel.add(loginIcon, null);
        picturePanel.add(descTP, null);
        loginIcon.setIcon(new ImageIcon(getClass().getResource("/image/browser/loginSpace.gif")));

        //add panels to the dialog
        getContentPane().add(topPanel, BorderLayout.NORTH);
        getContentPane().add(bottomPanel, BorderLayout.SOUTH);
        getContentPane().add(centerPanel, BorderLayout.CENTER);

        //add buttons to the panels
        bottomPanel.add(innerButtonPanel, BorderLayout.CENTER);
        innerButtonPanel.add(loginButton, null);
        innerButtonPanel.add(cancelButton, null);

        centerPanel.add(userPanel, null);
        centerPanel.add(passwordPanel, null);
        userPanel.add(userNameCB, BorderLayout.CENTER);
        userPanel.add(userNameL, BorderLayout.WEST);
        passwordPanel.add(passTF, BorderLayout.CENTER);
        passwordPanel.add(passwordL, BorderLayout.WEST);

        //add listeners
        passTF.addKeyListener (new KeyAdapter()
        {
            public void keyPressed (KeyEvent keyEvent)
            {
                if (keyEvent.getKeyCode() == KeyEvent.VK_ENTER)
                    loginToSpace();
            }
        });

        // The listener goes on the editor component because an editable combo's key presses reach
        // its editor, not the combo itself.
        userNameCB.getEditor().getEditorComponent().addKeyListener (new KeyAdapter()
        {
            public void keyPressed (KeyEvent keyEvent)
            {
                if (keyEvent.getKeyCode() == KeyEvent.VK_ENTER)
                    loginToSpace();
            }
        });

        //position the dialog relative to the parent frame
        JSpaceUIUtils.setLocationRelativeTo(this, _parentFrame);
        this.setResizable(false);

        loginButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                loginToSpace();
            }
        });

        cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Cancel counts as a failed login and moves the tree selection back to the parent
                // node so the secured node is not left selected.
                isLoginSuccessful = false;
                BrowserLoginDialog.this.dispose();

                //browse to parent node and set it
                DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode)m_secureNode.getParent();
                m_browser.setSelectedTreeNode(parentNode, true,false);

                //recreate all stuff in ContainerConfigPanel
                Object objNode = parentNode.getUserObject();
                if (objNode instanceof JSpaceProxyWrapper)
                {
                    JSpaceProxyWrapper proxyWrapper = (JSpaceProxyWrapper) objNode;
                    objNode = proxyWrapper.proxy();
                }
                
                m_browser.updateContainerConfig((IJSpaceContainerAdmin)objNode);
            }
        });

        this.addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent we)
            {
                // Closing the window only marks failure and disposes; unlike Cancel it leaves the
                // tree selection unchanged.
                isLoginSuccessful = false;
                BrowserLoginDialog.this.dispose();
            }
        });
        pack();
    }


    /**
     * Handles the 'login to space' operation.
     */
    private void loginToSpace()
    {
        try
        {
             IJSpace spaceProxy		= null;
             Object  userObject		= m_secureNode.getUserObject();

             String userName        = (String)userNameCB.getSelectedItem();
             String password		= new String(passTF.getPassword());

             // An empty name shows a message and returns with the dialog still open, so nothing is
             // sent to the space.
             if(JSpaceUtilities.isEmpty(userName, true))
             {
                 JOptionPane.showMessageDialog(this, "Please enter the Username.");
                 return;
             }

             String containerName;

             // The node's user object decides the path: a SecureSpaceNode supplies its proxy, a
             // StaleSpaceService aborts, and anything else is cast to JSpaceProxyWrapper.
             if(userObject instanceof SecureSpaceNode)
             {
                  spaceProxy = ((SecureSpaceNode) userObject).getSpaceProxy();
                  containerName = m_secureNode.getParent().toString();
             }
             else if (userObject instanceof StaleSpaceService)
             {
                  // The dialog is disposed before throwing, so the RemoteException message is
                  // shown after it closes and showDialog returns false.
                  dispose();
                  throw new RemoteException("Connection with space lost."+
                                            "Reason: Container was shutdowned or Space was destroyed.");
             }
             else
             {
                  spaceProxy = (IJSpace)((JSpaceProxyWrapper)userObject).proxy();
                  containerName = m_secureNode.getParent().toString();
             }

             SecurityContext securityContext = new SecurityContext(userName, password);
             // The context must be on the proxy before getAdmin so that the check runs with these
             // credentials.
             spaceProxy.setSecurityContext(securityContext);

             // verifies the credentials; throws SpaceSecurityException on failure
             spaceProxy.getAdmin();
             // Reached only if getAdmin did not throw SpaceSecurityException or RemoteException.
             isLoginSuccessful = true;

             // Replacing the node's user object with this SpaceTreeNode means later lookups of the
             // node find the authenticated proxy and its context instead of the secure
             // placeholder.
             SpaceTreeNode spaceTreeNode = new SpaceTreeNode(spaceProxy,
                                                             spaceProxy.getContainer(),
                                                             securityContext);


             //update space proxy in cluster
             m_secureNode.setUserObject(spaceTreeNode);
             // The same security context is handed to the browser under this space's service ID
             // for its cluster entry.
             m_browser.updateClusterMember(spaceTreeNode.getServiceID(), securityContext);

             //show space properties associated with secure proxy
             m_browser.setSelectedTreeNode(m_secureNode);

             //refresh space node on tree, parent is container
             m_browser.updateSpaceConfig(containerName, spaceProxy);

             // JComboBox() builds a DefaultComboBoxModel, so the cast holds; getIndexOf of -1
             // means the name is new, which keeps the list free of duplicates.
             DefaultComboBoxModel comboModel = (DefaultComboBoxModel)userNameCB.getModel();
             if(comboModel.getIndexOf(userName) == -1) //user name is not in combo list
                userNameCB.addItem(userName);
             
             dispose();
        }
        catch (RemoteException ex)
        {
             // On a RemoteException the flag is left as it was and the dialog stays open, except
             // in the stale case where it was already disposed.
             JOptionPane.showMessageDialog(this,
                                           ex.getMessage(),
                                           "Connection refused",
                                           JOptionPane.ERROR_MESSAGE);
         }
        catch (SpaceSecurityException ex)
        {
             // A rejected login keeps the dialog open so the user can retry.
             isLoginSuccessful = false;
             JOptionPane.showMessageDialog(this,
                                           ex.getMessage(),
                                           "Login failed",
                                           JOptionPane.ERROR_MESSAGE);
        }
    }

    public boolean showDialog(DefaultMutableTreeNode secureNode)
    {
        // The browser's space and container components are disabled before the modal dialog opens.
        m_browser.setEnable(m_browser.spaceEnableComp, false);
        m_browser.setEnable(m_browser.containerEnableComp, false);

        this.m_secureNode = secureNode;

        //reset gui cons in case of already logged in
        userNameCB.setSelectedItem("");
        passTF.setText("");

        descTP.setText("Please specify ["+m_browser.getContainerConfigPanel().getContainerName()+
                       "] \ncontainer administrator user \nname and password");
        // Reset so a result from an earlier call is never returned.
        isLoginSuccessful = false;
        pack();
        // Blocks here until loginToSpace, Cancel or window close disposes the dialog.
        show();

        return isLoginSuccessful;
    }
}
