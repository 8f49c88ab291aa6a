/*
 * Builds a modal dialog that lets the user pick display colors for seven space operation
 * categories and write them out. Each category row pairs a label, an opaque swatch label whose
 * background holds the pending color, and a "..." button wired to a PreferencesActionListener that
 * receives the category key, the colors panel and that swatch. Nothing is applied while the user
 * edits, because the swatches are the only working state. Save reads all seven swatch backgrounds,
 * rebuilds both ColorMap mappings from them and writes the map to a file under the home directory;
 * Exit disposes the dialog without touching ColorMap.
 */
package com.torvelio.tools.spacebrowser.statistics;

import com.torvelio.kernel.Environment;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * The category keys used below must match the keys in ColorMap's mappings exactly, including the
 * trailing period in "Notify ack.".
 */
public class PreferencesDialog extends JDialog {
    private static final String COLOR_TITLE          = "Configure Colors";
    private static final String PREFERENCES_PANEL    = "Preferences Panel";
    private static final String PREFERENCES_SAVE_BUTTON = "Save";
    private static final String PREFERENCES_EXIT_BUTTON = "Exit";
    private static final String BLANK                   = "  ";
    private static final String SELECT_COLOR            = "...";

    private JLabel readLabel                   = new JLabel("Read");
    private JLabel writeLabel                  = new JLabel("Write");
    private JLabel updateLabel                 = new JLabel("Update");
    private JLabel takeLabel                   = new JLabel("Take");
    private JLabel notifyRegistrationLabel     = new JLabel("Notify registration");
    private JLabel notifySentLabel             = new JLabel("Notify sent");
    private JLabel notifyAcknowledgedLabel     = new JLabel("Notify ack.");

    /**
     * Swatch labels: Save reads each one's background back as the color for its category, so
     * whatever sets a swatch's background decides what gets saved.
     */
    private JLabel readBlank                   = new JLabel(BLANK);
    private JLabel writeBlank                  = new JLabel(BLANK);
    private JLabel updateBlank                 = new JLabel(BLANK);
    private JLabel notifyRegistrationBlank     = new JLabel(BLANK);
    private JLabel notifySentBlank             = new JLabel(BLANK);
    private JLabel notifyAcknowledgedBlank     = new JLabel(BLANK);
    private JLabel takeBlank                   = new JLabel(BLANK);

    private JPanel mainPanel = new JPanel();
    private JPanel buttonPanel = new JPanel();
    private JPanel colorsPanel = new JPanel();

    private JButton saveButton = new JButton(PREFERENCES_SAVE_BUTTON);
    private JButton exitButton = new JButton(PREFERENCES_EXIT_BUTTON);

    private JButton readButton                 = new JButton(SELECT_COLOR);
    private JButton writeButton                = new JButton(SELECT_COLOR);
    private JButton updateButton               = new JButton(SELECT_COLOR);
    private JButton notifyRegistrationButton   = new JButton(SELECT_COLOR);
    private JButton notifySentButton           = new JButton(SELECT_COLOR);
    private JButton notifyAcknowledgedButton   = new JButton(SELECT_COLOR);
    private JButton takeButton                 = new JButton(SELECT_COLOR);

    public PreferencesDialog(JFrame parentFrame) {
        // Passing true makes the dialog modal, so showing it blocks input to the parent frame
        // until it is disposed.
        super(parentFrame, true);
        // init runs once here; calling the public init again would add the panels and attach the
        // listeners a second time.
        init();
    }

    public void init() {
        setTitle(PREFERENCES_PANEL);
        // Places the dialog at x=400, y=200 on screen with a fixed 325 by 300 pixel size.
        setBounds(400, 200, 325, 300);
        setResizable(false);

        getContentPane().add(mainPanel);

        mainPanel.setLayout(new BorderLayout());

        TitledBorder titledBorder = BorderFactory.createTitledBorder(COLOR_TITLE);
        mainPanel.setBorder(titledBorder);

        // The button row goes in SOUTH and the color grid in CENTER, so the grid takes all the
        // space the button row leaves.
        createButtonPanel();
        mainPanel.add(buttonPanel,BorderLayout.SOUTH);

        createColorsPanel();
        mainPanel.add(colorsPanel,BorderLayout.CENTER);
    }

    private void createColorsPanel() {
        // create "Write" entry.
        colorsPanel.setLayout(new GridLayout(7, 3));
        // The grid is 7 rows by 3 columns and fills row by row, so each entry must add exactly
        // label, swatch and button in that order; the rows appear as Write, Update, Read, Take,
        // Notify registration, Notify sent, Notify ack.
        colorsPanel.add(writeLabel);
        colorsPanel.add(writeBlank);

        // A JLabel is transparent by default and would not paint its background color without
        // setOpaque(true).
        writeBlank.setOpaque(true);
        // Seeds the swatch from the current mapping; if the key is absent, get returns null and
        // the label shows its parent's background, which Save would then read back as that
        // inherited color.
        writeBlank.setBackground(ColorMap.instance().getColorMapping().get("Write"));

        // Each listener gets the key, the panel and this row's swatch; the swatch is the only link
        // between the listener and Save.
        ActionListener writeListener = new PreferencesActionListener("Write", colorsPanel, writeBlank);
        writeButton.addActionListener(writeListener);
        colorsPanel.add(writeButton);

        // create "Update" entry.
        colorsPanel.add(updateLabel);
        colorsPanel.add(updateBlank);

        updateBlank.setOpaque(true);
        updateBlank.setBackground(ColorMap.instance().getColorMapping().get("Update"));

        ActionListener updateListener = new PreferencesActionListener("Update", colorsPanel, updateBlank);
        updateButton.addActionListener(updateListener);
        colorsPanel.add(updateButton);

        // create "Read" entry.
        colorsPanel.add(readLabel);
        colorsPanel.add(readBlank);

        readBlank.setOpaque(true);
        readBlank.setBackground(ColorMap.instance().getColorMapping().get("Read"));

        ActionListener readListener = new PreferencesActionListener("Read", colorsPanel, readBlank);
        readButton.addActionListener(readListener);
        colorsPanel.add(readButton);

        // create "Take" entry.
        colorsPanel.add(takeLabel);
        colorsPanel.add(takeBlank);

        takeBlank.setOpaque(true);
        takeBlank.setBackground(ColorMap.instance().getColorMapping().get("Take"));

        ActionListener takeListener = new PreferencesActionListener("Take", colorsPanel, takeBlank);
        takeButton.addActionListener(takeListener);
        colorsPanel.add(takeButton);

        // create "Notify registration" entry.
        colorsPanel.add(notifyRegistrationLabel);
        colorsPanel.add(notifyRegistrationBlank);

        notifyRegistrationBlank.setOpaque(true);
        notifyRegistrationBlank.setBackground(ColorMap.instance().getColorMapping().get("Notify registration"));

        ActionListener notifyRegistrationListener = new PreferencesActionListener("Notify registration", colorsPanel, notifyRegistrationBlank);
        notifyRegistrationButton.addActionListener(notifyRegistrationListener);
        colorsPanel.add(notifyRegistrationButton);

        // create "Notify sent" entry.
        colorsPanel.add(notifySentLabel);
        colorsPanel.add(notifySentBlank);

        notifySentBlank.setOpaque(true);
        notifySentBlank.setBackground(ColorMap.instance().getColorMapping().get("Notify sent"));

        ActionListener notifySentListener = new PreferencesActionListener("Notify sent", colorsPanel, notifySentBlank);
        notifySentButton.addActionListener(notifySentListener);
        colorsPanel.add(notifySentButton);

        // create "Notify ack." entry.
        colorsPanel.add(notifyAcknowledgedLabel);
        colorsPanel.add(notifyAcknowledgedBlank);

        notifyAcknowledgedBlank.setOpaque(true);
        notifyAcknowledgedBlank.setBackground(ColorMap.instance().getColorMapping().get("Notify ack."));

        ActionListener notifyAckListener = new PreferencesActionListener("Notify ack.", colorsPanel, notifyAcknowledgedBlank);
        notifyAcknowledgedButton.addActionListener(notifyAckListener);
        colorsPanel.add(notifyAcknowledgedButton);
    }

    private void createButtonPanel() {
        // Save is added first and Exit last, so FlowLayout shows Save to the left of Exit.
        buttonPanel.setLayout(new FlowLayout());
        buttonPanel.add(saveButton);

        exitButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Swatch edits that were not saved are lost here, since ColorMap is only updated
                // by Save.
                dispose();
            }
        });

        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // All seven colors are captured from the swatches before either map is cleared and
                // rebuilt.
                final Color colorRead                = readBlank.getBackground();
                final Color colorWrite               = writeBlank.getBackground();
                final Color colorUpdate              = updateBlank.getBackground();
                final Color colorNotifyRegistration  = notifyRegistrationBlank.getBackground();
                final Color colorNotifySent          = notifySentBlank.getBackground();
                final Color colorNotifyAcknowledged  = notifyAcknowledgedBlank.getBackground();
                final Color colorTake                = takeBlank.getBackground();

                Map<String, Color> colorMapping = ColorMap.instance().getColorMapping();
                // Clearing first means the mapping afterwards holds exactly these seven keys; any
                // other key it held before is dropped.
                colorMapping.clear();
                colorMapping.put("Read", colorRead);
                colorMapping.put("Write", colorWrite);
                colorMapping.put("Update", colorUpdate);
                colorMapping.put("Notify registration", colorNotifyRegistration);
                colorMapping.put("Notify sent", colorNotifySent);
                colorMapping.put("Notify ack.", colorNotifyAcknowledged);
                colorMapping.put("Take", colorTake);

                Map<Color, String> nameMapping = ColorMap.instance().getNameMapping();
                // The reverse map is keyed by color, so if two categories share one color the
                // later put wins; for example, Read and Take both set to red leaves red mapped to
                // "Take" only.
                nameMapping.clear();
                nameMapping.put(colorRead, "Read");
                nameMapping.put(colorWrite, "Write");
                nameMapping.put(colorUpdate, "Update");
                nameMapping.put(colorNotifyRegistration, "Notify registration");
                nameMapping.put(colorNotifySent, "Notify sent");
                nameMapping.put(colorNotifyAcknowledged, "Notify ack.");
                nameMapping.put(colorTake, "Take");

                // The in-memory maps are already rebuilt at this point, so a failed write leaves
                // the new colors in effect for this session but not stored.
                try {
                    // The path is a plain string concatenation with no separator inserted, and
                    // FileOutputStream replaces any existing file at that path.
                    final String fileName = Environment.getHomeDirectory() + ColorMap.COLORS_FILE;
                    FileOutputStream file = new FileOutputStream(fileName);
                    ColorMap.instance().doSave(file, "Color mapping configuration");
                } catch (IOException ioe) {
                    // Failures are only printed; Save never closes the dialog and shows no message
                    // to the user.
                    ioe.printStackTrace();
                }
            }
        });

        buttonPanel.add(exitButton);
    }
}
