/*
 * Modal dialog for creating a space in the container given to setContainer, using the settings
 * edited in a SpaceConfigPanel. The Create button is enabled only by the key listener on the
 * space-name field, and cleanup or any show or hide disables it again. performAction_Create reads
 * the panel's config and, if it differs from the selected schema, asks for a new schema name. It
 * then disposes the dialog and runs the creation on a background thread while a ProgressMonitorBar
 * runs. setDefaultSettings fills the schema-name set that isSchemaNameExists reads, so it must run
 * before that method is used.
 */
package com.torvelio.tools.spacebrowser;

import com.torvelio.core.CreateException;
import com.torvelio.core.IJSpace;
import com.torvelio.core.IJSpaceContainer;
import com.torvelio.core.admin.ContainerConfig;
import com.torvelio.core.admin.SpaceConfig;
import com.torvelio.core.exception.InvalidSpaceNameException;
import com.torvelio.core.filters.GenericPrincipal;
import com.torvelio.core.filters.UserDefinedRole;
import com.torvelio.tools.filters.SortFiltersDialog;
import com.torvelio.tools.spacebrowser.utils.JSpaceUIUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import net.jini.core.lookup.ServiceID;
import net.jini.id.ReferentUuid;
import net.jini.id.Uuid;

/**
 * Dialog creates a new space and registers it with selected container.
 */
class NewSpaceDialog extends JDialog implements ICreateSpace, ActionListener {

    final String TITLE="Create New Space in Container ";
    
    JButton butCreate = new JButton();
 
    JButton butCancel = new JButton();
    
    private JFrame _parentFrame;
    
    private SpaceBrowser m_spaceBrowser;
    
    SpaceConfigPanel m_spaceConfigPanel;
    
    //SpaceConfig that holds the lastest changes of the space definition
    SpaceConfig m_spaceConfig;
    
    IJSpaceContainer m_containerProxy;
    
    String m_containerName;
    
    private Set<String> allSchemaNamesSet;
    
    private NewSchemaNameDialog newSchemaNameDialog;
    
    private static final Logger _logger = Logger.getLogger("com.gigaspaces.admin.ui.spacebrowser");

    private String selSchemaName;
    
    public NewSpaceDialog(JFrame parentFrame, SpaceBrowser spaceBrowser) {
        super(parentFrame, true);
        _parentFrame = parentFrame;
        m_spaceBrowser = spaceBrowser;
        
        try 
        {
            // The order matters: init creates m_spaceConfigPanel, which both initDialogActions and
            // cleanup dereference. Any exception here is logged at FINE and not rethrown, so the
            // dialog is still constructed.
            init();
            initDialogActions();
            cleanup();
             pack();
            // The packed height is cut by a factor of 1.7 and truncated by the int cast, for
            // example 510 px packed becomes 300 px, while the width is kept.
            setSize(new Dimension(getSize().width, (int)(getSize().height/1.7)));
            
            JSpaceUIUtils.setLocationRelativeTo(this, _parentFrame);
        } catch (Exception ex) {
        	if (_logger.isLoggable(Level.FINE))
        		_logger.log(Level.FINE, ex.toString(), ex);
        }
    }

    /**
     * Passes this dialog to the panel as its ICreateSpace callback, then lays out the panel in the
     * centre and the buttons along the bottom.
     */
    public void init() throws Exception {
    	
        //create space dialog
        m_spaceConfigPanel = new SpaceConfigPanel(_parentFrame, m_spaceBrowser, this);
      
        // buttons
        butCreate.setEnabled(false);
        butCreate.setText("Create");
        butCancel.setText("Cancel");
        
        JPanel panSouth = new JPanel(new GridBagLayout());
        // Create sits in column 1 with weightx 1 and EAST anchoring, so it takes all the spare
        // width and pushes both buttons to the right edge. Cancel follows in column 2.
        panSouth.add( butCreate, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2,2,2,2), 0, 0));
        panSouth.add( butCancel, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2,2,2,2), 0, 0));
        
        JPanel contentPane = (JPanel)this.getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.add(m_spaceConfigPanel, BorderLayout.CENTER);
        contentPane.add(panSouth, BorderLayout.SOUTH);

    }
    
    void setGenericPrincipal(GenericPrincipal[] defaultFilterUserInfo) {
        m_spaceConfigPanel.getAdvanced().setGenericPrincipal(defaultFilterUserInfo);
    }

    void setUserDefinedRoles(UserDefinedRole[] roles) {
        m_spaceConfigPanel.getAdvanced().setUserDefinedRoles(roles);
    }

    
    public void cleanup() {
        m_spaceConfigPanel.cleanup();
        butCreate.setEnabled(false);
    }
    
    /**
     * The schema shown first is the one keyed "default". If there is none, it is the first value
     * in the map's own iteration order. If the map is empty the panel is left unchanged.
     * Exceptions from updating the panel are printed and swallowed.
     */
    public void setDefaultSettings(ContainerConfig conConfig)
    {
        //initialize the defualt schema with the space config:
        
        //first, get container configuration from container admin object:
        Map<String, SpaceConfig> spaceSchemasMap = conConfig.getSpaceSchemasMap();
        
        // Must be called before isSchemaNameExists, which reads the set built here.
        initSchemasList(spaceSchemasMap);
        
        //take the default spaceConfig
        SpaceConfig spaceConfig = spaceSchemasMap.get( "default" );
        
        //if there is no default spaceConfig, take the first existing available space schema:
        if(spaceConfig == null)
        {
            Iterator<SpaceConfig> iter = spaceSchemasMap.values().iterator();
            if(iter.hasNext() )
                spaceConfig = iter.next();
        }
        
        try {
            if( spaceConfig != null )
            {
                m_spaceConfigPanel.updateDialog(spaceConfig, false);
                m_spaceConfigPanel.setDefaultSpaceConfig(spaceConfig, spaceSchemasMap );
                m_spaceConfigPanel.setLoadOnStartupCheckBoxSelected(true);
            }
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
    }
    
    public void setVisible( boolean b )
    {
        super.setVisible( b );
        
        // Every show or hide clears the button, so the user must release a key in the name field
        // before Create becomes usable.
        butCreate.setEnabled(false);
    }
    
    private void initDialogActions()
    {
        butCancel.addActionListener(this);
        butCreate.addActionListener(this);       
        butCreate.setMnemonic(KeyEvent.VK_C);
        
        //text field space name
        m_spaceConfigPanel.txtfSpaceName.addKeyListener(
			new KeyAdapter()
			{
				@Override
				public void keyReleased(KeyEvent e)
				{
					// A blank or all-space name disables Create. A non-blank name enables it only
					// if a schema is selected, and otherwise the button keeps its previous state.
					// Enter creates the space only when the button ended up enabled.
					if( m_spaceConfigPanel.getSpaceName().trim().length() == 0 )
					{
					    butCreate.setEnabled(false);
					}
					else
					{
					    if(m_spaceConfigPanel.getSelectedSchemaName() != null)
					        butCreate.setEnabled(true);

					    if(e.getKeyCode() == KeyEvent.VK_ENTER)
						{
							if( butCreate.isEnabled() )
								performAction_Create();
						}
					}
				}		
			}
        );
    }
    
    

    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();

        if (source == butCancel) {
            dispose();
        } else if (source == butCreate) {
            performAction_Create();
        }
    }
    
    

    /**
     * A null config from the panel aborts with no message and leaves the dialog open.
     */
    private void performAction_Create() 
    {
        m_spaceConfig = m_spaceConfigPanel.getConfig();
        if(m_spaceConfig == null)
            return;
        
        final String spaceName = m_spaceConfig.getSpaceName();
        
        //fetch the configuration that belongs to the selected schema name
        SpaceConfig selSpaceSchemaConfig = m_spaceConfigPanel.getSelectedSpaceSchemaConfig();
        
        //check whether the space definition equals to the schema configuration, and
        //in order to prevent overriding of schemas
        boolean isEqual = m_spaceConfig.isSpaceDefinitionEqual(selSpaceSchemaConfig);
        // Reset on every attempt, so a value from an earlier Create is never reused. When the
        // edited definition differs from the selected schema, the user must name a new schema so
        // the existing one is not overwritten.
        selSchemaName=null;
        
        if(!isEqual) //schema name is intended to be new
        {
            // The name dialog is built once and reused on later attempts. Its result is read as
            // soon as setVisible returns, and null means the user cancelled, which discards the
            // config and stops the create.
            if(newSchemaNameDialog == null)
            {
                newSchemaNameDialog=new NewSchemaNameDialog(NewSpaceDialog.this);
                JSpaceUIUtils.setCenterAWTWindow( newSchemaNameDialog );
            }
            newSchemaNameDialog.setVisible(true);
            selSchemaName=newSchemaNameDialog.getNewSchemaName();
            if(selSchemaName==null) //canceled, discard
            {
                m_spaceConfig = null;
            }
            else
            {
                m_spaceConfig.setSchemaName(selSchemaName);
            }
        }
        else
        {
            //fetch the schema name from the list of schemas in the space configuration panel
            selSchemaName = m_spaceConfigPanel.getSelectedSchemaName();
            //set the schema name into the space config
            m_spaceConfig.setSchemaName(selSchemaName);
        }
        
        if(m_spaceConfig == null)
            return;
 		
        String addMessage = " ";
		String clusterItem = m_spaceConfig.getClusterConfigURL();
 		// The word CLUSTERED appears only for a clustered config whose cluster URL is non-null,
 		// non-blank and not "none". For example, a clustered config with URL "none" gives
 		// "Creating space: name".
 		if (m_spaceConfig.isClustered() 
 			&& clusterItem != null && !clusterItem.equals("none") && clusterItem.trim().length()>0)
 			addMessage =" CLUSTERED ";

		final ProgressMonitorBar pb =  new ProgressMonitorBar(_parentFrame, "Creating"+addMessage+"space: "+spaceName,
                													  "Container name: "+m_containerName);
        // The thread works on this attempt's values, which a later Create may overwrite.
        final SpaceConfig spaceConfig = m_spaceConfig;
        final IJSpaceContainer containerProxy = m_containerProxy;
        final String containerName = m_containerName, schemaName = selSchemaName;
        
        Thread createThread = new Thread( new Runnable() {
            	public void run() {                    	
            		try {
            			// give the progress monitor bar time to show
            			try {Thread.sleep(2000);} catch (InterruptedException ex) {}

            			IJSpace spaceProxy = containerProxy.createSpace(spaceName, spaceConfig);
            			
            			// The ping confirms the new proxy answers before the space is added to the
            			// browser.
            			spaceProxy.ping();

            			Uuid uuid = ((ReferentUuid)spaceProxy).getReferentUuid();                    	
            			// The ServiceID is built from the two 64-bit halves of the proxy's UUID,
            			// so the tree node's ID carries the same 128-bit value.
            			ServiceID spaceID = new ServiceID(uuid.getMostSignificantBits(), uuid.getLeastSignificantBits());
            			// The config recorded from here on is the one read back from the created
            			// space's admin, not the one submitted, so the container config and the
            			// config dialog show what the space actually uses.
            			SpaceConfig  newSpaceConfig = SpaceBrowser.getSpaceAdmin(spaceProxy).getConfig();

            			m_spaceConfig= newSpaceConfig;
            			
            			m_spaceBrowser.addSpaceNode(containerProxy, spaceProxy, spaceID);
            			
            			//update the container configuration:
            			m_spaceBrowser.addSpaceConfigToContainerConfig(containerName, schemaName, newSpaceConfig);
            			
            			m_spaceBrowser.getSpaceConfigDialog().updateDialog(newSpaceConfig,false);
            			
            			m_spaceBrowser.showStatus(spaceName+ " space created in "+containerName+" successfully");
            			
            			pb.terminate();
            		} 
            		catch (CreateException ce) {                        
            			// The status line and progress bar are updated first. If the cause is an
            			// InvalidSpaceNameException, only its message is shown, as a warning. Any
            			// other cause gets the full exception dialog.
            			m_spaceBrowser.showStatus("Create " + spaceName + " space failed: " + ce.getMessage());
            			pb.terminate();
            			Throwable causeException = ce.getCause();
            			if (causeException instanceof InvalidSpaceNameException) {
            				String message = causeException.getMessage();
            				JOptionPane.showMessageDialog(_parentFrame, message, "Invalid space name", JOptionPane.WARNING_MESSAGE);
            			} else {
            				SpaceBrowser.expDialog.showException("creating " + spaceName + " space", ce);
            			}
            		}
            		catch (Exception ex) {
            			// Non-create failures are logged only at FINEST before being reported the
            			// same way as a CreateException.
            			if (_logger.isLoggable(Level.FINEST)) {
            				_logger.log(Level.FINEST, ex.toString(), ex);
            			}
            			m_spaceBrowser.showStatus("Create " + spaceName + " space failed: " + ex.getMessage());
            			pb.terminate();
            			SpaceBrowser.expDialog.showException("creating " + spaceName + " space", ex);
            		}
            	}
            } 
        );        
        
        //dispose the dialog and start progress bar and thread
        dispose();
        // pb.start sets the wait cursor before the worker starts. The worker works only on the
        // final locals captured above, so disposing the dialog first does not affect it.
        pb.start();
        createThread.start();
    }
    

    public void setContainer(String name,
    						 IJSpaceContainer proxy)
    {
        m_containerName = name;
        m_containerProxy = proxy;
        
        // For example, name "c1" gives the title "Create New Space in Container c1".
        setTitle(TITLE+name);
    }

    public SortFiltersDialog getFiltersDialog() {
        return m_spaceConfigPanel.getAdvanced().getFiltersDialog();
    }
    
    /**
     * Create the set that contains all the schemas currently stored in the container:
     * @param schemasMap
     */
    private void initSchemasList(Map<String, SpaceConfig> schemasMap)
    {
        // Copies the keys, so later changes to the container's map do not change the result of
        // isSchemaNameExists.
        allSchemaNamesSet = new HashSet<>( schemasMap.keySet() ); 
    }
    
    /**
     * true if the schema name specified is already exists, false otherwise
     */
    public boolean isSchemaNameExists( String schemaName )
    {
        return allSchemaNamesSet.contains( schemaName );
    }
    
}
