/*
 * Swing panel that shows one container's configuration in three tabs (General, Directory Services,
 * JMS) and writes edits back to the container or to a local XML file. The constructor runs init,
 * which builds the layout from resource strings, and then cleanup, which leaves an empty form with
 * both save buttons disabled. updateConfig fills the form from the config returned by
 * SpaceBrowser.addContainerToMap and enables the buttons. Save copies the form into the cached
 * config through getConfig and hands it to a ConfigUpdater on a new thread, which pushes it to the
 * container admin. Save As asks for a file and passes the same merged config to
 * ContainerConfigFactory.performSaveAs.
 */
package com.torvelio.tools.spacebrowser;

import com.borland.jbcl.layout.BoxLayout2;
import com.borland.jbcl.layout.VerticalFlowLayout;
import com.torvelio.core.ContainerConfigFactory;
import com.torvelio.core.admin.ContainerConfig;
import com.torvelio.core.admin.IJSpaceContainerAdmin;
import com.torvelio.core.client.JSpaceProxyWrapper;
import com.torvelio.core.filters.GenericPrincipal;
import com.torvelio.kernel.Environment;
import com.torvelio.tools.spacebrowser.utils.JSpaceUIUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.rmi.RemoteException;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileFilter;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * <p>
 * Title: Container Properties Panel</p>
 * 
 * <p>
 * Description:
 * It displays all Container Configuration properties in a Tab Panel. </p>
 * 
 */
public class ContainerConfigPanel extends JPanel implements ActionListener {

    //RESOURCE NAME VALUE
    private static final String DIALOG_CONTAINERCONFIG_LABEL = "dialog.containerconfig.labels";
    /**
     * Resource keys passed to SpaceBrowser.getResources in init; each returns an array read by
     * fixed position, so the order of entries in the resource matters.
     */
    private static final String DIALOG_CONTAINERCONFIG_TOOLTIP = "dialog.containerconfig.tooltip";
    private static final String DIALOG_CONTAINERCONFIG_BUTTON = "dialog.containerconfig.button";

    /**
     * Container Config Panel Resources
     */
    String[] resLabel;
    /**
     * init reads resLabel at indices 1 to 9, resButton at 0 and 1 and resTooltip at 0 to 7; a
     * shorter array throws ArrayIndexOutOfBoundsException, which the constructor only prints,
     * leaving the panel partly built.
     */
    String[] resButton;
    String[] resTooltip;
    //
    JTabbedPane tabPanContainer = new JTabbedPane();
    /**
     * Each tab's content sits in one of these scroll panes; init adds them to tabPanContainer in
     * the order General, Directory Services, JMS.
     */
    JScrollPane scrollPanGeneral = new JScrollPane();
    JScrollPane scrollPanDirectoryServices = new JScrollPane();
    JScrollPane scrollPanJms = new JScrollPane();

    // PANEL DEFINITIONS
    JPanel panConfigContainer = new JPanel();
    JPanel panControlButtons = new JPanel();
    JPanel panDirServices = new JPanel();
    JPanel panEmbRadioBut = new JPanel();
    JPanel panGeneral = new JPanel();
    JPanel panJndiOptions = new JPanel();
    JPanel panLookupOptions = new JPanel();

    JPanel panSecurity = new JPanel();
    JPanel panRadioButton = new JPanel();
    JPanel panJms = new JPanel();

    // Directory Services
    JCheckBox jndiCheckBox = new JCheckBox();
    JCheckBox lusCheckBox = new JCheckBox();
    /**
     * Lives inside panLookupOptions, so the setAWTComponentsStatus calls on that panel reach it;
     * cleanup disables it, and both getConfig and the lusCheckBox handler test isEnabled as well
     * as isSelected, so a disabled unicast box counts as off.
     */
    JCheckBox unicastCheckBox = new JCheckBox();
    /**
     * Editable only while unicast is switched on; the handlers and updateConfig keep that rule.
     */
    private JTextField unicastHostTextField = new JTextField();
    private JTextField jndiUrlTextField = new JTextField();
    private JTextField groupTextField = new JTextField();

    private JTextField licenseTextField = new JTextField();
    private JTextField homeDirTextField = new JTextField();
    /**
     * Container name and host name are display-only; getContainerName returns the container name
     * text.
     */
    private JTextField containerNameTxtField = new JTextField();
    private JTextField hostNameTxtField = new JTextField();

    JLabel unicastLabel = new JLabel();
    JLabel groupLabel = new JLabel();
    JLabel jndiUrlLabel = new JLabel();
    JLabel licenseLabel = new JLabel();
    JLabel homeDirLabel = new JLabel();

    // DATA STRUCTURES
    ButtonGroup rbuttonGroup = new ButtonGroup();
    /**
     * Groups the two security radio buttons so at most one is selected; getConfig maps the choice
     * to FULL_CONTROL or READ_ONLY.
     */
    ButtonGroup radioButtonGroup = new ButtonGroup();
    // Security Group
    JRadioButton fullControlRB = new JRadioButton("Full Control");
    JRadioButton readOnlyRB = new JRadioButton("Read Only");

    // Control Buttons
    private JButton saveButton = new JButton();
    /**
     * Both save buttons start disabled and are enabled only while a container's config is loaded,
     * which gates invokeSave and invokeSaveAs from the UI.
     */
    private JButton saveAsButton = new JButton();

    // JMS Options
    JCheckBox chboxJmsExtJndiEnabled = new JCheckBox();
    /**
     * Selecting or clearing this box enables or disables the two JMS JNDI boxes in
     * actionPerformed.
     */
    JCheckBox chboxJmsEnabled = new JCheckBox();
    JCheckBox chboxJmsIntJndiEnabled = new JCheckBox();

    /**
     * parent application
     */
    private SpaceBrowser m_spaceBrowser;
    /**
     * Owner of the progress bar, the confirm and warning dialogs, the save dialog and the wait
     * cursor.
     */
    private JFrame _parentFrame;

    // CONFIG USE TO DEFINE WHETHER THE JNDI MODE IS ON OR NOT
    final int JNDI_MODE = 0x01;

    // CONFIG USE TO DEFINE WHETHER THE LUS MODE IS ON OR NOT
    final int LUS_MODE = 0x02;

    // CONFIG USE TO DEFINE WHETHER THE BOTH JNDI AND LUS MODE ARE ON 
    final int JNDI_MODE_AND_LUS_MODE = JNDI_MODE + LUS_MODE;

    /**
     * Created on the first Save As and reused afterwards, so the last directory and filter stay
     * selected between saves.
     */
    private JFileChooser fileChooser;

    /**
     * Shown only in the schema filter's description; invokeSaveAs appends the literal
     * "-container-schema.xml", which is this pattern without its leading "*".
     */
    private static final String CONTAINER_SCHEMA_POSTFIX_FILE_NAME = "*-container-schema.xml";
    /**
     * Appended by invokeSaveAs when the configuration filter is active and the chosen path lacks
     * it.
     */
    private static final String CONTAINER_CONFIG_SUFFIX = "-config.xml";

    /**
     * Display pattern for the configuration filter, built from the suffix so the two cannot drift
     * apart.
     */
    private static final String CONTAINER_CONFIG_POSTFIX_FILE_NAME = "*"
            + CONTAINER_CONFIG_SUFFIX;


    /**
     * Constructor
     *
     * @param parentFrame - the parent JFrame
     */
    public ContainerConfigPanel(JFrame parentFrame, SpaceBrowser spaceBrowser) {
        // Both fields are assigned before init, since the later methods and the ConfigUpdater
        // constructor read them.
        m_spaceBrowser = spaceBrowser;
        _parentFrame = parentFrame;
        // init must run before cleanup because cleanup touches the components init configures; any
        // exception from either is printed and swallowed, so construction never fails.
        try {
            init();
            cleanup();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Updates the specified container config in separate thread
     */
    private class ConfigUpdater implements Runnable {
        /**
         * State for one update: the merged config, the tree node it belongs to and the admin it is
         * sent to.
         */
        private ContainerConfig config;
        private DefaultMutableTreeNode conNode;
        private IJSpaceContainerAdmin conAdmin;
        private ProgressMonitorBar progressBar;
        private String containerName;

        /**
         * Runs on the calling thread, so the progress bar is already started before invokeSave
         * starts the worker thread.
         */
        private ConfigUpdater(ContainerConfig config,
                              DefaultMutableTreeNode conNode,
                              IJSpaceContainerAdmin conAdmin) {
            this.config = config;
            this.conNode = conNode;
            this.conAdmin = conAdmin;
            // The node text is the same key getConfig used to look up the cached config, and is
            // reused here to register the new one.
            containerName = conNode.toString();
            progressBar = new ProgressMonitorBar(_parentFrame,
                    "Updating container configuration:", conNode.toString());
            progressBar.start();
        }

        public void run() {
            try {
                // register the new config and drop the old one before updating the container
                SpaceBrowser.addContainerToMap(config, containerName);
                SpaceBrowser.removeContainerConfigFromMap(conAdmin);
                // Remote call; a failure here or in the map updates above lands in the catch
                // below.
                conAdmin.setConfig(config);
                // Keeps the progress bar shown for two more seconds after setConfig returns before
                // it is closed.
                Thread.sleep(2000);

                // Closed before the confirm dialog so the progress bar is not left open while the
                // dialog waits for an answer.
                progressBar.terminate();

                // The status line is updated before the dialog, so it shows success even if the
                // user later cancels the restart.
                m_spaceBrowser.showStatus("Configuration of " + conNode
                        + " container updated successfully!");
                int answer = JOptionPane.showConfirmDialog(_parentFrame, conNode
                        + " container updated successfully!"
                        + "\nYou need to restart the GigaSpaces Server in order for the new configuration to take effect.",
                        "Updating container configuration...",
                        JOptionPane.OK_CANCEL_OPTION);
                // Cancel or closing the dialog skips the restart, so the new config waits for a
                // later restart.
                if (answer == JOptionPane.OK_OPTION) {
                    m_spaceBrowser.restartSelectedContainer();
                }
            } catch (Exception ex) {
                // Separates the read-only-file failure from all others so each failure is reported
                // by exactly one of the two paths below.
                boolean isAccessDeniedException = false;
                if (ex instanceof java.rmi.RemoteException) {
                    // A denial is recognised only when the RemoteException's detail cause carries
                    // the text "Access is denied"; a null detail, another message or any other
                    // exception type falls through to the generic report.
                    Throwable detailException = ((RemoteException) ex).detail;
                    String exceptionMessage = detailException != null ? detailException.getMessage() : null;
                    if (exceptionMessage != null && exceptionMessage.indexOf("Access is denied") != -1) {
                        isAccessDeniedException = true;

                        // The progress bar is closed before the question so the user can answer
                        // the warning.
                        progressBar.terminate();
                        String message = "Unable to change container schema/configuration file since it has read-only permission.";
                        String suffixMes = "Do you want to save container configuration locally?";
                        int returnVal = JOptionPane.showConfirmDialog(_parentFrame,
                                message + "\n" + suffixMes,
                                "Access is denied",
                                JOptionPane.YES_NO_OPTION,
                                JOptionPane.WARNING_MESSAGE);
                        if (returnVal == JOptionPane.YES_OPTION) {
                            // Save As re-reads the form and the currently selected node, so the
                            // local file gets the form's current values.
                            invokeSaveAs();
                        }
                    }
                }

                // Generic failure path: status line, close the progress bar, then the shared
                // exception dialog.
                if (!isAccessDeniedException) {
                    m_spaceBrowser.showStatus("Updating configuration of "
                            + conNode + " container failed: "
                            + ex.getMessage());
                    progressBar.terminate();
                    SpaceBrowser.expDialog.showException("updating configuration of " + conNode + " container", ex);
                }
            }

            // enable the save button
            saveButton.setEnabled(true);
            // Reached after success and after both failure paths, because the catch block does not
            // rethrow.
            saveAsButton.setEnabled(true);
        }
    }

    /**
     * Implementation of the Abstract ActionListener's method
     */
    public void actionPerformed(ActionEvent event) {
        // Dispatches on the identity of the component that fired; only components registered in
        // init reach this method.
        Object source = event.getSource();

        if (source == saveButton)
            invokeSave();
        else if (source == saveAsButton)
            invokeSaveAs();
        else if (source == chboxJmsEnabled) {
            // Both JNDI boxes follow the JMS box: ticking it enables them, clearing it disables
            // them, keeping their ticks.
            chboxJmsExtJndiEnabled.setEnabled(chboxJmsEnabled.isSelected());
            chboxJmsIntJndiEnabled.setEnabled(chboxJmsEnabled.isSelected());
        }
        //
        else if (source == jndiCheckBox) {
            // enabled/disabled the jndi url text filed and label
            JSpaceUIUtils.setAWTComponentsStatus(panJndiOptions,
                    jndiCheckBox.isSelected());
            // enabled/disabled the jndi url text filed only
            jndiUrlTextField.setEditable(jndiCheckBox.isSelected());
        } else if (source == lusCheckBox) {
            // Enables or disables every component in the lookup panel, including the unicast box,
            // to match the LUS box.
            JSpaceUIUtils.setAWTComponentsStatus(panLookupOptions,
                    lusCheckBox.isSelected());
            // The host field is editable only when the unicast box is both enabled and selected,
            // e.g. LUS on with unicast unticked leaves it read-only.
            unicastHostTextField.setEditable(unicastCheckBox.isEnabled()
                    && unicastCheckBox.isSelected());
        } else if (source == unicastCheckBox) {
            // enabled/disabled the unicast text filed and label
            unicastHostTextField.setEditable(unicastCheckBox.isSelected());
        }
    }

    /**
     * Initialize all components and panel - layout
     */
    public void init() throws Exception {
        // The three resource arrays must be loaded first, since every setText and setToolTipText
        // below indexes into them.
        resLabel = SpaceBrowser.getResources(DIALOG_CONTAINERCONFIG_LABEL);
        resButton = SpaceBrowser.getResources(DIALOG_CONTAINERCONFIG_BUTTON);
        resTooltip = SpaceBrowser
                .getResources(DIALOG_CONTAINERCONFIG_TOOLTIP);

        // FILL LABELS - TOOL TIPS - BUTTONS
        saveButton.setText(resButton[0]);
        // Buttons stay disabled until updateConfig loads a container.
        saveButton.setEnabled(false);
        saveAsButton.setText(resButton[1]);
        saveAsButton.setEnabled(false);

        panControlButtons.setLayout(new GridBagLayout());

        homeDirLabel.setText(resLabel[1]);
        licenseLabel.setText(resLabel[2]);
        groupLabel.setText(resLabel[7]);
        unicastLabel.setText(resLabel[9]);

        // These fields are read-only, yet getConfig still copies homeDir and the host name back
        // into the config, so loaded values pass through unchanged.
        homeDirTextField.setEditable(false);
        containerNameTxtField.setEditable(false);
        hostNameTxtField.setEditable(false);
        groupTextField.setEditable(false);

        // ToolTips
        homeDirTextField.setToolTipText(resTooltip[0]);
        licenseTextField.setToolTipText(resTooltip[1]);
        jndiCheckBox.setToolTipText(resTooltip[2]);
        jndiUrlTextField.setToolTipText(resTooltip[3]);
        lusCheckBox.setToolTipText(resTooltip[4]);
        groupTextField.setToolTipText(resTooltip[5]);
        unicastCheckBox.setToolTipText(resTooltip[6]);
        unicastHostTextField.setToolTipText(resTooltip[7]);

        // DIRECTORY SERVICES LABELS
        jndiUrlLabel.setText(resLabel[5]);
        jndiCheckBox.setText(resLabel[4]);
        lusCheckBox.setText(resLabel[6]);
        unicastCheckBox.setText(resLabel[8]);

        // LAYOUT 
        panGeneral.setLayout(new GridBagLayout());
        panDirServices.setLayout(new GridBagLayout());
        panLookupOptions.setLayout(new GridBagLayout());
        panEmbRadioBut.setLayout(new BoxLayout2());
        panJndiOptions.setLayout(new BorderLayout());

        panConfigContainer.setLayout(new VerticalFlowLayout());
        panJms.setLayout(new GridBagLayout());

        // BORDERS
        panJndiOptions.setBorder(BorderFactory.createCompoundBorder(
                new TitledBorder(BorderFactory.createEtchedBorder(Color.white,
                        new Color(142, 142, 142)), "JNDI Options"),
                BorderFactory.createEmptyBorder(2, 2, 2, 2)));
        panLookupOptions
                .setBorder(BorderFactory.createCompoundBorder(
                        new TitledBorder(BorderFactory.createEtchedBorder(
                                Color.white, new Color(142, 142, 142)),
                                "Lookup Service Options"),
                        BorderFactory.createEmptyBorder(2, 2, 2, 2)));

        panDirServices.setBorder(BorderFactory.createCompoundBorder(
                new TitledBorder(BorderFactory.createEtchedBorder(Color.white,
                        new Color(142, 142, 142)), resLabel[3]),
                BorderFactory.createEmptyBorder(2, 2, 2, 2)));

        panSecurity.setBorder(BorderFactory.createCompoundBorder(
                new TitledBorder(BorderFactory.createEtchedBorder(Color.white,
                        new Color(142, 142, 142)), "Security Mode"),
                BorderFactory.createEmptyBorder(2, 2, 2, 2)));

        unicastCheckBox.setBorder(BorderFactory.createEmptyBorder(4, 0, 4, 0));
        jndiUrlLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));
        // END BORDERS  

        // BEGIN PANELS ADDINGS
        // General Panel
        panGeneral.add(new JLabel("Container name: "), new GridBagConstraints(
                0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 0), 0, 0));

        // Column 0 holds labels with weight 0, column 1 holds fields with weightx 1.0 and
        // horizontal fill, so the fields take all spare width.
        panGeneral.add(containerNameTxtField, new GridBagConstraints(1, 0, 1, 1,
                1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(2, 5, 2, 2), 0, 0));

        panGeneral.add(new JLabel("Host name: "), new GridBagConstraints(0, 1,
                1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

        panGeneral.add(hostNameTxtField, new GridBagConstraints(1, 1, 1, 1,
                1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(2, 5, 2, 2), 0, 0));

        // General grid rows: 0 container name, 1 host name, 2 home directory, 3 license.
        panGeneral.add(homeDirLabel, new GridBagConstraints(0, 2, 1, 1, 0.0,
                0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 0), 0, 0));

        panGeneral.add(licenseLabel, new GridBagConstraints(0, 3, 1, 1, 0.0,
                0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 0), 0, 0));

        panGeneral.add(homeDirTextField, new GridBagConstraints(1, 2, 1, 1, 1.0,
                0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(2, 5, 2, 2), 0, 0));

        panGeneral.add(licenseTextField, new GridBagConstraints(1, 3, 1, 1, 1.0,
                0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(2, 5, 2, 2), 0, 0));

        // The Security panel
        panSecurity.setLayout(new BorderLayout());
        // Exclusive selection of the security mode; full control is the default until updateConfig
        // reads securityMode.
        radioButtonGroup.add(fullControlRB);
        radioButtonGroup.add(readOnlyRB);
        panSecurity.add(panRadioButton, BorderLayout.WEST);
        panRadioButton.add(fullControlRB, null);
        panRadioButton.add(readOnlyRB, null);
        fullControlRB.setSelected(true); // Default selection
        readOnlyRB.setRequestFocusEnabled(false);
        fullControlRB.setRequestFocusEnabled(false);

        // JNDI Panel
        panJndiOptions.add(jndiUrlLabel, BorderLayout.WEST);
        panJndiOptions.add(jndiUrlTextField, BorderLayout.CENTER);

        // Lookup Service Panel
        panLookupOptions.add(groupLabel, new GridBagConstraints(0, 0, 1, 1, 0.0,
                0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 0), 0, 0));

        panLookupOptions.add(unicastCheckBox, new GridBagConstraints(0, 1, 1, 1,
                0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(5, 0, 0, 0), 0, 0));

        panLookupOptions.add(unicastLabel, new GridBagConstraints(0, 2, 1, 1,
                0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 0), 0, 0));

        panLookupOptions.add(groupTextField, new GridBagConstraints(1, 0, 1, 1,
                1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

        panLookupOptions.add(unicastHostTextField, new GridBagConstraints(1, 2,
                1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

        // Directory Services Panel
        panDirServices.add(jndiCheckBox, new GridBagConstraints(0, 0, 1, 1,
                0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(0, 0, 5, 0), 0, 0));

        // Rows 0 to 3 are the JNDI box, JNDI options, LUS box and lookup options; each box is
        // added to panDirServices, not to the options panel it controls.
        panDirServices.add(panJndiOptions, new GridBagConstraints(0, 1, 1, 1,
                1.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

        panDirServices.add(lusCheckBox, new GridBagConstraints(0, 2, 1, 1, 0.0,
                0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(12, 0, 5, 0), 0, 0));
        panDirServices.add(panLookupOptions, new GridBagConstraints(0, 3, 1, 1,
                1.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

        //
        chboxJmsEnabled.setText( "JMS Enabled" );
        // Unlike the other labels, the JMS texts are literals rather than resource entries.
        chboxJmsIntJndiEnabled.setText( "Internal JNDI Enabled" );
        chboxJmsExtJndiEnabled.setText( "External JNDI Enabled" );
        //
        panJms.setBorder( BorderFactory.createCompoundBorder( 
                                new TitledBorder( 
                                        BorderFactory.createEtchedBorder( Color.white, 
                                                                          new Color( 156, 156, 158 ) ),
                                        "JMS" ),
                                        BorderFactory.createEmptyBorder( 2, 2, 2, 2 ) ) );
        //
        panJms.setLayout( new GridBagLayout() );
        //
        panJms.add(chboxJmsEnabled, new GridBagConstraints(0, 0, 1, 1,
                0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(2, 2, 2, 2), 0, 0));
        panJms.add(chboxJmsIntJndiEnabled, new GridBagConstraints(0, 1, 1, 1,
                0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(2, 2, 2, 2), 0, 0));
        // Only the JMS box is wired to this panel's listener; the two JNDI boxes have no handler
        // and are only read by getConfig.
        panJms.add(chboxJmsExtJndiEnabled, new GridBagConstraints(0, 2, 1, 1,
                1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(2, 2, 2, 2), 0, 0));

        // Add listener to the enable JMS Check Box
        chboxJmsEnabled.addActionListener( this );
        
        // Scroll Panel
        // The General Panel
        JPanel panGeneralNorth = new JPanel(new VerticalFlowLayout());
        // The General tab stacks the name/host grid above the security panel.
        panGeneralNorth.add(panGeneral);
        panGeneralNorth.add(panSecurity);
        scrollPanGeneral.getViewport().add(panGeneralNorth, null);
        // The Directory Services Panel
        scrollPanDirectoryServices.getViewport().setLayout(
                new VerticalFlowLayout());
        scrollPanDirectoryServices.getViewport().add(panDirServices, null);
        
        // The JMS Panel
        scrollPanJms.getViewport().setLayout( new VerticalFlowLayout() );
        scrollPanJms.getViewport().add( panJms, null );


        // Tab Panels
        tabPanContainer.add(scrollPanGeneral, "General");
        // Tab order: General, Directory Services, JMS.
        tabPanContainer.add(scrollPanDirectoryServices, "Directory Services");
        tabPanContainer.add( scrollPanJms, "JMS" );

        // Update button
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(2, 4, 4, 4);
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weightx = 0.0;

        // Save sits at grid cell (0,0) with 2/4 pixel insets.
        panControlButtons.add(saveButton, gridBagConstraints);
        gridBagConstraints.gridx = 1;
        panControlButtons.add(saveAsButton);

        // Buttons along the bottom, tabs filling the rest of the panel.
        this.setLayout(new BorderLayout());
        add(panControlButtons, BorderLayout.SOUTH);
        add(tabPanContainer, BorderLayout.CENTER);

        // END  PANELS ADDINGS    

        // Default UI component's selection
        jndiCheckBox.setSelected(true);
        // Defaults for an empty form, matching what cleanup later sets; the JNDI URL field's
        // editability follows its box.
        lusCheckBox.setSelected(true);
        unicastHostTextField.setEditable(false);
        jndiUrlTextField.setEditable(jndiCheckBox.isSelected());
        unicastCheckBox.setRequestFocusEnabled(false);
        lusCheckBox.setRequestFocusEnabled(false);
        jndiCheckBox.setRequestFocusEnabled(false);

        // Add ActionListeners
        saveButton.addActionListener(this);
        // All five components route their events to actionPerformed.
        saveAsButton.addActionListener(this);
        jndiCheckBox.addActionListener(this);
        lusCheckBox.addActionListener(this);
        unicastCheckBox.addActionListener(this);
    }

    /**
     * Starts a save of the form to the selected container. Both buttons are disabled when the
     * update starts so a second click cannot start a parallel update; ConfigUpdater turns them
     * back on.
     */
    private void invokeSave() {
        // Without a selected node there is nothing to save, so the click is ignored.
        DefaultMutableTreeNode conNode = m_spaceBrowser.getSelectedTreeNode();
        if (conNode == null) {
            return;
        }
        Object nodeObject = conNode.getUserObject();
        // Stale container nodes are skipped silently, without a message.
        if (nodeObject instanceof StaleContainerService) {
            return;
        }

        // Any other node must hold a JSpaceProxyWrapper whose proxy is the container admin;
        // another user object type would throw ClassCastException here.
        JSpaceProxyWrapper proxyWrapper = (JSpaceProxyWrapper) nodeObject;

        IJSpaceContainerAdmin conAdmin = (IJSpaceContainerAdmin) proxyWrapper
                .proxy();

        // Update the container configuration in a separate thread
        ContainerConfig config = getConfig(conNode.toString());
        // A null config means no cached config exists for this node name; nothing happens and the
        // buttons stay enabled.
        if (config != null) {
            saveButton.setEnabled(false);
            saveAsButton.setEnabled(false);
            // A separate thread keeps the remote setConfig call and its two-second wait off the
            // event thread.
            Thread updateThread = new Thread(new ConfigUpdater(config, conNode,
                    conAdmin));
            updateThread.start();
        }

    }

    /**
     * Writes the form's values into the object SpaceBrowser.getContainerConfig returns for the
     * node name and returns that same object, or null when none is found; both Save and Save As
     * depend on it.
     */
    private ContainerConfig getConfig(String containerNodeName) {
        //get container config according to the provided container name
        ContainerConfig config = SpaceBrowser.getContainerConfig(containerNodeName);
        if (config == null)
            return null;

        // update config object
        config.homeDir = homeDirTextField.getText();
        config.containerHostName = hostNameTxtField.getText();
        config.securityMode = fullControlRB.isSelected() ? "FULL_CONTROL"
                : "READ_ONLY";
        // Blank text keeps the previous value, e.g. clearing the JNDI URL field leaves
        // config.jndiUrl unchanged; the test trims but the stored text is untrimmed, so " x " is
        // saved with its spaces.
        if (jndiUrlTextField.getText().trim().length() != 0)
            config.jndiUrl = jndiUrlTextField.getText();
        if (groupTextField.getText().trim().length() != 0)
            config.lookupGroups = groupTextField.getText();
        if (licenseTextField.getText().trim().length() != 0)
            config.license = licenseTextField.getText();
        config.setJndiEnabled(jndiCheckBox.isSelected());
        config.setJiniLusEnabled(lusCheckBox.isSelected());

        // A ticked unicast box that was disabled, for example through the lookup panel, is saved
        // as false.
        if (unicastCheckBox.isEnabled() && unicastCheckBox.isSelected())
            config.unicastEnabled = true;
        else
            config.unicastEnabled = false;

        // Same blank rule as above: an empty host field keeps the previous unicastURL.
        if (unicastHostTextField.getText().trim().length() != 0)
            config.unicastURL = unicastHostTextField.getText();

        // JMS
        config.jmsEnabled = chboxJmsEnabled.isSelected();
        config.jmsInternalJndiEnabled = chboxJmsIntJndiEnabled.isSelected();
        config.jmsExtJndiEnabled = chboxJmsExtJndiEnabled.isSelected();

        return config;
    }

    /**
     * Both filters are created once per panel; invokeSaveAs compares the active filter to them
     * with equals to pick the suffix.
     */
    private final XMLFileFilter containerSchemaFileFilter = new XMLFileFilter(
            "Schema File( " + CONTAINER_SCHEMA_POSTFIX_FILE_NAME + " )");

    private final XMLFileFilter containerConfigFileFilter = new XMLFileFilter(
            "Configuration File( " + CONTAINER_CONFIG_POSTFIX_FILE_NAME
                    + " )");

    /**
     * Called by the Save As button and by ConfigUpdater when the container rejects the update as
     * read-only.
     */
    private void invokeSaveAs() 
    {
            // The wait cursor covers the chooser's creation, and the finally restores the default
            // cursor even if creating the schemas folder throws.
            if (fileChooser == null) 
            {
                try 
                {
                    _parentFrame.setCursor(Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR) );
                    fileChooser = new JFileChooser();
                    
                    fileChooser.addChoosableFileFilter( containerSchemaFileFilter );
                    fileChooser.addChoosableFileFilter( containerConfigFileFilter );
                    // Only the two XML filters are offered, with the schema filter preselected.
                    fileChooser.setAcceptAllFileFilterUsed(false);
                    fileChooser.setDialogTitle("Save Container As");
                    fileChooser.setFileFilter(containerSchemaFileFilter);
    
                    // Environment.createSchemasFolderIfNotExists returns the folder path used as
                    // the chooser's starting directory.
                    String schemasFolder = Environment
                            .createSchemasFolderIfNotExists();
                    fileChooser.setCurrentDirectory(new File(schemasFolder));
    
                } finally {
                    _parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                }
            }

        //show the "Save File" dialog; a cancelled dialog keeps the previous selection, so stop here
        if (fileChooser.showSaveDialog(_parentFrame) != JFileChooser.APPROVE_OPTION)
            return;

        //get the selected file filter and the selected file
        FileFilter selectedFileFilter = fileChooser.getFileFilter();
        // Null if the dialog was approved without a file; the save is skipped in that case.
        File selFile = fileChooser.getSelectedFile();

        // The node is checked only after the dialog, so with no selected container or a stale one
        // the chosen file is dropped without saving.
        DefaultMutableTreeNode conNode = m_spaceBrowser.getSelectedTreeNode();
        if (conNode == null) {
            return;
        }
        Object nodeObject = conNode.getUserObject();
        if (nodeObject instanceof StaleContainerService) {
            return;
        }

        JSpaceProxyWrapper proxyWrapper = (JSpaceProxyWrapper) nodeObject;

        // May be null when no cached config matches the node name; it is passed to performSaveAs
        // as is.
        ContainerConfig config = getConfig(conNode.toString());

        //if not null - save the file
        if (selFile != null) {
            // The bare file name is passed without the added suffix, while the path gets it:
            // choosing "mine" in the schemas folder with the schema filter gives name "mine" and
            // path ".../mine-container-schema.xml"; a path already ending in the suffix is left
            // alone.
            String selFileName = selFile.getName();
            String selPath = selFile.getPath();

            if (selectedFileFilter.equals(containerSchemaFileFilter) && !selPath.endsWith("-container-schema.xml"))
                selPath += "-container-schema.xml";
            else if (selectedFileFilter.equals(containerConfigFileFilter) && !selPath.endsWith(CONTAINER_CONFIG_SUFFIX))
                selPath += CONTAINER_CONFIG_SUFFIX;

            ContainerConfigFactory
                    .performSaveAs(selFileName, selPath, config);
        }
    }

    /**
     * Update the container config dialog with a new admin.
     * 
     * @param admin
     */
    public void updateConfig(IJSpaceContainerAdmin admin) {
        // A null admin leaves the form unchanged.
        if (admin == null)
            return;
        // Enabled first; the catch disables them again if loading fails.
        saveButton.setEnabled(true);
        saveAsButton.setEnabled(true);
        String containerName = null;
        try {
            // Remote call; a failure here skips the rest and goes to the catch.
            containerName = admin.getName();
            ContainerConfig config = SpaceBrowser.addContainerToMap(admin);

            // Security Panel       
            if (config.securityMode.equalsIgnoreCase("FULL_CONTROL"))
                fullControlRB.setSelected(true);
            else
                readOnlyRB.setSelected(true);

            // Directory Services Panel
            jndiCheckBox.setSelected(false);
            // Both boxes are cleared before being set from the config.
            lusCheckBox.setSelected(false);

            boolean isJndiEnabled = config.isJndiEnabled();
            boolean isJiniLUSEnabled = config.isJiniLusEnabled();

            jndiCheckBox.setSelected(isJndiEnabled);
            // Each options panel's enabled state and its URL field's editability follow the loaded
            // flags.
            JSpaceUIUtils.setAWTComponentsStatus(panJndiOptions, isJndiEnabled);
            jndiUrlTextField.setEditable(isJndiEnabled);

            lusCheckBox.setSelected(isJiniLUSEnabled);
            JSpaceUIUtils.setAWTComponentsStatus(panLookupOptions,
                    isJiniLUSEnabled);

            // Users/roles panel
            if (config.usersInfo != null) {
                // The new-space dialog may be null and is then skipped; spaceConfigPanel is used
                // without a null check.
                if (m_spaceBrowser.newSpaceDialog != null)
                    m_spaceBrowser.newSpaceDialog.setGenericPrincipal(config.usersInfo);
                m_spaceBrowser.spaceConfigPanel.setGenericPrincipal(config.usersInfo);
            }
            if (config.userDefinedRoles != null) {
                if (m_spaceBrowser.newSpaceDialog != null)
                    m_spaceBrowser.newSpaceDialog.setUserDefinedRoles(config.userDefinedRoles);
                m_spaceBrowser.spaceConfigPanel
                        .getAdvanced()
                        .setUserDefinedRoles(config.userDefinedRoles);
            }

            // administration account
            GenericPrincipal adminAccount = new GenericPrincipal(
                    config.adminName, config.adminPassword);
            if (m_spaceBrowser.newSpaceDialog != null)
                m_spaceBrowser.newSpaceDialog.getFiltersDialog()
                        .setAdminAccount(adminAccount);

            m_spaceBrowser.spaceConfigPanel.getAdvanced().getFiltersDialog()
                    .setAdminAccount(adminAccount);

            // The text fields are filled last, after the other dialogs have their user and admin
            // data.
            containerNameTxtField.setText(containerName);
            hostNameTxtField.setText(config.containerHostName);
            homeDirTextField.setText(config.homeDir);
            licenseTextField.setText(config.license);
            jndiUrlTextField.setText(config.jndiUrl);
            groupTextField.setText(config.lookupGroups);
            unicastCheckBox.setSelected(config.unicastEnabled);
            unicastHostTextField.setText(config.unicastURL);
            // The host field's editability follows the loaded unicast flag.
            unicastHostTextField.setEditable(config.unicastEnabled);

            // JMS Settings
            chboxJmsEnabled.setSelected( config.jmsEnabled );
            chboxJmsIntJndiEnabled.setSelected( config.jmsInternalJndiEnabled );
            chboxJmsExtJndiEnabled.setSelected( config.jmsExtJndiEnabled );

            // Sets the JMS panel's components from the JMS flag just loaded.
            JSpaceUIUtils.setAWTComponentsStatus(panJms, chboxJmsEnabled.isSelected());
        } catch (Exception ex) {
            // Any failure, such as a remote error or a null securityMode, disables both save
            // buttons; fields filled before the failure keep their new values.
            saveButton.setEnabled(false);
            saveAsButton.setEnabled(false);
            SpaceBrowser.expDialog.showException("updating container configuration", ex);
        }
    }

    /**
     * Returns the form to its empty state: buttons off, both directory boxes ticked, unicast off
     * and disabled, all text cleared. The security buttons and JMS ticks are not reset; the JMS
     * panel's status follows the current JMS box.
     */
    void cleanup() {
        saveButton.setEnabled(false);
        saveAsButton.setEnabled(false);

        jndiCheckBox.setSelected(true);
        lusCheckBox.setSelected(true);

        unicastCheckBox.setSelected(false);
        unicastCheckBox.setEnabled(false);
        unicastHostTextField.setEditable(false);

        containerNameTxtField.setText("");
        hostNameTxtField.setText("");
        homeDirTextField.setText("");
        licenseTextField.setText("");
        groupTextField.setText("");
        jndiUrlTextField.setText("");
        unicastHostTextField.setText("");

        JSpaceUIUtils.setAWTComponentsStatus(panJms, chboxJmsEnabled.isSelected());
    }

    public String getContainerName() {
        // Empty after cleanup until updateConfig loads a container.
        return containerNameTxtField.getText();
    }

}
