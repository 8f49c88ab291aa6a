/*
 * A modal dialog for defining or editing one cluster group: a name, a choice of replication, load
 * balancing and fail over options, and the members moved from the cluster's member list into the
 * group's list. Each option checkbox enables or disables its tab in a three-tab pane of settings
 * panels. showDialog and showEditData both call clearDialogBox first, which refills the cluster
 * list from the parent's member list model. On Create or Update, createNewGroup validates the
 * input, reads the checked panels into a GroupInfo and hands it to the parent CreateGroups through
 * setGroupInfo. Moving members between the lists also updates the fail over panel and the
 * replication matrix.
 */
package com.torvelio.tools.cluster;

import com.borland.jbcl.layout.VerticalFlowLayout;
import com.torvelio.core.cluster.ClusterMemberInfo;
import com.torvelio.core.cluster.FailOverPolicy;
import com.torvelio.tools.spacebrowser.utils.JSpaceUIUtils;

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
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * Create New Cluster Group Dialog 
 */
public class NewGroup extends JDialog {
	private GroupReplicationPanel m_replicationPanel;
	private GroupLBPanel m_loadBalancingPanel;
	private GroupFailOverPanel m_failOverPanel;
	/**
	 * Parent dialog: supplies the existing groups, the cluster's member list and the owner window,
	 * and receives the finished GroupInfo.
	 */
	private CreateGroups	m_createGroupDialog;
	
	JButton butCancel = new JButton();
	JButton butCreate = new JButton();
	JButton butReset  = new JButton();
	JButton butAddMember = new JButton();
	JButton butRemoveMember = new JButton();
	JTextField txtfGroupName = new JTextField();
	JLabel labGroupName = new JLabel();
	JLabel labGroupMembers = new JLabel();
	JLabel labClusterMembers = new JLabel();

	/**
	 * Members not yet in the group; the group model's elements become the group's members when
	 * Create or Update runs.
	 */
	DefaultListModel listModelClusterMembers = new DefaultListModel();
	DefaultListModel listModelGroupMembers = new DefaultListModel();
	JList listClusterMembers = new JList(listModelClusterMembers);
	JList listGroupMembers = new JList(listModelGroupMembers);	
	
	/**
	 * Tab positions are fixed by jbInit: 0 is replication, 1 load balancing, 2 fail over; the
	 * setEnabled methods and clearDialogBox use these numbers directly.
	 */
	JTabbedPane tabbedPane = new JTabbedPane();
	JCheckBox chboxReplication = new JCheckBox();
	JCheckBox chboxLoadBalancing = new JCheckBox();
	JCheckBox chboxFailOver = new JCheckBox();
	
	/**
	 * Set only by showDialog and passed into every GroupInfo built here; showEditData leaves the
	 * value from the last showDialog call.
	 */
	private String clusterName;
	private static Logger _logger =
		Logger.getLogger("com.gigaspaces.admin.ui.cluster.view");
	
	/**
	 * Moves members from one list to the other, either from the arrow button's click on the
	 * selection or from a double-click on a single row of the source list.
	 */
	class ListAddRemoveActionListener 
						extends MouseAdapter implements ActionListener {
						
		/**
		 * Selects the fail over update: moving right adds the name to the fail over panel, moving
		 * left removes it.
		 */
		public final static byte ACTION_MOVE_RIGHT = 1;
		public final static byte ACTION_MOVE_LEFT = 2;
		
		JList removeList;
		JList addList;
		DefaultListModel removeModel;
		DefaultListModel addModel;
		boolean toStringConvert;
		byte actionType;
		
		/**
		 * With toStringConvert true the target list would get the item's string form instead of
		 * the object; both listeners built in setListeners pass false.
		 */
		public ListAddRemoveActionListener(JList removeList, JList addList, boolean toStringConvert,byte actionType){
			this.removeList = removeList;
			this.addList = addList;
			this.addModel = (DefaultListModel)addList.getModel();
			this.removeModel = (DefaultListModel)removeList.getModel();
			this.toStringConvert = toStringConvert;
			this.actionType = actionType;
			// Registering here makes a double-click on the source list do the same move as the
			// arrow button.
			removeList.addMouseListener(this);
		}
		
		public void mouseClicked(MouseEvent e) {
			if(e.getClickCount() == 2){
				// locationToIndex gives -1 when the list is empty, so a double-click on an empty
				// list does nothing.
				int index = removeList.locationToIndex(e.getPoint());   
				if (  index == -1 ) return;
				Object remObj = removeModel.remove(index);
				addModel.addElement(toStringConvert?remObj.toString():remObj);
				// The fail over panel is keyed by the member's string form, not by the object.
				updateFailOverUI(remObj.toString());
				addList.setSelectedIndex(addModel.getSize() -1);
				addList.ensureIndexIsVisible(addModel.getSize() -1);
				// The matrix is rebuilt from the whole group list after every move, with its
				// enabled state following the replication checkbox.
				m_replicationPanel.updateDataForRepMatrix(listModelGroupMembers,
				                                		  chboxReplication.isSelected());
			 }
		}
		
		/**
		 * Moves every selected item in selection order, appending each to the end of the target
		 * list; for example, selecting two members moves both and leaves the last one appended
		 * selected and scrolled into view.
		 */
		public void actionPerformed(ActionEvent e) {
			Object[] selObjs = removeList.getSelectedValues();
			// An empty selection returns before the replication matrix is refreshed.
			if (selObjs.length <= 0) return;
			
			for (int i = 0; i < selObjs.length; i++) {
				// removeElement drops the first element equal to the selected value.
				removeModel.removeElement( toStringConvert? selObjs[i].toString():
															selObjs[i]);
				addModel.addElement(toStringConvert?selObjs[i].toString():selObjs[i]);
				updateFailOverUI(selObjs[i].toString());
			} //end-for
			
			addList.setSelectedIndex(addModel.getSize() -1);
			addList.ensureIndexIsVisible(addModel.getSize() -1);
			m_replicationPanel.updateDataForRepMatrix(listModelGroupMembers,
														  chboxReplication.isSelected() );
		}
		
		private void updateFailOverUI(String memberName){
			if (actionType == ACTION_MOVE_RIGHT){					
				m_failOverPanel.addGroupMember(memberName);
			}
			else if(actionType == ACTION_MOVE_LEFT){
				m_failOverPanel.removeGroupMember(memberName);
			}
		}
	}

	/**
	 * Constructor for the NewGroup object
	 *
	 * @param createGroupDialog the parent dialog
	 */
	public NewGroup(CreateGroups createGroupDialog) {
		// Modal, owned by the window reached through the parent's member dialog.
		super(createGroupDialog.m_createMemDialog.m_newCluster, true);
		m_createGroupDialog = createGroupDialog;
		// If building the UI throws, the error is logged and the dialog keeps whatever parts were
		// built before the failure.
		try {
			jbInit();
			
			setListeners();
		} catch (Exception ex) {
			if (_logger.isLoggable(Level.SEVERE))
				_logger.log(Level.SEVERE, ex.toString(), ex);
		}
	}
	
	private void jbInit(){
		setTitle("Create New Cluster Group");
		butCancel.setText("Cancel");
		butCreate.setText("Create");
		butReset.setText("Reset");

		m_replicationPanel  = new GroupReplicationPanel(null,null,this);
		m_loadBalancingPanel = new GroupLBPanel(false);
		m_failOverPanel = new GroupFailOverPanel();
		
		//Setting arrow icon for Add member to Group
		ImageIcon rightButtonIcon = new ImageIcon(getClass().getResource(
										"/image/cluster-wizard/rigth_pointer.gif"));
		ImageIcon leftButtonIcon = new ImageIcon(getClass().getResource(
										"/image/cluster-wizard/left_pointer.gif"));
		butAddMember.setIcon(rightButtonIcon);
		butRemoveMember.setIcon(leftButtonIcon);
		
		formatArrowButton(butAddMember);
		formatArrowButton(butRemoveMember);
		
		chboxReplication.setText("Replication");
		chboxLoadBalancing.setText("LoadBalancing");
		chboxFailOver.setText("Fail Over");
		chboxReplication.setRequestFocusEnabled(false);
		chboxLoadBalancing.setRequestFocusEnabled(false);
		chboxLoadBalancing.setHorizontalAlignment(AbstractButton.CENTER);
		chboxFailOver.setRequestFocusEnabled(false);
		
		JPanel panClusterOptions = new JPanel(new BorderLayout());
		panClusterOptions.add(chboxReplication,BorderLayout.WEST);
		panClusterOptions.add(chboxLoadBalancing,BorderLayout.CENTER);
		panClusterOptions.add(chboxFailOver,BorderLayout.EAST);
		
		JPanel panMembersAction = new JPanel(new VerticalFlowLayout());
		panMembersAction.add(butAddMember,null);
		panMembersAction.add(butRemoveMember,null);
		
		Dimension scrollPaneSize = new Dimension(170,130);
		listGroupMembers.setVisibleRowCount(6);
		listClusterMembers.setVisibleRowCount(6);
		
		JScrollPane scrollPaneGroupMembers = new JScrollPane(listGroupMembers);
		scrollPaneGroupMembers.setPreferredSize(scrollPaneSize);
		
		JScrollPane scrollPaneClusterMembers = new JScrollPane(listClusterMembers);
		scrollPaneClusterMembers.setPreferredSize(scrollPaneSize);
		
		// Three columns: cluster members on the left, the arrow buttons in the middle, group
		// members on the right.
		JPanel panMembersConfig = new JPanel(new GridBagLayout());
		panMembersConfig.add(labClusterMembers,
							 new GridBagConstraints(0,0,1,1,1.0,0.0
							  ,GridBagConstraints.CENTER,GridBagConstraints.NONE
							  ,new Insets(2,2,2,2),0,0));
		panMembersConfig.add(scrollPaneClusterMembers,
							 new GridBagConstraints(0,1,1,1,1.0,1.0
							  ,GridBagConstraints.CENTER,GridBagConstraints.BOTH
							  ,new Insets(2,2,2,2),0,0));
		panMembersConfig.add(panMembersAction,
							 new GridBagConstraints(1,1,1,1,0.0,0.0
							  ,GridBagConstraints.CENTER,GridBagConstraints.NONE
							  ,new Insets(2,2,2,2),0,0));
		panMembersConfig.add(labGroupMembers,
							new GridBagConstraints(2,0,1,1,1.0,0.0
							 ,GridBagConstraints.CENTER,GridBagConstraints.NONE
							 ,new Insets(2,2,2,2),0,0));
		panMembersConfig.add(scrollPaneGroupMembers,
							new GridBagConstraints(2,1,1,1,1.0,1.0
							 ,GridBagConstraints.CENTER,GridBagConstraints.BOTH
							 ,new Insets(2,2,2,2),0,0));
		// The order of these adds fixes the tab indexes 0, 1 and 2 used elsewhere.
		tabbedPane.add(m_replicationPanel,"Replication");
		tabbedPane.add(m_loadBalancingPanel,"LoadBalancing");
		tabbedPane.add(m_failOverPanel,"Fail Over");

		//Set UI labels
		String[] labelNames = ResourcesInfo.newGroup.getLabels();
		// The label array needs at least five entries: 0, 3 and 4 label the name and the two
		// lists, and 1 and 2 title the two bordered panels.
		labGroupName.setText(labelNames[0]+" ");
		labClusterMembers.setText(labelNames[3]);
		labGroupMembers.setText(labelNames[4]);

		panClusterOptions.setBorder(
			BorderFactory.createCompoundBorder(
				new TitledBorder(
					BorderFactory.createLineBorder(new Color(153,153,153),1),
							labelNames[1]
				),
				BorderFactory.createEmptyBorder(0,5,5,5)
		));
		panMembersConfig.setBorder(
			BorderFactory.createCompoundBorder(
				new TitledBorder(
					BorderFactory.createLineBorder(new Color(153,153,153),1),
								   labelNames[2]
				),
				BorderFactory.createEmptyBorder(0,3,3,3)
		));
		
		//ToolTips for UI 
		String[] tooltip = ResourcesInfo.newGroup.getToolTips();
		// The tooltip array needs at least seven entries, indexes 0 to 6.
		txtfGroupName.setToolTipText(tooltip[0]);
		panClusterOptions.setToolTipText(tooltip[1]);
		chboxReplication.setToolTipText(tooltip[2]);
		chboxLoadBalancing.setToolTipText(tooltip[3]);
		chboxFailOver.setToolTipText(tooltip[4]);
		listClusterMembers.setToolTipText(tooltip[5]);
		listGroupMembers.setToolTipText(tooltip[6]);
		
		// Rows top to bottom: name, options, member lists, tabs, buttons; the weighty values 2.0
		// and 1.0 give the member lists two thirds of the extra height and the tabs one third.
		JPanel contPane = (JPanel)getContentPane();		
		contPane.setLayout(new GridBagLayout());
		contPane.add(labGroupName,
						new GridBagConstraints(0,0,1,1,0.0,0.0
						,GridBagConstraints.CENTER,GridBagConstraints.NONE
						,new Insets(2,4,2,2),0,0));
		contPane.add(txtfGroupName,
						new GridBagConstraints(1,0,2,1,1.0,0.0
						,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL
						,new Insets(2,2,2,2),0,0));
		contPane.add(panClusterOptions,
						new GridBagConstraints(0,1,3,1,1.0,0.0
						,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL
						,new Insets(0,0,0,0),0,0));
		contPane.add(panMembersConfig,
						new GridBagConstraints(0,2,3,1,1.0,2.0
						,GridBagConstraints.CENTER,GridBagConstraints.BOTH
						,new Insets(0,0,0,0),0,0));
		contPane.add(tabbedPane,
						new GridBagConstraints(0,3,3,1,1.0,1.0
						,GridBagConstraints.CENTER,GridBagConstraints.BOTH
						,new Insets(0,0,0,0),0,0));
		contPane.add(butReset,
						new GridBagConstraints(0,4,1,1,0.0,0.0
						,GridBagConstraints.WEST,GridBagConstraints.NONE
						,new Insets(3,2,2,2),0,0));
		contPane.add(butCreate,
						new GridBagConstraints(1,4,1,1,1.0,0.0
						,GridBagConstraints.EAST,GridBagConstraints.NONE
						,new Insets(3,2,2,2),0,0));
		contPane.add(butCancel,
						new GridBagConstraints(2,4,1,1,0.0,0.0
						,GridBagConstraints.EAST,GridBagConstraints.NONE
						,new Insets(3,2,2,2),0,0));
			
		setSize(470,620);
	}
	
	private void formatArrowButton(JButton button){
		button.setFocusPainted(false);
		button.setBorderPainted(false);
		button.setMargin(new Insets(0,0,0,0));
	}
	
	private void setListeners(){
		butReset.addActionListener( new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// Reset runs only after a Yes answer; it rebuilds the dialog in create mode,
				// discarding edit-mode settings.
				if(JOptionPane.showConfirmDialog(NewGroup.this,
								"Reset all settings, are you sure?",
								"Confirm Reset Settings",
								JOptionPane.YES_NO_OPTION)!=JOptionPane.YES_OPTION){
					return;
				}
				clearDialogBox();
			}
		});
		
		addWindowListener(new WindowAdapter(){
			public void windowClosing(WindowEvent we){
				dispose();
			}
		});
		
		chboxReplication.addActionListener( new ActionListener(){
			public void actionPerformed(ActionEvent e){
				setEnabledReplicationPanel();
			}
		});
		
		chboxLoadBalancing.addActionListener( new ActionListener(){
			public void actionPerformed(ActionEvent e){
				setEnabledLoadBalancingPanel();
			}
		});
		
		chboxFailOver.addActionListener( new ActionListener(){
			public void actionPerformed(ActionEvent e){
				setEnabledFailOverPanel();
			}			
		});
		
		butCancel.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				dispose();
			}
		});
		
		butCreate.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// A button's action command defaults to its text, so after showEditData relabels
				// the button "Update" the click runs in edit mode.
				createNewGroup(!e.getActionCommand().equals("Create"));
			}
		});
		
		//Set action listener for add member to group button
		butAddMember.addActionListener(
			new ListAddRemoveActionListener(listClusterMembers,listGroupMembers,false,ListAddRemoveActionListener.ACTION_MOVE_RIGHT));
			
		//Set action listener for remove member from group button	
		butRemoveMember.addActionListener(
			new ListAddRemoveActionListener(listGroupMembers,listClusterMembers,false,ListAddRemoveActionListener.ACTION_MOVE_LEFT));
			
		// Create stays disabled after clearDialogBox until a key is released while the trimmed
		// name is non-empty; it is enabled or disabled on each key release.
		txtfGroupName.addKeyListener(new KeyAdapter(){
			public void keyReleased(KeyEvent e){
			if(txtfGroupName.getText().trim().length() == 0){
				butCreate.setEnabled(false);
			}else{
				butCreate.setEnabled(true);
			}
			}
		});
	}
	
	/** return index of the first enabled tab, or -1 if none
	 *
	 */
	public static int getEnabledTabIndex(JTabbedPane tabbedPane){
		// Scans tabs in order and stops at the first enabled one; for example, with tab 0 disabled
		// and tab 1 enabled it returns 1.
		int index = -1;
		for (int i = 0; i < tabbedPane.getTabCount(); i++) {
			if( tabbedPane.isEnabledAt(i))
			{
				index = i;
				break;
			}
		}//end-for 
		return index;
	}
	
	private void setEnabledReplicationPanel(){
		// Unchecked: tab 0 is disabled, and if it was showing, the view moves to the first enabled
		// tab; with no tab enabled the selection stays on tab 0.
		if(!chboxReplication.isSelected()){
			tabbedPane.setEnabledAt(0,chboxReplication.isSelected());
			// Returning here also skips the component status and matrix updates below.
			if(tabbedPane.getSelectedIndex() != 0) return;
			
			int enIndex = getEnabledTabIndex(tabbedPane);
			if (enIndex != -1)//exist enabled tabs
				tabbedPane.setSelectedIndex(enIndex);
		}else{			
			// Checked: tab 0 is selected and then enabled, so it becomes the visible tab.
			tabbedPane.setSelectedIndex(0);
			tabbedPane.setEnabledAt(0,chboxReplication.isSelected());
		}
		
		JSpaceUIUtils.setAWTComponentsStatus(m_replicationPanel,
						chboxReplication.isSelected());
		m_replicationPanel.updateDataForRepMatrix(listModelGroupMembers,
						chboxReplication.isSelected());
	}
	
	private void setEnabledLoadBalancingPanel(){
		// Same steps as for replication, on tab 1 and the load balancing panel.
		if(!chboxLoadBalancing.isSelected()){
			tabbedPane.setEnabledAt(1,chboxLoadBalancing.isSelected());
			// Returning here also skips setEnableComponentsStatus below.
			if(tabbedPane.getSelectedIndex() != 1) return;
			
			int enIndex = getEnabledTabIndex(tabbedPane);
			if (enIndex != -1)//exist enabled tabs
				tabbedPane.setSelectedIndex(enIndex);
		}else{
			tabbedPane.setSelectedIndex(1);
			tabbedPane.setEnabledAt(1,chboxLoadBalancing.isSelected());
		}
		m_loadBalancingPanel.setEnableComponentsStatus(chboxLoadBalancing.isSelected());
	}
		
	private void setEnabledFailOverPanel(){
		// Same steps as for replication, on tab 2 and the fail over panel.
		if(!chboxFailOver.isSelected()){
			tabbedPane.setEnabledAt(2,chboxFailOver.isSelected());
			if(tabbedPane.getSelectedIndex() != 2) return;
			
			int enIndex = getEnabledTabIndex(tabbedPane);
			if (enIndex != -1)//exist enabled tabs
				tabbedPane.setSelectedIndex(enIndex);
		}else{
			tabbedPane.setSelectedIndex(2);
			tabbedPane.setEnabledAt(2,chboxFailOver.isSelected());
		}
		m_failOverPanel.setEnableComponentsStatus(chboxFailOver.isSelected());
	}
	
	/**
	 * create new group
	 */
	private void createNewGroup(boolean isEditMode){
		GroupInfo.ReplicationInfo repInfo = null;
		GroupInfo.LoadBalancingInfo lbInfo = null;
		FailOverPolicy failOverInfo = null;
		
		String groupName = txtfGroupName.getText().trim();
			
		// Checks run in order and each failure shows a message and keeps the dialog open: at least
		// one option, at least two members, the fail over removal check, and the name check for
		// new groups.
		if(!chboxReplication.isSelected() && !chboxLoadBalancing.isSelected() &&
		  !chboxFailOver.isSelected())
		{
			JOptionPane.showConfirmDialog(this,
			"You should select at least one of cluster options.",
			"Missing cluster options",
			JOptionPane.DEFAULT_OPTION,
			JOptionPane.WARNING_MESSAGE,
			ResourcesInfo.WARNING_ICON);
			return;
		}
		
		// Zero or one member is refused.
		if (listModelGroupMembers.getSize() <= 1)
		{
			JOptionPane.showConfirmDialog(this,
			"Add to group members at lease 2 members.",
			"Warning",
			JOptionPane.DEFAULT_OPTION,
			JOptionPane.WARNING_MESSAGE,
			ResourcesInfo.WARNING_ICON);
			return;
		}
		
		// Without fail over, the group may not be named as an alternate in any existing group's
		// fail over policy, which would remove that policy while others still point to it.
		if(!chboxFailOver.isSelected()){
			int size = m_createGroupDialog.getGroupModel().size();
			GroupInfo[] allGroups = new GroupInfo[size];
			m_createGroupDialog.getGroupModel().copyInto(allGroups);
			for (int i = 0; i < allGroups.length; i++) {
				if(allGroups[i].failOverInfo == null || 
					allGroups[i].failOverInfo.alterGroup == null)
					continue;
					
				// contains compares each alternate's string form with the trimmed name.
				if(contains(txtfGroupName.getText().trim(),allGroups[i].failOverInfo.alterGroup)){
					JOptionPane.showMessageDialog(this,
	"Can not remove FailOver policy.This group defined as alternate in "+allGroups[i].groupName + " group.",
										"Information",
										JOptionPane.INFORMATION_MESSAGE);
					return;
				}
			}
		}

		// In edit mode the name field is read-only, so the duplicate check runs only when
		// creating.
		if (!isEditMode) {
			try{
				m_createGroupDialog.isGroupExists(groupName);
			}catch (ListItemAlreadyExistsException ex){
				JOptionPane.showConfirmDialog(this,
				ex.getMessage(),
				"Already exists",
				JOptionPane.DEFAULT_OPTION,
				JOptionPane.WARNING_MESSAGE,
				ResourcesInfo.WARNING_ICON);
			return;  
		  }
		}
		
		// dispose the dialog
		dispose();

		// get the replication. loadbalancing and fail over settings
		if (chboxReplication.isSelected())
		{
			// Each unchecked option leaves its info null in the GroupInfo.
			repInfo = (GroupInfo.ReplicationInfo) m_replicationPanel.saveSettings();
		}
			
		if (chboxLoadBalancing.isSelected())
		{
			lbInfo = (GroupInfo.LoadBalancingInfo) m_loadBalancingPanel.saveSettings();
		}
			
		if (chboxFailOver.isSelected()){
			failOverInfo = (FailOverPolicy) m_failOverPanel.saveSettings();
		}
		
		// Create the new group 
		GroupInfo groupInfo = new GroupInfo(repInfo, lbInfo, failOverInfo,
			                                  groupName, clusterName);
		// The member array has one slot per group list element; if the loop below throws, the
		// remaining slots stay null and the group is still handed to the parent.
		int size = listModelGroupMembers.getSize();
		ClusterMemberInfo member = null;
		ClusterMemberInfo[] memInfo = new ClusterMemberInfo[size];
	  
		// Set when any member keeps a replication setting; for example, with three members and
		// only one having filters, it ends true, and with none it ends false.
		boolean haveSomeAttr = false;
		try {
			for (int i = 0; i < size; i++) {
				// This cast requires both move listeners to be built with toStringConvert false,
				// so group members stay ClusterMemberInfo objects and not strings. The list holds
				// the cluster's shared members (or another group's), so a clone is worked on.
				member = (ClusterMemberInfo)((ClusterMemberInfo)listModelGroupMembers.getElementAt(i)).clone();
				// Without replication or a transmission matrix, the per-member replication
				// settings are nulled on the clone stored in the group.
				if (repInfo == null || !repInfo.m_TransmissionMatrix) {
					member.m_replTransmissionPolicies = null;
					member.m_replFilters = null; 
					member.m_replRecovery = null;
			 } else {
					if (member.m_replTransmissionPolicies != null ||
					 	   member.m_replFilters != null || 
						   member.m_replRecovery != null)
							 haveSomeAttr = true;
			 }
			 memInfo[i] = member;
		 }			 
	     // The group's transmission matrix flag is overwritten to say whether any member actually
	     // carries per-member replication settings.
	     if (repInfo != null) {
		   groupInfo.repInfo.m_TransmissionMatrix = haveSomeAttr;
		 }			 
		} catch (Exception ex) {
			if (_logger.isLoggable(Level.SEVERE))
					_logger.log(Level.SEVERE, ex.toString(), ex);
	  }			
	  // setGroupInfo receives edit mode too, so the parent can update an existing entry rather
	  // than add one.
	  groupInfo.groupMembers = memInfo;
	  m_createGroupDialog.setGroupInfo(groupInfo, isEditMode);
	}
	
	private void clearDialogBox(){
		setTitle("Create New Cluster Group");
		txtfGroupName.setText("");
		txtfGroupName.setEditable(true);
		butCreate.setEnabled(false);
		butCreate.setText("Create");
		
		// Unchecking first means the setEnabledReplicationPanel call below disables tab 0 and the
		// replication panel.
		chboxReplication.setSelected(false);
		chboxLoadBalancing.setSelected(false);
		chboxFailOver.setSelected(false);
		
		m_replicationPanel.reset();
		m_loadBalancingPanel.reset();
		m_failOverPanel.reset();
		// Tab 0 is selected while tabs 1 and 2 are disabled; setEnabledReplicationPanel then finds
		// no enabled tab and leaves the selection on 0.
		tabbedPane.setSelectedIndex(0);
		tabbedPane.setEnabledAt(1,false);
		tabbedPane.setEnabledAt(2,false);
		// This runs before the group list is cleared, so the matrix is refreshed from the old
		// members with replication off.
		setEnabledReplicationPanel();
		
		listModelGroupMembers.clear();
		listModelClusterMembers.clear();
		// Every cluster member starts in the left list, and each name is registered with the load
		// balancing panel.
		DefaultListModel lm = m_createGroupDialog.m_createMemDialog.getMemberListModel();
		for (int i = 0; i < lm.size(); i++)
		{
			ClusterMemberInfo memInf = (ClusterMemberInfo) lm.get(i);
			listModelClusterMembers.addElement(memInf);  
			m_loadBalancingPanel.setParamDialogs(memInf.memberName);
		}
		// The fail over panel starts with no group and the current list of alternates.
		m_failOverPanel.init(null, getAvailableAlternateGroups());
	}
	
	/*set data for viewing in NewGroup dialog box
	* @param groupInfo the data group info
	* @param isEditMode the operation mode
	*/
	void showEditData(GroupInfo groupInfo, boolean isEditMode){
		// Starts from the create-mode state, so options absent from groupInfo stay unchecked and
		// their tabs disabled.
		clearDialogBox();
		
		//config replication Matrix 
		m_replicationPanel.updateDataForRepMatrix(groupInfo.groupMembers,
				                                   groupInfo.repInfo != null);
			
		// Outside edit mode only the members are prefilled; the name, options and panel settings
		// stay cleared.
		if (isEditMode) { 
			setTitle("Edit Cluster Group");
			butCreate.setText("Update");
			txtfGroupName.setEditable(false);
			txtfGroupName.setText(groupInfo.groupName);
			butCreate.setEnabled(true);

			// Each present option is checked, enabled (which also selects its tab), and then
			// filled from the stored settings.
			if (groupInfo.repInfo != null) {
				chboxReplication.setSelected(true);
				setEnabledReplicationPanel();
				m_replicationPanel.restoreSettings(groupInfo.repInfo);
			}
			
			if (groupInfo.loadBalInfo !=  null) {
				chboxLoadBalancing.setSelected(true);
				setEnabledLoadBalancingPanel();
				m_loadBalancingPanel.restoreSettings(groupInfo.loadBalInfo);
			}
			
			//init FailOverPanel
			m_failOverPanel.init(groupInfo, getAvailableAlternateGroups());
			
			if (groupInfo.failOverInfo !=  null) {
				chboxFailOver.setSelected(true);
				setEnabledFailOverPanel();
				m_failOverPanel.restoreSettings(groupInfo.failOverInfo);
			}
		}
		
		// Group members are moved from the cluster list to the group list only if the cluster list
		// contains them (by equals). Members no longer in the cluster are dropped, and the passed
		// group's transmission matrix flag is set to false. The group list gets clones, so the
		// transmission matrix leaves the passed group's members as they are until Create or Update.
		for (int i = 0; i < groupInfo.groupMembers.length; i++) {
			ClusterMemberInfo memInfo = groupInfo.groupMembers[i];
			if (!listModelClusterMembers.contains(memInfo) ) {
				if (groupInfo.repInfo != null)
					 groupInfo.repInfo.m_TransmissionMatrix = false;
			} else {
				listModelClusterMembers.removeElement(memInfo);
				listModelGroupMembers.addElement(memInfo.clone());
			}			
		 }  
			
		// The later setEnabled calls leave the last option's tab selected; this selects the first
		// enabled tab instead, for example tab 1 when only load balancing and fail over are set.
		int actTab = getEnabledTabIndex(tabbedPane);
		if ( actTab != -1)
			tabbedPane.setSelectedIndex(actTab);

		//show the dialog
		JSpaceUIUtils.setLocationRelativeTo(this,m_createGroupDialog);
		// The dialog is modal, so this call returns only after the dialog is disposed.
		setVisible(true);
	}
	
	/**
	 * get available alternate groups (groups with a fail over policy)
	 *
	 * @return array of available group
	 */
	public Object[] getAvailableAlternateGroups(){
		// Collects the string form of every existing group that has a fail over policy; when
		// editing, this can include the group being edited.
		Vector result = new Vector();
		int size = m_createGroupDialog.getGroupModel().size();
		GroupInfo[] allGroups = new GroupInfo[size];
		m_createGroupDialog.getGroupModel().copyInto(allGroups);
		for (int i = 0; i < allGroups.length; i++) {
			// Groups without a fail over policy cannot serve as alternates and are skipped.
			if(allGroups[i].failOverInfo == null) continue;
			
			result.addElement(allGroups[i].toString());			
		}
		return result.toArray();
	}
	
	/**
	 * check if item is exists in array
	 *
	 */
	private boolean contains(Object item,Object[] array){
		// Matches by string form: each element's toString is compared with the item using equals.
		for (int i = 0; i < array.length; i++) {
			if(array[i].toString().equals(item))
				return true;
		}
		return false;
	}
	
	/** 
	 * show the dialog 
	 * @param clusterName the name of the cluster the group belongs to
	 */
	public void showDialog(String clusterName){
		// Must be set before Create is pressed, since createNewGroup stores this name in the new
		// group.
		this.clusterName = clusterName;
		clearDialogBox();
		JSpaceUIUtils.setLocationRelativeTo(this,m_createGroupDialog);
		// Shows the dialog; because it is modal, this blocks until Create or Cancel disposes it.
		show();
	}
}
