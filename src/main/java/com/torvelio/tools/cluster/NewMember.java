/*
 * A modal dialog collects a cluster member's name, URL and optional connection parameters, then
 * hands them to the owning CreateMembers dialog. showDialog clears the fields for a new member.
 * showEditData fills them from an existing member, locks the name and labels the action button
 * "Update"; that label later decides whether createMember runs in edit mode. setLiveMembers fills
 * the name and URL combos in matching order, so a listener can keep both selections on the same
 * index. The protocol prefix chosen in its own combo is joined to the typed URL before
 * SpaceFinder.verifyURL checks it.
 */
package com.torvelio.tools.cluster;

import com.torvelio.core.client.SpaceFinder;
import com.torvelio.core.client.SpaceURL;
import com.torvelio.tools.spacebrowser.utils.JSpaceUIUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

/**
 * Dialog for creating or editing a cluster member.
 */
public class NewMember
    extends JDialog
                implements ISetParam {

    JPanel mainPanel = new JPanel();
    JPanel optionPanel = new JPanel();
    JPanel mainButtonPanel = new JPanel();
    JPanel buttonPanel = new JPanel();
    JPanel resetPanel = new JPanel();
    JPanel advPanel = new JPanel();
    JPanel memPanel = new JPanel();
    JPanel paramButtonPanel = new JPanel();
    JLabel memNameLabel = new JLabel();
    JLabel memUrlLabel = new JLabel();
    JLabel paramLabel = new JLabel();
    JButton advButton = new JButton();
    JButton addButton = new JButton();
    JButton removeButton = new JButton();
    JButton resetButton = new JButton();
    JButton createButton = new JButton();
    JButton cancelButton = new JButton();

    /**
     * Holds the two URL prefixes at index 0 (RMI) and index 1 (JINI). showEditData selects by
     * these indices, so the order in which jbInit adds them must stay.
     */
    JComboBox protocolComboB = new JComboBox();

    /**
     * Has two columns, name then value. setParams finds duplicates in column 0, and createMember
     * passes this model's data vector to the owning dialog.
     */
    DefaultTableModel paramModel = new DefaultTableModel();
    JTable paramTable = new JTable(paramModel);

    ImageIcon moreIcon;
    ImageIcon lessIcon;
	CreateMembers m_createMemberDialog;
    SetParamDialog setParamDialog;
    AdvUrlSet advUrlSet;

    String moreButtonName;
    String lessButtonName;

    /**
     * The header names are kept so the table can be refilled with setDataVector without losing its
     * column titles.
     */
    Vector paramColNames = new Vector();

    final static String RMI = "rmi://";
    final static String JINI = "jini://";

    private final JButton optButton = new JButton();
    final JComboBox memCombo = new JComboBox();
    final JComboBox urlCombo = new JComboBox();
    /**
     * Keeps the URL combo on the same index as the member combo. Names and URLs only match up when
     * both lists were filled in step, as setLiveMembers does. A typed name that is not in the list
     * gives index -1, which clears the URL selection.
     */
    static class ComboBoxActionListener implements ItemListener{
    	JComboBox memCB;
    	JComboBox urlCB;
    	ComboBoxActionListener( JComboBox memCB , JComboBox urlCB){
    		this.memCB = memCB;
    		this.urlCB = urlCB;
    	}
    	public void itemStateChanged(ItemEvent e){
    		int idx = memCB.getSelectedIndex();
    		urlCB.setSelectedIndex(idx);
    	}
    }
    ComboBoxActionListener m_comboBoxListener;
    private final JPanel memberUrlPanel = new JPanel();
    private final BorderLayout borderLayout1 = new BorderLayout();
    private final GridBagLayout gridBagLayout1 = new GridBagLayout();
    private final JPanel advButtonPanel = new JPanel();
    private final BorderLayout borderLayout2 = new BorderLayout();

    /**
     * Constructs a NewMember object.
     * 
     * @param createMemberDialog The owning create members dialog.
     */
    public NewMember(CreateMembers createMemberDialog) {
        // The dialog is modal and owned by the calling dialog's new-cluster window, so show()
        // blocks until this dialog is disposed.
        super(createMemberDialog.m_newCluster, true );
        m_createMemberDialog = createMemberDialog;
        // The param dialog calls back into setParams through ISetParam. "weight" and "priority"
        // are handed to it as parameter names.
        setParamDialog = new SetParamDialog(this);
        setParamDialog.setParamName("weight");
        setParamDialog.setParamName("priority");

        advUrlSet = new AdvUrlSet(this);

        jbInit();

        // jbInit ends with pack(), so this adds 150 pixels to the packed width.
        setSize(getSize().width + 150, getSize().height);
    }

    /**
     * UI initialization.
     */
    void jbInit() {
        moreIcon = new ImageIcon(getClass().getResource("/image/cluster-wizard/moreDetails.gif"));
        lessIcon = new ImageIcon(getClass().getResource("/image/cluster-wizard/lessDetails.gif"));
        m_comboBoxListener = new ComboBoxActionListener( memCombo, urlCombo );
        memCombo.addItemListener(m_comboBoxListener);

        this.setTitle("GigaSpaces Cluster Wizard");
        advButton.setIcon(moreIcon);
        protocolComboB.addItem(RMI);
        protocolComboB.addItem(JINI);
        protocolComboB.setRequestFocusEnabled(false);
        advButton.setRequestFocusEnabled(false);
        getContentPane().setLayout(new BorderLayout());
        memPanel.setLayout(gridBagLayout1);
        mainPanel.setLayout(new BorderLayout());
        optionPanel.setLayout(new BorderLayout());
        createButton.setRequestFocusEnabled(false);
        cancelButton.setRequestFocusEnabled(false);
        mainButtonPanel.setLayout(new BorderLayout());
        mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        addButton.setRequestFocusEnabled(false);
        removeButton.setRequestFocusEnabled(false);
        advPanel.setLayout(new BorderLayout());
        paramLabel.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 0));
        resetButton.setRequestFocusEnabled(false);
        optButton.setRequestFocusEnabled(false);
        optButton.setText("...");
        urlCombo.setEditable(true);
        memCombo.setEditable(true);
        memberUrlPanel.setLayout(borderLayout1);
        advButtonPanel.setLayout(borderLayout2);

        getContentPane().add(mainPanel, BorderLayout.CENTER);
        advPanel.add(new JScrollPane(paramTable), null);
        mainPanel.add(mainButtonPanel, BorderLayout.SOUTH);
        mainButtonPanel.add(buttonPanel, BorderLayout.EAST);
        buttonPanel.add(createButton, null);
        buttonPanel.add(cancelButton, null);
        mainButtonPanel.add(resetPanel, BorderLayout.WEST);
        resetPanel.add(resetButton, null);
        mainPanel.add(optionPanel, BorderLayout.CENTER);
        advPanel.add(paramLabel, BorderLayout.NORTH);
        advPanel.add(paramButtonPanel, BorderLayout.SOUTH);
        paramButtonPanel.add(addButton, null);
        paramButtonPanel.add(removeButton, null);

        optionPanel.add(memPanel, BorderLayout.NORTH);
        // Grid row 0 holds the name label, the member combo across columns 1-2 and the "..."
        // button in column 3. Row 1 holds the URL label and the protocol-plus-URL panel across
        // columns 1-3. Row 2 holds the more/less button across columns 2-3.
        memPanel.add(memUrlLabel,
                     new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                                            , GridBagConstraints.WEST, GridBagConstraints.NONE
                                            , new Insets(0, 3, 0, 0), 0, 0));
        memPanel.add(memCombo,
                     new GridBagConstraints(1, 0, 2, 1, 1.0, 0.0
                                            , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL
                                            , new Insets(0, 5, 0, 3), 0, 0));
        memPanel.add(memNameLabel,
                     new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                                            , GridBagConstraints.WEST, GridBagConstraints.NONE
                                            , new Insets(0, 3, 0, 0), 0, 10));
        memPanel.add(optButton,
                     new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0
                                            , GridBagConstraints.CENTER, GridBagConstraints.NONE
                                            , new Insets(0, 0, 0, 0), 0, -1));
        memPanel.add(memberUrlPanel,
                     new GridBagConstraints(1, 1, 3, 1, 1.0, 0.0
                                            , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL
                                            , new Insets(0, 5, 0, 0), 0, 0));
        memberUrlPanel.add(protocolComboB, BorderLayout.WEST);
        memberUrlPanel.add(urlCombo, BorderLayout.CENTER);
        memPanel.add(advButtonPanel,
                     new GridBagConstraints(2, 2, 2, 1, 1.0, 0.0
                                            , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL
                                            , new Insets(3, 0, 0, 0), 0, 0));
        advButtonPanel.add(advButton, BorderLayout.EAST);
        memNameLabel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
        memUrlLabel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));

        // Texts are taken by fixed position from the "NewMember" resource entries. The label entry
        // needs at least four comma-separated items, the button entry seven and the tool tip entry
        // nine, or an index error is thrown. ResourcesInfo must have been constructed first, or
        // newMember is still null.
        String[] labelNames = ResourcesInfo.newMember.getLabels();
        optionPanel.setBorder(new TitledBorder(BorderFactory.
                                               createEtchedBorder(), labelNames[0]));
        memNameLabel.setText(labelNames[1]);
        memUrlLabel.setText(labelNames[2]);
        paramLabel.setText(labelNames[3]);
        String[] buttonNames = ResourcesInfo.newMember.getButtons();
        // Both names are kept because showAdvancePanel, showEditData and showDialog switch the
        // toggle button between them.
        moreButtonName = buttonNames[0];
        lessButtonName = buttonNames[1];
        addButton.setText(buttonNames[2]);
        removeButton.setText(buttonNames[3]);
        resetButton.setText(buttonNames[4]);
        createButton.setText(buttonNames[5]);
        cancelButton.setText(buttonNames[6]);
        advButton.setText(moreButtonName);
        String[] tooltip = ResourcesInfo.newMember.getToolTips();
        memCombo.setToolTipText(tooltip[0]);
        protocolComboB.setToolTipText(tooltip[1]);
        urlCombo.setToolTipText(tooltip[2]);
        advButton.setToolTipText(tooltip[3]);
        paramTable.setToolTipText(tooltip[4]);
        addButton.setToolTipText(tooltip[5]);
        removeButton.setToolTipText(tooltip[6]);
        resetButton.setToolTipText(tooltip[7]);
        optButton.setToolTipText(tooltip[8]);

        paramModel.addColumn("Param Name");
        paramModel.addColumn("Param Value");
        paramColNames.add("Param Name");
        paramColNames.add("Param Value");

        optButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                openAdvURLSet();
            }
        });

        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(WindowEvent we) {
                dispose();
            }
        });

        resetButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                clearDialog();
            }
        });

        createButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // With no action command set, a JButton reports its text. Edit mode is therefore
                // chosen whenever the label is not "Create"; clearDialog sets "Create" and
                // showEditData sets "Update".
                createMember(!e.getActionCommand().equals("Create"));
            }
        });

        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });

        advButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showAdvancePanel();
            }
        });

        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Sets the width to 250 and keeps the height the param dialog already has.
                setParamDialog.setSize(250, setParamDialog.getSize().height);
                setParamDialog.showDialog();
            }
        });

        removeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                removeParams();
            }
        });

        pack();
    }

    /**
     * Method called from the SetParamDialog (as an implementation of the
     * ISetParam interface) for adding a connection param. A param whose
     * name already exists is ignored.
     * 
     * @param paramName Name of the param.
     * @param paramValue Value of param (may be null).
     */
    public void setParams(String paramName, String paramValue) {
        // Names are compared with equals on column 0, so matching is exact and case-sensitive.
        // Adding "weight" twice keeps only the first row and its value.
        for (int i = 0; i < paramModel.getRowCount(); i++) {
            Object paramObj = paramModel.getValueAt(i, 0);
            if (paramObj.equals(paramName)) {
                return;
            }
        }

        paramModel.addRow(new Object[] {paramName, paramValue});
        // At least one row now exists, so removal is possible again.
        removeButton.setEnabled(true);
    }

    /**
     * Remove the selected parameter(s).
     */
    private void removeParams() {
        // The indices come back in ascending order, which the reverse loop below relies on.
        int[] selectedRows = paramTable.getSelectedRows();

        // remove from the last selected row so earlier indices stay valid
        for (int i = selectedRows.length - 1; i >= 0; i--) {
            paramModel.removeRow(selectedRows[i]);
        }

        paramTable.clearSelection();

        // With the table empty there is nothing to remove, so the button stays disabled until
        // setParams adds a row.
        if (paramTable.getRowCount() <= 0) {
            removeButton.setEnabled(false);
        }
    }

    /**
     * Show more details component of the dialog.
     */
    void showAdvancePanel() {
        // Toggles the parameter panel. If it is hidden, it is added and the dialog gains 150
        // pixels of height; otherwise it is removed and the dialog repacked.
        if (!optionPanel.isAncestorOf(advPanel)) {
            setSize(getSize().width, getSize().height + 150);
            advButton.setText(lessButtonName);
            advButton.setIcon(lessIcon);
            optionPanel.add(advPanel, BorderLayout.CENTER);
        } else {
            // The width is saved before pack(), so the shrink changes only the height and the
            // current width is restored.
            Dimension size = getSize();
            optionPanel.remove(advPanel);
            advButton.setText(moreButtonName);
            advButton.setIcon(moreIcon);
            pack();
            setSize(size.width, getSize().height);
        }
    }

    /**
     * Clear the member dialog.
     */
    void clearDialog() {
        // The protocol choice is left as it was. Only the name, URL, mode, "..." button and
        // parameter table are reset.
        memCombo.setSelectedItem("");
        urlCombo.setSelectedItem("");
        createButton.setText("Create");
        removeButton.setEnabled(false);
        memCombo.setEnabled(true);
        optButton.setEnabled(true);

        // The data vector is replaced only when rows exist. paramColNames keeps the headers after
        // the rows are dropped.
        if (paramModel.getRowCount() > 0) {
            paramModel.setDataVector(new Vector(), paramColNames);
        }
    }

    /**
     * Fill the member dialog with the already define data of member and set
     * the "EDIT" mode.
     * 
     * @param memberName Member name.
     * @param memberURL Member URL.
     * @param paramData Parameters of member's URL.
     */
    void showEditData(String memberName, String memberURL, Vector paramData) {
        // The name combo and the "..." button are disabled, so only the URL and parameters can
        // change while editing.
        memCombo.setSelectedItem(memberName);
        memCombo.setEnabled(false);
        optButton.setEnabled(false);
        createButton.setText("Update");
        if (memberURL.startsWith(RMI)) {
            protocolComboB.setSelectedIndex(0);
            urlCombo.setSelectedItem(memberURL.substring(RMI.length(), memberURL.length()));
        } else {
            protocolComboB.setSelectedIndex(1);
            urlCombo.setSelectedItem(memberURL.substring(JINI.length(), memberURL.length()));
        }

        // Each edit starts with the advanced panel hidden and the toggle back on its "more" label
        // and icon.
        if (optionPanel.isAncestorOf(advPanel)) {
            optionPanel.remove(advPanel);
            advButton.setText(moreButtonName);
            advButton.setIcon(moreIcon);
            pack();
        }

        // A given vector becomes the table's rows and enables removal. With null, the table is
        // emptied under the same two header names.
        if (paramData != null) {
            removeButton.setEnabled(true);
            paramModel.setDataVector(paramData, paramColNames);
        } else {
            removeButton.setEnabled(false);
            paramModel.setDataVector(new Object[0][0],
                                     new Object[] {ResourcesInfo.PARAM_NAME, ResourcesInfo.PARAM_VALUE});
        }

        // Positions the dialog over the owning dialog before the modal show() blocks.
        JSpaceUIUtils.setLocationRelativeTo(this, m_createMemberDialog);


        show();
    }

    /**
     * Each key must have the form "host:container". Tokens after the second are ignored, and a key
     * without ':' makes nextToken throw NoSuchElementException. For key "h1:c1" with spaces
     * {"s1","s2"}, the member combo gains "c1:s1" and "c1:s2", and the URL combo gains "h1/c1/s1"
     * and "h1/c1/s2" at the same positions. Items are appended to what the combos already hold.
     */
    void setLiveMembers( Hashtable<String,String[]> spaceInfo ){
    	Iterator<String> iter = spaceInfo.keySet().iterator();
    	// The listener is detached during the fill, so selection changes caused by addItem do not
    	// move the URL combo before its matching item exists.
    	memCombo.removeItemListener( m_comboBoxListener );
    	while( iter.hasNext() ){
    		
    		String key = iter.next();
    		StringTokenizer st = new StringTokenizer(key , ":");
    		String host = st.nextToken();
    		String conName = st.nextToken();
    		
    		String[] spaceNames = spaceInfo.get( key );
    		for( int j  = 0 ; j < spaceNames.length ; j++ ){
    			memCombo.addItem( conName+":" + spaceNames[ j ]);
    			urlCombo.addItem( host + "/"+conName+"/"+spaceNames[ j ]);
    		}
    	}
    	memCombo.addItemListener( m_comboBoxListener );
    }
    
    /**
     * Show the member dialog in the "NEW CONNECTION" mode.
     */
    void showDialog() {
        // clearDialog resets the label to "Create", so the next press of the action button adds a
        // new member instead of updating one.
        clearDialog();

        if (optionPanel.isAncestorOf(advPanel)) {
            optionPanel.remove(advPanel);
            advButton.setText(moreButtonName);
            advButton.setIcon(moreIcon);
            pack();
            // After repacking without the panel, the dialog is widened by 100 pixels.
            setSize(getSize().width + 100, getSize().height);
        }

        JSpaceUIUtils.setLocationRelativeTo(this, m_createMemberDialog);
        show();
    }

    /**
     * Verify the data of member and pass it to the create members dialog.
     */
    void createMember(boolean isEditMode) {
        // The editor text is read instead of the selected item, so typed values that are not in
        // the list count too.
        String memberName = (String) memCombo.getEditor().getItem();
        String memberURL = (String) urlCombo.getEditor().getItem();
        
        // The name must contain ':', as in "c1:s1". Only the presence of ':' is checked.
        if ((memberName == null) || (memberName.trim().length() <= 0)||(memberName.indexOf(':') == -1)) {
            JOptionPane.showMessageDialog(this,
                                          "A member name should be [container-name:space-name]",
                                          "Member wrong defined",
                                          JOptionPane.ERROR_MESSAGE,
                                          ResourcesInfo.WARNING_ICON);

            return;
        }else if ((memberURL == null) || (memberURL.trim().length() <= 0)) {
            JOptionPane.showMessageDialog(this, "Member URL not defined.",
                                          "Missing URL",
                                          JOptionPane.ERROR_MESSAGE,
                                          ResourcesInfo.WARNING_ICON);
            return;
        }

        try {
            memberURL = ((String) protocolComboB.getSelectedItem()) + memberURL;
            SpaceURL spaceURL = SpaceFinder.verifyURL(memberURL);
            // A "*" container or space name and a missing space name are refused. A null container
            // name throws here and ends in the general catch, which shows the same message.
            if (spaceURL.getSpaceName()==null||spaceURL.getContainerName().equals("*")||spaceURL.getSpaceName().equals("*")){
            	JOptionPane.showMessageDialog(this,
                        "Wrong Member URL. Use: protocol://<host>:<port>/<container name>/<space name>",
                        "Wrong URL",
                        JOptionPane.ERROR_MESSAGE,
                        ResourcesInfo.WARNING_ICON);

                return;
            }
            // The dialog closes only after the owner accepts the member. Any failure leaves it
            // open for correction.
            m_createMemberDialog.setMemberInfo(isEditMode, memberName, spaceURL, paramModel.getDataVector());

            dispose();
        } catch (ListItemAlreadyExistsException ex) {
            // A duplicate reported by the owner arrives here, and its message is shown as it is.
            JOptionPane.showMessageDialog(this, ex.getMessage(),
                                          "Creation Error",
                                          JOptionPane.ERROR_MESSAGE,
                                          ResourcesInfo.WARNING_ICON);
        } catch (Exception ex) {
            // Any other failure, including a URL rejected by verifyURL, shows the expected URL
            // format.
            JOptionPane.showMessageDialog(this,
                                          "Wrong Member URL. Use: protocol://<host>:<port>/<container name>/<space name>",
                                          "Wrong URL",
                                          JOptionPane.ERROR_MESSAGE,
                                          ResourcesInfo.WARNING_ICON);

            return;
        }
    }

    /**
     * Prefills the advanced URL dialog from the current protocol and URL text. If parsing fails,
     * the dialog opens with all fields empty.
     */
    private void openAdvURLSet() {
        String hostName;
        String containerName;
        String spaceName;

        try {
            SpaceURL urlParser = SpaceFinder.verifyURL(((String) protocolComboB.getSelectedItem()) +
                                                       ((String) urlCombo.getEditor().getItem()));

            hostName = urlParser.getHost();
            containerName = urlParser.getContainerName();
            spaceName = urlParser.getSpaceName();

            // A host containing "10098" is cut one character before that text. For example,
            // "h1:10098" becomes "h1".
            if (hostName.indexOf("10098") != -1) {
                hostName = hostName.substring(0, hostName.indexOf("10098") - 1);
            }

            advUrlSet.setParams(hostName, containerName, spaceName);
        } catch (Exception ex) {
            advUrlSet.setParams("", "", "");
        }

        advUrlSet.show();
    }

}
