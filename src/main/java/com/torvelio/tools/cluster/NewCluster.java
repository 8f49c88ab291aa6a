/*
 * A modal wizard dialog that builds or edits a cluster configuration in four steps: the topology
 * and name options panel, member creation, group creation and an error report. The steps are shown
 * one at a time in the center of mainPanel, and stepNumber indexes both listDialogs (the panels)
 * and stepResource (logo, description and button hover texts). Next and Back swap the current
 * panel and check the step being left: at least 2 members, at least 1 group. createEditInfo loads
 * an existing file through EditCluster into the member and group panels, and verifyClusterFile
 * does the same but jumps straight to the report. Finish either saves through the report panel on
 * the last step or builds a cluster XML DOM and writes it under the home directory's config
 * folder.
 */
package com.torvelio.tools.cluster;

import com.borland.jbcl.layout.BoxLayout2;
import com.borland.jbcl.layout.VerticalFlowLayout;
import com.gigaspaces.util.ReplaceInFileUtils;
import com.torvelio.core.CreateException;
import com.torvelio.core.JSpaceAttributes;
import com.torvelio.core.cluster.ClusterMemberInfo;
import com.torvelio.kernel.Environment;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.tools.spacebrowser.utils.JSpaceUIUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import org.w3c.dom.Document;

public class NewCluster extends JDialog{

	/**
	 * Owner window, kept so showClusterDialog can re-center the dialog on it each time it is
	 * shown.
	 */
	Component parent;
	
	JPanel descPanel = new JPanel();
	JPanel mainPanel = new JPanel();
	JPanel topPanel = new JPanel();
	/**
	 * Step 0 of the wizard; jbInit places the topologies panel at its top.
	 */
	JPanel optionPanel = new JPanel(); // holds cluster schema and name
	JPanel logoPanel = new JPanel();
	JPanel mainButtonPanel = new JPanel();
	JPanel buttonPanel = new JPanel();
	JPanel innerButtonPanel = new JPanel();
	JPanel exitPanel = new JPanel();
	JPanel separatorPanel = new JPanel();
	JPanel sepPanel = new JPanel();
	
	JButton finishButton = new JButton();
	JButton exitButton = new JButton();
	JButton nextButton = new JButton();
	JButton backButton = new JButton();
	JButton newFileButton = new JButton();
	
	/**
	 * Not created here: jbInit takes this label from the topologies panel, so the text and
	 * listeners set here act on that panel's own control.
	 */
	JLabel clusterNameLabel;
	JLabel stepDescLabel = new JLabel();
	JLabel fileNameLabel = new JLabel();
	JLabel logoLabel = new JLabel();
	JLabel dcacheConfigNameLabel = new JLabel();
	
	/**
	 * Taken from the topologies panel in jbInit. Its trimmed text is the cluster name used for the
	 * DOM and for enabling Next and Finish.
	 */
	JTextField clusterNameTF;
	/**
	 * Holds the target cluster file path that getClusterFilePath reads. selectClusterFile fills
	 * it, and createEditInfo fills and locks it when a file is opened.
	 */
	JTextField clusterFileTF = new JTextField();
	JTextField dcacheConfigNameTF = new JTextField();
	
	JTextPane descArea = new JTextPane();
	
	JSeparator separator = new JSeparator(SwingConstants.HORIZONTAL );
		
	private JFileChooser fileChooser;
	
	/**
	 * Step panels in wizard order. Index i here must match entry i of stepResource, because both
	 * are read with stepNumber.
	 */
	ArrayList<Component> listDialogs = new ArrayList<Component>();
	
	/**
	 * Current step index, from 0 (options) to 3 (report). nextStep, backStep, reset and
	 * verifyClusterFile move it.
	 */
	int stepNumber = 0;
	/**
	 * Parent folder of the last file picked in selectClusterFile.
	 */
	String clusterConfigDirectory;
	
	ClusterTopologiesPanel topologiesPanel;
	CreateMembers createMembers;
	CreateGroups createGroups;
	ReportErrors reportErrors;
	/**
	 * Its data cache properties are copied into the file at dcacheConfigURL by
	 * updateDCacheConfigFile.
	 */
	JSpaceAttributes dcacheConfig = new JSpaceAttributes();
	//the name of the specified dcache configuration
	//could be modified by the user	
	String dcacheConfigName;
	/**
	 * When null, updateDCacheConfigFile writes nothing.
	 */
	private String dcacheConfigURL;
	
	/**
	 * Hover listeners on Back, Next and Finish that share stepDescLabel. setStepInfo replaces
	 * their step names on every step change.
	 */
	DescEventListener nextButtonStepEvent;
	DescEventListener backButtonStepEvent;
	DescEventListener finishButtonStepEvent;
	
	/**
	 * Live space info passed in by the caller. It is replayed into the new-member dialog after
	 * every clear of the member list.
	 */
	Hashtable m_SpaceBrowserInfo;
	
	/**
	 * Each stepResource entry is an Object[] of icon, about text and three step names. Entry 0
	 * swaps between newClusterInfo and modifyClusterInfo depending on whether a file was opened.
	 */
	Object[] stepResource, newClusterInfo, modifyClusterInfo;
	
    /**
     * The loaded or generated configuration. It is null after reset until a file is opened or step
     * 1 generates members from the topology.
     */
    EditCluster editCluster;
    private static Logger _logger = Logger.getLogger("com.gigaspaces.admin.ui.cluster.view");
    
    /**
     * Construct a new new cluster wizard.
     * @param parent The parent for this dialog.
     */
    public NewCluster(JFrame parent){
        // Modal, so show() blocks the caller and input to the parent until the dialog is hidden or
        // disposed.
        super(parent, true);
        this.parent = parent;
        jbInit();
        JSpaceUIUtils.setLocationRelativeTo(this, parent);
        
    }

	/**
	 * Builds the step resources, lays out the panels, wires the button and key listeners, and
	 * finally creates the step panels through initDialogs.
	 */
	void  jbInit() {
        
        // Must come first: the cluster name label and field used below belong to this panel.
        topologiesPanel = new ClusterTopologiesPanel();        
        clusterNameLabel = topologiesPanel.labClusterName; 
        clusterNameTF = topologiesPanel.txtfClusterName; 
       
		ResourcesInfo ri = new ResourcesInfo();
		
		String clusterWizardIconName = "cluster_wizard.gif";		
		
		// Layout read by setStepInfo: [0] icon, [1] about text, [2] Back step name, [3] Next step
		// name, [4] Finish step name.
		newClusterInfo = new Object[]{getImage(clusterWizardIconName),
									 ResourcesInfo.newCluster.getAboutStep(),
									 ResourcesInfo.newCluster.getStepDescription()[0],
									 ResourcesInfo.newCluster.getStepDescription()[1],
									 ResourcesInfo.newCluster.getStepDescription()[2]};
        

		// Differs from newClusterInfo only in the about text; the three step names are the same
		// new-cluster ones.
		modifyClusterInfo = new Object[]{getImage(clusterWizardIconName),
										 ResourcesInfo.modifyCluster.getAboutStep(),
										 ResourcesInfo.newCluster.getStepDescription()[0],
										 ResourcesInfo.newCluster.getStepDescription()[1],
										 ResourcesInfo.newCluster.getStepDescription()[2]};
        
		Object[] createMembersInfo = {
									  getImage(clusterWizardIconName),
									  ResourcesInfo.createMembers.getAboutStep(),
									  ResourcesInfo.createMembers.getStepDescription()[0],
							  		  ResourcesInfo.createMembers.getStepDescription()[1],
									  ResourcesInfo.createMembers.getStepDescription()[2]};
									  
		Object[] createGroupInfo = {
									  getImage(clusterWizardIconName),
									  ResourcesInfo.createGroup.getAboutStep(),
									  ResourcesInfo.createGroup.getStepDescription()[0],
									  ResourcesInfo.createGroup.getStepDescription()[1],
									  ResourcesInfo.createGroup.getStepDescription()[2]};

		Object[] reportErrorInfo = {getImage(clusterWizardIconName),
									  ResourcesInfo.reportError.getAboutStep(),
									  ResourcesInfo.reportError.getStepDescription()[0],
									  ResourcesInfo.reportError.getStepDescription()[1],
									  ResourcesInfo.reportError.getStepDescription()[2]};

		// Order must match the panels added in initDialogs: options, members, groups, report.
		stepResource = new Object[]{newClusterInfo, createMembersInfo, createGroupInfo, reportErrorInfo};
		
		getContentPane().setLayout(new BorderLayout());
		separatorPanel.setLayout(new BorderLayout());
		sepPanel.setLayout(new BorderLayout());
		mainPanel.setLayout(new BorderLayout());
		topPanel.setLayout(new BorderLayout());
		logoPanel.setLayout(new BoxLayout2());
		mainButtonPanel.setLayout(new VerticalFlowLayout());
		descPanel.setLayout(new VerticalFlowLayout());
		optionPanel.setLayout(new BorderLayout());
		buttonPanel.setLayout(new BorderLayout());
		
		separator.setForeground(Color.gray);
		
		stepDescLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
		stepDescLabel.setForeground(Color.darkGray);
		stepDescLabel.setPreferredSize(new Dimension(156, 18));
			
		// These buttons do not take focus when clicked, so focus stays where the user was typing.
		nextButton.setRequestFocusEnabled(false);
		exitButton.setRequestFocusEnabled(false);
		backButton.setRequestFocusEnabled(false);
		finishButton.setRequestFocusEnabled(false);
		
		// Display-only area for the step's about text.
		descArea.setEnabled(false);
		descArea.setEditable(false);
		descArea.setForeground(new Color(102, 102, 153));	
		descArea.setFont(new Font("Serif", Font.PLAIN, 14));
		descArea.setBackground(UIManager.getColor("Button.background"));	
		
		descPanel.setBorder(BorderFactory.createCompoundBorder(
		                    BorderFactory.createEtchedBorder(Color.white, new Color(142, 142, 142)), 
							                                 BorderFactory.createEmptyBorder(0, 0 ,0 , 2)));
		
		sepPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
		mainButtonPanel.setBorder(BorderFactory.createEmptyBorder(15, 3, 0, 3));
		mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5 ,5 ));
		topPanel.setBorder(BorderFactory.createEmptyBorder(4, 2, 10, 2));
		logoPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0 ,7));
				
		// Closing through the window frame disposes the dialog, while exitWizard only hides it.
		this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		
		logoLabel.setBorder(BorderFactory.createLoweredBevelBorder());
		
		newFileButton.setRequestFocusEnabled(false);
		newFileButton.setVerticalTextPosition(SwingConstants.TOP);
				
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		mainPanel.add(topPanel, BorderLayout.NORTH);
		topPanel.add(logoPanel, BorderLayout.WEST);
		logoPanel.add(logoLabel, null);
		topPanel.add(descPanel, BorderLayout.CENTER);
		descPanel.add(descArea, null);
		optionPanel.add(topologiesPanel, BorderLayout.NORTH);  
		mainPanel.add(mainButtonPanel, BorderLayout.SOUTH);
		mainButtonPanel.add(stepDescLabel, null);
		mainButtonPanel.add(buttonPanel,null);
		buttonPanel.add(innerButtonPanel, BorderLayout.EAST);
		innerButtonPanel.add(backButton, null);
		innerButtonPanel.add(nextButton, null);
		innerButtonPanel.add(finishButton, null);
		buttonPanel.add(exitPanel, BorderLayout.WEST);
		exitPanel.add(exitButton, null);
		buttonPanel.add(separatorPanel, BorderLayout.NORTH);
		separatorPanel.add(sepPanel, BorderLayout.CENTER);
		sepPanel.add(separator, BorderLayout.CENTER);
		mainPanel.add(optionPanel, BorderLayout.CENTER);
		
		// All three start disabled; the key listeners below and selectClusterFile enable them once
		// a name or file is given.
		nextButton.setEnabled(false);
		finishButton.setEnabled(false);
		backButton.setEnabled(false);
		
		this.setTitle("GigaSpaces Cluster Wizard");
				
		/** button names **/
		
		String[] buttonNames = ri.newCluster.getButtons();
        ImageIcon saveFileIcon = getImage("browse.gif");
        
		newFileButton.setText(buttonNames[0]);
        newFileButton.setIcon(saveFileIcon);
		exitButton.setText(buttonNames[1]);
		backButton.setText(buttonNames[2]);		
		nextButton.setText(buttonNames[3]);
		finishButton.setText("Finish");
				
		exitButton.setMnemonic('c');
		backButton.setMnemonic('b');
		nextButton.setMnemonic('n');
		finishButton.setMnemonic('f');		
		
		/** the labels about which steps are we in **/
		
		nextButtonStepEvent = new DescEventListener(stepDescLabel, "");
		backButtonStepEvent = new DescEventListener(stepDescLabel, "");
		finishButtonStepEvent = new DescEventListener(stepDescLabel, "");
		
		nextButton.addMouseListener(nextButtonStepEvent);
		backButton.addMouseListener(backButtonStepEvent);
		finishButton.addMouseListener(finishButtonStepEvent);		
			
		setStepInfo((Object[])stepResource[0]);
		
		/** Adding tooltips **/
		String[] tooltip = ResourcesInfo.newCluster.getToolTips();
		
		clusterNameTF.addMouseListener(
							new DescEventListener(stepDescLabel, tooltip[0]));
		clusterFileTF.addMouseListener(
							new DescEventListener(stepDescLabel, tooltip[1]));
		newFileButton.addMouseListener(
							new DescEventListener(stepDescLabel, tooltip[2]));
		exitButton.addMouseListener(
							new DescEventListener(stepDescLabel, tooltip[3]));
		
		// Index 0 of the labels array is not used here; indices 1 to 3 name the three labels.
		String[] labelsNames = ResourcesInfo.newCluster.getLabels();
		
		clusterNameLabel.setText(labelsNames[1]);
		fileNameLabel.setText(labelsNames[2]);
		dcacheConfigNameLabel.setText(labelsNames[3]);			
		
		exitButton.addActionListener(
					new ActionListener(){
						public void actionPerformed(ActionEvent e){
							exitWizard();
						}
					});		
		
		newFileButton.addActionListener(
					new ActionListener(){
						public void actionPerformed(ActionEvent e){
							selectClusterFile();   							
						}
					}); 
		
		// Re-evaluated on every key release: a name of only spaces trims to length 0 and disables
		// both Next and Finish, and any other text enables both.
		clusterNameTF.addKeyListener(
					new KeyAdapter(){
						public void keyReleased(KeyEvent e){                            
							if (clusterNameTF.getText().trim().length() == 0){
                                nextButton.setEnabled(false);
                                finishButton.setEnabled(false);
                            }
							else if(clusterNameTF.getText().trim().length() > 0)
							{
								nextButton.setEnabled(true);
								finishButton.setEnabled(true);
							} else {
								nextButton.setEnabled(false);
                                finishButton.setEnabled(false);
                            }
						}	
					});	
		
		// A non-blank file path enables Next and the config-name field, and clearing the path
		// disables both.
		clusterFileTF.addKeyListener(
					new KeyAdapter(){
						public void keyReleased(KeyEvent e){
								boolean bFile = (clusterFileTF.getText().trim().length() > 0);
                            nextButton.setEnabled(bFile);                           
                            dcacheConfigNameTF.setEnabled(bFile);							
						}	
					});
                
		nextButton.addActionListener(new ActionListener(){
							public void actionPerformed(ActionEvent e){
								nextStep();
							}	
							});
				
		finishButton.addActionListener(new ActionListener(){
							public void actionPerformed(ActionEvent e){
								finishStep();
							}	
							});
		
		backButton.addActionListener(new ActionListener(){
							public void actionPerformed(ActionEvent e){
								backStep();
							}
							});
		// A blank config name disables Next.
		dcacheConfigNameTF.addKeyListener(new KeyAdapter(){
			public void keyReleased(KeyEvent e){
				boolean hasName = (dcacheConfigNameTF.getText().trim().length() > 0);
				nextButton.setEnabled(hasName);
			}	
		});		  
		
		// Packs before the step panels exist; showClusterDialog later sets a fixed size anyway.
		pack();
		
		// Creates createMembers, createGroups and reportErrors, which reset, setEditCluster and
		// the step handlers all rely on.
		initDialogs();
        
	} 
	
	/**
	 * Each step panel is built from the previous one (members from this dialog, groups from
	 * members, report from groups), so they must be created in this order.
	 */
	void initDialogs(){
		
		createMembers = new CreateMembers(this);
		createGroups = new CreateGroups(createMembers);
		reportErrors = new ReportErrors(createGroups);
		        
		// add all dialogs to the list dialogs array
		
		listDialogs.add(optionPanel);
		listDialogs.add(createMembers);
		listDialogs.add(createGroups);
		listDialogs.add(reportErrors);
	}
	
	/**
	 * Loads the cluster file at clusterFileURL into the wizard. isOpen locks the file path and
	 * switches step 0 to the modify description. Non-null spaceBrowserInfo is offered as live
	 * members.
	 */
	public void createEditInfo(String clusterFileURL, boolean isOpen, Hashtable spaceBrowserInfo) throws Exception {
		
		m_SpaceBrowserInfo = spaceBrowserInfo;
		
		// Runs first so the wizard is back at step 0 with empty member and group lists before the
		// file's content is added.
		reset();
		
		if (spaceBrowserInfo != null)
		    setLiveMemberItem(spaceBrowserInfo);
		
		// Local variable that hides the field of the same name; the field is only assigned when
		// setEditCluster runs at the end.
		EditCluster editCluster = new EditCluster(clusterFileURL);
		// Schema-based files drive the topology panel. Its member count and backup settings are
		// editable only when members are generated dynamically.
		if(editCluster.useClusterSchema()) { 
            topologiesPanel.setEnabled(true);
			topologiesPanel.setEnabledMembersPanel(editCluster.isGenerateMembersDynamically()); 
            topologiesPanel.setSelectedTopology(editCluster.getClusterSchemaName());
            topologiesPanel.setNumOfMembers(editCluster.getPrimaryMembers().length);
            topologiesPanel.setNumOfBackups(editCluster.getBackupsPerMember());            
        } else {
			topologiesPanel.setEnabled(false);            
        }
		
		// For an opened file, Finish is allowed right away only for schema-based files, and the
		// path cannot be changed.
		if(isOpen){
			finishButton.setEnabled(editCluster.useClusterSchema());
			nextButton.setEnabled(true);			
			newFileButton.setEnabled(false);
			clusterFileTF.setEnabled(false);
			clusterFileTF.setText(clusterFileURL);
			dcacheConfigNameTF.setEnabled(true);				
			stepResource[0] = modifyClusterInfo;
			setStepInfo(modifyClusterInfo);
		}else{
			// After reset, stepNumber is 0, so this shows the new-cluster step-0 texts.
			setStepInfo((Object[])stepResource[stepNumber]);
		}
        setEditCluster(editCluster);
	}    
	
    /**
     * Copies the configuration into the UI: the cluster name, the data cache config name, then the
     * member list and the group list, each cleared before refilling.
     */
    private void setEditCluster(EditCluster editCluster) throws CreateException
    {
        this.editCluster = editCluster;
        clusterNameTF.setText(editCluster.getClusterName());
        // Reads the config name from the policy of the first member, so the configuration must
        // have at least one member.
        dcacheConfigName = 
            editCluster.createClusterPolicy(editCluster.getClusterMembers()[0].memberName).m_DCacheConfigName;
        if(dcacheConfigName != null)
            dcacheConfigNameTF.setText(dcacheConfigName);
        
        createMembers.clearAllMemberInfo();
        // Clearing empties the member dialog's live members too, so they are offered again.
        if (m_SpaceBrowserInfo != null)
            setLiveMemberItem(m_SpaceBrowserInfo);
        
        ClusterMemberInfo[] cm = editCluster.getClusterMembers();
        
        // A member already in the list is logged and skipped, and the loop goes on with the rest.
        for (int i = 0; i < cm.length; i++)
        {
            // add member info to JList
            try
            {
                createMembers.addMemberInfo(cm[i]);
            }
            catch (ListItemAlreadyExistsException ex)
            {
                if(_logger.isLoggable(Level.SEVERE)) {
                	_logger.log(Level.SEVERE, ex.toString(), ex);
                }
            }
        }

        // Groups are cleared before refilling, the same way as members.
        createGroups.clearAllGroupInfo();
        GroupInfo[] groupInfo = editCluster.getClusterGroups();

        // iterate groups and add group to the list
        for (int i = 0; i < groupInfo.length; i++)
        {
            // is exists?
            try
            {
                // If either call throws ListItemAlreadyExistsException, that group is logged and
                // skipped without stopping the loop.
                createGroups.isGroupExists(groupInfo[i].groupName);
                createGroups.setGroupInfo(groupInfo[i], false);
            }
            catch (ListItemAlreadyExistsException ex)
            {
            	if(_logger.isLoggable(Level.SEVERE)) {
                	_logger.log(Level.SEVERE, ex.toString(), ex);
                }
            }
        }
    }
    
	/**
	 * Returns the wizard to a blank step 0: it clears the fields and lists, restores the default
	 * config name and shows all control buttons again.
	 */
	public void reset(){
		// The current panel must be read before stepNumber is zeroed. Doing it after would remove
		// the options panel and leave the old step panel on screen.
		Component removeComp = listDialogs.get(stepNumber);
		mainPanel.remove(removeComp);
		mainPanel.add(optionPanel, BorderLayout.CENTER);
		mainPanel.validate();
		mainPanel.repaint();
         
		stepNumber = 0;
		// Undoes the switch to modifyClusterInfo made by createEditInfo for opened files.
		stepResource[0] = newClusterInfo;
		setStepInfo(newClusterInfo);
        
        editCluster = null;
		finishButton.setEnabled(false);
		newFileButton.setEnabled(true);
		clusterFileTF.setEnabled(true);
		nextButton.setEnabled(false);
		backButton.setEnabled(false);
		clusterFileTF.setText("");
		clusterNameTF.setText("");
        dcacheConfigNameTF.setText("");            
		// Undoes verifyClusterFile's "Close" label, which nextStep checks to decide whether to
		// just dispose.
		nextButton.setText("Next >");
		createMembers.clearAllMemberInfo();
		createGroups.clearAllGroupInfo();
        topologiesPanel.reset();
        // This final value wins over the blank text set above. The field stays disabled until a
        // file is chosen or opened.
        dcacheConfigNameTF.setText("DefaultConfig");
        dcacheConfigNameTF.setEnabled(false);
		reportErrors.reset();
		// Restores the buttons that verifyClusterFile hides.
		setControlButtonsVisible(true);
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));                        
        
	}

	Hashtable getSpaceBrowserInfo(){
		return m_SpaceBrowserInfo;
	}
	
	public String getClusterName(){
		return clusterNameTF.getText().trim(); 
	}
	
	private ImageIcon getImage(String imageName) {
		// Icons are loaded from the classpath folder /image/cluster-wizard/.
		return new ImageIcon(getClass().getResource("/image/cluster-wizard/" + imageName));
	}
	
	public String getClusterFilePath(){
		return clusterFileTF.getText().trim();
	}
    
    /**
     * Get the cluster file name (without path).
     * @return A string of the cluster file name.
     */
    public String getClusterFileName() {
        // Takes the text after the last platform separator. For example, with '/' as separator,
        // "conf/a.xml" gives "a.xml", and a path with no separator gives lastIndexOf -1, so the
        // whole path is returned.
        String path = getClusterFilePath();
        return path.substring(path.lastIndexOf(File.separatorChar) + 1, path.length()); 
    }
	
	/**
	 * Saves through the report panel. It returns true when the file step completed, and false when
	 * no path was chosen or writing failed, which keeps the wizard open.
	 */
	private boolean createClusterFile(){
		String clusterFilePath = getClusterFilePath();
		
		/** validate the existence of the cluster file **/
		if(clusterFilePath == null || clusterFilePath.length() <= 0 ){
			// An empty path opens the file chooser; if the user cancels, the path stays empty and
			// the method returns false.
			selectClusterFile();
			clusterFilePath = getClusterFilePath();
			if(clusterFilePath == null || clusterFilePath.length() <= 0)
				return false;
		}
		
		try{
			
			// Both outcomes of createFile count as success; the flag only picks which confirmation
			// message is shown.
			if(reportErrors.createFile(clusterFilePath)){
				setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				JOptionPane.showConfirmDialog(this, 
											"Cluster file: " + getClusterFilePath() +
											" save successfully.", 
											"Information Message",
											 JOptionPane.DEFAULT_OPTION,
											 JOptionPane.INFORMATION_MESSAGE,
											 ResourcesInfo.INFO_ICON);
			}else{
				setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				JOptionPane.showConfirmDialog(this, 
					"Cluster Wizard has finish successfully.", 
					"Information Message",
					 JOptionPane.DEFAULT_OPTION,
					 JOptionPane.INFORMATION_MESSAGE,
					 ResourcesInfo.INFO_ICON); 
			}
			
            return true;
		}catch(IOException ex){
			// The cursor is reset before the modal message so it does not stay a wait cursor while
			// the dialog is open.
			setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			JOptionPane.showConfirmDialog(this, 
											ex.getClass().getName() + " " + ex.getMessage(), 
											"Error",
											JOptionPane.DEFAULT_OPTION,
											JOptionPane.ERROR_MESSAGE,
											ResourcesInfo.WARNING_ICON);
		}
		return false;
	}
    
    /**
     * Writes each data cache property into the XML file at dcacheConfigURL by key. Any failure is
     * only logged, so finishStep still disposes the dialog.
     */
    private void updateDCacheConfigFile()
    {
        // if not exists return
        try
        {
            if(dcacheConfigURL != null)
            {
                ReplaceInFileUtils dcFile = new ReplaceInFileUtils(dcacheConfigURL);
                Iterator iter = dcacheConfig.getDCacheProperties().keySet().iterator();
                while(iter.hasNext())
                {
                    String key = (String) iter.next();
                    dcFile.xmlReplace(key, dcacheConfig.getDCacheProperties().getProperty(key));
                }
                dcFile.close();
            }        
		} catch(Exception ex) {
        	if(_logger.isLoggable(Level.SEVERE)) {
            	_logger.log(Level.SEVERE, ex.toString(), ex);
            }
        }       
    }
	
	public String getDCacheConfigName()
	{
		return dcacheConfigNameTF.getText().trim(); 
	}
	
	/**
	 * Spreads the five-slot step array onto the UI, for example entry [3] becomes the Next
	 * button's hover step name. Fewer than five entries would throw.
	 */
	private void setStepInfo(Object[] stepInfo){
		
		logoLabel.setIcon((ImageIcon)stepInfo[0]);
		descArea.setText((String)stepInfo[1]);
		backButtonStepEvent.setStepName((String)stepInfo[2]);
		nextButtonStepEvent.setStepName((String)stepInfo[3]);
		finishButtonStepEvent.setStepName((String)stepInfo[4]);
        
	}
	
	/**
	 * Moves to the next step. The step index is advanced first, and every validation failure below
	 * undoes that by decrementing stepNumber before returning.
	 */
	private void nextStep(){
        try{
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		
            // "Close" mode is set by verifyClusterFile; there Next only closes the dialog.
            if(nextButton.getText().equalsIgnoreCase("Close")){
                this.dispose();			
                return;
            }
            
            // The post-increment makes removeComp the current panel and nextComp the following
            // one. Step 3 is never left this way, because Next is disabled on arriving there.
            Component removeComp = listDialogs.get(stepNumber++);
            Component nextComp = listDialogs.get(stepNumber);
    
            if(nextComp instanceof CreateMembers)
            {
                // Update members info when an backup policy is selected
                if(topologiesPanel != null && topologiesPanel.isEnabled())
                {                 
                    try 
                    {
                        // Members are regenerated from the topology counts when nothing is loaded
                        // or the loaded file generates members dynamically. A fixed member list
                        // from a file is kept.
                        if(editCluster == null || editCluster.isGenerateMembersDynamically())
                        {
                            setEditCluster(new EditCluster(topologiesPanel.getNumOfMembers(),
                                    topologiesPanel.getNumOfBackups(),
                                    topologiesPanel.getSelectedTopology(), getClusterName(),
                                    dcacheConfigName,
                                    "DefaultConfig"));
                        }
                    } 
                    catch (Exception ex) 
                    {                    
                        _logger.log(Level.SEVERE, ex.toString(), ex);
                        // Stays on the options step and blocks Finish until the input is
                        // corrected.
                        stepNumber--;
                        JOptionPane.showMessageDialog(this, ex.toString(), "Warning", JOptionPane.WARNING_MESSAGE);
                        //if we have an error here we have disable the finish button
                        //because we need first to fix the error then press on finish
                        finishButton.setEnabled(false);
                        return;
                    }
                }
    
                boolean useSchema = false;
                if(editCluster != null)
                    useSchema = editCluster.useClusterSchema();
                
                // Finish is allowed from the members step only for schema-based configurations.
                finishButton.setEnabled(useSchema);
            } 
            else if(nextComp instanceof CreateGroups) 
            {
                CreateMembers crMem = (CreateMembers)removeComp;
                // Passing true makes the check itself undo the step increment on failure.
                if (!isMembersCountValid(crMem, true))
                    return;
    
                
                finishButton.setEnabled(false);
            }                    
            else if(nextComp instanceof ReportErrors)
            {
                
                CreateGroups crGroup = (CreateGroups)removeComp;
                
                
                // With no groups the wizard stays on the groups step; the increment is undone
                // before warning.
                if(crGroup.getGroupModel().size() < 1){
                    stepNumber--;
                    JOptionPane.showConfirmDialog(this, "You should create at least 1 group.",
                            "Warning",
                             JOptionPane.DEFAULT_OPTION,
                             JOptionPane.WARNING_MESSAGE,
                             ResourcesInfo.WARNING_ICON);
                    return;
                }
            
                ReportErrors repErr = (ReportErrors)nextComp;                    
                // The report is the last step, so Next is disabled.
                nextButton.setEnabled(false);

                try
                {
                    // Finish is enabled only when validation reports no errors.
                    boolean hasErrors = repErr.validateClusterConfiguration();
                    finishButton.setEnabled(!hasErrors);
                }
                catch (Exception ex)
                {
                    if(_logger.isLoggable(Level.SEVERE)) {
                    	_logger.log(Level.SEVERE, ex.toString(), ex);
                    }
                    finishButton.setEnabled(false);
                    
                    // On a validation exception the report panel is still shown, but without the
                    // step texts and Back update done at the end.
                    mainPanel.remove(removeComp);
                    mainPanel.add(nextComp, BorderLayout.CENTER);
                    mainPanel.validate();
                    mainPanel.repaint();
                    return;
                }            
                
            }
		
            // Once past step 0, Back is always usable.
            backButton.setEnabled(true);
     
             setStepInfo((Object[])stepResource[stepNumber]);
     
             mainPanel.remove(removeComp);
             mainPanel.add(nextComp, BorderLayout.CENTER);
             mainPanel.validate();
             mainPanel.repaint();   
		}
        finally{
        	setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
	}
    
    /** check limit of members **/
    private boolean isMembersCountValid(CreateMembers crMem, boolean isWithDecrement)
    {
        // Fewer than 2 members fails the check. isWithDecrement is true from nextStep to undo its
        // increment, and false from finishStep, which did not move the step.
        if (crMem.getMemberListModel().size() < 2){
            if(isWithDecrement)
                stepNumber--;
            JOptionPane.showConfirmDialog(this, "You should create at least 2 members.",
                                          "Warning",
                                           JOptionPane.DEFAULT_OPTION,
                                           JOptionPane.WARNING_MESSAGE,
                                           ResourcesInfo.WARNING_ICON);
            return false;
        }
        
        return true;
    }
    
	/**
	 * Moves one step back. Going back to groups disables Finish; going back to members or options
	 * makes Finish follow useClusterSchema of the loaded configuration.
	 */
	private void backStep(){
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		
		// Already at step 0: Back is disabled and nothing moves.
		if(stepNumber <= 0){
			backButton.setEnabled(false);			
			return ;
		}
		nextButton.setEnabled(true);
	
		Component removeComp = listDialogs.get(stepNumber);
		// Pre-decrement: prevComp is the panel before the current one, and stepNumber now points
		// at it.
		Component prevComp = listDialogs.get(--stepNumber);	
	
		mainPanel.remove(removeComp);
		mainPanel.add(prevComp, BorderLayout.CENTER);
		mainPanel.validate();
		mainPanel.repaint();
        
        if(prevComp instanceof CreateGroups)
			finishButton.setEnabled(false);
        else if (stepNumber <= 2)
            finishButton.setEnabled(editCluster.useClusterSchema());
        
		setStepInfo((Object[])stepResource[stepNumber]);
		
		// Back becomes disabled on reaching step 0.
		if(stepNumber <= 0)
			backButton.setEnabled(false);
		
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}
	
	/**
	 * On the report step it saves through createClusterFile and updates the data cache file. On
	 * any other step it builds the cluster XML directly and writes it to the config folder.
	 */
	private void finishStep(){
		try {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			
			// Index 3 is the report panel; the dialog is disposed only if the save succeeded.
			if(stepNumber == 3 ){
						
				Component lastComp = listDialogs.get(stepNumber);
			        	
				if (lastComp instanceof ReportErrors){
					if(createClusterFile()) {
                        updateDCacheConfigFile();                  
						dispose();
                    }
					return;
				}
			}
            
            Component component = listDialogs.get(stepNumber);
            // Finishing from the members step still requires at least 2 members; the step is not
            // changed.
            if (component instanceof CreateMembers) 
            {
                if (!isMembersCountValid(((CreateMembers)component), false))
                    return;
            } 
                     
            try{
                
                Document clusterXmlDom = null;
                
                // Same choice as in nextStep: generate members from the topology counts, or use
                // the member list shown in the members step.
                if((editCluster == null) || editCluster.isGenerateMembersDynamically())
                {   //was selected policy
                    clusterXmlDom = JSpaceUtilities.buildClusterXMLDom(
                                topologiesPanel.getNumOfMembers(),
                                topologiesPanel.getNumOfBackups(),
                                topologiesPanel.getSelectedTopology(),
                                getClusterName(),
                                dcacheConfigName,
                                "DefaultConfig", 
                                null);
                }
                else
                {   //was NOT selected policy
                    clusterXmlDom = JSpaceUtilities.buildClusterXMLDom(createMembers.getMembers(),
                                                                       topologiesPanel.getSelectedTopology(),
                                                                       getClusterName(),
                                                                       dcacheConfigName, 
                                                                       "DefaultConfig");
                }
                
                //transform dom to String
                ByteArrayOutputStream outputStream=new ByteArrayOutputStream();
                // Serializes from the DOM's first child into the byte buffer before the target
                // file is opened.
                JSpaceUtilities.domWriter(clusterXmlDom.getFirstChild(), new PrintStream(outputStream), "");

                //cluster file in the config directory
                File clusterFile = new File(Environment.getHomeDirectory() + 
                                            File.separator +
                                            "config" + File.separator + 
                                            topologiesPanel.getClusterName() + 
                                            "-cluster.xml");
   
                //if file already exists then warn admin before overriding
                if(clusterFile.exists()) 
                    if (JOptionPane.showConfirmDialog(this, 
                            "The " + clusterFile.getName() + " file is already exists, would you like to override it?",
                            "Confirmation",
                            JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
                        return;
                                
                FileOutputStream fos = new FileOutputStream(clusterFile);
           
                // The stream is closed in finally, so the file handle is released even if the
                // write fails.
                try {
                    fos.write(outputStream.toByteArray());
                } finally {
                    fos.close();
                }
                setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                JOptionPane.showMessageDialog(this,
                        "The cluster configuration has been saved successfully to " + clusterFile.getPath());
                dispose();
            }
            catch(Exception ex)
            {
                if(_logger.isLoggable(Level.SEVERE)) {
                	_logger.log(Level.SEVERE, ex.toString(), ex);
                }
                setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                JOptionPane.showMessageDialog(this, ex.getMessage(),
                        "Error", JOptionPane.ERROR_MESSAGE);
                // Any build or write failure is shown, and the dialog is disposed as on success.
                dispose();
            }
        }
        finally{
        	setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }                  
	}
	
	/**
	 * Only hides the dialog, so its state stays in place and showClusterDialog(false) shows it
	 * again as it was left.
	 */
	private void exitWizard(){
		int selOption = JOptionPane.showConfirmDialog(this,
								"Do you want to close Cluster Wizard?",
								"Warning",
								 JOptionPane.YES_NO_OPTION,
								 JOptionPane.QUESTION_MESSAGE);
		if (selOption == JOptionPane.YES_OPTION){
			setVisible(false);
		}
	}
    
    /* set live member into "Create member dialog" */
    public void setLiveMemberItem (Hashtable<String, String[]> spaceBrowserInfo)
    {
        // Remembered so it can be replayed into the member dialog after the member list is
        // cleared.
        m_SpaceBrowserInfo = spaceBrowserInfo;
        createMembers.m_newMemberDialog.setLiveMembers(spaceBrowserInfo);
    }
	
	private void selectClusterFile(){
		// The chooser is created once and reused, so later openings start in the folder last
		// browsed.
		if(fileChooser == null){
			fileChooser = new JFileChooser();
			fileChooser.setApproveButtonText("Save");
			fileChooser.setDialogTitle("Save");
            
            FileFilterExt xmlFilter = new FileFilterExt("xml",
	                "Cluster XML file");
            
            String containerFolderPath = Environment.createConfigFolderIfNotExists();
            File configFileFolder = new File(containerFolderPath);
            
            fileChooser.setCurrentDirectory(configFileFolder);
            fileChooser.addChoosableFileFilter(xmlFilter);
		} 		
		
		// An open dialog relabeled as Save; any file name is accepted.
		int state = fileChooser.showOpenDialog(this);
		File file = fileChooser.getSelectedFile();
		if (file != null && state == JFileChooser.APPROVE_OPTION) {
			String fileName = file.getPath();
				
			// The check is case-sensitive: "alpha" becomes "alpha.xml" and "a.XML" becomes
			// "a.XML.xml".
			if(!fileName.endsWith(".xml"))
				fileName += ".xml";
			clusterFileTF.setText(fileName);
            dcacheConfigNameTF.setEnabled(true);
				
			clusterConfigDirectory = file.getParent();
			
			// Next and Finish need both a file and a non-blank cluster name.
			if(clusterNameTF.getText().trim().length() > 0)
			{
				nextButton.setEnabled(true);
				finishButton.setEnabled(true);
			}
		}
	}
	
	private void setControlButtonsVisible(boolean isVisible){
		nextButton.setVisible(isVisible);
		backButton.setVisible(isVisible);
		finishButton.setVisible(isVisible);
		exitButton.setVisible(isVisible);
	}

	/**
	 * Opens a file only to validate it. The report panel is shown with only the Close button
	 * visible, and nextStep's "Close" check then disposes the dialog.
	 */
	public void verifyClusterFile(String fileName) throws Exception {
		// isOpen is true and there is no live space info; this also resets stepNumber to 0.
		createEditInfo(fileName, true, null);
		reportErrors.validateClusterConfiguration();			
		nextButton.setText("Close");
		setControlButtonsVisible(false);
		nextButton.setVisible(true);
		
		// stepNumber is 0 here, so this removes the options panel.
		Component removeComp = listDialogs.get(stepNumber);
		
		mainPanel.remove(removeComp);
		mainPanel.add(reportErrors, BorderLayout.CENTER);
		mainPanel.validate();
		mainPanel.repaint();
		// Points at the last step (3), so setStepInfo shows the report texts. The Next hover text
		// is then overridden for Close.
		stepNumber = listDialogs.size() - 1;
		
		setStepInfo((Object[])stepResource[stepNumber]);
		nextButtonStepEvent.setStepName("Click to finish...");
        
	}
    
    /**
    * display NewCluster Dialog box
    * @param reset Whether to reset the wizard's state or not.
    */
    public void showClusterDialog(boolean reset) {
        // With false, the previous state, including one left by exitWizard, is shown again.
        if (reset)
            reset();
        showClusterDialog();
    }

    /**
    * display NewCluster Dialog box
    */
    public void showClusterDialog() {
        JSpaceUIUtils.setLocationRelativeTo(this, parent);
        // A fixed size replaces the one set by pack.
        setSize(450, 570);           	    	
        // Because the dialog is modal, this call blocks until the dialog is hidden or disposed.
        super.show();
    }

}
