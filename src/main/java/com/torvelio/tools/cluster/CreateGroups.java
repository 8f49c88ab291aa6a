package com.torvelio.tools.cluster;

import com.borland.jbcl.layout.VerticalFlowLayout;
import com.torvelio.tools.spacebrowser.utils.JSpaceUIUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Wizard Create Groups step.
 *
 */
public class CreateGroups extends JPanel {
    JPanel optionPanel = new JPanel();
    JLabel groupNameLabel = new JLabel();
    JPanel buttonPanel = new JPanel();
    JPanel editButtonPanel = new JPanel();
    JPanel moveButtonPanel = new JPanel();
    JButton moveDownButton = new JButton();
    JButton moveUpButton = new JButton();
    JButton addButton = new JButton();
    JButton removeButton = new JButton();
    JButton editButton = new JButton();
    JButton renameButton = new JButton();
    JButton newLikeButton = new JButton();
    DefaultListModel groupModel = new DefaultListModel();
    JListExt groupList = new JListExt(groupModel);
    NewGroup m_newGroupDialog;
    CreateMembers m_createMemDialog;
    //Logger
    private static Logger _logger = Logger.getLogger("com.gigaspaces.admin.ui.cluster.view");

    /**
     * JList Renderer belongs to JList component used in Wizard "Create Groups"
     * step.
     */
    private static class GroupRenderer extends DefaultListCellRenderer {

        /**
         * The icon is loaded once per renderer and shared by all cells.
         */
        ImageIcon groupIcon =
                new ImageIcon(getClass().getResource("/image/cluster-wizard/cluster_groups.gif"));

        /**
         * Renders group object.
         */
        @Override
        public Component getListCellRendererComponent(JList list,
                                                      Object value,
                                                      int index,
                                                      boolean isSelected,
                                                      boolean hasFocus) {
            // The super call sets the text and the selection colours. Only the icon is replaced,
            // and the same renderer component is reused for every cell.
            super.getListCellRendererComponent(list, value, index, isSelected,
                    hasFocus);
            setIcon(groupIcon);
            return this;
        }
    }


    /**
     * Intended to contain groups, allows to create, edit, delete, sort and
     * validates group components of <code>DefaultListModel</code> model.
     */
    private static class JListExt extends JList {
        private JListExt(DefaultListModel model) {
            super(model);

            // Single selection keeps every action on exactly one group.
            setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        }

        /**
         *
         * @param groupName the group name to be check for contains in this list
         * @return always false; an existing group is reported by the exception
         * @throws ListItemAlreadyExistsException  the specified group name exists already.
         */
        public boolean contains(String groupName)
                throws ListItemAlreadyExistsException {
            DefaultListModel lm = (DefaultListModel) getModel();

            // Returns normally only when no group has this name. A match is reported by throwing,
            // never by returning true. Comparison is exact and case-sensitive against groupName.
            for (int i = 0; i < lm.getSize(); i++) {
                GroupInfo item = (GroupInfo) lm.get(i);
                if (groupName.equals(item.groupName)) {
                    throw new ListItemAlreadyExistsException(
                            "The group: " + groupName + " already exists.");
                }
            }

            return false;
        }
    }


    public CreateGroups(CreateMembers createMemDialog) {
        // Must be set before jbInit, which reads m_createMemDialog.m_newCluster for the
        // description label and the Add action.
        m_createMemDialog = createMemDialog;
        try {
            // Failures during setup are only logged, so the panel may be left partly built.
            jbInit();
        }
        catch (Exception ex) {
            if (_logger.isLoggable(Level.SEVERE))
                _logger.log(Level.SEVERE, ex.toString(), ex);
        }
    }

    void jbInit() throws Exception {
        m_newGroupDialog = new NewGroup(this);
        groupList.setCellRenderer(new GroupRenderer());
        this.setLayout(new BorderLayout());
        optionPanel.setLayout(new BorderLayout());
        // Buttons do not take focus when clicked, so keyboard focus and selection handling stay on
        // the group list.
        addButton.setRequestFocusEnabled(false);
        removeButton.setRequestFocusEnabled(false);
        editButton.setRequestFocusEnabled(false);
        newLikeButton.setRequestFocusEnabled(false);
        buttonPanel.setLayout(new BorderLayout());
        editButtonPanel.setLayout(new VerticalFlowLayout());
        moveDownButton.setRequestFocusEnabled(false);
        moveUpButton.setRequestFocusEnabled(false);
        moveButtonPanel.setLayout(new VerticalFlowLayout());
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));
        renameButton.setRequestFocusEnabled(false);
        addButton.setIcon(getImage("newGroup.gif"));
        newLikeButton.setIcon(getImage("newLikeGroup.gif"));
        removeButton.setIcon(getImage("removeGroup.gif"));
        moveUpButton.setIcon(getImage("moveUp.gif"));
        renameButton.setIcon(getImage("renameGroup.gif"));
        moveDownButton.setIcon(getImage("moveDown.gif"));
        editButton.setIcon(getImage("editGroup.gif"));

        String[] labelNames = ResourcesInfo.createGroup.getLabels();

        optionPanel.setBorder(BorderFactory.createCompoundBorder(new TitledBorder(
                BorderFactory.createEtchedBorder(Color.white,
                        new Color(142, 142, 142)),
                labelNames[0]),
                BorderFactory.createEmptyBorder(0, 5, 5, 0)));

        groupNameLabel.setText(labelNames[1]);

        String[] buttonNames = ResourcesInfo.createGroup.getButtons();

        // buttonNames indexes 0 to 6 map to Add, New Like, Edit, Rename, Remove, Move Up and Move
        // Down, in that order.
        addButton.setText(buttonNames[0]);
        addButton.setHorizontalAlignment(SwingConstants.LEADING);
        newLikeButton.setText(buttonNames[1]);
        newLikeButton.setHorizontalAlignment(SwingConstants.LEADING);
        editButton.setText(buttonNames[2]);
        editButton.setHorizontalAlignment(SwingConstants.LEADING);
        renameButton.setText(buttonNames[3]);
        renameButton.setHorizontalAlignment(SwingConstants.LEADING);
        removeButton.setText(buttonNames[4]);
        removeButton.setHorizontalAlignment(SwingConstants.LEADING);
        moveUpButton.setText(buttonNames[5]);
        moveUpButton.setHorizontalAlignment(SwingConstants.LEADING);
        moveDownButton.setText(buttonNames[6]);
        moveDownButton.setHorizontalAlignment(SwingConstants.LEADING);

        String[] tooltip = ResourcesInfo.createGroup.getToolTips();

        JLabel tooltipLabel = m_createMemDialog.m_newCluster.stepDescLabel;

        // Tooltip indexes follow their own order: tooltip[5] goes to Move Down and tooltip[6] to
        // Move Up, the reverse of buttonNames[5] and [6]. Keep this in step with
        // ResourcesInfo.createGroup.
        addButton.addMouseListener(new DescEventListener(tooltipLabel, tooltip[0]));
        newLikeButton.addMouseListener(new DescEventListener(tooltipLabel, tooltip[1]));
        editButton.addMouseListener(new DescEventListener(tooltipLabel, tooltip[2]));
        renameButton.addMouseListener(new DescEventListener(tooltipLabel, tooltip[3]));
        removeButton.addMouseListener(new DescEventListener(tooltipLabel, tooltip[4]));
        moveDownButton.addMouseListener(new DescEventListener(tooltipLabel, tooltip[5]));
        moveUpButton.addMouseListener(new DescEventListener(tooltipLabel, tooltip[6]));
        groupList.addMouseListener(new DescEventListener(tooltipLabel, tooltip[7]));

        groupList.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    int index =
                            groupList.locationToIndex(e.getPoint());

                    // locationToIndex returns -1 only when the list is empty. Otherwise it returns
                    // the nearest cell, and editGroup acts on the current selection.
                    if (index == -1) {
                        return;
                    }
                    editGroup();
                }
            }
        });

        removeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                removeGroup();
            }
        });

        editButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                editGroup();
            }
        });

        moveDownButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                moveDownButton();
            }
        });

        moveUpButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                moveUpButton();
            }
        });

        renameButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                renameGroup();
            }
        });

        newLikeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                createGroupNewLike();
            }
        });

        this.add(optionPanel, BorderLayout.CENTER);
        optionPanel.add(groupNameLabel, BorderLayout.NORTH);
        optionPanel.add(new JScrollPane(groupList), BorderLayout.CENTER);
        optionPanel.add(buttonPanel, BorderLayout.EAST);
        buttonPanel.add(editButtonPanel, BorderLayout.NORTH);
        editButtonPanel.add(addButton, null);
        editButtonPanel.add(newLikeButton, null);
        editButtonPanel.add(editButton, null);
        editButtonPanel.add(renameButton, null);
        editButtonPanel.add(removeButton, null);
        buttonPanel.add(moveButtonPanel, BorderLayout.SOUTH);
        moveButtonPanel.add(moveUpButton, null);
        moveButtonPanel.add(moveDownButton, null);

        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The cluster name is read at click time, so the dialog always gets the current
                // value.
                m_newGroupDialog.showDialog(m_createMemDialog.m_newCluster.getClusterName());
            }
        });

        groupList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Uses the anchor index rather than the selected index. Up is enabled only above
                // the first row and Down only above the last row. For example, with 3 groups and
                // index 2, Up is on and Down is off.
                int index = groupList.getAnchorSelectionIndex();
                groupList.ensureIndexIsVisible(index);

                if (groupModel.size() > 1 && index > 0) {
                    moveUpButton.setEnabled(true);
                } else {
                    moveUpButton.setEnabled(false);
                }

                if (groupModel.size() > 1 && (index + 1) < groupModel.size()) {
                    moveDownButton.setEnabled(true);
                } else {
                    moveDownButton.setEnabled(false);
                }
            }
        });

        // Nothing is selected at start, so every action except Add begins disabled.
        moveDownButton.setEnabled(false);
        moveUpButton.setEnabled(false);
        removeButton.setEnabled(false);
        editButton.setEnabled(false);
        newLikeButton.setEnabled(false);
        renameButton.setEnabled(false);
    }


    private ImageIcon getImage(String imageName) {
        return new ImageIcon(
                getClass().getResource("/image/cluster-wizard/" + imageName));
    }

    /**
     * Sets <code>GroupInfo</code> object to into this list.
     *
     * @param groupInfo group info to be saved in this components
     * @param isEditMode <code>true</code> if <code>groupInfo</code> current group
     * not added but changed and <code>false</code> if <code>groupInfo</code>
     * current group added at first time into this list.
     */
    void setGroupInfo(GroupInfo groupInfo, boolean isEditMode) {
        if (isEditMode) {  //if edit data of group, i.e. set
            // Edit mode overwrites the currently selected slot, so a selection must exist. The
            // edited group keeps its position even if its name changed.
            int index = groupList.getSelectedIndex();
            //Sets the group component at the specified index of this list
            //with the <code>groupInfo</code> object. current there
            //can be different group name and old index.
            groupModel.set(index, groupInfo);
        } else {
            //Adds the group info object to the end of this list.
            groupModel.addElement(groupInfo);
            //selected of group which is added last.
            groupList.setSelectedIndex(groupModel.getSize() - 1);
        }

        // Re-enables the edit buttons, which start disabled and are disabled again whenever the
        // list becomes empty.
        JSpaceUIUtils.setAWTComponentsStatus(editButtonPanel, true);
    }


    /**
     * Checks whether this group exists in this list or not.
     *
     * @param groupName The group Name which will be check for containing
     * in this list
     * @return always <code>false</code>; an existing group is reported by the exception.
     * @throws ListItemAlreadyExistsException  the <code>groupName</code>
     * name exists already.
     */
    boolean isGroupExists(String groupName) throws ListItemAlreadyExistsException {
        return groupList.contains(groupName);
    }

    /**
     * Moves the selected group up of one step to upper item
     * in the group list.
     */
    void moveUpButton() {
        Object selObj = groupList.getSelectedValue();
        int index = groupList.getSelectedIndex();
        // Assumes index > 0, which holds because the selection listener disables Move Up on the
        // first row. The two set calls swap the neighbours.
        Object upObj = groupModel.get(index - 1);
        groupModel.set((index - 1), selObj);
        groupModel.set(index, upObj);
        // Reselecting the moved group fires the selection listener, which recomputes the move
        // buttons for its new position.
        groupList.setSelectedIndex(index - 1);
    }


    /**
     * Moves the selected group of one step to down item
     * in the group list.
     */
    void moveDownButton() {
        Object selObj = groupList.getSelectedValue();
        int index = groupList.getSelectedIndex();
        // Assumes index + 1 < size, which is guaranteed by the listener disabling Move Down on the
        // last row.
        Object downObj = groupModel.get(index + 1);
        groupModel.set((index + 1), selObj);
        groupModel.set(index, downObj);
        groupList.setSelectedIndex(index + 1);
    }


    /**
     * Gets the <code>GroupInfo</code> object from GroupList, sets it to
     * <code>NewGroup</code> list  and gives possibility  to edit.
     */
    void editGroup() {
        // The true flag makes NewGroup edit this group in place. createGroupNewLike passes false
        // to use it as a template for a new group.
        m_newGroupDialog.showEditData((GroupInfo) groupList.getSelectedValue(), true);
    }

    void removeGroup() {
        //If removal was not confirmed
        if (JOptionPane.showConfirmDialog(this,
                "Remove group, are you sure?", "Confirmation",
                JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
            return;
        }

        int selIndex = groupList.getSelectedIndex();
        String removedGroupName = groupList.getSelectedValue().toString();

        //Check whether one of alter group name of existence group
        //coincide to removed group or not. Before any removing
        // we will check before removing whether removed group
        //does not used as failover group in other group.
        for (int i = 0; i < groupModel.getSize(); i++) {
            GroupInfo grInf = (GroupInfo) groupModel.get(i);
            if ((grInf.failOverInfo != null && grInf.failOverInfo.alterGroup != null) &&
                    contains(removedGroupName, grInf.failOverInfo.alterGroup)) {
                JOptionPane.showMessageDialog(this,
                        "Can not to perform remove this (" + removedGroupName +
                                ") group,\n" +
                                "because it used in other (" + grInf.groupName +
                                ") failover group as alternate.",
                        "Information", JOptionPane.INFORMATION_MESSAGE);
                return;
            }
        }  //end of for

        //If group does not used as alter group for another group.

        //remove this group from groupModel
        groupModel.remove(selIndex);

        //if currently selected group is last group in the list
        //we must control it selected correct selIndex.
        if (selIndex == groupModel.getSize()) {
            groupList.setSelectedIndex(selIndex - 1);
        } else {
            groupList.setSelectedIndex(selIndex);
        }

        //Re-set it (after removing) component "alter group" for this group
        //we will find "alterGroup[j]" array element which equals to removed group
        //name and set this array element to null.
        for (int i = 0; i < groupModel.getSize(); i++) {
            GroupInfo grInf = (GroupInfo) groupModel.get(i);
            //Check exist or not alterGroup for this group and
            //remove removed group in alterGroup[j] for this group if it is exists.
            if ((grInf.failOverInfo != null && grInf.failOverInfo.alterGroup != null) &&
                    (grInf.failOverInfo.alterGroup.length > 0)) {
                for (int j = 0; j < grInf.failOverInfo.alterGroup.length; j++) {
                    if (grInf.failOverInfo.alterGroup[j] != null &&
                            grInf.failOverInfo.alterGroup[j].equals(removedGroupName)) {
                        //Sets removed group name to null
                        grInf.failOverInfo.alterGroup[j] = null;
                        break;
                    }
                }  //end inner for
            }  //end if
        }  //end outer for

        if (groupModel.size() == 0) {
            // An empty list leaves nothing to edit, move or remove, so the whole button panel is
            // switched off. Add is then re-enabled so a first group can still be created.
            JSpaceUIUtils.setAWTComponentsStatus(buttonPanel, false);
            addButton.setEnabled(true);
        }
    }

    /**
     * Copy(creates new like) the selected group into <code>NewGroup</code> data
     */
    void createGroupNewLike() {
        m_newGroupDialog.showEditData((GroupInfo) groupList.getSelectedValue(), false);
    }

    /**
     * Rename selected group to a new name
     */
    private void renameGroup() {
        GroupInfo grInfo =
                (GroupInfo) groupList.getSelectedValue();
        // Captured before the rename overwrites groupName, because the old value is
        // still needed to find alternate references below.
        String oldGrName = grInfo.groupName;
        String groupName = JOptionPane.showInputDialog(
                this, "Enter new group name:", "Rename Group",
                JOptionPane.WARNING_MESSAGE);

        // A null result means the dialog was cancelled. Blank or whitespace-only input is ignored
        // too.
        if (groupName == null || groupName.trim().length() <= 0) {
            return;
        }

        //control before existence this group name
        try {
            // The check covers the group being renamed as well, so entering its current name is
            // rejected as a duplicate. The name is trimmed here and again when stored, so the
            // check and the stored name always match.
            groupList.contains(groupName.trim());
        }
        catch (ListItemAlreadyExistsException ex) {
            // The message shows the name as typed, before trimming.
            JOptionPane.showConfirmDialog(this,
                    "This group: " + groupName + " already exists.", "Error",
                    JOptionPane.DEFAULT_OPTION,
                    JOptionPane.ERROR_MESSAGE, ResourcesInfo.WARNING_ICON);
            return;
        }

        grInfo.groupName = groupName.trim();
        // Changing a field of an element already in the model fires no model event, so the list
        // has to be repainted explicitly to redraw its cells.
        groupList.repaint();

        //Re-set it (after changing group name of one of group) alter group
        //components for every existent group, i.e. find old group name as value
        //in every "alter group" component and change it as a new group name.
        for (int i = 0; i < groupModel.getSize(); i++) {
            GroupInfo grInf = (GroupInfo) groupModel.get(i);
            //Control whether one of alter group for this group exists.
            if ((grInf.failOverInfo != null && grInf.failOverInfo.alterGroup != null) &&
                    (grInf.failOverInfo.alterGroup.length > 0)) {
                for (int j = 0; j < grInf.failOverInfo.alterGroup.length; j++) {
                    if (grInf.failOverInfo.alterGroup[j] != null &&
                            grInf.failOverInfo.alterGroup[j].equals(oldGrName)) {
                        //sets this old group name to new group name.
                        grInf.failOverInfo.alterGroup[j] = grInfo.groupName;
                        // Only the first matching entry in each group's alterGroup array is
                        // replaced; later duplicates in the same array keep the old name.
                        break;
                    }
                }  //end inner for
            }  //end if
        }  //end outer for
    }


    /**
     * Returns <code>groupModel</code> field of this class.
     *
     * @return returns Model of JList type for specifing group info object.
     */
    DefaultListModel getGroupModel() {
        return groupModel;
    }

    /**
     * Clears all GroupInfo objects, about user added group objects.
     */
    void clearAllGroupInfo() {
        // This leaves the panel in the same state as removing the last group: only Add is enabled.
        groupModel.clear();
        JSpaceUIUtils.setAWTComponentsStatus(buttonPanel, false);
        addButton.setEnabled(true);
    }


    /**
     * <code>true</code> if <code>item</code> contains in <code>array</code>.
     */
    private boolean contains(Object item, Object[] array) {
        for (int i = 0; i < array.length; i++) {
            // Each element is compared through toString() against item, so entries match by their
            // text form.
            if (array[i].toString().equals(item)) {
                return true;
            }
        }
        return false;
    }
}
