package com.torvelio.tools.cluster;

import com.torvelio.core.client.SpaceURL;
import com.torvelio.core.cluster.ClusterMemberInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

/**
 * Class represents a Members tab of the "Cluster Configuration Dialog". <br> This
 * dialog enables to add, edit, remove new cluster members.
 *
 * @see NewMember
 */


public class CreateMembers extends JPanel {
    /*main groupbox*/
    JPanel optionPanel = new JPanel();

    /* center panel of member option groupbox that contain buttons (add, remove, edit)*/
    JPanel memButtonPanel = new JPanel();

    JPanel memListPanel = new JPanel();
    /*panel where param table located*/
    JPanel paramPanel = new JPanel();

    DefaultTableModel paramModel = new DefaultTableModel();
    /*members parameters table*/
    JTable paramTable = new JTable(paramModel);
    /*labels*/
    JLabel paramLabel = new JLabel();
    JLabel memNameLabel = new JLabel();
    JLabel memUrlLabel = new JLabel();
    /*buttons*/
    JButton addButton = new JButton();
    JButton removeButton = new JButton();
    JButton editButton = new JButton();
    /*members list model*/
    DefaultListModel memModel = new DefaultListModel();
    /*url list model*/
    DefaultListModel memUrlModel = new DefaultListModel();
    /* members list */
    JListExt memList = new JListExt(memModel);
    JListExt memUrlList = new JListExt(memUrlModel);
    /* Vector that represent empty param table*/
    Vector emptyTable = new Vector();

    MemberListActionListener m_memListActionListener = new MemberListActionListener();

    /*dialog of new member creation and edit existing members*/
    NewMember m_newMemberDialog;
    /*cluster creation dialog*/
    NewCluster m_newCluster;

    /**
     * On member selection in list, show it's parameters in corresponding parameters table
     */
    private class MemberListActionListener implements
            ListSelectionListener {
        public void valueChanged(ListSelectionEvent e) {
            // The anchor index drives both lists: the URL list is kept row-aligned with the member
            // list, so its row at the same index is selected and scrolled into view.
            int index = memList.getAnchorSelectionIndex();
            memUrlList.setSelectedIndex(index);
            memUrlList.ensureIndexIsVisible(index);

            // After a removal the anchor can still point one past the last row; returning here
            // keeps memModel.get from throwing.
            if (memModel.size() - 1 < index) return;

            ClusterMemberInfo memInfo = (ClusterMemberInfo) memModel.get(index);
            // A member with no parameters stores null, so the shared emptyTable is shown instead,
            // which clears the table.
            Vector params = memInfo.paramData != null ? memInfo.paramData : emptyTable;
            paramModel.setDataVector(params, ClusterMemberInfo.paramColNames);
        }//valueChanged
    }//MemberListActionListener

    /**
     * Class that extends JavaList idea for locals purposes
     */
    private class JListExt extends JList {
        private JListExt(DefaultListModel model) {
            super(model);
        }

        /**
         * Method adds new element to end of list and shows selection on the added element
         *
         * @param item Object to add to list
         */
        public void addItem(Object item) throws ListItemAlreadyExistsException {
            DefaultListModel lm = (DefaultListModel) getModel();
            lm.addElement(item);
            int modelSize = lm.getSize();
            // Selecting the new last row fires the selection listener on memList, which shows the
            // new member's parameters.
            setSelectedIndex(modelSize - 1);
            ensureIndexIsVisible(modelSize - 1);

            // Edit and remove stay enabled as long as at least one item has been added.
            removeButton.setEnabled(true);
            editButton.setEnabled(true);
        }//addItem

        /**
         * Method checks if list contains passed item
         *
         * @param item      Object to look for in list
         * @param excepDesc description of the exception thrown if the item exists
         * @throws ListItemAlreadyExistsException if the item exists in list
         */
        public boolean contains(Object item, String excepDesc) throws ListItemAlreadyExistsException
        {
            DefaultListModel lm = (DefaultListModel) getModel();

            // This method never returns true. A match throws, so a caller's !contains(...) test is
            // always true when it completes normally.
            for (int i = 0; i < lm.getSize(); i++) {
                Object obj = lm.get(i);
                // Member entries are compared by memberName, and other entries such as URL strings
                // by equals. With "a" and "b" listed, checking "b" throws.
                if (obj instanceof ClusterMemberInfo)
                    obj = ((ClusterMemberInfo) obj).memberName;
                if (obj.equals(item)) {
                    throw new ListItemAlreadyExistsException(excepDesc);
                }
            }

            return false;
        }//contains

        /**
         * Method checks if member  already exists in list
         */
        public boolean containsMember(Object item) throws ListItemAlreadyExistsException
        {
            return contains(item, "This Member: " +
                    item + " already exists.");
        }//containsMember

        /**
         * Method checks if passed url already in use by other member in list
         */
        public boolean containsMemberUrl(Object item) throws ListItemAlreadyExistsException
        {
            return contains(item, "This URL: " +
                    item + " already in use by other member." +
                    "Define other URL.");
        }//containsMemberUrl

        /**
         * Method remove an element from the model at the specified index
         *
         * @param index The index of the object to remove
         */
        public void remove(int index) {
            DefaultListModel lm = (DefaultListModel) getModel();

            // The row above the removed one gets the selection, or the new first row if the first
            // was removed. Removing index 3 selects 2; removing 0 selects 0.
            lm.remove(index);

            if (lm.size() > 0)
                setSelectedIndex(index == 0 ? index : index - 1);
            else {
                //clear params table
                paramModel.setDataVector(emptyTable, ClusterMemberInfo.paramColNames);
                //set remove & edit buttons disabled
                removeButton.setEnabled(false);
                editButton.setEnabled(false);
            }
        }//remove
    }//JListExt


    public CreateMembers(NewCluster newCluster) {
        // This must be set before jbInit, which reads m_newCluster.stepDescLabel.
        m_newCluster = newCluster;
        jbInit();
    }

    /**
     * This method builds the panel layout and registers its listeners
     */
    void jbInit() {
        m_newMemberDialog = new NewMember(this);

        memListPanel.setLayout(new BorderLayout());

        paramPanel.setLayout(new BorderLayout());

        //one member selection mode
        memList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        /*set parameters table appearance*/
        paramLabel.setBorder(BorderFactory.createEmptyBorder(3, 2, 0, 0));

        // Clicking these buttons leaves keyboard focus where it was.
        addButton.setRequestFocusEnabled(false);
        removeButton.setRequestFocusEnabled(false);
        editButton.setRequestFocusEnabled(false);
        // The list starts empty, so there is nothing to edit or remove yet.
        removeButton.setEnabled(false);
        editButton.setEnabled(false);

        setLayout(new BorderLayout());
        optionPanel.setLayout(new BorderLayout());
        memNameLabel.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 0));
        add(optionPanel, BorderLayout.CENTER);
        optionPanel.add(memButtonPanel, BorderLayout.SOUTH);
        memButtonPanel.add(addButton, null);
        memButtonPanel.add(editButton, null);
        memButtonPanel.add(removeButton, null);
        
        JPanel memUrlPanel = new JPanel(new BorderLayout());
        memUrlLabel.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 0));
        memList.setVisibleRowCount(6);
        memUrlList.setVisibleRowCount(6);
        // The URL list is display only; its selection follows memList.
        memUrlList.setEnabled(false);
        memUrlList.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 0));
        memUrlList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        
        memUrlPanel.add(memUrlLabel, BorderLayout.NORTH);
        memUrlPanel.add(new JScrollPane(memUrlList),BorderLayout.CENTER);
        
        JPanel mainMemberPanel = new JPanel(new BorderLayout());
        mainMemberPanel.add(memListPanel,BorderLayout.WEST);
        mainMemberPanel.add(memUrlPanel,BorderLayout.EAST);
        
        
        // Labels, buttons and tooltips are read by position, so the resource arrays need at least
        // 4, 3 and 5 entries.
        String[] labelNames = ResourcesInfo.createMembers.getLabels();

        optionPanel.setBorder(new TitledBorder(BorderFactory.
                createEtchedBorder(Color.white, new Color(142, 142, 142)),
                labelNames[0]));

        memNameLabel.setText(labelNames[1]);
        memUrlLabel.setText(labelNames[2]);
        paramLabel.setText(labelNames[3]);

        String[] buttonNames = ResourcesInfo.createMembers.getButtons();

        addButton.setText(buttonNames[0]);
        editButton.setText(buttonNames[1]);
        removeButton.setText(buttonNames[2]);

        String[] tooltip = ResourcesInfo.createMembers.getToolTips();

        JLabel stepDescLabel = m_newCluster.stepDescLabel;

        //setting mouse listeners that show buttns description in dialog footer
        memList.addMouseListener(new DescEventListener(stepDescLabel, tooltip[0]));
        addButton.addMouseListener(new DescEventListener(stepDescLabel, tooltip[1]));
        editButton.addMouseListener(new DescEventListener(stepDescLabel, tooltip[2]));
        removeButton.addMouseListener(new DescEventListener(stepDescLabel, tooltip[3]));
        paramTable.addMouseListener(new DescEventListener(stepDescLabel, tooltip[4]));

        //Columns of params table
        paramModel.addColumn("Param Name");
        paramModel.addColumn("Param Value");
        // The parameter table is read only; parameters change only through the member dialog.
        paramTable.setEnabled(false);


		// Adding the two panels to the split pane takes them out of mainMemberPanel's WEST and
		// EAST slots. A component has one parent, so only the split pane remains, in the CENTER
		// slot.
		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
				  memListPanel,memUrlPanel);
	     mainMemberPanel.add(splitPane,null);
	      
	      
		memUrlPanel.setPreferredSize(new Dimension(200,130));
		memListPanel.setPreferredSize(new Dimension(205,130));
		
		memListPanel.add(new JScrollPane(memList), BorderLayout.CENTER);
		paramPanel.add(new JScrollPane(paramTable), BorderLayout.CENTER);
		memListPanel.add(memNameLabel, BorderLayout.NORTH);
		optionPanel.add(mainMemberPanel, BorderLayout.NORTH);
		optionPanel.add(paramPanel, BorderLayout.CENTER);
		paramPanel.add(paramLabel, BorderLayout.NORTH);

        /*--ActionListeners-----------------------------------------------*/

        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                m_newMemberDialog.showDialog();
            }
        });

        memList.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    // A result of -1 means there is no row to edit.
                    int index = memList.locationToIndex(e.getPoint());
                    //if empty area is clicked
                    if (index == -1)
                        return;
                    // The first click of the double click has already selected the row that
                    // editMember reads.
                    editMember();
                }//if(e.getClickCount()==2){  
            }//mouseClicked
        });//memList.addMouseListener

        //	 if "Edit" button of members pressed
        editButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                editMember();
            }
        });

        //	 if "Remove" button of members pressed
        removeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The row is removed at the same index from both lists so member and URL rows stay
                // paired.
                int index = memList.getAnchorSelectionIndex();
                memList.remove(index);
                memUrlList.remove(index);
            }//actionPerformed
        });

        // The selection listener is registered last, so none of the setup above triggers it.
        memList.addListSelectionListener(m_memListActionListener);

    }//jbInit

    /**
     * Method inserts new member to list, or replaces the selected one in edit mode
     *
     * @param isEditMode whether the selected member is replaced
     * @param memberName name of the member
     * @param memberURL  URL of the member
     * @param params     member parameters
     * @throws ListItemAlreadyExistsException if member or url exists
     */
    void setMemberInfo(boolean isEditMode,
                       String memberName,
                       SpaceURL memberURL,
                       Vector params) throws ListItemAlreadyExistsException
    {
        // Empty parameters are stored as null, which the selection listener shows as an empty
        // table.
        ClusterMemberInfo memInfo = new ClusterMemberInfo(memberName,
                memberURL,
                m_newCluster.getClusterName(),
                null,
                params.size() > 0 ? params : null,
                null);
        // Edit mode overwrites the selected row in both models in place, with no duplicate checks.
        if (isEditMode) {
            int selInx = memList.getSelectedIndex();
            memModel.set(selInx, memInfo);
            memUrlModel.set(selInx, memberURL.getURL());
        } else {
            // The name is checked before the URL. A duplicate of either throws and adds nothing to
            // either list.
            if (!memList.containsMember(memberName)
                    && !memUrlList.containsMemberUrl(memberURL.getURL())) {
                // The member is added first. Its selection event asks for a URL row that does not
                // exist yet, and then addItem on the URL list selects its own new last row.
                memList.addItem(memInfo);
                memUrlList.addItem(memberURL.getURL());
            }
        }

        if (params.size() > 0)
            paramModel.setDataVector(params, ClusterMemberInfo.paramColNames);
    }

    /**
     * Method inserts member to list.Called when cluster retrieved from Registry
     *
     * @param memInfo memInfo to add to memList
     * @throws ListItemAlreadyExistsException if member or url exists
     */
    void addMemberInfo(ClusterMemberInfo memInfo) throws ListItemAlreadyExistsException
    {
        // A duplicate name or URL throws before anything is added, so the two lists never get out
        // of step.
        if (!memList.containsMember(memInfo.memberName)
                && !memUrlList.containsMemberUrl(memInfo.memberURL.getURL())) {
            memList.addItem(memInfo);
            memUrlList.addItem(memInfo.memberURL.getURL());
        }

        // As in the selection listener, a member with no parameters may hold null.
        if (memInfo.paramData != null && memInfo.paramData.size() > 0) {
            paramModel.setDataVector(memInfo.paramData, ClusterMemberInfo.paramColNames);
        }
    }

    /**
     * Method removes all members from member list if Cluster retrieved from Regestry
     */
    void clearAllMemberInfo() {
        /*we need to remove list listener for the time of clearing*/
        memList.removeListSelectionListener(m_memListActionListener);
        // Clearing the models changes the selection. With the listener detached, it never reads a
        // model that is only half cleared.
        memModel.clear();
        memUrlModel.clear();

        // The member dialog's name and URL combos are emptied as well, so they match the empty
        // lists.
        m_newMemberDialog.memCombo.removeAllItems();
        m_newMemberDialog.urlCombo.removeAllItems();


        //clear params table
        paramModel.setDataVector(new Vector(), ClusterMemberInfo.paramColNames);
        /*restore the list listener*/
        memList.addListSelectionListener(m_memListActionListener);

        //set remove & edit buttons disabled
        editButton.setEnabled(false);
        removeButton.setEnabled(false);
    }//clearAllMemberInfo

    /**
     * Method edits an existing selected member
     */
    private void editMember() {
        // A member must be selected, or memInfo is null and the next line throws.
        ClusterMemberInfo memInfo = (ClusterMemberInfo) memList.getSelectedValue();

        m_newMemberDialog.showEditData(memInfo.memberName,
                memInfo.memberURL.getURL(),
                memInfo.paramData);
    }//editMember

    /**
     * This returns the live model, so changes made through it show in the member list.
     */
    DefaultListModel getMemberListModel() {
        return memModel;
    }//getMemberListModel

    /**
     * API method returns the cluster members list
     */
    public ClusterMemberInfo[] getMembers() {
        // The snapshot follows list order. It relies on the model holding only ClusterMemberInfo,
        // since copyInto would reject anything else.
        ClusterMemberInfo[] result = new ClusterMemberInfo[memModel.size()];
        memModel.copyInto(result);
        return result;
    }
}//class Create Members
