/*
 * Provides a modal Swing dialog for managing an ordered list of filter definitions (FiltersInfo).
 * Users can create, copy, edit, rename, remove, enable or disable, and reorder them. The list
 * model is the single shared state: action handlers read the current selection from it and change
 * it, and a selection listener keeps the button states and labels in step. Creating and editing
 * are handed to lazily built FilterDetailsDialog instances, which hand results back through
 * setFiltersInfo. The entry named DefaultSecurityFilter gets special treatment: toggling or
 * editing it requires an administrator login, which is checked against the account given to
 * setAdminAccount. getFiltersInfo returns the final list in its on-screen order.
 */
package com.torvelio.tools.filters;

import com.borland.jbcl.layout.VerticalFlowLayout;
import com.torvelio.core.Constants;
import com.torvelio.core.IJSpace;
import com.torvelio.core.client.JSpaceProxyWrapper;
import com.torvelio.core.filters.FiltersInfo;
import com.torvelio.core.filters.GenericPrincipal;
import com.torvelio.core.filters.UserDefinedRole;
import com.torvelio.kernel.DesEncrypter;
import com.torvelio.tools.cluster.ListItemAlreadyExistsException;
import com.torvelio.tools.cluster.ResourcesInfo;
import com.torvelio.tools.spacebrowser.LoginDialog;
import com.torvelio.tools.spacebrowser.SpaceBrowser;
import com.torvelio.tools.spacebrowser.SpaceConfigAdvancedPanel;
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
import javax.swing.JDialog;
import javax.swing.JFrame;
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

public class SortFiltersDialog extends JDialog{
	
	JPanel optionPanel = new JPanel();
	JLabel filterNameLabel = new JLabel();
	JPanel buttonPanel = new JPanel();
	JPanel southPanel = new JPanel();
	JPanel editButtonPanel = new JPanel();
	JPanel moveButtonPanel = new JPanel();
	JButton moveDownButton = new JButton();
	JButton moveUpButton = new JButton();
	JButton addButton = new JButton();
	JButton removeButton = new JButton();
	JButton editButton = new JButton();
	JButton renameButton = new JButton();
	JButton newLikeButton = new JButton();
	JButton cancelButton = new JButton();
	JButton enableButton = new JButton();
	ImageIcon enabledIcon = new ImageIcon();
	ImageIcon disabledIcon = new ImageIcon();
	DefaultListModel m_filterModel = new DefaultListModel();
	/**
	 * List model and view share the same DefaultListModel, so every handler that edits
	 * m_filterModel is immediately reflected in the view.
	 */
	JListExt m_filterList = new JListExt(m_filterModel);
	SpaceConfigAdvancedPanel _spaceConfigAdvancedPanel;
	SpaceBrowser m_spaceBrowser;
	
	private JFrame _parentFrame;
	private FilterDetailsDialog m_filterWizardDialog;
	private FilterDetailsDialog m_defaultSecurityDialog;
	private LoginDialog m_loginDialog;
	/**
	 * Administrator account used by adminAuthentication; while it is null, no login can succeed,
	 * so default-security-filter edits and toggles are refused.
	 */
	private GenericPrincipal m_adminAccount;
	/**
	 * Obtained on first use in adminAuthentication to decrypt the stored administrator password.
	 */
	private DesEncrypter m_encrypter;
	private static SortFiltersDialog instance = null;
	/**
	 * Container name shown in the login prompt text.
	 */
	private String curContainerName;
	private final static Logger _logger = Logger.getLogger("com.gigaspaces.admin.ui.spacebrowser");

	
	static class JListExt extends JList{
	  private JListExt(DefaultListModel model){
	    super(model);
	  }
	    /** 
	     * @param filterName
	     * @return <code>false</code> if no filter with this name exists
	     * @throws ListItemAlreadyExistsException if a filter with this name exists
	     */
	    public boolean contains(String filterName) throws ListItemAlreadyExistsException{
	        // Reports a name clash only by throwing; it never returns true. Names are compared
	        // exactly and case-sensitively, so "Stats" and "stats" do not clash.
	        DefaultListModel lm = (DefaultListModel)this.getModel();
	        for (int i=0; i<lm.getSize();i++){
	            FiltersInfo item = (FiltersInfo)lm.get(i);
	            if(filterName.equals(item.filterName)){
	                throw new ListItemAlreadyExistsException("The fiter: "+filterName+" already exists.");
	            }
	        }
	        return false;
	    }
	    
	    /**
	     * Finds an entry by exact name and selects it as a side effect, which fires the selection
	     * listener and updates the buttons. Returns null if no entry has that name.
	     */
	    public Object getItem(String filterName) {
	    	DefaultListModel lm = (DefaultListModel)this.getModel();
	        for (int i=0;i<lm.getSize();i++){
	        	FiltersInfo item = (FiltersInfo)lm.get(i);
	            if (filterName.equals(item.filterName)){
	            	this.setSelectedIndex(i);
	            	return item;
	            }
	        }
	        return null;
	    }
	}
	
	public SortFiltersDialog(JFrame parentFrame, SpaceConfigAdvancedPanel configAdvancedPanel) {
		// Modal, so setVisible or show blocks the caller until the dialog is disposed.
		super(parentFrame, "Create new Filter", true);
		_spaceConfigAdvancedPanel = configAdvancedPanel;
		m_spaceBrowser = configAdvancedPanel.m_spaceBrowser;
		_parentFrame = parentFrame;
		// One login dialog is created here and reused for every authentication;
		// adminAuthentication clears it before each use.
		m_loginDialog = new LoginDialog(_parentFrame, "Administrator Login",true);
		try {
			jbInit();
		}catch(Exception e) {
			// Layout errors are printed and swallowed, so construction still completes with a
			// possibly incomplete UI.
			e.printStackTrace();
		}
	}

	private void jbInit() throws Exception {
		m_filterList.setCellRenderer(new FilterRenderer());
		this.getContentPane().setLayout( new BorderLayout() );
		optionPanel.setLayout( new BorderLayout());
		addButton.setRequestFocusEnabled(false);
		removeButton.setRequestFocusEnabled(false);
		editButton.setRequestFocusEnabled(false);
		newLikeButton.setRequestFocusEnabled(false);
		enableButton.setRequestFocusEnabled(false);
		buttonPanel.setLayout( new BorderLayout());
		m_filterList.setBorder(BorderFactory.createLoweredBevelBorder());
		editButtonPanel.setLayout(new VerticalFlowLayout());
		moveDownButton.setRequestFocusEnabled(false);
		moveUpButton.setRequestFocusEnabled(false);
		moveButtonPanel.setLayout(new VerticalFlowLayout());
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));
		renameButton.setRequestFocusEnabled(false);

		// set icons
		addButton.setIcon(getImage("newGroup.gif"));
		newLikeButton.setIcon(getImage("newLikeGroup.gif"));
		removeButton.setIcon(getImage("removeGroup.gif"));
		moveUpButton.setIcon(getImage("moveUp.gif"));
		renameButton.setIcon(getImage("renameGroup.gif"));
		moveDownButton.setIcon(getImage("moveDown.gif"));
		editButton.setIcon(getImage("editGroup.gif"));
		enabledIcon = getImage("enabledButton.gif");
		disabledIcon = getImage("errorTreeSmall.gif");
		enableButton.setIcon(disabledIcon);
		optionPanel.setBorder(BorderFactory.createCompoundBorder(new TitledBorder(BorderFactory.createEtchedBorder(), "Filters Configuration"), BorderFactory.createEmptyBorder(0, 5, 5, 0)));
		filterNameLabel.setText("Filter Names:");
		this.setTitle("Filter Management");
		southPanel.setLayout(new BorderLayout());
		cancelButton.setText("Close");
		southPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 5));
		this.getContentPane().add(optionPanel, BorderLayout.CENTER);
		optionPanel.add(filterNameLabel, BorderLayout.NORTH);
		optionPanel.add(new JScrollPane(m_filterList), BorderLayout.CENTER);
		optionPanel.add(buttonPanel, BorderLayout.EAST);
		buttonPanel.add(editButtonPanel, BorderLayout.NORTH);
		editButtonPanel.add(addButton, null);
		editButtonPanel.add(newLikeButton, null);
		editButtonPanel.add(editButton, null);
		editButtonPanel.add(renameButton,null);
		editButtonPanel.add(removeButton, null);
		editButtonPanel.add(enableButton, null);
		buttonPanel.add(moveButtonPanel, BorderLayout.SOUTH);
		moveButtonPanel.add(moveUpButton,null);
		moveButtonPanel.add(moveDownButton, null);
		this.getContentPane().add(southPanel, BorderLayout.SOUTH);
		southPanel.add(cancelButton, BorderLayout.EAST);
		addButton.setText("New...");
		addButton.setHorizontalAlignment(SwingConstants.LEADING);
		newLikeButton.setText("New Like...");
		newLikeButton.setHorizontalAlignment(SwingConstants.LEADING);
		editButton.setText("Edit...");
		editButton.setHorizontalAlignment(SwingConstants.LEADING);
		renameButton.setText("Rename...");
		renameButton.setHorizontalAlignment(SwingConstants.LEADING);
		removeButton.setText("Remove");
		removeButton.setHorizontalAlignment(SwingConstants.LEADING);
		moveUpButton.setText("Up Priority");
		moveUpButton.setHorizontalAlignment(SwingConstants.LEADING);
		moveDownButton.setText("Down Priority");
		moveDownButton.setHorizontalAlignment(SwingConstants.LEADING);
		enableButton.setText("Disable");
		enableButton.setHorizontalAlignment(SwingConstants.LEADING);
		m_filterList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		pack();
		// Seeds the list with the built-in DefaultSecurityFilter and no users. The selection
		// listener is not registered yet, so the button states below must be set by hand.
		setDefaultFilterConfig(null);
		moveDownButton.setEnabled(false);
		moveUpButton.setEnabled(false);
		removeButton.setEnabled(false);
		renameButton.setEnabled(false);	
		newLikeButton.setEnabled(false);
		//EVENT HANDLERS
		cancelButton.addActionListener(new java.awt.event.ActionListener(){
		    public void actionPerformed(ActionEvent e){
		        SortFiltersDialog.this.dispose();
		    }
		});
		m_filterList.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// Only double-clicks open the editor. locationToIndex returns -1 on an empty list;
				// otherwise the first click has already selected the row that editFilter reads.
				if (e.getClickCount() == 2) {
					int index = m_filterList.locationToIndex(e.getPoint());
					if(index==-1)
						return;
					editFilter(null);
				}
			}
		});
		removeButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removeFilter();
			}
		});
		editButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				editFilter(null);
			}
		});
		moveDownButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				moveDownButton();
			}
		});
		moveUpButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				moveUpButton();
			}
		});
		renameButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				renameFilter();
			}
		});
		newLikeButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				createFilterNewLike();
			}
		});
		addButton.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// The details dialog is built on first use and reused. A fresh FiltersInfo
						// with edit mode false makes it a new entry, so the result is appended.
						if (m_filterWizardDialog == null)
							createFilterWizardDialog();
						m_filterWizardDialog.showWizardData(new FiltersInfo(),false);
					}
				});
		
		enableButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					FiltersInfo selFilter = (FiltersInfo) m_filterList.getSelectedValue();
		    		// Toggling the default security filter requires a successful admin login; a
		    		// cancelled or failed login leaves the state unchanged.
		    		if(selFilter.isDefaultSecurityFilter()) {
		    			if(!adminAuthentication())
		    				return;
		    		}
					// The button always offers the opposite action: an enabled filter shows
					// "Disable" with disabledIcon, and a disabled one shows "Enable" with
					// enabledIcon.
					if(selFilter.enabled) {
						selFilter.enabled = false;
						enableButton.setText("Enable");
						enableButton.setIcon(enabledIcon);
					}
					else {
						selFilter.enabled = true;
						enableButton.setText("Disable");
						enableButton.setIcon(disabledIcon);
					}
					// Only this filter's state is pushed to the advanced config panel, which turns
					// user permissions on or off to match.
					if(selFilter.filterName.equals("DefaultSecurityFilter")){
						_spaceConfigAdvancedPanel.setUserPermissionEnabled(selFilter.enabled);
					}
					// Repaint so FilterRenderer redraws the entry in black (enabled) or red
					// (disabled).
					m_filterList.repaint();
					
		    	}
		    });

		m_filterList.addListSelectionListener(new ListSelectionListener() {
		    public void valueChanged(ListSelectionEvent e) {
		    	// The anchor index drives the move buttons below, while the selected value drives
		    	// the edit buttons.
		    	int index = m_filterList.getAnchorSelectionIndex();
		    	m_filterList.ensureIndexIsVisible(index);
		    	boolean isEnabled;
		    	FiltersInfo selFilter = (FiltersInfo) m_filterList.getSelectedValue();
		    	if (selFilter != null) {
		    		// set enable button 
			    	if(selFilter.enabled) {
		    			enableButton.setText("Disable");
						enableButton.setIcon(disabledIcon);
		    		}
		    		else {
		    			enableButton.setText("Enable");
						enableButton.setIcon(enabledIcon);
					}
			    	// for 'DefaultSecurityFilter' disable button.
			    	if(selFilter.filterName.equalsIgnoreCase("DefaultSecurityFilter"))
			    		 isEnabled = false;
			    	else
			    		 isEnabled = true;
			    	// for 'Statistics' filter disable button.
			    	if(selFilter.filterName.equalsIgnoreCase("Statistics"))
			    		isEnabled = false;
			    	removeButton.setEnabled(isEnabled);
			    	renameButton.setEnabled(isEnabled);
			    	newLikeButton.setEnabled(isEnabled);
			    	editButton.setEnabled(isEnabled);
		    	}
		    	// handler for move up/down buttons 
			    if(m_filterModel.size()>1 && index>0)
			    	 moveUpButton.setEnabled(true);
		    	else
			    	 moveUpButton.setEnabled(false);
			    
		    	// Example with 3 entries: index 0 enables only Down, index 1 enables both, and
		    	// index 2 enables only Up.
		    	if(m_filterModel.size()>1 && (index+1)<m_filterModel.size())
		    		 moveDownButton.setEnabled(true);
		    	else
			    	 moveDownButton.setEnabled(false);
			    
		    }
		});
	}
	
	private ImageIcon getImage(String imageName) {
    	// Icons are loaded from the classpath under /image/cluster-wizard/.
    	return new ImageIcon(getClass().getResource(
		"/image/cluster-wizard/"+imageName));
    }
	
	/**
	 * In edit mode the currently selected entry is replaced, so the selection must not change
	 * while the details dialog is open. Otherwise the entry is appended and selected, which
	 * scrolls it into view through the listener.
	 */
	void setFiltersInfo(FiltersInfo filterInfo, boolean isEditMode) {
		if(isEditMode) {
			int index = m_filterList.getSelectedIndex();
			m_filterModel.set(index, filterInfo);
		}
		else {
			this.m_filterModel.addElement(filterInfo);
			m_filterList.setSelectedIndex(m_filterModel.getSize()-1);
		}
	}
	
	public void addFiltersInfo(FiltersInfo[] filters){
		// Each incoming entry is cloned before it is stored, so later edits in this dialog go to
		// the clones rather than to the caller's array.
		FiltersInfo[] filtersArr = new FiltersInfo[filters.length];
		for(int i=0;i<filters.length;i++){
			filtersArr[i] = (FiltersInfo)filters[i].clone();
		}
		// The whole list is replaced, not merged, and the wizard's user permission table is reset
		// before any users are loaded again.
		m_filterModel.removeAllElements();
		if(m_filterWizardDialog != null)
			m_filterWizardDialog.clearUserPermissionTable();//clear GenericPrincipal[] for DefaultSecurityFilter
		for(int i=0; i<filtersArr.length; i++){
			// Only a DefaultSecurityFilter entry that carries users passes its roles and users on
			// to the detail dialogs that already exist; a dialog created later does not receive
			// them here.
			if(filtersArr[i].usersInfo != null &&
			   filtersArr[i].filterName.equalsIgnoreCase("DefaultSecurityFilter"))
			{
				if(filtersArr[i].userDefinedRoles != null){
					if(m_filterWizardDialog != null)
						m_filterWizardDialog.setUserDefinedRoles(filtersArr[i].userDefinedRoles);
					if(m_defaultSecurityDialog != null)
						m_defaultSecurityDialog.setUserDefinedRoles(filtersArr[i].userDefinedRoles);
				}
				if(m_filterWizardDialog != null){
					for(int z= 0; z<filtersArr[i].usersInfo.length;z++)
						m_filterWizardDialog.addUserInfo(filtersArr[i].usersInfo[z], false);
				}
			}
			m_filterModel.addElement(filtersArr[i]);
			// Selecting each appended entry leaves the last one selected once the loop ends.
			m_filterList.setSelectedIndex(m_filterModel.getSize()-1);
		}
	}
	
	/**
	 * Builds the security filter with a secured flag and hooks before write, take and read, then
	 * replaces the entire list with just this entry through addFiltersInfo.
	 */
	public void setDefaultFilterConfig(GenericPrincipal[] usersInfo) {
		FiltersInfo defaultSecFilter = new FiltersInfo();
		defaultSecFilter.secured = true;
		defaultSecFilter.beforeWrite = true;
		defaultSecFilter.beforeTake = true;
		defaultSecFilter.beforeRead = true;
		defaultSecFilter.usersInfo = usersInfo;
		defaultSecFilter.filterName = "DefaultSecurityFilter";
		defaultSecFilter.filterClassName = Constants.Filter.FILTER_SECURITY_CLASSNAME_DEFAULT;
		defaultSecFilter.paramURL = "default-users";
		addFiltersInfo(new FiltersInfo[] {defaultSecFilter});
	}
	
	public void setUserDefinedRoles(UserDefinedRole[] roles) {
		if(m_filterWizardDialog != null)
			m_filterWizardDialog.setUserDefinedRoles(roles);
	}
	
	boolean isFilterExists(String filterName) throws ListItemAlreadyExistsException{
		return m_filterList.contains(filterName);
	}
	
    /**
     * Swaps the selected entry with the one above it and keeps it selected. For example, selecting
     * index 2 and pressing Up puts it at index 1. The button is enabled only when index > 0, so
     * index-1 is in range.
     */
    void moveUpButton() {
    	Object selObj = m_filterList.getSelectedValue();
    	int index = m_filterList.getSelectedIndex();
    	Object upObj = m_filterModel.get(index-1);
    	m_filterModel.set(index-1, selObj);
    	m_filterModel.set(index, upObj);
    	m_filterList.setSelectedIndex(index-1);
    }

    /**
     * Mirror of moveUpButton; the button is enabled only when the entry is not last, so index+1 is
     * in range.
     */
    void moveDownButton() {
    	Object selObj = m_filterList.getSelectedValue();
    	int index = m_filterList.getSelectedIndex();
    	Object downObj = m_filterModel.get(index+1);
    	m_filterModel.set(index+1, selObj);
    	m_filterModel.set(index, downObj);
    	m_filterList.setSelectedIndex(index+1);
    }
    
    public boolean editFilter(JSpaceProxyWrapper spw) {
    	FiltersInfo editValue = (FiltersInfo) m_filterList.getSelectedValue();
    	// The security filter goes to its own dialog behind admin login. Every other filter opens
    	// in the shared wizard in edit mode, and the result replaces the selected entry through
    	// setFiltersInfo.
    	if(editValue.isDefaultSecurityFilter())
    		return editDefaultSecurityFilter(spw);
    	 
    	if (m_filterWizardDialog == null)
			createFilterWizardDialog();
    	m_filterWizardDialog.showWizardData(editValue, true); // edit enabled filter
    	return true;
    }
    
    public boolean editDefaultSecurityFilter(JSpaceProxyWrapper spw)
	{
		// The login is skipped when the proxy wrapper shows a login was already done. After a
		// successful login the wrapper is marked, so later edits through it do not prompt again.
		// With a null wrapper the user is asked every time.
		if(spw == null || !spw.isLoginProcessed()) {
			if(!adminAuthentication()){
				return false;
			}
			if(spw != null)
				spw.setLoginProcessed(true);
		}
		if(m_defaultSecurityDialog == null){
			m_defaultSecurityDialog = new FilterDetailsDialog(this);
		}
		// getItem also selects this entry, so that setFiltersInfo in edit mode replaces it rather
		// than whatever was selected before.
		FiltersInfo editValue = (FiltersInfo) m_filterList.getItem("DefaultSecurityFilter");//get FiltersInfo from filtersList
		m_defaultSecurityDialog.showWizardData(editValue, true); // edit enabled filter
		return true;
	}
    
    public void setAdminAccount(GenericPrincipal admin) {
    	m_adminAccount = admin;
    }
    
    public void setCurContainerName(String containerName) {
    	curContainerName = containerName;
    }
    
    public boolean adminAuthentication()
	{
    	m_loginDialog.clean();
    	// The user name is pre-filled only when an admin account exists and the security filter is
    	// enabled. clean() runs first, so text from a previous attempt is not kept.
    	if(m_adminAccount != null && isDefaultSecurFilterEnabled())
    		m_loginDialog.setUsername(m_adminAccount.getUserName());
    	if(_logger.isLoggable(Level.FINEST))
    		_logger.finest("m_adminAccount="+ m_adminAccount);
    	// Without an admin account the method fails at once, without showing the dialog.
    	if(m_adminAccount == null)
    		return false;
    	
    	m_loginDialog.setDescription("<html>Please specify ["+curContainerName+"] container administrator user name and password</html>");
    	JSpaceUIUtils.setLocationRelativeTo(m_loginDialog, _parentFrame);
		m_loginDialog.setVisible(true);
		
		if (m_loginDialog.isPressedOK())
		{
			// The user name must match exactly, including case.
			if(!m_loginDialog.getUsername().equals(m_adminAccount.getUserName()) )
			{
				JOptionPane.showMessageDialog(m_loginDialog, "<html>Invalid Administrator user name.<br>Please provide correct administrator user name.</html>", "Administrator Login" , JOptionPane.ERROR_MESSAGE);
				return false;
			}
			
			if(m_encrypter == null)
				m_encrypter = DesEncrypter.getInstance();
			
			// The stored password is decrypted and compared with the typed one; pressing Cancel
			// instead of OK also returns false.
			if(!m_loginDialog.getPassword().equals(m_encrypter.decrypt(m_adminAccount.getPassword())))
			{
				JOptionPane.showMessageDialog(m_loginDialog, "<html>Invalid Administrator user name.<br>Please provide correct administrator password.</html>", "Administrator Login" , JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else
			return false;
		
		return true;
	}
    
    /**
     * @return boolean value
     * @method return is DefaultSecurityFilter enabled.
     */
    public boolean isDefaultSecurFilterEnabled(){
    	// Looks the entry up by name; note that getItem also moves the list selection onto it.
    	FiltersInfo value = (FiltersInfo) m_filterList.getItem("DefaultSecurityFilter");
		return value.enabled;
	}
    
    /**
     * @method enabled/disabled DefaultSecurityFilter.
     */
    public void setDefaultSecurFilterEnabled(boolean status){
    	// Besides selecting the entry through getItem, this updates the enable button as if that
    	// entry were selected, then repaints so its color changes.
    	FiltersInfo selFilter = (FiltersInfo) m_filterList.getItem("DefaultSecurityFilter");
    	if(!status) {
			selFilter.enabled = false;
			enableButton.setText("Enable");
			enableButton.setIcon(enabledIcon);
		}
		else {
			selFilter.enabled = true;
			enableButton.setText("Disable");
			enableButton.setIcon(disabledIcon);
		}
    	m_filterList.repaint();
    }
    
    void removeFilter() {
    	int selIndex = m_filterList.getSelectedIndex();
    	m_filterList.getSelectedValue().toString();
    	// After removal the same index now holds the next entry. If the last entry was removed,
    	// selection moves to the new last one; for example, removing index 2 of 3 selects index 1.
    	m_filterModel.remove(selIndex);
    	if(selIndex == m_filterModel.getSize())
    		m_filterList.setSelectedIndex(selIndex-1);
    	else
    		m_filterList.setSelectedIndex(selIndex);
    }

    void createFilterNewLike() {
    	if(m_filterWizardDialog == null)
			createFilterWizardDialog();
    	// Passes the selected filter with edit mode false, so the dialog's result is appended as a
    	// new entry rather than replacing the original.
    	m_filterWizardDialog.showWizardData((FiltersInfo) m_filterList.getSelectedValue(),false);
    }
    
    private void renameFilter() {
    	FiltersInfo filterInfo = (FiltersInfo) m_filterList.getSelectedValue();
    	String oldFilterName = filterInfo.filterName;
    	// A cancelled dialog returns null, and blank input is ignored; both leave the name
    	// unchanged.
    	String filterName = JOptionPane.showInputDialog(this, "Enter new filter name:", "Rename Filter", JOptionPane.WARNING_MESSAGE);
    	if (filterName != null && filterName.trim().length() > 0) {
    		try{
                // The trimmed name is checked against every entry, including the selected one, so
                // re-entering the current name is reported as a duplicate.
                m_filterList.contains(filterName.trim());
            }
            catch(ListItemAlreadyExistsException ex){
            	JOptionPane.showConfirmDialog(this, "This filter: "+filterName+" already exists.", "Error", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, ResourcesInfo.WARNING_ICON);
                return;
            }
    		// The entry is renamed in place; the model holds the same object, so a repaint is
    		// enough to show the change.
    		filterInfo.filterName = filterName.trim();
    		m_filterList.repaint();
    	}
    	else
    		return;
    }
	
	
	private static class FilterRenderer extends DefaultListCellRenderer {
		ImageIcon filterIcon = new ImageIcon(getClass().getResource("/image/cluster-wizard/filterIcon.gif"));
		ImageIcon defaultFilterIcon = new ImageIcon(getClass().getResource("/image/cluster-wizard/defaultFilterIcon.gif"));

	    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean hasFocus) {
	        // The superclass call sets the text, selection colors and default icon first; the
	        // foreground and icon set below then override them, even on selected rows.
	        super.getListCellRendererComponent(list,value,index,isSelected,hasFocus);
	        if(value==null)
	        	return this;
	        
	        FiltersInfo listItem = (FiltersInfo) value;
	        if(listItem.enabled)
	        	this.setForeground(Color.black);
	        else
	        	 this.setForeground(Color.red);
	        
	        // The built-in security filter is matched ignoring case here.
	        if(listItem.filterName.equalsIgnoreCase("DefaultSecurityFilter"))
	        	this.setIcon(defaultFilterIcon);
	        else
	        	setIcon(filterIcon);
	        
	    	return this;
	    }
	    
	}
	
	public FiltersInfo[] getFiltersInfo() {
		FiltersInfo[] filtersInfo = new FiltersInfo[m_filterModel.size()];
		// Entries are returned in list order, which is the priority order the Up/Down Priority
		// buttons change.
		m_filterModel.copyInto(filtersInfo);
		return filtersInfo;
	}
	
	public void showDialog() {
		// Selecting the first entry fires the selection listener, so the button states match it
		// before the dialog appears.
		m_filterList.setSelectedIndex(0);
		JSpaceUIUtils.setLocationRelativeTo(this, _parentFrame);
		this.show();
	}

	public IJSpace getSpaceProxy()
	{
		// Returns the space currently selected in the browser taken from the config panel.
		return m_spaceBrowser.getSelectedSpace();
	}
	
	private void createFilterWizardDialog() {
		// The new dialog is owned by this dialog.
		m_filterWizardDialog = new FilterDetailsDialog(this);
	}
}
