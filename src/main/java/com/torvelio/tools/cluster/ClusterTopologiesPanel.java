/*
 * Shows the cluster-definition panel: a cluster name, a topology combo with a read-only
 * description, and spinners for primary members and backups per primary. At construction the
 * topology list is built from the user-defined cluster schemas first and the predefined ones
 * second. Each schema is parsed into a DOM to read its description and to check for a
 * backup-member-only entry. The selected topology decides whether the backups spinner is enabled;
 * when it is, a change listener on the primaries spinner forces at least one backup if there is a
 * single primary. The item listener reapplies that rule, or zeroes the backups, whenever the
 * selection changes.
 */
package com.torvelio.tools.cluster;

import com.torvelio.core.cluster.ClusterXML;
import com.torvelio.kernel.ResourceLoader;
import com.torvelio.tools.spacebrowser.utils.JSpaceUIUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class ClusterTopologiesPanel extends JPanel
{
	private static final long serialVersionUID = 3833470608427004473L;
	/**
	 * 
	 * Represent cluster topology name and it's description.  
	 */
	class Topology {
		String name;
		String description;
		
		// true - if it's user defined topology, false - predefined  
		boolean isUserDefined;
		
		// true if topology requires that at least 1 backup member exists 
		private boolean _isWithBackupMembersOnly; 
		
		public Topology(String name) {
			this(name, null, false, false);
		}
		
		/**
		 * A null description is stored as "No description", so the description area never receives
		 * null from a Topology.
		 */
		public Topology(String name, String descr, boolean userDefined, boolean isWithBackupMembers) {
			if (name == null) {
				throw new NullPointerException("Topology name is null"); 
			}
			this.name = name;
			this.description = descr != null ? descr : "No description";
			this.isUserDefined = userDefined;
			_isWithBackupMembersOnly = isWithBackupMembers;					
		}
		
		@Override public String toString() {
			return this.name;
		}
		
		@Override public boolean equals(Object obj) {
			if (obj != null && obj instanceof Topology) {
				return this.name.equals(((Topology)obj).name);
			}	
			return false;
		}
		
		/** True if topology requires that at least 1 backup member exists */
		public boolean isWithBackupMembersOnly() {
			return _isWithBackupMembersOnly;
		}
	}
	
	/**
	 * Renders 'topologies' combobox' items, those ones which are user defined schemas 
	 * are rendered using regular font and predefined with bold. 
	 *  
	 */
	class TopologyComboboxRenderer extends DefaultListCellRenderer {
		
		Font regularFont;
		Font boldFont = null;
		
		/**
		 * Both fonts take the family and size of the default renderer's font at construction time
		 * and differ only in style.
		 */
		public TopologyComboboxRenderer() {
			this.regularFont = new Font(getFont().getName(),Font.PLAIN, getFont().getSize());
			this.boldFont = new Font(getFont().getName(),Font.BOLD, getFont().getSize());			
		} 
		
		@Override public  Component getListCellRendererComponent(
				JList list,
				Object value,
				int index,
				boolean isSelected,
				boolean cellHasFocus)
		{
			Component comp = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		     
			// Only Topology values get a font change; any other value keeps the default renderer's
			// font.
			if (value != null && value instanceof Topology) {				
				comp.setFont(((Topology)value).isUserDefined ? this.regularFont : this.boldFont);				
			}
		     
		     return comp;
		}		
	}
	
  Border border1;
  JComboBox cmboxTopologyUserDefined = new JComboBox();
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  GridBagLayout gridBagLayout2 = new GridBagLayout();
  GridBagLayout gridBagLayout3 = new GridBagLayout();
  GridBagLayout gridBagLayout4 = new GridBagLayout();
  JLabel labClusterName = new JLabel();

  JLabel labNumOfBackups = new JLabel();
  JLabel labNumOfMembers = new JLabel();
  JTextArea labTopologyDescription = new JTextArea();
  JScrollPane scrollPanTopologyDescription = new JScrollPane(labTopologyDescription);
  JPanel panClusterMembers = new JPanel();
  JPanel panClusterName = new JPanel();
  JPanel panTopology = new JPanel();
  TitledBorder titledBorder1;
  JTextField txtfClusterName = new JTextField();

  private JSpinner numOfBackupsSpinner;
  private JSpinner numOfPrimaryMembersSpinner;
  // The single-primary rule on the backups spinner, reapplied when a backup topology is selected
  private ChangeListener singlePrimaryRule;

  DocumentBuilderFactory docFactory = null;
  DocumentBuilder docBuilder = null;
  
  private static Logger _logger = Logger.getLogger("com.gigaspaces.admin.ui.cluster.view");

  public ClusterTopologiesPanel()
  {
		try
		{
			jbInit();
			createListeners();
			docFactory = DocumentBuilderFactory.newInstance();
			// schemas are parsed without resolving external entities
			docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			docBuilder = docFactory.newDocumentBuilder();
			setDefaultValues();
		}
		catch(Exception ex)
		{
			if (_logger.isLoggable(Level.SEVERE))
			_logger.log(Level.SEVERE,ex.toString(),ex);
		}    
  }

  void jbInit() throws Exception
	{
		// The primaries start at 2 with a minimum of 1, and the backups start at 0 with a minimum
		// of 0; both step by 1 and stop at 1000000.
		SpinnerNumberModel numOfPrimaryMembersSpinnerModel = new SpinnerNumberModel(2, 1, 1000000, 1);
		final SpinnerNumberModel numOfBackupsSpinnerModel = new SpinnerNumberModel(0, 0, 1000000, 1);
		
		numOfPrimaryMembersSpinner = new JSpinner(numOfPrimaryMembersSpinnerModel);
		numOfBackupsSpinner = new JSpinner(numOfBackupsSpinnerModel);
		// The listener is kept in singlePrimaryRule so createListeners can run it directly; it
		// never reads its event argument, so passing null is allowed. Trace: the backups spinner
		// is enabled with 0 backups and the primaries go from 2 to 1, so the minimum becomes 1 and
		// the value becomes 1. When the primaries go back to 2 the minimum drops to 0, but the
		// value stays at 1. While the backups spinner is disabled, nothing is changed.
		numOfPrimaryMembersSpinner.addChangeListener(singlePrimaryRule = new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				int primaryMembersNumber = (Integer)numOfPrimaryMembersSpinner.getValue(); 
				if (numOfBackupsSpinner.isEnabled()) {
					// if topology have backup member only and there is a single
					// primary member - we need to set a backups member number to 1 
					if (primaryMembersNumber == 1) {
						numOfBackupsSpinnerModel.setMinimum(Integer.valueOf(1));
						if (((Integer)numOfBackupsSpinnerModel.getValue()).intValue() == 0) {
							numOfBackupsSpinnerModel.setValue(Integer.valueOf(1));
						}
					} else if (primaryMembersNumber > 1) {
						numOfBackupsSpinnerModel.setMinimum(Integer.valueOf(0));
					}
				} 					
			}
		});
		
		border1 = BorderFactory.createEtchedBorder(Color.white,new Color(156, 156, 158));
		titledBorder1 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(156, 156, 158)),"Cluster Members");
		this.setLayout(gridBagLayout1);
		panClusterName.setBorder(BorderFactory.createCompoundBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(156, 156, 158)),"General settings"),BorderFactory.createEmptyBorder(2, 2, 2, 2)));
		panClusterName.setLayout(gridBagLayout2);
		labClusterName.setText("Cluster Name");
		panTopology.setBorder(BorderFactory.createCompoundBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(156, 156, 158)),"Select Topology"),BorderFactory.createEmptyBorder(2, 2, 2, 2)));
		panTopology.setLayout(gridBagLayout3);
		scrollPanTopologyDescription.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(156, 156, 158)),"Description"));
		panClusterMembers.setBorder(titledBorder1);
		panClusterMembers.setLayout(gridBagLayout4);
		labNumOfMembers.setText("Number of primary members:");
		labNumOfBackups.setText("Number of backup members per primary:");
		numOfPrimaryMembersSpinner.setToolTipText("");
		labTopologyDescription.setLineWrap(true);
		labTopologyDescription.setWrapStyleWord(true);
		labTopologyDescription.setEditable(false);
		labTopologyDescription.setRows(7);
		// The text area borrows the label's font and background, so the description reads like a
		// label rather than an input field.
		labTopologyDescription.setFont(labClusterName.getFont());
		labTopologyDescription.setBackground(labClusterName.getBackground());
		
		Dimension textAreaScrollPaneSize = new Dimension(100, 150);
		this.scrollPanTopologyDescription.setPreferredSize(textAreaScrollPaneSize);
		this.scrollPanTopologyDescription.setMinimumSize(textAreaScrollPaneSize);
		
		cmboxTopologyUserDefined.setRenderer(new TopologyComboboxRenderer());
		
		panClusterName.add(labClusterName,new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
		panClusterName.add(txtfClusterName,new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		panTopology.add(scrollPanTopologyDescription,new GridBagConstraints(0, 3, 2, 1, 1.0, 1.0
				,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		panTopology.add(cmboxTopologyUserDefined,new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));

		panClusterMembers.add(labNumOfMembers,new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
		panClusterMembers.add(numOfPrimaryMembersSpinner,new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		panClusterMembers.add(labNumOfBackups,new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
		panClusterMembers.add(numOfBackupsSpinner,new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		this.add(panClusterName, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		this.add(panTopology, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		this.add(panClusterMembers, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
	}
  
  private void createListeners() {
	  cmboxTopologyUserDefined.addItemListener(new ItemListener() {
		public void itemStateChanged(ItemEvent e) {
			// JComboBox fires this for the item losing selection and then for the newly selected
			// one. The last call therefore decides the description and the spinner state.
			Topology selectedTopology = (Topology)e.getItem();
			setTopologyDescription(selectedTopology.description);
			numOfBackupsSpinner.setEnabled(selectedTopology.isWithBackupMembersOnly());
			if (!selectedTopology.isWithBackupMembersOnly()) {
				// Topologies without backup members always report zero backups, because
				// getNumOfBackups returns the spinner value even when the spinner is disabled.
				numOfBackupsSpinner.setValue(Integer.valueOf(0));
			} else {
				// The primaries may have changed, or the count been zeroed, while the spinner
				// was disabled, so the single-primary rule is applied again.
				singlePrimaryRule.stateChanged(null);
			}
		}
	});	  
  }
  
  /*
   * Iterate over available cluster schema topologies (predefined and user defined)
   * and build up a vector 
   */
  void setDefaultValues() throws ParserConfigurationException, IOException, SAXException
	{
		setEnabled(true);
		
		// The vector is sized for the user-defined schemas; the predefined ones are added after
		// ensureCapacity grows it.
		String[] userDefined = ResourceLoader.getClusterSchemas();
		Vector<Topology> topologies = new Vector<Topology>(userDefined.length);

		//  get all the user defined topologies first
		for (int i = 0; i < userDefined.length; i++) {
			// try-with-resources closes each schema stream even when parsing fails.
			try (InputStream schemaInputStream = ResourceLoader.findClusterXSLSchema(userDefined[i])) {
				Document doc = docBuilder.parse(schemaInputStream);
				topologies.addElement(new Topology(userDefined[i], getTopologyDescription(doc), true, hasBackupMembers(doc)));
			}catch (Exception exc) {
				_logger.log(Level.SEVERE, "Failed to proceed \"" + userDefined[i] + "\" cluster schema. " + exc.toString(),
						exc);
			}
		}
		
		// append predefined schema names 
		topologies.ensureCapacity(topologies.size() + ClusterXML.CLUSTER_PREDEFINED_SCHEMAS.length);
		for (int i = 0; i < ClusterXML.CLUSTER_PREDEFINED_SCHEMAS.length; i++) {
			try (InputStream schemaInputStream = ResourceLoader.findClusterXSLSchema(ClusterXML.CLUSTER_PREDEFINED_SCHEMAS[i])) {
				Document doc = docBuilder.parse(schemaInputStream);				
				String topologyDescr = getTopologyDescription(doc);
				Topology top = new Topology(ClusterXML.CLUSTER_PREDEFINED_SCHEMAS[i], topologyDescr, false, hasBackupMembers(doc));
				// contains() matches by name, so a predefined schema whose name is already taken
				// by a user-defined one is skipped. The user-defined entry wins and is drawn in
				// the regular font.
				if (!topologies.contains(top)) {
					topologies.addElement(top);
				}
			}catch (Exception exc) {
				_logger.log(Level.SEVERE, "Failed to proceed \"" + ClusterXML.CLUSTER_PREDEFINED_SCHEMAS[i] + 
						"\" cluster schema. " +	exc.toString(), exc);
			}
		}
		
		this.setTopologyUserDefined(topologies);
	}
  
 private String getTopologyDescription(Document clusterSchemaDoc) {
	 return ClusterXML.getNodeValueIfExists(clusterSchemaDoc.getDocumentElement(), "description");
 }
 
 /**
  * True when the lookup for backup-member-only returns any non-null value, whatever its text.
  */
 private boolean hasBackupMembers(Document clusterSchemaDoc) {
	 String backupMembersNodeValue = ClusterXML.getNodeValueIfExists(clusterSchemaDoc.getDocumentElement(), "backup-member-only");
	 return backupMembersNodeValue != null;
}
  
  
  public String getClusterName(){return txtfClusterName.getText().trim();}
  public void setClusterName(String clusterName){txtfClusterName.setText(clusterName);}

  /**
   * Only an enabled spinner commits its typed text; a bad entry is reported as a ParseException
   * with the message below. A disabled spinner just returns its current model value.
   */
  public int getNumOfBackups() throws ParseException
  {
	  if ( numOfBackupsSpinner.isEnabled() )
	  {
		  try
		  {
			  numOfBackupsSpinner.commitEdit();
		  }
		  catch ( ParseException pe )
		  {
			  throw new ParseException("Number of backup members is not valid.", 1);
		  }
	  }
	  
	  return (Integer)numOfBackupsSpinner.getValue();
  }

  public void setNumOfBackups(int numOfBackups){numOfBackupsSpinner.setValue(Integer.valueOf(numOfBackups));}
  
  /**
   * Same pattern as getNumOfBackups: the edit is committed only while the spinner is enabled, and
   * a failed commit becomes a ParseException with a readable message.
   */
  public int getNumOfMembers() throws ParseException
  {
	  if (numOfPrimaryMembersSpinner.isEnabled())
	  {
		  try
		  {
			  numOfPrimaryMembersSpinner.commitEdit();
		  }
		  catch (ParseException pe)
		  {
			  throw new ParseException("Number of primary members is not valid.", 1);
		  }
	  }
	  
	  return (Integer)numOfPrimaryMembersSpinner.getValue();
  }

  public void setNumOfMembers(int numOfMembers){numOfPrimaryMembersSpinner.setValue(Integer.valueOf(numOfMembers));}

  /**
   * Returns the selected topology's name through toString; a selection must exist.
   */
  public String getSelectedTopology(){return cmboxTopologyUserDefined.getSelectedItem().toString();}

  /**
   * The new model selects its first element. The description and the backups spinner state for
   * that element are applied here directly, so they match the model without waiting for a
   * selection event. A null or empty vector leaves the description and spinner as they were.
   */
  public void setTopologyUserDefined(Vector<Topology> elements)
  {
	  cmboxTopologyUserDefined.setModel(new DefaultComboBoxModel(elements));
	  if (elements != null && elements.size() > 0) {
		  Topology firstTopology = elements.get(0);
		  setTopologyDescription(firstTopology.description);
		  numOfBackupsSpinner.setEnabled(firstTopology.isWithBackupMembersOnly());
	  }
  }

  /**
   * Matches by exact name over every combo entry and keeps the last match; an unknown name throws
   * IllegalArgumentException. The combo is enabled before selecting, and the selection fires the
   * item listener, which updates the description and the backups.
   */
  public void setSelectedTopology(String topologyName)
  {
    Object item = null;

    for (int i = 0; i < cmboxTopologyUserDefined.getModel().getSize(); i++)
    {
			if ( ((Topology)cmboxTopologyUserDefined.getItemAt(i)).name.equals(topologyName) )
			  item = cmboxTopologyUserDefined.getItemAt(i);
    }
    if (item == null)
    {
      throw new IllegalArgumentException("The " + topologyName + " don't exists");
    }

    cmboxTopologyUserDefined.setEnabled(true);
    cmboxTopologyUserDefined.setSelectedItem(item);
  }

  /**
   * Enables or disables every child, but the cluster name panel always stays enabled. On enable,
   * the backups spinner follows the selected topology in the combo.
   */
  public void setEnabled(boolean b)
  {
    // The panel-wide status is set first, and the cluster-name panel is then switched back on, so
    // that panel stays editable even when b is false. On enable, the backups spinner is corrected
    // afterwards, because the blanket enable also turns it on for topologies that have no backups.
    super.setEnabled(b);

    JSpaceUIUtils.setAWTComponentsStatus(this, b);
    JSpaceUIUtils.setAWTComponentsStatus(panClusterName, true);
    
    if (b){
    	// set status for num of backups spinner according
    	// to the selected schema in topologies combox
    	if (cmboxTopologyUserDefined.getModel().getSize() > 0) {
    		Topology selectedTopology = (Topology)cmboxTopologyUserDefined.getSelectedItem();    		
    		numOfBackupsSpinner.setEnabled(selectedTopology.isWithBackupMembersOnly());
    	}   	
    }
  }

  /**
   * Selecting index 0 fires the item listener when the selection changes. The primaries are then
   * set to 2, which through singlePrimaryRule lowers the backup minimum to 0 if the backups
   * spinner is enabled. The backups are then set to 0.
   */
  public void reset()
  {
    setEnabled(true);
        
    this.txtfClusterName.setText("");
    if (cmboxTopologyUserDefined.getModel().getSize() > 0) { 
    	this.cmboxTopologyUserDefined.setSelectedIndex(0);
    }
    this.numOfPrimaryMembersSpinner.setValue(Integer.valueOf(2));
    this.numOfBackupsSpinner.setValue(Integer.valueOf(0));
  }
  
  /**
   * Changes only the member-count components; the spinner's topology-driven state is not
   * reapplied, so callers that re-enable must restore it themselves.
   */
  public void setEnabledMembersPanel(boolean b)
  {
    JSpaceUIUtils.setAWTComponentsStatus(panClusterMembers, b);
  }
  
  private void setTopologyDescription(String description) {
	  labTopologyDescription.setText(description);
	  // Moves the caret to the start, so the scroll pane shows the top of a long description
	  // rather than its end.
	  labTopologyDescription.setCaretPosition(0);
  }
}
