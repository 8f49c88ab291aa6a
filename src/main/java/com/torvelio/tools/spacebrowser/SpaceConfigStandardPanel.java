/*
 * A Swing panel for two groups of space settings: a persistence group with storage-adapter class
 * and URL combo boxes, and a cluster group with a cluster config URL combo box and a "..." button.
 * The constructor builds the layout, wires the button and then disables both groups. Callers push
 * a SpaceConfig into the fields with updateSettings and read them back with updateConfig, which
 * throws SpaceConfigException when a required value is blank. copySettingsTo passes the cluster
 * URL to the advanced panel and has the owner refresh the combo box models.
 */
package com.torvelio.tools.spacebrowser;

import com.torvelio.core.admin.SpaceConfig;
import com.torvelio.tools.cluster.ViewFileDialog;
import com.torvelio.tools.spacebrowser.utils.JSpaceUIUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class SpaceConfigStandardPanel extends JPanel{
	SpaceConfigPanel        m_owner;
	private SpaceBrowser     m_spaceBrowser;
	private JFrame		   _parentFrame;
	/**
	 * Outside create mode the two storage-adapter combo boxes stay disabled whatever
	 * setPersistenceEnabled is given, and copySettingsTo skips refreshing their models.
	 */
	boolean 		      	m_isCreateMode;
	
	
    JPanel 		panNorth 		= new JPanel();
    JPanel 		panPersistence 	= new JPanel();
    JPanel 		panCluster 		= new JPanel();
    JButton         butEditClusterConfigURL = new JButton();    
    JLabel          labSAClass      = new JLabel();
    JLabel          labSAURL        = new JLabel();
    JLabel          labClusterConfigURL = new JLabel();
    
    JComboBox 		cmboxSAClass  	= new JComboBox();
    JComboBox       cmboxSAUrl      = new JComboBox();
    JComboBox       cmboxClusterConfigURL       = new JComboBox();
    private static final Logger _logger = Logger.getLogger("com.gigaspaces.admin.ui.spacebrowser");
	
	public SpaceConfigStandardPanel(SpaceConfigPanel owner, JFrame parent, SpaceBrowser browser, boolean isCreateMode) {
		m_owner = owner;
		m_spaceBrowser = browser;
		_parentFrame = parent;
		m_isCreateMode = isCreateMode;
		
		// jbInit must build and lay out the components before init attaches the listener and
		// fonts, and both groups are disabled last. Any exception is only printed, which can leave
		// a partly built panel.
		try {
			jbInit();
			init();
			setFirstEnableComponentsMode();
			}
		catch(Exception ex) {
			ex.printStackTrace();
			}
		}
		
	private void init() throws Exception {
		butEditClusterConfigURL.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The editor text is read instead of the selected item so that typed text counts.
				// When it is blank, "none" or not an ".xml" path, the button works as a file
				// chooser and stores the chosen path with backslashes turned to slashes, so
				// C:\conf\c.xml becomes C:/conf/c.xml. Otherwise the file opens in a viewer
				// dialog.
				String fileURL = ((String)cmboxClusterConfigURL.getEditor().getItem()).trim();
					if (fileURL.length()==0 || fileURL.equals("none") || !fileURL.endsWith(".xml")) {
						File f = m_spaceBrowser.chooseFile();
						if (f!=null)
							cmboxClusterConfigURL.getEditor().setItem(f.getPath().replace('\\', '/'));
		                return;
		                }
					
                    try {
                    	ViewFileDialog view = new ViewFileDialog(_parentFrame, fileURL);
                        view.show();
                        }
                    catch (Exception ex) {
                    	if (_logger.isLoggable(Level.FINE))
            				_logger.log(Level.FINE, ex.toString(), ex);
                        JOptionPane.showConfirmDialog(_parentFrame,
                        		ex.getClass().getName() + " " + ex.getMessage(),
                                                          "Can't read the file", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
                        return;
                        }
				}
			});
		
		// The font is taken from a fresh text field so that the editable combo boxes match plain
		// text fields.
		Font f = (new JTextField()).getFont(); 
		cmboxSAClass.setFont(f);
		cmboxSAUrl.setFont(f);
		cmboxClusterConfigURL.setFont(f);
		}
	
	public void cleanup() {
		JSpaceUIUtils.cleanAWTContainer(this);
		// After the container is cleared, both groups go back to the disabled starting state.
		setFirstEnableComponentsMode();
		}
	
	public void setPersistenceEnabled(boolean b) {
    	// The whole group is toggled first, then the two combo boxes are set again so that outside
    	// create mode they stay disabled even when b is true.
    	JSpaceUIUtils.setAWTComponentsStatus(panPersistence, b);
    	cmboxSAClass.setEnabled(m_isCreateMode && b);
    	cmboxSAUrl.setEnabled(m_isCreateMode && b);
		}
	
	public void setClusterEnabled(boolean b) {
    	JSpaceUIUtils.setAWTComponentsStatus(panCluster, b);
		}
	
	public void setModelForSAComboBoxes(ComboBoxModel classes, ComboBoxModel urls) {
		cmboxSAClass.setModel(classes);
		cmboxSAUrl.setModel(urls);
		}
	
	public void updateSettings(SpaceConfig config, boolean resetMode) {
    	// The persistence group is enabled only for a persistent config when resetMode is false.
    	setPersistenceEnabled(config.isPersistent() ? !resetMode : false);

        Object item = null;
    	// The value falls back in order: the config value, then the current selection if the model
    	// has entries, then an empty string. The URL below uses the same order.
    	if (config.getStorageAdapterClass() != null)
    		item = config.getStorageAdapterClass();
    	else if (cmboxSAClass.getModel().getSize() > 0)
    		item = cmboxSAClass.getSelectedItem();
    	else
    		item = "";
        cmboxSAClass.getEditor().setItem(item);

    	if (config.getStorageAdapterURL() != null)
    		item = config.getStorageAdapterURL();
    	else if (cmboxSAUrl.getModel().getSize() > 0)
    		item = cmboxSAUrl.getSelectedItem();
    	else
    		item = "";
        cmboxSAUrl.getEditor().setItem(item);
        
        // The cast requires the URL model to be a DefaultComboBoxModel. A URL missing from the
        // list is added so that it can be selected and shown.
        if ( ((DefaultComboBoxModel)cmboxSAUrl.getModel()).getIndexOf(item) < 0 )
        	cmboxSAUrl.addItem(item);
        cmboxSAUrl.setSelectedItem(item);
        
        // The cluster URL is put into the editor as the config holds it, and the group's enabled
        // state follows isClustered.
        cmboxClusterConfigURL.getEditor().setItem(config.getClusterConfigURL());
        setClusterEnabled(config.isClustered());
		}
	
	public void updateConfig(SpaceConfig config) throws SpaceConfigException {
    	// The owner's checkboxes, not the enabled state of the groups, decide what is read. The
    	// class is stored before the URL is checked, so a blank URL throws after config has
    	// already received the class.
    	if (m_owner.chboxPersistent.isSelected()) {
            String saClass = (String)cmboxSAClass.getEditor().getItem();
            String saUrl = (String)cmboxSAUrl.getEditor().getItem();
            if ((saClass==null) || (saClass.trim().length()==0))
            	throw new SpaceConfigException("Please define storage adapter class and url value.");
            config.setStorageAdapterClass(saClass);
            if ((saUrl==null) || (saUrl.trim().length()==0))
            	throw new SpaceConfigException("Please define storage adapter class and url value.");
            config.setStorageAdapterURL(saUrl);
	        }
	
	   if (m_owner.chboxClustered.isSelected()) {
	        // After trimming, "none" counts as blank like the empty string. This method sets
	        // clustered only to true and never clears it.
	        String url = ((String)cmboxClusterConfigURL.getEditor().getItem()).trim();
	        if (url.length()==0 || url.equals("none")) 
	            throw new SpaceConfigException("Please define cluster configuration file name.");
	        config.setClusterConfigURL(url);
	        
            config.setClustered(true);
	        }
		}
	
    private void setFirstEnableComponentsMode() {
    	JSpaceUIUtils.setAWTComponentsStatus(panPersistence, false);
    	JSpaceUIUtils.setAWTComponentsStatus(panCluster, false);
		}
    
	/**
	 * In create mode the owner refreshes the storage-adapter models. The cluster URL text is
	 * copied into the advanced panel's editor before this panel's cluster model is refreshed.
	 */
	public void copySettingsTo(SpaceConfigAdvancedPanel panel) {
		if (m_isCreateMode) {
            m_owner.updateComboBoxModel(cmboxSAClass);
            m_owner.updateComboBoxModel(cmboxSAUrl);
			}
		panel.cmboxClusterConfigURL.getEditor().setItem(cmboxClusterConfigURL.getEditor().getItem());
        m_owner.updateComboBoxModel(cmboxClusterConfigURL);
		}
	
	private void jbInit() throws Exception {
        labSAClass.setText("Storage Adapter Class:");
        labSAURL.setText("Storage Adapter URL:");
        // The combo boxes are editable so that users can type values that are not in their lists.
        cmboxSAClass.setEditable(true);
        cmboxSAUrl.setEditable(true);
        butEditClusterConfigURL.setText("...");
        labClusterConfigURL.setText("Cluster Config URL:");
        cmboxClusterConfigURL.setEditable(true);
        
        panNorth.setLayout(new GridBagLayout());
        panNorth.add(panPersistence, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        panNorth.add(panCluster, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        
        panPersistence.setBorder(BorderFactory.createCompoundBorder(new TitledBorder(BorderFactory.createEtchedBorder
                    (Color.white,new Color(142, 142, 142)),"Persistent Options"),BorderFactory.createEmptyBorder(2,2,2,2)));
        panPersistence.setLayout(new GridBagLayout());
        // Labels sit in column 0 without fill, and combo boxes in column 1 with weight 1.0, so the
        // combo boxes take the extra width. An ipady of -3 makes them a little shorter.
        panPersistence.add(labSAClass, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 0, 5), 0, 0));
        panPersistence.add(cmboxSAClass, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, -3));
        panPersistence.add(labSAURL, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 5), 0, 0));
        panPersistence.add(cmboxSAUrl, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, -3));

        panCluster.setBorder(BorderFactory.createCompoundBorder(new TitledBorder(BorderFactory.createEtchedBorder
                    (Color.white,new Color(142, 142, 142)),"Cluster Options"),BorderFactory.createEmptyBorder(2,2,2,2)));
        panCluster.setLayout(new GridBagLayout());
        panCluster.add(cmboxClusterConfigURL, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, -3));
        panCluster.add(labClusterConfigURL, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 1, 0));
        // The button sits in column 2. Negative internal padding shrinks it below its preferred
        // size.
        panCluster.add(butEditClusterConfigURL, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 0, 2, 0), -9, -4));

        setLayout(new BorderLayout());
        // panNorth is placed at NORTH so that the groups keep their preferred height instead of
        // stretching with the panel.
        add(panNorth, java.awt.BorderLayout.NORTH);
        }
}
