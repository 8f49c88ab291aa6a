/*
 * Builds the space configuration panel of the browser: a north area with the space name, a schema
 * combo, state and schema path fields and the Private, Persistent, Clustered and Load On Startup
 * checkboxes, a center card area that switches between a standard and an advanced sub-panel, and a
 * south row of buttons. The panel runs in one of two modes fixed at construction. Creation mode is
 * chosen by passing a create dialog; it shows Reset and allows editing. View mode shows Save and
 * Save As and keeps the checkboxes read-only. Data flows in through updateDialog, which fills
 * every control and both sub-panels from a SpaceConfig. It flows out through getConfig, which
 * merges the sub-panel settings with this panel's checkboxes. Save pushes that config to the
 * remote space admin on a worker thread, and Save As writes it to an XML file chosen by the user.
 */
package com.torvelio.tools.spacebrowser;

import com.torvelio.core.IJSpace;
import com.torvelio.core.JSpaceAttributes;
import com.torvelio.core.JSpaceState;
import com.torvelio.core.SpaceConfigFactory;
import com.torvelio.core.admin.IRemoteJSpaceAdmin;
import com.torvelio.core.admin.SpaceConfig;
import com.torvelio.core.client.JSpaceProxyWrapper;
import com.torvelio.core.filters.GenericPrincipal;
import com.torvelio.kernel.Environment;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.tools.spacebrowser.utils.JSpaceUIUtils;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.rmi.RemoteException;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileFilter;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The <code>SpaceConfigPanel</code> is dialog that allows to create, save, save as page of space configuration
 *
 */
public class SpaceConfigPanel extends JPanel
    implements ActionListener, ItemListener {

    // view modes
    private final String MODE_STANDARD = "Standard";
    /**
     * The two mode strings serve as the CardLayout card names, the view-mode button labels and the
     * border title suffix. The view-mode listener shows the card whose name equals the button
     * text, so the labels and card names must stay identical.
     */
    private final String MODE_ADVANCED = "Advanced";

    // property keys for dialog
    private static final String DIALOG_NEWSPACE_CLASSES =
            "dialog.newspace.rdbms.classes";
    /**
     * Resource keys read in init through SpaceBrowser.getResources. The class and URL lists become
     * the shared storage adapter combo models. The persist URL list replaces the URL items when a
     * non-JDBC adapter class is picked.
     */
    private static final String DIALOG_NEWSPACE_URLS =
            "dialog.newspace.rdbms.urls";
    private static final String DIALOG_NEWSPACE_URLS_PERSIST =
            "dialog.newspace.rdbms.urlspesist";

    public static final String MSG_ERROR_SA =
            "Please define storage adapter class and url value.";
    public static final String MSG_ERROR_CLUSTER_URL =
            "Please define cluster configuration file name.";
    public static final String MSG_ERROR_CLUSTER_REPLICATION_GROUP =
            "Please define replication group for dynamic member.";

    // main panels
    private JPanel panNorth = new JPanel();
    /**
     * Holds the four attribute checkboxes and is nested inside panNorth under an etched
     * "Attributes" border.
     */
    private JPanel panAttributes = new JPanel();
    private JPanel panSouth = new JPanel();
    /**
     * Hosts the standard and advanced sub-panels as CardLayout cards named by the mode strings.
     */
    private JPanel panCenter = new JPanel();

    // labels
    private JLabel labSpaceName = new JLabel();
    private JLabel labSpaceState = new JLabel();

    // text fields
    JTextField txtfSpaceName = new JTextField();
    /**
     * Added to the layout only in view mode and never editable; updateSpaceState writes the state
     * text into it.
     */
    private JTextField txtfSpaceState = new JTextField();

    /**
     * Items are the keys of curSpaceSchemasMap plus any schema name added by updateDialog. A user
     * selection reloads the whole dialog from the matching config.
     */
    private JComboBox schemasCombo = new JComboBox();

    // buttons
    private JButton butViewMode = new JButton();
    private JButton butReset = new JButton();
    private JButton saveButton = new JButton();
    private JButton saveAsButton = new JButton();

    // check boxes
    private JCheckBox chboxPrivate = new JCheckBox();
    JCheckBox chboxPersistent = new JCheckBox();
    JCheckBox chboxClustered = new JCheckBox();
    private JCheckBox chboxLoadOnStartup = new JCheckBox();

    // layouts
    private BorderLayout borderLayout1 = new BorderLayout();
    private GridBagLayout gridBagLayout_NorthPanel = new GridBagLayout();
    private GridBagLayout gridBagLayout_AttributesPanel = new GridBagLayout();
    private GridBagLayout gridBagLayout_SouthPanel = new GridBagLayout();
    private CardLayout cardLayout_panCenter = new CardLayout();

    /**
     * Title starts as "Standard" and is rewritten on every view-mode switch.
     */
    private TitledBorder titledBorder1;
    /**
     * Shows whether the current config came from a schema file or a configuration file. It is
     * placed in the layout only outside new-space creation.
     */
    private JLabel loadFromLabel = new JLabel();
    private JTextField schemaFilePathField = new JTextField();

    // all other properties
    private SpaceBrowser m_spaceBrowser;
    /**
     * Non-null only in creation mode; Reset calls its cleanup before restoring defaults.
     */
    private ICreateSpace m_createDialog;
    private JFrame _parentFrame;
    private boolean m_isCreateMode;
    /**
     * Flipped on every view-mode click. getConfig reads it to decide whether the standard panel's
     * values must first be copied into the advanced panel.
     */
    private boolean m_isAdvancedMode;

    /**
     * The advanced panel is always the one that builds the SpaceConfig returned by getConfig,
     * whichever card is visible.
     */
    SpaceConfigAdvancedPanel advancedPanel;
    private SpaceConfigStandardPanel standardPanel;
    private String[] storAdapterClasses;
    private String[] storAdapterUrls;
    private String[] storAdapterUrlsPersist;
    /**
     * Guard flag raised while the schemas combo is changed from code (new model, added or selected
     * item), so itemStateChanged ignores the selection events those calls fire and does not reload
     * the dialog recursively.
     */
    private boolean initCombo = false;

    /**
     * Created once in init and handed to both sub-panels, so both see the same class and URL
     * lists.
     */
    private ComboBoxModel m_modelSAClasses, m_modelSAUrls;

    private static final String SPACE_SOURCE_CONFIG_FILE = "Configuration File";
    private static final String SPACE_SOURCE_SCHEMA_FILE = "Schema File";

    /**
     * Two-level cache: container name maps to a Hashtable of space name to SpaceConfig.
     * updateDialog fills it, ConfigUpdater overwrites an entry after a save, and cleanup empties
     * it.
     */
    Hashtable conConfigTable = new Hashtable();
    /**
     * Template used by Reset; it is cloned, never edited in place.
     */
    SpaceConfig m_defaultSpaceConfig;
    private IJSpace m_spaceProxy;
    /**
     * Last config shown by updateDialog(SpaceConfig, boolean). getConfig, Save, Save As and
     * getContainerName read its schema or container name, so it must be set before any of them
     * runs.
     */
    private SpaceConfig curSpaceConfig;
    /**
     * Schema name to SpaceConfig; supplied by setDefaultSpaceConfig and used both to fill the
     * schemas combo and to resolve a selection.
     */
    private Map curSpaceSchemasMap;

    /**
     * Set in the constructor before jbInit, because createSchemasBox reads it while building the
     * layout.
     */
    private boolean isNewSpaceCreationMode = false;


    private static final Logger _logger = Logger.getLogger("com.gigaspaces.admin.ui.spacebrowser");

    /**
     * Creates new <code>SpaceConfigPanel</code> that allows only to view/ update space configuration
     */
    public SpaceConfigPanel(JFrame parentFrame, SpaceBrowser browser) {
        // A null create dialog puts the panel in view/update mode.
        this(parentFrame, browser, null);
    }

    /**
     * Creates new <code>SpaceConfigPanel</code>
     */
    public SpaceConfigPanel(JFrame parentFrame, SpaceBrowser browser, ICreateSpace dialog) {
        m_spaceBrowser = browser;
        m_createDialog = dialog;
        this._parentFrame = parentFrame;
        // This flag and m_isCreateMode below are both derived from the dialog argument and must be
        // set before jbInit, which lays out rows according to them.
        if (m_createDialog != null) {
            isNewSpaceCreationMode = true;
        }
        // true if dialog is shown during space creation
        this.m_isCreateMode = (dialog != null);

        // The order matters: jbInit builds the static layout, init creates the sub-panels and
        // listeners, and setFirstEnableComponentsMode needs those sub-panels. Any exception is
        // only printed, which leaves the panel partly built.
        try {
            this.jbInit();
            init();
            setFirstEnableComponentsMode();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * GUI initialization
     */
    private void jbInit()
            throws Exception {
        this.panNorth.setLayout(this.gridBagLayout_NorthPanel);
        this.panSouth.setLayout(this.gridBagLayout_SouthPanel);

        this.labSpaceName.setText("Space Name:");
        this.labSpaceState.setText("Space State:");
        // The initial label "Advanced" is the card the first click will show.
        this.butViewMode.setText("Advanced");
        this.butReset.setText("Reset");

        this.chboxPrivate.setText("Private");

        this.chboxPersistent.setText("Persistent");
        this.chboxClustered.setText("Clustered");
        this.chboxLoadOnStartup.setText("Load On Startup");
        this.chboxLoadOnStartup.setMnemonic('L');

        this.chboxPrivate.setMnemonic('v');

        this.saveButton.setText("Save");
        this.saveAsButton.setText("Save As...");
        this.saveButton.setMnemonic('s');

        /** add components to panNorth */
        this.panNorth.add(this.labSpaceName,
                new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets(0, 5, 0, 5), 0, 0));

        this.panNorth.add(this.txtfSpaceName,
                new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
                        GridBagConstraints.CENTER,
                        GridBagConstraints.HORIZONTAL,
                        new Insets(2, 2, 2, 3), 0, 0));

        // Row 2 holds the schemas combo together with the optional "Loaded from" label.
        Box schemasBox = createSchemasBox();
        JLabel schemasLabel = new JLabel("Schemas:");
        this.panNorth.add(schemasLabel,
                new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets(0, 5, 0, 5), 0, 0));
        this.panNorth.add(schemasBox,
                new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0,
                        GridBagConstraints.CENTER,
                        GridBagConstraints.HORIZONTAL,
                        new Insets(0, 1, 0, 5), 0, 0));

        // The state row exists only in view mode. In creation mode the rows below move up by one,
        // which is why their gridy values below use 3 or 4 and 4 or 5.
        if (!m_isCreateMode) {
            this.panNorth.add(this.labSpaceState,
                    new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
                            GridBagConstraints.WEST, GridBagConstraints.NONE,
                            new Insets(0, 5, 0, 5), 0, 0));
            this.panNorth.add(this.txtfSpaceState,
                    new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0,
                            GridBagConstraints.CENTER,
                            GridBagConstraints.HORIZONTAL,
                            new Insets(2, 2, 2, 3), 0, 0));
        }

        JLabel explSchemaPathLabel = new JLabel("Schema loaded from:");
        this.panNorth.add(explSchemaPathLabel,
                new GridBagConstraints(0, m_isCreateMode ? 3 : 4, 1, 1, 0.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets(0, 5, 0, 5), 0, 0));
        this.panNorth.add(schemaFilePathField,
                new GridBagConstraints(1, m_isCreateMode ? 3 : 4, 1, 1, 1.0, 0.0,
                        GridBagConstraints.CENTER,
                        GridBagConstraints.HORIZONTAL,
                        new Insets(2, 2, 2, 3), 0, 0));

        // Spans both columns so the attribute checkboxes line up under the label and field
        // columns.
        this.panNorth.add(this.panAttributes,
                new GridBagConstraints(0, m_isCreateMode ? 4 : 5, 2, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER,
                        GridBagConstraints.HORIZONTAL,
                        new Insets(0, 0, 0, 0), 0, 0));

        /** add components to panAttributes */
        this.panAttributes.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(142, 142, 142)), "Attributes"));
        this.panAttributes.setLayout(this.gridBagLayout_AttributesPanel);

        this.panAttributes.add(this.chboxPrivate,
                new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets(0, 5, 0, 0), 0, 0));

        this.panAttributes.add(this.chboxPersistent,
                new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets(0, 5, 0, 0), 0, 0));

        this.panAttributes.add(this.chboxClustered,
                new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets(0, 5, 0, 0), 0, 0));

        this.panAttributes.add(chboxLoadOnStartup,
                new GridBagConstraints(3, 0, 1, 1, 1.0, 0.0,
                        GridBagConstraints.EAST, GridBagConstraints.NONE,
                        new Insets(0, 5, 0, 0), 0, 0));

        /** add components to panSouth */
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weightx = 0.0;
        // The same constraints object is reused for each button. GridBagLayout keeps its own copy
        // at add time, so changing gridx afterwards only affects the buttons added later.
        this.panSouth.add(this.butViewMode, gridBagConstraints);
        gridBagConstraints.gridx = 1;
        // Creation mode shows Reset next to the view-mode button. View mode shows Save and Save As
        // instead.
        if (m_isCreateMode) {
            this.panSouth.add(this.butReset, gridBagConstraints);
        } else {
            this.panSouth.add(this.saveButton, gridBagConstraints);
            gridBagConstraints.gridx = 2;
            this.panSouth.add(this.saveAsButton, gridBagConstraints);
        }

        this.titledBorder1 =
                new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(134, 134, 134)), "Space Configuration - Standard");
        // The titled border is kept in a field so the view-mode listener can retitle it.
        this.setBorder(this.titledBorder1);
        this.setLayout(this.borderLayout1);
        this.add(this.panNorth, BorderLayout.NORTH);
        this.add(this.panSouth, BorderLayout.SOUTH);
    }

    /**
     * Builds row 2: a fixed-size schemas combo and, outside creation, a bold label naming the
     * config source, pushed left by trailing glue.
     */
    private Box createSchemasBox() {
        Box schemasBox = new Box(BoxLayout.X_AXIS);
        Dimension comboSize = new Dimension(190, 22);
        this.schemasCombo.setPreferredSize(comboSize);
        this.schemasCombo.setMaximumSize(comboSize);
        // The "default" placeholder is discarded when updateSchemasCombo installs a new model.
        this.schemasCombo.addItem("default");
        this.schemasCombo.addItemListener(this);
        schemasBox.add(this.schemasCombo);
        // The loaded-from label is created and styled only when the panel is not creating a new
        // space; updateDialog still sets its text in both cases.
        if (!isNewSpaceCreationMode) {
            JLabel loadSourceInformLabel = new JLabel("Loaded from: ");
            Font curFont = this.loadFromLabel.getFont();
            Font boldFont = new Font(curFont.getName(), Font.BOLD, curFont.getSize());
            this.loadFromLabel.setFont(boldFont);
            schemasBox.add(Box.createHorizontalStrut(15));
            schemasBox.add(loadSourceInformLabel);
            schemasBox.add(this.loadFromLabel);
            schemasBox.add(Box.createHorizontalGlue());
        }
        return schemasBox;
    }

    /**
     * Reacts only to SELECTED events of the schemas combo that come from the user, since initCombo
     * is false at that time. It reloads all controls from the chosen schema's config while keeping
     * the space name the user typed.
     */
    public void itemStateChanged(ItemEvent e) {
        Object source = e.getSource();
        if ((e.getStateChange() == ItemEvent.SELECTED) && (source == this.schemasCombo)
            && (!this.initCombo)) {
            Object selItem = e.getItem();
            SpaceConfig spaceConfig = (SpaceConfig) this.curSpaceSchemasMap.get(selItem);
            String curSpaceName = this.txtfSpaceName.getText();
            // updateDialog overwrites the name field with the schema's space name, so the typed
            // name is saved first and restored right after.
            updateDialog(spaceConfig, false);
            this.txtfSpaceName.setText(curSpaceName);
            String schemaPath = spaceConfig.getSchemaPath();
            this.schemaFilePathField.setText(schemaPath);
        }
    }

    public String getSelectedSchemaName() {
        // The cast assumes every combo item is a String, which holds for the map keys and schema
        // names added here.
        return (String) this.schemasCombo.getSelectedItem();
    }

    /**
     * ActionListener for "Save" and "Save As" buttons
     */
    public void actionPerformed(ActionEvent event) {
        // Only Save and Save As are registered with this listener; any other source is ignored.
        Object source = event.getSource();
        if (source == this.saveButton) {
            invokeSave();
        } else if (source == this.saveAsButton) {
            invokeSaveAs();
        }
    }

    /**
     * Sets state of LoadOnStartup checkbox
     */
    public void setLoadOnStartupCheckBoxSelected(boolean isSelected) {
        this.chboxLoadOnStartup.setSelected(isSelected);
    }

    /**
     * Initialize all other components
     */
    private void init() throws Exception {
        // read space configuration from resource file
        this.storAdapterClasses = SpaceBrowser.getResources(DIALOG_NEWSPACE_CLASSES);
        // These arrays come from resources and feed the two combo models below;
        // storAdapterUrlsPersist is used only by comboBoxAction.
        this.storAdapterUrls = SpaceBrowser.getResources(DIALOG_NEWSPACE_URLS);
        this.storAdapterUrlsPersist = SpaceBrowser.getResources(DIALOG_NEWSPACE_URLS_PERSIST);

        // Both sub-panels receive this panel as owner and the same mode flag, so they show the
        // same create or view behaviour.
        this.advancedPanel = new SpaceConfigAdvancedPanel(this, _parentFrame, m_spaceBrowser, m_isCreateMode);
        this.standardPanel = new SpaceConfigStandardPanel(this, _parentFrame, m_spaceBrowser, m_isCreateMode);

        this.m_modelSAClasses = new DefaultComboBoxModel(this.storAdapterClasses);
        this.m_modelSAUrls = new DefaultComboBoxModel(this.storAdapterUrls);

        // Giving the same model instances to both panels keeps their adapter class and URL lists
        // identical.
        this.advancedPanel.setModelForSAComboBoxes(m_modelSAClasses, m_modelSAUrls);
        this.standardPanel.setModelForSAComboBoxes(m_modelSAClasses, m_modelSAUrls);

        // add listeners
        this.advancedPanel.cmboxSAClass.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // comboBoxAction refills the URL combo and sets the tooltip on the panel
                        // passed here.
                        comboBoxAction(e, advancedPanel);
                    }
                });

        this.standardPanel.cmboxSAClass.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        comboBoxAction(e, advancedPanel);
                    }
                });

        // Cards are keyed by the mode strings; the standard card is shown first because it is
        // added first.
        this.panCenter.setLayout(this.cardLayout_panCenter);
        this.panCenter.add(MODE_STANDARD, this.standardPanel);
        this.panCenter.add(MODE_ADVANCED, this.advancedPanel);
        this.add(this.panCenter, BorderLayout.CENTER);

        this.saveButton.addActionListener(this);
        this.saveAsButton.addActionListener(this);
        this.chboxClustered.setMnemonic(KeyEvent.VK_T);
        this.chboxClustered.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // In view mode the toggle a click makes is reverted at once, so the box
                        // acts read-only. In creation mode the new state enables or disables the
                        // cluster controls of both sub-panels.
                        if (!m_isCreateMode) {
                            chboxClustered.setSelected(!chboxClustered.isSelected());
                        } else {
                            boolean status = chboxClustered.isSelected();
                            advancedPanel.setClusterTabEnabled(status, true);
                            standardPanel.setClusterEnabled(status);
                        }
                    }
                });

        this.chboxPersistent.setMnemonic(KeyEvent.VK_P);
        this.chboxPersistent.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        if (!m_isCreateMode) {
                            // Same revert-or-enable pattern as the Clustered box, applied to the
                            // persistence controls.
                            chboxPersistent.setSelected(!chboxPersistent.isSelected());
                        } else {
                            boolean status = chboxPersistent.isSelected();
                            advancedPanel.setPersistenceTabEnabled(status, true);
                            standardPanel.setPersistenceEnabled(status);
                        }
                    }
                });

        this.butViewMode.setMnemonic(KeyEvent.VK_A);
        this.butViewMode.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // The button text names the card to show next. Example: text "Advanced"
                        // shows the advanced card, sets the text to "Standard" and the title to
                        // "Space Configuration - Advanced", then copies the standard settings into
                        // the advanced panel so the visible panel holds the latest values.
                        String mode = butViewMode.getText();
                        cardLayout_panCenter.show(panCenter, mode);
                        String newMode = mode.equals(MODE_STANDARD) ? MODE_ADVANCED : MODE_STANDARD;
                        butViewMode.setText(newMode);
                        titledBorder1.setTitle("Space Configuration - " + mode);
                        m_isAdvancedMode = !m_isAdvancedMode;
                        // Settings are copied from the panel being left into the panel being
                        // shown.
                        if (mode.equals(MODE_STANDARD)) {
                            advancedPanel.copySettingsTo(standardPanel);
                        } else {
                            standardPanel.copySettingsTo(advancedPanel);
                        }
                        // Ensure that everything is laid out/refreshed
                        validate();
                        repaint();
                    }
                });

        this.butReset.setMnemonic(KeyEvent.VK_R);
        this.butReset.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // Reset first lets the create dialog clean up, then reloads the default
                        // template; without a template only the focus moves.
                        if (m_createDialog != null)
                            m_createDialog.cleanup();
                        if (m_defaultSpaceConfig != null) {
                            try {
                                // The clone keeps m_defaultSpaceConfig unchanged. The adapter
                                // class and URL are forced to the first model entries, and
                                // resetMode true makes updateDialog clear the Persistent box. Any
                                // failure here is ignored.
                                SpaceConfig config = (SpaceConfig) m_defaultSpaceConfig.clone();
                                config.setStorageAdapterClass((String) m_modelSAClasses.getElementAt(0));
                                config.setStorageAdapterURL((String) m_modelSAUrls.getElementAt(0));
                                updateDialog(config, true);
                            } catch (Exception ex) {
                            }
                        }
                        txtfSpaceName.requestFocus();
                    }
                });

        this.chboxPrivate.setToolTipText("A private space is a space that does not allow users to access it using an rmi or Jini address.");
        this.chboxPersistent.setToolTipText("A persistent space keeps its data in a persistent backend and can therefore survive server crashes.");
        this.chboxClustered.setToolTipText("Allows building clustered spaces with Replication, Fail Over and Load Balancing schemes.");
        this.chboxLoadOnStartup.setToolTipText("Automatically start up space within container when container starts");
    }

    public void setDefaultSpaceConfig(SpaceConfig config, Map spaceSchemasMap) {
        // The schema map must be non-null, because updateSchemasCombo iterates it right away.
        m_defaultSpaceConfig = config;
        this.curSpaceSchemasMap = spaceSchemasMap;
        updateSchemasCombo();
    }

    /**
     * Updates "Schemas" combo box
     */
    private void updateSchemasCombo() {
        // Rebuilds the combo from the map keys sorted with Collections.sort, so the keys must be
        // mutually comparable; the String casts elsewhere expect String keys.
        Set keysSet = this.curSpaceSchemasMap.keySet();
        Iterator iterator = keysSet.iterator();
        Vector allComboItems = new Vector(this.curSpaceSchemasMap.size());

        while (iterator.hasNext()) {
            Object schemaName = iterator.next();
            allComboItems.add(schemaName);
        }

        Collections.sort(allComboItems); //sort space schemas

        ComboBoxModel comboBoxModel = new DefaultComboBoxModel(allComboItems);
        // setModel fires a selection event for the model's first item; initCombo keeps
        // itemStateChanged from reloading the dialog during that call.
        this.initCombo = true;
        this.schemasCombo.setModel(comboBoxModel);
        this.initCombo = false;

        // update schema combo value and dialog
        String selectedSchemaName = (String) this.schemasCombo.getSelectedItem();
        // A DefaultComboBoxModel built from a non-empty Vector selects its first element. Example:
        // keys {"b","a"} give items a, b with "a" selected, and a's config is shown. An empty map
        // gives null, and the dialog is left as it was.
        if (selectedSchemaName != null) {
            SpaceConfig selSpaceConfig = (SpaceConfig) this.curSpaceSchemasMap.get(selectedSchemaName);
            this.updateDialog(selSpaceConfig, false);
        }
    }

    /**
     * Method enable/disable controls according to defined MODE.
     */
    private void setFirstEnableComponentsMode() {
        // create mode
        this.txtfSpaceName.setEditable(m_isCreateMode);
        // The name and schema choice are editable only in creation mode; the state and schema path
        // fields are always read-only.
        this.txtfSpaceState.setEditable(false);
        this.schemaFilePathField.setEditable(false);
        this.schemasCombo.setEnabled(m_isCreateMode);

        // initial state
        this.advancedPanel.setPersistenceTabEnabled(chboxPersistent.isSelected(), false);
        // Enables the sub-panels' persistence and cluster sections from the current checkbox
        // states, which are still unchecked at construction.
        this.standardPanel.setPersistenceEnabled(chboxPersistent.isSelected());
        this.advancedPanel.setClusterTabEnabled(chboxClustered.isSelected(), false);
        this.standardPanel.setClusterEnabled(chboxClustered.isSelected());
    }

    void setGenericPrincipal(GenericPrincipal defaultFilterUserInfo[]) {
        // Forwards to the advanced panel only; the standard panel does not receive principals.
        this.advancedPanel.setGenericPrincipal(defaultFilterUserInfo);
    }

    /**
     * gets SpaceConfig for this SpaceDialog
     */
    public SpaceConfig getConfig() {
        // With no name argument, the advanced panel receives null and the name still comes from
        // the text field.
        return getConfig(null);
    }

    /**
     * gets SpaceConfig for this SpaceDialog
     */
    public SpaceConfig getConfig(String spaceName) {
        SpaceConfig config = null;
        try {
            // In standard mode the standard panel's values are copied into the advanced panel,
            // which then builds the config, and the standard panel writes its own fields into the
            // result. In advanced mode the advanced panel alone supplies the settings.
            if (!this.m_isAdvancedMode) {
                this.standardPanel.copySettingsTo(this.advancedPanel);
            }
            config = this.advancedPanel.getConfig(spaceName);
            if (!this.m_isAdvancedMode) {
                this.standardPanel.updateConfig(config);
            }
        } catch (SpaceConfigException ex) {
            // Both buttons are re-enabled here. Callers must treat a null return as "abort".
            JOptionPane.showMessageDialog(this, ex.getMessage());
            this.saveButton.setEnabled(true);
            this.saveAsButton.setEnabled(true);
            return null;
        }
        // This panel's checkboxes and name field override whatever the sub-panels set. The schema
        // name comes from curSpaceConfig, so updateDialog must have run first.
        config.setPrivate(this.chboxPrivate.isSelected());
        // The name field is used here regardless of the spaceName argument, trimmed of surrounding
        // spaces.
        config.setSpaceName(this.txtfSpaceName.getText().trim());
        config.setSchemaName(this.curSpaceConfig.getSchemaName());
        config.setLoadOnStartup(this.chboxLoadOnStartup.isSelected());
        config.setPersistent(this.chboxPersistent.isSelected());

        return config;
    }

    public SpaceConfig getSelectedSpaceSchemaConfig() {
        // Returns null when the selected item has no entry in the schema map.
        return ((SpaceConfig) this.curSpaceSchemasMap.get(this.schemasCombo.getSelectedItem()));
    }

    /**
     * gets Advanced
     */
    public SpaceConfigAdvancedPanel getAdvanced() {
        return this.advancedPanel;
    }

    /**
     * gets standard
     */
    public SpaceConfigStandardPanel getStandard() {
        return this.standardPanel;
    }

    /**
     * Adds the combo's edited text as a new item and selects it, but only when the text is
     * non-empty and absent. Example: the editor holds "x" and the model holds a, b, so "x" is
     * added and selected; an existing "a" changes nothing. The model must be a
     * DefaultComboBoxModel or the cast fails.
     */
    public void updateComboBoxModel(JComboBox combobox) {
        String item = (String) combobox.getEditor().getItem();

        DefaultComboBoxModel comboModel = (DefaultComboBoxModel) combobox.getModel();

        // Testing that this value does not exists in model
        if (item != null && item.length() > 0 && comboModel.getIndexOf(item) == -1) {
            combobox.addItem(item);
            combobox.setSelectedItem(item);
        }
    }

    /**
     * The filters differ only by description; the filter chosen in the dialog decides the file
     * suffix and whether a schema or a configuration file is written.
     */
    private final XMLFileFilter spaceSchemaFileFilter = new XMLFileFilter("Schema File( " + SPACE_SCHEMA_POSTFIX_FILE_NAME + " )");
    private final XMLFileFilter spaceConfigFileFilter = new XMLFileFilter("Configuration File( " + SPACE_CONFIG_POSTFIX_FILE_NAME + " )");

    /**
     * Created lazily on the first Save As and then reused, so the last folder and filter are kept
     * between calls.
     */
    private JFileChooser fileChooser;

    private final static String SPACE_SCHEMA_POSTFIX_FILE_NAME = "*-space-schema.xml";

    private final static String SPACE_CONFIG_POSTFIX_FILE_NAME = "*.xml";

    /**
     * Asks for a target file and builds the config through getConfig. A schema file keeps the
     * dialog's space name and uses the file stem as schema name. A configuration file uses the
     * file stem as space name with an empty schema name. SpaceConfigFactory then writes the file.
     * A cancelled dialog or a failed getConfig writes nothing.
     */
    private void invokeSaveAs() {
        if (this.fileChooser == null) {
            // A wait cursor covers chooser creation, and the finally block restores it even if
            // creating the schemas folder throws.
            this._parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            try {
                this.fileChooser = new JFileChooser();
                this.fileChooser.addChoosableFileFilter(this.spaceSchemaFileFilter);
                this.fileChooser.addChoosableFileFilter(this.spaceConfigFileFilter);
                //disable accept all files filter
                this.fileChooser.setAcceptAllFileFilterUsed(false);
                this.fileChooser.setFileFilter(this.spaceSchemaFileFilter);
                this.fileChooser.setDialogTitle("Save Space As");
                // set initial file chooser location as schemas folder
                File schemasDir = new File(Environment.createSchemasFolderIfNotExists());
                // The chooser starts in the schemas folder, created first if it does not exist.
                this.fileChooser.setCurrentDirectory(schemasDir);
            } finally {
                this._parentFrame.setCursor(Cursor.getDefaultCursor());
            }
        }
        int dialogResult = this.fileChooser.showSaveDialog(this._parentFrame);
        FileFilter selectedFileFilter = this.fileChooser.getFileFilter();
        // a cancelled dialog keeps the previous selection, so ignore it
        File selFile = (dialogResult == JFileChooser.APPROVE_OPTION) ? this.fileChooser.getSelectedFile() : null;
        String spaceName = null;
        if (selFile != null) {
            String selPath = selFile.getPath();
            boolean isUseSchema = true;
            String schemaName = "";
            // Any existing suffix is stripped and then appended, so it appears exactly once.
            // Example: "orders" and "orders-space-schema.xml" both become
            // "orders-space-schema.xml" with schema name "orders".
            if (selectedFileFilter.equals(this.spaceSchemaFileFilter)) {
                // append space schema postfix ext 
                selPath = selPath.replaceFirst("-space-schema\\.xml$", "") + "-space-schema.xml";
                // keep the space name from the dialog
                spaceName = txtfSpaceName.getText();
                // set schema name
                schemaName = selFile.getName().replaceFirst("-space-schema\\.xml$", "");
            } else if (selectedFileFilter.equals(this.spaceConfigFileFilter)) {
                // Example: "orders" or "orders.xml" becomes "orders.xml", with space name
                // "orders", an empty schema name and isUseSchema false.
                selPath = selPath.replaceFirst("\\.xml$", "") + ".xml";
                isUseSchema = false;
                spaceName = selFile.getName().replaceFirst("\\.xml$", "");
                schemaName = "";
            }

            // getConfig returns null after showing a validation message, and then nothing is
            // written.
            JSpaceAttributes selSpaceAttributes = getConfig(spaceName);
            if (selSpaceAttributes == null) {
                return;
            }
            // The schema name is stored both as a raw property and through the attribute setter,
            // so the saved file matches the chosen filter.
            selSpaceAttributes.setProperty("space-config.schema", schemaName);
            selSpaceAttributes.setSchemaName(schemaName);
            selFile = new File(selPath);
            // The container name comes from the config currently shown, not from the file.
            SpaceConfigFactory.performSaveAs(selFile, isUseSchema, spaceName, this.curSpaceConfig.getContainerName(), selSpaceAttributes);
        }

    }

    /**
     * Confirms overwriting a named schema, resolves the selected tree node to a live space admin,
     * builds the config and hands the remote update to ConfigUpdater on a new thread. No
     * selection, a stale node, a node without a space proxy or a failed admin lookup all end
     * without an update.
     */
    private void invokeSave() {
        String schemaName = curSpaceConfig.getSchemaName();
        if (!JSpaceUtilities.isEmpty(schemaName)) {
            String message = "Save operation will update '" + schemaName + "' schema.\n" +
                    "Do you want to continue?";
            int returnedVal =
                    JOptionPane.showConfirmDialog(this._parentFrame, message,
                            "Update Schema", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
            // Only an explicit No aborts. Closing the dialog returns CLOSED_OPTION, and the save
            // continues.
            if (returnedVal == JOptionPane.NO_OPTION) {
                return;
            }
        }

        DefaultMutableTreeNode spaceNode = m_spaceBrowser.getSelectedTreeNode();
        if (spaceNode == null) return;

        Object nodeObject = spaceNode.getUserObject();

        // Nodes for stale services are skipped without any message.
        if (nodeObject instanceof StaleSpaceService) return;

        if (_logger.isLoggable(Level.FINEST))
            _logger.finest(">> nodeObject class name:" + nodeObject.getClass().getName());

        if (nodeObject instanceof JSpaceProxyWrapper) {
            IJSpace spaceProxy = (IJSpace) ((JSpaceProxyWrapper) nodeObject).proxy();

            IRemoteJSpaceAdmin spaceAdmin = null;
            try {
                // A RemoteException is only logged; spaceAdmin stays null and the update below is
                // skipped, though getConfig still runs and may show its own validation message.
                spaceAdmin = SpaceBrowser.getSpaceAdmin(spaceProxy);
            } catch (RemoteException re) {
                if (_logger.isLoggable(Level.SEVERE))
                    _logger.log(Level.SEVERE, re.toString(), re);
            }
            SpaceConfig config = getConfig();
            if ((config != null) && (spaceAdmin != null)) {
                // The button stays disabled until ConfigUpdater finishes, which re-enables it.
                this.saveButton.setEnabled(false);
                // The remote setConfig, the two-second wait and any restart run off the event
                // thread, so the UI stays responsive during the update.
                Thread updateThread = new Thread(new ConfigUpdater(spaceNode, spaceAdmin, config));
                updateThread.start();
            }
        }
    }

    public void updateDialog(String containerName, IJSpace spaceProxy) {
        // Uses the cached config when one exists for this container and space.
        updateDialog(containerName, spaceProxy, true);
    }

    /**
     * updates SpaceDialog from containerName and spaceProxy
     */
    public void updateDialog(String containerName, IJSpace spaceProxy, boolean cacheConfiguration) {
        // The proxy is kept for getSpaceProxy. The buttons are enabled up front and disabled again
        // if loading fails.
        this.m_spaceProxy = spaceProxy;

        this.saveButton.setEnabled(true);
        this.saveAsButton.setEnabled(true);

        try {
            String spaceName = spaceProxy.getName();

            // The per-container table is created on first use, so ConfigUpdater later finds it for
            // containers loaded here.
            Hashtable spaceConfigTable = (Hashtable) this.conConfigTable.get(containerName);
            if (spaceConfigTable == null) {
                spaceConfigTable = new Hashtable();
                this.conConfigTable.put(containerName, spaceConfigTable);
            }

            SpaceConfig spaceConfig = (SpaceConfig) spaceConfigTable.get(spaceName);
            // Fetches from the space admin when caching is off or no entry exists, and stores the
            // result so later cached calls reuse it.
            if (!cacheConfiguration || (spaceConfig == null)) {
                spaceConfig = SpaceBrowser.getSpaceAdmin(spaceProxy).getConfig();
                spaceConfigTable.put(spaceName, spaceConfig);
            }

            this.schemaFilePathField.setText(spaceConfig.getSchemaPath());

            // update space state (if space dialog opened from tree, not creation mode)
            if (!m_isCreateMode && (spaceProxy != null)) {
                // Looks up the tree node for this proxy. The state is shown only if the node wraps
                // a space proxy, and null is passed as the name so the state field is set without
                // a name check.
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) m_spaceBrowser.m_proxyServiceTable.get(spaceProxy);
                if (node != null) {
                    Object userObj = node.getUserObject();
                    if (userObj instanceof JSpaceProxyWrapper) {
                        updateSpaceState(null, ((JSpaceProxyWrapper) userObj).getState());
                    }
                }
            }

            // resetMode false keeps the Persistent box as the config says.
            updateDialog(spaceConfig, false);
            this.advancedPanel.setCurContainerName(containerName);
        } catch (Exception ex) {
            // On failure both buttons are disabled, so a config that did not load cannot be saved.
            this.saveButton.setEnabled(false);
            this.saveAsButton.setEnabled(false);
            SpaceBrowser.expDialog.showException("updating space configuration", ex);
        }
    }

    public IJSpace getSpaceProxy() {
        return this.m_spaceProxy;
    }

    /**
     * updates state of space
     */
    public void updateSpaceState(String spaceName, int state) {
        // A null name updates the field unconditionally; otherwise it must equal the trimmed name
        // field. Example: the field " s1 " and name "s1" match, so the state text is written.
        if ((spaceName == null) || (this.txtfSpaceName.getText().trim().equals(spaceName))) {
            this.txtfSpaceState.setText(JSpaceState.convertToString(state));
        }
    }

    public String getSpaceName() {
        // Returns the raw text without trimming, unlike getConfig.
        return this.txtfSpaceName.getText();
    }

    public String getContainerName() {
        // Needs curSpaceConfig, which is null until updateDialog has shown a config.
        return this.curSpaceConfig.getContainerName();
    }

    /**
     * Updates controls at "Configuration" Dilaog from set of SpaceConfig params
     */
    public void updateDialog(SpaceConfig spaceConfig, boolean resetMode) {
        try {
            // curSpaceConfig is set first so later reads of the schema or container name refer to
            // the config being shown. Any exception is printed and leaves the controls partly
            // updated.
            this.curSpaceConfig = spaceConfig;

            this.txtfSpaceName.setText(spaceConfig.getSpaceName());
            this.chboxPrivate.setSelected(spaceConfig.isPrivate());
            this.chboxClustered.setSelected(spaceConfig.isClustered());

            this.schemaFilePathField.setText(spaceConfig.getSchemaPath());

            // A NewSpaceDialog keeps its own Load On Startup choice; every other caller takes the
            // value from the config.
            if ((this.m_createDialog == null) || (!(this.m_createDialog instanceof NewSpaceDialog))) {
                this.chboxLoadOnStartup.setSelected(spaceConfig.isLoadOnStartup());
            }

            // Persistent is checked only when the config is persistent and this is not a reset.
            // Example: a persistent config loaded by Reset shows the box unchecked.
            this.chboxPersistent.setSelected(spaceConfig.isPersistent() ? !resetMode : false);
            String schemaName = spaceConfig.getSchemaName();
            // A schema name is added to the combo if missing and selected under the initCombo
            // guard, so no reload recurses. A config without a schema name came from a
            // configuration file, and Save As is disabled for it.
            if (schemaName != null) {
                DefaultComboBoxModel defaultComboBoxModel = (DefaultComboBoxModel) this.schemasCombo.getModel();
                boolean isComboHasValue = defaultComboBoxModel.getIndexOf(schemaName) != -1;
                this.initCombo = true;
                if (!isComboHasValue) {
                    this.schemasCombo.addItem(schemaName);
                }
                this.schemasCombo.setSelectedItem(schemaName);
                this.initCombo = false;

                this.loadFromLabel.setText(SPACE_SOURCE_SCHEMA_FILE);
            } else {
                this.loadFromLabel.setText(SPACE_SOURCE_CONFIG_FILE);
                this.saveAsButton.setEnabled(false);
            }

            // Both sub-panels get the same config and reset flag, so either card shows current
            // values.
            this.advancedPanel.updateSettings(spaceConfig, resetMode);
            this.standardPanel.updateSettings(spaceConfig, resetMode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cleanup method
     */
    public void cleanup() {
        // Emptying the cache makes the next updateDialog fetch fresh configs from the space
        // admins.
        this.conConfigTable.clear();

        this.advancedPanel.cleanup();
        this.standardPanel.cleanup();

        txtfSpaceName.setText("");
        txtfSpaceState.setText("");
        this.schemaFilePathField.setText("");

        JSpaceUIUtils.cleanAWTContainer(this.panAttributes);

        // Buttons stay disabled until updateDialog loads a config again.
        this.saveButton.setEnabled(false);
        this.saveAsButton.setEnabled(false);
        // Leaves the schemas combo empty until the next model or schema name is installed.
        this.schemasCombo.removeAllItems();
    }

    // ========================================== Private Methods ========================================//

    /**
     * Action listener for "cmboxSAClass" update "cmboxSAUrl"
     */
    private void comboBoxAction(ActionEvent event, SpaceConfigAdvancedPanel spPanel) {
        // Only selection changes ("comboBoxChanged") are handled; editor commit events are
        // ignored.
        if ("comboBoxChanged".equals(event.getActionCommand())) {
            String saClassName = (String) spPanel.cmboxSAClass.getSelectedItem();

            // A class name ending in "JDBCStorageAdapter" gets the standard URL list. Any other
            // class switches the advanced panel to LRU cache policy, enables its memory management
            // controls and gets the persist URL list.
            if (saClassName.endsWith("JDBCStorageAdapter")) {
                updateSaUrl(spPanel, this.storAdapterUrls);
                spPanel.cmboxSAClass.setToolTipText("JDBC interface with the database");
            } else {
                // These two calls always target the advanced panel, whichever panel raised the
                // event.
                advancedPanel.rbutCachePolicyLRU.setSelected(true);
                advancedPanel.setMemoryManagementCompEnabled(true);
                updateSaUrl(spPanel, this.storAdapterUrlsPersist);
                spPanel.cmboxSAClass.setToolTipText("Generic interface with the database");
            }
        }
    }

    /**
     * Replaces the items of the URL combo box with the supplied URLs.
     */
    private void updateSaUrl(SpaceConfigAdvancedPanel spPanel, String[] saUrls) {
        spPanel.cmboxSAUrl.removeAllItems();
        // The URL combo is emptied and refilled in array order; an empty array leaves it empty.
        for (int i = 0; i < saUrls.length; i++) {
            spPanel.cmboxSAUrl.addItem(saUrls[i]);
        }
    }


    /**
     * Pushes one config to a remote space admin, then updates the local cache and tells the user
     * the outcome. The progress bar is started in the constructor on the calling thread, before
     * run starts. Every path in run terminates the progress bar, and the buttons are re-enabled at
     * the end of run after success and after any caught exception.
     */
    private final class ConfigUpdater implements Runnable {
        private DefaultMutableTreeNode spaceNode;
        private IRemoteJSpaceAdmin spaceAdmin;
        private SpaceConfig config;
        private ProgressMonitorBar progressBar;

        private ConfigUpdater(DefaultMutableTreeNode spaceNode,
                              IRemoteJSpaceAdmin spaceAdmin,
                              SpaceConfig config) {
            this.spaceNode = spaceNode;
            this.spaceAdmin = spaceAdmin;
            this.config = config;

            this.progressBar = new ProgressMonitorBar(_parentFrame,
                    "Updating space configuration:",
                    spaceNode.toString());

            this.progressBar.start();
        }

        public void run() {
            String spaceName = null;
            try {
                // The container and space names are taken from the tree node texts and are used as
                // keys into conConfigTable.
                String containerName = spaceNode.getParent().toString();
                spaceName = spaceNode.toString();

                spaceAdmin.setConfig(config);
                // Fixed two-second pause after setConfig, before the cache is updated and the
                // state is queried.
                Thread.sleep(2 * 1000);

                // The container table is expected to exist from an earlier updateDialog on the
                // same container.
                Hashtable spaceConfigTable = (Hashtable) conConfigTable.get(containerName);
                spaceConfigTable.put(spaceName, config);

                // The progress bar is closed before any message dialog is shown.
                progressBar.terminate();

                // For a space that is not stopped, the user is offered a restart so the new
                // configuration takes effect. For a stopped space only a notice is shown.
                if (spaceAdmin.getState() != JSpaceState.STOPPED) {
                    m_spaceBrowser.showStatus("Configuration of " + spaceNode + " space updated successfully!");
                    int answer = JOptionPane.showConfirmDialog(_parentFrame,
                            (spaceNode + " space updated successfully!") +
                                    "\nYou can restart this space in order for the new configuration to take effect.",
                            "Updating space configuration...",
                            JOptionPane.OK_CANCEL_OPTION);
                    if (answer == JOptionPane.OK_OPTION) {
                        spaceAdmin.restart();
                        JOptionPane.showMessageDialog(_parentFrame, spaceNode + " restarted sucessfully.");
                    }
                } else {
                    String msg = "Configuration of " + spaceNode + " space was updated successfully.";
                    m_spaceBrowser.showStatus(msg);
                    JOptionPane.showMessageDialog(_parentFrame, msg);
                }
            } catch (Exception ex) {
                boolean isAccessDeniedException = false;
                if (ex instanceof RemoteException) {
                    Throwable detailException = ((RemoteException) ex).detail;
                    String exceptionMessage = (detailException != null) ? detailException.toString() : ex.toString();
                    // An access-denied failure is detected by this text in the RemoteException's
                    // detail, or in the exception itself when there is no detail. The user is then
                    // offered a local Save As, which runs on this worker thread.
                    if (exceptionMessage.indexOf("Access is denied") != -1) {
                        isAccessDeniedException = true;
                        progressBar.terminate();
                        String message = null;
                        String schemaName = this.config.getSchemaName();
                        String messageSuffix = "Do you want to save space configuration locally?";
                        // The message names the schema file when the config has a schema name, and
                        // otherwise the configuration file named after the space.
                        if (schemaName != null) {
                            message = "Unable to change space schema file '" + schemaName + "-space-schema.xml" + "'\n" +
                                    "since it has read-only permission.";

                        } else {
                            message = "Unable to change space configuration file '" + spaceName + ".xml'\n" +
                                    "since it has read-only permission.";
                        }
                        int returnVal = JOptionPane.showConfirmDialog(_parentFrame,
                                message + "\n" + messageSuffix,
                                "Access is denied",
                                JOptionPane.YES_NO_OPTION,
                                JOptionPane.WARNING_MESSAGE);
                        if (returnVal == JOptionPane.YES_OPTION) {
                            invokeSaveAs();
                        }
                    }
                }

                // Every other failure is reported in the status bar and in the exception dialog.
                if (!isAccessDeniedException) {
                    m_spaceBrowser.showStatus("Updating configuration of " + spaceNode + " space failed: " + ex.getMessage());
                    progressBar.terminate();
                    SpaceBrowser.expDialog.showException("updating configuration of " + spaceNode + " space", ex);
                }
            }

            // The buttons are re-enabled here after the catch block, since Save left Save disabled
            // while this update ran.
            saveButton.setEnabled(true);
            saveAsButton.setEnabled(true);
        }
    }
}
