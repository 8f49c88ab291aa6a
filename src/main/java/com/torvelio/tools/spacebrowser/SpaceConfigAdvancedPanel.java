/*
 * Builds and runs the "advanced" tabbed editor for a space's configuration, sitting beside an
 * owning SpaceConfigPanel that supplies the space name, container name, proxy and the persistent
 * and clustered checkboxes. jbInit lays out eight tabs of Swing controls, init wires their
 * listeners and tooltips, and setFirstEnableComponentsMode puts them in a starting state.
 * updateSettings copies a SpaceConfig into the controls and keeps it as curSpaceConfig. getConfig
 * reads the controls back into a fresh SpaceConfig, checks them and throws SpaceConfigException on
 * bad input. Tab enabling goes by fixed tab positions, so the order in which jbInit adds the tabs
 * is part of the contract.
 */
package com.torvelio.tools.spacebrowser;

import com.torvelio.core.IJSpace;
import com.torvelio.core.JSpaceAttributes;
import com.torvelio.core.admin.SpaceConfig;
import com.torvelio.core.client.JSpaceProxyWrapper;
import com.torvelio.core.filters.GenericPrincipal;
import com.torvelio.core.filters.UserDefinedRole;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.tools.cluster.ViewFileDialog;
import com.torvelio.tools.filters.SortFiltersDialog;
import com.torvelio.tools.spacebrowser.utils.ComboItemWrapper;
import com.torvelio.tools.spacebrowser.utils.JSpaceUIUtils;
import com.torvelio.tools.spacebrowser.utils.TypePlainDocument;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.plaf.basic.BasicComboBoxEditor;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Panel holding every advanced setting of one space; the owner, the filters dialog and the browser
 * it talks to are fixed at construction, while curSpaceConfig changes with each updateSettings
 * call.
 */
public class SpaceConfigAdvancedPanel
	extends JPanel {

    /**
     * Owning panel, read for the space and container names, the persistent and clustered
     * checkboxes, the default space config, the space proxy and the combo-model updates in
     * copySettingsTo.
     */
    private SpaceConfigPanel 	m_owner;
    /**
     * True when the panel creates a new space rather than edits one; it enables the storage
     * adapter combos, disables the user-permission checkbox, makes setUserPermissionEnabled do
     * nothing and makes copySettingsTo push the adapter combos to the owner.
     */
    boolean 					m_isCreateMode;
    public SpaceBrowser  		m_spaceBrowser;

    private Hashtable			m_uiComponentMap;
    private SortFiltersDialog	m_filterDialog;
    /**
     * Principals set by setGenericPrincipal and handed back to the filters dialog by cleanup as
     * its default filter configuration; it stays null until that setter is called.
     */
    private GenericPrincipal[]	m_defaultFilterUserInfo;

    /////////////////////////////////////////////////////////////////////////////////
    // Other components
    private  ButtonGroupMapping butGroupCachePolicy = new ButtonGroupMapping();

    /////////////////////////////////////////////////////////////////////////////////
    // General components
    private JTabbedPane 	tabbedPanel 			= new JTabbedPane();
    private JScrollPane 	scrollPanSecurity 	= new JScrollPane();
    private JScrollPane 	scrollPanPerformance 	= new JScrollPane();
    private JScrollPane 	scrollPanCluster 		= new JScrollPane();
    private JScrollPane 	scrollPanGeneral 		= new JScrollPane();
    private JScrollPane 	scrollPanPersistence 	= new JScrollPane();
    private JScrollPane 	scrollPanMemory 		= new JScrollPane();
    private JScrollPane		scrollPanDCache 		= new JScrollPane();
    private JScrollPane		scrollPanJms 			= new JScrollPane();

    private JPanel 			panCacheManager 		= new JPanel();
    private JPanel 			panPerformCenter 		= new JPanel(new BorderLayout());
    private JPanel 			panGeneral 			= new JPanel();
    private JPanel 			panSA 				= new JPanel();
    private JPanel 			panEntryMatching 		= new JPanel();
    private JPanel 			panEngine 			= new JPanel();
    private JPanel 			panCluster 			= new JPanel();
    private JPanel 			panSecCenter 		= new JPanel(new BorderLayout());
    private JPanel 			panSecurity 			= new JPanel();
    private JPanel 			panPerformance 		= new JPanel();
    private JPanel 			panSSLOptions 		= new JPanel();
    private JPanel 			panPersistence 		= new JPanel();
    private JPanel 			panClusterCenter 		= new JPanel(new BorderLayout());
    private JPanel 			panPersCenter 		= new JPanel(new BorderLayout());
    private JPanel 			panGenCenter 			= new JPanel(new BorderLayout());
    private JPanel 			panLeaseManager 		= new JPanel();
    private JPanel 			panMemoryUsage 		= new JPanel();
    private JPanel 			panMemCenter 			= new JPanel(new BorderLayout());
    private JPanel 			panMemory 			= new JPanel();
    private JPanel			panDistCacheCenter	= new JPanel(new BorderLayout());
    private JPanel			panJmsCenter 			= new JPanel(new BorderLayout());
    private JPanel			panJms 				= new JPanel();

    /**
     * Master-local cache editor shown on tab 6; getConfig reads its attributes and updateSettings
     * feeds it either the given config or the owner's default.
     */
    private DistributedCachePanel panDistCache	= new DistributedCachePanel();

    private JLabel 			labNumOfImplicitIndexes 				= new JLabel();
    private JLabel 			labMaxThreads 							= new JLabel();
    private JLabel 			labSSLPassConfirm 						= new JLabel();
    private JLabel			labMinThreads 							= new JLabel();
    private JLabel			labExpTimeInterval 						= new JLabel();
    private JLabel 			labSSLStubHandler						= new JLabel();
    private JLabel 			labSSLTrustStore 						= new JLabel();
    private JLabel 			labClusterConfigURL 					= new JLabel();
    private JLabel 			labSSLKeyStore 							= new JLabel();
    private JLabel 			labCachePolicy 							= new JLabel();
    private JLabel 			labSAInitConnections 					= new JLabel();
    private JLabel 			labSAClass 								= new JLabel();
    private JLabel 			labConnectionRetries 					= new JLabel();
    private JLabel 			labNotifyRetries 						= new JLabel();
    private JLabel 			labSAMaxConnections 					= new JLabel();
    private JLabel 			labSSLPort 							= new JLabel();
    private JLabel 			labCacheSize 							= new JLabel();
    private JLabel 			labSSLPassword 						= new JLabel();
    private JLabel 			labSAUrl 								= new JLabel();
    private JLabel 			labSerializationType 					= new JLabel();
    private JLabel 			labHighWatermarkPercentage 			= new JLabel();
    private JLabel 			labLowWatermarkPercentage 				= new JLabel();
    private JLabel 			labWriteOnlyBlockPercentage 			= new JLabel();
    private JLabel 			labWriteOnlyCheckPercentage 			= new JLabel();
    private JLabel 			labMemUsageRetryCount 					= new JLabel();
    private JLabel 			labEvictionBatchSize 					= new JLabel();
    private JLabel			labJmsRMIPort			 				= new JLabel();
    private JLabel			labJmsTopicNames		 				= new JLabel();
    private JLabel			labJmsQueueNames						= new JLabel();

    private JButton 		butEditUserPermis 			= new JButton();
    private JButton 		butEditClusterConfigURL 	= new JButton();
    private JButton 		butEditSpaceFilters 		= new JButton();

    private JTextField 		txtfSSLStubHandler 			= new JTextField();
    private JTextField 		txtfSSLTrustStore 			= new JTextField();
    /**
     * Fields built as WholeNumberField use that class's own input handling; the ones declared with
     * the WholeNumberField type are read by getValueFloat or getValueInt in getConfig instead of
     * as raw text.
     */
    private JTextField 		txtfCacheSize 				= new WholeNumberField();
    private JTextField 		txtfSSLKeyStore 			= new JTextField();
    private JTextField 		txtfConnectionRetries 			= new WholeNumberField();
    private JTextField 		txtfSAInitConnections 		= new WholeNumberField();
    private JTextField 		txtfExpTimeInterval 			= new WholeNumberField();
    private JTextField		txtfMinThreads 				= new WholeNumberField();
    private JTextField 		txtfSAMaxConnections 			= new WholeNumberField();
    private JTextField 		txtfMaxThreads 				= new WholeNumberField();
    private JTextField 		txtfNumOfImplicitIndexes		= new JTextField();
    private JTextField 		txtfNotifyRetries 				= new WholeNumberField();
    private WholeNumberField 	txtfHighWatermarkPercentage 	= new WholeNumberField(false);
    private WholeNumberField 	txtfLowWatermarkPercentage 	= new WholeNumberField(false);
    private WholeNumberField 	txtfEvictionBatchSize 		= new WholeNumberField();
    private WholeNumberField	txtfMemUsageRetryCount		= new WholeNumberField();
    private WholeNumberField 	txtfWriteOnlyBlockPercentage 	= new WholeNumberField(false);
    private WholeNumberField 	txtfWriteOnlyCheckPercentage 	= new WholeNumberField(false);
    private JTextField			txtfJmsRMIPort 				= new WholeNumberField(true);
    private JTextField			txtfJmsTopicNames 			= new JTextField();
    private JTextField			txtfJmsQueueNames 			= new JTextField();


    private JPasswordField 	txtfSSLPassword 		= new JPasswordField();
    private JPasswordField 	txtfSSLPassConfirm 		= new JPasswordField();

    private JCheckBox 		chboxSpaceFilters			= new JCheckBox();
    private JCheckBox 		chboxSSLEncryption 		= new JCheckBox();
    private JCheckBox 		chboxUserPermis 		= new JCheckBox();
    private JCheckBox 		chboxSAResetOnFailure		= new JCheckBox();
    private JCheckBox 		chboxMemoryUsageEnable	 		= new JCheckBox();
    private JCheckBox 		chboxExtendedIndexing	 		= new JCheckBox();

    JRadioButton 	rbutCachePolicyLRU 		= new JRadioButton();
    private JRadioButton 	rbutCachePolicyAllCache 	= new JRadioButton();

    private JComboBox 	cmboxSerialType 			= new JComboBox();
	JComboBox	cmboxSAUrl 				= new JComboBox();
	JComboBox	cmboxSAClass 			= new JComboBox();
    JComboBox	cmboxClusterConfigURL	= new JComboBox();
    private JTextField	adapterTypeField	= new JTextField();
    private JTextField	dbNameField			= new JTextField();
    private JTextField	dbUserNameField		= new JTextField();
    private JPasswordField	dbUserPasswordField	= new JPasswordField();
    /**
     * Both persistence number fields are built on a TypePlainDocument, and getConfig passes their
     * text straight to Integer.parseInt.
     */
    private JTextField	numberSyncObjectsField= new JTextField(new TypePlainDocument(1), "", 1);
    private JTextField	checkPointPeriodField = new JTextField(new TypePlainDocument(1), "", 1);
    /**
     * Built only in createPersistenceFields, so it stays null until jbInit has run; getConfig and
     * initPersistenceSettings both rely on it being there.
     */
    private JComboBox	pagePoolSizeComboBox;
    private JCheckBox syncOnCommitCB		= new JCheckBox("Sync On Commit", true);

	/**
	 * The four page-pool choices, made once and reused so the combo and initPersistenceSettings
	 * select the same objects; for example the 16 wrapper shows "16 ( KB )" and holds 16384.
	 */
	private PoolSizeWrapper poolSizeWrapper4KB	= new PoolSizeWrapper(4);
	private PoolSizeWrapper poolSizeWrapper16KB	= new PoolSizeWrapper(16);
	private PoolSizeWrapper poolSizeWrapper32KB	= new PoolSizeWrapper(32);
	private PoolSizeWrapper poolSizeWrapper64KB	= new PoolSizeWrapper(64);

    private GridBagLayout 	gridBagLayout1 		= new GridBagLayout();
    private GridBagLayout 	gridBagLayout2 		= new GridBagLayout();
    private GridBagLayout 	gridBagLayout3 		= new GridBagLayout();
    private GridBagLayout 	gridBagLayout4 		= new GridBagLayout();
    private GridBagLayout 	gridBagLayout5 		= new GridBagLayout();
    private GridBagLayout 	gridBagLayout6 		= new GridBagLayout();
    private GridBagLayout 	gridBagLayout7 		= new GridBagLayout();
    private GridBagLayout 	gridBagLayout8 		= new GridBagLayout();
    private GridBagLayout 	gridBagLayout11 		= new GridBagLayout();
    private GridBagLayout 	gridBagLayout12 		= new GridBagLayout();
    private GridBagLayout 	gridBagLayout14 		= new GridBagLayout();
    private GridBagLayout 	gridBagLayout18 		= new GridBagLayout();
    private GridBagLayout 	gridBagLayout19 		= new GridBagLayout();
    private GridBagLayout	gridBagLayout20		= new GridBagLayout();

    /**
     * Serialization choices created by initSerializationCombo with values 0 to 3; updateSettings
     * selects them by identity, so they must be the same instances as the ones in cmboxSerialType.
     */
    private ComboItemWrapper comboItemNativeSerialization;
    private ComboItemWrapper comboItemLightSerialization;
    private ComboItemWrapper comboItemFullSerialization;
    private ComboItemWrapper comboItemCompressedSerialization;

    /**
     * Fixed height used with a width of 160 for the serialization combo's preferred and maximum
     * size.
     */
    private static final int comboHeight = 23;

    private JFrame _parentFrame;
    final private static Logger _logger = Logger.getLogger("com.gigaspaces.admin.ui.spacebrowser");


    ///////////////////////////////////////////////////////////////////////////////////
    private class ButtonGroupMapping extends ButtonGroup {
	    /**
	     * Two-way map: each text key points to its button model and each model points back to its
	     * key, so one table serves lookup in both directions.
	     */
	    private Hashtable componentsMap = new Hashtable();

	    public ButtonGroupMapping(){
	    }

	    /**
	     * Adds the button to the group and records both directions of the mapping; in init the LRU
	     * button is keyed "0" and the all-in-cache button "1".
	     */
	    public void add(String content, AbstractButton b) {
			add(b);
			componentsMap.put(content, b.getModel());
			componentsMap.put(b.getModel(), content);
	    }

	    /**
	     * Selects the button whose model was stored under the given text, such as "1" for the
	     * all-in-cache button.
	     */
	    public void setSelection(String content){
			setSelected((ButtonModel)componentsMap.get(content), true);
	    }

	    /**
	     * Looks up the selected model in the reverse mapping to give back the text it was added
	     * with.
	     */
	    public String getSelectedContent(){
			return (String)componentsMap.get(getSelection());
	    }
    }

    ///////////////////////////////////////////////////////////////////////////////////
    private class CustomComboBoxEditor extends BasicComboBoxEditor{
	    /**
	     * Catches a RuntimeException from the first setItem and calls setItem once more with the
	     * same object; if the second call fails, the exception goes to the caller.
	     */
	    public void setItem(Object anObject){
			try{
			    super.setItem(anObject);
			}
			catch ( RuntimeException ex )
			{
			    super.setItem(anObject);
			}
	    }
    }

    ///////////////////////////////////////////////////////////////////////////////////
    //	Constructor
    public SpaceConfigAdvancedPanel(SpaceConfigPanel owner, JFrame parentFrame
        , SpaceBrowser browser, boolean isCreateMode) {

		// The references are stored before the filters dialog is built, because jbInit, init and
		// the listeners they install all read these fields.
		m_owner = owner;
		m_spaceBrowser = browser;
		_parentFrame = parentFrame;
		m_isCreateMode = isCreateMode;

		// The order matters: jbInit creates the serialization items and the page pool combo that
		// setFirstEnableComponentsMode uses, and init attaches listeners to controls jbInit has
		// laid out. Any exception along the way is logged as severe and swallowed, so the
		// constructor always returns, even with a partly built panel.
		try{
			m_filterDialog = new SortFiltersDialog(parentFrame,this);
			jbInit();
			init();
			setFirstEnableComponentsMode();
		}
		catch (Exception e) {
			    _logger.log(Level.SEVERE,e.toString(),e);
		}
    }

    ///////////////////////////////////////////////////////////////////////////////////
    private void init() throws Exception{


	    ////////////////////////////////////////////////////////////////////////////
	    //initialize button group (0 = LRU, 1 = all in cache)
	    butGroupCachePolicy.add(String.valueOf(0), rbutCachePolicyLRU);
	    // The keys match the cache policy strings that getConfig writes and updateSettings parses:
	    // "0" for LRU, "1" for all in cache.
	    butGroupCachePolicy.add(String.valueOf(1), rbutCachePolicyAllCache);

	    ////////////////////////////////////////////////////////////////////////////
	    //Space filters
	    butEditSpaceFilters.setMnemonic(KeyEvent.VK_E);
	    // The edit button only opens the filters dialog; whether it can be pressed follows the
	    // filters checkbox through the listener below, setFirstEnableComponentsMode and
	    // updateSettings.
	    butEditSpaceFilters.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
					m_filterDialog.showDialog();
			}
	    });

	    chboxSpaceFilters.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
					butEditSpaceFilters.setEnabled(chboxSpaceFilters.isSelected());
			}
	    });

	    ////////////////////////////////////////////////////////////////////////////
	    //Memory Usage
	    chboxMemoryUsageEnable.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
			    // Setting the status of the whole memory-usage panel also disables the checkbox
			    // inside it, so the next line turns the checkbox back on; without it, unticking
			    // the box would leave no way to tick it again.
			    JSpaceUIUtils.setAWTComponentsStatus(panMemoryUsage, chboxMemoryUsageEnable.isSelected());
			    chboxMemoryUsageEnable.setEnabled(true);
			}
	    });

	    ////////////////////////////////////////////////////////////////////////////
	    //Cluster config file
	    butEditClusterConfigURL.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
			    // Editor text counts as a file to view only when it is non-blank, is not "none"
			    // and ends with ".xml"; for instance "cluster.xml" opens the viewer, while "" or
			    // "cluster.txt" opens the file chooser. The cast expects the editor to hold a
			    // String.
			    String fileURL = ((String)cmboxClusterConfigURL.getEditor().getItem()).trim();
			    if (fileURL.length() == 0 || fileURL.equals("none") || fileURL.endsWith(".xml") == false)
				fileURL = null;

			    if (fileURL != null){
				try{
				    ViewFileDialog view = new ViewFileDialog(_parentFrame, fileURL);
				    view.show();
				}
				catch (Exception ex){
				    if (_logger.isLoggable(Level.FINE))
					_logger.log(Level.FINE,ex.toString(),ex);
				    JOptionPane.showConfirmDialog(_parentFrame,
					ex.getClass().getName() + " " + ex.getMessage()
					, "Can't read the file", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
				}

			    }
			    else {
					// A chosen file's path has its backslashes turned into forward slashes before
					// it goes into the editor, so "C:\\conf\\c.xml" is stored as "C:/conf/c.xml".
					File f = m_spaceBrowser.chooseFile();
					if (f != null)
					    cmboxClusterConfigURL.getEditor().setItem(f.getPath().replace('\\','/'));
			    }
			}
	    });

	    // The two cache policy buttons switch whether the cache-size, low-watermark and
	    // eviction-batch fields can be edited: editable under LRU, read-only under all-in-cache.
	    rbutCachePolicyLRU.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
					setMemoryManagementCompEnabled(true);
			}
	    });

	    rbutCachePolicyAllCache.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
					setMemoryManagementCompEnabled(false);
			}
	    });

	    // The three combos take the text fields' font so they look the same as the plain inputs.
	    Font f = txtfSAInitConnections.getFont();
	    cmboxSAClass.setFont(f);
	    cmboxSAUrl.setFont(f);
	    cmboxClusterConfigURL.setFont(f);

	    // The custom editor, which retries one failed setItem, is put only on the storage adapter
	    // class and URL combos.
	    cmboxSAClass.setEditor(new CustomComboBoxEditor());
	    cmboxSAUrl.setEditor(new CustomComboBoxEditor());

	    ////////////////////////////////////////////////////////////////////////////
	    //Security permissions
	    chboxUserPermis.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				boolean state = chboxUserPermis.isSelected();
				// The checkbox has already flipped by the time this runs, so when admin
				// authentication fails, the old state is put back and nothing else changes.
				if (m_filterDialog.adminAuthentication() == false){
					chboxUserPermis.setSelected(!state);
					return;
				}
				// After authentication succeeds, the edit button and the dialog's default security
				// filter both follow the new checkbox state.
				butEditUserPermis.setEnabled(state);
				m_filterDialog.setDefaultSecurFilterEnabled(state);
			}
	    });

	    butEditUserPermis.setMnemonic(KeyEvent.VK_E);
	    butEditUserPermis.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				// Nothing happens unless the browser's selected tree node holds a
				// JSpaceProxyWrapper; its service ID is then used to open that space's "Users"
				// node.
				DefaultMutableTreeNode selectedTreeNode = m_spaceBrowser.getSelectedTreeNode();
				if (selectedTreeNode != null && selectedTreeNode.getUserObject() instanceof JSpaceProxyWrapper){
					JSpaceProxyWrapper proxyWrapper = (JSpaceProxyWrapper)selectedTreeNode.getUserObject();
					m_spaceBrowser.selectSpaceOperationNode(proxyWrapper.getServiceID(), "Users");
				}
			}
	    });

	    chboxSSLEncryption.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				// Every control in the SSL options panel is enabled or disabled together with the
				// encryption checkbox.
				JSpaceUIUtils.setAWTComponentsStatus(panSSLOptions, chboxSSLEncryption.isSelected());
			}
	    });


	    txtfConnectionRetries.setToolTipText("Maximum number of times the proxy may retry connecting to the space.");
	    txtfNotifyRetries.setToolTipText("Maximum number of times the space may try reconnecting to the proxy.");
	    txtfExpTimeInterval.setToolTipText("Specifies how often the server deletes Entries whose lease has expired, in milliseconds.");
	    chboxSpaceFilters.setToolTipText("Filters are hooks inside the GigaSpaces engine that enable integration with external systems and/or implementation of user-defined logic inside the space.");

	    txtfNumOfImplicitIndexes.setToolTipText("It specifies the maximum number of indexes that will be created automatically.");
	    txtfMinThreads.setToolTipText("This is the number of threads initialized when the server is loaded.");
	    txtfMaxThreads.setToolTipText("Maximum number of threads the GigaSpaces engine may run per space.");

	    cmboxSAClass.setToolTipText("JDBC interface with the database");
	    cmboxSAUrl.setToolTipText("Define database properties");
	    txtfSAInitConnections.setToolTipText("The number of database connections the Storage Adapter opens when it loads.");
	    txtfSAMaxConnections.setToolTipText("The maximum number of connections the Storage Adapter may open to the database.");

	    txtfCacheSize.setToolTipText("The maximum number of Entries that will be cached for speedy reuse.");
	    rbutCachePolicyLRU.setToolTipText("Cache manager should operate on a least recently used basis.");
	    rbutCachePolicyAllCache.setToolTipText("Cache manager should store all the space\ufffds information in memory.");
	    cmboxClusterConfigURL.setToolTipText("Specifies the path to the XML configuration file of the cluster to which this space belongs to.");

	    txtfWriteOnlyBlockPercentage.setToolTipText("Specifies a lower threshold for blocking write-type operations. Above this level only read/take operations are allowed.");
	    txtfWriteOnlyCheckPercentage.setToolTipText("Specifies an upper threshold for checking only write-type operations. Above this level all operations are checked.");
	    txtfMemUsageRetryCount.setToolTipText("Number of retries to lower the memory level below the low watermark percentage");

    }

    ///////////////////////////////////////////////////////////////////////////////////
    void setMemoryManagementCompEnabled(boolean b){
		// Only makes the fields editable or read-only; their text is left as it is, so getConfig
		// still reads the cache size even when the all-in-cache policy is chosen.
		txtfCacheSize.setEditable(b);
		txtfLowWatermarkPercentage.setEditable(b);
		txtfEvictionBatchSize.setEditable(b);
    }

    ///////////////////////////////////////////////////////////////////////////////////
    public SpaceConfig getConfig(String spaceName)
	throws SpaceConfigException {

	    // A null name falls back to the owner's space name with spaces trimmed; a name that is
	    // passed in is used exactly as given.
	    if (spaceName == null )
	    spaceName = m_owner.getSpaceName().trim();

	    // Text fields that are blank after trimming are skipped, so the new SpaceConfig keeps
	    // whatever value it starts with for those settings.
	    SpaceConfig config = new SpaceConfig(spaceName, m_owner.getContainerName());

	    ///////////////////////////////////////////////////////////////////////////
	    //get engine config
	    if (txtfConnectionRetries.getText().trim().length() != 0)
    		config.setConnectionRetries(txtfConnectionRetries.getText());
	    if (txtfNotifyRetries.getText().trim().length() != 0)
    		config.setNotifyRetries(txtfNotifyRetries.getText());
	    if (txtfExpTimeInterval.getText().trim().length() != 0)
    		config.setExpirationTimeInterval(txtfExpTimeInterval.getText());
	    // Filter information is always copied from the dialog, whether or not the space filters
	    // checkbox is ticked.
	    config.setFiltersInfo(m_filterDialog.getFiltersInfo());
	    if (txtfMinThreads.getText().trim().length() != 0)
    		config.setEngineMinThreads(txtfMinThreads.getText());
	    if (txtfMaxThreads.getText().trim().length() != 0)
    		config.setEngineMaxThreads(txtfMaxThreads.getText());
	    if (txtfNumOfImplicitIndexes.getText().trim().length() != 0)
    		config.setNumberImplicitIndexes(txtfNumOfImplicitIndexes.getText());


	    ///////////////////////////////////////////////////////////////////////////
	    //get serialization type
	    ComboItemWrapper selSerializationTypeItem = (ComboItemWrapper)cmboxSerialType.getSelectedItem();
	   	// The stored value is the number held by the chosen ComboItemWrapper, from 0 for native to
	   	// 3 for compressed serialization.
	   	config.setSerializationType(selSerializationTypeItem.getValue());

		// The query processor settings have no controls here and are copied from the config last
		// given to updateSettings, so updateSettings must have been called before getConfig.
		config.setQPAutoCommit(curSpaceConfig.isQPAutoCommit());
		config.setQPInitJMX(curSpaceConfig.isQPInitJMX());
		config.setQPParserCaseSensetivity(curSpaceConfig.isQPParserCaseSensetivity());
		config.setQpSpaceReadLeaseTime(curSpaceConfig.getQpSpaceReadLeaseTime());
		config.setQpSpaceWriteLeaseTime(curSpaceConfig.getQpSpaceWriteLeaseTime());
		config.setQPTraceExecTime(curSpaceConfig.isQPTraceExecTime());
		config.setQpTransactionTimeout(curSpaceConfig.getQpTransactionTimeout());
		config.setQpDateFormat(curSpaceConfig.getQpDateFormat());
		config.setQpDateTimeFormat(curSpaceConfig.getQpDateTimeFormat());
		config.setQpTimeFormat(curSpaceConfig.getQpTimeFormat());

		///////////////////////////////////////////////////////////////////////////
		//get persistence properties
		if (m_owner.chboxPersistent.isSelected()){
			// Persistence settings are read only when the owner's persistent checkbox is ticked; a
			// blank class or URL stops the whole call with the same message.
			String saClass = (String)cmboxSAClass.getEditor().getItem();
			String saUrl = (String)cmboxSAUrl.getEditor().getItem();
			if (saClass == null || saClass.trim().length() == 0)
		    	throw new SpaceConfigException("Please define storage adapter class and url value.");
			config.setStorageAdapterClass(saClass);
			if (saUrl == null || saUrl.trim().length() == 0)
		    	throw new SpaceConfigException("Please define storage adapter class and url value.");
			config.setStorageAdapterURL(saUrl);
			
			String checkPointPeriodStr = checkPointPeriodField.getText();
			// When the check point period text counts as empty by JSpaceUtilities.isEmpty, -1 is
			// stored instead of a parsed number; the sync objects field below follows the same
			// rule.
			if (!JSpaceUtilities.isEmpty(checkPointPeriodStr, true))
				config.setCheckPointPeriod(Integer.parseInt(checkPointPeriodStr));
			else
				config.setCheckPointPeriod(-1);

			String numberOfSyncObjectsStr = numberSyncObjectsField.getText();
			if (!JSpaceUtilities.isEmpty(numberOfSyncObjectsStr, true))
				config.setNumberSyncObjects(Integer.parseInt(numberOfSyncObjectsStr));
			else
				config.setNumberSyncObjects(-1);

			// The stored size is in bytes; choosing "32 ( KB )" gives 32 * 1024 = 32768.
			PoolSizeWrapper selItemWrapper = (PoolSizeWrapper)pagePoolSizeComboBox.getSelectedItem();
			config.setPagePoolSize(selItemWrapper.getPoolSize());

			config.setDbName(dbNameField.getText());
			// The password field's characters are turned into a String because that is the form
			// the config setter takes.
			config.setDbPassword(new String(dbUserPasswordField.getPassword()));
			config.setDbUserName(dbUserNameField.getText());
			config.setAdapterType(adapterTypeField.getText());

			config.setSyncOnCommit(syncOnCommitCB.isSelected());

	    	if (txtfSAInitConnections.getText().trim().length() != 0)
    			config.setInitSAConnections(txtfSAInitConnections.getText());
	    	if (txtfSAMaxConnections.getText().trim().length() != 0)
    			config.setMaxSAConnections(txtfSAMaxConnections.getText());
	    	config.setResetOnFailure(chboxSAResetOnFailure.isSelected());
		}

	    ///////////////////////////////////////////////////////////////////////////
	    //get clustering option
	    if (m_owner.chboxClustered.isSelected()){
			config.setClustered(true);
			// When clustered, the URL is required: blank text or the word "none" raises an error
			// instead of being stored.
			String text =  ((String)cmboxClusterConfigURL.getEditor().getItem()).trim();
			if (text.length() == 0 || text.equals("none"))
				throw new SpaceConfigException("Please define cluster configuration file name.");
			config.setClusterConfigURL(text);
	    }

	    ///////////////////////////////////////////////////////////////////////////
	    //get SSL Options
	    config.setSSLEnabled(String.valueOf(chboxSSLEncryption.isSelected()));
	    if (txtfSSLStubHandler.getText().trim().length() > 0)
			config.setStubHandler(txtfSSLStubHandler.getText());
	    if (txtfSSLKeyStore.getText().trim().length() > 0)
			config.setSSLKeyStore(txtfSSLKeyStore.getText());
	    if (txtfSSLTrustStore.getText().trim().length() > 0)
			config.setSSLTrustStore(txtfSSLTrustStore.getText());

	    if (chboxSSLEncryption.isSelected()){
			// The password is read only when SSL is on; both entries must be non-blank after
			// trimming and equal, so "abc" and "abc " pass, while "abc" and "abd" or an empty
			// confirm field throw.
			String pass1 = String.valueOf(txtfSSLPassword.getPassword()).trim();
			String pass2 = String.valueOf(txtfSSLPassConfirm.getPassword()).trim();
			if (pass1.length() <= 0 || pass2.length() <= 0 || pass1.equals(pass2) == false)
			    throw new SpaceConfigException(
					"The password you typed do not match. Type the new password in both text boxes.");
			else
			    config.setSSLPassword(pass1);
	    }

	    ///////////////////////////////////////////////////////////////////////////
	    //get cache manager properties
	    if (txtfCacheSize.getText().trim().length() != 0)
    		config.setCacheManagerSize(txtfCacheSize.getText());
	    // All-in-cache is written as "1" and LRU as "0"; when neither button is selected, no
	    // policy is set.
	    if (rbutCachePolicyAllCache.isSelected())
    		config.setCachePolicy(String.valueOf(1));
	    else if (rbutCachePolicyLRU.isSelected())
    		config.setCachePolicy(String.valueOf(0));

	    ///////////////////////////////////////////////////////////////////////////
	    //get memory usage
	    boolean isMemoryUsageEnabled = chboxMemoryUsageEnable.isSelected();
	    // The enabled flag is always stored as text, but the six thresholds are read and checked
	    // only when memory usage control is ticked.
	    config.setEngineMemoryUsageEnabled(String.valueOf(isMemoryUsageEnabled));
	    if (isMemoryUsageEnabled){
			float highWatermark = txtfHighWatermarkPercentage.getValueFloat();
			float lowWatermark = txtfLowWatermarkPercentage.getValueFloat();
			float writeOnlyBlock  = txtfWriteOnlyBlockPercentage.getValueFloat();
			float writeOnlyCheck  = txtfWriteOnlyCheckPercentage.getValueFloat();

			int evictionBatchSize = txtfEvictionBatchSize.getValueInt();
			int retryCount = txtfMemUsageRetryCount.getValueInt();

			verifyMemoryUsageSettings(config, highWatermark, lowWatermark
				, writeOnlyBlock, writeOnlyCheck, evictionBatchSize, retryCount);
	    }

	    ///////////////////////////////////////////////////////////////////////////
	    //get dcache values
	    JSpaceAttributes dcacheConfig = panDistCache.getConfig();
	    // The master-local cache name and properties are taken from the cache panel's own config
	    // every time, whether or not its tab is enabled.
	    config.setDCacheConfigName(dcacheConfig.getDCacheConfigName());
	    config.setDCacheProperties(dcacheConfig.getDCacheProperties());

	    ///////////////////////////////////////////////////////////////////////////
	    //get JMS values
	    String rmiPort = txtfJmsRMIPort.getText().trim();
	    String jmsTopicName = txtfJmsTopicNames.getText().trim();
	    String jmsQueueName = txtfJmsQueueNames.getText().trim();

	    // The JMS port and names are stored trimmed and without checks, so blank fields store
	    // empty strings.
	    config.setJMSRmiPort(rmiPort);
	    config.setJMSTopicNames(jmsTopicName);
	    config.setJMSQueueNames(jmsQueueName);


	    ///////////////////////////////////////////////////////////////////////////
	    //get Indexing
	    String extendedIndexing = "";
	    // Extended indexing is stored as "*" when ticked and as an empty string otherwise;
	    // updateSettings reads it back by comparing with "*".
	    if (chboxExtendedIndexing.isSelected())
	    	extendedIndexing = "*";
	    config.setEngineExtendedMatchClasses(extendedIndexing);

	    return config;
    }

    ///////////////////////////////////////////////////////////////////////////////////
    private boolean verifyMemoryUsageSettings(JSpaceAttributes config, float highWatermark, float lowWatermark
		, float writeOnlyBlock, float writeOnlyCheck, int evictionBatchSize, int retryCount)
		throws SpaceConfigException{

	    // The checks enforce 0 <= low <= writeOnlyCheck <= writeOnlyBlock <= high <= 100, with
	    // high above 0, a batch size above 0 and at least one retry. For example high 95, block
	    // 85, check 76, low 75 passes, while block 70 with check 76 fails at the block check. Each
	    // value is written to the config as soon as it passes, so settings checked before a
	    // failure are already set when the exception is thrown. A normal return always gives true.
	    if (highWatermark > 0)
	    if (highWatermark <= 100)
		config.setEngineMemoryUsageHighPercentageRatio(String.valueOf(highWatermark));
	    else
		throw new SpaceConfigException(
		"The High Watermark Percentage must be less or equals to 100.");
	    else
		throw new SpaceConfigException(
		"Wrong High Watermark Percentage value.");

	    // A block value below the check value is reported as a wrong block value; one above the
	    // high watermark gets the more specific message.
	    if (writeOnlyBlock >= writeOnlyCheck)
	    if (writeOnlyBlock <= highWatermark)
		config.setEngineMemoryUsageWriteOnlyBlockPercentageRatio(String.valueOf(writeOnlyBlock));
	    else
		throw new SpaceConfigException("Define <Write Only Block Percentage> less or equals than <High Watermark>");
	    else
		throw new SpaceConfigException("Wrong Write Only Block Percentage value.");


	    // The check value is compared with the low watermark before the low watermark itself is
	    // checked, so a low of 80 with a check of 76 fails here and not in the low watermark test.
	    if (writeOnlyCheck >= lowWatermark)
	    if (writeOnlyCheck <= writeOnlyBlock)
		config.setEngineMemoryWriteOnlyCheckPercentageRatio(String.valueOf(writeOnlyCheck));
	    else
		throw new SpaceConfigException("Define <Write Only Check Percentage> less or equals than <Write Only Block Percentage>");
	    else
		throw new SpaceConfigException("Wrong Write Only Check Percentage value.");

	    if (lowWatermark >= 0)
	    if (lowWatermark <= writeOnlyCheck)
		config.setEngineMemoryUsageLowPercentageRatio(String.valueOf(lowWatermark));
	    else
		throw new SpaceConfigException(
		"Define <Low Watermark Percentage> less or equals than <Write Only Check Percentage>");
	    else
		throw new SpaceConfigException("Wrong Low Watermark Percentage value.");

	    // The batch size must be at least 1 and the retry count at least 1; zero fails both.
	    if (evictionBatchSize > 0)
		config.setEngineMemoryUsageEvictionBatchSize(String.valueOf(evictionBatchSize));
	    else
		throw new SpaceConfigException("Wrong Eviction Batch Size value.");

	    if (retryCount >= 1)
		config.setEngineMemoryUsageRetryCount(String.valueOf(retryCount));
	    else
		throw new SpaceConfigException("Wrong Retry Count value.");

	    return true;
    }

    ///////////////////////////////////////////////////////////////////////////////////
    public void cleanup(){
	    // The container is cleaned first and the starting enable states put back afterwards; the
	    // filters dialog then gets the stored principals as its default and its security filter is
	    // switched off.
	    JSpaceUIUtils.cleanAWTContainer(this);
	    setFirstEnableComponentsMode();
	    if (m_filterDialog != null){
		m_filterDialog.setDefaultFilterConfig(m_defaultFilterUserInfo);
		m_filterDialog.setDefaultSecurFilterEnabled(false);
	    }
    }

    ///////////////////////////////////////////////////////////////////////////////////
    public void setPersistenceTabEnabled(boolean enable, boolean switchTo){
	    // Tab 2 is Persistence by the order jbInit adds the tabs. Enabling with switchTo also
	    // selects it; disabling it while it is showing falls back to tab 0, General, so a disabled
	    // tab is never left selected.
	    tabbedPanel.setEnabledAt(2, enable);
	    if (enable && switchTo)
	    tabbedPanel.setSelectedIndex(2);
	    else
	    if (enable == false && tabbedPanel.getSelectedIndex() == 2)
		tabbedPanel.setSelectedIndex(0);
    }

    ///////////////////////////////////////////////////////////////////////////////////
    public void setClusterTabEnabled(boolean enable, boolean switchTo){
	    // Tab 3 is Cluster and tab 6 is Master-Local Cache; the cache tab is always set to the
	    // opposite of the cluster tab, so a clustered space cannot use it.
	    tabbedPanel.setEnabledAt(3, enable);
	    tabbedPanel.setEnabledAt(6, !enable);
	    if (enable && switchTo)
	    tabbedPanel.setSelectedIndex(3);
	    else
	    if (enable == false && tabbedPanel.getSelectedIndex() == 3)
		tabbedPanel.setSelectedIndex(0);
    }

    ///////////////////////////////////////////////////////////////////////////////////
    public void setDCacheTabEnabled(boolean enable, boolean switchTo){
	    // Same pattern as the other tab setters for tab 6; updateSettings calls it after
	    // setClusterTabEnabled, so the last call decides the cache tab's state.
	    tabbedPanel.setEnabledAt(6, enable);
	    if (enable && switchTo)
	    tabbedPanel.setSelectedIndex(6);
	    else
	    if (enable == false && tabbedPanel.getSelectedIndex() == 6)
		tabbedPanel.setSelectedIndex(0);
    }

    ///////////////////////////////////////////////////////////////////////////////////
    public void setGenericPrincipal(GenericPrincipal[] defaultFilterUserInfo){
	    // The array is only stored; it takes effect when cleanup passes it to the filters dialog.
	    m_defaultFilterUserInfo = defaultFilterUserInfo;
    }

    ///////////////////////////////////////////////////////////////////////////////////
    public void setUserDefinedRoles(UserDefinedRole[] roles){
	    // Roles are passed on only when the dialog exists, that is, when it was built in the
	    // constructor.
	    if (m_filterDialog != null)
		m_filterDialog.setUserDefinedRoles(roles);
    }

    ///////////////////////////////////////////////////////////////////////////////////
    public SortFiltersDialog getFiltersDialog(){
	    return m_filterDialog;
    }

    ///////////////////////////////////////////////////////////////////////////////////
    public IJSpace getSpaceProxy(){
	    // Delegates to the owner so the panel has no proxy of its own.
	    return m_owner.getSpaceProxy();
    }

    ///////////////////////////////////////////////////////////////////////////////////
    private void setFirstEnableComponentsMode(){
	    //UI elements init state
		cmboxSerialType.setSelectedItem(comboItemFullSerialization);
	    // This runs after jbInit, because the serialization item it selects is created there, and
	    // it is called again by cleanup. Full serialization and the LRU policy are the defaults,
	    // and the memory panel starts off with only its checkbox enabled. The storage adapter
	    // combos are editable only in create mode, while the user-permission checkbox is editable
	    // only when editing. The persistence and cluster tabs start disabled, and disabling the
	    // cluster tab enables the cache tab.
	    rbutCachePolicyLRU.setSelected(true);
	    butEditSpaceFilters.setEnabled(chboxSpaceFilters.isSelected());
	    JSpaceUIUtils.setAWTComponentsStatus(panMemoryUsage, false);
	    chboxMemoryUsageEnable.setEnabled(true);
	    cmboxSAClass.setEnabled(m_isCreateMode);
	    cmboxSAUrl.setEnabled(m_isCreateMode);
	    setMemoryManagementCompEnabled(rbutCachePolicyLRU.isSelected());
	    butEditUserPermis.setEnabled(chboxUserPermis.isSelected());
	    JSpaceUIUtils.setAWTComponentsStatus(panSSLOptions, chboxSSLEncryption.isSelected());
	    setPersistenceTabEnabled(false, false);
	    setClusterTabEnabled(false, false);
	    chboxUserPermis.setEnabled(!m_isCreateMode);
    }

    /**
     * After a model is installed, its first element is selected if it has any; an empty model
     * leaves no selection. updateSettings later casts the URL model to DefaultComboBoxModel, so
     * that is the type it must be.
     */
    public void setModelForSAComboBoxes(ComboBoxModel classes, ComboBoxModel urls){
	    cmboxSAClass.setModel(classes);
	    cmboxSAUrl.setModel(urls);

	    if (classes.getSize() > 0)
		cmboxSAClass.setSelectedItem(classes.getElementAt(0));

	    if (urls.getSize() > 0)
		cmboxSAUrl.setSelectedItem(urls.getElementAt(0));
    }


    ///////////////////////////////////////////////////////////////////////////////////
    public void setUserPermissionEnabled(boolean status){
	    // In create mode the call does nothing, so the checkbox and edit button keep their
	    // starting states.
	    if (m_isCreateMode)
			return;
	    chboxUserPermis.setSelected(status);
	    butEditUserPermis.setEnabled(status);
    }

	/**
	 * Stored and returned as given by the two accessors below; no code shown here reads it
	 * otherwise.
	 */
	private String	adminPass;

    ///////////////////////////////////////////////////////////////////////////////////
    public void setAdminPass(String pass){
		adminPass = pass;
    }

    ///////////////////////////////////////////////////////////////////////////////////
    public String getAdminPass(){
		return adminPass;
    }

    ///////////////////////////////////////////////////////////////////////////////////
    public void copySettingsTo(SpaceConfigStandardPanel panel){
	    // In create mode the owner gets to update its models from the storage adapter combos; the
	    // cluster URL editor text is always copied into the standard panel and passed to the
	    // owner.
	    if (m_isCreateMode == true){
		m_owner.updateComboBoxModel(cmboxSAClass);
		m_owner.updateComboBoxModel(cmboxSAUrl);
	    }
	    panel.cmboxClusterConfigURL.getEditor().setItem(cmboxClusterConfigURL.getEditor().getItem());
	    m_owner.updateComboBoxModel(cmboxClusterConfigURL);
    }

    ///////////////////////////////////////////////////////////////////////////////////
    public void setCurContainerName(String containerName){
	    m_filterDialog.setCurContainerName(containerName);
    }

	/**
	 * Last config given to updateSettings; getConfig copies its query processor values, so it must
	 * be set before getConfig is called.
	 */
	private SpaceConfig	curSpaceConfig;
    ///////////////////////////////////////////////////////////////////////////////////
    public void updateSettings(SpaceConfig config, boolean resetMode){
		// The config is kept first so that a later getConfig can read the settings that have no
		// controls on this panel.
		curSpaceConfig = config;

	    //update engine parameters
	    txtfConnectionRetries.setText(String.valueOf(config.getConnectionRetries()));
	    txtfNotifyRetries.setText(String.valueOf(config.getNotifyRetries()));
	    txtfExpTimeInterval.setText(String.valueOf(config.getExpirationTimeInterval()));

	    boolean filters = false;
	    // Filters count as enabled only when more than one filter info element is present; with
	    // exactly one, its info still goes to the dialog but the checkbox stays unticked.
	    if (config.getFiltersInfo() != null && config.getFiltersInfo().length > 0){
		filters = config.getFiltersInfo().length > 1;
		if (m_filterDialog != null)
		    m_filterDialog.addFiltersInfo(config.getFiltersInfo());
	    }

	    chboxSpaceFilters.setSelected(filters);
	    butEditSpaceFilters.setEnabled(filters);

	    //update serialization type
	    switch (config.getSerializationType()) {
	    	case 0:
	    		cmboxSerialType.setSelectedItem(comboItemNativeSerialization);
	    		break;
			case 1:
				cmboxSerialType.setSelectedItem(comboItemLightSerialization);
				break;
			case 2:
				cmboxSerialType.setSelectedItem(comboItemFullSerialization);
				break;
			case 3:
				cmboxSerialType.setSelectedItem(comboItemCompressedSerialization);
				break;
			default:
	    		cmboxSerialType.setSelectedItem(comboItemFullSerialization);
			break;
		}

	    txtfMinThreads.setText(String.valueOf(config.getEngineMinThreads()));
	    txtfMaxThreads.setText(String.valueOf(config.getEngineMaxThreads()));
	    txtfNumOfImplicitIndexes.setText(String.valueOf(config.getNumberImplicitIndexes()));

	    //update persistence properties
	    setPersistenceTabEnabled(config.isPersistent() ? !resetMode : false, false);
	    initPersistenceSettings(config);

	    // The class editor is filled from the config when it names a class, otherwise from the
	    // combo's current selection when the model has items, and otherwise with an empty string;
	    // the URL below uses the same fallback chain.
	    Object item = null;
	    if (config.getStorageAdapterClass() != null)
		item = config.getStorageAdapterClass();
	    else
	    if (cmboxSAClass.getModel().getSize() > 0)
		item = cmboxSAClass.getSelectedItem();
	    else
		item = "";
	    cmboxSAClass.getEditor().setItem(item);
	    if (config.getStorageAdapterURL() != null)
		item = config.getStorageAdapterURL();
	    else
	    if (cmboxSAUrl.getModel().getSize() > 0)
		item = cmboxSAUrl.getSelectedItem();
	    else
		item = "";
	    cmboxSAUrl.getEditor().setItem(item);
	    // The editor text may be a URL not in the model, so it is added before being selected.
	    // This cast requires the model installed by setModelForSAComboBoxes to be a
	    // DefaultComboBoxModel.
	    if (((DefaultComboBoxModel)cmboxSAUrl.getModel()).getIndexOf(item) < 0)
		cmboxSAUrl.addItem(item);
	    cmboxSAUrl.setSelectedItem(item);
	    // Connection counts and reset-on-failure are always filled in, so they show correctly once
	    // the persistence tab is enabled.
	    txtfSAInitConnections.setText(String.valueOf(config.getInitSAConnections()));
	    txtfSAMaxConnections.setText(String.valueOf(config.getMaxSAConnections()));
	    chboxSAResetOnFailure.setSelected(config.isResetOnFailure());

	    //update clustering properties
	    cmboxClusterConfigURL.getEditor().setItem(config.getClusterConfigURL());
	    setClusterTabEnabled(config.isClustered(), false);

	    //update security properties
	    boolean securityFilterEnabled = m_filterDialog.isDefaultSecurFilterEnabled();
	    chboxUserPermis.setSelected(securityFilterEnabled);

	    boolean isSSLEnabled = config.isSSLEnabled();
	    chboxSSLEncryption.setSelected(isSSLEnabled);
	    // When SSL is off, the stub handler field is filled with the library's default handler
	    // class instead of the config's value.
	    if (isSSLEnabled)
	    txtfSSLStubHandler.setText(config.getStubHandler());
	    else
	    txtfSSLStubHandler.setText(com.torvelio.core.Constants.SSLStubHandler.SSL_STUB_HANDLER_CLASS_DEFAULT);
	    txtfSSLKeyStore.setText(config.getSSLKeyStore());
	    txtfSSLTrustStore.setText(config.getSSLTrustStore());
	    String password = config.getSSLPassword();
	    // The same password goes into both fields so that getConfig's matching check passes if the
	    // user changes nothing.
	    txtfSSLPassword.setText(password);
	    txtfSSLPassConfirm.setText(password);

	    setUserPermissionEnabled(securityFilterEnabled);
	    JSpaceUIUtils.setAWTComponentsStatus(panSSLOptions, isSSLEnabled);

	    //update cache manager properties (1 = all in cache, 0 = LRU)
	    txtfCacheSize.setText(String.valueOf(config.getCacheManagerSize()));
	    // The policy text must parse as an integer or a NumberFormatException is thrown; values
	    // other than 0 and 1 leave the radio buttons and field editability as they were.
	    int cachePolicy = Integer.parseInt(config.getCachePolicy());
	    if (cachePolicy == 1){
		rbutCachePolicyAllCache.setSelected(true);
		setMemoryManagementCompEnabled(false);
	    }
	    else
	    if (cachePolicy == 0){
		rbutCachePolicyLRU.setSelected(true);
		setMemoryManagementCompEnabled(true);
	    }

	    //update memory usage
	    boolean isMemoryUsageEnabled = config.isEngineMemoryUsageEnabled();
	    chboxMemoryUsageEnable.setSelected(isMemoryUsageEnabled);

	    // All six threshold fields are filled whether or not memory usage is enabled, so ticking
	    // the box later shows the stored values.
	    txtfHighWatermarkPercentage.setText(String.valueOf(config.getEngineMemoryUsageHighPercentageRatio()));
	    txtfLowWatermarkPercentage.setText(String.valueOf(config.getEngineMemoryUsageLowPercentageRatio()));
	    txtfWriteOnlyBlockPercentage.setText(String.valueOf(config.getEngineMemoryUsageWriteOnlyBlockPercentageRatio()));
	    txtfWriteOnlyCheckPercentage.setText(String.valueOf(config.getEngineMemoryWriteOnlyCheckPercentageRatio()));
	    txtfEvictionBatchSize.setText(String.valueOf(config.getEngineMemoryUsageEvictionBatchSize()));
	    txtfMemUsageRetryCount.setText(String.valueOf(config.getEngineMemoryUsageRetryCount()));
	    JSpaceUIUtils.setAWTComponentsStatus(panMemoryUsage, isMemoryUsageEnabled);
	    // Setting the panel status disables the checkbox too when memory usage is off, so it is
	    // turned back on here.
	    chboxMemoryUsageEnable.setEnabled(true);

	    //update dcache properties
	    if (config.getDCacheProperties() != null)
		panDistCache.setConfig(config);
	    else
		panDistCache.setConfig(m_owner.m_defaultSpaceConfig);
	    // The cache tab is enabled only for a non-clustered space, matching what
	    // setClusterTabEnabled set just above.
	    setDCacheTabEnabled(!config.isClustered(), false);

	    //update jms properties
	    String rmiPort = config.getJMSRmiPort();
	    String jmsTopicName = config.getJMSTopicNames();
	    String jmsQueueName = config.getJMSQueueNames();

	    txtfJmsRMIPort.setText(rmiPort);
	    txtfJmsTopicNames.setText(jmsTopicName);
	    txtfJmsQueueNames.setText(jmsQueueName);

	    //update Indexing
	    String extendedIndexing = config.getEngineExtendedMatchClasses();
	    // The config must return a non-null string here; only the exact value "*" ticks the
	    // checkbox.
	    chboxExtendedIndexing.setSelected(extendedIndexing.equals("*"));

    }

    ///////////////////////////////////////////////////////////////////////////////////
    private void initPersistenceSettings(SpaceConfig config) {
    	// Relies on pagePoolSizeComboBox having been built by jbInit.
    	numberSyncObjectsField.setText(String.valueOf(config.getNumberSyncObjects()));
    	checkPointPeriodField.setText(String.valueOf(config.getCheckPointPeriod()));
    	int poolSize = config.getPagePoolSize();
    	// The size is read in bytes and divided by 1024 using integer division, so 16384 selects
    	// 16 KB, 5000 gives 4 and selects 4 KB, and any result other than 4, 16, 32 or 64 also
    	// falls back to 4 KB.
    	switch (poolSize / 1024) {
			case 4:
				pagePoolSizeComboBox.setSelectedItem(poolSizeWrapper4KB);
				break;
			case 16:
				pagePoolSizeComboBox.setSelectedItem(poolSizeWrapper16KB);
				break;
			case 32:
				pagePoolSizeComboBox.setSelectedItem(poolSizeWrapper32KB);
				break;
			case 64:
				pagePoolSizeComboBox.setSelectedItem(poolSizeWrapper64KB);
				break;
			default:
				pagePoolSizeComboBox.setSelectedItem(poolSizeWrapper4KB);
		}

    	adapterTypeField.setText(config.getAdapterType());
    	dbNameField.setText(config.getDbName());
    	dbUserPasswordField.setText(config.getDbPassword());
    	dbUserNameField.setText(config.getDbUserName());
    	syncOnCommitCB.setSelected(config.isSyncOnCommit());
    }


    ///////////////////////////////////////////////////////////////////////////////////
    private void jbInit()
			throws Exception
	    {
		// Sets every label and caption, lays out each tab's panels with GridBagLayout, and finally
		// adds the eight tabs. The order of tabbedPanel.add calls fixes the indices that the
		// tab-enabling methods use.
		labNumOfImplicitIndexes.setText("Number Of Implicit Indexes:");
		labMaxThreads.setText("Maximum Threads:");
		rbutCachePolicyLRU.setText("LRU");
		labSSLPassConfirm.setText("Confirm Password:");
		labMinThreads.setText("Minimum Threads:");
		labExpTimeInterval.setText("Expiration Time Interval:");
		labSSLStubHandler.setText("Stub Handler:");
		labSSLTrustStore.setText("TrustStore:");
		labClusterConfigURL.setText("Cluster Config URL:");
		labSSLKeyStore.setText("KeyStore:");
		chboxSpaceFilters.setText("Space Filters");
		labCachePolicy.setText("Cache Policy:");
		labSAInitConnections.setText("Init Connections:");
		chboxSSLEncryption.setText("SSL Encryption");
		butEditUserPermis.setText("Edit...");
		labSAClass.setText("Storage Adapter Class:");
		rbutCachePolicyAllCache.setText("All In Cache");
		labSAMaxConnections.setText("Max SA Connections:");
		chboxUserPermis.setText("User Permissions");
		labSSLPort.setText("Port:");
		labCacheSize.setText("Cache Size:");
		labSSLPassword.setText("Password:");
		labSAUrl.setText("Storage Adapter URL:");
		butEditSpaceFilters.setText("Edit...");
		butEditClusterConfigURL.setText("...");
		labSerializationType.setText("Serialization Type:");
        labConnectionRetries.setText("Connection Retries (Client):");
        labNotifyRetries.setText("Notify Retries (Server):");
        labHighWatermarkPercentage.setText("High Watermark Percentage:");
        labLowWatermarkPercentage.setText("Low Watermark Percentage:");
        labWriteOnlyBlockPercentage.setText("Write Only Block Percentage:");
        labWriteOnlyCheckPercentage.setText("Write Only Check Percentage:");
        labMemUsageRetryCount.setText("Retry count:");
        chboxMemoryUsageEnable.setText("Enabled");
		chboxSAResetOnFailure.setText("Auto Reset on Failure");
        labEvictionBatchSize.setText("LRU Eviction Batch Size:");
        labJmsRMIPort.setText("RMI Port:");
        labJmsQueueNames.setText("Administrated Queue Names:");
        labJmsTopicNames.setText("Administrated Topic Names:");
        chboxExtendedIndexing.setText("Extended Indexing Enabled");

	    // The storage adapter and cluster URL combos are editable so users can type values that
	    // are not in their models; the code elsewhere reads and writes their editors directly.
	    cmboxSAUrl.setEditable(true);
	    cmboxSAClass.setEditable(true);
	    cmboxClusterConfigURL.setEditable(true);
	    panGeneral.setLayout(gridBagLayout1);
	    panSecurity.setLayout(gridBagLayout2);
	    panPerformance.setLayout(gridBagLayout3);
	    panCacheManager.setLayout(gridBagLayout4);
	    panSA.setLayout(gridBagLayout5);
	    panEntryMatching.setLayout(gridBagLayout6);
	    panEngine.setLayout(gridBagLayout7);
	    panCluster.setLayout(gridBagLayout8);
	    panSSLOptions.setLayout(gridBagLayout11);
	    panPersistence.setLayout(gridBagLayout12);
	    panLeaseManager.setLayout(gridBagLayout14);
	    panMemoryUsage.setLayout(gridBagLayout18);
	    panMemory.setLayout(gridBagLayout19);
	    panJms.setLayout(gridBagLayout20);


	    // Each group panel gets an etched titled border with a small empty inset, giving the
	    // titled sections seen on the tabs.
	    panCacheManager.setBorder(BorderFactory.createCompoundBorder(
			new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(142, 142, 142)),"Cache Manager"),
		    BorderFactory.createEmptyBorder(5,2,5,2)
		));

		panSA.setBorder(BorderFactory.createCompoundBorder(
			new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(142, 142, 142)), "Storage Adapter"),
			BorderFactory.createEmptyBorder(2,2,2,2)
		));

	    panEntryMatching.setBorder(BorderFactory.createCompoundBorder(
			new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(142, 142, 142)), "Indexing"),
			BorderFactory.createEmptyBorder(2,2,2,2)
	    ));

		panEngine.setBorder(BorderFactory.createCompoundBorder(
				new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(142, 142, 142)), "Engine Scalability"),
				BorderFactory.createEmptyBorder(2,2,2,2)
		));

	    panSSLOptions.setBorder(BorderFactory.createCompoundBorder(
			new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(142, 142, 142)), "SSL Options"),
			BorderFactory.createEmptyBorder(2,2,2,2)
	    ));

	    panLeaseManager.setBorder(BorderFactory.createCompoundBorder(
			new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(142, 142, 142)), "Lease Manager"),
			BorderFactory.createEmptyBorder(2,2,2,2)
	    ));

	    panMemoryUsage.setBorder(BorderFactory.createCompoundBorder(
			new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(142, 142, 142)), "Memory Usage Control"),
			BorderFactory.createEmptyBorder(2,2,2,2)
	    ));

	    ///////////////////////////////////////////////////////
	    // Security panel
	    scrollPanSecurity.getViewport().add(panSecCenter, null);
	    panSecCenter.add(panSecurity, BorderLayout.NORTH);
	    panSecurity.add(chboxUserPermis, new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 0, 0), 0, 0));
	    // The negative vertical padding makes the button a little shorter than its default height
	    // so it lines up with the checkbox beside it.
	    panSecurity.add(butEditUserPermis, new GridBagConstraints(1, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 0, 0, 0), 0, -2));
	    panSecurity.add(chboxSSLEncryption, new GridBagConstraints(0, 1, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
	    panSecurity.add(panSSLOptions, new GridBagConstraints(0, 2, 2, 1, 1.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 1, 0));
	    panSSLOptions.add(labSSLStubHandler, new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 5), 0, 0));
	    panSSLOptions.add(txtfSSLStubHandler, new GridBagConstraints(1, 0, 5, 1, 1.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 0), 1, 0));
	    panSSLOptions.add(labSSLKeyStore, new GridBagConstraints(0, 2, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 5), 0, 0));
	    panSSLOptions.add(txtfSSLKeyStore, new GridBagConstraints(1, 2, 5, 1, 1.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 0), 1, 0));
	    panSSLOptions.add(labSSLTrustStore, new GridBagConstraints(0, 3, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 5), 0, 0));
	    panSSLOptions.add(txtfSSLTrustStore, new GridBagConstraints(1, 3, 5, 1, 1.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 0), 1, 0));
	    panSSLOptions.add(labSSLPassword, new GridBagConstraints(0, 4, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 5), 0, 0));
	    // The password field sits at gridx 3, with the confirm label and field at 4 and 5, while
	    // the other SSL rows give their fields gridwidth 5 starting at column 1.
	    panSSLOptions.add(txtfSSLPassword, new GridBagConstraints(3, 4, 1, 1, 1.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 0), 1, 0));
	    panSSLOptions.add(labSSLPassConfirm, new GridBagConstraints(4, 4, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 5, 2, 0), 0, 0));
	    panSSLOptions.add(txtfSSLPassConfirm, new GridBagConstraints(5, 4, 1, 1, 1.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 0), 1, 0));

	    ///////////////////////////////////////////////////////
	    // Cluster panel
	    scrollPanCluster.getViewport().add(panClusterCenter, null);
	    panClusterCenter.add(panCluster, BorderLayout.NORTH);
	    panCluster.add(labClusterConfigURL, new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 2, 2), 0, 0));
	    // The "..." button is added before the combo but placed at gridx 2, to the right of the
	    // combo at gridx 1, which takes all extra width through its weightx of 1.0.
	    panCluster.add(butEditClusterConfigURL, new GridBagConstraints(2, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 0, 2, 5), -9, -4));
	    panCluster.add(cmboxClusterConfigURL, new GridBagConstraints(1, 0, 1, 1, 1.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 2, 2, 2), 1, -3));

	    ///////////////////////////////////////////////////////
	    // Persistence panel
	    scrollPanPersistence.getViewport().add(panPersCenter, null);
	    panPersCenter.add(panPersistence, BorderLayout.NORTH);
	    panCacheManager.add(labCacheSize, new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 5), 0, 0));
	    panCacheManager.add(txtfCacheSize, new GridBagConstraints(1, 0, 3, 1, 1.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 1, 0));
	    panCacheManager.add(labCachePolicy, 	new GridBagConstraints(0, 1, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 5), 0, 0));
	    panCacheManager.add(rbutCachePolicyLRU, 	new GridBagConstraints(1, 1, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 2, 0, 0), 0, 0));
	    panCacheManager.add(rbutCachePolicyAllCache, new GridBagConstraints(2, 1, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
	    panPersistence.add(panSA, new GridBagConstraints(0, 0, 1, 1, 1.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 2, 2, 2), 1, 0));
	    // The storage adapter panel's rows and the page pool combo are built in
	    // createPersistenceFields, which must run before anything reads pagePoolSizeComboBox.
	    createPersistenceFields();

	    ///////////////////////////////////////////////////////
	    // Performance panel
	    scrollPanPerformance.getViewport().add(panPerformCenter, null);
	    panPerformCenter.add(panPerformance, BorderLayout.NORTH);
		panPerformance.add(panEngine, new GridBagConstraints(0, 2, 1, 1, 1.0D, 0.0D, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 1, 0));
		panEngine.add(labMinThreads, new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 5), 0, 0));
		panEngine.add(txtfMinThreads, new GridBagConstraints(1, 0, 1, 1, 1.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 1, 0));
		panEngine.add(labMaxThreads, new GridBagConstraints(0, 1, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 5), 0, 0));
		panEngine.add(txtfMaxThreads, new GridBagConstraints(1, 1, 1, 1, 1.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 1, 0));
	    // The serialization panel is created here, and with it the four serialization items, then
	    // placed at row 0 above indexing at row 1 and engine threads at row 2, even though the
	    // engine panel is added first.
	    JPanel panSerialization = createSerializationPanel();
	    panPerformance.add(panSerialization, new GridBagConstraints(0, 0, 1, 1, 1.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 1, 0));
	    panPerformance.add(panEntryMatching, 	new GridBagConstraints(0, 1, 1, 1, 1.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 1, 0));
		panEntryMatching.add(labNumOfImplicitIndexes, new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 5), 0, 0));
		panEntryMatching.add(txtfNumOfImplicitIndexes, new GridBagConstraints(1, 0, 1, 1, 1.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 1, 0));
		panEntryMatching.add(chboxExtendedIndexing, new GridBagConstraints(0, 1, 2, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 2, 0), 0, 0));

	    ///////////////////////////////////////////////////////
	    // General panel
	    scrollPanGeneral.getViewport().add(panGenCenter, null);
	    panGenCenter.add(panGeneral, BorderLayout.NORTH);
	    panGeneral.add(labConnectionRetries, 	new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 2, 2), 0, 0));
	    panGeneral.add(txtfConnectionRetries, 	new GridBagConstraints(1, 0, 1, 1, 1.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 2, 2, 4), 1, 0));
	    panGeneral.add(chboxSpaceFilters, 	new GridBagConstraints(0, 2, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
	    // The blank labels are placed in the same grid cells as the filters checkbox and its edit
	    // button.
	    panGeneral.add(new JLabel(""), 		new GridBagConstraints(0, 2, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));

	    panGeneral.add(labNotifyRetries, 	new GridBagConstraints(0, 1, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 5, 2, 2), 0, 0));
	    panGeneral.add(txtfNotifyRetries, 	new GridBagConstraints(1, 1, 1, 1, 1.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 4), 0, 0));
	    panGeneral.add(butEditSpaceFilters, 	new GridBagConstraints(1, 2, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, -2));
	    panGeneral.add(new JLabel(""), 			new GridBagConstraints(1, 2, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, -2));
	    panGeneral.add(panLeaseManager, 	new GridBagConstraints(0, 3, 2, 1, 1.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 0, 2), 1, 0));
	    panLeaseManager.add(labExpTimeInterval, new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 5), 0, 0));
	    panLeaseManager.add(txtfExpTimeInterval, new GridBagConstraints(1, 0, 1, 1, 1.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 0), 1, 0));


	    ///////////////////////////////////////////////////////
	    // Memory Manager panel
	    panMemoryUsage.add(chboxMemoryUsageEnable, 	new GridBagConstraints(0, 0, 2, 1, 1.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 0), 0, 0));
	    panMemoryUsage.add(labHighWatermarkPercentage, new GridBagConstraints(0, 1, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
	    panMemoryUsage.add(txtfHighWatermarkPercentage, new GridBagConstraints(1, 1, 1, 1, 1.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
	    panMemoryUsage.add(labLowWatermarkPercentage, 	new GridBagConstraints(0, 2, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
	    panMemoryUsage.add(txtfLowWatermarkPercentage, 	new GridBagConstraints(1, 2, 1, 1, 1.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
	    panMemoryUsage.add(labWriteOnlyBlockPercentage, 	new GridBagConstraints(0, 3, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
	    panMemoryUsage.add(txtfWriteOnlyBlockPercentage, 	new GridBagConstraints(1, 3, 1, 1, 1.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
	    panMemoryUsage.add(labWriteOnlyCheckPercentage, 	new GridBagConstraints(0, 4, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
	    panMemoryUsage.add(txtfWriteOnlyCheckPercentage, 	new GridBagConstraints(1, 4, 1, 1, 1.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
	    panMemoryUsage.add(labEvictionBatchSize, 	new GridBagConstraints(0, 5, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
	    panMemoryUsage.add(txtfEvictionBatchSize, 	new GridBagConstraints(1, 5, 1, 1, 1.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
	    panMemoryUsage.add(labMemUsageRetryCount, 	new GridBagConstraints(0, 6, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
	    panMemoryUsage.add(txtfMemUsageRetryCount, 	new GridBagConstraints(1, 6, 1, 1, 1.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));

	    scrollPanMemory.getViewport().add(panMemCenter, null);
	    panMemCenter.add(panMemory, BorderLayout.NORTH);
	    // The Memory Management tab stacks the cache manager panel above the memory usage panel.
	    panMemory.add(panCacheManager, new GridBagConstraints(0, 0, 1, 1, 1.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 1, 0));
	    panMemory.add(panMemoryUsage, 	new GridBagConstraints(0, 1, 1, 1, 1.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 1, 0));


	    ///////////////////////////////////////////////////////
	    // Dcache panel
	    scrollPanDCache.getViewport().add(panDistCacheCenter, null);
	    panDistCacheCenter.add(panDistCache, BorderLayout.NORTH);


	    ///////////////////////////////////////////////////////
	    // JMS panel
	    scrollPanJms.getViewport().add(panJmsCenter, null);
	    panJmsCenter.add(panJms, BorderLayout.NORTH);
	    // JMS labels are at rows 4, 6 and 8 and their fields at rows 5, 7 and 9, all in column 0,
	    // so each label sits directly above its field.
	    panJms.add(labJmsRMIPort, 	new GridBagConstraints(0, 4, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
	    panJms.add(labJmsTopicNames, 	new GridBagConstraints(0, 6, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
	    panJms.add(labJmsQueueNames, 	new GridBagConstraints(0, 8, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
	    panJms.add(txtfJmsRMIPort, 	new GridBagConstraints(0, 5, 1, 1, 1.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
	    panJms.add(txtfJmsTopicNames, 	new GridBagConstraints(0, 7, 1, 1, 1.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
	    panJms.add(txtfJmsQueueNames, 	new GridBagConstraints(0, 9, 1, 1, 1.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));

	    ///////////////////////////////////////////////////////
	    // Tabbed panel
	    tabbedPanel.add(scrollPanGeneral, "General");
	    tabbedPanel.add(scrollPanPerformance, "Performance");
	    tabbedPanel.add(scrollPanPersistence, "Persistence");
	    tabbedPanel.add(scrollPanCluster, "Cluster");
	    tabbedPanel.add(scrollPanSecurity, "Security");
	    tabbedPanel.add(scrollPanMemory, "Memory Management");
	    tabbedPanel.add(scrollPanDCache, "Master-Local Cache");
	    tabbedPanel.add(scrollPanJms, "JMS");

	    setLayout(new BorderLayout());
	    add(tabbedPanel, BorderLayout.CENTER);
	}

    private void createPersistenceFields() {
        // The storage adapter panel stacks thirteen rows, 0 to 12, in one label and field grid;
        // rows 0 to 4 hold the adapter combos, connection counts and reset flag.
        panSA.add(labSAClass,		new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, new Insets(2, 2, 2, 5), 0, 0));
        panSA.add(cmboxSAClass, 	new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 1, -3));
        panSA.add(labSAUrl, 			new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 5), 0, 0));
        panSA.add(cmboxSAUrl, 		new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 1, -3));
        panSA.add(labSAInitConnections, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 5), 0, 0));
        panSA.add(txtfSAInitConnections, 	new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 1, 0));
        panSA.add(labSAMaxConnections, 	new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 5), 0, 0));
        panSA.add(txtfSAMaxConnections, 	new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 1, 0));
        panSA.add(chboxSAResetOnFailure,	new GridBagConstraints(0, 4, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 1, 0));

        JLabel adapterTypeLabel		= new JLabel("Adapter Type:");
        JLabel databaseNameLabel	= new JLabel("Database Name:");
        JLabel userNameLabel		= new JLabel("User Name:");
        JLabel userPasswordLabel	= new JLabel("User Password:");

        JLabel numberSyncObjectsLabel	= new JLabel("Number Sync Objects:");
        JLabel	checkPointPeriodLabel	= new JLabel("Check Point Period:");
        JLabel	pagePoolSizeLabel		= new JLabel("Page Pool Size:");

        // The combo model holds the same wrapper instances stored in the fields, so
        // initPersistenceSettings can select them by identity.
        PoolSizeWrapper[] itemsArray = {poolSizeWrapper4KB,
        							poolSizeWrapper16KB,
        							poolSizeWrapper32KB,
        							poolSizeWrapper64KB};
        DefaultComboBoxModel comboBoxModel = new DefaultComboBoxModel(itemsArray);

        pagePoolSizeComboBox = new JComboBox(comboBoxModel);

        // The sync-on-commit checkbox, built already ticked, spans both columns of row 5; the
        // database and tuning fields follow in rows 6 to 12.
        panSA.add(syncOnCommitCB,			new GridBagConstraints(0, 5, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 1, 0));
        panSA.add(adapterTypeLabel,			new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,   GridBagConstraints.NONE,   new Insets(2, 2, 2, 5), 0, 0));
        panSA.add(adapterTypeField,			new GridBagConstraints(1, 6, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 1, 0));
        panSA.add(databaseNameLabel,		new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,   GridBagConstraints.NONE,   new Insets(2, 2, 2, 5), 0, 0));
        panSA.add(dbNameField,				new GridBagConstraints(1, 7, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 1, 0));
        panSA.add(userNameLabel,			new GridBagConstraints(0, 8, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,   GridBagConstraints.NONE,   new Insets(2, 2, 2, 5), 0, 0));
        panSA.add(dbUserNameField,			new GridBagConstraints(1, 8, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 1, 0));
        panSA.add(userPasswordLabel,		new GridBagConstraints(0, 9, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,   GridBagConstraints.NONE,   new Insets(2, 2, 2, 5), 0, 0));
        panSA.add(dbUserPasswordField,		new GridBagConstraints(1, 9, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 1, 0));
        panSA.add(numberSyncObjectsLabel,	new GridBagConstraints(0, 10, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 5), 0, 0));
        panSA.add(numberSyncObjectsField,	new GridBagConstraints(1, 10, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 1, 0));

        panSA.add(checkPointPeriodLabel,	new GridBagConstraints(0, 11, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 5), 0, 0));
        panSA.add(checkPointPeriodField,	new GridBagConstraints(1, 11, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 1, 0));
        panSA.add(pagePoolSizeLabel,		new GridBagConstraints(0, 12, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 5), 0, 0));
        panSA.add(pagePoolSizeComboBox,		new GridBagConstraints(1, 12, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 570), 1, 0));
    }

    /**
     * Pairs a display string with a size in bytes; toString supplies the combo text while
     * getPoolSize gives the number that getConfig stores.
     */
    private class PoolSizeWrapper {
    	private String suffix = " ( KB )";
    	private int poolSize;
    	private String description;

    	/**
    	 * The argument is in kilobytes: 64 gives the text "64 ( KB )" and a pool size of 65536
    	 * bytes.
    	 */
    	public PoolSizeWrapper(int poolSizeKB) {
    		this.description = poolSizeKB + suffix;
    		this.poolSize = poolSizeKB * 1024;
    	}

    	public String toString() {
    		return description;
    	}

		public int getPoolSize() {
			return poolSize;
		}
    }

	/**
	 * Lays out the serialization label and combo in a horizontal box; the combo's fixed preferred
	 * and maximum size of 160 by comboHeight stop BoxLayout from stretching it, and the trailing
	 * glue keeps both controls on the left.
	 */
	private JPanel createSerializationPanel() {
		JPanel panSerialization = new JPanel();
		panSerialization.setLayout(new BoxLayout(panSerialization, BoxLayout.X_AXIS));
		panSerialization.setBorder(BorderFactory.createCompoundBorder(
			new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(142, 142, 142)),"Serialization Performance"),
			BorderFactory.createEmptyBorder(2,2,2,2)
		));
		Dimension comboSize = new Dimension(160,comboHeight);
		cmboxSerialType.setPreferredSize(comboSize);
		cmboxSerialType.setMaximumSize(comboSize);
		// The combo items are created here, inside jbInit, and that is why
		// setFirstEnableComponentsMode must run after jbInit.
		initSerializationCombo();
		panSerialization.add(Box.createHorizontalStrut(2));
		panSerialization.add(labSerializationType);
		panSerialization.add(Box.createHorizontalStrut(2));
		panSerialization.add(cmboxSerialType);
		panSerialization.add(Box.createHorizontalGlue());
		return panSerialization;
	}

	private void initSerializationCombo() {
		// The numbers 0 to 3 are what getConfig stores as the serialization type and what
		// updateSettings switches on to choose the item again.
		comboItemNativeSerialization = new ComboItemWrapper("Native Serialization",0);
		comboItemLightSerialization = new ComboItemWrapper("Light Serialization",1);
		comboItemFullSerialization = new ComboItemWrapper("Full Serialization",2);
		comboItemCompressedSerialization = new ComboItemWrapper("Compressed Serialization",3);

		cmboxSerialType.addItem(comboItemNativeSerialization);
		cmboxSerialType.addItem(comboItemLightSerialization);
		cmboxSerialType.addItem(comboItemFullSerialization);
		cmboxSerialType.addItem(comboItemCompressedSerialization);
	}

	
}
